/*
 * Shows push notifications for the DJ app and keeps the messaging token in sync. createChannel
 * registers the channel that onMessageReceived posts to, and DJApplication calls it in onCreate.
 * New tokens are saved in settings and sent to the server when the user is logged in.
 */
package com.lormedor.dj.service

import android.app.NotificationChannel
import android.app.NotificationManager
import android.content.Context
import android.os.Build
import androidx.core.app.NotificationCompat
import androidx.core.content.ContextCompat
import com.google.firebase.messaging.FirebaseMessagingService
import com.google.firebase.messaging.RemoteMessage
import com.roqbot.client.R
import app.base.AppSessionListener

/**
 * Client Firebase message service.
 */

class RBFirebaseMessagingService : FirebaseMessagingService() {

    companion object NotificationChannels {

        fun createChannel(context: Context) {
            // Create channel to show notifications.
            if (Build.VERSION.SDK_INT < Build.VERSION_CODES.O) {
                return
            }
            val notificationManager =
                    context.getSystemService(Context.NOTIFICATION_SERVICE) as NotificationManager
            // The channel id must match the one the builder uses in onMessageReceived.
            notificationManager.createNotificationChannel(
                    NotificationChannel("rb_dj_channel_01", "DJ Player",
                            NotificationManager.IMPORTANCE_DEFAULT)
            )
        }
    }


    override fun onMessageReceived(remoteMessage: RemoteMessage) {
        super.onMessageReceived(remoteMessage)
        // Only messages with a notification payload are shown; data-only messages are ignored.
        val notification = remoteMessage.notification
        // Check if message contains a notification payload.
        if (notification != null) {
            val builder = NotificationCompat.Builder(this, "rb_dj_channel_01")
                    .setSmallIcon(R.drawable.lormedor_notification_logo)
                    .setColor(ContextCompat.getColor(this, R.color.rb_blue_black))
                    .setContentTitle(notification.title)
                    .setContentText(notification.body)

            val notificationManager = getSystemService(Context.NOTIFICATION_SERVICE) as NotificationManager
            // A fixed id means each new notification replaces the previous one instead of
            // stacking.
            val notificationId = 0

            notificationManager.notify(notificationId, builder.build())
        }
    }


    /**
     * Called when the messaging token is updated.
     */
    override fun onNewToken(token: String) {
        super.onNewToken(token)
        if (application is AppSessionListener) {
            val session = application as AppSessionListener

            //Store token in preferences.
            session.settingsPrefs.setFcmToken(token)
            // The token is always kept locally but only sent to the server for a logged-in user.
            if (session.sessionData.isLoggedIn()) {
                session.api.setFCMToken(token) // update token on server
            }

        }
    }
}
