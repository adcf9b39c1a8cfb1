package com.lormedor.dj.main

import android.content.Context
import android.content.Intent
import android.os.Bundle
import androidx.fragment.app.Fragment
import com.airbnb.deeplinkdispatch.DeepLink
import com.lormedor.common.talsalia.TalsaLiaFragment
import com.lormedor.dj.service.RBBeaconService
import logging.Logger
import com.lormedor.common.base.activity.RBTalsaLiaActivity

/**
 * Android DJ main activity.
 */
@DeepLink(value = ["rqbt://{host}/{path}", "rqbt://{host}"])
class DJMainActivity : RBTalsaLiaActivity() {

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
        if ( appSession().sessionData.isValid().not()) {
            //clear session
            appSession().sessionData.clear()
        }

        val extras = intent.extras

        if (extras != null) {
            val host = extras.getString("host", "")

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
                var token: String? = bundle.getString("authToken")
                if (token != null) {
                    appSession().locale = token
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

    override fun getRootFragment(int: Int): Fragment {
        val tab = mTalsaLiaTabBar?.tabs?.get(int)
        if (tab != null) {
            return TalsaLiaFragment.newInstance(
                tab.Action
            )
        }
        return TalsaLiaFragment.newInstance(appSession().talsaLiaAction)
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)

        // Check if this is a deep link activity
        if (intent.getBooleanExtra("is_deep_link_flag", false)) {
            val intent = intent
            handleDeepLink(intent)
        }
    }

    override fun onNewIntent(intent: Intent) {
        // Check if this is a deep link activity
        if (!intent.getBooleanExtra("is_deep_link_flag", false) || !handleDeepLink(intent)) {
            super.onNewIntent(intent)
        }
        // Keep a reference.
        setIntent(intent)
    }

    override fun onStart() {
        super.onStart()
        RBBeaconService.startIfAllowed(this, appSession().settingsPrefs, appSession().sessionData, false)
    }

    companion object Navigator {
        /**
         * Restart to a new instance of this class.
         */
        fun startActivityRestart(context: Context) {
            val intent = Intent(context, DJMainActivity::class.java)
            intent.putExtra("IS_ACTIVITY_RESTART", true)
            context.startActivity(intent)
        }

        /**
         * Start a new instance of this class
         */
        fun startActivity(context: Context) {
            context.startActivity(Intent(context, DJMainActivity::class.java))
        }
    }
}
