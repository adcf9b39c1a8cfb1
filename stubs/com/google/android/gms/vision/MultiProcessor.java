// Stand-in for Mobile Vision (com.google.android.gms:play-services-vision, not served here): one Tracker per detected item id.
package com.google.android.gms.vision;

import android.util.SparseArray;

public class MultiProcessor<T> implements Detector.Processor<T> {

    private final Factory<T> factory;
    private final int maxGapFrames;
    private final SparseArray<TrackedItem<T>> trackers = new SparseArray<>();

    private MultiProcessor(Factory<T> factory, int maxGapFrames) {
        this.factory = factory;
        this.maxGapFrames = maxGapFrames;
    }

    @Override
    public void release() {
        for (int i = 0; i < trackers.size(); i++) {
            trackers.valueAt(i).tracker.onDone();
        }
        trackers.clear();
    }

    @Override
    public void receiveDetections(Detector.Detections<T> detections) {
        SparseArray<T> items = detections.getDetectedItems();
        for (int i = 0; i < items.size(); i++) {
            int id = items.keyAt(i);
            T item = items.valueAt(i);
            TrackedItem<T> tracked = trackers.get(id);
            if (tracked == null) {
                tracked = new TrackedItem<>(factory.create(item));
                trackers.append(id, tracked);
                tracked.tracker.onNewItem(id, item);
            }
            tracked.gap = 0;
            tracked.tracker.onUpdate(detections, item);
        }
        for (int i = trackers.size() - 1; i >= 0; i--) {
            int id = trackers.keyAt(i);
            if (items.get(id) == null) {
                TrackedItem<T> tracked = trackers.valueAt(i);
                tracked.gap++;
                if (tracked.gap >= maxGapFrames) {
                    tracked.tracker.onDone();
                    trackers.removeAt(i);
                } else {
                    tracked.tracker.onMissing(detections);
                }
            }
        }
    }

    public interface Factory<T> {
        Tracker<T> create(T item);
    }

    public static class Builder<T> {
        private final Factory<T> factory;
        /**
         * Always 3 here: this stub's Builder lacks the setMaxGapFrames method Mobile Vision offers
         * for changing it.
         */
        private int maxGapFrames = 3;

        public Builder(Factory<T> factory) {
            if (factory == null) {
                throw new IllegalArgumentException("No factory supplied.");
            }
            this.factory = factory;
        }

        public MultiProcessor<T> build() {
            return new MultiProcessor<>(factory, maxGapFrames);
        }
    }

    private static final class TrackedItem<T> {
        final Tracker<T> tracker;
        int gap;

        TrackedItem(Tracker<T> tracker) {
            this.tracker = tracker;
        }
    }
}
