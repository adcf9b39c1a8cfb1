/*
 * Contract that the Application object implements so activities can reach shared services: the API
 * client, auth token and account state, Firebase auth, preferences, a helper, and app identity and
 * version values. Activities get it by casting their application, so an Application that does not
 * implement it makes that cast throw ClassCastException. RBTalsaLiaActivity writes itself into
 * rbActivityListener in onCreate and clears it in onDestroy, so the property holds the last
 * created activity that is still alive, or null.
 */
package com.lormedor.common

import android.content.Context
import com.google.firebase.auth.FirebaseAuth
import com.lormedor.common.base.activity.RBTalsaLiaActivityListener
import com.lormedor.common.talsalia.interfaces.TalsaLiaAppListener
import com.lormedor.common.prefs.AppPrefs
import com.lormedor.common.prefs.UserPrefs
import com.lormedor.common.retrofit.LormedorAPI
import com.lormedor.common.retrofit.data.go.Account
import com.lormedor.common.retrofit.data.talsalia.TalsaLiaAction
import com.lormedor.common.util.Helper
import com.facebook.CallbackManager
import io.reactivex.Observable

interface RBAppListener: TalsaLiaAppListener {
    val context: Context
    val mainActivityClass: Class<*>
    /**
     * RBTalsaLiaActivity calls hideProgress on this helper when the registered activity is
     * destroyed.
     */
    val helper: Helper
    val isDebug: Boolean
    /**
     * RBTalsaLiaActivity enqueues a credits-redeem call on this client after a barcode scan
     * succeeds.
     */
    val lormedorAPI: LormedorAPI
    val authTokenObservable: Observable<String>
    var authToken: String?
    val account: Account?
    var rbActivityListener: RBTalsaLiaActivityListener?
    fun startMainActivity()
    fun updateLormedorUser()
    val firebaseAuth: FirebaseAuth
    val hasUser: Boolean
    /**
     * Nullable; RBTalsaLiaActivity forwards unhandled activity results to it only when it is set.
     */
    var facebookCallbackManager: CallbackManager?
    val linkedServicesType: Number
    val userPrefs: UserPrefs
    val appPrefs: AppPrefs
    fun signInWithAuthToken(token: String)
    fun onAPIChange(apiName: String)
    fun restartMainActivity()
    val initAction: TalsaLiaAction
    fun onInitAuthKeyReceived()
    val publishableStripeAPIKey: String?
    val appId: String
    val appName: String
    fun getAppVersion(): String
    val appFlavor: String
    val appBuild: String
}
