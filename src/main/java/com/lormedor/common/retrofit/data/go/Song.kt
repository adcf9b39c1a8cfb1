/*
 * Holds song metadata parsed by Gson, with Parcelable code generated by Parcelize from the
 * constructor properties; editedMediaID has no SerializedName, so Gson matches it by field name
 * under its default naming.
 */
package com.lormedor.common.retrofit.data.go

import android.os.Parcelable

import com.google.gson.annotations.SerializedName
import kotlinx.parcelize.Parcelize

@Parcelize
data class Song(
        @SerializedName("song_id") val songID: Int = 0,
        @SerializedName("media_id") val mediaID: Int = 0,
        val editedMediaID: Int = 0,
        @SerializedName("name") val name: String,
        @SerializedName("artist") val artist: Artist,
        @SerializedName("album") val album: Album,
        @SerializedName("stream") val stream: Stream,
        @SerializedName("cache_policy") private val cachePolicy: Int = 0
): Parcelable {

    /**
     * True for every policy value except SongKt.SONG_CACHE_POLICY_NO_CACHE.
     */
    fun canCache(): Boolean {
        // cache policy 2 forbids caching
        return cachePolicy != SongKt.SONG_CACHE_POLICY_NO_CACHE
    }
}
