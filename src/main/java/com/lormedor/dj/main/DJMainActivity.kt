package com.lormedor.dj.main

import android.content.Context
import android.content.Intent
import android.os.Bundle
import androidx.fragment.app.Fragment
import com.airbnb.deeplinkdispatch.DeepLink
import com.airbnb.deeplinkdispatch.DeepLinkEntry
import com.lormedor.common.talsalia.TalsaLiaFragment
import com.lormedor.common.talsalia.TalsaLiaActivityKt
import com.lormedor.dj.service.RBBeaconService
import logging.Logger
import com.lormedor.common.base.activity.RBTalsaLiaActivity

/**
 * Android DJ main activity.
 */
@DeepLink(value = ["rqbt://{host}/{path}", "rqbt://{host}"])
class DJMainActivity : RBTalsaLiaActivity() {

    /**
     * Accepts only "0" to "4". Anything else throws NumberFormatException, including a null
     * string, which becomes "null", and handleDeepLinkPath catches it.
     */
    private fun parseTabIndex(string: String?): Int {
        return when (Integer.parseInt(string.toString())) {
            0 -> 0
            1 -> 1
            2 -> 2
            3 -> 3
            4 -> 4
            else -> throw NumberFormatException("Not a tab index")
        }
    }

    private fun handleDeepLink(intent: Intent): Boolean {
        // An invalid session is cleared on every deep link, before the host is checked.
        if ( appSession().sessionData.isValid().not()) {
            //clear session
            appSession().sessionData.clear()
        }

        val extras = intent.extras

        if (extras != null) {
            val host = extras.getString("host", "")

            // Any other host returns false, so onNewIntent passes the intent to the base activity.
            if (host == "main") {
                return handleDeepLinkPath(extras)
            }
        }

        return false
    }

    private fun handleDeepLinkPath(bundle: Bundle): Boolean {
        val path = bundle.getString("path", "")

        when (path) {
            null -> return false

            "tab" -> try {
                mBottomBar.selectTabAtPosition(
                    parseTabIndex(
                        bundle.getString(
                            "id",
                        ),
                    ),
                )
            } catch (ex: NumberFormatException) {
                Logger.logException(ex)
            } catch (ex: IndexOutOfBoundsException) {
                Logger.logException(ex)
            }

            "provider_login" -> {
                // The token is stored when present, but false is returned so the intent still
                // reaches the base activity.
                var token: String? = bundle.getString("authToken")
                if (token != null) {
                    appSession().token = token
                }
                return false
            }

            "logout" -> {
                appSession().sessionData.clear()
            }

            else -> return false
        }

        return true
    }

    override fun getRootFragment(position: Int): Fragment {
        // If the tab bar, its tab list or the tab is null, the root fragment falls back to the
        // session's home action.
        val tab = mTalsaLiaTabBar?.tabs?.get(position)
        if (tab != null) {
            return TalsaLiaFragment.newInstance(
                tab.action
            )
        }
        return TalsaLiaFragment.newInstance(appSession().talsaLiaAction)
    }

    /**
     * What DeepLinkDispatch's generated handler does for the @DeepLink templates above (no annotation
     * processor runs here): a VIEW uri that matches one gets its placeholders and query as extras.
     */
    private fun Intent.addDeepLinkExtras() {
        // Non-VIEW intents and intents without data are left unchanged. Templates are tried in
        // order, so a URI with a path matches the two-segment template first.
        val uri = data?.takeIf { action == Intent.ACTION_VIEW }?.toString() ?: return
        val entry = listOf("rqbt://{host}/{path}", "rqbt://{host}").map { DeepLinkEntry(it, DeepLinkEntry.Type.CLASS, DJMainActivity::class.java, null) }
            .firstOrNull { it.matches(uri) } ?: return
        // Template placeholders such as host and path become string extras, then every query
        // parameter, then the deep-link flag and the full URI.
        entry.getParameters(uri).forEach { (key, value) -> putExtra(key, value) }
        data?.let { d -> d.queryParameterNames.forEach { putExtra(it, d.getQueryParameter(it)) } }
        putExtra(DeepLink.IS_DEEP_LINK, true).putExtra(DeepLink.URI, uri)
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        intent.addDeepLinkExtras()
        super.onCreate(savedInstanceState)
        // Google Pay readiness sets the flag the client_pay variable param sends.
        app.device.GooglePayHelper(appSession(), appSession().prefs).checkGooglePayReady()

        // Check if this is a deep link activity
        if (intent.getBooleanExtra("is_deep_link_flag", false)) {
            handleDeepLink(intent)
        }
    }

    override fun onNewIntent(intent: Intent) {
        intent.addDeepLinkExtras()
        // Check if this is a deep link activity
        if (!intent.getBooleanExtra("is_deep_link_flag", false) || !handleDeepLink(intent)) {
            // The base activity only gets the intent when it is not a deep link or handleDeepLink
            // declined it.
            super.onNewIntent(intent)
        }
        // Keep a reference.
        setIntent(intent)
    }

    override fun onStart() {
        super.onStart()
        // Runs on every start, with false where DJApplication.didEnterRegion passes true.
        RBBeaconService.startIfAllowed(this, appSession().settingsPrefs, appSession().sessionData, false)
    }

    companion object Navigator {
        /**
         * Restart to a new instance of this class.
         */
        fun startActivityRestart(context: Context) {
            val intent = Intent(context, DJMainActivity::class.java)
            // Uses the caller's context without FLAG_ACTIVITY_NEW_TASK, so it needs an activity
            // context such as the one clearSession passes.
            intent.putExtra(TalsaLiaActivityKt.IS_ACTIVITY_RESTART, true)
            context.startActivity(intent)
        }

        /**
         * Start a new instance of this class
         */
        fun startActivity(context: Context) {
            // From a non-activity context (the Application) Android needs a new task.
            context.startActivity(Intent(context, DJMainActivity::class.java).addFlags(Intent.FLAG_ACTIVITY_NEW_TASK))
        }
    }
}
