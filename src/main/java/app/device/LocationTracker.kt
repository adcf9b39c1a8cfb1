/*
 * Gets one location fix and delivers it as a Single of a two-entry map that holds latitude and
 * longitude as strings under keys the caller chooses. observeLocation creates a new tracker for
 * each subscription. That tracker registers for activity results, builds a LocationManager client
 * with itself as listener, and starts the request in storeCallback. Lifecycle, activity-result and
 * permission callbacks the tracker receives are passed on to the client. The client's answers come
 * back through onLocationChanged or onLocationFailed to the stored emitter, and any error is
 * logged and turned into an empty map.
 */
package app.device

import android.Manifest
import android.content.Context
import android.content.pm.PackageManager
import android.location.Location
import com.lormedor.common.retrofit.data.talsalia.LogEvent
import com.yayandroid.locationmanager.LocationManager
import logging.Logger
import com.yayandroid.locationmanager.configuration.GooglePlayServicesConfiguration
import com.yayandroid.locationmanager.configuration.DefaultProviderConfiguration
import com.yayandroid.locationmanager.configuration.LocationConfiguration
import app.base.AppSessionListener
import com.yayandroid.locationmanager.configuration.PermissionConfiguration
import com.yayandroid.locationmanager.constants.ProviderType
import com.yayandroid.locationmanager.listener.LocationListener
import io.reactivex.Single
import io.reactivex.SingleEmitter
import com.lormedor.common.base.activity.TalsaLiaActivityLifecycle
import com.lormedor.common.base.activity.TalsaliaActivityListener

/**
 * Constructing a tracker registers it with activityListener and builds the client, so it is
 * created only inside Single.create, once per subscriber.
 */
class LocationTracker private constructor(private val activityListener: TalsaliaActivityListener, private val latKey: String, private val longKey: String):LocationListener, TalsaLiaActivityLifecycle{

    companion object {
        /**
         * Nothing starts until subscription. Each subscriber gets its own tracker and client, so
         * subscribing again repeats the whole request.
         */
        fun observeLocation(rbActivityListener: TalsaliaActivityListener, latKey: String, longKey: String): Single<Map<String, String>> {
            return Single.create<Map<String, String>> { emitter ->
                val tracker = LocationTracker(rbActivityListener, latKey, longKey)
                tracker.storeCallback(emitter)
            }.onErrorReturn { e ->
                Logger.logError(e)
                // An empty map means no location was found; a successful fix always carries both
                // keys.
                LinkedHashMap<String, String>()
            }
        }

        /**
         * Builds a one-shot configuration (keepTracking false) that asks for fine and coarse
         * location and uses Google Play Services. Default providers are added only if the device
         * does not report a missing location feature.
         */
        private fun buildLocationOptions(context: Context?): LocationConfiguration {
            // The permission request is always set, and the wait period is 10000 ms, which is
            // 10 seconds.
            val options = LocationConfiguration.Builder().keepTracking(false).askForPermission(PermissionConfiguration.Builder().
                    requiredPermissions(arrayOf(Manifest.permission.ACCESS_FINE_LOCATION, Manifest.permission.ACCESS_COARSE_LOCATION)).
                    rationaleMessage("Tunepoint needs permission to access your location in order to provide a more localized experience.")
                    .build()).useGooglePlayServices(GooglePlayServicesConfiguration.Builder().setWaitPeriod(10000L).build())

            //create our options builder
            val optionsBuilder = DefaultProviderConfiguration.Builder()
                    .acceptableAccuracy(500f)
                    .acceptableTimePeriod((5 * 60 * 1000).toLong())
                    .setWaitPeriod(ProviderType.DEFAULT_PROVIDERS, 20000)
                    .gpsMessage("Please enable location services on your device in order to continue")

            //if we don't have location manager available just stop
            if (!(context?.packageManager?.hasSystemFeature(PackageManager.FEATURE_LOCATION)
                            ?: true)) {
                // Devices without the location feature return here with no default providers. A
                // null context makes the check true instead, so it goes on past this point.
                return options.build()
            }

            //we have a location manager
            //without gps, override the retry settings
            if (context?.packageManager
                            ?.hasSystemFeature(PackageManager.FEATURE_LOCATION_GPS) == false)
                // Without GPS, the GPS provider wait period drops to 0.
                optionsBuilder.setWaitPeriod(ProviderType.GPS, 0)
            // These providers accept accuracy within 500 and an age of 5*60*1000 = 300000 ms,
            // which is five minutes, and wait 20000 ms. With a null context the GPS override is
            // skipped too, because null == false is false.
            options.useDefaultProviders(optionsBuilder.build())
            return options.build()
        }

        fun createLocationClient(rbTalsaLiaActivityListener:TalsaliaActivityListener, locationListener:LocationListener): LocationManager {
            // Library logging is switched on again each time a client is built.
            LocationManager.enableLog(true)
            // The activity is passed as the Context that buildLocationOptions checks for location
            // features.
            return LocationManager.Builder(rbTalsaLiaActivityListener.activity.applicationContext)
                    .activity(rbTalsaLiaActivityListener.activity)
                    .configuration(buildLocationOptions(rbTalsaLiaActivityListener.activity))
                    .notify(locationListener)
                    .build()
        }
    }

