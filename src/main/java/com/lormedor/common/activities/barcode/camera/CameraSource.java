package com.lormedor.common.activities.barcode.camera;

import android.content.Context;

import com.google.android.gms.vision.Detector;

import java.io.IOException;

/**
 * Camera source of the barcode screen. Stand-in for the device camera: it keeps the requested
 * settings. No camera is opened; a test supplies the scanned code through the detector
 * ({@link #getDetector()}).
 */
public class CameraSource {
    public static final int CAMERA_FACING_BACK = 0;
    public static final int CAMERA_FACING_FRONT = 1;

    /** Highest zoom step doZoom reaches. */
    private static final int MAX_ZOOM = 10;

    private Context context;
    private Detector<?> detector;
    private int facing = CAMERA_FACING_BACK;
    /**
     * Defaults when the builder leaves them unset: back camera, a 1024x768 preview and 30 fps.
     */
    private int requestedPreviewWidth = 1024;
    private int requestedPreviewHeight = 768;
    private float requestedFps = 30.0f;
    private String focusMode;
    private String flashMode;
    private int zoom;
    private boolean started;

    /**
     * Private constructor: instances come only from Builder, which rejects a null context or
     * detector.
     */
    private CameraSource() {
    }

    public static class Builder {
        /**
         * Builder writes into one instance, so build returns the same object every time it is
         * called.
         */
        private final CameraSource cameraSource = new CameraSource();

        public Builder(Context context, Detector<?> detector) {
            if (context == null) {
                throw new IllegalArgumentException("No context supplied.");
            }
            if (detector == null) {
                throw new IllegalArgumentException("No detector supplied.");
            }
            cameraSource.context = context;
            cameraSource.detector = detector;
        }

        public Builder setRequestedFps(float fps) {
            // Zero or negative fps is rejected; any positive value is stored as given.
            if (fps <= 0) {
                throw new IllegalArgumentException("Invalid fps: " + fps);
            }
            cameraSource.requestedFps = fps;
            return this;
        }

        public Builder setFocusMode(String mode) {
            cameraSource.focusMode = mode;
            return this;
        }

        public Builder setFlashMode(String mode) {
            cameraSource.flashMode = mode;
            return this;
        }

        public Builder setRequestedPreviewSize(int width, int height) {
            if (width <= 0 || height <= 0) {
                throw new IllegalArgumentException("Invalid preview size: " + width + "x" + height);
            }
            cameraSource.requestedPreviewWidth = width;
            cameraSource.requestedPreviewHeight = height;
            return this;
        }

        public Builder setFacing(int facing) {
            // Only CAMERA_FACING_BACK and CAMERA_FACING_FRONT are accepted.
            if (facing != CAMERA_FACING_BACK && facing != CAMERA_FACING_FRONT) {
                throw new IllegalArgumentException("Invalid camera: " + facing);
            }
            cameraSource.facing = facing;
            return this;
        }

        public CameraSource build() {
            return cameraSource;
        }
    }

    /** Starts delivering frames to the detector. */
    public synchronized CameraSource start() throws IOException {
        // Only sets the flag; this body never throws the declared IOException.
        started = true;
        return this;
    }

    /** Stops delivering frames; the source can be started again. */
    public synchronized void stop() {
        started = false;
    }

    /** Stops the source and releases the detector. */
    public synchronized void release() {
        stop();
        // The source is stopped before its detector is released. The detector is never null here,
        // because Builder rejects null.
        detector.release();
    }

    public synchronized boolean isStarted() {
        return started;
    }

    /** The detector frames go to; whoever plays the camera (a test) reports what it saw through it. */
    public Detector<?> getDetector() {
        return detector;
    }

    public synchronized String getFlashMode() {
        return flashMode;
    }

    public synchronized boolean setFlashMode(String mode) {
        flashMode = mode;
        // Stores any mode without checking it and always returns true.
        return true;
    }

    /**
     * Zooms by the pinch scale: above 1 zooms in, below 1 out, clamped to 0..MAX_ZOOM.
     *
     * @return the zoom step now set
     */
    public synchronized int doZoom(float scale) {
        int step;
        if (scale > 1) {
            // Zooming in adds the scale: zoom 3 with scale 1.5 gives round(4.5) = 5.
            step = Math.round(zoom + scale * (MAX_ZOOM / 10f));
        } else {
            // Zooming out multiplies: zoom 5 with scale 0.5 gives round(2.5) = 3; scale 1 leaves
            // the step unchanged.
            step = Math.round(zoom * scale);
        }
        // The result is always within 0..MAX_ZOOM; for example, step 12 becomes 10.
        zoom = Math.max(0, Math.min(MAX_ZOOM, step));
        return zoom;
    }
}
