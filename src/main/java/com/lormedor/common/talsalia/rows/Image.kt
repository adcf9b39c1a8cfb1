/*
 * Renders an image row whose sizing comes from JSON attributes, parsed at construction and again
 * on each data update. Binding first applies the aspect ratio. When a screen height inset is
 * present, it then either registers this row as the view's max-height callback or reapplies a
 * height that callback already delivered. The height is cached on the row, not the holder, so it
 * survives view recycling until an update drops the inset.
 */
package com.lormedor.common.talsalia.rows

import android.view.View
import app.base.IdResources
import app.base.LayoutIds
import com.lormedor.common.talsalia.TalsaLiaAdapter
import com.lormedor.common.talsalia.rows.base.TalsaLiaRow
import com.lormedor.common.talsalia.rows.base.TalsaLiaView
import com.lormedor.common.retrofit.LormedorGson
import com.lormedor.common.retrofit.data.talsalia.TalsaLiaRowData
import com.lormedor.common.views.ScaleImageView
import com.google.gson.JsonElement
import com.lormedor.common.util.bindView

class Image(rowData: TalsaLiaRowData, talsaLiaAdapter: TalsaLiaAdapter) : TalsaLiaRow<Image, Image.ViewHolder>(rowData, talsaLiaAdapter), ScaleImageView.MaxHeightCallback {
    /**
     * Height reported through onMaxHeightSet; stays null until the first callback and is cleared
     * whenever the attributes carry no inset.
     */
    private var mMaxHeight: Int? = null
    private var mAttributes : Attributes? = null

    init {
        setAttributes(rowData.attributes)
    }

    private fun setAttributes(attributes: JsonElement?) {
        // A null element keeps the previously parsed attributes, so an update without attributes
        // leaves the old aspect ratio and inset in force.
        if (attributes == null) return
        mAttributes = LormedorGson.parseOrNull(attributes, Attributes::class.java)
    }

    override fun getType(): Int {
        return IdResources.imageRow
    }

    override fun getLayoutRes(): Int {
        return LayoutIds.rowImage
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
        val aspectRatio = mAttributes?.aspectRatio
        // With no parsed attributes, aspectRatio is null and this test passes, but the let below
        // then does nothing; a parsed ratio of 0f, the default, skips setAspectRatio.
        if (aspectRatio != 0f) {
            mAttributes?.let {
                holder.mImgMain?.setAspectRatio(it.aspectRatio)
            }
        }

        if (mAttributes?.screenHeightInset == null) {
            mMaxHeight = null
            return
        }

        // First bind with an inset: nothing is cached yet, so the view watches the parent list and
        // reports back through onMaxHeightSet, and later binds reuse that value.
        if (mMaxHeight == null) {
//            Compute and await the max height
            holder.mImgMain?.watchRecyclerView(parentAdapter.recyclerView)
            holder.mImgMain?.setImageCallback(this)
        } else {
            holder.mImgMain?.maxHeight = mMaxHeight!!
        }
    }

    override fun onMaxHeightSet(height: Int) {
        mMaxHeight = height
    }

    class ViewHolder(itemView: View) : TalsaLiaView(itemView) {
        val mImgMain: ScaleImageView? by bindView(IdResources.imgMain)
    }

    class Attributes {
        var aspectRatio: Float = 0f
        var screenHeightInset: Int? = null
    }
}
