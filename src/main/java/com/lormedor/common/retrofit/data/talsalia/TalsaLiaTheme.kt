/*
 * Holds nine nullable color strings, filled by Gson from the JSON keys on the constructor. All but
 * bgColor are private, so other code reads them through getColor using the JSON key name. The
 * Parcel form is the nine strings in declaration order. writeToParcel and the Parcel constructor
 * must keep that order, because the parcel carries no field names.
 */
package com.lormedor.common.retrofit.data.talsalia

import android.os.Parcel
import android.os.Parcelable
import com.google.gson.annotations.SerializedName

data class TalsaLiaTheme(
        @SerializedName("bg_color") val bgColor: String?,
        @SerializedName("fg_color") private val fgColor: String?,
        @SerializedName("accent_color") private val accentColor: String?,
        @SerializedName("highlighted_color") private val highlightedColor: String?,
        @SerializedName("inactive_color") private val inactiveColor: String?,
        @SerializedName("text1_color") private val text1Color: String?,
        @SerializedName("text2_color") private val text2Color: String?,
        @SerializedName("border_color") private val borderColor: String?,
        @SerializedName("subtle_color") private val subtleColor: String?
) : Parcelable {
    /**
     * Reads the nine strings in the order writeToParcel writes them, from bg_color to
     * subtle_color. A color written as null reads back as null.
     */
    constructor(parcel: Parcel) : this(
            parcel.readString(),
            parcel.readString(),
            parcel.readString(),
            parcel.readString(),
            parcel.readString(),
            parcel.readString(),
            parcel.readString(),
            parcel.readString(),
            parcel.readString()) {
    }

    // looks up a color by its JSON key
    fun getColor(key: String?): String? {

        // Each branch compares the key with the exact serialized name of one color, so "bg_color"
        // returns bgColor. A null key, a name with different case, or any unlisted name falls
        // through to null. A listed key can also return null when that color was absent from the
        // data.
        when {
            key == "subtle_color" -> {
                return this.subtleColor
            }
            key == "inactive_color" -> {
                return this.inactiveColor
            }
            key == "highlighted_color" -> {
                return this.highlightedColor
            }
            key == "bg_color" -> {
                return this.bgColor
            }
            key == "accent_color" -> {
                return this.accentColor
            }
            key == "text1_color" -> {
                return this.text1Color
            }
            key == "fg_color" -> {
                return this.fgColor
            }
            key == "border_color" -> {
                return this.borderColor
            }
            key == "text2_color" -> {
                return this.text2Color
            }
        }
        return null
    }

    override fun writeToParcel(parcel: Parcel, flags: Int) {
        parcel.writeString(bgColor)
        parcel.writeString(fgColor)
        parcel.writeString(accentColor)
        parcel.writeString(highlightedColor)
        parcel.writeString(inactiveColor)
        parcel.writeString(text1Color)
        parcel.writeString(text2Color)
        parcel.writeString(borderColor)
        parcel.writeString(subtleColor)
    }

    override fun describeContents(): Int {
        return 0
    }

    companion object CREATOR : Parcelable.Creator<TalsaLiaTheme> {
        override fun createFromParcel(parcel: Parcel): TalsaLiaTheme {
            return TalsaLiaTheme(parcel)
        }

        override fun newArray(size: Int): Array<TalsaLiaTheme?> {
            return arrayOfNulls(size)
        }
    }
}
