package device

import com.lormedor.common.base.activity.TalsaliaActivityListener
import io.reactivex.Single

/**
 * Supplies the Spotify authorization code for the "spotify_auth_code" variable parameter. No
 * Spotify sign-in SDK is part of this build, so the code comes from [authorizationCode], which
 * the sign-in flow (or a test) sets; without one the parameter is left unset (an empty map), as
 * after a failed login.
 */
object SpotifyLoginHandler {

    @JvmStatic
    @Volatile
    var authorizationCode: String? = null

    @JvmStatic
    fun makeLogin(host: TalsaliaActivityListener, resultKey: String): Single<Map<String, String>> =
        Single.fromCallable {
            authorizationCode?.let { mapOf(resultKey to it) } ?: emptyMap()
        }
}
