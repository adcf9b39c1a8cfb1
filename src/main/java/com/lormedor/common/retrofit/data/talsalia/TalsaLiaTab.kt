/*
 * Holds one tab's icon, label and action, filled by Gson from the JSON keys, and copies it through
 * a Parcel. The parcel holds the icon with its class header, then the label, then the action's
 * fields. createFromParcel must read them back in that order, or every value after them in the
 * parcel is misread.
 */
package com.lormedor.common.retrofit.data.talsalia

import android.os.Parcel
import android.os.Parcelable
import kotlinx.parcelize.parcelableCreator
import com.google.gson.annotations.SerializedName

data class TalsaLiaTab(
        @SerializedName("icon") val icon: TalsaLiaImageAttributes,
        @SerializedName("label") val label: String,
        @SerializedName("action") val action: TalsaLiaAction
):Parcelable
{
    override fun describeContents(): Int {
        return 0
    }

    override fun writeToParcel(parcel: Parcel, flags: Int) {
        parcel.writeParcelable(icon,flags)
        parcel.writeString(label);
        // The action is written inline with no presence flag, so the reader must call
        // TalsaLiaAction.CREATOR directly right after the label.
        action.writeToParcel(parcel,flags)
    }

    companion object CREATOR : Parcelable.Creator<TalsaLiaTab> {
        override fun createFromParcel(parcel: Parcel): TalsaLiaTab {
            val icon = parcel.readParcelable<TalsaLiaImageAttributes>(TalsaLiaTab::class.java.getClassLoader())
            // A null label read back becomes an empty string, but the icon must be present: a
            // parcel holding a null icon makes the non-null assertion throw here.
            return TalsaLiaTab(icon!!,parcel.readString() ?: "",parcelableCreator<TalsaLiaAction>().createFromParcel(parcel))
        }

        override fun newArray(size: Int): Array<TalsaLiaTab?> {
            return arrayOfNulls(size)
        }
    }
}
