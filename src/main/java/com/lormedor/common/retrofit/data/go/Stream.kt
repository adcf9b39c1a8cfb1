package com.lormedor.common.retrofit.data.go

import android.os.Parcelable

import ja.c_2
import kotlinx.parcelize.Parcelize

/**
 * Both fields are mutable and default to 0 and an empty URL.
 */
@Parcelize
data class Stream (
        @c_2("media_id") var MediaID: Int = 0,
        @c_2("file_url") var FileURL: String = ""
): Parcelable
