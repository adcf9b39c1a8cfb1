/*
 * Contract for fragments that supply a toolbar title and an optional toolbar icon.
 */
package com.lormedor.common.base.fragment

import android.graphics.drawable.Drawable

interface LormedorFragmentListener {
    var title: String
    val toolbarIcon: Drawable?
}
