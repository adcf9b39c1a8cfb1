// Stand-in for ExoPlayer 2's DefaultLoadControl (exoplayer-core), not served here: MediaPlayer buffers by itself.
package com.google.android.exoplayer2;

public class DefaultLoadControl {
    public DefaultLoadControl() {}
}
