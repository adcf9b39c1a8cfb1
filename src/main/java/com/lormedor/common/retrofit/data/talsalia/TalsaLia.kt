/*
 * Models a payload whose fields Gson binds to JSON keys through @SerializedName, and makes it
 * Parcelable so Android can pass it between components. writeToParcel writes the fields in one
 * fixed order, and CREATOR.createFromParcel reads them back in that same order before calling the
 * constructor. Nullable nested objects are written behind a 1/0 presence int. Strings and reload
 * rely on Parcel's own null handling instead. Any field that is added, removed or reordered must
 * change both methods in the same way, or every later read shifts.
 */
package com.lormedor.common.retrofit.data.talsalia

import android.os.Parcel
import android.os.Parcelable
import kotlinx.parcelize.parcelableCreator

import com.google.gson.annotations.SerializedName

data class TalsaLia(
    val sections: List<TalsaLiaSection> = ArrayList(),
    @SerializedName("top_bar") val topBar: TalsaLiaRowData? = null,
    @SerializedName("breadcrumb") val breadcrumb: String? = null,
    @SerializedName("presentation_style") val presentationStyle: String? = null,
    @SerializedName("appearance") val appearance: Map<String, TalsaLiaTheme>? = null,
    @SerializedName("reload") val reload: TalsaLiaReload? = null,
    @SerializedName("tab_bar") val tabBar: TalsaLiaTabBar? = null,
    @SerializedName("should_clear_cache") val shouldClearCache: Boolean = false,
    @SerializedName("should_reload") val shouldReload: Boolean = false,
    @SerializedName("should_dismiss") val shouldDismiss: Boolean = false,
    @SerializedName("on_completion") var onCompletionAction: TalsaLiaAction? = null,
    @SerializedName("url_host") val urlHost: String? = null
) : Parcelable {

    /**
     * Example: two sections, no top bar and one theme write 2, both section payloads, 0,
     * breadcrumb, presentation style, then 1, 1, the key and the theme, and so on down to urlHost.
     */
    override fun writeToParcel(out: Parcel, flags: Int) {
        // The count comes first so the reader knows how many TalsaLiaSection payloads to consume.
        // An empty list writes only 0.
        out.writeInt(sections.size)
        sections.forEach { it.writeToParcel(out, flags) }

        if (topBar == null) out.writeInt(0)
        else {
            out.writeInt(1)
            topBar.writeToParcel(out, flags)
        }

        out.writeString(breadcrumb)
        out.writeString(presentationStyle)

        if (appearance == null) out.writeInt(0)
        else {
            out.writeInt(1)
            // Writes the entry count, then key and theme pairs in the map's iteration order. The
            // reader builds a LinkedHashMap, so that order survives the round trip.
            with(appearance) {
                out.writeInt(size)
                entries.forEach {
                    out.writeString(it.key)
                    // writeParcelable also records the value's class name, which is why the reader
                    // must pass a class loader to readParcelable.
                    out.writeParcelable(it.value, flags)
                }
            }
        }

        // There is no presence int here, because writeParcelable stores null itself and
        // readParcelable returns null for it.
        out.writeParcelable(reload, flags)

        if (tabBar == null) out.writeInt(0)
        else {
            out.writeInt(1)
            tabBar.writeToParcel(out, flags)
        }

        // Booleans travel as 1 or 0 ints, and the reader treats any nonzero int as true.
        out.writeInt(if (shouldClearCache) 1 else 0)
        out.writeInt(if (shouldReload) 1 else 0)
        out.writeInt(if (shouldDismiss) 1 else 0)

        if (onCompletionAction == null) out.writeInt(0)
        else {
            out.writeInt(1)
            // The !! is needed because onCompletionAction is a var, so the compiler cannot
            // smart-cast it after the null check.
            onCompletionAction!!.writeToParcel(out, flags)
        }

        out.writeString(urlHost)
    }

    override fun describeContents(): Int {
        return 0
    }

    companion object {
        @JvmField
        val CREATOR: Parcelable.Creator<TalsaLia> = object :
            Parcelable.Creator<TalsaLia> {
            @Suppress("UNCHECKED_CAST")
            override fun createFromParcel(parcel: Parcel): TalsaLia {
                val topBar: TalsaLiaRowData?
                val appearance: Map<String, TalsaLiaTheme>?
                val tabBar: TalsaLiaTabBar?
                val onCompletionAction: TalsaLiaAction?

                val sectionCount = parcel.readInt()
                // Each TalsaLiaSection reads its own payload, so it must consume exactly what its
                // writeToParcel wrote, or the topBar flag that follows is misread.
                val sections = ArrayList<TalsaLiaSection>(sectionCount).apply {
                    repeat(sectionCount) {
                        add(TalsaLiaSection.CREATOR.createFromParcel(parcel))
                    }
                }

                topBar = if (parcel.readInt() == 0) null
                else TalsaLiaRowData.CREATOR.createFromParcel(parcel)

                val breadcrumb = parcel.readString()
                val presentationStyle = parcel.readString()

                appearance =
                    if (parcel.readInt() == 0) null
                    else {
                        val themeCount = parcel.readInt()
                        // Keys and values are read as nullable, and the map is then cast to
                        // non-null types. The @Suppress on createFromParcel silences the warning
                        // for that cast.
                        val themes = LinkedHashMap<String?, TalsaLiaTheme?>(themeCount)
                        repeat(themeCount) {
                            themes[parcel.readString()] =
                                parcel.readParcelable(TalsaLia::class.java.classLoader)
                        }
                        themes as Map<String, TalsaLiaTheme>
                    }

                // The class loader is needed so readParcelable can find the TalsaLia package classes
                // rather than only framework classes.
                val reload: TalsaLiaReload? = parcel.readParcelable(TalsaLia::class.java.classLoader)

                tabBar = if (parcel.readInt() == 0) null
                else TalsaLiaTabBar.CREATOR.createFromParcel(parcel)

                val shouldClearCache = parcel.readInt() != 0
                val shouldReload = parcel.readInt() != 0
                val shouldDismiss = parcel.readInt() != 0

                onCompletionAction =
                    if (parcel.readInt() == 0) null
                    else parcelableCreator<TalsaLiaAction>().createFromParcel(parcel)

                val urlHost = parcel.readString()
                // Arguments are positional, so they must follow the constructor's parameter order,
                // whatever order the reads happened in.
                return TalsaLia(
                    sections,
                    topBar,
                    breadcrumb,
                    presentationStyle,
                    appearance,
                    reload,
                    tabBar,
                    shouldClearCache,
                    shouldReload,
                    shouldDismiss,
                    onCompletionAction,
                    urlHost
                )
            }

            // Returns an array of the requested size with every slot null, as the
            // Parcelable.Creator contract expects.
            override fun newArray(size: Int): Array<TalsaLia?> {
                return arrayOfNulls(size)
            }
        }
    }
}
