/*
 * Saves mTalsaLiaTabBar into the state bundle as a parcelable under key mTalsaLiaTabBar and
 * restores it, after the superclass injector on save and before it on restore.
 */
package com.lormedor.common.talsalia

import android.os.Bundle

import com.lormedor.common.retrofit.data.talsalia.TalsaLiaTabBar

import java.util.HashMap

import icepick.Injector

class `TalsaLiaActivity$$Icepick`<T : TalsaLiaActivity?> : Injector.Object<T>() {
    override fun restore(target: T, data: Bundle?) {
        // A null bundle, as on a first creation, leaves the field untouched.
        if (data == null) {
            return
        }
        target!!.mTalsaLiaTabBar = BUNDLER.getParcelable<TalsaLiaTabBar>(data, "mTalsaLiaTabBar")
        super.restore(target, data)
    }

    override fun save(target: T, data: Bundle) {
        super.save(target, data)
        BUNDLER.putParcelable(data, "mTalsaLiaTabBar", target!!.mTalsaLiaTabBar)
    }

    companion object {
        private val BUNDLERS = HashMap<String, Any>()
        private val BUNDLER = Injector.Helper("com.lormedor.common.talsalia.TalsaLiaActivity\$\$Icepick.", BUNDLERS)
    }
}
