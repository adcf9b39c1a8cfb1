/*
 * Shows a circular progress ring around an image for one list row. The percent and the two colors
 * are read from the row's attributes when the row is created and again on each updateRowData.
 * bindView sets the ring's value and its border and progress colors from those attributes. It then
 * binds img1 into the same view, or hides that view if there is no image.
 */
package com.lormedor.common.talsalia.rows

import android.view.View
import app.base.IdResources
import app.base.LayoutIds
import com.google.gson.JsonElement
import com.google.gson.annotations.SerializedName
import com.lormedor.common.talsalia.TalsaLiaAdapter
import com.lormedor.common.talsalia.rows.base.TalsaLiaRow
import com.lormedor.common.talsalia.rows.base.TalsaLiaRowUtils
import com.lormedor.common.talsalia.rows.base.TalsaLiaView
import com.lormedor.common.retrofit.LormedorGson
import com.lormedor.common.retrofit.data.talsalia.TalsaLiaRowData
import info.abdolahi.CircularMusicProgressBar
import com.lormedor.common.util.bindView

class ProgressImage(rowData: TalsaLiaRowData, talsaLiaAdapter: TalsaLiaAdapter) :
    TalsaLiaRow<ProgressImage, ProgressImage.ViewHolder>(rowData, talsaLiaAdapter) {
    private var mAttributes: Attributes? = null

    init {
        setAttributes(rowData.attributes)
    }

    /**
     * A null element keeps the earlier mAttributes, and attributes that do not parse set it to
     * null.
     */
    private fun setAttributes(attributesElement: JsonElement?) {
        if (attributesElement == null) {
            return
        }
        mAttributes = LormedorGson.parseOrNull(
            attributesElement, Attributes::class.java
        )
    }

    override fun updateRowData(rowData: TalsaLiaRowData) {
        super.updateRowData(rowData)
        setAttributes(rowData.attributes)
    }

    override fun getViewHolder(view: View): ViewHolder {
        return ViewHolder(view)
    }

    override fun bindView(holder: ViewHolder, payloads: List<Any>?) {
        super.bindView(holder, payloads)
        // When no attributes or no percent are given, the value and colors are not set at all and
        // only the image binding below takes place.
        if (mAttributes?.percent != null) {
            // percent is a fraction, so 0.25 is shown as 25.
            holder.mCircularMusicProgressBar.setValue(mAttributes!!.percent!! * 100)
            // The track color uses trackColor together with the theme's bg_color string, and the
            // progress color below does the same with fg_color.
            holder.mCircularMusicProgressBar.setBorderColor(
                TalsaLiaRowUtils.getHexColor(
                    mAttributes!!.trackColor,
                    lormedorApplicationListener.talsaLiaAppearance.getColorFromString(
                        "bg_color",
                        talsaLiaTheme
                    )
                )
            )
            holder.mCircularMusicProgressBar.setBorderProgressColor(
                TalsaLiaRowUtils.getHexColor(
                    mAttributes!!.progressColor,
                    lormedorApplicationListener.talsaLiaAppearance.getColorFromString(
                        "fg_color",
                        talsaLiaTheme
                    )
                )
            )
        }
        // With no img1 the whole view is hidden, including a ring whose value was just set.
        if (rowData.img1 != null) {
            // The row itself is passed along with the context and the target view.
            rowData.img1?.bindImageView(
                context!!, holder.mCircularMusicProgressBar, this,
                300,
                null
            )
        } else {
            holder.mCircularMusicProgressBar.visibility = View.GONE
        }
    }

    /**
     * The fields are nullable, so a missing percent is not confused with 0.
     */
    class Attributes(
        @field:SerializedName("percent") val percent: Float? = null,
        @field:SerializedName("progress_color") val progressColor: String? = null,
        @field:SerializedName("track_color") val trackColor: String? = null
    )

    class ViewHolder(itemView: View) : TalsaLiaView(itemView) {
        internal val mCircularMusicProgressBar: CircularMusicProgressBar by bindView(IdResources.circularMusicProgressBar)

    }

    override fun getLayoutRes(): Int
        = LayoutIds.progressImage

    override fun getType(): Int
        = IdResources.progressImageType
}
