/*
 * Describes a piece of text with optional HTML, action, color, alignment, font, size, line mode
 * and style, filled by Gson from JSON keys. It is copied through a Parcel field by field.
 * writeToParcel and createFromParcel must list the fields in the same order, because the parcel
 * carries no names. The action is the only field guarded by an int flag, which tells the reader
 * whether action bytes follow.
 */
package com.lormedor.common.retrofit.data.talsalia

import android.os.Parcel
import android.os.Parcelable
import kotlinx.parcelize.parcelableCreator
import com.google.gson.annotations.SerializedName

/**
 * text is the only property declared var, so callers can replace it after construction.
 */
data class TalsaLiaTextAttributes(@SerializedName("text") var text: String = "",
                                @SerializedName("html") val html: String? = null,
                                @SerializedName("action") val action: TalsaLiaAction? = null,
                                @SerializedName("color") val color: String? = null,
                                @SerializedName("align") val align: String? = null,
                                @SerializedName("font") val font: String? = null,
                                @SerializedName("size") val size: String? = null,
                                @SerializedName("multi_line") val multiLine: Boolean = false,
                                @SerializedName("style") val style: String? = null
):Parcelable {
    override fun describeContents(): Int {
        return 0
    }

    override fun writeToParcel(parcel: Parcel, flags: Int) {
        parcel.writeString(text)
        parcel.writeString(html)
        // presence flag for the optional action
        if(action == null) {
            parcel.writeInt(0)
        } else {
            parcel.writeInt(1)
            action.writeToParcel(parcel,flags)
        }
        parcel.writeString(color)
        parcel.writeString(align)
        parcel.writeString(font)
        parcel.writeString(size)
        // multiLine is written as 1 for true and 0 for false. The reader treats any nonzero int as
        // true.
        parcel.writeInt(if(multiLine) 1 else 0)
        parcel.writeString(style)
    }

   companion object CREATOR : Parcelable.Creator<TalsaLiaTextAttributes> {
        override fun createFromParcel(parcel: Parcel): TalsaLiaTextAttributes {
            return TalsaLiaTextAttributes(
                    parcel.readString() ?: "",
                    parcel.readString(),
                    if(parcel.readInt() == 0) {
                        null
                    } else {
                        parcelableCreator<TalsaLiaAction>().createFromParcel(parcel)
                    },
                    parcel.readString(),
                    parcel.readString(),
                    parcel.readString(),
                    parcel.readString(),
                    parcel.readInt() != 0,
                    parcel.readString()
            )
        }

        override fun newArray(size: Int): Array<TalsaLiaTextAttributes?> {
            return arrayOfNulls(size)
        }
    }
}
