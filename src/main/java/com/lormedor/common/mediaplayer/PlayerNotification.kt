/*
 * Shows and maintains the playback notification for RBMediaPlayerService and keeps that service in
 * the foreground. Construction builds the intents, creates the channel on API 26+ and calls
 * startForeground. updateMetadata sets the title and artist and posts at once, then loads album
 * art with Picasso, and bitmapTarget reposts with that art or with the logo if loading fails. The
 * lazy builder is shared and mutated by every update. Its first access registers this object for
 * the skip broadcast, which onReceive turns into service.skipSong(). stop unregisters the receiver
 * and removes the foreground notification.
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
import android.content.pm.ServiceInfo
import android.graphics.Bitmap
import android.graphics.BitmapFactory
import android.graphics.drawable.Drawable
import android.os.Build

import androidx.core.app.NotificationCompat
import androidx.core.content.ContextCompat
import androidx.media.app.NotificationCompat.MediaStyle

import com.lormedor.common.retrofit.data.go.Pick
import com.squareup.picasso.Picasso
import com.squareup.picasso.Target

import app.base.BaseApp
import app.base.ColorResources
import app.base.DrawableResources

import logging.Logger

import app.device.TalsaLiaThemeProvider

/**
 * The class is its own BroadcastReceiver, so the skip action's PendingIntent is delivered back to
 * this instance.
 */
