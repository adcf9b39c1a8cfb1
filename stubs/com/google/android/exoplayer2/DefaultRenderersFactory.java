// Stand-in for ExoPlayer 2's DefaultRenderersFactory (exoplayer-core), not served here: the stand-in player renders through android.media.MediaPlayer.
package com.google.android.exoplayer2;

import android.content.Context;

public class DefaultRenderersFactory {
    public DefaultRenderersFactory(Context context) {}
}
