/*
 * Utilities built on the shared RBAppListener: image URL building, connection type, auth and user
 * checks, one progress dialog, and login and logout. Image URLs need a compressed-image dictionary
 * kept in mCompressedImageDictionary and in appPrefs. getCompressedDictionaryObservable loads it
 * from prefs, or from the network inside a Single. getImageUrl loads it from prefs, or by blocking
 * on an AsyncTask for up to 10 seconds. Both paths set the field and save to prefs, so whichever
 * runs first serves the other. showProgress and hideProgress share mProgressDialog, so at most one
 * dialog instance is held.
 */
package com.lormedor.common.util

import android.app.Activity
import android.app.ProgressDialog
import android.content.Context
import android.content.pm.PackageManager
import android.net.ConnectivityManager
import android.os.AsyncTask

import com.lormedor.common.R
import com.lormedor.common.RBAppListener
import com.lormedor.common.mediaplayer.RBMediaPlayerService
import com.lormedor.common.retrofit.data.ImageUrlCompressed
import com.lormedor.common.retrofit.data.UrlDictEntry

import io.reactivex.Single

import java.io.IOException
import java.util.concurrent.ExecutionException
import java.util.concurrent.TimeUnit
import java.util.concurrent.TimeoutException

open class Helper(val rbAppListener: RBAppListener) {
    /**
     * Null until the first load; once set it is reused and never fetched again.
     */
    private var mCompressedImageDictionary: Map<String, UrlDictEntry>? = null
    private var mProgressDialog: ProgressDialog? = null

    /**
     * Returns nothing; the result reaches getImageUrl only through the shared field.
     */
    private inner class UpdateCompressedImageDictionary : AsyncTask<Void, Void, Void>() {

        override fun doInBackground(vararg params: Void): Void? {
            try {
                val response = rbAppListener.lormedorAPI.getUrlDict().execute()
                if (response.isSuccessful && response.body() != null) {
                    mCompressedImageDictionary = response.body()
                    rbAppListener.appPrefs.saveImageUrlDict(mCompressedImageDictionary)
                }
            } catch (e: IOException) {
                e.printStackTrace()
            }

            return null
        }
    }

    /**
     * The parameter shadows the rbAppListener property, and this call uses the one passed in. A
     * cached dictionary returns at once. Otherwise the blocking execute() runs on subscription, on
     * whatever scheduler the subscriber chooses.
     */
    fun getCompressedDictionaryObservable(rbAppListener: RBAppListener): Single<Map<String, UrlDictEntry>> {
        val dict = rbAppListener.appPrefs.imageUrlDict
        if (dict != null) {
            mCompressedImageDictionary = dict
            return Single.just(dict)
        }

        return Single.create { emitter ->
            try {
                val response = rbAppListener.lormedorAPI.getUrlDict().execute()
                if (response.isSuccessful && response.body() != null) {
                    val dictionary = response.body()
                    if (dictionary != null) {
                        mCompressedImageDictionary = dictionary
                        rbAppListener.appPrefs.saveImageUrlDict(dictionary)
                        emitter.onSuccess(dictionary)
                    }
                } else {
                    // A failed answer or an empty body ends the request instead of leaving it waiting.
                    emitter.onError(IOException("No image dictionary: HTTP ${response.code()}"))
                }
            } catch (e: IOException) {
                emitter.onError(e)
            }
        }
    }

    /**
     * When there is no active network, the type is null and the result is "Unknown".
     */
    fun getConnectionType(): String {
        val connectivityManager = rbAppListener.context.getSystemService(Context.CONNECTIVITY_SERVICE) as ConnectivityManager
        val netInfo = connectivityManager.activeNetworkInfo
        // With no active network, netInfo is null, no case matches, and the result is "Unknown";
        // any other type also gives "Unknown".
        when (netInfo?.type) {
            ConnectivityManager.TYPE_MOBILE -> return "Mobile"
            ConnectivityManager.TYPE_WIFI -> return "Wifi"
            ConnectivityManager.TYPE_MOBILE_DUN -> return "Mobile_DUN"
            ConnectivityManager.TYPE_WIMAX -> return "Wimax"
            ConnectivityManager.TYPE_BLUETOOTH -> return "Bluetooth"
            ConnectivityManager.TYPE_DUMMY -> return "Dummy"
            ConnectivityManager.TYPE_ETHERNET -> return "Ethernet"
            ConnectivityManager.TYPE_VPN -> return "VPN"
        }
        return "Unknown"
    }

