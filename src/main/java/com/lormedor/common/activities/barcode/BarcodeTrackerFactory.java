package com.lormedor.common.activities.barcode;

import com.google.android.gms.vision.MultiProcessor;
import com.google.android.gms.vision.Tracker;
import com.google.android.gms.vision.barcode.Barcode;

/**
 * Factory for creating a tracker for a new barcode.  The multi-processor uses this factory
 * to create barcode trackers as needed -- one for each barcode.
 */
class BarcodeTrackerFactory implements MultiProcessor.Factory<Barcode> {

    /**
     * Shared by every tracker this factory creates, so one listener hears about all barcodes.
     */
    BarcodeGraphicTracker.BarcodeListener mBarcodeListener;

    BarcodeTrackerFactory(BarcodeGraphicTracker.BarcodeListener barcodeListener) {
        mBarcodeListener = barcodeListener;
    }

    @Override
    public Tracker<Barcode> create(Barcode barcode) {
        // A new tracker is made per barcode, and every one reports to the same listener.
        return new BarcodeGraphicTracker(mBarcodeListener);
    }
}
