// Stand-in for the Amplitude Android SDK (com.amplitude:android-sdk, not served here): records what the app sends instead of uploading it.
package com.amplitude.api;

import android.app.Application;
import android.content.Context;

import org.json.JSONObject;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

/**
 * Keeps the events and user properties the app logs, in order, so a test can read them
 * ({@link #getLoggedEvents()}, {@link #getUserProperties()}). Nothing leaves the device.
 */
public class AmplitudeClient {

    /** One logged event: its type, the user id at the time and its properties. */
    public static final class Event {
        public final String eventType;
        public final String userId;
        public final JSONObject properties;

        Event(String eventType, String userId, JSONObject properties) {
            this.eventType = eventType;
            this.userId = userId;
            this.properties = properties;
        }
    }

    private final List<Event> events = new ArrayList<>();
    private final JSONObject userProperties = new JSONObject();
    private String apiKey;
    private String userId;

    public synchronized AmplitudeClient initialize(Context context, String apiKey) {
        this.apiKey = apiKey;
        return this;
    }

    /**
     * Returns without registering lifecycle callbacks, unlike the SDK, so no foreground events are
     * logged.
     */
    public synchronized AmplitudeClient enableForegroundTracking(Application app) {
        return this;
    }

    public synchronized AmplitudeClient trackSessionEvents(boolean trackingSessionEvents) {
        return this;
    }

    public synchronized AmplitudeClient setUserId(String userId) {
        this.userId = userId;
        return this;
    }

    public synchronized void logEvent(String eventType, JSONObject eventProperties) {
        events.add(new Event(eventType, userId, eventProperties != null ? eventProperties : new JSONObject()));
    }

    /** Merges the given properties into the user's properties. */
    public synchronized void setUserProperties(JSONObject properties) {
        if (properties == null) return;
        java.util.Iterator<String> keys = properties.keys();
        while (keys.hasNext()) {
            String key = keys.next();
            try {
                userProperties.put(key, properties.opt(key));
            } catch (org.json.JSONException ignored) {
            }
        }
    }

    public synchronized List<Event> getLoggedEvents() {
        return Collections.unmodifiableList(new ArrayList<>(events));
    }

    public synchronized JSONObject getUserProperties() {
        return userProperties;
    }

    public synchronized String getUserId() {
        return userId;
    }

    public synchronized String getApiKey() {
        return apiKey;
    }

    /** Forgets everything recorded (between tests). */
    public synchronized void clear() {
        events.clear();
        userId = null;
        java.util.Iterator<String> keys = userProperties.keys();
        java.util.List<String> names = new ArrayList<>();
        while (keys.hasNext()) names.add(keys.next());
        for (String name : names) userProperties.remove(name);
    }
}
