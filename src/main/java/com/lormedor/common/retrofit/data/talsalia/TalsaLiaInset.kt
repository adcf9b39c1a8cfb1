/*
 * Holds the four edge insets of a margin read from JSON and sends them through a Parcel as plain
 * ints, in the order top, bottom, left, right.
 */
package com.lormedor.common.retrofit.data.talsalia

import android.os.Parcel
import android.os.Parcelable

import com.google.gson.annotations.SerializedName

data class TalsaLiaInset(

    @SerializedName("top")
    val top: Int = 0,

    @SerializedName("bottom")
    val bottom: Int = 0,

    @SerializedName("left")
    val left: Int = 0,

    @SerializedName("right")
    val right: Int = 0
) : Parcelable {

    /**
     * Reads the four ints in the order writeToParcel writes them; any change to one order must be
     * made in the other, or the edges are swapped without any error.
     */
    constructor(parcel: Parcel) : this(
        parcel.readInt(),
        parcel.readInt(),
        parcel.readInt(),
        parcel.readInt()
    ) {
    }

    override fun describeContents(): Int {
        return 0
    }

    override fun writeToParcel(parcel: Parcel, flags: Int) {
        parcel.writeInt(top)
        parcel.writeInt(bottom)
        parcel.writeInt(left)
        parcel.writeInt(right)
    }

    /**
     * The companion is named CREATOR so that the Parcelable framework finds it as the static
     * CREATOR field.
     */
    companion object CREATOR : Parcelable.Creator<TalsaLiaInset> {
        override fun createFromParcel(parcel: Parcel): TalsaLiaInset {
            return TalsaLiaInset(parcel)
        }

        override fun newArray(size: Int): Array<TalsaLiaInset?> {
            return arrayOfNulls(size)
        }
    }
}
