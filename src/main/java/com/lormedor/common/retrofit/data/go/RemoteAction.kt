/*
 * Carries an action type and its integer value from JSON, parsed by Gson, and passes them between
 * Android components as a Parcelable written as two ints.
 */
package com.lormedor.common.retrofit.data.go

import android.os.Parcel
import android.os.Parcelable

import com.google.gson.annotations.SerializedName

data class RemoteAction(
        // Type of action
        @SerializedName("action_id") val actionID: Int,
        // Value of type
        @SerializedName("value") val value: Int) : Parcelable {

    /**
     * Reads in the same order writeToParcel writes, actionID then value; changing either order
     * would swap the two numbers.
     */
    constructor(parcel: Parcel) : this(
            parcel.readInt(),
            parcel.readInt()) {
    }

    override fun writeToParcel(parcel: Parcel, flags: Int) {
        parcel.writeInt(actionID)
        parcel.writeInt(value)
    }

    override fun describeContents(): Int {
        return 0
    }

    /**
     * Android looks for a static CREATOR when rebuilding instances from a Parcel.
     */
    companion object CREATOR : Parcelable.Creator<RemoteAction> {
        override fun createFromParcel(parcel: Parcel): RemoteAction {
            return RemoteAction(parcel)
        }

        override fun newArray(size: Int): Array<RemoteAction?> {
            return arrayOfNulls(size)
        }
    }
}
