/*
 * Wraps a Retrofit call and forwards the Call methods to it, but enqueue registers this object as
 * the callback and keeps the caller's callback for later. Each response updates app state before
 * it is passed on. A successful body is handled in order: auth token, venue id, layout and dialog
 * directives, then the log event. An error body is decoded with LormedorAPI.parseError and leads
 * to sign-out, a message dialog or a log line. execute returns the raw response without any of
 * this handling.
 */
package com.lormedor.common.retrofit

import android.accounts.NetworkErrorException
import app.base.AppSessionListener
import app.device.TalsaLiaThemeProvider
import app.talsalia.dialog.TalsaLiaDialogFragment
import app.talsalia.dialog.MessageDialogFragment
import logging.Logger
import com.lormedor.common.talsalia.TalsaLiaBottomSheet
import com.lormedor.common.prefs.VenuePrefs
import com.lormedor.common.retrofit.data.go.ErrorKt
import com.lormedor.common.retrofit.data.go.RBError
import java.io.IOException
import okhttp3.Request
import okio.Timeout
import retrofit2.Call
import retrofit2.Callback
import retrofit2.Response

class TalsaLiaCall(private val mDelegate: Call<TalsaliaResponse>, private val rbAppListener: AppSessionListener) :
        Call<TalsaliaResponse>, Callback<TalsaliaResponse> {
    /**
     * The lazy lookups run on first use, so the listener is asked for each object only when a
     * response or failure needs it.
     */
    private val helper: TalsaLiaThemeProvider by lazy { rbAppListener.getSessionData() }

    private val lormedorAPI: LormedorAPI by lazy { rbAppListener.getApi() }

    private val userPrefs: VenuePrefs by lazy { rbAppListener.getSettingsPrefs() }

    /**
     * Set only by enqueue, so clones and synchronous execute leave it null, and a null callback
     * means responses are processed but not passed on.
     */
    private var mCallback: Callback<TalsaliaResponse>? = null


    override fun timeout(): Timeout {
        // Returns a new 60-second timeout instead of the wrapped call's.
        return Timeout().timeout(60, java.util.concurrent.TimeUnit.SECONDS)
    }

    override fun clone(): TalsaLiaCall {
        // The clone wraps a clone of the delegate with the same listener; the stored caller
        // callback is not carried over.
        return TalsaLiaCall(mDelegate.clone(), rbAppListener)
    }

    override fun execute(): Response<TalsaliaResponse> {
        return mDelegate.execute()
    }

    override fun enqueue(callback: Callback<TalsaliaResponse>?) {
        // Stored before the delegate is enqueued, so it is in place when onResponse or onFailure
        // runs.
        mCallback = callback
        mDelegate.enqueue(this)
    }

    override fun isExecuted(): Boolean {
        return mDelegate.isExecuted()
    }

    override fun cancel() {
        mDelegate.cancel()
    }

    override fun isCanceled(): Boolean {
        return mDelegate.isCanceled()
    }

    private fun handleVenueID(response: TalsaliaResponse) {
        // A null venue_id leaves the preference untouched; a positive id is stored, and 0 or a
        // negative id clears it.
        if (response.venueID != null) {
            if (response.venueID > 0) {
                userPrefs.setVenueId(response.venueID)
            } else {
                userPrefs.clearVenueId()
            }
        }
    }


    private fun handleAuthToken(response: TalsaliaResponse) {
        // A null auth_token keeps the current token.
        when {
            // The literal "logout" ends the session instead of being passed to setToken.
            response.authToken == "logout" -> {
                rbAppListener.getSessionData().onSessionExpired()
            }
            response.authToken != null -> {
                rbAppListener.setToken(response.authToken)
            }
        }
    }

    private fun handleData(response: TalsaliaResponse) {
        if (response.talsalia != null) {

            if (response.talsalia.appearance != null) {
                // The appearance has to be applied first, because the background colour is then
                // read from the bg_color entry of that appearance.
                rbAppListener.getTalsaLiaAppearance().setAppearance(response.talsalia.appearance!!, rbAppListener)
                rbAppListener.getThemeSettings()?.setTalsaLiaBackground(rbAppListener.getTalsaLiaAppearance().getColor("bg_color"))
            }

            if (response.talsalia.topBar != null) {
                rbAppListener.getThemeSettings()?.setTopBar(response.talsalia.topBar)
            }

            if (response.talsalia.tabBar != null) {
                rbAppListener.getThemeSettings()?.buildTabBar(response.talsalia.tabBar, null)
            }


            // A missing host becomes empty, so setUrlHost is never called with an empty value.
            val urlHost = response.talsalia.urlHost?:""

            if (urlHost.isNotEmpty()) {
                rbAppListener.setUrlHost(urlHost)
            }


            if(response.talsalia.presentationStyle != null) {
                // Style names match ignoring case: "modal" pushes a dialog, "menu" pushes a bottom
                // sheet, and any other value pushes nothing.
                if ("modal".equals(response.talsalia.presentationStyle, true)) {
                    rbAppListener.getThemeSettings()?.pushDialogFragment(TalsaLiaDialogFragment.newWithTalsaLia(response.talsalia))
                } else if ("menu".equals(response.talsalia.presentationStyle, true)) {
                    rbAppListener.getThemeSettings()
                        ?.pushDialogFragment(TalsaLiaBottomSheet.newInstance(response.talsalia))
                }
            }

            if (response.talsalia.shouldDismiss) {
                rbAppListener.getThemeSettings()?.clearDialogFragment()
            }

            // evict api cache
            if (response.talsalia.shouldClearCache) {
                lormedorAPI.clearCache()
            }

            // update current feed
            if (response.talsalia.shouldReload) {
                rbAppListener.getThemeSettings()?.updateCurrentTalsaLia()
            }
        } else {
            // A successful response without a talsalia section is logged as an error, not thrown.
            Logger.logError(NetworkErrorException("Response has no Data"))
        }
    }

    private fun handleLog(response: TalsaliaResponse) {
        response.log?.perform(rbAppListener)
    }

    private fun handleUnsuccessfulResponse(response: Response<*>?) {
        if (response != null) {
            val rbError: RBError? = LormedorAPI.parseError(response)

            if (rbError?.error != null) {
                // The first matching branch wins: the invalid-user code ends the session even when
                // a user message exists, and a description is logged only when there is no
                // message.
                when {
                    // if the rbError code is 4, the app needs to sign in again
                    rbError.error.errorCode == ErrorKt.RB_ERROR_CODE_INVALID_USER -> {
                        helper.onSessionExpired()
                    }

                    // if there is a message to show, show it
                    rbError.error.userMessage != null -> {
                        rbAppListener.getThemeSettings()?.pushDialogFragment(
                            MessageDialogFragment.newInstance(rbError.error.userMessage!!)
                        )
                    }

                    // otherwise log the error description
                    rbError.error.description != null -> {
                        Logger.logError("${rbError.error.description}")
                    }
                }

            }
        }
    }

    override fun onFailure(call: Call<TalsaliaResponse>, t: Throwable) {
        // IOExceptions such as network failures are logged as warnings and anything else as
        // errors; either way the progress indicator is hidden and the caller is notified.
        when(t){
            is IOException -> {Logger.logWarning(t)}
            else -> {Logger.logError(t)}
        }
        helper.hideProgress()
        mCallback?.onFailure(call, t)
    }

    override fun onResponse(call: Call<TalsaliaResponse>, response: Response<TalsaliaResponse>) {
        helper.hideProgress()
        // If a successful response has a null body, all handling is skipped, but the caller is
        // still notified below.
        if (response.isSuccessful) {
            response.body()?.apply {
                // set or clear the auth token
                handleAuthToken(this)

                // set or clear the selected venue
                handleVenueID(this)

                // process the response elements
                handleData(this)

                // execute logging directive
                handleLog(this)
            }
        } else {
            handleUnsuccessfulResponse(response)
        }
        // The caller's callback runs only after app state has been updated, for both successful
        // and unsuccessful responses.
        mCallback?.onResponse(call, response)
    }

    override fun request(): Request {
        return mDelegate.request()
    }

}
