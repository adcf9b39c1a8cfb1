/*
 * Scans a barcode and delivers its raw value as a one-entry map through an RxJava Single.
 * Subscribing creates a new handler, which stores the emitter, registers itself with the host for
 * activity results and opens the capture screen with request code 65124. When that request's
 * result arrives, onActivityResult emits the map or ends the Single with an error, then
 * unregisters. makeScan logs any error and replaces it with an empty map.
 */
package app.device;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;

import com.lormedor.common.activities.barcode.BarcodeCaptureActivity;

import java.util.HashMap;
import java.util.Map;

import com.lormedor.common.base.activity.TalsaLiaActivityLifecycle;
import com.lormedor.common.base.activity.TalsaliaActivityListener;

import io.reactivex.Single;
import io.reactivex.SingleEmitter;

import com.google.android.gms.common.api.CommonStatusCodes;
import com.google.android.gms.vision.barcode.Barcode;

import logging.Logger;

public class BarcodeLoginHandler implements TalsaLiaActivityLifecycle {

    private final TalsaliaActivityListener host;

    private final String resultKey;

    /**
     * Emitter of the current subscription. Each subscription gets its own handler, so startScan
     * sets this once before the scan begins.
     */
    private SingleEmitter callback;

    private BarcodeLoginHandler(TalsaliaActivityListener host, final String resultKey) {
        this.host = host;
        this.resultKey = resultKey;
    }

    private void startScan(SingleEmitter callback) {
        this.callback = callback;
        // Registering before the capture screen opens lets its result reach this handler. 65124
        // must match the code checked in onActivityResult.
        host.setTalsaLiaOnActivityResult(this);
        BarcodeCaptureActivity.start(host.getActivity(), 65124);
    }

    public static Single<Map<String, String>> makeScan(TalsaliaActivityListener host, final String resultKey) {
        // Lazy: nothing starts until a subscriber arrives, and each subscriber triggers its own
        // scan. Because of onErrorReturn, subscribers get an empty map instead of an error.
        return Single.<Map<String, String>>create(loginCallback -> runScan(host, resultKey, loginCallback))
                   .onErrorReturn(error -> handleError(error));
    }

    private static void runScan(TalsaliaActivityListener host, final String resultKey, final SingleEmitter callback) {
        new BarcodeLoginHandler(host, resultKey).startScan(callback);
    }

    private static Map handleError(Throwable error) {
        Logger.d(error);
        return new HashMap<>();
    }

    @Override public void onActivityCreated(Activity activity, Bundle savedInstanceState) {

    }

    @Override public void onActivityStarted(Activity activity) {

    }

    @Override public void onActivityResumed(Activity activity) {

    }

    @Override public void onActivityPaused(Activity activity) {

    }

    @Override public void onActivityStopped(Activity activity) {

    }

    @Override public void onActivitySaveInstanceState(Activity activity, Bundle outState) {

    }

    @Override public void onActivityDestroyed(Activity activity) {

    }

    @Override public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {

    }

    @Override public void onActivityResult(int requestCode, int resultCode, Intent data) {
        if (requestCode == 65124) {
            // Only result code 0 with a parcelable "Barcode" extra emits a value; otherwise the
            // scan ends as an error (a cancel, a denied camera), which makeScan turns into no value.
            if (resultCode == CommonStatusCodes.SUCCESS && data != null) {
                Bundle extras = data.getExtras();
                if (extras != null) {
                    Barcode barcode = extras.getParcelable("Barcode");
                    if (barcode != null) {
                        Map result = new HashMap(1);
                        // String.valueOf turns a null rawValue into the text "null" rather than a
                        // null entry.
                        result.put(resultKey, String.valueOf(barcode.rawValue));
                        callback.onSuccess(result);
                    }
                }
            }
            // This line also runs after a success, but the emitter is already terminated then, so
            // tryOnError does nothing. Without a barcode, it ends the Single with this error.
            callback.tryOnError(new java.util.concurrent.CancellationException("No barcode scanned"));
            host.setTalsaLiaOnActivityResult(null);
        }
    }
}
