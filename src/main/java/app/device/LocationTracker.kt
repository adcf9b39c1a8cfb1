package app.device

import android.Manifest
import android.content.Context
import android.content.pm.PackageManager
import android.location.Location
import com.lormedor.common.retrofit.data.talsalia.LogEvent
import dd.LocationClient
import dk.Logger
import ed.LocationConfig
import ed.LocationOptions
import ed.LocationRequest
import ed.LocationSdk
import ed.PermissionRequest
import id.LocationListener
import io.reactivex.Single
import io.reactivex.SingleEmitter
import pc.ActivityCallbacks
import pc.ThemeSettings

class LocationTracker private constructor(private val activityListener: ThemeSettings, private val latKey: String, private val longKey: String):LocationListener, ActivityCallbacks{

    companion object {
        fun observeLocation(rbActivityListener: ThemeSettings, latKey: String, longKey: String): Single<Map<String, String>> {
            return Single.create<Map<String, String>> { emitter ->
                val mTracker = LocationTracker(rbActivityListener, latKey, longKey)
                // The emitter is stored before the client starts, so a location or failure
                // reported during start can still reach it.
                mTracker.storeCallback(emitter)
            }.onErrorReturn { e ->
                Logger.logError(e)
                // Any failure, including location failure, reaches the caller as an empty map, not
                // an error.
                LinkedHashMap<String, String>()
            }
        }

        private fun buildLocationOptions(context: Context?): LocationRequest {
            LocationSdk.init()
            // The permission request is always set, and the interval is 10000 ms, which is 10
            // seconds.
            val options = LocationRequest.Builder().setEnabled(false).setPermissions(PermissionRequest.Builder().
                    setPermissions(arrayOf(Manifest.permission.ACCESS_FINE_LOCATION, Manifest.permission.ACCESS_COARSE_LOCATION)).
                    setRationale("Tunepoint needs permission to access your location in order to provide a more localized experience.")
                    .build()).setConfig(LocationConfig.Builder().setInterval(10000L).build())

            //create our options builder
            val optionsBuilder = LocationOptions.Builder()
                    .setSmallestDisplacement(500f)
                    .setMaxAge((5 * 60 * 1000).toLong())
                    .setRetry(4, 20000)
                    .setMessage("Please enable location services on your device in order to continue")

            //if we don't have location manager available just stop
            if (!(context?.packageManager?.hasSystemFeature(PackageManager.FEATURE_LOCATION)
                            ?: true)) {
                // Without the location feature, the request is built with no location options at
                // all.
                return options.build()
            }

            //we have a location manager
            //without gps, override the retry settings
            if (context?.packageManager
                            ?.hasSystemFeature(PackageManager.FEATURE_LOCATION_GPS) == false)
                // Without GPS, the retry count drops to 2 and the delay to 0.
                optionsBuilder.setRetry(2, 0)
            options.setOptions(optionsBuilder.build())
            return options.build()
        }

        fun createLocationClient(rbTalsaLiaActivityListener:ThemeSettings, locationListener:LocationListener): LocationClient {
            LocationClient.setDebug(true)
            return LocationClient.Builder(rbTalsaLiaActivityListener.activity.applicationContext)
                    .setActivity(rbTalsaLiaActivityListener.activity)
                    .setOptions(buildLocationOptions(rbTalsaLiaActivityListener.host.context))
                    .setListener(locationListener)
                    .build()
        }
    }

    private val locationClient: LocationClient
    private var callback:SingleEmitter<Map<String,String>>? = null

    init{
        // Registers for activity callbacks before the client is built, so results from the
        // client's permission or settings prompts are routed back here.
        activityListener.setTalsaLiaOnActivityResult(this)
        locationClient = createLocationClient(activityListener, this)
    }

    private fun storeCallback(emitter: SingleEmitter<Map<String,String>>) {
        callback = emitter
        locationClient.start()
    }

    override fun onActivityCreated(activity: android.app.Activity, savedInstanceState: android.os.Bundle?) {}

    override fun onActivityDestroyed(activity: android.app.Activity) {
        locationClient.stop()
    }

    override fun onActivityPaused(activity: android.app.Activity) {
        locationClient.pause()
    }

    override fun onActivityResult(requestCode: Int, response: Int, extras: android.content.Intent?) {
        locationClient.handleActivityResult(requestCode, response, extras)
    }

    override fun onActivityResumed(activity: android.app.Activity) {
        locationClient.resume()
    }

    override fun onActivitySaveInstanceState(activity: android.app.Activity, outState: android.os.Bundle) {}

    override fun onActivityStarted(activity: android.app.Activity) {}

    override fun onActivityStopped(activity: android.app.Activity) {}

    override fun onLocationChanged(location: Location?) {
        if (location != null) {
            // Unregisters this tracker from activity results once a location arrives, and leaves
            // the client running.
            activityListener.setTalsaLiaOnActivityResult(null)
            // A Single accepts only its first result, so later location updates do not reach the
            // caller.
            callback?.onSuccess(mapOf(longKey to location.longitude.toString(), latKey to location.latitude.toString()))
        }
    }

    override fun onLocationFailed(errorType: Int) {
        callback?.onError(Throwable("Location Failed"))
    }

    override fun onPermissionGranted(granted: Boolean) {
        if (!granted) {
            // A denied permission is logged with the property value "always" whatever the request
            // was.
            val rbtEvent = LogEvent(properties = mapOf("location_permission" to "always"))
            rbtEvent.perform(activityListener.host)
        }
    }

    override fun onProcessTypeChanged(processType: Int) {}

    override fun onProviderDisabled(provider: String) {}

    override fun onProviderEnabled(provider: String) {}

    override fun onRequestPermissionsResult(requestCode: Int, permissions: Array<out String>, grantResults: IntArray) {
        locationClient.handlePermissionsResult(requestCode, permissions, grantResults)
    }

    override fun onStatusChanged(provider: String, status: Int, extras: android.os.Bundle) {}
}
