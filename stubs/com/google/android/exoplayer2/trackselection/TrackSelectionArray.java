// Stand-in for ExoPlayer 2's TrackSelectionArray (exoplayer-core), not served here.
package com.google.android.exoplayer2.trackselection;

public final class TrackSelectionArray {
    /**
     * Always 0; ExoPlayer's holds the track selections passed to it.
     */
    public final int length = 0;
}
