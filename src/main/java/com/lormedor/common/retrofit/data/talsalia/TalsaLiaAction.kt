/*
 * Describes one server-driven action, read from JSON by Gson and passed between screens as a
 * Parcelable, and carries it out on the app session. getCompletable is the full path:
 * prepareParams first resolves each variable param into the mutable params map, from screen or app
 * storage or from device sources such as login, scan, referral or location. Only then does
 * performAction apply the URL host, log and UDP side effects and dispatch on type to a private
 * handler. Handlers drive navigation through themeSettings, start share intents, control the media
 * player, call the API or talk to a Brightsign device. Handlers that need resolved values must run
 * after prepareParams, because they read them from params.
 */
package com.lormedor.common.retrofit.data.talsalia

import android.content.Intent
import android.content.pm.PackageManager
import android.os.Parcelable
import android.provider.Settings
import app.base.AppSessionListener
import app.device.BarcodeLoginHandler
import app.device.BrightsignManager
import app.device.FacebookLoginActivity
import app.device.ImagePicker
import app.device.LocationTracker
import device.SpotifyLoginHandler
import app.device.UrlLauncher
import app.talsalia.dialog.TalsaLiaDialogFragment
import com.google.gson.JsonElement
import com.google.gson.annotations.SerializedName
import com.lormedor.common.fragments.SearchFragment
import com.lormedor.common.talsalia.TalsaLiaBottomSheet
import com.lormedor.common.talsalia.TalsaLiaFragment
import com.lormedor.common.talsalia.interfaces.TalsaLiaStorageProvider
import com.lormedor.common.mediaplayer.RBMediaPlayerService
import com.lormedor.common.retrofit.JsonElementParceler
import com.lormedor.common.retrofit.TalsaliaResponse
import com.lormedor.common.retrofit.LormedorGson
import io.reactivex.Completable
import kotlinx.parcelize.Parcelize
import kotlinx.parcelize.TypeParceler
import retrofit2.Call
import retrofit2.Callback
import retrofit2.Response
import timber.log.Timber

/**
 * The two JsonElement fields use JsonElementParceler so they can be parcelled. params, method,
 * log, UDP and attributes are vars, and prepareParams writes resolved values into params in place.
 */
