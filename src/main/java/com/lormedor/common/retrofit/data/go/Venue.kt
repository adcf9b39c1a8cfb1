package com.lormedor.common.retrofit.data.go

import android.os.Parcel
import android.os.Parcelable
import com.google.gson.annotations.SerializedName

/**
 * Defaults let Gson and callers leave fields out; missing numbers become 0 and missing strings
 * null.
 */
data class Venue(
    @SerializedName("venue_id") val VenueID: Int = 0,
    @SerializedName("admin_id") val AdminID: Int = 0,
    @SerializedName("type") val Type: Int = 0,
    @SerializedName("name") val Name: String? = null,
    @SerializedName("street") val Street: String? = null,
    @SerializedName("city") val City: String? = null,
    @SerializedName("state") val State: String? = null,
    @SerializedName("zip") val Zip: String? = null,
    @SerializedName("phone") val Phone: String? = null,
    @SerializedName("latitude") val Latitude: Float = 0f,
    @SerializedName("longitude") val Longitude: Float = 0f,
    @SerializedName("status") val Status: Int = 0,
    @SerializedName("image") val Image: Image? = null
) : Parcelable {

    /**
     * Reads fields in exactly the order writeToParcel writes them; any change to one side must be
     * mirrored in the other or later fields read shifted data.
     */
    constructor(source: Parcel) : this(
        source.readInt(),
        source.readInt(),
        source.readInt(),
        source.readString(),
        source.readString(),
        source.readString(),
        source.readString(),
        source.readString(),
        source.readString(),
        source.readFloat(),
        source.readFloat(),
        source.readInt(),
        source.readParcelable<Image>(Image::class.java.classLoader)
    )

    /**
     * Nullable strings and Image are written as-is, so a null Name or Image comes back as null
     * rather than a default.
     */
    override fun writeToParcel(dest: Parcel, flags: Int) {
        dest.writeInt(VenueID)
        dest.writeInt(AdminID)
        dest.writeInt(Type)
        dest.writeString(Name)
        dest.writeString(Street)
        dest.writeString(City)
        dest.writeString(State)
        dest.writeString(Zip)
        dest.writeString(Phone)
        dest.writeFloat(Latitude)
        dest.writeFloat(Longitude)
        dest.writeInt(Status)
        dest.writeParcelable(Image, flags)
    }

    override fun describeContents() = 0

    /**
     * The companion is named CREATOR so Android can find the static CREATOR field the Parcelable
     * contract requires.
     */
    companion object CREATOR : Parcelable.Creator<Venue> {
        override fun createFromParcel(source: Parcel): Venue = Venue(source)
        override fun newArray(size: Int): Array<Venue?> = arrayOfNulls(size)
    }
}
