package com.lormedor.common.activities.barcode.camera;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.FrameLayout;

import java.io.IOException;

/**
 * Preview area of the barcode camera. Stand-in for the camera device's preview surface: nothing
 * is drawn; start() starts the camera source at once, stop() and release() end it.
 */
public class CameraSourcePreview extends FrameLayout {
    private CameraSource cameraSource;

    public CameraSourcePreview(Context context) {
        super(context);
    }

    public CameraSourcePreview(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public void start(CameraSource cameraSource) throws IOException {
        // A null source stops the previous one before it is dropped. A non-null source replaces
        // the old one without stopping it.
        if (cameraSource == null) {
            stop();
        }
        this.cameraSource = cameraSource;
        if (this.cameraSource != null) {
            this.cameraSource.start();
        }
    }

    public void stop() {
        if (cameraSource != null) {
            cameraSource.stop();
        }
    }

    public void release() {
        if (cameraSource != null) {
            cameraSource.release();
            // Cleared after release, so a later stop or release does nothing.
            cameraSource = null;
        }
    }

    public CameraSource getCameraSource() {
        return cameraSource;
    }
}
