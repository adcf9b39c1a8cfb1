/*
 * Parcelable holder for an image id and key. The parcel constructor reads both strings in the
 * order writeToParcel writes them and turns nulls into empty strings.
 */
package com.lormedor.common.retrofit.data

import android.os.Parcel
import android.os.Parcelable

class ImageUrlCompressed(
        var id: String,
        var key: String
) : Parcelable {

    constructor(parcel: Parcel) : this(
            parcel.readString() ?: "",
            parcel.readString() ?: "")


    /**
     * Ids that are not decimal integers give 0; for example, "12" gives 12 and "12a" gives 0.
     */
    fun getIntID() = id.let {
        try {
            Integer.parseInt(it)
        } catch (e: NumberFormatException) {
            0
        }
    }

    override fun writeToParcel(parcel: Parcel, flags: Int) {
        parcel.writeString(id)
        parcel.writeString(key)
    }

    override fun describeContents(): Int {
        return 0
    }

    /**
     * Named CREATOR so Android finds the creator field it looks up when unparcelling.
     */
    companion object CREATOR : Parcelable.Creator<ImageUrlCompressed> {
        override fun createFromParcel(parcel: Parcel): ImageUrlCompressed {
            return ImageUrlCompressed(parcel)
        }

        override fun newArray(size: Int): Array<ImageUrlCompressed?> {
            return arrayOfNulls(size)
        }
    }
}
