package com.lormedor.common.mediaplayer

import com.lormedor.common.retrofit.data.go.Pick

/**
 * Results of the player API calls made by RBMediaPlayerAPIProvider, handed to the player.
 */
interface RBMediaPlayerProviderInterface {
    fun broadcastTalsaLiaUpdate()
    fun playerStopped()
    fun playerStarted()
    /**
     * pick may be null, so implementations must handle a missing next pick.
     */
    fun onNextPick(pick: Pick?)
    fun onRemoteAction(actionId: Int)
}
