/*
 * Carries a button's look and on/off state as decoded from JSON by Gson, and turns it into color
 * ints through the app-wide appearance object. The three color getters read the mutable isOnState:
 * when it is true and an onState is present, they use onState's colors and style, and otherwise
 * the button's own. writeToParcel and Creator move the same fields through a Parcel in one fixed
 * order, so the two must change together.
 */
package com.lormedor.common.retrofit.data.talsalia

import android.content.Context
import android.os.Parcel
import android.os.Parcelable
import kotlinx.parcelize.parcelableCreator

import app.base.BaseApp

import com.google.gson.annotations.SerializedName

data class TalsaLiaButtonAttributes(
    @field:SerializedName("style") var style: String? = null,
    @field:SerializedName("tint_color") val tintColor: String? = null,
    @field:SerializedName("bg_color") val bgColor: String? = null,
    @field:SerializedName("font") val font: String? = null,
    @field:SerializedName("text") val text: String = "",
    @field:SerializedName("img_name") val imageName: String? = null,
    @field:SerializedName("action") var action: TalsaLiaAction? = null,
    @field:SerializedName("is_on") var isOnState: Boolean = false,
    @field:SerializedName("on_state") val onState: ButtonState? = null,
    @field:SerializedName("accessibility_description") var accessibilityDescription: String? = null,
) : Parcelable {

    fun setIsOn(isOn: Boolean) {
        isOnState = isOn
    }

    /**
     * Flipping isOnState switches which color set later calls to the color getters return, but
     * only when onState is non-null.
     */
    fun toggleState() {
        isOnState = !isOnState
    }

    fun getBackgroundColor(context: Context, viewStyling: String?): Int {
        // isOnState true with a null onState falls through to the off-state colors, so a button
        // with no onState always looks the same.
        return if (isOnState && onState != null)
            BaseApp.from(context).talsaLiaAppearance.getIconBackgroundColor(
                onState.bgColor,
                onState.style,
                viewStyling
            )
        else
            BaseApp.from(context).talsaLiaAppearance.getIconBackgroundColor(
                bgColor,
                style,
                viewStyling
            )
    }

    /**
     * The border is derived from tintColor, not bgColor, so it follows the tint in both states.
     */
    fun getBorderColor(context: Context, viewStyling: String?): Int {
        return if (isOnState && onState != null)
            BaseApp.from(context).talsaLiaAppearance.getIconBorderColor(
                onState.tintColor,
                onState.style,
                viewStyling
            )
        else
            BaseApp.from(context).talsaLiaAppearance.getIconBorderColor(
                tintColor,
                style,
                viewStyling
            )
    }

    fun getTintColor(context: Context, viewStyling: String?): Int {
        return if (isOnState && onState != null)
            BaseApp.from(context).talsaLiaAppearance.getIconTintColor(
                onState.tintColor,
                onState.style,
                viewStyling
            )
        else
            BaseApp.from(context).talsaLiaAppearance.getIconTintColor(
                tintColor,
                style,
                viewStyling
            )
    }

    override fun describeContents(): Int {
        // Zero flags that no file descriptors are written.
        return 0
    }

    /**
     * Field order here must match createFromParcel exactly, because Parcel reads are positional
     * and a mismatch shifts every later field.
     */
    override fun writeToParcel(parcel: Parcel, flags: Int) {
        parcel.writeString(style)
        parcel.writeString(tintColor)
        parcel.writeString(bgColor)
        parcel.writeString(font)
        parcel.writeString(text)
        parcel.writeString(imageName)
        // Copying the var into a local lets the null check smart-cast it, since the property could
        // change between check and use.
        val action = this.action
        if (action == null) {
            // An int 0 or 1 marks whether a nested object follows, and the reader checks this
            // marker before calling its creator.
            parcel.writeInt(0)
        } else {
            parcel.writeInt(1)
            action.writeToParcel(parcel, flags)
        }
        // The boolean is stored as an int, and any non-zero value reads back as true.
        parcel.writeInt(if (isOnState) 1 else 0)
        if (onState == null) {
            parcel.writeInt(0)
        } else {
            parcel.writeInt(1)
            onState.writeToParcel(parcel, flags)
        }
        parcel.writeString(accessibilityDescription)
    }

    class Creator : Parcelable.Creator<TalsaLiaButtonAttributes> {
        override fun createFromParcel(parcel: Parcel): TalsaLiaButtonAttributes {
            val style = parcel.readString()
            val tintColor = parcel.readString()
            val bgColor = parcel.readString()
            val font = parcel.readString()
            // text is always written from a non-null String, so this read is expected to be
            // non-null.
            val text = parcel.readString()!!
            val imageName = parcel.readString()
            // The creator for TalsaLiaAction comes from the parcelize helper rather than a
            // hand-written CREATOR.
            val action = if (parcel.readInt() == 0) null else parcelableCreator<TalsaLiaAction>().createFromParcel(parcel)
            val isOnState = parcel.readInt() != 0
            val onState = if (parcel.readInt() == 0) null else ButtonState.CREATOR.createFromParcel(parcel)
            val accessibilityDescription = parcel.readString()
            return TalsaLiaButtonAttributes(
                style,
                tintColor,
                bgColor,
                font,
                text,
                imageName,
                action,
                isOnState,
                onState,
                accessibilityDescription
            )
        }

        override fun newArray(size: Int): Array<TalsaLiaButtonAttributes?> {
            return arrayOfNulls(size)
        }
    }

    companion object {
        @JvmField
        val CREATOR: Parcelable.Creator<TalsaLiaButtonAttributes> = Creator()
    }
}
