/*
 * Sets up the DJ app process. On creation it initializes the gateway, the notification channel,
 * Amplitude analytics, AltBeacon region monitoring and Branch referral capture, in that order. It
 * also answers the BaseApp contract with fixed identifiers, lazily built preference stores, the
 * session provider and the home action. Beacon callbacks arrive through BootstrapNotifier:
 * entering the region hands off from the region bootstrap to RBBeaconService, and leaving it stops
 * that service. Session resets route back to DJMainActivity, through the current activity when one
 * is known.
 */
package com.lormedor.dj

import com.lormedor.common.prefs.AppPrefs
import com.lormedor.common.prefs.VenuePrefs
import com.lormedor.common.retrofit.API
import com.lormedor.common.retrofit.data.talsalia.TalsaLiaAction
import com.lormedor.dj.main.DJMainActivity
import com.lormedor.dj.service.RBBeaconService
import com.lormedor.dj.service.RBFirebaseMessagingService
import com.roqbot.client.R
import app.base.BaseApp
import com.amplitude.api.Amplitude
import gateway.Gateway
import io.branch.referral.Branch
import logging.Logger
import org.altbeacon.beacon.BeaconManager
import org.altbeacon.beacon.Region
import org.altbeacon.beacon.powersave.BackgroundPowerSaver
import org.altbeacon.beacon.startup.BootstrapNotifier
import org.altbeacon.beacon.startup.RegionBootstrap
import org.json.JSONException
import org.json.JSONObject
import io.branch.referral.BranchError
import app.device.TalsaLiaThemeProvider

/**
 * Android DJ application.
 */
class DJApplication : BaseApp(), BootstrapNotifier {
    private var mRegionBootstrap: RegionBootstrap? = null
    private var beaconManager: BeaconManager? = null

    private var mBackgroundPowerSaver: BackgroundPowerSaver? = null
    override val mainActivityClass: Class<*> = DJMainActivity::class.java


    /**
     * Built on first access, and getPrefs returns this same instance.
     */
    override val appPrefs: AppPrefs by lazy { AppPrefs(this, "com.roqbot.client.AppPrefs") }

    override fun getPrefs(): AppPrefs {
        return appPrefs
    }
    override val userPrefs: VenuePrefs by lazy { VenuePrefs(this, "com.roqbot.client.UserPrefs") }


    /**
     * Returned by getSessionData, so isSignedIn and the analytics key choice in onCreate both read
     * login state from it.
     */
    private val accountManager: TalsaLiaThemeProvider by lazy { TalsaLiaThemeProvider(this) }
    private val version: String = "3.10.3"
    private val appShortName: String = "dj"
    private val packageName: String = "com.roqbot.client"
    private val platform: String = "android"
    private val buildNumber: String = "3069"
    private val serviceType: Number = 7
    /**
     * Evaluated once when the Application object is constructed, so getTalsaLiaAction always
     * returns this same action.
     */
    private val homeAction: TalsaLiaAction = API.djInit()
    private var inBeaconRegion: Boolean = false
    private fun initBeaconService() {
        // An IllegalStateException from any of these three steps is logged and the remaining
        // beacon setup is skipped, so onCreate still continues to Branch setup.
        try {
            beaconManager = RBBeaconService.createBeaconManager(this)
            // Registers this application as the BootstrapNotifier, so the region callbacks below
            // fire for the region from RBBeaconService.
            mRegionBootstrap = RegionBootstrap(this, RBBeaconService.beaconRegion())
            mBackgroundPowerSaver = BackgroundPowerSaver(this)
        } catch (ex: IllegalStateException) {
            Logger.logException(ex)
        }
    }

