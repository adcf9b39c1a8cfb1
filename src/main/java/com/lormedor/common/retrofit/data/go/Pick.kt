package com.lormedor.common.retrofit.data.go

import android.os.Parcel
import android.os.Parcelable

import com.lormedor.common.retrofit.data.talsalia.TalsaLiaAction
import com.lormedor.common.retrofit.data.talsalia.TalsaLiaButtonAttributes
import com.lormedor.common.retrofit.data.talsalia.TalsaLiaImageAttributes
import com.lormedor.common.retrofit.data.talsalia.TalsaLiaRowData
import com.lormedor.common.retrofit.data.talsalia.TalsaLiaTextAttributes

import ja.c_2

data class Pick(
        @c_2("pick_id") var PickID: Long = 0,
        @c_2("type") var Type: Int = 0,
        @c_2("priority") var Priority: Boolean = false,
        @c_2("status") var Status: Int = 0,
        @c_2("votes_positive") var VotesPositive: Int = 0,
        @c_2("votes_negative") var VotesNegative: Int = 0,
        @c_2("votes_anon") var VotesAnon: Int = 0,
        @c_2("song") var Song: Song,
        @c_2("venue") var Venue: Venue,
        @c_2("playlist") var Playlist: Playlist,
        @c_2("user") var User: User,
        @c_2("add_date") var AddDate: String,
        @c_2("play_date") var PlayDate: String,
        @c_2("score") var Score: Int = 0
) : Parcelable {

    /**
     * Marked transient so it is left out of serialization, and it is not written to the Parcel
     * either, so a restored Pick always starts with isCached false.
     */
    @Transient var isCached = false

    fun getLocalPlayerControlsRow(): TalsaLiaRowData {
        // Both buttons target the same venue id as a string parameter, and that id also serves as
        // the row id.
        return TalsaLiaRowData("${Venue.venueID}", layout = "row_pause_skip",
                buttonLeftAttributes =
                TalsaLiaButtonAttributes("solid",
                        icon = "icon_stop",
                        action = TalsaLiaAction(type = "player", action = "stop", params = mapOf("venue_id" to Venue.venueID.toString()))),
                buttonRightAttributes =
                TalsaLiaButtonAttributes("solid",
                        icon = "icon_skip",
                        action = TalsaLiaAction(type = "player", action = "skip", params = mapOf("venue_id" to Venue.venueID.toString()))))
    }

    fun getNowPlayingRow(): TalsaLiaRowData {

        // The row id is the fixed "cache_0" rather than a pick id, so every now-playing row built
        // here shares one id.
        return TalsaLiaRowData("cache_0",
                cole = "pick",
                layout = com.lormedor.common.talsalia.rows.Pick.LAYOUT_PICK_NOW_PLAYING,
                imageLefAttributes = TalsaLiaImageAttributes(image = Song.artist.image?.compressedImage),
                imageRightAttributes = TalsaLiaImageAttributes(image = Song.album.image?.compressedImage),
                textLeftAttributes = TalsaLiaTextAttributes(text = Song.name),
                textRightAttributes = TalsaLiaTextAttributes(text = Song.artist.name),
                theme = "highlight_theme"
        )
    }

    override fun describeContents(): Int {
        return 0
    }

    override fun writeToParcel(dest: Parcel, flags: Int) {
        dest.writeLong(PickID)
        dest.writeInt(Type)
        // Priority travels as an int, 1 for true and 0 for false; the reader treats any nonzero
        // value as true.
        dest.writeInt(if (Priority) 1 else 0)
        dest.writeInt(Status)
        dest.writeInt(VotesPositive)
        dest.writeInt(VotesNegative)
        dest.writeInt(VotesAnon)
        // Song, Playlist and User are written inline without a class header, while Venue goes
        // through writeParcelable; createFromParcel must mirror each choice or the stream
        // misaligns.
        Song.writeToParcel(dest, flags)
        dest.writeParcelable(Venue, flags)
        Playlist.writeToParcel(dest, flags)
        User.writeToParcel(dest, flags)
        dest.writeString(AddDate)
        dest.writeString(PlayDate)
        dest.writeInt(Score)
    }

    companion object {
        @JvmField
        val CREATOR: Parcelable.Creator<Pick> = object : Parcelable.Creator<Pick> {
            override fun createFromParcel(parcel: Parcel): Pick {
                // Fields must be read in exactly the order writeToParcel writes them, since a
                // Parcel carries no field names; reordering either side shifts every later value.
                return Pick(parcel.readLong(),
                        parcel.readInt(),
                        parcel.readInt() != 0,
                        parcel.readInt(),
                        parcel.readInt(),
                        parcel.readInt(),
                        parcel.readInt(),
                        Song.CREATOR.createFromParcel(parcel),
                        parcel.readParcelable(Pick::class.java.classLoader) as Venue,
                        Playlist.CREATOR.createFromParcel(parcel),
                        User.CREATOR.createFromParcel(parcel),
                        parcel.readString(),
                        parcel.readString(),
                        parcel.readInt())
            }

            // Entries start as null, as the Parcelable contract requires for array creation.
            override fun newArray(size: Int): Array<Pick?> {
                return arrayOfNulls(size)
            }
        }
    }

}
