/*
 * Holds one display state of a button (style, colours, font, text, image name, the action it
 * triggers and an optional accessibility text), read from JSON by Gson and passed between Android
 * components as a Parcel. writeToParcel and the CREATOR must keep the same field order. The action
 * is written and read through TalsaLiaAction's own parcel code, in the middle of the string
 * fields.
 */
package com.lormedor.common.retrofit.data.talsalia

import android.os.Parcel
import android.os.Parcelable
import kotlinx.parcelize.parcelableCreator
import com.google.gson.annotations.SerializedName

class ButtonState(
        @SerializedName("style") val style: String,
        @SerializedName("tint_color") val tintColor: String,
        @SerializedName("bg_color") val bgColor: String,
        @SerializedName("font") val font: String,
        @SerializedName("text") val text: String,
        @SerializedName("img_name") val imageName: String,
        @SerializedName("action") val action: TalsaLiaAction,
        @SerializedName("accessibility_description") var accessibilityDescription: String? = null) : Parcelable {

    override fun describeContents(): Int {
        return 0
    }

    /**
     * The first six strings are non-null by type, so they always round-trip as real values.
     */
    override fun writeToParcel(out: Parcel, flags: Int) {
        out.writeString(style)
        out.writeString(tintColor)
        out.writeString(bgColor)
        out.writeString(font)
        out.writeString(text)
        out.writeString(imageName)
        // The action is written inline with no null marker, so the reader must call TalsaLiaAction's
        // creator directly at the same position.
        action.writeToParcel(out, flags)
        // This is the only nullable field, so a null description is written as a null string and
        // read back as null.
        out.writeString(accessibilityDescription)
    }

    companion object {

        /**
         * JvmField exposes CREATOR as a static field on ButtonState, which is where Android looks
         * for it.
         */
        @JvmField
        val CREATOR: Parcelable.Creator<ButtonState> = object : Parcelable.Creator<ButtonState> {
            // Each of the first six reads uses !!, so a parcel holding null at any of those
            // positions throws NullPointerException instead of building a ButtonState.
            override fun createFromParcel(parcel: Parcel): ButtonState {
                return ButtonState(
                        parcel.readString()!!,
                        parcel.readString()!!,
                        parcel.readString()!!,
                        parcel.readString()!!,
                        parcel.readString()!!,
                        parcel.readString()!!,
                        parcelableCreator<TalsaLiaAction>().createFromParcel(parcel),
                        parcel.readString())
            }

            // Android calls this to make a typed array of this size with every slot null.
            override fun newArray(size: Int): Array<ButtonState?> {
                return arrayOfNulls(size)
            }
        }
    }
}
