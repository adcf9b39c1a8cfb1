package com.lormedor.common.activities.barcode;

import a7.MultiProcessor;
import a7.Processor;

import b7.Barcode;

/**
 * Creates one processor for each tracked barcode, and all of them share the same listener.
 */
class BarcodeProcessorFactory implements MultiProcessor.Factory {
    BarcodeResultProcessor.BarcodeResultListener listener;

    BarcodeProcessorFactory(BarcodeResultProcessor.BarcodeResultListener listener) {
        this.listener = listener;
    }

    @Override
    public Processor createProcessor(Object barcode) {
        // Throws ClassCastException for items that are not Barcodes.
        return createBarcodeProcessor((Barcode)barcode);
    }

    public Processor createBarcodeProcessor(Barcode barcode) {
        // The barcode argument does not change which processor is returned.
        return new BarcodeResultProcessor(listener);
    }
}
