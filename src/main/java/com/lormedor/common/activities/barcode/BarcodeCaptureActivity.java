package com.lormedor.common.activities.barcode;

import android.Manifest;
import android.app.Activity;
import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.pm.PackageManager;
import android.hardware.Camera;
import android.net.Uri;
import android.os.Bundle;
import android.provider.Settings;
import android.util.Log;
import android.view.MotionEvent;
import android.view.ScaleGestureDetector;
import android.view.View;
import android.widget.CompoundButton;
import android.widget.Toast;

import androidx.appcompat.widget.SwitchCompat;
import androidx.core.app.ActivityCompat;
import androidx.core.content.ContextCompat;

import com.google.android.gms.vision.barcode.Barcode;
import com.google.android.gms.vision.barcode.BarcodeDetector;

import com.google.android.gms.vision.MultiProcessor;

import com.lormedor.common.activities.barcode.camera.CameraSourcePreview;

import java.io.IOException;

import app.base.StringResources;

import com.lormedor.common.activities.barcode.camera.CameraSource;

import com.lormedor.common.base.activity.LormedorActivity;

import app.ui.binding.CameraPreviewBinding;

import app.talsalia.dialog.MessageDialog;

import com.google.android.gms.common.ConnectionResult;
import com.google.android.gms.common.GoogleApiAvailability;
import com.google.android.gms.common.api.CommonStatusCodes;

/**
 * Scans a barcode with the camera and returns it as the activity result.
 */
public final class BarcodeCaptureActivity extends LormedorActivity implements BarcodeResultProcessor.BarcodeResultListener {
    /**
     * Log tag shared by every message this activity writes.
     */
    private static final String TAG = "Barcode-reader";

    // Permissions requests.
    private static final int RC_HANDLE_CAMERA_PERM = 2;
    /**
     * Null-checked before each use, so the layout may omit the torch toggle.
     */
    SwitchCompat torchSwitch;

    /**
     * Null until the camera permission is granted, and reset to null if starting the preview
     * fails.
     */
    private CameraSource cameraSource;
    CameraSourcePreview cameraPreview;

    private ScaleGestureDetector scaleDetector;
    private CameraPreviewBinding binding;

    /**
     * Initializes the UI and creates the detector pipeline.
     */
    @Override
    public void onCreate(Bundle icicle) {
        super.onCreate(icicle);

        // View binding has to be inflated before the permission check, because createCameraSource
        // reads torchSwitch.
        binding = CameraPreviewBinding.inflate(getLayoutInflater());
        setContentView(binding.getRoot());

        cameraPreview = binding.cameraPreview;
        torchSwitch = binding.toggleSwitch;


      // Check for the camera permission before accessing the camera.  If the
        // permission is not granted yet, request permission.
        int rc = ContextCompat.checkSelfPermission(this,
                Manifest.permission.CAMERA);

        // With permission already held the camera source is built here; otherwise it is built
        // later in onRequestPermissionsResult.
        if (rc == PackageManager.PERMISSION_GRANTED) {
            createCameraSource();
        } else {
            requestCameraPermission();
        }

        // Registered after createCameraSource, so the initial flash mode comes from the switch's
        // layout state and not from this listener.
        if(torchSwitch != null)
            torchSwitch.setOnCheckedChangeListener(this::onTorchToggle);

        // Created for every launch, so onTouchEvent can rely on it being non-null.
        scaleDetector = new ScaleGestureDetector(this, new ScaleListener());
    }

    private void onTorchToggle(CompoundButton buttonView, boolean isChecked) {
        setTorchEnabled(isChecked);
    }

    private void onPermissionDismissed(MessageDialog dialog, View view) {
        dialog.dismiss();

        // Both dismiss paths finish with result code 16, so the caller cannot tell "dismissed"
        // apart from "sent to settings".
        setResult(CommonStatusCodes.CANCELED);
        finish();
    }

    private void onPermissionSettings(MessageDialog dialog, View view) {
        dialog.dismiss();

        // This activity finishes before the settings screen opens; the user has to start the scan
        // again after granting access.
        setResult(CommonStatusCodes.CANCELED);
        finish();

        Intent intent = new Intent(Settings.ACTION_APPLICATION_DETAILS_SETTINGS,
                Uri.fromParts("package", getPackageName(), null));
        // NEW_TASK lets the settings screen outlive this activity, which has already called
        // finish().
        intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        startActivity(intent);
    }

    private void requestCameraPermission() {
        Log.w(TAG, "Camera permission is not granted. Requesting permission");

        final String[] permissions = new String[]{Manifest.permission.CAMERA};

        // Both branches make the same request; the rationale dialog is shown only after a denial,
        // in onRequestPermissionsResult.
        if (!ActivityCompat.shouldShowRequestPermissionRationale(this,
                Manifest.permission.CAMERA)) {
            ActivityCompat.requestPermissions(this, permissions, RC_HANDLE_CAMERA_PERM);
            return;
        }

        ActivityCompat.requestPermissions(this, permissions,
                RC_HANDLE_CAMERA_PERM);
    }

