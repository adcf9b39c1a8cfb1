// Stand-in for a Spotify sign-in service (no Spotify SDK is served here): answers as a cancelled sign-in unless a test supplies a code.
package device

import com.lormedor.common.base.activity.TalsaliaActivityListener
import io.reactivex.Single

/**
 * Supplies the Spotify authorization code for the "spotify_auth_code" variable parameter: the
 * code a test's own call puts in [authorizationCode]; without one the parameter is left unset (an
 * empty map), as after a cancelled sign-in.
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
