// Stand-in for ExoPlayer 2's MediaSourceEventListener (exoplayer-core), not served here.
package com.google.android.exoplayer2.source;

import java.io.IOException;

public interface MediaSourceEventListener {
    default void onLoadError(int windowIndex, MediaSource.MediaPeriodId mediaPeriodId, IOException error, boolean wasCanceled) {}
}
