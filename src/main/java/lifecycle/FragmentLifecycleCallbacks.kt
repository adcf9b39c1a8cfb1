package lifecycle

import android.os.Bundle

/**
 * Fragment lifecycle events a TalsaLia fragment forwards to the rows and helpers that subscribed
 * through TalsaliaActivityListener.subscribeToFragmentLifecycle.
 */
interface FragmentLifecycleCallbacks {
    /**
     * There are no default bodies, so every implementation has to write all eight events.
     */
    fun onStart()
    fun onResume()
    fun onPause()
    fun onStop()
    fun onSaveInstanceState(bundle: Bundle)
    fun onLowMemory()
    fun onDestroyView()
    fun onDestroy()
}
