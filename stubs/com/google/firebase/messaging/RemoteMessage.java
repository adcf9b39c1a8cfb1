// Stand-in for Firebase Cloud Messaging (com.google.firebase:firebase-messaging, not served here): one received push.
package com.google.firebase.messaging;

import android.os.Bundle;

import java.util.HashMap;
import java.util.Map;

/**
 * A push message built from the FCM intent extras: keys "gcm.n.title"/"gcm.n.body" (or the older
 * "gcm.notification.title"/"gcm.notification.body") make the notification part; every other
 * extra that is not a "google."/"gcm." key is data.
 */
public final class RemoteMessage {

    private final Bundle bundle;

    public RemoteMessage(Bundle bundle) {
        this.bundle = bundle == null ? new Bundle() : new Bundle(bundle);
    }

    public String getFrom() {
        return bundle.getString("from");
    }

    public Map<String, String> getData() {
        Map<String, String> data = new HashMap<>();
        for (String key : bundle.keySet()) {
            Object value = bundle.get(key);
            if (value instanceof String && !key.startsWith("google.") && !key.startsWith("gcm.")
                    && !key.equals("from") && !key.equals("message_type") && !key.equals("collapse_key")) {
                data.put(key, (String) value);
            }
        }
        return data;
    }

    public Notification getNotification() {
        String title = value("title");
        String body = value("body");
        if (title == null && body == null && !bundle.containsKey("gcm.n.e")) {
            return null;
        }
        return new Notification(title, body);
    }

    private String value(String name) {
        String v = bundle.getString("gcm.n." + name);
        return v != null ? v : bundle.getString("gcm.notification." + name);
    }

    /**
     * Carries only a title and body; the real Notification also has fields such as icon, tag and
     * channel id.
     */
    public static class Notification {
        private final String title;
        private final String body;

        Notification(String title, String body) {
            this.title = title;
            this.body = body;
        }

        public String getTitle() {
            return title;
        }

        public String getBody() {
            return body;
        }
    }
}
