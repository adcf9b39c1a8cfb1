/*
 * Holds three Gson-mapped values (two strings and a flag) that travel as a Parcelable.
 * `writeToParcel` writes the API key, the storage key and then the flag as an int, and `CREATOR`
 * reads them back in that same order.
 */
package com.lormedor.common.retrofit.data.talsalia

import android.os.Parcel
import android.os.Parcelable

import com.google.gson.annotations.SerializedName

data class TalsaLiaVarParam(
    @SerializedName("api_key") val apiKey: String,
    @SerializedName("storage_key") val storageKey: String,
    @SerializedName("is_global") val isGlobal: Boolean
) : Parcelable {
    companion object {
        @JvmField
        val CREATOR: Parcelable.Creator<TalsaLiaVarParam> =
            object : Parcelable.Creator<TalsaLiaVarParam> {
                override fun createFromParcel(parcel: Parcel): TalsaLiaVarParam {
                    // Both strings come from non-null constructor fields, so the `!!` reads match
                    // what was written.
                    val apiKey = parcel.readString()!!
                    val storageKey = parcel.readString()!!
                    // Any nonzero int reads as true. `writeToParcel` only writes 1 for true or 0
                    // for false.
                    val isGlobal = parcel.readInt() != 0
                    return TalsaLiaVarParam(apiKey, storageKey, isGlobal)
                }

                override fun newArray(size: Int): Array<TalsaLiaVarParam?> {
                    return arrayOfNulls(size)
                }
            }
    }

    override fun describeContents(): Int {
        return 0
    }

    override fun writeToParcel(out: Parcel, flags: Int) {
        out.writeString(this.apiKey)
        out.writeString(this.storageKey)
        out.writeInt(if (this.isGlobal) 1 else 0)
    }
}
