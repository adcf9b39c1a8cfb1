package com.lormedor.common.retrofit.data.go

import android.os.Parcel
import android.os.Parcelable

import ja.c_2

data class Playlist(
        @c_2("playlist_id") internal var PlaylistID: Int = 0,
        @c_2("alt_id") internal var AltID: Int = 0,
        @c_2("user_id") internal var UserID: Int = 0,
        @c_2("name") internal var Name: String,
        @c_2("description") internal var Description: String,
        @c_2("type") internal var Type: Int = 0,
        @c_2("add_date") internal var EditDate: String,
        @c_2("image") internal var Image: Image
) : Parcelable {


    override fun describeContents(): Int {
        return 0
    }

    override fun writeToParcel(dest: Parcel, flags: Int) {
        dest.writeInt(PlaylistID)
        dest.writeInt(AltID)
        dest.writeInt(UserID)
        dest.writeString(Name)
        dest.writeString(Description)
        dest.writeInt(Type)
        // EditDate is bound to the "add_date" key, so this value is the add date as received.
        dest.writeString(EditDate)
        // Image is written with its class header, so the reader must use readParcelable with a
        // class loader that can find Image.
        dest.writeParcelable(Image, flags)
    }

    companion object {
        @JvmField
        val CREATOR: Parcelable.Creator<Playlist> = object : Parcelable.Creator<Playlist> {
            override fun createFromParcel(parcel: Parcel): Playlist {
                // Reads must follow the write order of writeToParcel exactly: three ints, two
                // strings, an int, a string, then the image.
                return Playlist(parcel.readInt(),
                        parcel.readInt(),
                        parcel.readInt(),
                        parcel.readString(),
                        parcel.readString(),
                        parcel.readInt(),
                        parcel.readString(),
                        parcel.readParcelable(Playlist::class.java.classLoader) as Image)
            }

            override fun newArray(size: Int): Array<Playlist?> {
                return arrayOfNulls(size)
            }
        }
    }

}
