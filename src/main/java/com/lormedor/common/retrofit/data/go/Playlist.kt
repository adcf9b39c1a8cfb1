/*
 * Playlist holds a playlist's IDs, text fields and image, which Gson fills from the JSON keys
 * shown, and it parcels itself field by field. Pick embeds a Playlist by calling writeToParcel and
 * CREATOR.createFromParcel directly, so this field order is also part of Pick's parcel layout.
 */
package com.lormedor.common.retrofit.data.go

import android.os.Parcel
import android.os.Parcelable

import com.google.gson.annotations.SerializedName

data class Playlist(
        @SerializedName("playlist_id") internal var playlistID: Int = 0,
        @SerializedName("alt_id") internal var altID: Int = 0,
        @SerializedName("user_id") internal var userID: Int = 0,
        @SerializedName("name") internal var name: String,
        @SerializedName("description") internal var description: String,
        @SerializedName("type") internal var type: Int = 0,
        @SerializedName("add_date") internal var editDate: String,
        @SerializedName("image") internal var image: Image
) : Parcelable {


    override fun describeContents(): Int {
        return 0
    }

    /**
     * The order is three ints, two strings, one int, one string, and then the image as a
     * Parcelable. createFromParcel reads the same sequence.
     */
    override fun writeToParcel(dest: Parcel, flags: Int) {
        dest.writeInt(playlistID)
        dest.writeInt(altID)
        dest.writeInt(userID)
        dest.writeString(name)
        dest.writeString(description)
        dest.writeInt(type)
        dest.writeString(editDate)
        dest.writeParcelable(image, flags)
    }

    companion object {
        @JvmField
        val CREATOR: Parcelable.Creator<Playlist> = object : Parcelable.Creator<Playlist> {
            // Null strings are read back as empty strings, and the value from the JSON key
            // add_date lands in editDate. The image is loaded with Playlist's class loader.
            override fun createFromParcel(parcel: Parcel): Playlist {
                return Playlist(parcel.readInt(),
                        parcel.readInt(),
                        parcel.readInt(),
                        parcel.readString() ?: "",
                        parcel.readString() ?: "",
                        parcel.readInt(),
                        parcel.readString() ?: "",
                        parcel.readParcelable(Playlist::class.java.classLoader) as Image)
            }

            override fun newArray(size: Int): Array<Playlist?> {
                return arrayOfNulls(size)
            }
        }
    }

}
