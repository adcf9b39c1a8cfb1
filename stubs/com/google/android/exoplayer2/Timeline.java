// Stand-in for ExoPlayer 2's Timeline (exoplayer-core), not served here: windows of a playlist, one period each.
package com.google.android.exoplayer2;

public abstract class Timeline {

    public static final class Window {
        /** Identifies the window's item; stays the same while the item is in the playlist. */
        public Object uid;
        public long durationUs = C.TIME_UNSET;
        public boolean isSeekable;
        public boolean isDynamic;
        public int firstPeriodIndex;
        public int lastPeriodIndex;

        public long getDurationMs() {
            return durationUs == C.TIME_UNSET ? C.TIME_UNSET : durationUs / 1000;
        }
    }

    public static final Timeline EMPTY = new Timeline() {
        @Override public int getWindowCount() { return 0; }
        @Override public Window getWindow(int windowIndex, Window window) { throw new IndexOutOfBoundsException(); }
        @Override public int getIndexOfPeriod(Object uid) { return C.INDEX_UNSET; }
    };

    public final boolean isEmpty() {
        return getWindowCount() == 0;
    }

    public abstract int getWindowCount();

    public abstract Window getWindow(int windowIndex, Window window);

    /** Index of the period (here: window) whose uid is given, or C.INDEX_UNSET. */
    public abstract int getIndexOfPeriod(Object uid);
}
