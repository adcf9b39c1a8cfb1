/*
 * Defines a row that parses its JSON attributes into an optional third button, then binds that
 * button and a background gradient and handles taps on it. Attributes are parsed at construction
 * and again on each row data update, so the button follows the latest data. When the row has a
 * background colour, binding fades the gradient view from that colour to transparent. A tap on the
 * btn3 view runs the button action, flips its state and rebinds the tapped view, and any other tap
 * goes to the base row.
 */
package com.lormedor.common.talsalia.rows

import android.graphics.Color
import android.graphics.drawable.GradientDrawable
import android.view.View
import com.lormedor.common.util.bindView
import com.lormedor.common.talsalia.TalsaLiaAdapter
import com.lormedor.common.talsalia.rows.base.TalsaLiaRow
import com.lormedor.common.talsalia.rows.base.TalsaLiaRowUtils
import com.lormedor.common.talsalia.rows.base.TalsaLiaView
import com.lormedor.common.retrofit.LormedorGson
import com.lormedor.common.retrofit.data.talsalia.TalsaLiaButtonAttributes
import com.lormedor.common.retrofit.data.talsalia.TalsaLiaRowData
import com.lormedor.common.views.TalsaLiaButtonView
import com.google.gson.JsonElement
import app.base.IdResources
import app.base.LayoutIds

open class ArtistPage(rowData: TalsaLiaRowData, talsaLiaAdapter: TalsaLiaAdapter) : TalsaLiaRow<ArtistPage, ArtistPage.ViewHolder>(rowData, talsaLiaAdapter) {
    private var mAttributes: ArtistPage.Attributes? = null

    override fun getLayoutRes(): Int
        = LayoutIds.artistPage
    override fun getType(): Int
        = IdResources.artistPageRow

    init {
        setAttributes(rowData.attributes)
    }

    private fun setAttributes(json: JsonElement?) {
        // When this leaves mAttributes null, onClick hands btn3 taps to super.onClick.
        mAttributes = LormedorGson.parseOrNull(json, ArtistPage.Attributes::class.java)
    }

    override fun onClick(view: View) {
        val id = view.id
        if (mAttributes != null && id == IdResources.btn3 && mAttributes?.btn3 != null) {
            val btn3 = mAttributes?.btn3
            btn3?.run {
                performButtonAction(this)
                // The state flips after the action runs and before the view is rebound, so the
                // tapped view shows the new state.
                this.toggleState()
                (view as TalsaLiaButtonView).setAttributes(this)
            }

        } else {
            super.onClick(view)
        }
    }

    override fun updateRowData(rowData: TalsaLiaRowData) {
        super.updateRowData(rowData)
        // This replaces mAttributes with a fresh object, so any state toggled by earlier clicks is
        // dropped.
        setAttributes(rowData.attributes)
    }

    override fun getViewHolder(view: View): ViewHolder {
        return ViewHolder(view)
    }

    override fun bindView(holder: ViewHolder, payloads: List<Any>?) {
        super.bindView(holder, payloads)
        if (rowData.bgColor != null) {
            // Fade from the row's background colour to transparent
            val viewGradient = holder.mViewGradient
            val background = viewGradient.background
            // Only a GradientDrawable background is recoloured; any other background is left as it
            // is.
            if (background is GradientDrawable)
                background.setColors(intArrayOf(TalsaLiaRowUtils.getHexColor(rowData.bgColor), Color.TRANSPARENT))
        }
        // Attributes that failed to parse leave btn3 unbound.
        bindButtonView(holder.mBtn3, mAttributes?.btn3)
    }

    class Attributes(var btn3: TalsaLiaButtonAttributes? = null)

    class ViewHolder(itemView: View) : TalsaLiaView(itemView) {

        val mBtn3: TalsaLiaButtonView by bindView(IdResources.btn3)

        val mViewGradient: View by bindView(IdResources.viewGradient)
    }
}
