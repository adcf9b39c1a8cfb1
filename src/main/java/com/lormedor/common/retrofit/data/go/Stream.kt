/*
 * Pairs a media id with a file URL, both defaulted; Parcelize generates the Parcel code.
 */
package com.lormedor.common.retrofit.data.go

import android.os.Parcelable

import com.google.gson.annotations.SerializedName
import kotlinx.parcelize.Parcelize

@Parcelize
data class Stream (
        @SerializedName("media_id") var mediaID: Int = 0,
        @SerializedName("file_url") var fileURL: String = ""
): Parcelable
