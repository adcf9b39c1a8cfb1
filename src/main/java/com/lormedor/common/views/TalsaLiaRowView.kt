/*
 * A row container that restyles itself for each TalsaLiaRowData passed to bind, working on its own
 * frame and on a child with the container id. The constructor reads default paddings from style
 * attributes. onFinishInflate applies them and turns on the inflated flag, which sends later
 * setBackground calls to the background_image child when one exists. Each bind step sets a value
 * when the data carries one and puts the default back when it does not, so a reused row drops the
 * previous data's look. savedHeight keeps the container's original height while a row height
 * overrides it.
 */
package com.lormedor.common.views

import android.content.Context
import android.graphics.drawable.Drawable
import android.util.AttributeSet
import android.util.TypedValue
import android.view.Gravity
import android.view.View
import android.view.ViewGroup
import android.widget.FrameLayout
import android.widget.ImageView

import app.base.BaseApp
import app.base.IdResources
import app.base.LayoutIds
import app.base.StyleIds
import app.base.StyleableAttributes

import com.lormedor.common.talsalia.TalsaLiaThemeListener
import com.lormedor.common.retrofit.data.talsalia.TalsaLiaRowData

class TalsaLiaRowView : FrameLayout, TalsaLiaThemeListener {

    /**
     * Stays false until onFinishInflate, so backgrounds set during construction land on the frame
     * itself rather than on a child that is not there yet.
     */
    private var inflated : Boolean = false

    /**
     * The container height from before the first row-height override; null while no override is
     * active.
     */
    private var savedHeight : Int? = null
    private var theme: String? = null

    /**
     * Pixel paddings from style attributes, used after inflation and whenever bound data has no
     * margins.
     */
    private var paddingLeft: Int = 0
    private var paddingTop: Int = 0
    private var paddingRight: Int = 0
    private var paddingBottom: Int = 0

    /**
     * Reads no attributes, so all four paddings stay 0.
     */
    constructor(context: Context) : super(context) {
    }

    constructor(context: Context, attrs: AttributeSet) : this(context, attrs, 0)

    constructor(context: Context, attrs: AttributeSet, defStyle: Int) : super(
        context,
        attrs,
        defStyle
    ) {
        // Style defaults come from StyleIds.talsalia_row when neither the layout nor defStyle sets
        // them. Dimensions are in pixels and truncated by toInt.
        val typedArray = context.obtainStyledAttributes(attrs, StyleableAttributes.TalsaLiaRowView, defStyle, StyleIds.talsalia_row)

        // padding
        paddingLeft = typedArray.getDimension(StyleableAttributes.TalsaLiaRowView_paddingLeft, 0.0f).toInt()
        paddingTop = typedArray.getDimension(StyleableAttributes.TalsaLiaRowView_paddingTop, 0.0f).toInt()
        paddingRight = typedArray.getDimension(StyleableAttributes.TalsaLiaRowView_paddingRight, 0.0f).toInt()
        paddingBottom = typedArray.getDimension(StyleableAttributes.TalsaLiaRowView_paddingBottom, 0.0f).toInt()
        typedArray.recycle()
    }

    private fun applyPadding() {
        mContainer.setPadding(paddingLeft, paddingTop, paddingRight, paddingBottom)
    }

    /**
     * Every step both applies and resets, and all but the background step reach the container
     * child, so that child must be in the layout before bind is called.
     */
    fun bind(rowData: TalsaLiaRowData) {
        applyMargins(rowData)
        applyDivider(rowData)
        applyBackground(rowData)
        applyRowHeight(rowData)
    }

    private fun applyBackground(data: TalsaLiaRowData) {
        // Colour key used when the data names none.
        val bgColor : String = data.bgColor ?: "bg_color"

        val bgImage = data.background?.getDrawableFromImage(context)
        // Goes through the overridden setBackground; a null image clears any earlier image.
        background = bgImage

        // The colour is only a fallback when there is no image.
        if (bgImage == null) {
            setBackgroundColor(BaseApp.from(context).talsaLiaAppearance.getColor(bgColor, talsaLiaTheme))
        }
    }

