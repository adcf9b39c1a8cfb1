/*
 * Renders one pick row in a list, driven by a JSON attributes object that is parsed when the row
 * is built and again on every updateRowData. bindView reads the parsed Attributes to choose the
 * type badge, tint the secondary image, bind up to two toggle buttons, paint a gradient overlay
 * and widen the buttons' touch areas. bindView also stores the bound button views in fields, and
 * onClick needs those fields, so button clicks are only handled after a bind. The row's type and
 * layout come from PickKt.mRowLayouts, keyed by rowData.layout.
 */
package com.lormedor.common.talsalia.rows

import android.graphics.drawable.GradientDrawable
import android.os.Parcel
import android.os.Parcelable
import android.util.TypedValue
import android.view.View
import android.widget.ImageView
import androidx.core.content.ContextCompat
import com.google.gson.JsonElement
import com.google.gson.annotations.SerializedName
import com.lormedor.common.talsalia.TalsaLiaAdapter
import com.lormedor.common.talsalia.rows.base.TalsaLiaRow
import com.lormedor.common.talsalia.rows.base.TalsaLiaView
import com.lormedor.common.retrofit.LormedorGson
import com.lormedor.common.retrofit.data.go.Account
import com.lormedor.common.retrofit.data.go.User
import com.lormedor.common.retrofit.data.talsalia.TalsaLiaButtonAttributes
import com.lormedor.common.retrofit.data.talsalia.TalsaLiaRowData
import com.lormedor.common.views.TalsaLiaButtonView
import com.lormedor.common.views.TalsaLiaRowView
import app.base.ColorResources
import app.base.DrawableIds
import app.base.IdResources
import app.base.LayoutIds
import app.base.StringResources
import util.ToastHelper
import support.TouchDelegateComposite
import com.lormedor.common.util.bindOptionalView
import com.lormedor.common.util.bindView

open class Pick(rowData: TalsaLiaRowData, talsaLiaAdapter: TalsaLiaAdapter) : TalsaLiaRow<Pick, Pick.ViewHolder>(rowData, talsaLiaAdapter) {
    /**
     * Parcelable form of the row's JSON attributes; the constructor must read fields in the same
     * order that writeToParcel writes them: long, int, parcelable, parcelable, int.
     */
    class Attributes() : Parcelable {
        @SerializedName("pick_id")
        var pickID: Long = 0
        @SerializedName("user_id")
        var userID: Int = 0
        var btn3: TalsaLiaButtonAttributes? = null
        var btn4: TalsaLiaButtonAttributes? = null
        @SerializedName("pick_type")
        private var pickType: Int = 0

        constructor(parcel: Parcel) :  this()  {
            pickID = parcel.readLong()
            userID = parcel.readInt()
            btn3 = parcel.readParcelable(TalsaLiaButtonAttributes::class.java.getClassLoader())
            btn4 = parcel.readParcelable(TalsaLiaButtonAttributes::class.java.getClassLoader())
            pickType = parcel.readInt()
        }

        /**
         * Each flag compares pickType with a value from PickKt; if none matches, including the
         * default 0, bindView hides the badge.
         */
        internal val isPriorityPick: Boolean
            get() = pickType == PickKt.getPickTypePriority()
        internal val isShufflePick: Boolean
            get() = pickType == PickKt.getPickTypeShuffle()
        internal val isSongPick: Boolean
            get() = pickType == PickKt.getPickTypeSong()

        override fun describeContents(): Int {
            return 0
        }

        override fun writeToParcel(parcel: Parcel, flags: Int) {
            parcel.writeLong(pickID)
            parcel.writeInt(userID)
            parcel.writeParcelable(btn3, flags)
            parcel.writeParcelable(btn4, flags)
            parcel.writeInt(pickType)
        }

        companion object CREATOR : Parcelable.Creator<Attributes> {
            override fun createFromParcel(parcel: Parcel): Attributes {
                return Attributes(parcel)
            }

            override fun newArray(size: Int): Array<out Attributes?> {
                return arrayOfNulls(size)
            }
        }

    }

    /**
     * Only the badge is non-null; the two buttons and the gradient view are nullable, and every
     * use checks them for null.
     */
    class ViewHolder(itemView: View) : TalsaLiaView(itemView) {
        val mImgPickBadge: ImageView by bindView(IdResources.imgPickBadge)
        internal val mBtn3: TalsaLiaButtonView? by bindOptionalView(IdResources.btn3)
        internal val mBtn4: TalsaLiaButtonView? by bindOptionalView(IdResources.btn4)
        internal val mViewGradient: View? by bindOptionalView(IdResources.viewGradient)
    }

