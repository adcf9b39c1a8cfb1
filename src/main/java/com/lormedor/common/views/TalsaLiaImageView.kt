/*
 * Image view that displays one TalsaLiaImageAttributes payload. bind sets visibility, description,
 * click handling and tint, then chooses a circle or square background, loads the image with
 * Picasso, and sets the scale type, size and padding. The XML paddings and any layout size in
 * effect before an override are remembered, so a reused view returns to them when later data
 * carries none. The image comes from a resource named in the attributes, else from a URL built
 * through themeProvider, else from a numbered placeholder drawable, with the rounded
 * transformation from bind applied in every case.
 */
package com.lormedor.common.views

import android.content.Context
import android.graphics.drawable.ColorDrawable
import android.graphics.drawable.GradientDrawable
import android.graphics.drawable.ShapeDrawable
import android.util.AttributeSet
import android.util.TypedValue
import android.view.View
import android.widget.ImageView
import androidx.core.content.ContextCompat
import com.makeramen.roundedimageview.RoundedTransformationBuilder
import com.lormedor.common.talsalia.TalsaLiaThemeListener
import com.lormedor.common.talsalia.util.getContentDescription
import com.lormedor.common.retrofit.data.talsalia.TalsaLiaImageAttributes
import com.squareup.picasso.Picasso
import com.squareup.picasso.RequestCreator
import com.squareup.picasso.Transformation
import logging.Logger
import java.util.concurrent.ThreadLocalRandom
import app.base.BaseApp
import app.base.DimenIds
import app.base.DrawableIds
import app.base.StyleIds
import app.base.StyleableAttributes
import app.device.TalsaLiaThemeProvider

/**
 * Image view bound from TalsaLiaImageAttributes. The image is loaded with Picasso, and colours and
 * borders are applied to the existing background drawable.
 */
open class TalsaLiaImageView(context: Context, attributeSet: AttributeSet) : ImageView(context, attributeSet), TalsaLiaThemeListener {

    /**
     * The layout size from before the first size override. It is null when nothing needs
     * restoring, and bind restores and clears it when later data has no size.
     */
    private var savedWidth: Int? = null
    private var savedHeight: Int? = null
    private var fadeDuration = 300

    /**
     * XML paddings captured at construction, used by setImagePadding when the data has no padding.
     * These names shadow the View padding properties inside this class, so the live values are
     * read through the getPadding methods.
     */
    private var paddingLeft = 0
    private var paddingTop = 0
    private var paddingRight = 0
    private var paddingBottom = 0

    /**
     * Recomputed on each bind before setImageBackground and setImagePadding, which both read it.
     */
    private var hasIconStyle = false

    /**
     * Set in bind before loadImage, which uses it to choose the circle placeholders.
     */
    private var circular = false

    override var talsaLiaTheme: String? = null

    /**
     * Created on first use, which is the first loadImage call.
     */
    private val themeProvider: TalsaLiaThemeProvider by lazy {
        TalsaLiaImageViewProvider(this)()
    }

    /**
     * Default with no oval crop and no border. bind replaces it before each load.
     */
    private var transformation: Transformation = RoundedTransformationBuilder().oval(false).borderColor(0).borderWidth(0f).build()

    private fun readAttributes(context: Context, attrs: AttributeSet, defStyleAttr: Int) {
        // A defStyleAttr of -1 means no default style. init always passes -1.
        val a = if (defStyleAttr != -1) context.obtainStyledAttributes(attrs, StyleableAttributes.chipAttrIds, defStyleAttr, StyleIds.defStyle) else context.obtainStyledAttributes(attrs, StyleableAttributes.chipAttrIds)

        val backgroundColor = a.getColor(StyleableAttributes.chipIndexBackgroundColor, 0)
        // Zero is skipped, so the background keeps whatever colour it already has.
        if (backgroundColor != 0) setBackgroundColor(backgroundColor)

        val borderColor = a.getColor(StyleableAttributes.chipIndexBorderColor, 0)
        if (borderColor != 0) setBorderColor(borderColor)

        isSelected = a.getBoolean(StyleableAttributes.chipIndexSelected, false)
        fadeDuration = a.getInt(StyleableAttributes.chipIndexFadeDuration, 300)

        a.recycle()

        // Read after the attributes are applied, so these fields hold the paddings set in XML.
        paddingBottom = getPaddingBottom()
        paddingTop = getPaddingTop()
        paddingLeft = getPaddingLeft()
        paddingRight = getPaddingRight()
    }

    init {
        readAttributes(context, attributeSet, -1)
    }

    /**
     * The upper bound is exclusive, so the index is 1 to 6.
     */
    private fun randomPlaceholderIndex() = ThreadLocalRandom.current().nextInt(1, 7)

