package com.roqbot.client

import android.os.Looper
import android.view.View
import android.view.ViewGroup
import android.widget.TextView
import org.robolectric.Shadows.shadowOf
import standin.backend.StandInBackend

/** Test helpers: one stand-in backend per test JVM, the app's API pointed at it, and main-looper waits. */
object AppHarness {
    /**
     * Started once, on first access, and lormedor.api.url is set in the same step. Anything that
     * reads that property before this first access does not get this server's url.
     */
    val backend: StandInBackend by lazy {
        StandInBackend().start().also { System.setProperty("lormedor.api.url", it.url()) }
    }

    /** Runs the main looper until [done] holds (network replies arrive on other threads). */
    fun waitFor(timeoutMs: Long = 10000, done: () -> Boolean) {
        val end = System.currentTimeMillis() + timeoutMs
        while (true) {
            // Idling comes before the check so that work posted by reply threads runs first.
            // Because of this, waitFor { true } drains the main looper exactly once.
            shadowOf(Looper.getMainLooper()).idle()
            if (done()) return
            // This check comes after done(), so a condition that becomes true on the last pass
            // still passes.
            check(System.currentTimeMillis() < end) { "timed out" }
            Thread.sleep(20)
        }
    }

    /** The bound view of the row [id] on the activity's visible TalsaLia screen, scrolled into view. */
    fun row(act: androidx.fragment.app.FragmentActivity, id: String): View {
        // Flattens the fragment tree depth-first, each parent before its children. lastOrNull then
        // picks the last visible TalsaLiaFragment in that order.
        fun all(f: List<androidx.fragment.app.Fragment>): List<androidx.fragment.app.Fragment> = f.flatMap { listOf(it) + all(it.childFragmentManager.fragments) }
        var view: View? = null
        waitFor {
            shadowOf(Looper.getMainLooper()).idleFor(java.time.Duration.ofMillis(20))   // layout and fragment work runs on later frames
            val rv = (all(act.supportFragmentManager.fragments).lastOrNull { it is com.lormedor.common.talsalia.TalsaLiaFragment && it.isVisible }
                as com.lormedor.common.talsalia.TalsaLiaFragment?)?.recyclerView
            val a = rv?.adapter as com.mikepenz.fastadapter.FastAdapter<*>?
            val p = (0 until (a?.itemCount ?: 0)).firstOrNull { (a!!.getItem(it) as? com.lormedor.common.talsalia.rows.base.TalsaLiaRow<*, *>)?.rowData?.id == id }
            if (p != null) rv!!.scrollToPosition(p)
            // The holder can be null until a later frame lays out the scrolled position, so a null
            // here makes the loop retry.
            view = p?.let { rv!!.findViewHolderForAdapterPosition(it)?.itemView }
            view != null
        }
        return view!!
    }

    /** The texts that show in [v]: visible and laid out with a width. */
    fun texts(v: View): List<String> = when {
        v.visibility != View.VISIBLE -> emptyList()
        // A TextView that has not been laid out has width 0 and is left out, as are blank texts.
        v is TextView -> listOf(v.text.toString()).filter { it.isNotBlank() && v.width > 0 }   // laid out with a width
        v is ViewGroup -> (0 until v.childCount).flatMap { texts(v.getChildAt(it)) }
        else -> emptyList()
    }
}
