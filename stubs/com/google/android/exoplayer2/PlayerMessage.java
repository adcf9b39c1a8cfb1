// Stand-in for ExoPlayer 2's PlayerMessage (exoplayer-core), not served here: only the Target callback.
package com.google.android.exoplayer2;

public final class PlayerMessage {
    public interface Target {
        void handleMessage(int messageType, Object payload) throws ExoPlaybackException;
    }

    private PlayerMessage() {}
}
