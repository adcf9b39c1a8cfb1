/*
 * Pairs an optional User with an integer interaction type; not Parcelable.
 */
package com.lormedor.common.retrofit.data.go

import com.google.gson.annotations.SerializedName

data class UserInteractions(
        @SerializedName("user") var user: User ? = null,
        @SerializedName("type") var type: Int = 0
)
