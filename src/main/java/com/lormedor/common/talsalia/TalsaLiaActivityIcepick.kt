package com.lormedor.common.talsalia

import android.os.Bundle

import com.lormedor.common.retrofit.data.talsalia.TalsaLiaTabBar

import java.util.HashMap

import qd.b_2

class `TalsaLiaActivity$$Icepick`<T : TalsaLiaActivity?> : b_2.b_3() {
    override fun restore(target: Any, data: Bundle) {
        restore(target as T, data)
    }

    override fun save(target: Any, data: Bundle) {
        save(target as T, data)
    }

    fun restore(target: T, data: Bundle?) {
        if (data == null) {
            return
        }
        // A null bundle, as on a first launch, leaves the field unchanged. Otherwise the tab bar
        // is read before the superclass restore runs.
        target!!.mTalsaLiaTabBar = BUNDLER.a(data, "mTalsaLiaTabBar") as TalsaLiaTabBar?
        super.restore(target, data)
    }

    fun save(target: T, data: Bundle) {
        super.save(target, data)
        // This key must match the one read in restore, or the tab bar is lost on recreation.
        BUNDLER.b(data, "mTalsaLiaTabBar", target!!.mTalsaLiaTabBar)
    }

    companion object {
        private val BUNDLERS = HashMap<String, Any>()
        private val BUNDLER = b_2.a_2("com.lormedor.common.talsalia.TalsaLiaActivity\$\$Icepick.", BUNDLERS)
    }
}
