// Stand-in for Firebase Cloud Messaging (com.google.firebase:firebase-messaging, not served here): the service base class.
package com.google.firebase.messaging;

import android.app.Service;
import android.content.Intent;
import android.os.IBinder;

/**
 * Push service base. Nothing delivers pushes here: a test (or the host) calls
 * {@link #onMessageReceived} and {@link #onNewToken} itself, as the FCM runtime would.
 */
public abstract class FirebaseMessagingService extends Service {

    public void onMessageReceived(RemoteMessage message) {
    }

    public void onNewToken(String token) {
    }

    @Override
    public IBinder onBind(Intent intent) {
        return null;
    }
}
