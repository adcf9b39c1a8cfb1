package com.lormedor.common.activities.barcode;

import com.google.android.gms.vision.Tracker;
import com.google.android.gms.vision.barcode.Barcode;

/**
 * Tracker that reports each newly detected barcode to a listener.
 */
class BarcodeGraphicTracker extends Tracker<Barcode> {

    /**
     * Receives each barcode as soon as it is first detected.
     */
    public interface BarcodeListener {
        void onBarcodeDetected(Barcode barcode);
    }

    private BarcodeListener mBarcodeListener;

    BarcodeGraphicTracker(BarcodeListener barcodeListener) {
        mBarcodeListener = barcodeListener;
    }

    /**
     * Passes the newly detected barcode to the listener.
     */
    @Override
    public void onNewItem(int id, Barcode item) {
        // Only new items are reported; later updates to the same barcode do not reach the
        // listener.
        mBarcodeListener.onBarcodeDetected(item);
    }
}
