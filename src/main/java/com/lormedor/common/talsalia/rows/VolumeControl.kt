/*
 * Drives a volume slider row whose level runs from 1 to 100 and is shown as a single digit. The
 * starting level comes from the loudness attribute. On bind, if the media player service is
 * running, the slider instead follows the player's volume through listener callbacks. Dragging
 * forwards each step to the running player. Releasing stores the level, sends any UDP message
 * taken from the row action with a rescaled level appended, and then runs the row action or, if
 * that returns false, asks the API to set the venue player's volume. VolumeController keeps the
 * clamped level and converts it to other scales.
 */
package com.lormedor.common.talsalia.rows

import android.content.Context
import android.media.AudioManager
import android.view.View
import android.widget.ImageView
import android.widget.SeekBar
import android.widget.TextView
import com.google.gson.annotations.SerializedName
import app.base.IdResources
import app.base.LayoutIds
import com.lormedor.common.talsalia.TalsaLiaAdapter
import com.lormedor.common.talsalia.rows.base.TalsaLiaRow
import com.lormedor.common.talsalia.rows.base.TalsaLiaView
import com.lormedor.common.talsalia.util.RowLayoutUtil
import com.lormedor.common.mediaplayer.RBMediaPlayerService
import com.lormedor.common.mediaplayer.VolumeChangeListener
import com.lormedor.common.retrofit.TalsaliaResponse
import com.lormedor.common.retrofit.LormedorGson
import com.lormedor.common.retrofit.data.talsalia.TalsaLiaRowData
import com.lormedor.common.retrofit.data.talsalia.TalsaLiaUDP
import com.google.gson.JsonElement
import kotlin.math.log10
import logging.Logger
import retrofit2.Call
import retrofit2.Callback
import retrofit2.Response
import com.lormedor.common.util.bindView

