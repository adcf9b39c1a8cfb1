/*
 * Holds one venue record whose fields Gson fills from the JSON keys named in each annotation, and
 * lets that record be passed between Android components as a Parcel. writeToParcel writes the
 * fields in declaration order, and the Parcel constructor reads them back in that same order. The
 * CREATOR companion is what Android calls to rebuild a Venue from a Parcel, through that
 * constructor.
 */
package com.lormedor.common.retrofit.data.go

import android.os.Parcel
import android.os.Parcelable
import com.google.gson.annotations.SerializedName

data class Venue(
    @SerializedName("venue_id") val venueID: Int = 0,
    @SerializedName("admin_id") val adminID: Int = 0,
    @SerializedName("type") val type: Int = 0,
    @SerializedName("name") val name: String? = null,
    @SerializedName("street") val street: String? = null,
    @SerializedName("city") val city: String? = null,
    @SerializedName("state") val state: String? = null,
    @SerializedName("zip") val zip: String? = null,
    @SerializedName("phone") val phone: String? = null,
    @SerializedName("latitude") val latitude: Float = 0f,
    @SerializedName("longitude") val longitude: Float = 0f,
    @SerializedName("status") val status: Int = 0,
    @SerializedName("image") val image: Image? = null
) : Parcelable {

    /**
     * The reads must match writeToParcel exactly in order and type, or every later field is read
     * from the wrong bytes; readString can return null, which the nullable fields accept.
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

    override fun writeToParcel(dest: Parcel, flags: Int) {
        dest.writeInt(venueID)
        dest.writeInt(adminID)
        dest.writeInt(type)
        dest.writeString(name)
        dest.writeString(street)
        dest.writeString(city)
        dest.writeString(state)
        dest.writeString(zip)
        dest.writeString(phone)
        dest.writeFloat(latitude)
        dest.writeFloat(longitude)
        dest.writeInt(status)
        // A null image is written as a null marker, so it comes back as null.
        dest.writeParcelable(image, flags)
    }

    /**
     * Zero means the parcel carries no file descriptors.
     */
    override fun describeContents() = 0

    /**
     * Naming the companion CREATOR gives Venue the static CREATOR field that Android looks up when
     * unparcelling.
     */
    companion object CREATOR : Parcelable.Creator<Venue> {
        override fun createFromParcel(source: Parcel): Venue = Venue(source)
        override fun newArray(size: Int): Array<Venue?> = arrayOfNulls(size)
    }
}
