package com.lormedor.common.retrofit

import android.os.Parcel

import gg.a_2

import ia.h_2

/**
 * Moves JSON elements through a Parcel as their JSON text.
 */
object JsonElementParceler : a_2<h_2?> {

    override fun create(parcel: Parcel): h_2? {
        // A null or unparsable string comes back as null.
        return LormedorGson.parseOrNull(parcel.readString(), h_2::class.java)
    }

    override fun write(wrapper: h_2?, parcel: Parcel, flags: Int) {
        return parcel.writeString(LormedorGson.toString(wrapper))
    }
}
