/*
 * A list row that lets the user pick a play duration and then fires a configured action with that
 * duration. The minute count lives in the row itself, so it survives rebinding. The less and more
 * buttons change the count and refresh the label through the holder saved in bindView. Play Now
 * writes the count into the override action's params under durationParamName and performs that
 * action. Attributes are parsed from the row JSON both at construction and on every updateRowData.
 */
package com.lormedor.common.talsalia.rows

import android.view.View
import android.widget.ImageView
import androidx.annotation.Keep
import com.lormedor.common.R
import com.lormedor.common.talsalia.TalsaLiaAdapter
import com.lormedor.common.talsalia.rows.base.TalsaLiaRow
import com.lormedor.common.talsalia.rows.base.TalsaLiaView
import com.lormedor.common.retrofit.LormedorGson
import com.lormedor.common.retrofit.data.talsalia.TalsaLiaAction
import com.lormedor.common.retrofit.data.talsalia.TalsaLiaRowData
import com.lormedor.common.views.TalsaLiaButtonView
import com.google.gson.JsonElement
import com.google.gson.annotations.SerializedName
import me.grantland.widget.AutofitTextView

class PlaylistOverride(rowData: TalsaLiaRowData, talsaLiaAdapter: TalsaLiaAdapter) : TalsaLiaRow<PlaylistOverride, PlaylistOverride.ViewHolder>(rowData, talsaLiaAdapter) {
    @Keep
    data class Attributes(
            @SerializedName("override_action")
            val overrideAction: TalsaLiaAction? = null,
            @SerializedName("duration_param_name")
            val durationParamName: String = "duration"
    )

    class ViewHolder(itemView: View) : TalsaLiaView(itemView) {
        /**
         * Each getter calls findViewById on every access, so nothing is cached in the holder.
         */
        val mBtnPlayNow : TalsaLiaButtonView
            get() = itemView.findViewById(R.id.btnPlayNow)
        val mImgbtnLess : ImageView
            get() = itemView.findViewById(R.id.imgbtnLess)
        val mImgbtnMore : ImageView
            get() = itemView.findViewById(R.id.imgbtnMore)
        val mTxtMinutesCount : AutofitTextView
            get() = itemView.findViewById(R.id.txtMinutesCount)
    }

    override fun getLayoutRes() = R.layout.row_playlist_override

    override fun getType() = R.id.row_playlist_override

    /**
     * The lazy value is resolved once, on first access, and then reused for the life of the row.
     */
    private val iconTintColor by lazy { lormedorApplicationListener.talsaLiaAppearance.getIconTintColor(null, "highlighted", talsaLiaTheme) }
    private val iconBackgroundColor by lazy { lormedorApplicationListener.talsaLiaAppearance.getIconBackgroundColor(null, "highlighted", talsaLiaTheme) }
    /**
     * Starts at 60; the less/more buttons keep it between 30 and 360 in steps of 30.
     */
    private var mMinutesCount = 60
    private var mAttributes: Attributes? = null
    private var mViewHolder: ViewHolder? = null

    init {
        setAttributes(rowData.attributes)
    }

    override fun onClick(view: View) {
        when (view.id) {
            R.id.imgbtnLess -> {
                // The check runs before subtracting, so 60 drops to 30 and 30 stays at 30.
                if (mMinutesCount > 30) {
                    mMinutesCount -= 30
                    mViewHolder?.mTxtMinutesCount?.text = mMinutesCount.toString()
                }
            }
            R.id.imgbtnMore -> {
                // The check runs before adding, so 330 steps up to 360 and 360 stays.
                if (mMinutesCount < 360 ) {
                    mMinutesCount += 30
                    mViewHolder?.mTxtMinutesCount?.text = mMinutesCount.toString()
                }
            }
            R.id.btnPlayNow -> {
                // With no parsed attributes, Play Now does nothing at all.
                mAttributes?.let {
                    // The put changes the action's own params map, so each tap overwrites the same
                    // key. With the default name and a count of 90, params["duration"] becomes
                    // "90". If overrideAction or its params is null, the put is skipped and
                    // performAction still runs.
                    it.overrideAction?.params?.put(it.durationParamName, mMinutesCount.toString())
                    performAction(it.overrideAction)
                }
            }
            else -> super.onClick(view)
        }
    }

    override fun updateRowData(rowData: TalsaLiaRowData) {
        super.updateRowData(rowData)

        setAttributes(rowData.attributes)
    }

    override fun getViewHolder(view: View) = ViewHolder(view)

    override fun bindView(holder: ViewHolder, payloads: List<Any>?) {
        super.bindView(holder, payloads)

        // The holder is kept so that onClick can update the minutes label without a full rebind.
        mViewHolder = holder
        holder.mImgbtnLess.let {
            it.setOnClickListener(this)
            // Both arrow icons are filtered with the background colour, while Play Now takes it as
            // its fill and uses the tint colour for its text.
            it.setColorFilter(iconBackgroundColor)
        }

        mViewHolder?.mImgbtnMore?.let {
            it.setOnClickListener(this)
            it.setColorFilter(iconBackgroundColor)
        }

        mViewHolder?.mBtnPlayNow?.let {
            it.setOnClickListener(this)
            it.setBackgroundColor(iconBackgroundColor)
            it.setTextColor(iconTintColor)
        }

        // This restores the stored count on every bind, including into a recycled view.
        mViewHolder?.mTxtMinutesCount?.text = mMinutesCount.toString()
    }

    private fun setAttributes(attributesJson: JsonElement?) {
        // A null JSON keeps the current attributes. Otherwise they are replaced by the parse
        // result, which may be null.
        attributesJson ?: return

        mAttributes = LormedorGson.parseOrNull(attributesJson, Attributes::class.java)
    }
}