    /**
     * Stays null until a non-null JSON element is parsed; while null, bindView stops after the
     * base bind and onClick passes every click to the base class.
     */
    protected var mAttributes: Attributes? = null
    /**
     * Fixed 15dp converted to pixels in init, e.g. a density of 2.0 gives 15 × 2.0 = 30 px.
     */
    private val mTouchAreaIncrease: Int
    /**
     * Looked up lazily: while mUserId is 0 (no account or no user), each read retries; once set,
     * the cached id is returned.
     */
    private val currentUserID: Int
        private get() {
            if (mUserId == 0) {
                val account: Account? = lormedorApplicationListener.getAccount()
                val user: User? = if (account != null) account.getUser() else null
                if (user != null) mUserId = user.userID
            }
            return mUserId
        }
    private var mUserId = 0
    /**
     * False when rowData.layout has no entry in the layout map.
     */
    private val isExpandedLayout: Boolean
        private get() {
            val rowLayout: RowLayout? = PickKt.mRowLayouts.get(rowData.layout)
            return rowLayout != null && rowLayout.typeID == IdResources.typePickExpanded
        }
    private val isNowPlayingLayout: Boolean
        private get() {
            val rowLayout: RowLayout? = PickKt.mRowLayouts.get(rowData.layout)
            return rowLayout != null && rowLayout.typeID == IdResources.typePickNowPlaying
        }
    /**
     * Per row instance, so the toast fires at most once for this Pick however often it is rebound.
     */
    private var mOwnPickToastShown = false
    /**
     * Button views captured by the latest bindView and used by onClick; null before the first
     * bind.
     */
    private var mBtn3: TalsaLiaButtonView? = null
    private var mBtn4: TalsaLiaButtonView? = null
    /**
     * Unknown layout names fall back to typePick here and to defaultLayout in getLayoutRes.
     */
    override fun getType(): Int
        {
            val rowLayout: RowLayout? = PickKt.mRowLayouts.get(rowData.layout)
            return if (rowLayout != null) rowLayout.typeID else IdResources.typePick
        }
    override fun getLayoutRes(): Int
        {
            val rowLayout: RowLayout? = PickKt.mRowLayouts.get(rowData.layout)
            return if (rowLayout != null) rowLayout.layoutID else LayoutIds.defaultLayout
        }

    /**
     * A button click is consumed only when both its attribute and its bound view exist; any other
     * case, including other views, goes to super.onClick.
     */
    override fun onClick(view: View) {
        val viewId: Int = view.getId()
        if (mAttributes != null) {
            if (viewId == IdResources.btn3) {
                if (mAttributes!!.btn3 != null && mBtn3 != null) {
                    // The action runs before the toggle, so it sees the pre-click state. Example:
                    // btn3 on and btn4 on; clicking btn3 runs its action, turns btn3 off, and
                    // since btn4 is on and btn3 off, btn4 is toggled off too. If btn3 was off, it
                    // turns on and btn4 is left alone.
                    performButtonAction(mAttributes!!.btn3!!)
                    mAttributes!!.btn3!!.toggleState()
                    mBtn3!!.setAttributes(mAttributes!!.btn3)
                    // btn3 is now off while btn4 is still on: toggle btn4 as well
                    if (mBtn4 != null) {
                        if ((mAttributes!!.btn4 != null
                                        && mAttributes!!.btn4!!.isOnState) && (mAttributes!!.btn3 != null
                                        && !mAttributes!!.btn3!!.isOnState)) {
                            mAttributes!!.btn4!!.toggleState()
                            mBtn4!!.setAttributes(mAttributes!!.btn4)
                        }
                    }
                    return
                }
            } else if (viewId == IdResources.btn4) {
                if (mAttributes!!.btn4 != null && mBtn4 != null) {
                    // Mirror of the btn3 branch: turning btn4 off while btn3 is on also turns btn3
                    // off.
                    performButtonAction(mAttributes!!.btn4!!)
                    mAttributes!!.btn4!!.toggleState()
                    mBtn4!!.setAttributes(mAttributes!!.btn4)
                    // btn4 is now off while btn3 is still on: toggle btn3 as well
                    if (mBtn3 != null) {
                        if ((mAttributes!!.btn3 != null
                                        && mAttributes!!.btn3!!.isOnState) && (mAttributes!!.btn4 != null
                                        && !mAttributes!!.btn4!!.isOnState)) {
                            mAttributes!!.btn3!!.toggleState()
                            mBtn3!!.setAttributes(mAttributes!!.btn3)
                        }
                    }
                    return
                }
            }
        }
        super.onClick(view)
    }

    /**
     * A null element keeps the current attributes; a non-null one replaces them with whatever
     * parseOrNull returns.
     */
    protected fun setAttributes(element: JsonElement?) {
        if (element != null) {
            mAttributes = LormedorGson.parseOrNull(element, Attributes::class.java)
        }
    }

