/*
 * Maps each receiver to a set of the Lazy delegates read through it, so reset(target) clears all
 * their cached values; receivers and delegates are both weakly held, so entries disappear once
 * those objects are collected.
 */
package com.lormedor.common.util

import java.util.Collections
import java.util.WeakHashMap

internal object LazyRegistry {

    private val lazyMap = WeakHashMap<Any, MutableCollection<Lazy<*, *>>>()

    fun register(target: Any, lazy: Lazy<*, *>) {
        var set: MutableCollection<Lazy<*, *>>? = lazyMap[target]

        if (set == null) {
            set = Collections.newSetFromMap(WeakHashMap())
            lazyMap[target] = set!!
        }

        set.add(lazy)
    }

    fun reset(target: Any) {
        lazyMap[target]?.forEach { it.reset() }
    }

}
