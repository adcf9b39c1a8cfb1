/*
 * Turns one parsed image description into a configured ImageView or a standalone Drawable, and
 * carries it across Parcels. bindImageView picks the image source first: filename is resolved to a
 * drawable resource, otherwise a URL comes from the theme provider, with the plain url as
 * fallback. It then adds a transformation and placeholder, starts the Picasso load, and sets
 * padding, icon sizing, the background and the scale type. getDrawableFromImage follows the same
 * resource-then-URL order but loads synchronously. The Parcel constructor and writeToParcel must
 * list the fields in the same order with matching read and write calls.
 */
package com.lormedor.common.retrofit.data.talsalia

import android.content.Context
import android.graphics.drawable.BitmapDrawable
import android.graphics.drawable.ColorDrawable
import android.graphics.drawable.Drawable
import android.graphics.drawable.GradientDrawable
import android.graphics.drawable.ShapeDrawable
import android.os.Parcel
import android.os.Parcelable
import android.util.TypedValue
import android.view.View
import android.widget.ImageView

import androidx.core.content.ContextCompat

import app.base.BaseApp
import app.base.DimenIds
import app.base.DrawableIds
import app.device.TalsaLiaThemeProvider

import com.lormedor.common.talsalia.rows.base.TalsaLiaRowUtils
import com.lormedor.common.retrofit.data.ImageUrlCompressed
import com.squareup.picasso.Picasso
import com.squareup.picasso.RequestCreator
import com.squareup.picasso.Transformation

import info.abdolahi.CircularMusicProgressBar

import com.google.gson.annotations.SerializedName

import java.io.IOException

import transforms.CircleTransform

/**
 * Image settings for one dynamic-layout image, read from JSON and passed between components as a
 * Parcelable. Only filename, urlFix, url, mode, transform, action, tint, padding, bgColor,
 * iconStyle and borderWidth are read by the binding code here.
 */
