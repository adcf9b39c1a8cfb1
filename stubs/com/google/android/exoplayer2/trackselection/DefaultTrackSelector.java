// Stand-in for ExoPlayer 2's DefaultTrackSelector (exoplayer-core), not served here: MediaPlayer picks the audio track itself.
package com.google.android.exoplayer2.trackselection;

public class DefaultTrackSelector {
    public DefaultTrackSelector() {}
}
