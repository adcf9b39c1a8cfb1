/*
 * Adds app, device and user identification headers to each request passing through an OkHttp
 * client. Version, name, platform, build and device id are read once when the interceptor is
 * constructed. Screen width is computed on first use. Theme height, Firebase token, user key and
 * player venue are read again for every request, so changes to them apply without recreating the
 * interceptor. Optional headers are added only when their value is non-null.
 */
package com.lormedor.common.retrofit

import android.provider.Settings
import app.base.AppSessionListener
import com.google.android.gms.tasks.Tasks
import com.lormedor.common.mediaplayer.RBMediaPlayerService
import java.util.concurrent.ExecutionException
import logging.Logger
import okhttp3.Interceptor
import okhttp3.Response

class LormedorInterceptor(private val rbAppListener: AppSessionListener) : Interceptor {

    private val appVersion = rbAppListener.getAppVersion()
    private val talsaliaVersion = rbAppListener.getTalsaliaVersion()
    private val appName = rbAppListener.getAppShortName()
    private val appFlavor = rbAppListener.getPlatform()
    private val appBuild = rbAppListener.getBuildNumber()
    private val deviceID = Settings.Secure.getString(rbAppListener.getContext().contentResolver, "android_id")

    /**
     * Width in density-independent units, truncated; for example, 1080 px at density 2.625 gives
     * 411.
     */
    private val screenWidth by lazy {
        val dm = rbAppListener.getContext().resources.displayMetrics
        (dm.widthPixels/dm.density).toInt().toString()
    }

    override fun intercept(chain: Interceptor.Chain): Response {
        val original = chain.request()

        val newRequestBuilder = original.newBuilder()
            .addHeader("platform", "android")
            .addHeader("app-version", appVersion)
            .addHeader("talsalia-version", talsaliaVersion)
            .addHeader("app", appName)
            .addHeader("app-flavor", appFlavor)
            .addHeader("build", appBuild)
            .addHeader("talsalia-height", rbAppListener.getThemeSettings()?.talsaliaHeight.toString())
            .addHeader("talsalia-width", screenWidth)

        // Firebase
        rbAppListener.getFirebaseAuth().currentUser?.let { rbUser ->
            try {
                // Blocks the calling thread until Firebase returns the token; false reuses a
                // cached token unless it has expired.
                Tasks.await(rbUser.getIdToken(false)).token?.let {
                    newRequestBuilder.addHeader("auth-token", it)
                }
            } catch (e: ExecutionException) {
                Logger.log(e)
            }
        }

        rbAppListener.getSettingsPrefs().getUserKey()?.let {
            newRequestBuilder.addHeader("authKey", it)
        }

        // The secure setting can be null, in which case no device-id header is sent.
        deviceID?.let {
            newRequestBuilder.addHeader("device-id", it)
        }

        // local-player is sent only while a media player service instance exists and a venue id is
        // stored.
        if(RBMediaPlayerService.getInstance() != null)
            rbAppListener.getPrefs().getPlayerVenueId()?.let {
                newRequestBuilder.addHeader("local-player", it)
            }

        return chain.proceed(newRequestBuilder.build())
    }

}