class VolumeControl(rowData: TalsaLiaRowData, talsaLiaAdapter: TalsaLiaAdapter) : TalsaLiaRow<VolumeControl, VolumeControl.ViewHolder>(rowData, talsaLiaAdapter), SeekBar.OnSeekBarChangeListener,
    VolumeChangeListener {
    private var mAttributes: Attributes? = null

    override fun getLayoutRes(): Int {
        // A layout named in the row data takes precedence; the default volume layout is used
        // otherwise.
        return RowLayoutUtil.INSTANCE.getLayoutID(rowData.layout) ?: LayoutIds.volumeControlRow
    }

    override fun getType(): Int {
        // Chosen the same way as the layout, so the type and the layout match.
        return RowLayoutUtil.INSTANCE.getTypeID(rowData.layout) ?: IdResources.volumeControlRowId
    }

    /**
     * Built on first use from the music stream's maximum volume. It needs a non-null context at
     * that point, and setAttributes already uses it during init whenever the attributes parse.
     */
    private val volumeController: VolumeController by lazy {
        val audioManager = context!!.getSystemService(Context.AUDIO_SERVICE) as AudioManager
        VolumeController(audioManager.getStreamMaxVolume(AudioManager.STREAM_MUSIC))
    }

    /**
     * Kept from the bound holder so that seek callbacks can update the label.
     */
    private lateinit var txtVolume: TextView

    // Declared before init, so the UDP message that setAttributes moves here is not reset after.
    private var talsaLiaUDP:TalsaLiaUDP? = null

    init {
        setAttributes(rowData.attributes)
    }

    /**
     * Called from init and from each data update. A new UDP message replaces the one held, while
     * an action without one leaves the held message in place.
     */
    private fun setAttributes(attributes: JsonElement?) {
        mAttributes = LormedorGson.parseOrNull(attributes, Attributes::class.java)

        // Moves the UDP message out of the action, leaving the action without it;
        // onStopTrackingTouch sends the held message with the level appended.
        rowData.action?.let {
            if (it.talsaLiaUDP != null) {
                talsaLiaUDP = it.talsaLiaUDP
                it.talsaLiaUDP = null
            }
        }

        // The setter clamps, so parsed attributes without a loudness key (Gson default 0) give a
        // level of 1.
        mAttributes?.let { volumeController.volume = it.loudness }
    }

    class ViewHolder(itemView: View) : TalsaLiaView(itemView) {
        internal val skbarVolume: SeekBar by bindView(IdResources.volumeSeekBar)

        internal val txtVolume: TextView by bindView(IdResources.volumeText)

        internal val imgVolume: ImageView by bindView(IdResources.volumeIcon)
    }

    /**
     * Holds the level in the range 1 to 100 and maps it to the Android stream scale and to a
     * logarithmic scale used for the UDP message.
     */
    class VolumeController(val maxAndroidVolume: Int) {

        internal var volume: Int = minVal
            set(value) {
                // Clamps to the range minVal to maxVal, so 0 becomes 1 and 150 becomes 100.
                field = when {
                    value < minVal -> minVal
                    value > maxVal -> maxVal
                    else -> value
                }
            }

        fun getForAndroid() : Int {
            // Linear mapping: level 50 with a stream maximum of 15 gives 7.5, which truncates to
            // 7.
            return (volume / maxVal.toFloat() * maxAndroidVolume).toInt()
        }

        fun getForBrightsign() : Int {
            // Computes (10^(v/100) - 1) / 9 * 100, so level 50 gives about 24, level 100 gives 100
            // and level 1 gives 0.
            return ((Math.pow(10.0, (volume / maxVal.toFloat()).toDouble()) - 1) / 9 * maxVal).toInt()
        }

        fun getFromBrightsign() : Int {
            // Inverse curve log10(v/100 * 9 + 1) * 100: level 24 gives about 49, and level 100
            // gives 100.
            return (log10((volume / maxVal.toFloat() * 9 + 1).toDouble()) * maxVal.toFloat()).toInt()
        }

        val oneToTenText: String
            get() = (volume / 10).toString()

        companion object {
            const val minVal = 1
            const val maxVal = 100
        }
    }

    /**
     * Called for user drags and for programmatic progress changes alike. Progress 0 is pushed back
     * to 1, which calls this method again with 1.
     */
    override fun onProgressChanged(seekBar: SeekBar, progress: Int, fromUser: Boolean) {
        volumeController.volume = progress
        if (progress < 1) {
            seekBar.progress = 1
        } else {
            txtVolume.text = volumeController.oneToTenText
            // Only user drags reach the player, so progress set from the player's own callback is
            // not sent back to it.
            if (fromUser) {
                val service = RBMediaPlayerService.getInstance()
                if (service != null && service.isPlayerStarted()) {
                    // Forward the new volume (1 to 100) to the running player.
                    RBMediaPlayerService.getInstance()?.setVolumePercent(volumeController.volume)
                }
            }
        }
    }

    override fun onStartTrackingTouch(seekBar: SeekBar) {}
    /**
     * Runs once per release rather than on each drag step, and stores the level under "loudness"
     * before any remote update.
     */
    override fun onStopTrackingTouch(seekBar: SeekBar) {
        mTalsaLiaStorageProvider.talsaLiaStorage.put("loudness", volumeController.volume.toString())

        if (talsaLiaUDP != null) {
            // The level is appended to the message text as a decimal number.
            talsaLiaUDP!!.perform(talsaLiaUDP!!.msg+volumeController.getForBrightsign())
        }
        // If the row action is performed, nothing more happens. Otherwise the venue player's
        // volume is set through the API, and its result is only logged.
        if (performAction(rowData.action)) {

        } else {
            mAttributes?.let {
                lormedorApplicationListener.api.playerSetVolume(it.venueID, volumeController.volume).enqueue(object : Callback<TalsaliaResponse> {
                    override fun onFailure(call: Call<TalsaliaResponse>, t: Throwable) {
                        Logger.debug("onFailure: ")
                    }

                    override fun onResponse(call: Call<TalsaliaResponse>, response: Response<TalsaliaResponse>) {
                        Logger.debug("onResponse: ")
                    }
                })
            }
        }
    }

    /**
     * Player callback. Setting the progress re-enters onProgressChanged with fromUser false, which
     * updates the label without sending the level back.
     */
    override fun onVolumeChange(volume: Int)
    {
        Logger.debug("onVolumeChange $volume")
        mSeekVolume.progress = volume
    }

    override fun updateRowData(rowData: TalsaLiaRowData) {
        super.updateRowData(rowData)

        // Attributes can change when the data is unchanged. Force refresh:
        setAttributes(rowData.attributes)
    }


    override fun getViewHolder(view: View): ViewHolder {
        return ViewHolder(view)
    }

    /**
     * Removes this row as a player listener whenever the service exists.
     */
    override fun unbindView(holder: ViewHolder) {
        super.unbindView(holder)

        // Removed whether or not the player still runs, since bind added it while it did.
        val mediaPlayerService = RBMediaPlayerService.getInstance()
        if (mediaPlayerService != null) {
            RBMediaPlayerService.getInstance()?.removeListener(this)
        }
    }

    /**
     * The bound holder's seek bar, which onVolumeChange also writes to.
     */
    private lateinit var mSeekVolume: SeekBar

    override fun bindView(holder: ViewHolder, payloads: List<Any>?) {
        super.bindView(holder, payloads)

        txtVolume = holder.txtVolume

        // Tints the volume icon with the theme's text1_color.
        val themeColor = lormedorApplicationListener.talsaLiaAppearance.getColor("text1_color", talsaLiaTheme)
        holder.imgVolume.setColorFilter(themeColor)

        mSeekVolume = holder.skbarVolume
        // This row handles its own seek events.
        mSeekVolume.setOnSeekBarChangeListener(this)

        val mediaPlayerService = RBMediaPlayerService.getInstance()
        if (mediaPlayerService != null && mediaPlayerService.isPlayerStarted()) {
            mediaPlayerService.addListener(this)
            // Now set the seekbar from our current local media volume.
            onVolumeChange(mediaPlayerService.getVolumePercent())
        } else {
            // With no running player, the slider shows the level from the attributes, or 1 if no
            // attributes were parsed.
            mSeekVolume.progress = volumeController.volume
        }
    }

    /**
     * Gson fills these fields from the row attributes; missing keys keep the defaults shown.
     */
    class Attributes {
        /**
         * Volume level
         */
        @SerializedName(value = "loudness")
        var loudness = 0

        /**
         * Venue id
         */
        @SerializedName(value = "venue_id")
        var venueID = 0

        @SerializedName(value = "ip_address")
        var ipAddress = ""

        @SerializedName(value = "device_id")
        var deviceID = ""
    }
}
