// Stand-in for the yayandroid LocationManager library (com.yayandroid:LocationManager, not served here): one place to ask for permission and a location fix, over android.location.LocationManager.
package com.yayandroid.locationmanager;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.location.Location;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.os.SystemClock;
import android.util.Log;

import androidx.core.app.ActivityCompat;
import androidx.core.content.ContextCompat;

import com.yayandroid.locationmanager.configuration.DefaultProviderConfiguration;
import com.yayandroid.locationmanager.configuration.LocationConfiguration;
import com.yayandroid.locationmanager.configuration.PermissionConfiguration;
import com.yayandroid.locationmanager.constants.FailType;
import com.yayandroid.locationmanager.constants.ProcessType;
import com.yayandroid.locationmanager.listener.LocationListener;

/**
 * Asks for the configured permissions (through the activity), then answers with a recent enough
 * last-known location, or waits for an update from the enabled GPS/network providers until the
 * configured wait periods run out. Updates come from the platform location service, which a test
 * feeds (e.g. Robolectric's ShadowLocationManager).
 */
public class LocationManager {

    public static final int RUNTIME_PERMISSION_REQUEST_CODE = 23;
    private static final String TAG = "LocationManager";
    private static boolean logEnabled;

    private final Context context;
    private final Activity activity;
    private final LocationConfiguration configuration;
    private LocationListener listener;
    private final Handler handler = new Handler(Looper.getMainLooper());
    private boolean waiting;
    private boolean paused;

    private final android.location.LocationListener platformListener = new android.location.LocationListener() {
        @Override public void onLocationChanged(Location location) {
            deliver(location);
        }

        @Override public void onStatusChanged(String provider, int status, Bundle extras) {
            if (listener != null) listener.onStatusChanged(provider, status, extras);
        }

        @Override public void onProviderEnabled(String provider) {
            if (listener != null) listener.onProviderEnabled(provider);
        }

        @Override public void onProviderDisabled(String provider) {
            if (listener != null) listener.onProviderDisabled(provider);
        }
    };

    private final Runnable timeout = () -> {
        if (waiting) {
            stopUpdates();
            waiting = false;
            if (listener != null) listener.onLocationFailed(FailType.TIMEOUT);
        }
    };

    public static void enableLog(boolean enable) {
        logEnabled = enable;
    }

    private LocationManager(Builder builder) {
        context = builder.context;
        activity = builder.activity;
        configuration = builder.configuration;
        listener = builder.listener;
    }

    public LocationConfiguration getConfiguration() {
        return configuration;
    }

    /** Starts one location request (or tracking, when the configuration keeps tracking). */
    public void get() {
        waiting = true;
        PermissionConfiguration permissions = configuration.permissionConfiguration();
        String[] required = permissions != null ? permissions.requiredPermissions()
                : new String[]{android.Manifest.permission.ACCESS_FINE_LOCATION};
        if (hasAny(required)) {
            if (listener != null) listener.onPermissionGranted(true);
            requestLocation();
        } else if (permissions != null && activity != null) {
            if (listener != null) listener.onProcessTypeChanged(ProcessType.ASKING_PERMISSIONS);
            ActivityCompat.requestPermissions(activity, required, RUNTIME_PERMISSION_REQUEST_CODE);
        } else {
            fail(FailType.PERMISSION_DENIED);
        }
    }

