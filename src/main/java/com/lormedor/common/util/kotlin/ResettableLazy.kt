/*
 * Delegates a property that caches the initializer's result on first read, and invalidate clears
 * it so the next read recomputes it.
 */
package com.lormedor.common.util.kotlin

import kotlin.reflect.KProperty

class ResettableLazy<out T>(private val initializer: () -> T) {


    private var value: T? = null



    @Suppress("UNCHECKED_CAST")
    operator fun getValue(thisRef: Any?, property: KProperty<*>): T {
        // A null result is never cached, so the initializer runs again on every read.
        if (value == null) value = initializer()
        return value as T
    }

    fun invalidate() {
        value = null
    }

}