    /**
     * With makeDismissable true there is one button, which closes the screen. With false the
     * primary button opens app settings and the secondary one closes the screen.
     */
    private void showPermissionRationale(String message, boolean makeDismissable) {
        MessageDialog alertDialog = new MessageDialog(this);

        alertDialog.setMessage(message);
        alertDialog.setTitle("Camera Permission Needed");

        View.OnClickListener clickListener = view -> onPermissionDismissed(alertDialog, view);

        if (makeDismissable) {
            alertDialog.setPositiveListener(clickListener);
            alertDialog.setCloseVisible(false);
        } else {
            alertDialog.setPositiveListener(view -> onPermissionSettings(alertDialog, view));
            alertDialog.setCloseListener(clickListener);
            alertDialog.setCloseVisible(true);
        }

        alertDialog.show();
    }

    /**
     * Creates the camera source for the barcode detector.
     */
    private void createCameraSource() {
        Context context = getApplicationContext();

        // A barcode detector is created to track barcodes.  The factory is used by the
        // multi-processor to create a separate processor instance for each barcode.
        BarcodeDetector barcodeDetector = new BarcodeDetector.Builder(context).build();
        // The factory hands this activity to every processor it creates, so every tracked barcode
        // reports back here.
        BarcodeProcessorFactory barcodeFactory = new BarcodeProcessorFactory(this);
        barcodeDetector.setProcessor(new MultiProcessor.Builder(barcodeFactory).build());

        // The scanner can still be built while the detector is not operational; it just will not
        // report barcodes until its dependencies arrive.
        if (!barcodeDetector.isOperational()) {
            Log.w(TAG, "Detector dependencies are not yet available.");

            // Check for low storage.
            IntentFilter lowstorageFilter = new IntentFilter(Intent.ACTION_DEVICE_STORAGE_LOW);
            // A sticky broadcast is read by passing a null receiver, and a non-null return means
            // the low-storage state is active.
            boolean hasLowStorage = registerReceiver(null, lowstorageFilter) != null;

            if (hasLowStorage) {
                Toast.makeText(this, " R.string.low_storage_error", Toast.LENGTH_LONG).show();
                Log.w(TAG, "R.string.low_storage_error");
            }
        }

        // Creates the camera source.
         CameraSource.Builder cameraSourceBuilder = new CameraSource.Builder(getApplicationContext(), barcodeDetector)
                .setFacing(CameraSource.CAMERA_FACING_BACK)
                .setRequestedPreviewSize(1600, 1024)
                .setRequestedFps(15.0f)
                .setFocusMode(Camera.Parameters.FOCUS_MODE_CONTINUOUS_PICTURE);

        // The flash mode is picked at build time from the switch, and resumeCameraSource applies
        // it again after each start.
        if(torchSwitch != null && torchSwitch.isChecked())
            cameraSourceBuilder.setFlashMode(Camera.Parameters.FLASH_MODE_TORCH);
        else
            cameraSourceBuilder.setFlashMode(Camera.Parameters.FLASH_MODE_OFF);

        cameraSource = cameraSourceBuilder.build();
    }

    /**
     * Restarts the camera.
     */
    @Override
    protected void onResume() {
        super.onResume();

        // Runs after the permission grant too, but if the grant comes after onResume, the preview
        // waits for the next resume.
        resumeCameraSource();
    }

    /**
     * Stops the camera.
     */
    @Override
    protected void onPause() {
        super.onPause();
        if (cameraPreview != null) {
            // The preview is only stopped, so it can restart on resume; release happens in
            // onDestroy.
            cameraPreview.stop();
        }
    }

    /**
     * Releases the camera preview.
     */
    @Override
    protected void onDestroy() {
        super.onDestroy();
        if (cameraPreview != null) {
            cameraPreview.release();
        }
    }

    /**
     * Callback for the result from requesting permissions. This method
     * is invoked for every call on {@link ActivityCompat#requestPermissions}.
     *
     * @see ActivityCompat.OnRequestPermissionsResultCallback
     */
    @Override
    public void onRequestPermissionsResult(int requestCode, String[] permissions,
                                           int[] grantResults) {
        if (requestCode != RC_HANDLE_CAMERA_PERM) {
            Log.d(TAG, "Got unexpected permission result: " + requestCode);
            super.onRequestPermissionsResult(requestCode, permissions, grantResults);
            return;
        }

        // Always true at this point, since other codes return above.
        if (requestCode == RC_HANDLE_CAMERA_PERM) {
            // Walks the arrays by index, which assumes permissions and grantResults have the same
            // length.
            for(int i = 0, nSize = permissions.length; i < nSize; i++) {
                if (permissions[i].equalsIgnoreCase(Manifest.permission.CAMERA)) {
                    if (grantResults[i] == PackageManager.PERMISSION_GRANTED) {
                        Log.d(TAG, "Camera permission granted - initialize the camera source");
                        // we have permission, so create the camerasource
                        createCameraSource();
                    } else if (grantResults[i] == PackageManager.PERMISSION_DENIED) {
                        // After a denial, a false rationale flag means the user chose "don't ask
                        // again", so only app settings can grant the permission.
                        if (!shouldShowRequestPermissionRationale(permissions[i])) {
                            showPermissionRationale(getString(StringResources.cameraPermissionSettingsMessage), false);

                        } else {
                            showPermissionRationale(getString(StringResources.cameraPermissionRationaleMessage), true);
                        }
                    }
                }
            }
        } else {
            super.onRequestPermissionsResult(requestCode, permissions, grantResults);
        }
    }

