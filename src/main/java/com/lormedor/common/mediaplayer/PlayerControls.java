/*
 * Declares commands for loading a pick, playing, pausing, stopping and handling integer command
 * codes.
 */
package com.lormedor.common.mediaplayer;

import com.lormedor.common.retrofit.data.go.Pick;

public interface PlayerControls {
    void play();
    void loadPick(Pick p);
    void pause();
    void stop();
    void handleCommand(int command);
}
