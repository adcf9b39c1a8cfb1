/*
 * Callback contract for being told the player volume changed.
 */
package com.lormedor.common.mediaplayer

interface RBMediaPlayerListener {

    fun onVolumeChange(volume: Int)
}
