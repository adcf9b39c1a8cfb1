/*
 * Turns one location fix into a map of longitude and latitude strings stored under keys the caller
 * supplies. getObservable builds a stream whose subscription creates a new service. The
 * constructor registers that service as the activity's result handler and builds the location
 * manager with the service as its listener. getLocation then stores the emitter and calls f on the
 * manager. Destroy, pause, resume, activity-result and permission-result events are forwarded to
 * the manager. The first non-null location unregisters the handler and emits success, and a
 * failure emits an error.
 */
package com.lormedor.common.util

import android.Manifest
import android.app.Activity
import android.content.Context
import android.content.Intent
import android.content.pm.PackageManager
import android.location.Location
import android.os.Bundle
import com.lormedor.common.base.activity.TalsaLiaActivityLifecycle
import com.lormedor.common.base.activity.RBTalsaLiaActivityListener
import com.lormedor.common.retrofit.data.talsalia.LogEvent
import hd.t_2
import hd.u_2
import lc.a_2
import mc.b_2
import mc.d_2
import mc.e_2
import mc.f_2
import qc.c_2

class LormedorLocationService private constructor(
        private val mRBActivityListener: RBTalsaLiaActivityListener,
        private val mLatAPIKey: String,
        private val mLongAPIKey: String) : c_2, TalsaLiaActivityLifecycle {

    private var mSingleEmitter: u_2<in Map<String, String>>? = null
    private val mLocationManager: a_2

    companion object {
        /**
         * The permission part lists fine and coarse location with the rationale text shown to the
         * user; the part built with a(500f) is added only when the device may have location
         * hardware.
         */
        private fun getLocationConfiguration(context: Context?): e_2 {
            mc.a_2.a()
            val builder = e_2.b_2()
                    .g(false)
                    .e(f_2.b_2()
                            .e(arrayOf(Manifest.permission.ACCESS_FINE_LOCATION, Manifest.permission.ACCESS_COARSE_LOCATION))
                            .d("Tunebox needs permission to access your location in order to provide a more localized experience.")
                            .b())
                    .i(d_2.b_2()
                            .j(10000)
                            .i())

            // Only skipped when the device is known to lack location hardware
            val packageManager = context?.packageManager
            // With a null context the test is null != false, which is true, so the block is still
            // added.
            if (packageManager?.hasSystemFeature(PackageManager.FEATURE_LOCATION) != false) {

                builder.h(b_2.b_3()
                        .a(500f)
                        .b(300000)
                        .l(4, 20000)
                        .k("Please enable location services on your device in order to continue")
                        .apply {
                            // The extra l(2, 0) is appended only when the device reports no GPS
                            // feature; a null context leaves it out.
                            if (context?.packageManager?.hasSystemFeature(PackageManager.FEATURE_LOCATION_GPS) == false) {
                                l(2, 0)
                            }
                        }
                        .j())
            }

            return builder.f()
        }

        fun getLocationManager(rbTalsaLiaActivityListener: RBTalsaLiaActivityListener, locationListener: c_2): a_2 {
            a_2.d(true)
            return a_2.b_2(rbTalsaLiaActivityListener.activity.applicationContext)
                    .e(rbTalsaLiaActivityListener.activity)
                    .g(getLocationConfiguration(rbTalsaLiaActivityListener.lormedorAppListener.context))
                    .i(locationListener)
                    .f()
        }

        /**
         * Each subscription builds a new service and manager, so the newest one replaces any
         * earlier result handler on the same activity listener.
         */
        fun getObservable(listener: RBTalsaLiaActivityListener, latAPIKey: String, longAPIKey: String): t_2<Map<String, String>> {
            return t_2.g<Map<String, String>> {
                val service = LormedorLocationService(listener, latAPIKey, longAPIKey)
                service.getLocation(it)
            }.B {
                timber.log.a_2.d(it)
                mutableMapOf()
            }
        }
    }

    /**
     * mLocationManager is a val assigned only here, so it exists before any getLocation call can
     * use it.
     */
    init {
        mRBActivityListener.talsaLiaOnActivityResult = this
        mLocationManager = getLocationManager(mRBActivityListener, this)
    }

    private fun getLocation(emitter: u_2<in Map<String, String>>) {
        // Stored before f is called, so callbacks raised during or after f can reach the emitter.
        mSingleEmitter = emitter
        mLocationManager.f()
    }

    override fun onActivityCreated(activity: Activity, bundle: Bundle?) {}

    override fun onActivityDestroyed(activity: Activity) {
        mLocationManager.i()
    }

    override fun onActivityPaused(activity: Activity) {
        mLocationManager.j()
    }

    override fun onActivityResult(requestCode: Int, resultCode: Int, intent: Intent?) {
        mLocationManager.h(requestCode, resultCode, intent)
    }

    override fun onActivityResumed(activity: Activity) {
        mLocationManager.l()
    }

    override fun onActivitySaveInstanceState(activity: Activity, outState: Bundle) {}

    override fun onActivityStarted(activity: Activity) {}

    override fun onActivityStopped(activity: Activity) {}

    /**
     * Null locations are ignored; e.g. longitude -73.98 and latitude 40.75 with keys "lng" and
     * "lat" emit {"lng"="-73.98", "lat"="40.75"}.
     */
    override fun onLocationChanged(location: Location?) {
        if (location != null) {
            mRBActivityListener.talsaLiaOnActivityResult = null
            mSingleEmitter?.onSuccess(mapOf(mLongAPIKey to location.longitude.toString(), mLatAPIKey to location.latitude.toString()))
        }
    }

    override fun onLocationFailed(type: Int) {
        // The failure type code is not included in the error, and the result handler stays
        // registered.
        mSingleEmitter?.onError(Throwable("Location Failed"))
    }

    override fun onPermissionGranted(alreadyHadPermission: Boolean) {
        // A LogEvent is sent only when permission was granted during this request, not when it was
        // already held.
        if (!alreadyHadPermission) {
            LogEvent(params = mapOf("location_permission" to "always")).perform(mRBActivityListener.lormedorAppListener)
        }
    }

    override fun onProcessTypeChanged(processType: Int) {}

    override fun onProviderDisabled(provider: String) {}

    override fun onProviderEnabled(provider: String) {}

    override fun onRequestPermissionsResult(requestCode: Int, permissions: Array<out String>, grantResults: IntArray) {
        mLocationManager.k(requestCode, permissions, grantResults)
    }

    override fun onStatusChanged(provider: String, status: Int, extras: Bundle) { }
}
