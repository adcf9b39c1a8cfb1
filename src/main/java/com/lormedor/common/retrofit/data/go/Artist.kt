/*
 * An artist as Gson reads it from "name" and "image": the name defaults to empty and the image to
 * null, and @Parcelize writes both to a Parcel.
 */
package com.lormedor.common.retrofit.data.go

import android.os.Parcelable
import com.google.gson.annotations.SerializedName
import kotlinx.parcelize.Parcelize

@Parcelize
data class Artist(
        @SerializedName("name") val name: String = "",
        @SerializedName("image") val image: Image? = null
) : Parcelable
