/*
 * Holds a reduced, Gson-mapped and Parcelable set of values: sections, two optional strings and
 * three flags. writeToParcel and CREATOR.createFromParcel mirror each other field by field.
 * Changing one side without the other misaligns every read that follows.
 */
package com.lormedor.common.retrofit.data.talsalia

import android.os.Parcel
import android.os.Parcelable

import com.google.gson.annotations.SerializedName

/*
 * Auxiliary TalsaLia data: sections plus display flags.
 * Not to be confused with TalsaLia.
 */
data class TalsaLiaAuxData(
    val sections: List<TalsaLiaSection> = ArrayList(),
    @SerializedName("breadcrumb") val breadcrumb: String? = null,
    @SerializedName("presentation_style") val presentationStyle: String? = null,
    @SerializedName("should_clear_cache") val shouldClearCache: Boolean = false,
    @SerializedName("should_reload") val shouldReload: Boolean = false,
    @SerializedName("should_dismiss") val shouldDismiss: Boolean = false
) : Parcelable {

    /**
     * Unlike TalsaLia, this layout has no presence flags: sections, two strings, then three boolean
     * ints, and the reader must follow this exact order.
     */
    override fun writeToParcel(out: Parcel, flags: Int) {
        out.writeInt(sections.size)
        // Sections are written inline with no per-item length, so reading depends on
        // TalsaLiaSection consuming exactly its own bytes.
        sections.forEach { it.writeToParcel(out, flags) }
        // writeString accepts null, so a missing breadcrumb or style needs no separate flag.
        out.writeString(breadcrumb)
        out.writeString(presentationStyle)
        out.writeInt(if (shouldClearCache) 1 else 0)
        out.writeInt(if (shouldReload) 1 else 0)
        out.writeInt(if (shouldDismiss) 1 else 0)
    }

    override fun describeContents(): Int {
        return 0
    }

    companion object {
        @JvmField
        val CREATOR: Parcelable.Creator<TalsaLiaAuxData> = object :
            Parcelable.Creator<TalsaLiaAuxData> {
            override fun createFromParcel(parcel: Parcel): TalsaLiaAuxData {
                // Example: a parcel that starts with 0 yields an empty sections list, and the next
                // read is the breadcrumb string.
                val sectionCount = parcel.readInt()
                val sections = ArrayList<TalsaLiaSection>(sectionCount).apply {
                    repeat(sectionCount) {
                        add(TalsaLiaSection.CREATOR.createFromParcel(parcel))
                    }
                }
                val breadcrumb = parcel.readString()
                val presentationStyle = parcel.readString()

                // Any nonzero int reads as true, which matches the 1 written for true.
                val shouldClearCache = parcel.readInt() != 0
                val shouldReload = parcel.readInt() != 0
                val shouldDismiss = parcel.readInt() != 0

                return TalsaLiaAuxData(
                    sections,
                    breadcrumb,
                    presentationStyle,
                    shouldClearCache,
                    shouldReload,
                    shouldDismiss
                )
            }

            // Gives Parcel an all-null array of the requested size.
            override fun newArray(size: Int): Array<TalsaLiaAuxData?> {
                return arrayOfNulls(size)
            }
        }
    }
}
