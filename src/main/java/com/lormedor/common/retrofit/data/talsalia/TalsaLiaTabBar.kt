/*
 * Holds a tab bar: an ordered list of tabs and the index of the tab shown first, defaulting to 0
 * when the constructor gets no value. It is parceled as the tab count, then each tab's fields in
 * list order, then the starting index. createFromParcel reads those three parts back in the same
 * order.
 */
package com.lormedor.common.retrofit.data.talsalia

import android.os.Parcel
import android.os.Parcelable
import com.google.gson.annotations.SerializedName

class TalsaLiaTabBar (
        @SerializedName("tabs") val tabs: MutableList<TalsaLiaTab>,
        @SerializedName("starting_index") val startingIndex: Int = 0
):Parcelable {

    override fun describeContents(): Int {
        return 0
    }

    override fun writeToParcel(parcel: Parcel, flags: Int) {
        parcel.writeInt(tabs.size)
        for(t in tabs) {
            // Each tab is written inline with no class header, which keeps this list readable only
            // through TalsaLiaTab.CREATOR.
            t.writeToParcel(parcel,flags)
        }
        parcel.writeInt(startingIndex)
    }

    companion object CREATOR : Parcelable.Creator<TalsaLiaTabBar> {
        override fun createFromParcel(parcel: Parcel): TalsaLiaTabBar {
            val tabs = mutableListOf<TalsaLiaTab>()
            val count = parcel.readInt()
            // With a count of 3 this reads three tabs, for i from 0 to 2. A count of 0 gives the
            // empty range 0..-1, so no tab is read.
            for(i in 0..(count-1)) {
                tabs.add(TalsaLiaTab.CREATOR.createFromParcel(parcel))
            }
            val startingIndex = parcel.readInt()

            return TalsaLiaTabBar(tabs,startingIndex)
        }

        override fun newArray(size: Int): Array<TalsaLiaTabBar?> {
            return arrayOfNulls(size)
        }
    }
}
