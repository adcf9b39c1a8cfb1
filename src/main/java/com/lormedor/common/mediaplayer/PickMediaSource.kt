package com.lormedor.common.mediaplayer

import android.net.Uri
import android.os.Handler

import com.lormedor.common.retrofit.data.go.Pick

import f5.b_2
import f5.g_2
import f5.w_2

import s4.m_2
import s4.o_2
import s4.p_2
import s4.y_2

import z3.h_2

/**
 * Wraps the inner media source built from the pick's stream so that the pick stays attached to it;
 * every call is delegated.
 */
class PickMediaSource(val pick: Pick, dataSourceFactory: g_2.a_2, eventHandler: Handler) :
    p_2 {

    private val mediaSource: m_2
    val mediaId: String
    init {
        // The stream's media ID, as a string, serves as both mediaId and the tag given to the
        // inner source.
        mediaId = pick.song.stream.mediaID.toString()
        mediaSource = m_2.b_2(dataSourceFactory)
            .b(
                mediaId
            )
            .a(
                Uri.parse(pick.song.stream.fileURL)
            )
    }

    /**
     * The listener is handed the wrapped source rather than this wrapper as the source of each
     * update.
     */
    override fun l(
        player: h_2,
        isTopLevelSource: Boolean,
        listener: p_2.b_2?,
        mediaTransferListener: w_2?
    ) {
        // Refreshes are reported as coming from the wrapped source
        mediaSource.l(player, isTopLevelSource, p_2.b_2 { _, timeline, manifest ->
            listener?.a(mediaSource, timeline, manifest)
        }, mediaTransferListener)
    }

    override fun n() {
        mediaSource.n()
    }

    override fun b(id: p_2.a_2, allocator: b_2): o_2 {
        return mediaSource.b(id, allocator)
    }

    override fun r(mediaPeriod: o_2) {
        mediaSource.r(mediaPeriod)
    }

    override fun y(eventHandler: Handler, eventListener: y_2) {
        mediaSource.y(eventHandler, eventListener)
    }

    override fun x(eventListener: y_2) {
        mediaSource.x(eventListener)
    }

    override fun f(listener: p_2.b_2?) {
        mediaSource.f(listener)
    }
}
