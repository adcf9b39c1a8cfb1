/*
 * Gathers device health values for reporting. Most properties are getters evaluated on every read
 * through HealthParamsProvider or NetworkUtils. platform and firmware are fixed at construction,
 * with firmware being the SDK level as a string, for example "33".
 */
package com.lormedor.common.retrofit

import android.os.Build

import app.device.NetworkUtils

class HealthParams(private val provider: HealthParamsProvider) {
    val freeSpace: Long
        get() {
            return provider.getHealthParamFreeSpace()
        }

    val volume: Int
        get() {
            return provider.getHealthParamVolume()
        }
    val platform: String = "android"
    val appVersion: String
        get() {
            return provider.getHealthParamAppVersion()
        }
    val connectionType: String
        get() {
            return provider.getHealthParamConnectionType()
        }
    val firmware: String = Build.VERSION.SDK_INT.toString()
    val ipAddress: String
        get() {
            return NetworkUtils.ipAddress(true)
        }
}
