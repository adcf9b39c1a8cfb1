/*
 * Receives barcode tracking events and passes each barcode to a listener. The processor's
 * onNewItem fires when a barcode is first tracked; the item is cast to Barcode and handed to the
 * listener, with the tracking id left unused.
 */
package com.lormedor.common.activities.barcode;

import com.google.android.gms.vision.Tracker;

import com.google.android.gms.vision.barcode.Barcode;

/**
 * Forwards each detected barcode to the listener.
 */
class BarcodeResultProcessor extends Tracker {
    /**
     * Must be non-null, because dispatchBarcode calls it without a null check.
     */
    private BarcodeResultListener listener;

    public interface BarcodeResultListener {
        void onBarcodeDetected(Barcode barcode);
    }

    BarcodeResultProcessor(BarcodeResultListener listener) {
        this.listener = listener;
    }

    /**
     * Runs once per tracked item when it first appears, so the listener hears about each barcode
     * once rather than on every frame.
     */
    @Override
    public void onNewItem(int id, Object item) {
        Barcode barcode = (Barcode)item;
        dispatchBarcode(id, barcode);
    }

    public void dispatchBarcode(int id, Barcode barcode) {
        listener.onBarcodeDetected(barcode);
    }
}
