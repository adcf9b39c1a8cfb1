/*
 * A text view that takes its colour from the theme appearance when built and restyles itself on
 * each bind. Bind shows or hides it and then sets its text or HTML, click listener, font style,
 * colour, alignment and line limit. The gravity, maximum line count and ellipsize captured at
 * construction, and the typeface kept before any style is applied, are put back when later data
 * does not override them. A style attribute from the layout is reapplied when bound data has no
 * style name.
 */
package com.lormedor.common.views

import android.content.Context
import android.graphics.Typeface
import android.text.Html
import android.text.TextUtils
import android.util.AttributeSet
import android.view.Gravity

import androidx.appcompat.widget.AppCompatTextView
import androidx.core.content.res.ResourcesCompat
import androidx.core.widget.TextViewCompat

import app.base.BaseApp
import app.base.StyleIds
import app.base.StyleableAttributes
import app.base.ViewResources

import com.lormedor.common.talsalia.TalsaLiaThemeListener
import com.lormedor.common.retrofit.data.talsalia.TalsaLiaTextAttributes

class TalsaLiaTextView : AppCompatTextView, TalsaLiaThemeListener{

    private var theme: String? = null
    /**
     * A property initializer runs after the super constructor, so this captures the gravity from
     * the layout or style.
     */
    private var defaultGravity : Int? = gravity
    /**
     * The typeface from before any style was applied; null once it has been restored.
     */
    private var typeface: Typeface? = null
    /**
     * Resource id of the layout's style attribute, 0 when none is set.
     */
    private var savedTypeId = 0
    /**
     * Used as a colour key during construction, then replaced by each bind's style name.
     */
    private var textStyle : String? = null

    private var ellipsize: TextUtils.TruncateAt? = null
    private var defaultMaxLines: Int = 0

    constructor(context: Context) : this(context, null, 0)

    constructor(context: Context, attrs: AttributeSet?) : this(context, attrs, 0)

    constructor(context: Context, attrs: AttributeSet?, defStyle: Int) : super(context, attrs, defStyle) {

        if (attrs != null) {
            // styleAttribute returns 0 when the layout sets no style.
            savedTypeId = attrs.styleAttribute
            val typedArray = context.obtainStyledAttributes(attrs, StyleableAttributes.TalsaLiaTextView, 0, 0)

            talsaLiaTheme = typedArray.getString(StyleableAttributes.TalsaLiaTextView_talsaLiaTheme)
            textStyle = typedArray.getString(StyleableAttributes.TalsaLiaTextView_talsaLiaStyle)
            typedArray.recycle()
        }

        // Skipped in the layout editor preview (isInEditMode).
        if (!isInEditMode) {
            setTextColor(BaseApp.from(context).talsaLiaAppearance.getColor(textStyle ?: "text1_color", talsaLiaTheme))
        }

        // Captured last so that bind can restore these values after multi-line data lifts the
        // limits.
        ellipsize = getEllipsize()
        defaultMaxLines = maxLines
    }

    override var talsaLiaTheme: String?
        set(theme) {
        this.theme = theme
    }

        get() {
        return theme
    }

    private fun applyAlign(align: String?) {
        // change gravity when an align is given, else restore the default one
        if (align != null) {
            // Unknown values leave the current gravity in place.
            when (align) {
                "center" -> setGravity(Gravity.CENTER)
                "right" -> setGravity(Gravity.END or Gravity.CENTER_VERTICAL)
                "left" -> setGravity(Gravity.START or Gravity.CENTER_VERTICAL)
                else -> {}
            }
        } else if (gravity != defaultGravity) {
            setGravity(defaultGravity!!)
        }
    }

    private fun saveDefaultTypeface() {
        // Only the first call saves, so repeated styled binds do not overwrite the original with a
        // styled font.
        if (typeface == null) {
            typeface = getTypeface()
        }
    }

    /**
     * The transformation is cleared before the appearance is applied, so an appearance can still
     * set its own. Headline and subheader keep whatever transformation is current.
     */
    private fun setupTextStyle(attrId: Int) {
        saveDefaultTypeface()
        val savedTypeFace : Typeface?
        if (attrId == StyleIds.title) {
            savedTypeFace = ResourcesCompat.getFont(context, ViewResources.roboto_regular)
            setTransformationMethod(null)
        } else if (attrId == StyleIds.body2) {
            savedTypeFace = ResourcesCompat.getFont(context, ViewResources.roboto_medium)
            setTransformationMethod(null)
        } else if (attrId == StyleIds.body1) {
            savedTypeFace = ResourcesCompat.getFont(context, ViewResources.body1_font)
            setTransformationMethod(null)
        } else if (attrId == StyleIds.headline) {
            savedTypeFace = ResourcesCompat.getFont(context, ViewResources.roboto_black)
        } else if (attrId == StyleIds.subheader) {
            savedTypeFace = ResourcesCompat.getFont(context, ViewResources.roboto_medium)
        } else {
            setTransformationMethod(null)
            savedTypeFace = ResourcesCompat.getFont(context, ViewResources.roboto_regular)
        }
        TextViewCompat.setTextAppearance(this, attrId)
        // Set after the appearance so that the chosen font replaces any typeface the appearance
        // sets.
        setTypeface(savedTypeFace)
    }

    private fun applyStoredTypeface() {
        if (typeface != null) {
            // Cleared after restoring so a later style saves afresh; setupTextStyle below saves
            // this restored typeface again.
            setTypeface(typeface)
            typeface = null
        }

        if (savedTypeId != 0) {
            setupTextStyle(savedTypeId)
        }
    }

    private fun applyTextStyle() {
        if (textStyle != null) {
            saveDefaultTypeface()
            // Unrecognised style names fall back to body1.
            when (textStyle) {
                "headline" -> setupTextStyle(StyleIds.headline)
                "title" -> setupTextStyle(StyleIds.title)
                "body2" -> setupTextStyle(StyleIds.body2)
                "subheader" -> setupTextStyle(StyleIds.subheader)
                else -> setupTextStyle(StyleIds.body1)
            }
        } else {
            applyStoredTypeface()
        }
    }

    fun bind(attributes: TalsaLiaTextAttributes?, defaultColor: String, onClickListener: OnClickListener) {
        // Null attributes or empty text hide the view, and every other property is left as it was.
        if (attributes != null && !attributes.text.isNullOrEmpty()) {
            visibility = VISIBLE
            // set the text, html replaces it when given
            text = attributes.text
            if (attributes.html != null) {
                text = Html.fromHtml(attributes.html)
            }

            if (attributes.action != null) {
                // The listener is only set when there is an action; a reused view without one drops
                // the listener of the data it showed before.
                setOnClickListener(onClickListener)
            } else {
                setOnClickListener(null)
                isClickable = false
            }

            // The style from bound data replaces the layout style name, and a null style means the
            // typeface is restored.
            textStyle = attributes.style
            applyTextStyle()

            // The data's colour key wins over defaultColor, and either is resolved with this
            // view's theme.
            val textColor = BaseApp.from(context).talsaLiaAppearance.getColor(attributes.color ?: defaultColor, talsaLiaTheme)
            setTextColor(textColor)

            applyAlign(attributes.align)

            // Multi-line data lifts the line limit and ellipsis; otherwise the values captured at
            // construction come back.
            if (attributes.multiLine) {
                setMaxLines(Integer.MAX_VALUE)
                setEllipsize(null)
            } else {
                setMaxLines(defaultMaxLines)
                setEllipsize(ellipsize)
            }
        } else {
            visibility = GONE
         }
    }
}
