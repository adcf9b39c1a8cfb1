package com.lormedor.common.retrofit.data.go

import android.os.Parcelable

import ja.c_2
import kotlinx.parcelize.Parcelize

/**
 * Username, FirstName, LastName and Image have no defaults, so each construction must supply them.
 */
@Parcelize
data class User(
        @c_2("user_id") var UserID: Int = 0,
        @c_2("username") var Username: String,
        @c_2("venue_id") var VenueID: Int = 0,
        @c_2("first_name") var FirstName: String,
        @c_2("last_name") var LastName: String,
        @c_2("dj_score") var DJScore: Int = 0,
        @c_2("dj_level") var DJLevel: Int = 0,
        @c_2("image") var Image: Image
): Parcelable
