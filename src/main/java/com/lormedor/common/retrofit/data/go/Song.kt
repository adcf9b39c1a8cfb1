package com.lormedor.common.retrofit.data.go

import android.os.Parcelable

import ja.c_2
import kotlinx.parcelize.Parcelize

/**
 * Parcelize generates the parcel code from the constructor properties, so renaming or reordering
 * them changes the parcel layout.
 */
@Parcelize
data class Song(
        @c_2("song_id") val SongID: Int = 0,
        @c_2("media_id") val MediaID: Int = 0,
        @c_2("-") val EditedMediaID: Int = 0,
        @c_2("name") val Name: String,
        @c_2("artist") val Artist: Artist,
        @c_2("album") val Album: Album,
        @c_2("stream") val Stream: Stream,
        @c_2("cache_policy") private val cachePolicy: Int = 0
): Parcelable {

    /**
     * Every cachePolicy other than 2, including the default 0, allows caching.
     */
    fun canCache(): Boolean {
        // cache policy 2 forbids caching
        return cachePolicy != 2
    }
}