    public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {
        if (requestCode != RUNTIME_PERMISSION_REQUEST_CODE || !waiting) {
            return;
        }
        boolean granted = false;
        for (int result : grantResults) {
            granted |= result == PackageManager.PERMISSION_GRANTED;
        }
        if (granted) {
            if (listener != null) listener.onPermissionGranted(false);
            requestLocation();
        } else {
            fail(FailType.PERMISSION_DENIED);
        }
    }

    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        // No settings dialogs are shown by the stand-in, so no result belongs to it.
    }

    /**
     * Only records the flag, which nothing in this stub reads, so updates and the timeout keep
     * running; the library instead passes the pause on to its active provider.
     */
    public void onPause() {
        paused = true;
    }

    /**
     * Only clears the flag and restarts nothing, whereas the library passes the resume on to its
     * active provider.
     */
    public void onResume() {
        paused = false;
    }

    public void onDestroy() {
        cancel();
        listener = null;
    }

    public void cancel() {
        waiting = false;
        handler.removeCallbacks(timeout);
        stopUpdates();
    }

    private boolean hasAny(String[] permissions) {
        for (String permission : permissions) {
            if (ContextCompat.checkSelfPermission(context, permission) == PackageManager.PERMISSION_GRANTED) {
                return true;
            }
        }
        return false;
    }

    private android.location.LocationManager platform() {
        return (android.location.LocationManager) context.getSystemService(Context.LOCATION_SERVICE);
    }

    @SuppressWarnings("MissingPermission")
    private void requestLocation() {
        android.location.LocationManager platform = platform();
        if (platform == null) {
            fail(FailType.NETWORK_NOT_AVAILABLE);
            return;
        }
        DefaultProviderConfiguration providers = configuration.defaultProviderConfiguration();
        long maxAge = providers != null ? providers.acceptableTimePeriod() : 5 * 60 * 1000;
        float accuracy = providers != null ? providers.acceptableAccuracy() : Float.MAX_VALUE;
        try {
            Location best = null;
            for (String provider : new String[]{android.location.LocationManager.GPS_PROVIDER,
                    android.location.LocationManager.NETWORK_PROVIDER}) {
                Location last = platform.getLastKnownLocation(provider);
                if (last != null && isUsable(last, maxAge, accuracy) && (best == null || last.getAccuracy() < best.getAccuracy())) {
                    best = last;
                }
            }
            if (best != null) {
                deliver(best);
                if (!configuration.keepTracking()) {
                    return;
                }
            }
            long wait = 0;
            boolean any = false;
            long minTime = providers != null ? providers.requiredTimeInterval() : 0;
            float minDistance = providers != null ? providers.requiredDistanceInterval() : 0;
            // A disabled GPS provider is skipped silently here; the library can instead show a
            // dialog with the configured gpsMessage asking the user to switch GPS on.
            if (platform.isProviderEnabled(android.location.LocationManager.GPS_PROVIDER)) {
                if (listener != null) listener.onProcessTypeChanged(ProcessType.GETTING_LOCATION_FROM_GPS_PROVIDER);
                platform.requestLocationUpdates(android.location.LocationManager.GPS_PROVIDER, minTime, minDistance, platformListener, Looper.getMainLooper());
                wait += providers != null ? providers.gpsWaitPeriod() : 20000;
                any = true;
            }
            if (platform.isProviderEnabled(android.location.LocationManager.NETWORK_PROVIDER)) {
                if (listener != null) listener.onProcessTypeChanged(ProcessType.GETTING_LOCATION_FROM_NETWORK_PROVIDER);
                platform.requestLocationUpdates(android.location.LocationManager.NETWORK_PROVIDER, minTime, minDistance, platformListener, Looper.getMainLooper());
                wait += providers != null ? providers.networkWaitPeriod() : 20000;
                any = true;
            }
            if (!any) {
                fail(FailType.NETWORK_NOT_AVAILABLE);
                return;
            }
            // No Play services client is used in this stub, unlike the library, which tries the
            // fused provider first; the Play services configuration only stretches the timeout,
            // e.g. GPS 20000 plus network 20000 gives 40000, and a Play services wait of 30000
            // leaves it at 40000.
            if (configuration.googlePlayServicesConfiguration() != null) {
                wait = Math.max(wait, configuration.googlePlayServicesConfiguration().googlePlayServicesWaitPeriod());
            }
            if (!configuration.keepTracking()) {
                handler.postDelayed(timeout, Math.max(wait, 1));
            }
        } catch (SecurityException e) {
            fail(FailType.PERMISSION_DENIED);
        }
    }

    private static boolean isUsable(Location location, long maxAge, float accuracy) {
        long ageMs = (SystemClock.elapsedRealtimeNanos() - location.getElapsedRealtimeNanos()) / 1000000L;
        boolean fresh = location.getElapsedRealtimeNanos() == 0
                ? System.currentTimeMillis() - location.getTime() <= maxAge
                : ageMs <= maxAge;
        return fresh && (!location.hasAccuracy() || location.getAccuracy() <= accuracy);
    }

    private void deliver(Location location) {
        if (!configuration.keepTracking()) {
            if (!waiting) return;
            waiting = false;
            handler.removeCallbacks(timeout);
            stopUpdates();
        }
        if (logEnabled) Log.d(TAG, "Location: " + location);
        if (listener != null) listener.onLocationChanged(location);
    }

    private void fail(int type) {
        waiting = false;
        handler.removeCallbacks(timeout);
        if (listener != null) listener.onLocationFailed(type);
    }

    private void stopUpdates() {
        android.location.LocationManager platform = platform();
        if (platform != null) {
            platform.removeUpdates(platformListener);
        }
    }

    public static class Builder {
        private final Context context;
        private Activity activity;
        private LocationConfiguration configuration;
        private LocationListener listener;

        public Builder(Context context) {
            this.context = context;
        }

        public Builder activity(Activity activity) {
            this.activity = activity;
            return this;
        }

        public Builder configuration(LocationConfiguration configuration) {
            this.configuration = configuration;
            return this;
        }

        public Builder notify(LocationListener listener) {
            this.listener = listener;
            return this;
        }

        public LocationManager build() {
            if (context == null) {
                throw new IllegalStateException("You must set a context to LocationManager.");
            }
            if (configuration == null) {
                throw new IllegalStateException("You must set a configuration object.");
            }
            return new LocationManager(this);
        }
    }
}
