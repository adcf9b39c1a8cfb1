/*
 * Connects the media player to the backend: each provider method queues an asynchronous API call
 * keyed by venueID and reports the result through rbMediaPlayerProviderInterface. Every call is
 * wrapped in RBMediaPlayerCallback, so non-IO failures are logged before the inner callback runs.
 * When venueID is null, most operations skip the network and report the player as stopped;
 * fetchRemoteActions then does nothing. Callbacks for repeated requests are kept in fields and
 * reused, while start and stop build new ones per call.
 */
package com.lormedor.common.mediaplayer

import com.lormedor.common.retrofit.HealthParams
import com.lormedor.common.retrofit.TalsaliaResponse
import com.lormedor.common.retrofit.LormedorAPI
import com.lormedor.common.retrofit.LormedorGson
import com.lormedor.common.retrofit.data.go.Pick
import com.lormedor.common.retrofit.data.go.RemoteAction

import retrofit2.Call
import retrofit2.Callback
import retrofit2.Response

import timber.log.Timber

class RBMediaPlayerAPIProvider(val rbMediaPlayerProviderInterface: RBMediaPlayerProviderInterface, val lormedorAPI: LormedorAPI, private val venueID: String?, private val healthParams: HealthParams) : RBMediaPlayerProvider {

    override fun stopPlayer() {
        // playerStopped is reported right away, whether or not venueID is set and before the
        // server answers; the server reply only triggers a view refresh.
        venueID?.run {
            lormedorAPI.playerLocalStop(this).enqueue(RBMediaPlayerCallback(object : Callback<TalsaliaResponse> {
                override fun onFailure(call: Call<TalsaliaResponse>, t: Throwable) {
                    rbMediaPlayerProviderInterface.broadcastTalsaLiaUpdate()
                }

                override fun onResponse(call: Call<TalsaliaResponse>, response: Response<TalsaliaResponse>) {
                    rbMediaPlayerProviderInterface.broadcastTalsaLiaUpdate()
                }
            }))
        }

        rbMediaPlayerProviderInterface.playerStopped()
    }

    /**
     * A failed call or a body that does not parse gives onNextPick(null), so the receiver must
     * handle a missing pick.
     */
    private val fetchNextSongCallback = RBMediaPlayerCallback(object : Callback<TalsaliaResponse> {
        override fun onFailure(call: Call<TalsaliaResponse>, t: Throwable) {
            Timber.d(t)
            rbMediaPlayerProviderInterface.onNextPick(null)
        }

        override fun onResponse(call: Call<TalsaliaResponse>, response: Response<TalsaliaResponse>) {
            val body = response.body()
            // A pick is parsed only for a successful response with a body; for example, a 500
            // response yields null.
            val pick = if (response.isSuccessful && body != null) LormedorGson.parseOrNull(body.data, Pick::class.java) else null
            rbMediaPlayerProviderInterface.onNextPick(pick)
        }
    })

    override fun fetchNextSong() {

        // apply returns its non-null receiver, so the elvis branch runs only when venueID is null.
        venueID?.apply {
            lormedorAPI.playerNextPick(this).enqueue(fetchNextSongCallback)
        } ?: rbMediaPlayerProviderInterface.playerStopped()

    }

    /**
     * Failures are only logged; an action is dispatched only when the body parses to a
     * RemoteAction.
     */
    private val fetchRemoteCallback = RBMediaPlayerCallback(object : Callback<TalsaliaResponse> {
        override fun onFailure(call: Call<TalsaliaResponse>, t: Throwable) {
            Timber.d(t)
        }

        override fun onResponse(call: Call<TalsaliaResponse>, response: Response<TalsaliaResponse>) {

            // Retrofit gives a null body for non-2xx responses, so those are ignored here.
            if (response.body() != null) {
                val remoteAction = LormedorGson.parseOrNull(response.body()?.data, RemoteAction::class.java)
                remoteAction?.let {
                    rbMediaPlayerProviderInterface.onRemoteAction(it.actionID)
                }
            }
        }
    })

    override fun fetchRemoteActions() {
        venueID?.apply {
            lormedorAPI.playerRemoteCheckActions(this).enqueue(fetchRemoteCallback)
        }
    }

    /**
     * Success and failure are handled the same way, by refreshing the TalsaLia view.
     */
    private val setCurrentPickCallback = RBMediaPlayerCallback(object : Callback<TalsaliaResponse> {
        override fun onFailure(call: Call<TalsaliaResponse>, t: Throwable) {
            rbMediaPlayerProviderInterface.broadcastTalsaLiaUpdate()
        }

        override fun onResponse(call: Call<TalsaliaResponse>, response: Response<TalsaliaResponse>) {
            rbMediaPlayerProviderInterface.broadcastTalsaLiaUpdate()
        }
    })

    private val clearCurrentPickCallback = RBMediaPlayerCallback(object : Callback<TalsaliaResponse> {
        override fun onFailure(call: Call<TalsaliaResponse>, t: Throwable) {
            rbMediaPlayerProviderInterface.broadcastTalsaLiaUpdate()
        }

        override fun onResponse(call: Call<TalsaliaResponse>, response: Response<TalsaliaResponse>) {
            rbMediaPlayerProviderInterface.broadcastTalsaLiaUpdate()
        }
    })

    /**
     * Clearing uses the same refresh-only handling as setting the current pick.
     */
    override fun clearCurrentPick() {
        venueID?.apply {
            lormedorAPI.clearPlayerCurrentPick(this).enqueue(clearCurrentPickCallback)
        } ?: rbMediaPlayerProviderInterface.playerStopped()
    }

    override fun setCurrentPick(pickId: Long) {
        venueID?.apply {
            // healthParams is sent with every set-pick request.
            lormedorAPI.setPlayerCurrentPick(this, pickId,healthParams).enqueue(setCurrentPickCallback)
        } ?: rbMediaPlayerProviderInterface.playerStopped()
    }

    /**
     * Skip logging is fire-and-forget: neither outcome reaches the player interface.
     */
    private val logSkipCallback = RBMediaPlayerCallback(object : Callback<TalsaliaResponse> {
        override fun onFailure(call: Call<TalsaliaResponse>?, e: Throwable?) {
            //No-op
        }

        override fun onResponse(call: Call<TalsaliaResponse>?, response: Response<TalsaliaResponse>?) {
            response?.let {
                val talsaliaResponse = it.body()
            }
        }
    })

    override fun logSkip() {
        venueID?.apply {
            lormedorAPI.playerLogSkip(this).enqueue(logSkipCallback)
        } ?: rbMediaPlayerProviderInterface.playerStopped()

    }

    override fun startPlayer() {
        venueID?.apply {
            // playerStarted is reported only for a 2xx response; a failure or any other status
            // goes to stopPlayer, which tells the server to stop and reports playerStopped.
            lormedorAPI.playerLocalStart(this).enqueue(RBMediaPlayerCallback(object : Callback<TalsaliaResponse> {
                override fun onFailure(call: Call<TalsaliaResponse>, t: Throwable) {
                    stopPlayer();
                }

                override fun onResponse(call: Call<TalsaliaResponse>, response: Response<TalsaliaResponse>) {
                    if (response.isSuccessful) {
                        rbMediaPlayerProviderInterface.playerStarted()
                    } else {
                        stopPlayer()
                    }
                }
            }))
        } ?: rbMediaPlayerProviderInterface.playerStopped()
    }

}
