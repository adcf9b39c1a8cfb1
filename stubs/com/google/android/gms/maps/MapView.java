// Stand-in for Google Maps (com.google.android.gms:play-services-maps; the real MapView needs Google Play services, which Robolectric lacks): a view that hosts a GoogleMap model and follows the activity lifecycle calls.
package com.google.android.gms.maps;

import android.content.Context;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.util.AttributeSet;
import android.widget.FrameLayout;

import java.util.ArrayList;
import java.util.List;

/**
 * The map is ready once onCreate has run; callbacks asked for before that wait for it, and later
 * ones are posted to the main thread, as the real view does.
 */
public class MapView extends FrameLayout {

    private final GoogleMapOptions options;
    private final GoogleMap map = new GoogleMap();
    private final List<OnMapReadyCallback> pending = new ArrayList<>();
    private final Handler handler = new Handler(Looper.getMainLooper());
    private boolean created;

    public MapView(Context context) {
        this(context, (GoogleMapOptions) null);
    }

    public MapView(Context context, AttributeSet attrs) {
        super(context, attrs);
        // Map attributes in attrs are ignored here; the real MapView reads its GoogleMapOptions
        // from them.
        this.options = new GoogleMapOptions();
    }

    public MapView(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
        this.options = new GoogleMapOptions();
    }

    public MapView(Context context, GoogleMapOptions options) {
        super(context);
        this.options = options != null ? options : new GoogleMapOptions();
        if (this.options.getCamera() != null) {
            map.moveCamera(CameraUpdateFactory.newCameraPosition(this.options.getCamera()));
        }
    }

    public GoogleMapOptions getOptions() {
        return options;
    }

    public void getMapAsync(OnMapReadyCallback callback) {
        if (created) {
            handler.post(() -> callback.onMapReady(map));
        } else {
            pending.add(callback);
        }
    }

    public void onCreate(Bundle savedInstanceState) {
        created = true;
        for (OnMapReadyCallback callback : new ArrayList<>(pending)) {
            handler.post(() -> callback.onMapReady(map));
        }
        pending.clear();
    }

    public void onStart() {
    }

    public void onResume() {
    }

    public void onPause() {
    }

    public void onStop() {
    }

    public void onDestroy() {
        pending.clear();
    }

    public void onLowMemory() {
    }

    public void onSaveInstanceState(Bundle outState) {
    }
}
