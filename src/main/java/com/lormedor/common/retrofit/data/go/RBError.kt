/*
 * RBError wraps a single Error, which Gson reads from the key error. It parcels that Error by
 * passing it to writeParcelable and reading it back with readParcelable.
 */
package com.lormedor.common.retrofit.data.go

import android.os.Parcel
import android.os.Parcelable

import com.google.gson.annotations.SerializedName

data class RBError(
        @SerializedName("error") val error: Error
) : Parcelable {
    override fun describeContents(): Int {
        return 0
    }

    override fun writeToParcel(dest: Parcel, flags: Int) {
        dest.writeParcelable(error, flags)
    }

    companion object {
        @JvmField
        val CREATOR: Parcelable.Creator<RBError> = object : Parcelable.Creator<RBError> {
            // This reads back the one Parcelable entry that writeToParcel wrote, loads it with
            // RBError's class loader and casts it to Error.
            override fun createFromParcel(parcel: Parcel): RBError {
                return RBError(parcel.readParcelable(RBError::class.java.classLoader) as Error)
            }

            override fun newArray(size: Int): Array<RBError?> {
                return arrayOfNulls(size)
            }
        }
    }

}