@Parcelize
data class TalsaLiaAction @JvmOverloads constructor(
    @SerializedName("path")
    val path: String? = null,
    @SerializedName("type")
    val type: String = "api",
    @SerializedName("params")
    var params: MutableMap<String, String> = HashMap(),
    @SerializedName("method")
    var method: String = "",
    @SerializedName("variable_params")
    val variableParams: MutableList<TalsaLiaVarParam> = mutableListOf(),
    @SerializedName("links")
    val links: MutableList<String> = mutableListOf(),
    @SerializedName("UDP")
    var talsaLiaUDP: TalsaLiaUDP? = null,
    @SerializedName("log")
    var log: LogEvent? = null,
    @SerializedName("attributes")
    @TypeParceler<JsonElement?, JsonElementParceler>()
    var attributes: JsonElement? = null,
    @SerializedName("tab_index")
    private val tabIndex: Int? = null,
    @SerializedName("hide_loading")
    private val hideLoading: Boolean = false,
    @SerializedName("talsalia_data")
    @TypeParceler<JsonElement?, JsonElementParceler>()
    var talsaLiaJson: JsonElement? = null,
    @SerializedName("url_host")
    val urlHost: String? = null
) : Parcelable {

    /**
     * The entries are copied into this instance's own HashMap instead of keeping the caller's map,
     * so later writes by prepareParams never reach it. type stays "api" and method stays empty.
     */
    constructor(path: String, params: Map<String, String>) : this(
        path = path
    ) {
        this.params.putAll(params)
    }

    /**
     * Same copying as the two-argument constructor, but with an explicit type and method, for
     * example type "player" with method "play".
     */
    constructor(path: String, params: Map<String, String>, type: String, method: String) : this(
        path = path,
        type = type,
        method = method
    ) {
        this.params.putAll(params)
    }

    /**
     * Lists exactly the types that performAction dispatches. Any other value, such as "video",
     * returns false, and getCompletable then fails with IllegalStateException.
     */
    fun canPerformAction(): Boolean = when (this.type) {
        "player",
        "api",
        "pop",
        "link",
        "menu",
        "push",
        "push_search",
        "modal",
        "share",
        "brightsign",
        "image_upload",
        "refresh" -> true
        else -> false
    }

    /**
     * performAction runs only after every completable from prepareParams has completed. A
     * preparation error reaches the emitter c through doOnError, and the empty error consumer in
     * subscribe stops it being raised a second time as undeliverable. Errors are logged at debug
     * level on the way out.
     */
    fun getCompletable(
        rbAppListener: AppSessionListener,
        talsaLiaStorageProvider: TalsaLiaStorageProvider
    ): Completable =
        Completable.create { c ->
            prepareParams(rbAppListener, talsaLiaStorageProvider).doOnError { c.onError(it) }.doOnComplete {
                // A false result, meaning a type outside canPerformAction, becomes an error that
                // names the type.
                if (performAction(rbAppListener)) c.onComplete() else c.onError(
                    IllegalStateException(
                        "Cannot perform this action type: ${this.type}"
                    )
                )
            }.subscribe({}, { /* already passed to c by doOnError */ })

        }.doOnError { Timber.d(it) }

    /**
     * Returns true for every whitelisted type, even when the handler then does nothing, for
     * example "player" with method "play" but no venue_id.
     */
    fun performAction(rbAppListener: AppSessionListener): Boolean {
        // urlHost is applied before the log event and the action itself, so both see the new
        // API host.
        if (!urlHost.isNullOrEmpty()) {
            rbAppListener.setUrlHost(urlHost)
        }
        // The log event and UDP side effects run before the type check, so they also fire for an
        // unsupported type that returns false.
        log?.perform(rbAppListener)
        talsaLiaUDP?.perform()
        return if (canPerformAction()) {
            when (this.type) {
                "player" -> performPlayer(rbAppListener)
                "api" -> performAPI(rbAppListener)
                "pop" -> performPop(rbAppListener)
                "link" -> performLink(rbAppListener)
                "menu" -> performMenu(rbAppListener)
                "push" -> performPush(rbAppListener)
                "push_search" -> performSearch(rbAppListener)
                "modal" -> performModal(rbAppListener)
                "share" -> performShare(rbAppListener)
                "brightsign" -> performBrightsign(rbAppListener)
                "image_upload" -> performUpload(rbAppListener)
                "refresh" -> performRefresh(rbAppListener)
                else -> {
                }
            }
            true
        } else {
            false
        }
    }

    /**
     * Make any pending async calls needed to fill in the parameters. One of the jobs of this is
     * to replace variable params with actual values.
     * Currently adds into the params and talsaLiaStorage map.
     */
    fun prepareParams(
        rbAppListener: AppSessionListener,
        talsaLiaStorageProvider: TalsaLiaStorageProvider
    ): Completable{
        //perform variable params
        val completables = mutableListOf<Completable>()
        // A value already in talsaLiaStorage wins over every device-derived source below, so a token
        // or scan is gathered only once per storage.
        if (variableParams.isNotEmpty()) {
            // Coordinate keys are only recorded inside the loop, so one LocationTracker request
            // after the loop can fill latitude and longitude together.
            var systemLatKey: String = ""
            var systemLongKey: String = ""
            for (param in variableParams) {
                // is_global params are read from (and stored in) the app's storage, the others from the screen's.
                val talsaLiaStorageProvider = if (param.isGlobal) rbAppListener else talsaLiaStorageProvider

                when {
                    // A stored value is copied under the API key, for example storage
                    // "facebook_token" to "abc" gives params[apiKey] = "abc", and the device
                    // source is never consulted.
                    talsaLiaStorageProvider.talsaLiaStorage[param.storageKey] != null -> {
                        val value = talsaLiaStorageProvider.talsaLiaStorage[param.storageKey]
                        if (value != null) {
                            params[param.apiKey] = value
                        }
                    }
                    else -> when (param.storageKey.lowercase()) {
                        "device_id" -> {
                            // ANDROID_ID is read synchronously on every call and is not written
                            // back to storage.
                            params[param.apiKey] =
                                Settings.Secure.getString(
                                    rbAppListener.context.contentResolver,
                                    Settings.Secure.ANDROID_ID
                                )
                        }
                        "facebook_token" -> {
                            // The login is deferred into the completable list. On success its
                            // whole result map is merged into params, and the value under apiKey
                            // is cached in storage so later actions skip the login.
                            completables.add(
                                FacebookLoginActivity.makeLogin(
                                    rbAppListener.themeSettings,
                                    param.apiKey
                                ).doOnSuccess {
                                    if (it != null) {
                                        params.putAll(it)
                                        it[param.apiKey]?.let { v -> talsaLiaStorageProvider.talsaLiaStorage[param.storageKey] = v }
                                    }
                                }.toCompletable()
                            )
                        }
                        "promo_code" -> {
                            // The referral is used once: it is copied to params and storage, then
                            // cleared from prefs. After that it can only come from storage, and
                            // with no referral the key is omitted.
                            val referralString = rbAppListener.prefs.referralString
                            referralString?.let {
                                params[param.apiKey] = it
                                talsaLiaStorageProvider.talsaLiaStorage[param.storageKey] = it
                                rbAppListener.prefs.clearReferralString()
                            }
                        }
                        "qr_code" -> {
                            // Same pattern as the Facebook branch, with a barcode scan as the
                            // source of the result map.
                            completables.add(
                                BarcodeLoginHandler.makeScan(
                                    rbAppListener.themeSettings,
                                    param.apiKey
                                ).doOnSuccess {
                                    if (it != null) {
                                        params.putAll(it)
                                        it[param.apiKey]?.let { v -> talsaLiaStorageProvider.talsaLiaStorage[param.storageKey] = v }
                                    }
                                }.toCompletable()
                            )
                        }
                        "spotify_auth_code" -> {
                            // Without themeSettings the Spotify login is never queued, and the
                            // param is left unresolved without any error.
                            rbAppListener.themeSettings?.let {
                                completables.add(
                                    SpotifyLoginHandler.makeLogin(it, param.apiKey)
                                        .doOnSuccess {
                                            if (it != null) {
                                                params.putAll(it)
                                                it[param.apiKey]?.let { v -> talsaLiaStorageProvider.talsaLiaStorage[param.storageKey] = v }
                                            }
                                        }
                                        .toCompletable()
                                )
                            }

                        }
                        "client_pay" -> {
                            // The key is set to "1" only when Google Pay is available. Otherwise
                            // it is left out entirely rather than set to "0".
                            if (rbAppListener.prefs.hasGooglePay()) {
                                params[param.apiKey] = "1"
                                talsaLiaStorageProvider.talsaLiaStorage[param.storageKey] = "1"
                            }
                        }
                        "system_longitude" ->
                            systemLongKey = param.apiKey

                        "system_latitude" ->
                            systemLatKey = param.apiKey
                    }
                }
            }
            // One coordinate key is enough to request location. The other key is passed as an
            // empty string. Results are merged into params only, not storage, so each action asks
            // for a new location.
            if ((systemLatKey.isNotBlank() || systemLongKey.isNotBlank()) &&
                rbAppListener.context.packageManager.hasSystemFeature(PackageManager.FEATURE_LOCATION)
            ) {
                rbAppListener.themeSettings?.let {
                    completables.add(
                        LocationTracker.observeLocation(
                            it,
                            systemLatKey,
                            systemLongKey
                        ).doOnSuccess {
                            if (it != null) {
                                params.putAll(it)
                            }
                        }.toCompletable()
                    )
                }

            }
        }
        // concat subscribes to the sources one at a time, in the order added: a queued login
        // finishes before a queued scan starts. The first error stops the rest, and an empty list
        // completes immediately.
        return Completable.concat(completables)
    }

    /**
     * Opens the image picker with the session listener and sends no params of its own.
     */
    private fun performUpload(rbAppListener: AppSessionListener) {
        ImagePicker.launch(rbAppListener)
    }

    private fun performShare(rbAppListener: AppSessionListener) {
        // Any open dialog is dismissed before the share sheet appears.
        rbAppListener.themeSettings?.clearDialogFragment()
        shareAction(rbAppListener)
    }

    private fun performSearch(rbAppListener: AppSessionListener) {
        rbAppListener.themeSettings?.clearDialogFragment()
        rbAppListener.themeSettings?.pushFragment(SearchFragment.newInstance(this))
    }

    private fun shareAction(rbAppListener: AppSessionListener) {
        // attributes is parsed into ShareAttributes. When parsing yields null, nothing is shared.
        val shareAttributes = LormedorGson.parseOrNull(attributes, ShareAttributes::class.java)
        if (shareAttributes != null) {
            val sharingIntent = Intent()
            sharingIntent.action = Intent.ACTION_SEND
            sharingIntent.type = "text/plain"
            // Text, URL and image URL are joined by newlines: text "Hi" with url "u" and no image
            // gives "Hi\nu".
            var shareBody = shareAttributes.text
            if (shareAttributes.URL != null) {
                shareBody += "\n" + shareAttributes.URL
            }
            if (shareAttributes.imageURL != null) {
                shareBody += "\n" + shareAttributes.imageURL
            }
            sharingIntent.putExtra(Intent.EXTRA_TEXT, shareBody)
            // With no themeSettings or no activity the intent is never started.
            rbAppListener.themeSettings?.activity?.startActivity(sharingIntent)
        }
    }

    private fun performRefresh(rbAppListener: AppSessionListener) {
        // Closes any dialog, then has themeSettings update the current screen.
        rbAppListener.themeSettings?.clearDialogFragment()
        rbAppListener.themeSettings?.updateCurrentTalsaLia()
    }

    private fun performPush(rbAppListener: AppSessionListener) {
        rbAppListener.themeSettings?.clearDialogFragment()
        // The tab switch happens before the push, so the new fragment is pushed after the selected
        // tab changes. executePendingTransactions then commits the push at once.
        tabIndex?.let { rbAppListener.themeSettings?.selectTabIndex(it) }
        rbAppListener.themeSettings?.pushFragment(TalsaLiaFragment.newInstance(this))
        rbAppListener.themeSettings?.executePendingTransactions()
    }

    /**
     * Unlike push, menu does not clear an open dialog before it pushes the bottom sheet built from
     * this action.
     */
    private fun performMenu(rbAppListener: AppSessionListener) {
        rbAppListener.themeSettings?.let {
            val bsDialogFragment = TalsaLiaBottomSheet.newInstance(this)
            it.pushDialogFragment(bsDialogFragment)
        }
    }

    /**
     * Shows this action in a TalsaLiaDialogFragment through the same dialog push as menu, also
     * without clearing first.
     */
    private fun performModal(rbAppListener: AppSessionListener){
        rbAppListener.themeSettings?.let {
            val frag = TalsaLiaDialogFragment.newWithAction(this)
            it.pushDialogFragment(frag)
        }
    }

    private fun performLink(rbAppListener: AppSessionListener) {
        // The whole links list is handed to UrlLauncher.openFirstUrl.
        val urlLauncher = UrlLauncher(rbAppListener)
        urlLauncher.openFirstUrl(links)
    }

    private fun performAPI(rbAppListener: AppSessionListener) {
        // The loading indicator is shown unless hide_loading was true.
        if (!hideLoading) rbAppListener.sessionData.showLoading(rbAppListener.themeSettings?.activity)
        rbAppListener.api.buildCall(this).enqueue(object : Callback<TalsaliaResponse> {
            override fun onResponse(
                call: Call<TalsaliaResponse>, response: Response<TalsaliaResponse>
            ) {
                // The response's completion action is run with performAction directly, not through
                // getCompletable, so its variable params are not prepared. A failed call is only
                // logged.
                response.body()?.talsalia?.onCompletionAction?.performAction(rbAppListener)
            }

            override fun onFailure(call: Call<TalsaliaResponse>, t: Throwable) {
                Timber.d(t)
            }
        })
    }


    private fun performBrightsign(rbAppListener: AppSessionListener) {
        var ipAddress: String?
        var deviceId: String?
        var fileURL: String?
        var fileName: String?
        var shouldReboot: Boolean
        // Unknown methods do nothing and performAction still reports true.
        when (method) {
            "upload" -> {
                ipAddress = params["ip_address"]
                deviceId = params["device_id"]
                fileURL = params["file_url"]
                fileName = params["file_name"]
                // should_reboot is true only for the text "true", in any case. A missing or other
                // value gives false.
                shouldReboot = params["should_reboot"]?.toBoolean() ?: false
                // All four values must be present, or the upload is skipped.
                if (deviceId != null && ipAddress != null && fileURL != null && fileName != null) {
                    BrightsignManager(deviceId).downloadFileTo(
                        rbAppListener, fileURL, ipAddress, fileName, shouldReboot
                    )
                }
            }
            "extract_debug_log" -> {
                val venueId: String?
                ipAddress = params["ip_address"]
                deviceId = params["device_id"]
                venueId = params["venue_id"]
                // venue_id must be numeric, since toInt throws NumberFormatException on text like
                // "abc".
                if (deviceId != null && ipAddress != null && venueId != null) {
                    BrightsignManager(deviceId).fetchDebugLog(rbAppListener, ipAddress, venueId.toInt())
                }
            }
        }
    }

    private fun performPop(rbAppListener: AppSessionListener) {
        rbAppListener.themeSettings?.clearDialogFragment()
        handlePopAction(rbAppListener)
    }

    private fun performPlayer(rbAppListener: AppSessionListener) {
        // "play" needs venue_id to start the service. "skip" and "stop" act only on a running
        // instance, and do nothing when getInstance returns null.
        when (method) {
            "play" -> {
                rbAppListener.themeSettings?.clearDialogFragment()
                val venueId = params["venue_id"]
                venueId?.let { RBMediaPlayerService.startService(rbAppListener.context, it) }
            }
            "skip" -> {
                RBMediaPlayerService.getInstance()?.skipSong()
            }
            "stop" -> {
                rbAppListener.themeSettings?.clearDialogFragment()
                RBMediaPlayerService.getInstance()?.stopPlayback()
            }
        }
    }

    /**
     * Example with the stack [A, B, C, D] from bottom to top and path matching B: numPops is 2, so
     * 4 - 2 = 2 pops remove C and D. A match on D gives 0 and nothing is popped. Without any match
     * nothing is popped. The path comparison ignores case, and only TalsaLiaFragment entries are
     * counted.
     */
    private fun handlePopAction(rbAppListener: AppSessionListener) {
        // Counted from the bottom of the stack: a match at position n leaves the fragments above it,
        // size - n, to pop.
        var numPops = 0

        //attempt to pop to a particular fragment
        if (!path.isNullOrEmpty()) {
            //screen through the current nav stack
            val currentFragments =
                rbAppListener.themeSettings?.currentFragmentStack?.filterIsInstance<TalsaLiaFragment>()
            currentFragments?.forEach { talsaliaFrag ->
                numPops++
                if (path.equals(talsaliaFrag.targetEndpoint, true)) {
                    //matching fragment was found, pop to it
                    (currentFragments.size - numPops).takeIf { it > 0 }?.let { rbAppListener.themeSettings?.popFragments(it) }
                    return
                }
            }
        } else {
            //if we don't otherwise have a path, pop once
            rbAppListener.themeSettings?.popFragment()
        }
    }

    /**
     * Contract for objects that hold a mutable, nullable breadcrumb string.
     */
    interface BreadcrumbInterface {
        var breadcrumb: String?
    }

    /**
     * Gson target for a share action's attributes. Each field is optional, and a missing URL or
     * image URL is simply left out of the shared text.
     */
    class ShareAttributes() {
        @SerializedName("text")
        var text: String? = null

        @SerializedName("url")
        var URL: String? = null

        @SerializedName("image_url")
        var imageURL: String? = null
    }
}
