/*
 * Defines a header row that shows a blurred copy of its first image behind a gradient. The image
 * URL and the show_blur flag are read at construction and on each data update, and when the flag
 * is set a blur is requested early. onBlurredImage caches the bitmap and pushes it to whichever
 * image view is currently bound. Binding records that view and starts a blur if none is cached
 * yet. Unbinding clears the view reference, so a result that arrives later only updates the cache.
 */
package com.lormedor.common.talsalia.rows

import android.graphics.Bitmap
import android.graphics.drawable.GradientDrawable
import android.view.View
import androidx.core.content.ContextCompat
import com.lormedor.common.util.bindView
import com.lormedor.common.talsalia.TalsaLiaAdapter
import com.lormedor.common.talsalia.rows.base.TalsaLiaRow
import com.lormedor.common.talsalia.rows.base.TalsaLiaView
import com.lormedor.common.talsalia.util.BlurUtil
import com.lormedor.common.retrofit.LormedorGson
import com.lormedor.common.retrofit.data.talsalia.TalsaLiaRowData
import com.lormedor.common.views.TalsaLiaImageView
import com.google.gson.JsonElement
import com.google.gson.annotations.SerializedName
import app.base.ColorResources
import app.base.IdResources
import app.base.LayoutIds

class BlurredHeaderRow(rowData: TalsaLiaRowData, talsaLiaAdapter: TalsaLiaAdapter) : TalsaLiaRow<BlurredHeaderRow, BlurredHeaderRow.ViewHolder>(rowData, talsaLiaAdapter), BlurUtil.BlurImageCallback {

    private var attributes: Attributes? = null
    private var mImageUrl: String? = null
    private var mBlurredBitmap: Bitmap? = null
    private var mBlurredImageView: TalsaLiaImageView? = null
    /**
     * The BlurUtil is created on first use, so context must be non-null at that point or the !!
     * throws.
     */
    private val blurUtil: BlurUtil by lazy { BlurUtil(context!!) }
    override fun getLayoutRes(): Int
        = LayoutIds.blurredHeader

    override fun getType(): Int
        = IdResources.blurredHeaderRow

    override fun onBlurredImage(blurredBitmap: Bitmap?) {
        mBlurredBitmap = blurredBitmap
        mBlurredImageView?.setImageBitmap(blurredBitmap)
    }

    override fun updateRowData(rowData: TalsaLiaRowData) {
        super.updateRowData(rowData)
        setAttributes(rowData.attributes)
    }

    class Attributes(@SerializedName("show_blur") val showBlur: Boolean)

    class ViewHolder(itemView: View) : TalsaLiaView(itemView) {
        val imgBlurredBackground: TalsaLiaImageView by bindView(IdResources.imgBlurredBackground)
        val viewGradient: View by bindView(IdResources.viewGradient)
    }

    init {
        setAttributes(rowData.attributes)
    }

    private fun setAttributes(json: JsonElement?) {
        // The URL is requested at size 300 and is null when the row has no img1.
        mImageUrl = rowData.img1?.getImageUrl(lormedorApplicationListener.sessionData, 300)
        attributes = LormedorGson.parseOrNull(json, Attributes::class.java)
        // Start blurring the header image early when the row asks for it
        if (attributes?.showBlur == true) blurUtil.generateFromUrl(mImageUrl, this)
    }

    override fun getViewHolder(view: View): ViewHolder {
        return ViewHolder(view)
    }

    override fun unbindView(holder: ViewHolder) {
        super.unbindView(holder)
        mBlurredImageView = null
    }

    override fun bindView(holder: ViewHolder, payloads: List<Any>?) {
        super.bindView(holder, payloads)
        mBlurredImageView = holder.imgBlurredBackground
        // Binding starts a blur when no bitmap is cached, a URL exists and show_blur is set.
        if (mBlurredBitmap == null && mImageUrl != null && attributes?.showBlur == true) blurUtil.generateFromUrl(mImageUrl, this)
        // With no cached bitmap yet this passes null, and the image arrives later through
        // onBlurredImage.
        mBlurredImageView?.setImageBitmap(mBlurredBitmap)
        holder.viewGradient
                .background = GradientDrawable(GradientDrawable.Orientation.BOTTOM_TOP, intArrayOf(lormedorApplicationListener.talsaLiaAppearance.getColor("bg_color", talsaLiaTheme), ContextCompat.getColor(context!!, ColorResources.gradientEnd)))
        // Forces the secondary text to be visible on every bind.
        holder.talsaliaRow?.mTxtSecondary?.visibility = View.VISIBLE
    }
}
