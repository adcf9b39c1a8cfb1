/*
 * Property delegate that caches one value per delegate, not per receiver, registers the receiver
 * with LazyRegistry on each read, and recomputes after reset.
 */
package com.lormedor.common.util

import kotlin.properties.ReadOnlyProperty
import kotlin.reflect.KProperty

internal class Lazy<in T, out V>(private val initializer: (T, KProperty<*>) -> V) : ReadOnlyProperty<T, V> {

    /**
     * Sentinel meaning no cached value, so a null result still counts as cached.
     */
    private object EMPTY

    private var value: Any? = EMPTY


    @Suppress("UNCHECKED_CAST")
    override operator fun getValue(thisRef: T, property: KProperty<*>): V {
        LazyRegistry.register(thisRef!!, this)

        if (value == EMPTY) {
            value = initializer(thisRef, property)
        }

        return value as V
    }

    fun reset() {
        value = EMPTY
    }

}
