/*
 * Keeps the media player service in the foreground with a media-style notification that shows the
 * current pick and a Skip action. Construction builds the notification, creates its channel on
 * Android O and later, and calls startForeground. createNotification then reposts it with the song
 * title and artist and loads the album art through Picasso. The class is also the broadcast
 * receiver for the Skip button: it is registered when the builder is first built and unregistered
 * in clearNotification. All posts share one notification ID, so each update replaces the previous
 * one.
 */
package com.lormedor.common.mediaplayer

import android.app.Notification
import android.app.NotificationChannel
import android.app.NotificationManager
import android.app.PendingIntent
import android.content.BroadcastReceiver
import android.content.Context
import android.content.Intent
import android.content.IntentFilter
import android.graphics.Bitmap
import android.graphics.BitmapFactory
import android.graphics.drawable.Drawable
import android.os.Build

import androidx.core.app.NotificationCompat
import androidx.core.content.ContextCompat
import androidx.media.app.NotificationCompat.MediaStyle

import com.lormedor.common.R
import com.lormedor.common.RBAppListener
import com.lormedor.common.retrofit.data.go.Pick
import com.lormedor.common.util.Helper
import com.squareup.picasso.Picasso
import com.squareup.picasso.Target

import timber.log.Timber

const val REQUEST_CODE = 100
const val NOTIFICATION_ACTION_SKIP = "action_skip"
/**
 * Used for startForeground and for every notify, so updates replace the foreground notification
 * instead of adding new ones.
 */
const val mId = 101
const val RB_MEDIA_PLAYER_CHANNEL = "rb_media_player_channel"

class RBMediaPlayerNotification(private val rbMediaService: RBMediaPlayerService) : BroadcastReceiver() {

    private val notificationManager: NotificationManager = rbMediaService.getSystemService(Context.NOTIFICATION_SERVICE) as NotificationManager

    private val helper: Helper = (rbMediaService.application as RBAppListener).helper

    /**
     * The logo is decoded only on first use, either by the builder or when the album art fails to
     * load.
     */
    private val rbIcon: Bitmap by lazy {
        BitmapFactory.decodeResource(rbMediaService.resources, R.drawable.img_logo_white)
    }

    private val contentIntent = {
        val notificationIntent = Intent(rbMediaService, (rbMediaService.application as RBAppListener).mainActivityClass)
        val pendingIntentFlags = if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.S) PendingIntent.FLAG_MUTABLE else PendingIntent.FLAG_MUTABLE
        PendingIntent.getActivity(rbMediaService, REQUEST_CODE, notificationIntent, pendingIntentFlags)
    }()

    /**
     * setPackage limits the skip broadcast to this app, where this class receives it.
     */
    private val skipIntent = {
        val pendingIntentFlags = if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.S) PendingIntent.FLAG_MUTABLE else PendingIntent.FLAG_MUTABLE
        val intent = Intent(NOTIFICATION_ACTION_SKIP)
        intent.setPackage(rbMediaService.packageName)

        PendingIntent.getBroadcast(rbMediaService, REQUEST_CODE, intent, pendingIntentFlags)
    }()

    private val skipAction: NotificationCompat.Action =
            NotificationCompat.Action(R.drawable.ic_skip_next_white_36dp, "Skip", skipIntent)

    val rbOffBlackColor = ContextCompat.getColor(rbMediaService, R.color.rb_off_black)

    /**
     * If the art fails, the notification reverts to the logo and off-black color; if it loads,
     * only the large icon changes. Keeping the target in a field keeps it referenced while Picasso
     * loads.
     */
    private val imageTarget: Target = object : Target {
        override fun onBitmapFailed(e: Exception?, errorDrawable: Drawable?) {
            notification = notificationBuilder.setLargeIcon(rbIcon).setColor(rbOffBlackColor).build()
            notificationManager.notify(mId, notification)
        }

        override fun onBitmapLoaded(bitmap: Bitmap?, from: Picasso.LoadedFrom?) {
            notification = notificationBuilder.setLargeIcon(bitmap).build()
            notificationManager.notify(mId, notification)
        }

        override fun onPrepareLoad(placeHolderDrawable: Drawable?) {
        }
    }

    /**
     * Building the notification has a side effect: the first access, which happens in init,
     * registers this receiver. Because the builder is lazy, that happens once per instance.
     */
    private val notificationBuilder: NotificationCompat.Builder by lazy {

        val filter = IntentFilter()
        filter.addAction(NOTIFICATION_ACTION_SKIP)
        rbMediaService.registerReceiver(this, filter)

        // Index 0 is the Skip action, the only action added, so it shows in the compact view.
        val style = MediaStyle()
                .setShowActionsInCompactView(0)

        //Attach the MediaSession compat token.
        if (Build.VERSION.SDK_INT <= Build.VERSION_CODES.Q)
            style.setMediaSession(rbMediaService.sessionToken)


        NotificationCompat.Builder(rbMediaService, RB_MEDIA_PLAYER_CHANNEL)
                .setStyle(style)
                .setSmallIcon(R.drawable.img_logo_white)
                .setVisibility(NotificationCompat.VISIBILITY_PUBLIC)
                .setContentIntent(contentIntent)
                .addAction(skipAction)
                .setLargeIcon(rbIcon)
                .setColor(rbOffBlackColor)
    }

    /**
     * Assigned in init before any other use; later calls overwrite it with each rebuilt
     * notification.
     */
    private lateinit var notification: Notification

    /**
     * Order matters: building first registers the receiver, and the channel must exist before
     * startForeground posts to it.
     */
    init {
        notification = notificationBuilder.build()

        // The channel must exist before startForeground posts to it on Android O and later.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
            val notificationManager = rbMediaService.getSystemService(Context.NOTIFICATION_SERVICE) as NotificationManager
            val channel = NotificationChannel(RB_MEDIA_PLAYER_CHANNEL, "Lormedor Player", NotificationManager.IMPORTANCE_LOW)
            notificationManager.createNotificationChannel(channel)
        }

        rbMediaService.startForeground(mId, notification)
    }

    fun clearNotification() {
        // unregisterReceiver throws IllegalArgumentException when the receiver is not registered,
        // for example on a second call. The exception is swallowed, so clearNotification can run
        // more than once.
        try {
            rbMediaService.unregisterReceiver(this)
        } catch (e: IllegalArgumentException) {
        }

        // Passing true also removes the notification.
        rbMediaService.stopForeground(true)
    }

    fun createNotification(currentPick: Pick) {

        // The text is posted at once while the art loads; the builder is shared, so later
        // image-driven rebuilds keep this title and artist.
        notification = notificationBuilder.setContentTitle(currentPick.song.name).setContentText(currentPick.song.artist.name).build()
        notificationManager.notify(mId, notification)

        // The art is requested at size 500; compressedImage may be null, and the helper receives
        // it as is.
        Picasso.get()
                .load(helper.getImageUrl(currentPick.song.album.image?.compressedImage, 500))
                .into(imageTarget)
    }

    override fun onReceive(context: Context?, intent: Intent?) {
        Timber.i("onReceive: ")
        // Only the skip action is handled; other actions are ignored.
        intent?.action?.apply {
            when (this) {
                NOTIFICATION_ACTION_SKIP -> rbMediaService.skipSong()
            }
        }
    }

}
