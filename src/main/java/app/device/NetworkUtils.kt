package app.device

import java.net.Inet4Address
import java.net.Inet6Address
import java.net.NetworkInterface

/**
 * Network facts of the device for the player's health report.
 */
object NetworkUtils {

    /**
     * The first non-loopback address of an interface that is up: IPv4 when useIPv4, else IPv6
     * (without its zone suffix); an empty string when there is none.
     */
    @JvmStatic
    fun ipAddress(useIPv4: Boolean): String {
        return try {
            // A null interface list becomes empty through orEmpty; any exception while listing
            // interfaces or their addresses yields an empty string.
            NetworkInterface.getNetworkInterfaces()?.toList().orEmpty()
                .filter { it.isUp && !it.isLoopback }
                .flatMap { it.inetAddresses.toList() }
                .firstOrNull { !it.isLoopbackAddress && if (useIPv4) it is Inet4Address else it is Inet6Address }
                ?.hostAddress?.substringBefore('%') ?: ""
        } catch (e: Exception) {
            ""
        }
    }
}
