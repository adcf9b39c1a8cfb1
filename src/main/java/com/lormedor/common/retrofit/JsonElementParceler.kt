/*
 * Writes a nullable JsonElement into a Parcel as its JSON string through LormedorGson and reads it
 * back with LormedorGson.parseOrNull.
 */
package com.lormedor.common.retrofit

import android.os.Parcel

import com.google.gson.JsonElement
import kotlinx.parcelize.Parceler

object JsonElementParceler : Parceler<JsonElement?> {

    override fun create(parcel: Parcel): JsonElement? {
        return LormedorGson.parseOrNull(parcel.readString(), JsonElement::class.java)
    }

    override fun JsonElement?.write(parcel: Parcel, flags: Int) {
        return parcel.writeString(LormedorGson.toString(this))
    }
}