    /**
     * Maps an id to a placeholder drawable. A non-zero id is taken modulo 6, so 14 gives index 2
     * and "placeholder_2", or "placeholder_circle_2" when circular. An id of 0 picks a random
     * index on each call. getIdentifier returns 0 when no drawable has that name, and loadImage
     * checks for that.
     */
    fun placeholderResId(fileNameIntID: Int, circular: Boolean): Int {
        val index = if (fileNameIntID == 0) randomPlaceholderIndex() else fileNameIntID % 6
        val filename = when {
            circular -> "placeholder_circle_$index"
            else -> "placeholder_$index"
        }
        return resources.getIdentifier(filename, "drawable", context.applicationContext.packageName)
    }

    /**
     * With attributes, the border comes from the icon border colour for the tint and icon style.
     * Without attributes, it is the general appearance colour.
     */
    private fun resolveBorderColor(attributes: TalsaLiaImageAttributes?): Int =
        if (attributes != null) BaseApp.from(context).talsaLiaAppearance.getIconBorderColor(
            attributes.tint,
            attributes.iconStyle,
            talsaLiaTheme
        ) else BaseApp.from(context).talsaLiaAppearance.getColor(
            null,
            talsaLiaTheme
        )

    /**
     * Padding precedence: first an explicit padding from the data, in dp converted to pixels; then
     * the default padding when an icon style is set; otherwise the saved XML paddings. For
     * example, a padding of 8 at density 2 gives 16 px on all four sides. The value is truncated
     * to a whole number before conversion, so 2.5 becomes 2 dp.
     */
    private fun setImagePadding(attributes: TalsaLiaImageAttributes) {
        var left = paddingLeft
        var top = paddingTop
        var right = paddingRight
        var bottom = paddingBottom
        val padding = if (attributes.padding != null) TypedValue.applyDimension(
            TypedValue.COMPLEX_UNIT_DIP,
            attributes.padding!!.toInt().toFloat(),
            context.resources.displayMetrics
        ) else if (hasIconStyle) resources.getDimension(DimenIds.paddingDefault) else {
            setPadding(left, top, right, bottom)
            return
        }
        // The chained assignments give all four sides the same value.
        left = padding.toInt()
        right = left
        top = right
        bottom = top

        setPadding(left, top, right, bottom)
    }

    private fun setImageBackground(attributes: TalsaLiaImageAttributes) {
        // "circle" and "square" match ignoring case. With neither, icon style gets the circle
        // background and everything else gets the square one.
        // Each view recolours its own copy, not the state shared by every drawable of that resource.
        background =  when {
            "circle".equals(attributes.transform, ignoreCase = true) -> {
                ContextCompat.getDrawable(context, DrawableIds.circleBackground)
            }
            "square".equals(attributes.transform, ignoreCase = true) -> {
                ContextCompat.getDrawable(context, DrawableIds.squareBackground)
            }
            else -> {
                if (attributes.iconStyle != null) {
                    ContextCompat.getDrawable(context, DrawableIds.circleBackground)
                } else {
                    ContextCompat.getDrawable(context, DrawableIds.squareBackground)
                }
            }
        }?.mutate()
        // With no border width and no icon style, the plain appearance colour fills the
        // background. Otherwise the icon background colour is used, taking the icon style into
        // account.
        if (attributes.borderWidth == 0 && ! hasIconStyle) {
            setBackgroundColor(
                BaseApp.from(context).talsaLiaAppearance.getColor(
                    attributes.bgColor,
                    talsaLiaTheme
                )
            )
        } else {
            val bgColor = BaseApp.from(context).talsaLiaAppearance.getIconBackgroundColor(
                attributes.bgColor,
                attributes.iconStyle,
                talsaLiaTheme
            )
            when (val backgroundDrawable = background) {
                is ShapeDrawable -> backgroundDrawable.paint.color = bgColor
                is GradientDrawable -> backgroundDrawable.setColor(bgColor)
                is ColorDrawable -> backgroundDrawable.color = bgColor
            }
        }
    }

