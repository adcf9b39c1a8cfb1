/*
 * Holds a user profile parsed by Gson from snake_case keys, with venue, DJ score, DJ level and an
 * Image; Parcelize writes every mutable constructor property, so Image must be a type Parcelize
 * can write.
 */
package com.lormedor.common.retrofit.data.go

import android.os.Parcelable

import com.google.gson.annotations.SerializedName
import kotlinx.parcelize.Parcelize

@Parcelize
data class User(
        @SerializedName("user_id") var userID: Int = 0,
        @SerializedName("username") var username: String,
        @SerializedName("venue_id") var venueID: Int = 0,
        @SerializedName("first_name") var firstName: String,
        @SerializedName("last_name") var lastName: String,
        @SerializedName("dj_score") var djScore: Int = 0,
        @SerializedName("dj_level") var djLevel: Int = 0,
        @SerializedName("image") var image: Image
): Parcelable
