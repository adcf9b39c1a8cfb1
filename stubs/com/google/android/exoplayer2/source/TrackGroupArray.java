// Stand-in for ExoPlayer 2's TrackGroupArray (exoplayer-core), not served here.
package com.google.android.exoplayer2.source;

public final class TrackGroupArray {
    public static final TrackGroupArray EMPTY = new TrackGroupArray();
    /**
     * Always 0; ExoPlayer's holds the track groups passed to its constructor.
     */
    public final int length = 0;
}