    /**
     * Returns null when compressed is null, the id or key is blank, no dictionary can be loaded,
     * or the key has no entry. Example: id "1234", key "a", size 200 gives subfolder 4 and the URL
     * pre + getBestSize(200) + "/4/1234" + suf.
     */
    fun getImageUrl(compressed: ImageUrlCompressed?, size: Int): String? {
        if (compressed != null && !compressed.id.isBlank() && !compressed.key.isBlank()) {

            if (mCompressedImageDictionary == null) {
                mCompressedImageDictionary = rbAppListener.appPrefs.imageUrlDict
            }

            if (mCompressedImageDictionary == null) {
                val task = UpdateCompressedImageDictionary()
                try {
                    // Blocks the caller for up to 10 seconds. On a timeout the task may still fill
                    // the field later, but this call goes on with no dictionary and returns null.
                    task.execute().get(10, TimeUnit.SECONDS)
                } catch (e: InterruptedException) {
                    e.printStackTrace()
                } catch (e: ExecutionException) {
                    e.printStackTrace()
                } catch (e: TimeoutException) {
                    e.printStackTrace()
                }

            }

            if (mCompressedImageDictionary != null) {
                val entry = mCompressedImageDictionary!![compressed.key]
                if (entry != null) {

                    // The last decimal digit of the id picks one of ten subfolders.
                    val subfolder = compressed.id.toInt() % 10
                    return entry.pre + entry.getBestSize(size) + "/" + subfolder + "/" + compressed.id + entry.suf
                }
            }
        }

        return null
    }

    fun hasAuthToken(): Boolean {
        val auth = rbAppListener.authToken
        // Treats an empty string the same as a missing token.
        return !(auth == null || auth.length == 0)
    }

    /**
     * Any RuntimeException from the package manager also counts as not installed.
     */
    fun hasPackageInstalled(packageName: String, packageManager: PackageManager): Boolean {
        var app_installed = false
        try {
            packageManager.getPackageInfo(packageName, PackageManager.GET_ACTIVITIES)
            app_installed = true
        } catch (e: PackageManager.NameNotFoundException) {
            app_installed = false
        } catch (e: RuntimeException) {
            app_installed = false
        }

        return app_installed
    }

    fun hasUser(): Boolean {
        return rbAppListener.firebaseAuth.currentUser != null
    }

    fun hideProgress() {
        if (mProgressDialog != null) {
            mProgressDialog!!.dismiss()
        }

        // Resetting to null makes the next showProgress build a new dialog for the activity it is
        // given.
        mProgressDialog = null
    }

    fun showProgress(activity: Activity?) {
        // Threw in a catch for a runtime error... just in case.

        if (activity != null) {
            try {
                // A second call before hideProgress reuses the existing dialog, even if a
                // different activity is passed.
                if (mProgressDialog == null) {
                    mProgressDialog = ProgressDialog(activity, R.style.LormedorProgressDialog)
                }

                if (mProgressDialog != null) {
                    mProgressDialog!!.show()
                }
            } catch (re: RuntimeException) {
            }

        }
    }

    fun userLogin(authKey: String) {
        rbAppListener.userPrefs.saveUserKey(authKey)
        rbAppListener.updateLormedorUser()
    }

    fun userlogout() {
        // The API call runs before authToken is set to null below; moving it later would make it
        // run after the token is cleared.
        rbAppListener.lormedorAPI.setFCMToken(null)
        rbAppListener.userPrefs.saveFCMToken(null)
        rbAppListener.appPrefs.saveAccount(null)
        rbAppListener.firebaseAuth.signOut()
        rbAppListener.authToken = null
        rbAppListener.lormedorAPI.clearCache()
        // A null instance means no player service is running, so there is no playback to stop.
        val playerService = RBMediaPlayerService.getInstance()
        if (playerService != null) {
            playerService.stopPlayback()
        }
        rbAppListener.userPrefs.clearUserKey()
        // Runs last, after every account state is cleared.
        rbAppListener.restartMainActivity()
    }
}
