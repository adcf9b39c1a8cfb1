/*
 * Declares callbacks for attaching and detaching media sources, starting, resuming and releasing
 * playback, and asking for the next pick.
 */
package com.lormedor.common.mediaplayer;

public interface PlaybackListener {

    void addListener(PickMediaSource mediaSource);

    void start();

    void onNextPickNeeded();

    void resume();

    void release();

    void removeListener(PickMediaSource mediaSource);


}
