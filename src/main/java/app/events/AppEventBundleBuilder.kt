/*
 * Builds the Bundle for an app event request: event type and app id, and for custom events the
 * records as a JSON array string. Each method first asks CrashShield whether this object is marked
 * as crashing, and sends any throwable to it. A crash, an error or an empty custom list gives null
 * or false. Implicit events are kept only when the app settings enable app events.
 */
package app.events

import android.os.Bundle
import appevent.AppEventRecord
import crashshield.CrashShield
import org.json.JSONArray
import settings.AppSettingsManager
import validation.EventValidator

/**
 * Builds the Bundle parameters for app event requests.
 */
object AppEventBundleBuilder {
    private val tag = AppEvent::class.java.simpleName

    @JvmStatic
    fun createParameters(eventType: AppEvent.Type, applicationId: String, appEvents: List<AppEventRecord>): Bundle? {
        if (CrashShield.isObjectCrashing(AppEventBundleBuilder::class.java)) {
            return null
        }

        try {
            val parameters = Bundle()
            parameters.putString("event", eventType.toString())
            parameters.putString("app_id", applicationId)
            // Other event types return only "event" and "app_id".
            if (AppEvent.Type.CUSTOM_APP_EVENTS == eventType) {
                // A null array is reported through the crash handler below
                val eventsArray = buildCustomEventsArray(appEvents, applicationId)!!
                // For example, if every record is implicit and the setting is off, the array is
                // empty and null is returned.
                if (eventsArray.length() == 0) {
                    return null
                }
                parameters.putString("custom_events", eventsArray.toString())
            }
            return parameters
        } catch (t: Throwable) {
            CrashShield.handleThrowable(t, AppEventBundleBuilder::class.java)
            return null
        }
    }

    private fun buildCustomEventsArray(eventsList: List<AppEventRecord>, applicationId: String): JSONArray? {
        if (CrashShield.isObjectCrashing(this)) {
            return null
        }

        try {
            val eventsJsonArray = JSONArray()
            // Loops over a copy, so changes made to the caller's list do not affect the loop.
            val events = eventsList.toList()

            // If validation throws, this method returns null, so createParameters also ends with
            // null.
            EventValidator.validate(events)
            val includeImplicit = isFeatureEnabled(applicationId)

            for (event in events) {
                // This is the same as not implicit, or implicit events allowed; for example, three
                // records with one implicit and the setting off give two entries.
                if (!event.isImplicit() || (event.isImplicit() && includeImplicit)) {
                    eventsJsonArray.put(event.toJSONObject())
                }
            }

            return eventsJsonArray
        } catch (t: Throwable) {
            CrashShield.handleThrowable(t, this)
        }
        return null
    }

    private fun isFeatureEnabled(applicationId: String): Boolean {
        if (CrashShield.isObjectCrashing(this)) {
            return false
        }

        try {
            val settings = AppSettingsManager.getAppSettings(applicationId, false)
            // Missing settings count as disabled.
            return settings?.isAppEventsEnabled() ?: false
        } catch (t: Throwable) {
            CrashShield.handleThrowable(t, this)
        }
        return false
    }
}
