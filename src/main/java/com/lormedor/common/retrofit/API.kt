/*
 * Builds request descriptors for the backend. Endpoint actions carry a versioned path such as
 * v4/dj/init. Parameter-style actions carry their inputs in a map; the v3 login returns only that
 * map, with no TalsaLiaAction around it. The object also holds numeric user checkpoint codes for
 * installed-app checks.
 */
package com.lormedor.common.retrofit

import com.lormedor.common.retrofit.data.talsalia.TalsaLiaAction

/**
 * Builds TalsaLiaAction requests; an empty path means the action is picked by the "a" parameter.
 */
object API {
    fun djInit(): TalsaLiaAction {
        return TalsaLiaAction("v4/dj/init")
    }

    fun remoteInit(): TalsaLiaAction {
        return TalsaLiaAction("v4/remote/init")
    }

    /**
     * The credit code is sent unchanged as parameter "c".
     */
    fun creditsRedeem(c: String): TalsaLiaAction {
        return TalsaLiaAction(
            path = "",
            params = mapOf(
                "a" to "credits.redeem",
                "c" to c,
            )
        )
    }

    /**
     * The Facebook access token is sent as parameter "sAccessToken".
     */
    fun accountLoginFacebook(sAccessToken: String): TalsaLiaAction {
        return TalsaLiaAction(
            path = "",
            params = mapOf(
                "a" to "account.login_facebook",
                "sAccessToken" to sAccessToken
            )
        )
    }

    // accountFCMSetToken
    fun accountFCMSetToken(token: String?): TalsaLiaAction {
        // A null token yields an empty parameter map, so the request carries no "token" entry at
        // all.
        return TalsaLiaAction(
            "/v4/account/set_fcm_token",
            HashMap<String, String>().apply {
                token?.let {
                    put("token", it)
                }
            }
        )
    }

    // V3
    fun accountLoginv3(
        sEmail: String,
        sPassword: String,
        idDevice: String,
    ): Map<String, String> {
        // The result is a bare parameter map rather than a TalsaLiaAction, so the caller must send
        // it by some other route than the builders above.
        return mapOf(
            "a" to "account.login",
            "sEmail" to sEmail,
            "sPassword" to sPassword,
            "idDevice" to idDevice,
        )
    }

    /**
     * The codes are hexadecimal and not listed in order: 0x0024 is 36 and 0x0030 is 48, and some
     * values in between are skipped.
     */
    const val UserCheckpointFacebookAndroidInstalled = 0x0024
    const val UserCheckpointSoundCloudAndroidInstalled = 0x001b
    const val UserCheckpointPandoraAndroidInstalled = 0x001a
    const val UserCheckpointAndroidInstalledAppsChecked = 0x0017
    const val UserCheckpointRdioAndroidInstalled = 0x0018
    const val UserCheckpointBeatsAndroidInstalled = 0x0019
    const val UserCheckpointIHeartRadioAndroidInstalled = 0x001d
    const val UserCheckpointRhapsodyAndroidInstalled = 0x001c
    const val UserCheckpointDraftKingsAndroidInstalled = 0x001e
    const val UserCheckpointFanDuelAndroidInstalled = 0x001f
    const val UserCheckpointAMIAndroidInstalled = 0x0020
    const val UserCheckpointTouchTunesAndroidInstalled = 0x0021
    const val UserCheckpointBWWAndroidInstalled = 0x0022
    const val UserCheckpointPaneraAndroidInstalled = 0x0023
    const val UserCheckpointTwitterAndroidInstalled = 0x0025
    const val UserCheckpointSpotifyAndroidInstalled = 0x0026
    const val UserCheckpointManagerAndroidInstalled = 0x0027
    const val UserCheckpointVenmoAndroidInstalled = 0x0030
    const val UserCheckpointAppleMusicInstalledAndroid = 0x0033
    const val UserCheckpointInstagramAndroidInstalled = 0x002c
    const val UserCheckpointSnapchatAndroidInstalled = 0x002e
}