    /**
     * Each getter calls findViewById on every access and nothing is cached; only the container is
     * typed non-null.
     */
    val mImgMain: TalsaLiaImageView?
        get() = findViewById(IdResources.img_main)
    val mTxtPrimary: TalsaLiaTextView?
        get() = findViewById(IdResources.txt_primary)
    val mTxtSecondary: TalsaLiaTextView?
        get() = findViewById(IdResources.txt_secondary)
    val mTxtTertiary: TalsaLiaTextView?
        get() = findViewById(IdResources.txt_tertiary)
    val mImgSecondary: TalsaLiaImageView?
        get() = findViewById(IdResources.img_secondary)
    val mContainer: View
        get() = findViewById(IdResources.container)
    val mBtn1: TalsaLiaButtonView?
        get() = findViewById(IdResources.btn_1)
    val mBtn2: TalsaLiaButtonView?
        get() = findViewById(IdResources.btn_2)

    private val backgroundImage: ImageView?
        get() = findViewById(IdResources.background_image)

    private fun applyMargins(data : TalsaLiaRowData) {
        // apply margins when set
        val margins = data.margins
        if (margins != null) {
            val metrics = resources.displayMetrics
            // Margins are in dp and are applied as container padding, truncated to pixels; for
            // example 8 dp at density 2.0 gives 16 px.
            val paddingTop = TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, margins.top.toFloat(), metrics).toInt()
            val paddingBottom = TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, margins.bottom.toFloat(), metrics).toInt()
            val paddingStart = TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, margins.left.toFloat(), metrics).toInt()
            val paddingEnd = TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, margins.right.toFloat(), metrics).toInt()
            mContainer.setPadding(paddingStart, paddingTop, paddingEnd, paddingBottom)
        } else {
            // Without margins the style paddings come back, so margins from earlier data are not
            // kept.
            applyPadding()
        }
    }

    private fun applyDivider(data : TalsaLiaRowData) {
        val vDiv = findViewById<View>(IdResources.div)

        // dividerHeight is in dp scaled by density; for example 1 at density 3.0 gives 3 px.
        if (data.dividerHeight > 0) {
            if (vDiv == null) {
                // no divider yet, so add one at the bottom
                val v = inflate(context, LayoutIds.div, null)

                // The border colour is only read when the divider is created; a reused divider
                // keeps the colour it already has.
                v.setBackgroundColor(BaseApp.from(context).talsaLiaAppearance.getColor("border_color", talsaLiaTheme))
                val params = LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, (data.dividerHeight * resources.displayMetrics.density).toInt())
                params.gravity = Gravity.BOTTOM
                // Added last with bottom gravity, so it sits over the bottom edge of the row's
                // other children.
                addView(v, childCount, params)
            } else {
                vDiv.visibility = View.VISIBLE
                // A reused divider takes this row's height.
                vDiv.layoutParams = vDiv.layoutParams.apply { height = (data.dividerHeight * resources.displayMetrics.density).toInt() }
            }
        } else {
            if (vDiv != null) {
                // Hidden rather than removed, so a later row can show it again.
                vDiv.visibility = View.GONE
            }
        }
    }


    private fun applyRowHeight(data : TalsaLiaRowData) {
        // apply row height when set
        val rowHeightDp = data.rowHeight

        // A null or non-positive height means no override.
        if (rowHeightDp != null && rowHeightDp > 0) {
            val h = TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, rowHeightDp.toFloat(), resources.displayMetrics).toInt()
            if (h != mContainer.layoutParams.height) {
                // Saved only on the first override, so a chain of rows restores the original
                // height. For example WRAP_CONTENT, then 48 dp at density 2 (96 px), then 60 dp
                // (120 px): savedHeight stays WRAP_CONTENT.
                if (savedHeight == null) savedHeight = mContainer.layoutParams.height
                val params = mContainer.layoutParams
                params.height = h
                mContainer.layoutParams = params
            }
        } else {
            // If the container already has the saved height, savedHeight is left set.
            if (savedHeight != null && savedHeight != mContainer.layoutParams.height) {
                if (savedHeight != null) {
                    val params = mContainer.layoutParams
                    params.height = savedHeight!!
                    mContainer.layoutParams = params
                }
                savedHeight = null
            }
        }
    }

    override fun onFinishInflate() {
        super.onFinishInflate()
        // Children exist from here, so backgrounds can go to background_image and padding can
        // reach the container.
        inflated = true
        applyPadding()
    }

    /**
     * Stored only; it recolours nothing until the next bind reads it for the background and
     * divider colours.
     */
    override var talsaLiaTheme: String?
        set(theme) {
        this.theme = theme
    }

        get() {
       return  theme
    }

    override fun setBackground(background: Drawable?) {
        // After inflation the drawable goes into the background_image child, so it is drawn as a
        // child view rather than as the frame's own background.
        if (inflated && backgroundImage != null) {
            backgroundImage?.setImageDrawable(background)
        } else {
            super.setBackground(background)
        }
    }
}
