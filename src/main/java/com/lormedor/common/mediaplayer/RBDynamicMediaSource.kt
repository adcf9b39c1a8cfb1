package com.lormedor.common.mediaplayer

import android.content.Context
import android.os.Handler
import app.base.BaseApp
import com.lormedor.common.retrofit.data.go.Pick
import f5.w_2
import g5.e_2
import h5.g0_2
import z3.f0_2

/**
 * Playlist source that wraps a composite source, with one PickMediaSource per queued pick.
 */
internal class RBDynamicMediaSource(context: Context, rbExoCacheController: RBExoCacheController, private val eventsHandler: Handler) : s4.p_2, z3.x_2.b_2 {

    private val sources = s4.h_2()

    /**
     * Lazy so the data source factory is built only when the first pick is turned into a source.
     */
    private val dataSourceFactory by lazy { e_2(rbExoCacheController.cache, f5.n_2(g0_2.G(context, BaseApp[context].getAgent()))) }

    private fun addSource(source: PickMediaSource, delegate: Runnable?) = sources.N(source, delegate)

    fun clearSources() {
        // The count is read once, so later indices may be past the end as removals shrink the
        // list; those exceptions are logged and skipped.
        for (i in 0 until getSourceCount()) {
            try {
                sources.e0(i)
            } catch (e: IndexOutOfBoundsException) {
                dk.a_2.d(e)
            }
        }
    }

    private fun toMediaSource(pick: Pick) = PickMediaSource(pick, dataSourceFactory, eventsHandler)

    fun getSource(index: Int): PickMediaSource? {
        // Out-of-range indices and sources that aren't PickMediaSource both give null.
        return if (index >= 0 && index < getSourceCount()) {
            (sources.V(index) as? PickMediaSource)
        } else {
            null
        }
    }

    fun getSourceCount() = sources.Y()

    fun removeSource(index: Int) {
        if (index >= 0 && index < getSourceCount())
            sources.e0(index)
    }

    override fun f(listener: s4.p_2.b_2?) = sources.f(listener)

    override fun b(id: s4.p_2.a_2?, allocator: f5.b_2?): s4.o_2 = sources.b(id, allocator)

    override fun l(player: z3.h_2?, isTopLevel: Boolean, listener: s4.p_2.b_2?, mediaTransferListener: w_2?) {
        // Refresh events are reported with this wrapper as the source, not the inner composite.
        sources.l(player, isTopLevel, { source, timeline, manifest ->
            notifySourceInfoRefreshed(listener, this, source, timeline, manifest)
        }, mediaTransferListener)
    }

    override fun n() = sources.n()

    override fun p(what: Int, obj: Any?) {
        dk.a_2.f("handleMessage: $what $obj")
    }

    override fun r(period: s4.o_2?) = sources.r(period)

    override fun x(eventListener: s4.y_2?) = sources.x(eventListener)

    override fun y(handler: Handler?, eventListener: s4.y_2?) = sources.y(handler, eventListener)

    fun addPick(pick: Pick, runnable: Runnable?) = addSource(toMediaSource(pick), runnable)

    companion object {
        private fun notifySourceInfoRefreshed(listener: s4.p_2.b_2?, mediaSource: RBDynamicMediaSource, source: s4.p_2?, timeline: f0_2?, manifest: Any?) {
            listener?.a(mediaSource, timeline, manifest)
        }
    }
}
