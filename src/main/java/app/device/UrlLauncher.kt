/*
 * Opens links from the app: http and https URLs go to a Custom Tab, and any other scheme goes to
 * an activity that handles ACTION_VIEW for it. With no activity on screen, it launches from the
 * application context with FLAG_ACTIVITY_NEW_TASK.
 */
package app.device

import android.content.Intent
import android.content.pm.PackageManager
import android.net.Uri
import androidx.browser.customtabs.CustomTabsIntent
import app.base.AppSessionListener

class UrlLauncher (private val listener: AppSessionListener){

    /**
     * Tries the URLs in order and stops at the first one that opens; a null or empty list does
     * nothing.
     */
    fun openFirstUrl(urls:List<String>?){
        urls?.forEach {
            val opened = openUrl(it)
            if(opened){
                return
            }
        }
    }

    fun openUrl(url:String):Boolean{
        val uri = Uri.parse(url)
        // A URL without a scheme is never opened, and the method returns false.
        uri.scheme?.let {
            if(it == httpScheme || it == httpsScheme) {
                val builder = CustomTabsIntent.Builder()
                val customTabsIntent = builder.build()
                listener.activityHost?.activity?.let {
                    // Assigning flags replaces any flags already on the intent instead of adding
                    // to them.
                    customTabsIntent.intent.flags = Intent.FLAG_ACTIVITY_NO_HISTORY
                    customTabsIntent.launchUrl(listener.activityHost?.activity?:listener.context, Uri.parse(url))
                }?:run{
                    customTabsIntent.intent.flags = Intent.FLAG_ACTIVITY_NEW_TASK
                    customTabsIntent.launchUrl(listener.context, Uri.parse(url))
                }
                return true
            }
            val intent = if(it == appSchemeAlt){
                Intent(Intent.ACTION_VIEW, uri)
            }else if(it == appScheme){
                Intent(Intent.ACTION_VIEW, uri)
            }else{
                Intent(Intent.ACTION_VIEW, uri)
            }
            // Returns true only when some activity matches; otherwise nothing starts and the
            // method falls through to false.
            val list = listener.context.packageManager.queryIntentActivities(intent, PackageManager.MATCH_DEFAULT_ONLY)
            if(list.size > 0) {
                listener.activityHost?.activity?.let {
                        listener.activityHost?.activity?.startActivity(intent)
                }?: run {
                    intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK)
                        listener.context.startActivity(intent)
                }
                return true
            }
        }
        return false
    }

    companion object{
        val appScheme = "rqbt"
        val appSchemeAlt = "rqbta"
        private val httpScheme = "http"
        private val httpsScheme = "https"
    }
}
