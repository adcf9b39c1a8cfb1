/*
 * Describes one row of a layout: text, image and button slots, an action, styling values and raw
 * JSON attributes, filled by Gson from the serialized names. The row is Parcelable, and
 * writeToParcel and createFromParcel form one byte format that must stay in lockstep. Each field
 * is written and read in the same order. Nullable values that are not written with writeParcelable
 * get a presence flag of 1 or 0 in front. The attributes JSON goes through JsonElementParceler on
 * both sides.
 */
package com.lormedor.common.retrofit.data.talsalia

import android.os.Parcel
import android.os.Parcelable
import kotlinx.parcelize.parcelableCreator

import com.google.gson.JsonElement
import com.google.gson.annotations.SerializedName
import com.lormedor.common.retrofit.JsonElementParceler

data class TalsaLiaRowData(
    @SerializedName("id") val id: String? = null,
    @SerializedName("type") val type: String = "",
    @SerializedName("layout") val layout: String? = null,
    @SerializedName("attributes") val attributes: JsonElement? = null,
    @SerializedName("txt1") val txt1: TalsaLiaTextAttributes? = null,
    @SerializedName("txt2")  val txt2: TalsaLiaTextAttributes? = null,
    @SerializedName("txt3")  val txt3: TalsaLiaTextAttributes? = null,
    @SerializedName("img1")  val img1: TalsaLiaImageAttributes? = null,
    @SerializedName("img2")  val img2: TalsaLiaImageAttributes? = null,
    @SerializedName("btn1") val btn1: TalsaLiaButtonAttributes? = null,
    @SerializedName("btn2") val btn2: TalsaLiaButtonAttributes? = null,
    @SerializedName("action") val action: TalsaLiaAction? = null,
    @SerializedName("alpha") val alpha: Float? = null,
    @SerializedName("padding") val margins: TalsaLiaInset? = null,
    @SerializedName("bg_color") val bgColor: String? = null,
    @SerializedName("bg_img") val background: TalsaLiaImageAttributes? = null,
    @SerializedName("divider_height") val dividerHeight: Int = 0,
    @SerializedName("theme") val theme: String? = null,
    @SerializedName("row_height") val rowHeight: Int? = null,
) : Parcelable {
    // Hash of id, type and layout, computed once on first access
    val uniqueID by lazy { "${this.id ?: ""}${this.type}${this.layout}".hashCode() }

    override fun describeContents(): Int {
        return 0
    }

    /**
     * The write order here is the read order in CREATOR, so adding, removing or moving a field on
     * one side only shifts every later read. For example, a row with only txt2 set emits the flags
     * 0 and 1, then the txt2 fields, then 0 for txt3.
     */
    override fun writeToParcel(out: Parcel, flags: Int) {
        out.writeString(id)
        out.writeString(type)
        out.writeString(layout)
        with(JsonElementParceler) { attributes.write(out, flags) }
        txt1?.let {
            out.writeInt(1)
            it.writeToParcel(out, flags)
        } ?: out.writeInt(0)
        txt2?.let {
            out.writeInt(1)
            it.writeToParcel(out, flags)
        } ?: out.writeInt(0)
        txt3?.let {
            out.writeInt(1)
            it.writeToParcel(out, flags)
        } ?: out.writeInt(0)
        // Images, margins and background use writeParcelable, which records its own null marker,
        // so they get no extra flag and are read back with readParcelable.
        out.writeParcelable(img1, flags)
        out.writeParcelable(img2, flags)
        btn1?.let {
            out.writeInt(1)
            it.writeToParcel(out, flags)
        } ?: out.writeInt(0)
        btn2?.let {
            out.writeInt(1)
            it.writeToParcel(out, flags)
        } ?: out.writeInt(0)
        action?.let {
            out.writeInt(1)
            it.writeToParcel(out, flags)
        } ?: out.writeInt(0)
        // Primitive nullable values also take a flag, because writeFloat and writeInt cannot
        // record null; a null alpha becomes just the single int 0.
        alpha?.let {
            out.writeInt(1)
            out.writeFloat(it)
        } ?: out.writeInt(0)
        out.writeParcelable(margins, flags)
        out.writeString(bgColor)
        out.writeParcelable(background, flags)
        out.writeInt(dividerHeight)
        out.writeString(theme)
        rowHeight?.let {
            out.writeInt(1)
            out.writeInt(it)
        } ?: out.writeInt(0)
    }

    companion object CREATOR : Parcelable.Creator<TalsaLiaRowData> {
        override fun createFromParcel(parcel: Parcel): TalsaLiaRowData {
            // type is non-null and always written, so the !! only asserts that the string read at
            // its position is present.
            return TalsaLiaRowData(
                parcel.readString(),
                parcel.readString()!!,
                parcel.readString(),
                JsonElementParceler.create(parcel),
                when (parcel.readInt()) {
                    // Any nonzero flag means a value follows, matching the 1 written for a present
                    // txt slot.
                    0 -> null
                    else -> TalsaLiaTextAttributes.createFromParcel(parcel)
                },
                when (parcel.readInt()) {
                    0 -> null
                    else -> TalsaLiaTextAttributes.createFromParcel(parcel)
                },
                when (parcel.readInt()) {
                    0 -> null
                    else -> TalsaLiaTextAttributes.createFromParcel(parcel)
                },
                parcel.readParcelable(TalsaLiaRowData::class.java.classLoader),
                parcel.readParcelable(TalsaLiaRowData::class.java.classLoader),
                when (parcel.readInt()) {
                    0 -> null
                    else -> TalsaLiaButtonAttributes.CREATOR.createFromParcel(parcel)
                },
                when (parcel.readInt()) {
                    0 -> null
                    else -> TalsaLiaButtonAttributes.CREATOR.createFromParcel(parcel)
                },
                when (parcel.readInt()) {
                    // The action's fields follow its flag directly, as written by its
                    // writeToParcel, and are read back through its CREATOR.
                    0 -> null
                    else -> parcelableCreator<TalsaLiaAction>().createFromParcel(parcel)
                },
                when (parcel.readInt()) {
                    0 -> null
                    else -> {
                        parcel.readFloat()
                    }
                },
                parcel.readParcelable(TalsaLiaRowData::class.java.classLoader),
                parcel.readString(),
                parcel.readParcelable(TalsaLiaRowData::class.java.classLoader),
                parcel.readInt(),
                parcel.readString(),
                when (parcel.readInt()) {
                    // dividerHeight, read just above, is a plain Int with no flag, while rowHeight
                    // is nullable and needs one.
                    0 -> null
                    else -> {
                        parcel.readInt()
                    }
                }
            )
        }

        override fun newArray(size: Int): Array<TalsaLiaRowData?> {
            return arrayOfNulls(size)
        }
    }

}
