/*
 * Carries a message and a target IP address, and hands text to a UdpSender obtained for that
 * address. perform() sends the stored msg, while perform(message) sends the given text to the same
 * address. The class is parceled as two strings, message first, and a null string read back
 * becomes empty.
 */
package com.lormedor.common.retrofit.data.talsalia

import android.os.Parcel
import android.os.Parcelable
import device.UdpSender

data class TalsaLiaUDP(
        val msg: String,
        val ipAddress: String
):Parcelable {

    fun perform(){
        // When forAddress returns null, nothing is sent and no error is raised.
        val sender: UdpSender?= UdpSender.forAddress(ipAddress)
        sender?.send(msg)
    }
    fun perform(message: String){
        val sender: UdpSender?= UdpSender.forAddress(ipAddress)
        sender?.send(message)
    }
    override fun describeContents(): Int {
        return 0
    }

    override fun writeToParcel(parcel: Parcel, flags: Int) {
        parcel.writeString(msg)
        parcel.writeString(ipAddress)
    }

    companion object CREATOR : Parcelable.Creator<TalsaLiaUDP> {
        override fun createFromParcel(parcel: Parcel): TalsaLiaUDP {
            return TalsaLiaUDP(parcel.readString() ?: "",
                    parcel.readString() ?: "")
        }

        override fun newArray(size: Int): Array<TalsaLiaUDP?> {
            return arrayOfNulls(size)
        }
    }
}