    private fun initBranchReferral() {
        // Once a referral string has been saved, Branch is not initialized again on later
        // launches.
        if (prefs.referralString != null) return
        Branch.setPlayStoreReferrerCheckTimeout(1000)
        Branch.getAutoInstance(this)

        // The callback runs once Branch resolves the session, and storeReferralString decides what
        // is persisted.
        Branch.getInstance(this).initSession { referringParams: JSONObject?, error: BranchError? ->
            storeReferralString(
                this,
                referringParams,
                error
            )
        }
    }

    override fun didDetermineStateForRegion(state: Int, region: Region) {
    }

    override fun onUserIdentified() {
        super.onUserIdentified()
        scheduleCheckpoints()
    }

    override fun isSignedIn(): Boolean {
        return sessionData.isLoggedIn()
    }

    /**
     * Saves the referral string only when there is no error, both keys are present and the
     * first-session flag is true. For example, "+is_first_session" set to false stores nothing. A
     * key holding the wrong type raises JSONException, which is printed and otherwise ignored.
     */
    private fun storeReferralString(application: DJApplication, referringParams: JSONObject?, error: BranchError?) {
        if (error == null) {
            if (referringParams != null && referringParams.has("+is_first_session") && referringParams.has("\$rfrl")) {
                try {
                    val isFirstSession = referringParams.getBoolean("+is_first_session")
                    if (isFirstSession) {
                        application.prefs.referralString = referringParams.getString("\$rfrl")
                    }
                } catch (e: JSONException) {
                    e.printStackTrace()
                }
            }
        }
    }

    fun openMainActivity() {
        DJMainActivity.Navigator.startActivity(this)
    }


    /**
     * Disables the region bootstrap and starts the beacon service if allowed.
     *
     * @param region the beacon region
     */
    override fun didEnterRegion(region: Region) {
        Logger.logMessage("Entered Beacon Region")
        // Stops the bootstrap's monitoring before handing over to RBBeaconService, which gets the
        // settings and session data. The true argument here differs from the false that
        // DJMainActivity.onStart passes.
        mRegionBootstrap?.disable()
        RBBeaconService.startIfAllowed(this, settingsPrefs, sessionData, true)
    }

    override fun didExitRegion(region: Region) {
        Logger.logMessage("Exited Beacon Region")
        // Only stops the service; the bootstrap disabled on entry is not re-enabled here.
        RBBeaconService.stopBeaconService(this)
    }

    override fun getActivityClass(): Class<*> {
        return mainActivityClass
    }

    override fun getAppVersion(): String {
        return version
    }

    override fun getAppShortName(): String {
        return appShortName
    }

    override fun onCreate() {
        super.onCreate()
        Gateway.initialize(this)
        RBFirebaseMessagingService.NotificationChannels.createChannel(this)
        //initialize app analytics
        if (isSignedIn()) {
            Amplitude.getInstance()
                    .initialize(this, getString(R.string.AMPLITUDE_BETA_API_KEY))
                    .enableForegroundTracking(this)
        } else {
            Amplitude.getInstance()
                    .initialize(this, getString(R.string.AMPLITUDE_API_KEY))
                    .enableForegroundTracking(this)
        }
        Amplitude.getInstance().trackSessionEvents(true)
        initBeaconService()
        initBranchReferral()

    }


    override fun clearSession() {
        // With a known current activity, the main activity is restarted from it with the restart
        // extra. Otherwise openMainActivity starts it in a new task from the application context.
        val activity = themeSettings?.activity

        if (activity != null) {
            DJMainActivity.Navigator.startActivityRestart(activity)
        } else {
            openMainActivity()
        }
    }

    override fun getSessionData(): TalsaLiaThemeProvider {
        return accountManager
    }

    override fun getServiceType(): Number {
        return serviceType
    }


    override fun getPlatform(): String {
        return platform
    }

    override fun getBuildNumber(): String {
        return buildNumber
    }

    override fun getTalsaLiaAction(): TalsaLiaAction {
        return homeAction

    }

    override fun getSettingsPrefs(): VenuePrefs {
        return userPrefs
    }

}
