/*
 * Themeable button that takes its background, border and icon tint from XML attributes at
 * inflation, fills unset ones from the app appearance by icon name, and can later be rebound from
 * a TalsaLiaButtonAttributes payload through setAttributes. Both paths store the three colours in
 * fields, lay out the left compound icon with setIcon, then push the colours into the current
 * background drawable through applyColors. Separately, extendTouchArea registers an enlarged hit
 * rect with a shared TouchDelegateComposite under this view's id, either at once or after a posted
 * layout pass.
 */
package com.lormedor.common.views

import android.content.Context
import android.content.res.TypedArray
import android.graphics.Rect
import android.graphics.drawable.ColorDrawable
import android.graphics.drawable.Drawable
import android.graphics.drawable.GradientDrawable
import android.graphics.drawable.ShapeDrawable
import android.util.AttributeSet
import android.view.TouchDelegate
import android.view.View
import androidx.annotation.ColorInt
import androidx.appcompat.widget.AppCompatButton
import androidx.core.content.ContextCompat
import androidx.core.graphics.drawable.DrawableCompat
import androidx.core.view.ViewCompat
import com.lormedor.common.talsalia.TalsaLiaThemeListener
import com.lormedor.common.talsalia.rows.base.TalsaLiaRowUtils
import com.lormedor.common.talsalia.util.getContentDescription
import com.lormedor.common.retrofit.data.talsalia.TalsaLiaButtonAttributes
import app.base.BaseApp
import app.base.DimenIds
import app.base.StyleableAttributes
import support.TouchDelegateComposite

/**
 * Button whose colours and icon come either from XML attributes or from a TalsaLiaButtonAttributes
 * payload. Colours are written into the existing background drawable rather than replacing it, so
 * its shape is kept.
 */
