/*
 * Sends this player's remote-control requests through LormedorAPI and turns each reply into an
 * action on PlayerControls. Each public method enqueues one asynchronous call, keyed by playerId,
 * with a callback wrapped in ForwardingCallback. When playerId is null no request is sent, and
 * every method except checkRemoteActions and stopLocalPlayback pauses playback instead. Replies
 * become loadPick for a next pick, handleCommand for a remote action, and stop once set, clear or
 * local stop finishes. Local start plays only after a successful reply and otherwise falls through
 * to stopLocalPlayback.
 */
package com.lormedor.common.mediaplayer

import com.lormedor.common.retrofit.HealthParams
import com.lormedor.common.retrofit.TalsaliaResponse
import com.lormedor.common.retrofit.LormedorAPI
import com.lormedor.common.retrofit.LormedorGson
import com.lormedor.common.retrofit.data.go.Pick
import com.lormedor.common.retrofit.data.go.RemoteAction
import logging.Logger
import retrofit2.Call
import retrofit2.Callback
import retrofit2.Response

class PlayerRemoteClient(
    val playerControls: PlayerControls,
    private val lormedorAPI: LormedorAPI,
    private val playerId: String?,
    private val healthParams: HealthParams
) {
    /**
     * A failed call, an unsuccessful response or a null body all end in loadPick(null), so
     * PlayerControls gets exactly one loadPick per requestNextPick, even when there is no pick.
     */
    private val nextPickCallback = ForwardingCallback(object : Callback<Any> {
        override fun onFailure(call: Call<Any>, t: Throwable) {
            Logger.d(t)
            playerControls.loadPick(null)
        }

        override fun onResponse(call: Call<Any>, response: Response<Any>) {
            val talsaliaResponse = response.body() as TalsaliaResponse?

            val parsedPick = if (response.isSuccessful && talsaliaResponse != null) LormedorGson.parseOrNull(talsaliaResponse.data, Pick::class.java) else null
            playerControls.loadPick(parsedPick)
        }
    })

    /**
     * Failures are only logged, and PlayerControls is left untouched; a command runs only when the
     * body is present and its data parses to a non-null RemoteAction.
     */
    private val remoteActionsCallback = ForwardingCallback(
        object : Callback<Any> {
            override fun onFailure(call: Call<Any>, t: Throwable) {
                Logger.d(t)
            }

            override fun onResponse(call: Call<Any>, response: Response<Any>) {
                if (response.body() != null) {
                    LormedorGson.parseOrNull((response.body() as TalsaliaResponse?)?.data, RemoteAction::class.java)?.let { remoteAction ->
                        playerControls.handleCommand(remoteAction.actionID)
                    }

                }


            }

        }
    )

    /**
     * Both outcomes stop playback, so after setCurrentPick the player is stopped whether or not
     * the server accepted the pick.
     */
    private val setPickCallback = ForwardingCallback(object : Callback<Any> {
        override fun onFailure(call: Call<Any>, t: Throwable) {
            playerControls.stop()
        }

        override fun onResponse(call: Call<Any>, response: Response<Any>) {
            playerControls.stop()
        }
    })

    /**
     * Like setPickCallback, this stops playback on success and failure alike.
     */
    private val clearPickCallback = ForwardingCallback(object : Callback<Any> {
        override fun onFailure(call: Call<Any>, t: Throwable) {
            playerControls.stop()
        }

        override fun onResponse(call: Call<Any>, response: Response<Any>) {
            playerControls.stop()
        }
    })

    private val logSkipCallback = ForwardingCallback(object : Callback<Any> {
        override fun onResponse(call: Call<Any>?, response: Response<Any>?) {
            if (response != null) {
                response.body() as TalsaliaResponse?
            }
        }

        override fun onFailure(call: Call<Any>?, t: Throwable?) {
        }
    })

    fun clearCurrentPick() {
        playerId?.let { lormedorAPI.clearPlayerCurrentPick(it).enqueue(clearPickCallback) } ?: playerControls.pause()
    }

    fun requestNextPick() {
        playerId?.let { lormedorAPI.playerNextPick(it).enqueue(nextPickCallback) } ?: playerControls.pause()
    }

    /**
     * Unlike the other requests, this has no pause fallback; with a null playerId, nothing
     * happens.
     */
    fun checkRemoteActions() {
        playerId?.let { lormedorAPI.playerRemoteCheckActions(it).enqueue(remoteActionsCallback) }
    }

    fun logSkip() {
        playerId?.let { lormedorAPI.playerLogSkip(it).enqueue(logSkipCallback) } ?: playerControls.pause()
    }

    fun setCurrentPick(pickId: Long) {
        // healthParams goes with the pick id on every set request.
        playerId?.let { lormedorAPI.setPlayerCurrentPick(it, pickId, healthParams).enqueue(setPickCallback) } ?: playerControls.pause()
    }

    /**
     * play() runs only after a 2xx response; a failure or any other status calls
     * stopLocalPlayback, which sends the stop request and pauses.
     */
    fun startLocalPlayback() {
        playerId?.let {
            lormedorAPI.playerLocalStart(it).enqueue(ForwardingCallback(object : Callback<Any> {
                override fun onFailure(call: Call<Any>, t: Throwable) {
                    stopLocalPlayback()
                }

                override fun onResponse(call: Call<Any>, response: Response<Any>) {
                    if (response.isSuccessful) {
                        playerControls.play()
                    } else {
                        stopLocalPlayback()
                    }
                }
            }))
        } ?: playerControls.pause()
    }

    fun stopLocalPlayback() {
        playerId?.let {
            lormedorAPI.playerLocalStop(it).enqueue(ForwardingCallback(object : Callback<Any> {
                override fun onFailure(call: Call<Any>, t: Throwable) {
                    playerControls.stop()
                }

                override fun onResponse(call: Call<Any>, response: Response<Any>) {
                    playerControls.stop()
                }
            }))
        }

        // This runs right away, even when playerId is null; the stop() from the callback comes
        // later, once the stop request finishes.
        playerControls.pause()
    }
}
