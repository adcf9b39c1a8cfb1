package app.device

import android.content.Context
import android.net.wifi.WifiManager

/**
 * The device's own IPv4 address on the local network, used to find the subnet to scan.
 */
object NetworkAddress {

    /**
     * The Wi-Fi address when Wi-Fi is connected, else the first non-loopback IPv4 address of any
     * interface that is up; an empty string when none is known.
     */
    fun ipAddress(context: Context): String {
        val wifi = context.applicationContext.getSystemService(Context.WIFI_SERVICE) as? WifiManager
        @Suppress("DEPRECATION")
        val wifiIp = wifi?.connectionInfo?.ipAddress ?: 0
        // Zero means no Wi-Fi address. For example, 0x0100A8C0 reads low byte first and gives
        // 192.168.0.1.
        if (wifiIp != 0) {
            // The platform stores the address little-endian.
            return "${wifiIp and 0xff}.${wifiIp shr 8 and 0xff}.${wifiIp shr 16 and 0xff}.${wifiIp shr 24 and 0xff}"
        }
        // The fallback can still return an empty string when no interface has an IPv4 address.
        return NetworkUtils.ipAddress(true)
    }
}
