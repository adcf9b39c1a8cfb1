package com.lormedor.common.mediaplayer

/**
 * Player API calls by venue, as RBMediaPlayerAPIProvider makes them.
 */
interface RBMediaPlayerProvider {
    fun stopPlayer()
    fun fetchNextSong()
    fun fetchRemoteActions()
    fun clearCurrentPick()
    fun setCurrentPick(pickId: Long)
    fun logSkip()
    fun startPlayer()
}