class PlayerNotification(rbMediaService: RBMediaPlayerService) :
    BroadcastReceiver() {
    private val service: RBMediaPlayerService
    private val notificationManager: NotificationManager
    private val imageResizer: TalsaLiaThemeProvider
    /**
     * Decoded only on first use; it is both the default large icon and the fallback when album art
     * fails to load.
     */
    private val logoBitmap: Bitmap by lazy {
        BitmapFactory.decodeResource(
            service.resources,
            DrawableResources.logo
        )
    }
    private val contentIntent: PendingIntent
    private val skipIntent: PendingIntent
    private val skipAction: NotificationCompat.Action
    val color: Int
    /**
     * Holds the most recently built notification; each update replaces it before reposting under
     * NOTIFICATION_ID.
     */
    private var notification: Notification
    /**
     * Stored in a field because Picasso keeps only a weak reference to a Target, so a local target
     * could be collected before the image arrives.
     */
    private val bitmapTarget: Target

    // The skip receiver is registered the first time the builder is created
    private val notificationBuilder: NotificationCompat.Builder by lazy {
        val filter = IntentFilter()
        filter.addAction(NOTIFICATION_SKIP_ACTION)
        // From API 33, runtime-registered receivers must declare whether they are exported;
        // RECEIVER_NOT_EXPORTED still receives skipIntent because that intent is limited to this
        // app's package.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.TIRAMISU) {
            service.registerReceiver(
                this,
                filter,
                Context.RECEIVER_NOT_EXPORTED
            )
        } else {
            service.registerReceiver(this, filter)
        }
        // Index 0 is the only action added, skip, so skip is the button that appears in the
        // compact view.
        val style = MediaStyle()
            .setShowActionsInCompactView(0)

        // The media session token is attached only up to Android 10 (Q).
        if (Build.VERSION.SDK_INT <= Build.VERSION_CODES.Q) {
            style.setMediaSession(service.sessionToken)
        }

        NotificationCompat.Builder(
            service,
            NOTIFICATION_CHANNEL_ID
        )
            .setStyle(style)
            .setSmallIcon(
                DrawableResources.logo
            )
            .setVisibility(NotificationCompat.VISIBILITY_PUBLIC)
            .setContentIntent(contentIntent)
            .addAction(skipAction)
            .setLargeIcon(logoBitmap)
            .setColor(color)
    }

    /**
     * Because the builder is lazy, the receiver may never have been registered, and a second stop
     * call would also find it unregistered.
     */
    fun stop() {
        try {
            service.unregisterReceiver(this)
        } catch (e: IllegalArgumentException) {
            // do nothing, probably already stopped
        }
        // Passing true also removes the notification, not just the foreground state.
        service.stopForeground(true)
    }

    /**
     * The builder is mutated in place, so the new title and text carry into later rebuilds by
     * bitmapTarget, and the previous song's art stays as the large icon until the new image loads
     * or fails.
     */
    fun updateMetadata(currentPick: Pick) {
        notification = notificationBuilder
            .setContentTitle(currentPick.song.name)
            .setContentText(currentPick.song.artist.name)
            .build()
        notificationManager.notify(NOTIFICATION_ID, notification)

        // The image URL is resized to 500 before loading, and the result arrives asynchronously in
        // bitmapTarget.
        Picasso.get()
            .load(imageResizer.resizeImageUrl(currentPick.song.album.image?.compressedImage, 500))
            .into(bitmapTarget)
    }

    override fun onReceive(context: Context, intent: Intent?) {
        Logger.log("onReceive: ")
        // Only the skip action is handled; any other action, or a null intent, is ignored.
        when (intent?.action) {
            NOTIFICATION_SKIP_ACTION -> {
                service.skipSong()
            }
        }
    }

    companion object {
        /**
         * startForeground and every notify call share this ID, so each update replaces the
         * foreground notification instead of adding a new one.
         */
        const val NOTIFICATION_ID = 101
        private const val NOTIFICATION_CHANNEL_ID = "rb_media_player_channel"
        private const val NOTIFICATION_CHANNEL_NAME = "Tuneline Player"
        private const val NOTIFICATION_SKIP_ACTION = "action_skip"
    }

    init {
        service = rbMediaService
        notificationManager = rbMediaService.getSystemService(Context.NOTIFICATION_SERVICE) as NotificationManager
        imageResizer = BaseApp.from(rbMediaService).themeProvider()
        // Tapping the notification opens the app's launch activity; FLAG_IMMUTABLE is required for
        // PendingIntents from API 31 (S).
        contentIntent = when {
            Build.VERSION.SDK_INT >= Build.VERSION_CODES.S -> {
                PendingIntent.getActivity(
                    rbMediaService,
                    100,
                    Intent(
                        rbMediaService,
                        BaseApp.from(rbMediaService).launchActivityClass()
                    ),
                    PendingIntent.FLAG_IMMUTABLE
                )
            }
            else -> {
                PendingIntent.getActivity(
                    rbMediaService,
                    100,
                    Intent(
                        rbMediaService,
                        BaseApp.from(rbMediaService).launchActivityClass()
                    ),
                    PendingIntent.FLAG_IMMUTABLE
                )
            }
        }
        // Setting the package makes the broadcast explicit to this app, which a receiver
        // registered as not exported requires.
        skipIntent = when {
            Build.VERSION.SDK_INT >= Build.VERSION_CODES.S -> {
                PendingIntent.getBroadcast(
                    rbMediaService,
                    100,
                    Intent(NOTIFICATION_SKIP_ACTION).apply {
                        setPackage(rbMediaService.packageName)
                    },
                    PendingIntent.FLAG_IMMUTABLE
                )
            }
            else -> {
                PendingIntent.getBroadcast(
                    rbMediaService,
                    100,
                    Intent(NOTIFICATION_SKIP_ACTION)
                        .apply {
                            setPackage(rbMediaService.packageName)
                        },
                    PendingIntent.FLAG_IMMUTABLE
                )
            }
        }
        skipAction = NotificationCompat.Action(
            DrawableResources.skipIcon,
            "Skip",
            skipIntent
        )

        color = ContextCompat.getColor(rbMediaService, ColorResources.colorIdFirst)

        bitmapTarget = object : Target {
            // Only the large icon changes here; the title, text and color set earlier on the
            // shared builder remain.
            override fun onBitmapLoaded(bitmap: Bitmap, from: Picasso.LoadedFrom) {
                notification = notificationBuilder
                    .setLargeIcon(bitmap)
                    .build()
                notificationManager.notify(NOTIFICATION_ID, notification)
            }

            // The icon is reset to the logo so a previous song's art does not remain on a track
            // whose image failed to load.
            override fun onBitmapFailed(e: Exception, errorDrawable: Drawable?) {
                notification = notificationBuilder
                    .setLargeIcon(logoBitmap)
                    .setColor(color)
                    .build()
                notificationManager.notify(NOTIFICATION_ID, notification)
            }

            override fun onPrepareLoad(placeHolderDrawable: Drawable?) {
            }
        }
        // This is the builder's first access, so the skip receiver is registered here, before the
        // service goes foreground.
        notification = notificationBuilder.build()

        // The channel must exist before startForeground posts to it.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
            (rbMediaService.getSystemService(Context.NOTIFICATION_SERVICE) as NotificationManager).apply {
                createNotificationChannel(
                    NotificationChannel(
                        NOTIFICATION_CHANNEL_ID,
                        NOTIFICATION_CHANNEL_NAME,
                        NotificationManager.IMPORTANCE_LOW
                    )
                )
            }
        }

        // The three-argument startForeground overload and the media-playback type exist only from
        // API 29 (Q); older versions use the two-argument call.
        val foregroundServiceType =
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.Q) ServiceInfo.FOREGROUND_SERVICE_TYPE_MEDIA_PLAYBACK else 0
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.Q) {
            rbMediaService.startForeground(NOTIFICATION_ID, notification, foregroundServiceType)
        } else {
            rbMediaService.startForeground(NOTIFICATION_ID, notification)
        }

    }
}
