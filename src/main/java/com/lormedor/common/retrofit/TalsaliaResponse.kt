/*
 * Gson model of the body that TalsaLiaCall receives, with each JSON key mapped by SerializedName
 * to a nullable field.
 */
package com.lormedor.common.retrofit

import com.lormedor.common.retrofit.data.talsalia.TalsaLia
import com.lormedor.common.retrofit.data.talsalia.LogEvent
import com.google.gson.JsonElement
import com.google.gson.annotations.SerializedName

/**
 * TalsaLiaCall reads talsalia, venue_id, auth_token and log; when one of these is null, its
 * handling step is skipped.
 */
data class TalsaliaResponse(
        // structured layout
        @SerializedName("talsalia") val talsalia: TalsaLia?,
        @SerializedName("data") val data: JsonElement?,
        @SerializedName("auth_key") val authKey: String?,

        // the selected venue
        @SerializedName("venue_id") val venueID: Int?,

        @SerializedName("log") var log: LogEvent?,

        // new auth token
        @SerializedName("auth_token") val authToken: String?
)
