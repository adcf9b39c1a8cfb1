/*
 * Pick holds one pick as Gson reads it from the JSON keys given in @SerializedName. It can turn
 * itself into row descriptions for the UI and make a round trip through an Android Parcel. The two
 * row builders read nested song, artist, album and venue data to fill button, image and text
 * attributes. writeToParcel and CREATOR.createFromParcel share one fixed field order, so any
 * constructor change must be made in both, at the same position.
 */
package com.lormedor.common.retrofit.data.go

import android.os.Parcel
import android.os.Parcelable

import com.lormedor.common.retrofit.data.talsalia.TalsaLiaAction
import com.lormedor.common.retrofit.data.talsalia.TalsaLiaButtonAttributes
import com.lormedor.common.retrofit.data.talsalia.TalsaLiaImageAttributes
import com.lormedor.common.retrofit.data.talsalia.TalsaLiaRowData
import com.lormedor.common.retrofit.data.talsalia.TalsaLiaTextAttributes

import com.google.gson.annotations.SerializedName

data class Pick(
        @SerializedName("pick_id") var pickID: Long = 0,
        @SerializedName("type") var type: Int = 0,
        @SerializedName("priority") var priority: Boolean = false,
        @SerializedName("status") var status: Int = 0,
        @SerializedName("votes_positive") var votesPositive: Int = 0,
        @SerializedName("votes_negative") var votesNegative: Int = 0,
        @SerializedName("votes_anon") var votesAnon: Int = 0,
        @SerializedName("song") var song: Song,
        @SerializedName("venue") var venue: Venue,
        @SerializedName("playlist") var playlist: Playlist,
        @SerializedName("user") var user: User,
        @SerializedName("add_date") var addDate: String,
        @SerializedName("play_date") var playDate: String,
        @SerializedName("score") var score: Int = 0
) : Parcelable {

    @Transient var isCached = false

    /**
     * Both buttons dispatch a player action whose venue_id param is the venue ID as text, the same
     * value used as the row ID. Each action gets its own mutable map, so editing one action's
     * params leaves the other unchanged.
     */
    fun getLocalPlayerControlsRow(): TalsaLiaRowData {
        return TalsaLiaRowData("${venue.venueID}", layout = "row_pause_skip",
                btn1 =
                TalsaLiaButtonAttributes("solid",
                        imageName = "icon_stop",
                        action = TalsaLiaAction(type = "player", method = "stop", params = mutableMapOf("venue_id" to venue.venueID.toString()))),
                btn2 =
                TalsaLiaButtonAttributes("solid",
                        imageName = "icon_skip",
                        action = TalsaLiaAction(type = "player", method = "skip", params = mutableMapOf("venue_id" to venue.venueID.toString()))))
    }

    /**
     * The artist and album image URLs are read through safe calls, so a missing image gives a null
     * urlFix rather than an exception. The layout constant is named by its full package because
     * its class is also called Pick.
     */
    fun getNowPlayingRow(): TalsaLiaRowData {

        return TalsaLiaRowData("cache_0",
                type = "pick",
                layout = com.lormedor.common.talsalia.rows.Pick.LAYOUT_PICK_NOW_PLAYING,
                img1 = TalsaLiaImageAttributes(urlFix = song.artist.image?.compressedImage),
                img2 = TalsaLiaImageAttributes(urlFix = song.album.image?.compressedImage),
                txt1 = TalsaLiaTextAttributes(text = song.name),
                txt2 = TalsaLiaTextAttributes(text = song.artist.name),
                theme = "highlight_theme"
        )
    }

    override fun describeContents(): Int {
        return 0
    }

    override fun writeToParcel(dest: Parcel, flags: Int) {
        dest.writeLong(pickID)
        dest.writeInt(type)
        // The Boolean is stored as an int: true writes 1 and false writes 0. The reader maps any
        // non-zero value back to true.
        dest.writeInt(if (priority) 1 else 0)
        dest.writeInt(status)
        dest.writeInt(votesPositive)
        dest.writeInt(votesNegative)
        dest.writeInt(votesAnon)
        // Playlist is written inline without a class header, while Song, Venue and User go
        // through writeParcelable; createFromParcel must mirror each choice or the stream
        // misaligns.
        dest.writeParcelable(song, flags)
        dest.writeParcelable(venue, flags)
        playlist.writeToParcel(dest, flags)
        dest.writeParcelable(user, flags)
        dest.writeString(addDate)
        dest.writeString(playDate)
        dest.writeInt(score)
    }

    companion object {
        @JvmField
        val CREATOR: Parcelable.Creator<Pick> = object : Parcelable.Creator<Pick> {
            // Fields are read in exactly the order writeToParcel wrote them. Song and User use !!,
            // so a null entry for either throws instead of producing a Pick. Null strings for the
            // two dates become empty strings.
            override fun createFromParcel(parcel: Parcel): Pick {
                return Pick(parcel.readLong(),
                        parcel.readInt(),
                        parcel.readInt() != 0,
                        parcel.readInt(),
                        parcel.readInt(),
                        parcel.readInt(),
                        parcel.readInt(),
                        parcel.readParcelable<Song>(Song::class.java.classLoader)!!,
                        parcel.readParcelable(Pick::class.java.classLoader) as Venue,
                        Playlist.CREATOR.createFromParcel(parcel),
                        parcel.readParcelable<User>(User::class.java.classLoader)!!,
                        parcel.readString() ?: "",
                        parcel.readString() ?: "",
                        parcel.readInt())
            }

            override fun newArray(size: Int): Array<Pick?> {
                return arrayOfNulls(size)
            }
        }
    }

}
