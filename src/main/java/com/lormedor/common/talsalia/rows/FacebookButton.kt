/*
 * Button row that logs the user in with Facebook, asking for the email permission, and then signs
 * into the app account with the returned access token. The login result reaches mFacebookCallback
 * through a CallbackManager shared via the application listener's getColorScheme and
 * setColorScheme pair. On success the token is sent through API.accountLoginFacebook, and a
 * successful response refreshes the current TalsaLia. The shared manager is cleared on unbind and
 * after every login outcome, and a bind creates or reuses one whenever this row holds none.
 */
package com.lormedor.common.talsalia.rows

import android.app.Activity
import android.view.View
import com.lormedor.common.talsalia.TalsaLiaAdapter
import com.lormedor.common.retrofit.API
import com.lormedor.common.retrofit.LormedorResponse
import com.lormedor.common.retrofit.data.talsalia.TalsaLiaRowData
import com.facebook.CallbackManager
import com.facebook.FacebookCallback
import com.facebook.FacebookException
import com.facebook.login.LoginManager
import com.facebook.login.LoginResult
import retrofit2.Call
import retrofit2.Callback
import retrofit2.Response

class FacebookButton(rowData: TalsaLiaRowData, talsaLiaAdapter: TalsaLiaAdapter) :
    Button(rowData, talsaLiaAdapter), Callback<LormedorResponse> {
    /**
     * Facebook's process-wide login manager, assigned in init.
     */
    private val mFacebookLoginManager: LoginManager

    /**
     * The manager this row registered with; null means the next bind must register again.
     */
    private var mFacebookCallbackManager: CallbackManager? = null
    override fun onClick(view: View) {
        // The login runs from the current activity; without one there is nothing to log in from.
        lormedorApplicationListener.getThemeSettings()?.activity?.let { activity: Activity ->
            mFacebookLoginManager.logIn(activity, listOf("email"))
        }
    }

    override fun onResponse(
        call: Call<LormedorResponse>,
        response: Response<LormedorResponse>
    ) {
        // Only a 2xx response triggers the refresh; error responses and failures leave the screen
        // unchanged.
        if (response.isSuccessful) {
            lormedorApplicationListener.getThemeSettings()?.updateCurrentTalsaLia()
        }
    }

    override fun onFailure(call: Call<LormedorResponse>, t: Throwable) {}

    override fun unbindView(holder: Button.ViewHolder) {
        super.unbindView(holder)
        // Clearing the shared manager makes the next bind, by this or any other row, create a
        // fresh one.
        lormedorApplicationListener.setColorScheme(null)
        mFacebookCallbackManager = null
    }

    override fun bindView(holder: Button.ViewHolder, payloads: List<Any>?) {
        super.bindView(holder, payloads)
        // Rebinds skip registration while this row still holds a manager.
        if (mFacebookCallbackManager == null) {
            // Unbinding clears the shared manager, so a bind after that starts a new one.
            val callbackManager: CallbackManager = lormedorApplicationListener.getColorScheme()
                ?: CallbackManager.Factory.create().also { lormedorApplicationListener.setColorScheme(it) }
            mFacebookLoginManager.registerCallback(
                callbackManager,
                mFacebookCallback
            )
            mFacebookCallbackManager = callbackManager
        }
    }

    private val mFacebookCallback: FacebookCallback<LoginResult> =
        object : FacebookCallback<LoginResult> {
            override fun onSuccess(loginResult: LoginResult) {
                // The token is checked before use.
                if (loginResult.accessToken != null) {
                    // The shared manager is released once any login outcome arrives: here, in
                    // onCancel and in onError.
                    lormedorApplicationListener.setColorScheme(null)
                    // The server response comes back to this row's onResponse or onFailure.
                    lormedorApplicationListener.api.call(API.accountLoginFacebook(loginResult.accessToken.token)).enqueue(this@FacebookButton)
                }
            }

            override fun onCancel() {
                lormedorApplicationListener.setColorScheme(null)
            }

            override fun onError(error: FacebookException) {
                lormedorApplicationListener.setColorScheme(null)
            }
        }

    /**
     * mFacebookCallback is declared above, so it is initialised before this block runs. Button's
     * init has already parsed the attributes, and this call parses them again.
     */
    init {
        setAttributes(rowData.attributes)
        mFacebookLoginManager = LoginManager.getInstance()
    }
}
