/*
 * Runs a countdown for one list row and shows it as a horizontal progress bar. Parsing the row's
 * attributes sets the total duration and the seconds left, and if any seconds are left it starts a
 * one-second timer that advances whichever bar is bound at the time. bindView stores the holder's
 * bar, sets its range and tints, and subscribes the row to fragment lifecycle events. unbindView
 * unsubscribes and drops the bar, while onStop and onDestroy cancel the timer.
 */
package com.lormedor.common.talsalia.rows

import android.app.Activity
import android.content.res.ColorStateList
import android.os.Bundle
import android.os.CountDownTimer
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.ProgressBar
import app.base.IdResources
import app.base.LayoutIds
import com.google.gson.JsonElement
import com.google.gson.annotations.SerializedName
import com.lormedor.common.talsalia.TalsaLiaAdapter
import com.lormedor.common.talsalia.rows.base.TalsaLiaRow
import com.lormedor.common.talsalia.rows.base.TalsaLiaView
import com.lormedor.common.retrofit.LormedorGson
import com.lormedor.common.retrofit.data.talsalia.TalsaLiaRowData
import lifecycle.FragmentLifecycleCallbacks
import com.lormedor.common.util.bindView

class Progress(rowData: TalsaLiaRowData, talsaLiaAdapter: TalsaLiaAdapter) :
    TalsaLiaRow<Progress, Progress.ViewHolder>(rowData, talsaLiaAdapter), FragmentLifecycleCallbacks {
    private var mAttributes: Attributes? = null
    private var mProgressTimer: CountDownTimer? = null
    /**
     * Seconds still to count down, lowered by the timer on each tick that finds a bar.
     */
    private var mRemaining = 0
    /**
     * Total seconds, used as the bar's max so that progress is measured in seconds.
     */
    private var mDuration = 0
    private var mProgressBar: ProgressBar? = null

    override fun onResume() {}
    override fun onLowMemory() {}
    override fun onSaveInstanceState(outState: Bundle) {}
    override fun onPause() {}
    override fun onStart() {}

    init {
        setAttributes(rowData.attributes)
    }

    /**
     * This also clears the bar reference, so a later tick has nothing to draw on until the next
     * bindView.
     */
    private fun cancelTimer() {
        if (mProgressTimer != null) {
            mProgressTimer!!.cancel()
        }
        mProgressBar = null
    }

    override fun onDestroy() {
        cancelTimer()
    }

    override fun onStop() {
        cancelTimer()
    }

    private fun setAttributes(attributesElement: JsonElement?) {
        // A missing element leaves the earlier attributes, values and any running timer unchanged.
        if (attributesElement == null) {
            return
        }
        mAttributes = LormedorGson.parseOrNull(
            attributesElement, Attributes::class.java
        )
        // Attributes that do not parse count as no duration and no seconds remaining.
        mDuration = mAttributes?.duration ?: 0
        mRemaining = mAttributes?.remaining ?: 0
        if (mRemaining > 0) {
            // Stops any earlier countdown so only one timer runs for this row.
            cancelTimer()
            // Seconds become milliseconds, so 30 seconds remaining gives a 30000 ms timer ticking
            // every 1000 ms.
            val duration = (mRemaining * 1000).toLong()
            mProgressTimer = object : CountDownTimer(duration, ONE_SEC) {
                override fun onTick(millisUntilFinished: Long) {
                    // Counts one second down and shows the elapsed part of the duration
                    if (mProgressBar != null) {
                        // The decrement sits inside the null check, so seconds that pass with no
                        // bar bound are not subtracted; with a duration of 60 and 30 remaining,
                        // the first tick makes remaining 29 and progress 31.
                        mProgressBar!!.progress = mDuration - --mRemaining
                    }
                }

                override fun onFinish() {}
            }.start()
        }
    }

    override fun updateRowData(rowData: TalsaLiaRowData) {
        super.updateRowData(rowData)
        // Called after super so the new attributes replace the old ones and can restart the timer.
        setAttributes(rowData.attributes)
    }

    override fun getViewHolder(view: View): ViewHolder {
        return ViewHolder(view)
    }

    override fun unbindView(holder: ViewHolder) {
        super.unbindView(holder)
        lormedorApplicationListener.activityHost?.unsubscribeToFragmentLifecycle(this)
        // The bar now belongs to whichever row the holder is bound to next.
        mProgressBar = null
    }

    override fun bindView(holder: ViewHolder, payloads: List<Any>?) {
        super.bindView(holder, payloads)
        // The subscription lets the host's onStop and onDestroy cancel the timer, and unbindView
        // removes it again.
        lormedorApplicationListener.activityHost?.subscribeToFragmentLifecycle(this)
        val progressBar = holder.mProgressBar
        mProgressBar = progressBar
        progressBar.max = mDuration
        var progressColor = lormedorApplicationListener.talsaLiaAppearance.getColor(
            mAttributes?.progressColor, talsaLiaTheme
        )
        // A color lookup that returns 0 falls back to the theme's fg_color.
        if (progressColor == 0) {
            progressColor = lormedorApplicationListener.talsaLiaAppearance.getColor(
                "fg_color", talsaLiaTheme
            )
        }
        progressBar.progressTintList = ColorStateList.valueOf(progressColor)
        var trackColor = lormedorApplicationListener.talsaLiaAppearance.getColor(
            mAttributes?.trackColor, talsaLiaTheme
        )
        // The track uses the same rule, with bg_color as the fallback.
        if (trackColor == 0) {
            trackColor = lormedorApplicationListener.talsaLiaAppearance.getColor(
                "bg_color", talsaLiaTheme
            )
        }
        progressBar.progressBackgroundTintList = ColorStateList.valueOf(trackColor)
    }

    override fun getLayoutRes(): Int
        = LayoutIds.progress

    override fun getType(): Int
        = IdResources.progressType

    fun onCreate(savedInstanceState: Bundle?) {
        TODO("Not yet implemented")
    }

    fun onCreateView(
        inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?
    ): View? {
        TODO("Not yet implemented")
    }

    fun onInflate(activity: Activity, attrs: Bundle, savedInstanceState: Bundle?) {
        TODO("Not yet implemented")
    }

    override fun onDestroyView() {}

    /**
     * Gson fills these fields from the row's attributes JSON, and keys that are absent keep the
     * defaults of 0 or null.
     */
    class Attributes {
        @SerializedName("duration")
        var duration = 0

        @SerializedName("seconds_remaining")
        var remaining = 0

        @SerializedName("track_color")
        var trackColor: String? = null

        @SerializedName("progress_color")
        var progressColor: String? = null
    }

    class ViewHolder(itemView: View) : TalsaLiaView(itemView) {
        val mProgressBar: ProgressBar by bindView(IdResources.progressBar)

    }

    companion object {
        private val ONE_SEC: Long = 1000
    }
}
