/*
 * Holds a nullable list of rows and parcels it by handing each row to TalsaLiaRowData's own write
 * method and CREATOR in turn, with a presence flag and a count in front.
 */
package com.lormedor.common.retrofit.data.talsalia

import android.os.Parcel
import android.os.Parcelable

import com.lormedor.common.retrofit.data.JSONAPI

class TalsaLiaSection(val rows: List<TalsaLiaRowData>? = arrayListOf()) : JSONAPI() {
    override fun writeToParcel(out: Parcel, flags: Int) {
        // Null and empty stay distinct: null writes only 0, while an empty list writes 1 and then
        // a size of 0 and reads back as an empty list.
        rows?.let { rws ->
            out.writeInt(1)
            out.writeInt(rws.size)
            rws.forEach {
                it.writeToParcel(out, flags)
            }
        } ?: out.writeInt(0)
    }

    companion object CREATOR : Parcelable.Creator<TalsaLiaSection> {
        override fun createFromParcel(parcel: Parcel): TalsaLiaSection {
            return TalsaLiaSection(
                when (parcel.readInt()) {
                    0 -> null
                    else -> with(parcel.readInt()) {
                        (0 until this).map { TalsaLiaRowData.CREATOR.createFromParcel(parcel) }
                            .toMutableList()
                    }
                }
            )
        }

        override fun newArray(size: Int): Array<TalsaLiaSection?> {
            return arrayOfNulls(size)
        }
    }
}