class TalsaLiaButtonView(context: Context, attributeSet: AttributeSet) :
    AppCompatButton(context, attributeSet), TalsaLiaThemeListener {

    /**
     * Read from XML in setupStyle and passed to every appearance and attribute colour lookup, so
     * it must be set before those lookups run.
     */
    override var talsaLiaTheme: String? = null

    /**
     * ARGB colour ints. In setupStyle a value of 0 counts as unset and triggers the fallback
     * lookup by icon name.
     */
    @ColorInt private var backgroundColor: Int = 0
    /**
     * Used both to tint the icon in setIcon and as the text colour in applyColors.
     */
    @ColorInt var mIconTint: Int = 0
    @ColorInt private var borderColor: Int = 0

    private var iconName: String? = null
    val icon: Drawable? = null

    /**
     * Dimensions truncated to whole pixels. setIcon uses them for the text-plus-icon layout: the
     * icon spans mRbSize to mRbSize3x across, is mRbSize2x tall, and the view gets mRbSize padding
     * on every side.
     */
    val mRbSize3x = resources.getDimension(DimenIds.rbSize3x).toInt()
    val mRbSize2x = resources.getDimension(DimenIds.rbSize2x).toInt()
    val mRbSize = resources.getDimension(DimenIds.rbSize).toInt()

    init {
        // setupStyle recycles this TypedArray, so it must not be read after that call.
        val attrs = context.obtainStyledAttributes(attributeSet, StyleableAttributes.badgeAttrIds)
        setupStyle(attrs)
    }

    /**
     * Builds a TouchDelegate that forwards touches inside the enlarged rect to this button and
     * adds it to the composite under this view's id.
     */
    private fun expandTouchDelegate(
        parent: View,
        touchPaddingBottom: Int,
        touchPaddingLeft: Int,
        touchPaddingRight: Int,
        touchPaddingTop: Int,
        touchDelegateComposite: TouchDelegateComposite
    ) {
        // The hit rect is in the parent's coordinates. Each side is grown by its padding, then
        // clamped to the parent's own bounds, 0 to its width and height. For example, bottom 100
        // plus padding 20 gives 120, which is cut to 110 if the parent is 110 tall.
        val expandRect = Rect()
        getHitRect(expandRect)
        expandRect.bottom += touchPaddingBottom
        if (expandRect.bottom > parent.height) {
            expandRect.bottom = parent.height
        }
        expandRect.left -= touchPaddingLeft
        if (expandRect.left < 0) {
            expandRect.left = 0
        }
        expandRect.right += touchPaddingRight
        if (expandRect.right > parent.width) {
            expandRect.right = parent.width
        }
        expandRect.top -= touchPaddingTop
        if (expandRect.top < 0) {
            expandRect.top = 0
        }
        val touchDelegate = TouchDelegate(expandRect, this)
        touchDelegateComposite.addDelegate(id, touchDelegate)
    }

    /**
     * Order matters for a ShapeDrawable: both setters write its single paint colour, so the
     * background colour overwrites the border colour. Text takes the icon tint.
     */
    private fun applyColors() {
        setBorderColor(borderColor)
        setBackgroundColor(backgroundColor)
        setTextColor(mIconTint)
    }

    /**
     * Places the icon as the left compound drawable in one of two layouts. With text, the icon is
     * drawn at a fixed offset and the negative compound padding pulls the text back over the
     * reserved space. Without text, the icon is half the layout width and the padding a quarter of
     * it. For example, a width of 96 gives a 48 by 48 icon with 24 padding on each side, while
     * null layout params give a size of 0.
     */
    private fun setIcon(drawable: Drawable?) {
        if (drawable != null) {
            if (text?.isNotEmpty() == true) {
                compoundDrawablePadding = -mRbSize2x
                drawable.setBounds(mRbSize, 0, mRbSize3x, mRbSize2x)
                setPadding(mRbSize, mRbSize, mRbSize, mRbSize)
            } else {
                compoundDrawablePadding = 0
                val layoutParams = layoutParams
                val size = (layoutParams?.width ?: 0) / 2
                drawable.setBounds(0, 0, size, size)
                val padding = size / 2
                setPadding(padding, padding, padding, padding)
            }
            val wrappedDrawable = DrawableCompat.wrap(drawable)
            // Tinted with the current mIconTint, so callers must set the tint before calling
            // setIcon.
            DrawableCompat.setTint(wrappedDrawable, mIconTint)
        } else setPadding(mRbSize, mRbSize, mRbSize, mRbSize)
        setCompoundDrawables(drawable, null, null, null)
    }

    private fun setupStyle(a: TypedArray) {
        iconName = a.getString(StyleableAttributes.badgeIndexIconName)
        backgroundColor = a.getColor(StyleableAttributes.badgeIndexBackgroundColor, 0)
        borderColor = a.getColor(StyleableAttributes.badgeIndexBorderColor, 0)
        mIconTint = a.getColor(StyleableAttributes.badgeIndexIconTint, 0)
        // The icon is set below, once the fallback tint is known, since setIcon tints with it.
        val iconDrawable = a.getDrawable(StyleableAttributes.badgeIndexIcon)
        talsaLiaTheme = a.getString(StyleableAttributes.badgeIndexTalsaLiaTheme)
        a.recycle()

        // Fallbacks apply only when an icon name is given and only to colours left at 0, so an
        // explicit XML colour wins. A colour written as 0 in XML is treated as unset.
        if (iconName != null) {
            if (mIconTint == 0) {
                mIconTint = BaseApp.from(context).talsaLiaAppearance.getIconTintColor(null, iconName!!, talsaLiaTheme)
            }
            if (borderColor == 0) {
                borderColor = BaseApp.from(context).talsaLiaAppearance.getIconBorderColor(null, iconName!!, talsaLiaTheme)
            }
            if (backgroundColor == 0) {
                backgroundColor = BaseApp.from(context).talsaLiaAppearance.getIconBackgroundColor(null, iconName!!, talsaLiaTheme)
            }
        }
        setIcon(iconDrawable)

        applyColors()
    }

    /**
     * A null payload hides the button and leaves its colours, text and icon as they were.
     */
    fun setAttributes(attributes: TalsaLiaButtonAttributes?) {
        if (attributes == null) {
            visibility = GONE
            return
        }

        visibility = VISIBLE
        // Must be set before the content description below, which branches on isSelected.
        isSelected = attributes.isOnState
        backgroundColor = attributes.getBackgroundColor(context, talsaLiaTheme)
        mIconTint = attributes.getTintColor(context, talsaLiaTheme)
        text = attributes.text

        // Without an image name the icon stays null, so setIcon removes any icon from an earlier
        // binding.
        var drawable: Drawable? = null
        if (attributes.imageName != null) {
            drawable = ContextCompat.getDrawable(
                context,
                TalsaLiaRowUtils.getImageFromName(attributes.imageName, context)
            )
        }
        setIcon(drawable)

        // When selected, the on-state description comes first, then the general description, then
        // one derived from the image name. When not selected, the on-state description is skipped.
        contentDescription = if (isSelected) {
            attributes.onState?.accessibilityDescription
                ?: attributes.accessibilityDescription
                ?: getContentDescription(attributes.imageName)
        } else {
            attributes.accessibilityDescription
                ?: getContentDescription(attributes.imageName)
        }

        // Only stored here; applyColors below writes it into the background together with the
        // other two colours.
        borderColor = attributes.getBorderColor(context, talsaLiaTheme)

        applyColors()
    }

    /**
     * Does nothing unless the button is visible and its parent is a View.
     */
    fun extendTouchArea(
        touchDelegateComposite: TouchDelegateComposite,
        touchPaddingBottom: Int,
        touchPaddingLeft: Int,
        touchPaddingRight: Int,
        touchPaddingTop: Int
    ) {
        if (visibility == View.VISIBLE) {
            if (parent is View) {
                val parent = parent as View
                // Without a layout pass the parent's size is still zero, and the clamps above
                // would collapse the rect.
                if (ViewCompat.isLaidOut(parent)) {
                    expandTouchDelegate(
                        parent,
                        touchPaddingBottom,
                        touchPaddingLeft,
                        touchPaddingRight,
                        touchPaddingTop,
                        touchDelegateComposite
                    )
                } else {
                    // The parent has no bounds yet; expand once the grandparent has run its layout pass.
                    val grandparent = parent.parent as View
                    // The post runs after the pending layout, so the clamps in expandTouchDelegate
                    // see the parent's real size.
                    grandparent.post {
                        expandTouchDelegate(
                            parent,
                            touchPaddingBottom,
                            touchPaddingLeft,
                            touchPaddingRight,
                            touchPaddingTop,
                            touchDelegateComposite
                        )
                    }
                }
            }
        }
    }

    override fun onFinishInflate() {
        super.onFinishInflate()

        // Writes the colours into the background again once inflation has completed.
        applyColors()
    }

    /**
     * A null background is ignored, so the drawable that the colour setters write into cannot be
     * cleared.
     */
    override fun setBackground(background: Drawable?) {
        if (background != null) {
            super.setBackground(background)
        }
    }

    /**
     * Recolours the existing drawable in place instead of replacing it, which keeps its shape.
     * Drawable types other than these three are left unchanged.
     */
    override fun setBackgroundColor(color: Int) {
        when (val backgroundDrawable = background) {
            is ShapeDrawable -> backgroundDrawable.paint.color = color
            is GradientDrawable -> backgroundDrawable.setColor(color)
            is ColorDrawable -> backgroundDrawable.color = color
        }
    }

    /**
     * A ShapeDrawable has no separate stroke, so here the border colour becomes its fill. A
     * GradientDrawable gets a stroke of borderWidth, and other drawable types are left unchanged.
     */
    fun setBorderColor(color: Int) {
        when (val backgroundDrawable = background) {
            is ShapeDrawable -> backgroundDrawable.paint.color = color
            is GradientDrawable -> backgroundDrawable.setStroke(resources.getDimension(DimenIds.borderWidth).toInt(), color)
        }
    }
}
