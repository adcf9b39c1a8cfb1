/*
 * Lets an implementer keep a list of fragment lifecycle callbacks, which the default methods add
 * to and remove from.
 */
package com.lormedor.common.talsalia.interfaces

import lifecycle.FragmentLifecycleCallbacks

interface TalsaLiaFragmentListener {
    val lifecycleDelegates: MutableList<FragmentLifecycleCallbacks>
    fun subscribeToFragmentLifecycle(lifecycleCallbacks: FragmentLifecycleCallbacks) {
        lifecycleDelegates.add(lifecycleCallbacks)
    }

    fun unsubscribeToFragmentLifecycle(lifecycleCallbacks: FragmentLifecycleCallbacks) {
        // Removes only the first equal entry, so a callback subscribed twice stays subscribed
        // once.
        lifecycleDelegates.remove(lifecycleCallbacks)
    }
}
