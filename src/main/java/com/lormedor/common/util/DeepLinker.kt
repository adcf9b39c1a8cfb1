/*
 * Opens links for the app. The list overload tries each string in order and stops at the first one
 * the single-string overload handles. The single-string overload sends http and https links to a
 * Custom Tab and sends every other scheme to whatever activity resolves an ACTION_VIEW intent.
 * Each launch uses the current activity from RBAppListener when there is one, and otherwise the
 * application context with FLAG_ACTIVITY_NEW_TASK.
 */
package com.lormedor.common.util

import android.content.ActivityNotFoundException
import android.content.Intent
import android.content.pm.PackageManager
import android.net.Uri

import androidx.browser.customtabs.CustomTabsIntent

import com.lormedor.common.RBAppListener

class DeepLinker(private val rbAppListener: RBAppListener) {

    /**
     * Tries the market: URI first; if no app handles it, the ActivityNotFoundException leads to
     * the web store page for the same package name.
     */
    private fun sendToPlayStore(packageName: String) {
        try {
            rbAppListener.context.startActivity(Intent(Intent.ACTION_VIEW, Uri.parse("market://details?id=$packageName")))
        } catch (ex: ActivityNotFoundException) {
            rbAppListener.context.startActivity(Intent(Intent.ACTION_VIEW, Uri.parse("http://play.google.com/store/apps/details?id=$packageName")))
        }

    }

    fun dispatchDeeplink(deeplink: List<String>?) {

        if (deeplink != null) {
            for (link in deeplink) {
                val didDispatch = dispatchDeeplink(link)
                if (didDispatch)
                    break
            }
        }


    }

    fun dispatchDeeplink(url: String): Boolean {
        // Uri.parse does not validate, so a string with no "scheme:" part yields a null scheme and
        // the method returns false.
        val uri = Uri.parse(url)
        if (uri.scheme != null) {
            val scheme = uri.scheme

            // The match is exact and case-sensitive, so "HTTPS" is not treated as web and goes on
            // to the activity lookup below.
            val isWeb: Boolean = scheme == HTTP_SCHEME || scheme == HTTPS_SCHEME

            if (isWeb) {
                val customTabsIntent = CustomTabsIntent.Builder().build()

                if (rbAppListener.rbActivityListener?.activity != null) {
                    // setFlags replaces any existing intent flags; with NO_HISTORY the tab does
                    // not stay on the back stack once the user leaves it.
                    customTabsIntent.intent.setFlags(Intent.FLAG_ACTIVITY_NO_HISTORY)
                    customTabsIntent.launchUrl(rbAppListener.rbActivityListener?.activity ?: rbAppListener.context, Uri.parse(url))
                } else {
                    // A start from a non-activity context needs NEW_TASK.
                    customTabsIntent.intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK)
                    customTabsIntent.launchUrl(rbAppListener.context, Uri.parse(url))
                }
                return true
            }

            val intent: Intent

            // All three branches build the same ACTION_VIEW intent, so manager, client and other
            // schemes behave alike today.
            if (scheme == MANAGER_SCHEME) {
                intent = Intent(Intent.ACTION_VIEW, uri)
            } else if (scheme == CLIENT_SCHEME) {
                intent = Intent(Intent.ACTION_VIEW, uri)
            } else {
                intent = Intent(Intent.ACTION_VIEW, uri)
            }

            val packageManager = rbAppListener.context.packageManager
            // Checking for a handler first means an unhandled scheme returns false instead of
            // throwing, which lets the list overload try the next link.
            if (packageManager.queryIntentActivities(intent, PackageManager.MATCH_DEFAULT_ONLY).size > 0) {

                if (rbAppListener.rbActivityListener?.activity != null) {

                    rbAppListener.rbActivityListener?.activity?.startActivity(intent)

                } else {

                    // addFlags keeps any flags already set, unlike setFlags above.
                    intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK)
                    rbAppListener.context.startActivity(intent)

                }

                return true
            }
        }
        return false
    }

    companion object {

        val CLIENT_SCHEME = "rqbt"
        /**
         * Gives "rqbta".
         */
        val MANAGER_SCHEME = CLIENT_SCHEME + "a"

        private val HTTPS_SCHEME = "https"

        private val HTTP_SCHEME = "http"
    }

}
