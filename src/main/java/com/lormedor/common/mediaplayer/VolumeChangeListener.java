/*
 * Declares a single callback that receives a new integer volume value.
 */
package com.lormedor.common.mediaplayer;

public interface VolumeChangeListener {

    void onVolumeChange(int volume);

}