    /**
     * A null payload only hides the view; its image, size and listeners stay as they were.
     */
    fun bind(attributes: TalsaLiaImageAttributes?, onClickListener: OnClickListener) {
        if (attributes == null) {
            visibility = View.GONE
        } else {
            var description = attributes.accessibilityDescription
            if (description == null) {
                description = getContentDescription(attributes.filename)
            }
            contentDescription = description
            visibility = View.VISIBLE
            // Must be set before setImageBackground and setImagePadding run below.
            hasIconStyle = attributes.iconStyle != null
            if (attributes.action != null) {
                setOnClickListener(onClickListener)
            } else {
                // A reused view drops the listener of the data it showed before.
                setOnClickListener(null)
                isClickable = false
            }
            // Applied as a colour filter on the image. The filter is cleared otherwise, so a
            // reused view does not keep an earlier tint.
            if (attributes.tint != null || hasIconStyle) {
                setColorFilter(
                    BaseApp.from(context).talsaLiaAppearance.getIconTintColor(
                        attributes.tint,
                        attributes.iconStyle,
                        talsaLiaTheme
                    )
                )
            } else {
                colorFilter = null
            }
            // Only "circle", ignoring case, counts as circular. The oval crop is skipped for icon
            // styles, which get the circle background instead.
            circular = if (attributes.transform != null)
                "circle".equals(attributes.transform, ignoreCase = true) else false
            transformation = RoundedTransformationBuilder()
                .oval(circular && !hasIconStyle)
                .build()

            // setImageBackground replaces the drawable, so the border must be set after it or it
            // would be lost.
            setImageBackground(attributes)
            setBorderColor(resolveBorderColor(attributes))
            // loadImage runs here, after circular and the transformation are set. Its result,
            // whether a URL was used, feeds the choice of scale type.
            val imageScaleType = attributes.getImageScaleType(
                this,
                loadImage(attributes)
            )
            scaleType = imageScaleType
            val layoutParams = layoutParams
            // Assumes layout params are present, which is the case once the view is in a parent
            // layout.
            if (hasIconStyle) {
                val dimensionPixelSize = this.context.resources.getDimension(DimenIds.imageSize).toInt()
                // The original size is saved only when neither side already equals imageSize, and a
                // size saved by an earlier override is kept.
                if (layoutParams.height != dimensionPixelSize && layoutParams.width != dimensionPixelSize) {
                    savedHeight = savedHeight ?: layoutParams.height
                    savedWidth = savedWidth ?: layoutParams.width
                    layoutParams.height = dimensionPixelSize
                    layoutParams.width = dimensionPixelSize
                    requestLayout()
                }
            } else {
                if (attributes.height != null && attributes.width != null) {
                    val height = layoutParams.height
                    val imageHeight = attributes.height
                    val width = layoutParams.width
                    val imageWidth = attributes.width
                    // The override happens when either side differs, and a view already at the
                    // requested size keeps it. The size from before the first override stays saved.
                    // Sizes are used as pixels directly.
                    if (height != imageHeight || width != imageWidth) {
                        savedHeight = savedHeight ?: layoutParams.height
                        savedWidth = savedWidth ?: layoutParams.width
                        layoutParams.height = attributes.height!!
                        layoutParams.width = attributes.width!!
                        requestLayout()
                    }
                    // The early return skips the restore branch below but still applies padding.
                    setImagePadding(attributes)
                    return
                }
                // Restores a size saved by an earlier override, then clears both fields so the
                // next override saves afresh.
                if (savedHeight != null && savedWidth != null) {
                    layoutParams.height = savedHeight!!
                    layoutParams.width = savedWidth!!
                    requestLayout()
                    savedWidth = null
                    savedHeight = null
                }
            }
            setImagePadding(attributes)
        }
    }

    /**
     * Returns true only when the URL was chosen as the source.
     */
    private fun loadImage(attributes: TalsaLiaImageAttributes): Boolean {
        val imagePath = attributes.getImageUrl(themeProvider, 500)
        val fromAttributes = attributes.getImageFromAttributes(context)
        // The id seeds the placeholder choice. With no urlFix it is 0, which gives a random
        // placeholder.
        val fileNameIntID = if (attributes.urlFix != null) attributes.urlFix!!.getIntID() else 0
        var requestCreator: RequestCreator? = null
        var isPathUsed = false
        val placeholderResId = placeholderResId(fileNameIntID, circular)
        // Source priority is the resource from the attributes, then the URL, then the placeholder.
        // When none is available, nothing is loaded and the view keeps its previous drawable.
        when {
            fromAttributes != 0 -> {
                requestCreator = Picasso.get().load(fromAttributes)
            }
            imagePath != null -> {
                requestCreator = Picasso.get().load(imagePath)
                isPathUsed = true
            }
            placeholderResId != 0 -> {
                requestCreator = Picasso.get().load(placeholderResId)
            }
        }
        if (requestCreator != null) {
            requestCreator.transform(transformation)
            // The placeholder is shown only while a URL loads. A resource load needs none.
            if (placeholderResId != 0 && isPathUsed) {
                val placeholder = ContextCompat.getDrawable(
                    context,
                    placeholderResId
                )
                placeholder?.also { requestCreator.placeholder(it) }
            }
            requestCreator.into(this)
        }
        return isPathUsed
    }

    override fun onFinishInflate() {
        super.onFinishInflate()
    }

    /**
     * Same in-place recolouring as in setImageBackground. Drawable types other than these three
     * are left unchanged.
     */
    override fun setBackgroundColor(color: Int) {
        when (val backgroundDrawable = background) {
            is ShapeDrawable -> backgroundDrawable.paint.color = color
            is GradientDrawable -> backgroundDrawable.setColor(color)
            is ColorDrawable -> backgroundDrawable.color = color
        }
    }

    /**
     * Skipped when there is no background. For a ShapeDrawable the colour becomes its fill, and
     * other types are only logged.
     */
    fun setBorderColor(color: Int) {
        if (background != null) {
            when (val backgroundDrawable = background) {
                is ShapeDrawable -> backgroundDrawable.paint.color = color
                is GradientDrawable -> backgroundDrawable.setStroke(
                    resources.getDimension(DimenIds.borderWidth).toInt(),
                    color
                )
                else -> Logger.log("type is different")
            }
        }
    }
}