    /**
     * Starts or restarts the camera source, if it exists.
     */
    private void resumeCameraSource() {
        int code = GoogleApiAvailability.getInstance().isGooglePlayServicesAvailable(getApplicationContext());
        // Zero means success. Any other code shows the error dialog, but the camera start below
        // still goes ahead.
        if (code != ConnectionResult.SUCCESS) {
            Dialog dlg =
                    GoogleApiAvailability.getInstance().getErrorDialog(this, code, 9001);
            dlg.show();
        }

        if (cameraSource != null) {
            try {
                // The cameraSource null check guards this call, but cameraPreview is assumed bound
                // from onCreate.
                cameraPreview.start(cameraSource);
                if(torchSwitch != null){
                    setTorchEnabled(torchSwitch.isChecked());
                }
            } catch (IOException e) {
                Log.e(TAG, "Unable to start camera source.", e);
                // Releasing and clearing the source means later resumes skip the start, and the
                // torch toggle does nothing.
                cameraSource.release();
                cameraSource = null;
            }
        }
    }

    /**
     * Does nothing while no camera source exists, for example before the permission is granted.
     */
    void setTorchEnabled(boolean enabled){
        if(cameraSource != null){
            if(enabled){
                cameraSource.setFlashMode(Camera.Parameters.FLASH_MODE_TORCH);
            }
            else{
                cameraSource.setFlashMode(Camera.Parameters.FLASH_MODE_OFF);
            }
        }
    }


    /**
     * Called when a barcode is detected.
     *
     * @param barcode The barcode.
     */
    @Override
    public void onBarcodeDetected(Barcode barcode) {
        // The first non-null barcode ends the scan. It returns result code 0 with the barcode
        // under the extra key "Barcode".
        if (barcode != null) {
            Intent data = new Intent();
            data.putExtra("Barcode", barcode);
            setResult(CommonStatusCodes.SUCCESS, data);
            finish();
        }
    }

    /**
     * Pinch to zoom listener
     */
    private class ScaleListener implements ScaleGestureDetector.OnScaleGestureListener {
        /**
         * Responds to scaling events for a gesture in progress.
         * Reported by pointer motion.
         *
         * @param detector The detector reporting the event - use this to
         *                 retrieve extended info about event state.
         * @return Whether or not the detector should consider this event
         * as handled. If an event was not handled, the detector
         * will continue to accumulate movement until an event is
         * handled. This can be useful if an application, for example,
         * only wants to update scaling factors if the change is
         * greater than 0.01.
         */
        @Override
        public boolean onScale(ScaleGestureDetector detector) {
            // Returning false lets the scale factor build up over the whole gesture, so onScaleEnd
            // applies it in one step.
            return false;
        }

        /**
         * Responds to the beginning of a scaling gesture. Reported by
         * new pointers going down.
         *
         * @param detector The detector reporting the event - use this to
         *                 retrieve extended info about event state.
         * @return Whether or not the detector should continue recognizing
         * this gesture. For example, if a gesture is beginning
         * with a focal point outside of a region where it makes
         * sense, onScaleBegin() may return false to ignore the
         * rest of the gesture.
         */
        @Override
        public boolean onScaleBegin(ScaleGestureDetector detector) {
            return true;
        }

        /**
         * Responds to the end of a scale gesture. Reported by existing
         * pointers going up.
         * <p>
         * Once a scale has ended, {@link ScaleGestureDetector#getFocusX()}
         * and {@link ScaleGestureDetector#getFocusY()} will return focal point
         * of the pointers remaining on the screen.
         *
         * @param detector The detector reporting the event - use this to
         *                 retrieve extended info about event state.
         */
        @Override
        public void onScaleEnd(ScaleGestureDetector detector) {
            if (cameraSource != null) {
                // Zoom is applied once per gesture, when the fingers lift.
                cameraSource.doZoom(detector.getScaleFactor());
            }
        }
    }

    /**
     * Starts this activity for a result.
     *
     * @param activity Activity onto which the result shall be returned
     * @param requestCode Request code passed to startActivityForResult
     */
    public static void start(Activity activity, int requestCode){
        Intent intent = new Intent(activity, BarcodeCaptureActivity.class);
        activity.startActivityForResult(intent, requestCode);
    }

    @Override
    public boolean onTouchEvent(MotionEvent e) {
        boolean handled = scaleDetector.onTouchEvent(e);
        // Falls through to the default handling only when the scale detector did not consume the
        // event.
        return handled || super.onTouchEvent(e);
    }
}