    private val locationClient: LocationManager
    /**
     * storeCallback sets this before get() starts the request, so results from that request find
     * it set.
     */
    private var callback:SingleEmitter<Map<String,String>>? = null

    init{
        // This registration is cleared in onLocationChanged once a fix arrives.
        activityListener.setTalsaLiaOnActivityResult(this)
        locationClient = createLocationClient(activityListener, this)
    }

    private fun storeCallback(emitter: SingleEmitter<Map<String,String>>) {
        callback = emitter
        // The client stops once the Single ends: a location, a failure or the subscriber disposing.
        emitter.setCancellable { locationClient.cancel() }
        // Starts the one-shot request, whose result arrives through onLocationChanged or
        // onLocationFailed.
        locationClient.get()
    }

    override fun onActivityCreated(activity: android.app.Activity, savedInstanceState: android.os.Bundle?) {}

    /**
     * Destroy, pause and resume are passed on to the client so it follows the activity's
     * lifecycle.
     */
    override fun onActivityDestroyed(activity: android.app.Activity) {
        locationClient.onDestroy()
    }

    override fun onActivityPaused(activity: android.app.Activity) {
        locationClient.onPause()
    }

    override fun onActivityResult(requestCode: Int, resultCode: Int, data: android.content.Intent?) {
        locationClient.onActivityResult(requestCode, resultCode, data)
    }

    override fun onActivityResumed(activity: android.app.Activity) {
        locationClient.onResume()
    }

    override fun onActivitySaveInstanceState(activity: android.app.Activity, outState: android.os.Bundle) {}

    override fun onActivityStarted(activity: android.app.Activity) {}

    override fun onActivityStopped(activity: android.app.Activity) {}

    /**
     * A null location is ignored, and the Single stays pending until a failure or disposal.
     */
    override fun onLocationChanged(location: Location?) {
        if (location != null) {
            // Unregisters this tracker from activity results once a location arrives; delivering
            // the result stops the client.
            activityListener.setTalsaLiaOnActivityResult(null)
            // Values are Double.toString text, so a latitude of -0.5 becomes "-0.5".
            callback?.onSuccess(mapOf(longKey to location.longitude.toString(), latKey to location.latitude.toString()))
        }
    }

    override fun onLocationFailed(errorType: Int) {
        // errorType is dropped, so every failure becomes the same error, which observeLocation
        // turns into an empty map.
        callback?.onError(Throwable("Location Failed"))
    }

    /**
     * A denial only sends a LogEvent through the Application cast to AppSessionListener, and that
     * cast throws if the Application is some other type.
     */
    override fun onPermissionGranted(granted: Boolean) {
        if (!granted) {
            val rbtEvent = LogEvent(userProperties = mapOf("location_permission" to "always"))
            rbtEvent.perform(activityListener.activity.application as AppSessionListener)
        }
    }

    override fun onProcessTypeChanged(processType: Int) {}

    override fun onProviderDisabled(provider: String) {}

    override fun onProviderEnabled(provider: String) {}

    override fun onRequestPermissionsResult(requestCode: Int, permissions: Array<out String>, grantResults: IntArray) {
        // The client made the permission request set up in buildLocationOptions, so it receives
        // the results here.
        locationClient.onRequestPermissionsResult(requestCode, permissions, grantResults)
    }

    override fun onStatusChanged(provider: String, status: Int, extras: android.os.Bundle) {}
}