data class TalsaLiaImageAttributes(

    @SerializedName("filename")
    val filename: String? = null,

    @SerializedName("url_fix")
    val urlFix: ImageUrlCompressed? = null,

    @SerializedName("url")
    val url: String? = null,

    @SerializedName("mode")
    val mode: String? = null,

    @SerializedName("transform")
    val transform: String? = null,

    @SerializedName("action")
    val action: TalsaLiaAction? = null,

    @SerializedName("tint")
    val tint: String? = null,

    @SerializedName("padding")
    val padding: Int? = null,

    @SerializedName("height")
    val height: Int? = null,

    @SerializedName("width")
    val width: Int? = null,

    @SerializedName("bg_color")
    val bgColor: String? = null,

    @SerializedName("icon_style")
    var iconStyle: String? = null,

    @SerializedName("border_width")
    val borderWidth: Int = 0,

    @SerializedName("margin")
    val margin: TalsaLiaInset? = null,

    @SerializedName("accessibility_description")
    var accessibilityDescription: String? = null
) : Parcelable {

    /**
     * Reads fields in exactly the order writeToParcel writes them. padding, height and width use
     * readValue, so a null written by writeValue comes back null rather than 0; borderWidth is
     * non-null and uses readInt.
     */
    constructor(parcel: Parcel) : this(
        parcel.readString(),
        parcel.readParcelable(ImageUrlCompressed::class.java.classLoader),
        parcel.readString(),
        parcel.readString(),
        parcel.readString(),
        parcel.readParcelable(TalsaLiaAction::class.java.classLoader),
        parcel.readString(),
        parcel.readValue(Int::class.java.classLoader) as? Int,
        parcel.readValue(Int::class.java.classLoader) as? Int,
        parcel.readValue(Int::class.java.classLoader) as? Int,
        parcel.readString(),
        parcel.readString(),
        parcel.readInt(),
        parcel.readParcelable(TalsaLiaInset::class.java.classLoader),
        parcel.readString()
    ) {}

    /**
     * Fills the view's background from bgColor: a flat colour when there is no border or
     * transform, otherwise a circle or rectangle shape resource tinted with that colour.
     */
    private fun setImageBackground(context: Context, view: ImageView) {

        val color = TalsaLiaRowUtils.getHexColor(bgColor)

        // Example: borderWidth 0 with transform "circle" still takes the shape path below.
        if (borderWidth == 0 && transform == null) {

            view.setBackground(null)

            view.setBackgroundColor(color)

            return
        }

        var drawable: Drawable? = null

        // Any transform other than circle, and a border with no transform, both get the rectangle
        // shape.
        if ("circle".equals(transform, ignoreCase = true)) {

            drawable = ContextCompat.getDrawable(context, DrawableIds.CIRCLE_BACKGROUND)
        } else {

            drawable = ContextCompat.getDrawable(context, DrawableIds.RECT_BACKGROUND)
        }
        // Each view recolours its own copy, not the state shared by every drawable of that resource.
        drawable = drawable?.mutate()

        if (drawable != null) {

            // Each drawable type stores its fill colour differently; a type not listed here is set
            // as the background without recolouring.
            if (drawable is ShapeDrawable) {

                drawable.getPaint().setColor(color)
            } else if (drawable is GradientDrawable) {

                drawable.setColor(color)
            } else if (drawable is ColorDrawable) {

                drawable.color = color
            }
        }

        view.setBackground(drawable)
    }

    /**
     * Binds this image into imgView. Every visual property it touches (visibility, click listener,
     * colour filter, padding, background, scale type) is set on each call, so a reused view shows
     * nothing from earlier data. maxSize is the size handed to the theme provider when resolving
     * the URL. customTransform applies only when transform is null.
     */
    fun bindImageView(
        context: Context,
        imgView: ImageView,
        onClickListener: View.OnClickListener,
        maxSize: Int,
        customTransform: Transformation?
    ) {
        imgView.visibility = View.VISIBLE
        if (action != null) {
            imgView.setOnClickListener(onClickListener)
        } else {
            // A reused view drops the listener of the data it showed before.
            imgView.setOnClickListener(null)
            imgView.isClickable = false
        }

        // Without a tint the filter is cleared, so a reused view does not keep the previous tint.
        if (tint != null) {
            imgView.setColorFilter(TalsaLiaRowUtils.getHexColor(tint))
        } else {
            imgView.colorFilter = null
        }

        val mHelper = BaseApp.from(context).talsaLiaThemeProvider

        val requestCreator: RequestCreator

        // defaultImageId stays non-zero only when there is no filename and the image comes from a
        // URL, so only that case shows a placeholder while loading.
        var defaultImageId = DrawableIds.PLACEHOLDER

        // isScale is true for remote images, which default to centre-crop when mode is missing;
        // bundled resources default to fit-centre.
        var isScale = false

        if (filename != null) {

            // getIdentifier gives 0 when no drawable has that name, so the URL path is tried next.
            val imageId = getImageFromAttributes(context)

            if (imageId == 0) {

                val imageURL = getImageUrl(mHelper, maxSize)

                if (imageURL != null) {

                    requestCreator = Picasso.get().load(imageURL)

                    isScale = true

                    defaultImageId = 0
                } else {

                    // With neither a resource nor a URL, the placeholder itself becomes the image,
                    // so no separate placeholder is set.
                    requestCreator = Picasso.get().load(DrawableIds.PLACEHOLDER)

                    defaultImageId = 0
                }
            } else {

                requestCreator = Picasso.get().load(imageId)

                isScale = false

                defaultImageId = 0
            }
        } else {

            val imageURL = getImageUrl(mHelper, maxSize)

            requestCreator = Picasso.get().load(imageURL)

            isScale = true
        }

        // A transform in the data overrides customTransform. Only circle is recognised, so any
        // other value applies no transformation.
        if (transform != null) {

            if ("circle".equals(transform, ignoreCase = true)) {

                requestCreator.transform(CircleTransform())

                // Keeps the loading placeholder round to match the cropped image.
                if (defaultImageId != 0) {
                    defaultImageId = DrawableIds.CIRCLE_PLACEHOLDER
                }
            }
        } else if (customTransform != null) {
            requestCreator.transform(customTransform)
        }

        if (defaultImageId != 0) {
            val d = ContextCompat.getDrawable(context, defaultImageId)
            if (d != null) {
                requestCreator.placeholder(d)
            }
        }

        // The load completes asynchronously; the settings below are applied straight away and do
        // not wait for it.
        requestCreator.into(imgView)

        // The padding field is in dp; the icon styles below use ICON_PADDING, already in pixels.
        var padding = TypedValue.applyDimension(
            TypedValue.COMPLEX_UNIT_DIP,
            (this.padding ?: 0).toFloat(),
            context.getResources().displayMetrics
        ).toInt()

        if (iconStyle != null) {

            // The five icon styles share one treatment: a fixed square size from ICON_SIZE, the
            // tint reapplied as a filter, and ICON_PADDING in place of the data's padding.
            // Matching ignores case, so "Icon_Outline" also counts.
            if ("icon_silhouette".equals(iconStyle, ignoreCase = true)
                || "icon_outline".equals(iconStyle, ignoreCase = true)
                || "icon_inverse".equals(iconStyle, ignoreCase = true)
                || "icon_highlighted".equals(iconStyle, ignoreCase = true)
                || "icon_selected".equals(iconStyle, ignoreCase = true)
            ) {

                val size = context.getResources().getDimension(DimenIds.ICON_SIZE).toInt()

                // The layout params are changed in place, so requestLayout is needed for the new
                // size to be measured.
                imgView.getLayoutParams().height = size
                imgView.getLayoutParams().width = size

                imgView.requestLayout()

                imgView.setColorFilter(TalsaLiaRowUtils.getHexColor(tint))

                padding = context.getResources().getDimension(DimenIds.ICON_PADDING).toInt()
            }
        }

        // Example: padding 8 at density 2.0 gives 16 px on all four sides, unless an icon style
        // replaced it with ICON_PADDING.
        imgView.setPadding(padding, padding, padding, padding)

        // The background is separate from the image drawable, so bgColor shows in the padding and
        // behind transparent pixels.
        setImageBackground(context, imgView)


        val scaleType = getImageScaleType(imgView, isScale)
        imgView.setScaleType(scaleType)
    }

    /**
     * Returns a drawable for this image without a view. A filename of "none" (case ignored), an
     * empty name or an unknown name falls through to the URL. The URL is requested at size 500 and
     * fetched with Picasso's blocking get(), so this call waits for the download. An IOException
     * is printed and null is returned.
     */
    fun getDrawableFromImage(context: Context): Drawable? {
        var drawable: Drawable? = null

        if (filename != null && filename.isNotEmpty()) {

            val id = if ("none".equals(filename, ignoreCase = true)) {
                0
            } else {
                context.getResources()
                    .getIdentifier(filename, "drawable", context.getPackageName())
            }

            drawable = if (id != 0) ContextCompat.getDrawable(context, id) else null
        }

        if (drawable == null) {
            val mHelper = BaseApp.from(context).talsaLiaThemeProvider

            val imageURL = getImageUrl(mHelper, 500)

            if (imageURL != null) {
                try {
                    drawable = BitmapDrawable(
                        context.getResources(),
                        Picasso.get().load(imageURL).get()
                    )
                } catch (e: IOException) {
                    e.printStackTrace()
                }

            }
        }

        return drawable
    }

    /**
     * Resource id for filename: 0 when there is no filename, -1 for exactly "none"
     * (case-sensitive), otherwise getIdentifier's result, which is 0 for an unknown name.
     */
    fun getImageFromAttributes(context: Context): Int {
        if (filename == null) {
            return 0
        } else if (filename == "none") {
            return -1
        }

        return context.getResources()
            .getIdentifier(filename, "drawable", context.getPackageName())
    }

    /**
     * Chooses in priority order: a CircularMusicProgressBar keeps its own scale type, then an
     * explicit mode applies, then centre-crop for URL images, and fit-centre otherwise.
     */
    fun getImageScaleType(view: ImageView?, isScale: Boolean): ImageView.ScaleType {
        if (view != null && view is CircularMusicProgressBar) {

            return view.getScaleType()
        }

        if (mode != null) {
            return getImageScaleType(mode)
        }

        if (isScale) {
            return getImageScaleType("fill")
        }

        return ImageView.ScaleType.FIT_CENTER
    }

    /**
     * Matching is case-sensitive, so an unknown string such as "Fill" or "cover" gives FIT_CENTER.
     */
    private fun getImageScaleType(scaleTag: String?): ImageView.ScaleType {
        val type: ImageView.ScaleType

        if (scaleTag != null) {

            type = when (scaleTag) {

                "fit" -> ImageView.ScaleType.FIT_CENTER

                "stretch" -> ImageView.ScaleType.FIT_XY

                "fill" -> ImageView.ScaleType.CENTER_CROP

                "center" -> ImageView.ScaleType.CENTER

                else -> ImageView.ScaleType.FIT_CENTER
            }
        } else {

            type = ImageView.ScaleType.FIT_CENTER
        }

        return type
    }

    /**
     * Uses the URL the theme provider builds from urlFix for the requested size; the plain url
     * field is used only when that returns null.
     */
    fun getImageUrl(mHelper: TalsaLiaThemeProvider, size: Int): String? {
        return mHelper.resolveImageUrl(urlFix, size) ?: url
    }

    override fun describeContents(): Int {
        return 0
    }

    /**
     * A field added to the class must be written here and read at the same position in the Parcel
     * constructor; otherwise every later field is read from the wrong slot.
     */
    override fun writeToParcel(parcel: Parcel, flags: Int) {
        parcel.writeString(filename);
        parcel.writeParcelable(urlFix, flags);
        parcel.writeString(url);
        parcel.writeString(mode);
        parcel.writeString(transform);
        parcel.writeParcelable(action, flags);
        parcel.writeString(tint);
        parcel.writeValue(padding);
        parcel.writeValue(height);
        parcel.writeValue(width);
        parcel.writeString(bgColor);
        parcel.writeString(iconStyle);
        parcel.writeInt(borderWidth);
        parcel.writeParcelable(margin, flags);
        parcel.writeString(accessibilityDescription);
    }

    /**
     * The companion is named CREATOR so that the Parcelable framework finds it as the static
     * CREATOR field.
     */
    companion object CREATOR : Parcelable.Creator<TalsaLiaImageAttributes> {
        override fun createFromParcel(parcel: Parcel): TalsaLiaImageAttributes {
            return TalsaLiaImageAttributes(parcel)
        }

        override fun newArray(size: Int): Array<TalsaLiaImageAttributes?> {
            return arrayOfNulls(size)
        }
    }
}
