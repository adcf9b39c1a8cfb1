/*
 * Renders a row as a tappable button configured by the row data's JSON attributes. The attributes
 * are parsed at construction and again whenever the adapter supplies new row data, so the parsed
 * object always follows the latest data. Binding makes the row itself the click listener of the
 * layout's button container. Reacting to the tap is left to the base row or to subclasses such as
 * FacebookButton, which overrides onClick.
 */
package com.lormedor.common.talsalia.rows

import android.view.View
import android.widget.LinearLayout
import app.base.IdResources
import app.base.LayoutIds
import com.lormedor.common.util.bindView
import com.lormedor.common.talsalia.TalsaLiaAdapter
import com.lormedor.common.talsalia.rows.base.TalsaLiaRow
import com.lormedor.common.talsalia.rows.base.TalsaLiaView
import com.lormedor.common.retrofit.LormedorGson
import com.lormedor.common.retrofit.data.talsalia.TalsaLiaRowData
import com.google.gson.JsonElement

/**
 * TalsaLiaRow button layout
 */
open class Button(rowData: TalsaLiaRowData, talsaLiaAdapter: TalsaLiaAdapter) : TalsaLiaRow<Button, Button.ViewHolder>(rowData, talsaLiaAdapter) {

    override fun getLayoutRes(): Int {
        return LayoutIds.button
    }

    override fun getType(): Int {
        return IdResources.rowButton
    }

    /**
     * Holds whatever parseOrNull returns for the attribute node, so readers must handle null;
     * protected so subclasses can read it.
     */
    protected var attributes: Attributes? = null

    init {
        setAttributes(rowData.attributes)
    }

    /**
     * Set the attributes for the button
     * @param element The attribute node
     */
    protected fun setAttributes(element: JsonElement?) {
        attributes = LormedorGson.parseOrNull(element, Attributes::class.java)
    }

    override fun updateRowData(rowData: TalsaLiaRowData) {
        // The base update runs first, then the attributes are re-parsed so they match the new data
        // rather than the data given at construction.
        super.updateRowData(rowData)
        setAttributes(rowData.attributes)
    }

    override fun getViewHolder(view: View): ViewHolder {
        return ViewHolder(view)
    }

    override fun bindView(holder: ViewHolder, payloads: List<Any>?) {
        super.bindView(holder, payloads)
        // Set on every bind because a recycled holder may still carry the listener of the row it
        // showed before.
        holder.mButton.setOnClickListener(this)
    }

    /**
     * The attributes for the button
     *
     */
    @Suppress("MemberVisibilityCanBePrivate")
    class Attributes {
        var id: String = ""
        var idVenue: String? = null
        var style: String = ""
    }

    /**
     * The view holder for this button
     * @param itemView The view from the [RecyclerView]
     */
    class ViewHolder(itemView: View) : TalsaLiaView(itemView) {
        internal val mButton: LinearLayout by bindView(IdResources.button)
    }
}
