// Stand-in for ExoPlayer 2's MediaPeriod (exoplayer-core), not served here: a playable item of a source.
package com.google.android.exoplayer2.source;

public interface MediaPeriod {
}
