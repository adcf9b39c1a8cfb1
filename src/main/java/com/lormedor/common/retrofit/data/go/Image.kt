package com.lormedor.common.retrofit.data.go

import android.os.Parcelable
import com.google.gson.annotations.SerializedName
import com.lormedor.common.retrofit.data.ImageUrlCompressed
import kotlinx.parcelize.Parcelize

/**
 * An image reference on a user, venue, playlist, artist or album; resolved to a URL through the
 * url_dict (Helper.getImageUrl).
 */
@Parcelize
data class Image(
        @SerializedName("url_fix") val compressedImage: ImageUrlCompressed? = null
) : Parcelable
