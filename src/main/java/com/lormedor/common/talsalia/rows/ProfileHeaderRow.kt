/*
 * A profile header row that shows an image inside a circular progress bar over a blurred copy of
 * the same image, with a gradient overlay. Each updateRowData, including the one run from init,
 * parses the attributes, builds the image URL and asks BlurUtil for a blurred bitmap. The result
 * comes back through onBlurredImage. The bitmap is cached on the row and pushed into whichever
 * background view is currently bound. bindView records that view and unbindView clears it, so a
 * late result reaches only an attached view or is just stored.
 */
package com.lormedor.common.talsalia.rows

import android.graphics.Bitmap
import android.graphics.drawable.GradientDrawable
import android.view.View
import androidx.annotation.Keep
import androidx.core.content.ContextCompat
import com.lormedor.common.R
import com.lormedor.common.talsalia.TalsaLiaAdapter
import com.lormedor.common.talsalia.rows.base.TalsaLiaRow
import com.lormedor.common.talsalia.rows.base.TalsaLiaRowUtils
import com.lormedor.common.talsalia.rows.base.TalsaLiaView
import com.lormedor.common.talsalia.util.BlurUtil
import com.lormedor.common.retrofit.LormedorGson
import com.lormedor.common.retrofit.data.talsalia.TalsaLiaRowData
import com.lormedor.common.views.TalsaLiaImageView
import com.squareup.picasso.Picasso
import com.google.gson.JsonElement
import info.abdolahi.CircularMusicProgressBar
import com.google.gson.annotations.SerializedName

class ProfileHeaderRow(rowData: TalsaLiaRowData,
                       talsaLiaAdapter: TalsaLiaAdapter)
    : TalsaLiaRow<ProfileHeaderRow, ProfileHeaderRow.ViewHolder>(rowData, talsaLiaAdapter),
        BlurUtil.BlurImageCallback {

    class ViewHolder(itemView: View) : TalsaLiaView(itemView) {
        val mCircularMusicProgressBar: CircularMusicProgressBar
            get() = itemView.findViewById(R.id.circularMusicProgressBar)
        val mImgBlurredBackground: TalsaLiaImageView
            get() = itemView.findViewById(R.id.imgBlurredBackground)
        val mViewGradient: View
            get() = itemView.findViewById(R.id.view_gradient)

    }

    override fun getLayoutRes() = R.layout.row_profile_header

    override fun getType(): Int {
        return R.id.row_profile_header
    }

    @Keep
    data class Attributes(
            @SerializedName("percent")
            val percent: Float? = null,
            @SerializedName("progress_color")
            val progressColor: String? = null,
            @SerializedName("track_color")
            val trackColor: String? = null
    )

    private var mAttributes: Attributes? = null
    /**
     * context must be non-null on first use, which is the updateRowData call made from init.
     */
    private val blurUtil by lazy { BlurUtil(context!!) }
    private var mBlurredImageView: TalsaLiaImageView? = null
    private var mBlurredBitmap: Bitmap? = null
    private var mImageUrl: String? = null

    init {
        setAttributes(rowData.attributes)

        // Running the override here also calls super.updateRowData and starts the first blur
        // request. It parses the attributes a second time.
        updateRowData(rowData)
    }

    private fun setAttributes(attributesJson: JsonElement?) {
        attributesJson?.let {
            mAttributes = LormedorGson.parseOrNull(it, Attributes::class.java)
        }
    }

    override fun onBlurredImage(bitmap: Bitmap?) {
        mBlurredBitmap = bitmap

        setBlurredImage()
    }

    /**
     * This is a no-op while no view is bound, and it sets a null bitmap when no blur has arrived
     * yet.
     */
    internal fun setBlurredImage() {
        mBlurredImageView?.setImageBitmap(mBlurredBitmap)
    }

    override fun updateRowData(rowData: TalsaLiaRowData) {
        super.updateRowData(rowData)
        setAttributes(rowData.attributes)

        // The URL is requested at size 300. A null img1 leaves mImageUrl null.
        mImageUrl = rowData.img1?.getImageUrl(lormedorApplicationListener.sessionData, 300)

        blurUtil.generateFromUrl(mImageUrl, this)
    }

    override fun getViewHolder(view: View) = ViewHolder(view)

    override fun unbindView(holder: ViewHolder) {
        super.unbindView(holder)

        // Clearing the reference stops later blur results from being written into a view that was
        // handed to another row.
        mBlurredImageView = null
    }

    override fun bindView(holder: ViewHolder, payloads: List<Any>?) {
        super.bindView(holder, payloads)

        mBlurredImageView = holder.mImgBlurredBackground

        // Progress and both colours are set only when percent is present. Without it, none of the
        // three calls run.
        mAttributes?.let {
            it.percent?.let {
                // percent is scaled by 100, so 0.42 shows as 42 on the bar.
                holder.mCircularMusicProgressBar.setValue(it * 100)
                // A missing or unparsed progress_color falls back to the theme's fg_color, and
                // track_color falls back to bg_color.
                holder.mCircularMusicProgressBar.setBorderProgressColor(TalsaLiaRowUtils.getHexColor(mAttributes?.progressColor, lormedorApplicationListener.talsaLiaAppearance.getColorFromString("fg_color", talsaLiaTheme)))
                holder.mCircularMusicProgressBar.setBorderColor(TalsaLiaRowUtils.getHexColor(mAttributes?.trackColor, lormedorApplicationListener.talsaLiaAppearance.getColorFromString("bg_color", talsaLiaTheme)))
            }
        }

        Picasso.get().load(mImageUrl).into(holder.mCircularMusicProgressBar)

        // A new blur is requested only when none is cached and a URL exists. The call below then
        // shows whatever bitmap is cached.
        if (mBlurredBitmap == null && mImageUrl != null) {
            blurUtil.generateFromUrl(mImageUrl, this)
        }
        setBlurredImage()

        // The gradient runs from the theme's bg_color at the bottom to colorSecond at the top.
        holder.mViewGradient.background = GradientDrawable(GradientDrawable.Orientation.BOTTOM_TOP,
                intArrayOf(lormedorApplicationListener.talsaLiaAppearance.getColor("bg_color", talsaLiaTheme),
                        ContextCompat.getColor(context!!, R.color.colorSecond)))

        // This shows the secondary text of holder.talsaliaRow only when that view exists.
        holder.talsaliaRow?.takeIf { holder.talsaliaRow?.mTxtSecondary != null }?.let {
            holder.talsaliaRow?.mTxtSecondary?.visibility = View.VISIBLE
        }
    }
}