    /**
     * Re-parses after the base update so the next bind reflects the new row data.
     */
    override fun updateRowData(rowData: TalsaLiaRowData) {
        super.updateRowData(rowData)
        setAttributes(rowData.attributes)
    }

    override fun getViewHolder(view: View): ViewHolder {
        return ViewHolder(view)
    }

    override fun bindView(holder: ViewHolder, payloads: List<Any>?) {
        super.bindView(holder, payloads)
        if (mAttributes == null) return
        // The also blocks store the holder's buttons in the fields onClick reads, while the local
        // copies allow smart casts below.
        val mBtn3: TalsaLiaButtonView? = holder.mBtn3.also({ this.mBtn3 = it })
        val mBtn4: TalsaLiaButtonView? = holder.mBtn4.also({ this.mBtn4 = it })
        val attributes: Attributes = mAttributes!!
        var visibility: Int
        // First matching type wins; with no match the badge is set to GONE.
        if (attributes.isPriorityPick) {
            holder.mImgPickBadge.setImageResource(DrawableIds.badgePriority)
            visibility = View.VISIBLE
        } else if (attributes.isShufflePick) {
            holder.mImgPickBadge.setImageResource(DrawableIds.badgeShuffle)
            visibility = View.VISIBLE
        } else if (attributes.isSongPick) {
            holder.mImgPickBadge.setImageResource(DrawableIds.badgeSong)
            visibility = View.VISIBLE
        } else visibility = View.GONE
        holder.mImgPickBadge.setVisibility(visibility)
        val row: TalsaLiaRowView? = holder.talsaliaRow
        if (row != null) {
            val mImgSecondary: ImageView? = row.mImgSecondary
            if (mImgSecondary != null) {
                // Only the now playing and expanded layouts tint the secondary image; all others
                // clear any filter.
                if (isNowPlayingLayout || isExpandedLayout) {
                    mImgSecondary.setColorFilter(ContextCompat.getColor(context!!, ColorResources.secondaryTint))
                } else mImgSecondary.clearColorFilter()
            }
        }
        bindButtonView(mBtn3, attributes.btn3)
        bindButtonView(mBtn4, attributes.btn4)
        val mViewGradient: View? = holder.mViewGradient
        if (mViewGradient != null) {
            val secondColor: Int = ContextCompat.getColor(context!!, ColorResources.gradientOverlay)
            // With three evenly spaced colours from bottom to top, the theme's bg_color sits at
            // the bottom and the overlay colour at the middle and top, so the fade ends halfway
            // and the upper half is solid overlay.
            val background: GradientDrawable = GradientDrawable(
                    GradientDrawable.Orientation.BOTTOM_TOP,
                    intArrayOf(
                            lormedorApplicationListener.getTalsaLiaAppearance().getColor("bg_color", talsaLiaTheme),
                            secondColor,
                            secondColor)
            )
            mViewGradient.setBackground(background)
        }
        // Enlarge the touch areas of the visible action buttons
        val touchAreaDelegate: TouchDelegateComposite = TouchDelegateComposite(holder.itemView)
        if (mBtn3 != null && mBtn3.getVisibility() == View.VISIBLE) {
            if (attributes.btn3 != null && attributes.btn3!!.action != null) {
                // btn3 passes 0 as the third extension value and btn4 passes 0 as the second; the
                // other values are the 15dp increase.
                mBtn3.extendTouchArea(touchAreaDelegate,
                        mTouchAreaIncrease, mTouchAreaIncrease,
                        0, mTouchAreaIncrease)
            }
        }
        if (mBtn4 != null && mBtn4.getVisibility() == View.VISIBLE) {
            if (attributes.btn4 != null && attributes.btn4!!.action != null) {
                mBtn4.extendTouchArea(touchAreaDelegate,
                        mTouchAreaIncrease, 0,
                        mTouchAreaIncrease, mTouchAreaIncrease)
            }
        }
        holder.itemView.setTouchDelegate(touchAreaDelegate)
        // The now playing pick belongs to the current user
        if (isNowPlayingLayout) {
            // The userID > 0 check matters because currentUserID returns 0 when no account is
            // available, and a default 0 must not count as a match.
            if (attributes.userID > 0) if (attributes.userID == currentUserID && !mOwnPickToastShown) {
                // Shown once per row, not on every rebind.
                mOwnPickToastShown = true
                ToastHelper.show(context, StringResources.ownPickPlaying)
            }
        }
    }

    companion object {
        val LAYOUT_PICK_NOW_PLAYING: String = "pick_now_playing"
        val LAYOUT_PICK_EXPANDED: String = "pick_expanded"
    }

    init {
        // Needs a non-null context; the attributes are parsed here so that they exist before the
        // first bind.
        mTouchAreaIncrease = TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, 15F, context!!.getResources().getDisplayMetrics()).toInt()
        setAttributes(rowData.attributes)
    }
}
