/*
 * Carries a reload time and an optional action, both nullable and filled by Gson from the
 * serialized names, and is passed between Android components as a Parcelable whose constructor
 * reads fields in the same order writeToParcel writes them.
 */
package com.lormedor.common.retrofit.data.talsalia

import android.os.Parcel
import android.os.Parcelable

import com.google.gson.annotations.SerializedName

class TalsaLiaReload(
    @SerializedName("reload_time") val reloadTime: Int? = null,
    @SerializedName("action") val action: TalsaLiaAction? = null
) : Parcelable  {
    /**
     * readValue returns null for a null that was written, so the safe cast leaves an absent
     * reloadTime null instead of failing.
     */
    constructor(parcel: Parcel) : this(
            parcel.readValue(Int::class.java.classLoader) as? Int,
            parcel.readParcelable<TalsaLiaAction>(TalsaLiaAction::class.java.classLoader)) {
    }

    override fun writeToParcel(parcel: Parcel, flags: Int) {
        parcel.writeValue(reloadTime)
        parcel.writeParcelable(action, flags)
    }

    override fun describeContents(): Int {
        return 0
    }

    companion object CREATOR : Parcelable.Creator<TalsaLiaReload> {
        override fun createFromParcel(parcel: Parcel): TalsaLiaReload {
            return TalsaLiaReload(parcel)
        }

        override fun newArray(size: Int): Array<TalsaLiaReload?> {
            return arrayOfNulls(size)
        }
    }
}
