/*
 * Carries one analytics event, mapped from JSON by Gson field names and passed between Android
 * components as a Parcelable. `perform` sends it to Firebase Analytics and Amplitude in a fixed
 * order: first the user ID, then the named event with its properties and a breadcrumb trail, and
 * last the user properties. The trail is built from the session's current fragment stack and open
 * dialog. `writeToParcel` and `CREATOR` must keep the same field order: name, property count and
 * pairs, user property count and pairs, user ID, event type.
 */
package com.lormedor.common.retrofit.data.talsalia

import android.os.Bundle
import android.os.Parcel
import android.os.Parcelable

import app.base.AppSessionListener

import com.google.firebase.analytics.FirebaseAnalytics
import com.google.gson.annotations.SerializedName

import org.json.JSONException
import org.json.JSONObject

import com.lormedor.common.base.activity.TalsaliaActivityListener

import com.amplitude.api.Amplitude
import logging.Logger

data class LogEvent(
    @SerializedName("name") val name: String? = null,
    @SerializedName("properties") private val properties: Map<String, String> = mapOf(),
    @SerializedName("user_properties") private val userProperties: Map<String, String> = mapOf(),
    @SerializedName("user_id") private val userID: String? = null,
    @SerializedName("event_type") private val eventType: String? = null
) : Parcelable {
    companion object {
        @JvmField
        val CREATOR: Parcelable.Creator<LogEvent> =
            object : Parcelable.Creator<LogEvent> {
                override fun createFromParcel(parcel: Parcel): LogEvent {
                    val name = parcel.readString()

                    // Each map is read as a count followed by that many key and value strings. For
                    // example, {a=1, b=2} arrives as 2, "a", "1", "b", "2".
                    val propertySize = parcel.readInt()
                    val properties = mutableMapOf<String, String>()
                    for (i in 0 until propertySize) {
                        // The `!!` holds because `writeToParcel` only writes entries from non-null
                        // String maps.
                        properties[parcel.readString()!!] = parcel.readString()!!
                    }

                    val userPropertySize = parcel.readInt()
                    val userProperties = mutableMapOf<String, String>()
                    for (i in 0 until userPropertySize) {
                        userProperties[parcel.readString()!!] = parcel.readString()!!
                    }

                    val userID = parcel.readString()
                    val eventType = parcel.readString()

                    return LogEvent(
                        name,
                        properties,
                        userProperties,
                        userID,
                        eventType
                    )
                }

                override fun newArray(size: Int): Array<LogEvent?> {
                    return arrayOfNulls(size)
                }
            }
    }

    /**
     * Returns "/"-joined breadcrumbs from the fragment stack in order, then from the dialog. For
     * example, fragments with breadcrumbs "home" and "detail" plus a dialog with "confirm" give
     * "/home/detail/confirm". Fragments without the interface or with a null breadcrumb add
     * nothing. With no settings, the result is "".
     */
    private fun getBreadcrumbTrail(themeSettings: TalsaliaActivityListener?): String {
        val trail = StringBuilder()
        themeSettings?.currentFragmentStack?.filterIsInstance<TalsaLiaAction.BreadcrumbInterface>()
            ?.forEach {
                val breadcrumb = it.breadcrumb
                if (breadcrumb != null) {
                    trail.append("/").append(breadcrumb)
                }
            }
        val dialogForTag = themeSettings?.currentDialogFragment
        // The dialog is appended after every fragment, so it always ends the trail.
        if (dialogForTag != null && dialogForTag is TalsaLiaAction.BreadcrumbInterface) {
            val breadcrumb = dialogForTag.breadcrumb
            if (breadcrumb != null) {
                trail.append("/").append(breadcrumb)
            }
        }
        return trail.toString()
    }

    fun perform(rbAppListener: AppSessionListener) {
        val firebaseAnalytics = FirebaseAnalytics.getInstance(rbAppListener.context)
        val analytics = Amplitude.getInstance()
        // Both services get the user ID before anything below is logged in this call.
        this.userID?.let {
            analytics.setUserId(it)
            firebaseAnalytics.setUserId(it)
        }
        // An event with a null name is not logged, but user properties are still sent.
        this.name?.let {
            val params = Bundle()
            val mixpanelProps = JSONObject()
            // Each property goes into the Firebase Bundle and the Amplitude JSON. A JSONException
            // is only logged, so that pair can be missing from the JSON while it stays in the
            // Bundle.
            properties.forEach {
                params.putString(it.key, it.value)
                try {
                    mixpanelProps.putOpt(it.key, it.value)
                } catch (ex: JSONException) {
                    Logger.d(ex)
                }
            }
            // Fragment stack depth, with an open dialog counted as one more level
            val stackSize =
                (rbAppListener.themeSettings?.currentFragmentStack?.size
                    ?: 0) + if (rbAppListener.themeSettings?.currentDialogFragment != null) 1 else 0
            val trail =
                getBreadcrumbTrail(rbAppListener.themeSettings)
            // Trail and length are attached only when at least one breadcrumb exists. `stackSize`
            // counts every fragment, so it can exceed the number of segments. For example, three
            // fragments and a dialog where only two items have breadcrumbs give trail_length 4.
            if (trail.isNotEmpty()) {
                params.putString("breadcrumb_trail", trail)
                params.putInt("trail_length", stackSize)
                try {
                    mixpanelProps.putOpt("breadcrumb_trail", trail)
                    mixpanelProps.putOpt("trail_length", stackSize)
                } catch (ex: JSONException) {
                    Logger.d(ex)
                }
            }

            // Both services receive the same event name. Amplitude gets the JSON and Firebase gets
            // the Bundle.
            analytics.logEvent(it, mixpanelProps)
            firebaseAnalytics.logEvent(it, params)
        }

        // Firebase receives user properties one key at a time. Amplitude receives them once as a
        // single JSON object, built the same way as the event properties.
        if (this.userProperties.isNotEmpty()) {
            val mixpanelProps = JSONObject()
            this.userProperties.forEach {
                firebaseAnalytics.setUserProperty(it.key, it.value)
                try {
                    mixpanelProps.putOpt(it.key, it.value)
                } catch (ex: JSONException) {
                    Logger.d(ex)
                }
            }

            analytics.setUserProperties(mixpanelProps)
        }
    }

    override fun describeContents(): Int {
        return 0
    }

    /**
     * The write order here must match `createFromParcel` exactly, or fields shift on read.
     */
    override fun writeToParcel(out: Parcel, flags: Int) {
        out.writeString(this.name)

        out.writeInt(this.properties.size)
        properties.forEach {
            out.writeString(it.key)
            out.writeString(it.value)
        }

        out.writeInt(this.userProperties.size)
        userProperties.forEach {
            out.writeString(it.key)
            out.writeString(it.value)
        }

        // `writeString` accepts null, so a null user ID or event type reads back as null.
        out.writeString(this.userID)
        out.writeString(this.eventType)
    }
}
