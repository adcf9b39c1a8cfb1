/*
 * Supplies the tracker factory for a multi-processor: each time the processor asks for a tracker
 * for a newly seen barcode, it gets a fresh BarcodeResultProcessor, and every one of those
 * trackers reports to the same listener given at construction.
 */
package com.lormedor.common.activities.barcode;

import com.google.android.gms.vision.MultiProcessor;
import com.google.android.gms.vision.Tracker;

import com.google.android.gms.vision.barcode.Barcode;

class BarcodeProcessorFactory implements MultiProcessor.Factory {
    BarcodeResultProcessor.BarcodeResultListener listener;

    BarcodeProcessorFactory(BarcodeResultProcessor.BarcodeResultListener listener) {
        this.listener = listener;
    }

    /**
     * The multi-processor passes each new item as an Object; it is cast to Barcode before
     * delegating.
     */
    @Override
    public Tracker create(Object barcode) {
        return createBarcodeProcessor((Barcode)barcode);
    }

    public Tracker createBarcodeProcessor(Barcode barcode) {
        return new BarcodeResultProcessor(listener);
    }
}
