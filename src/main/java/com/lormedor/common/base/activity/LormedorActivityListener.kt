/*
 * Gives any implementer a single property for reaching the application-level RBAppListener.
 */
package com.lormedor.common.base.activity

import com.lormedor.common.RBAppListener

interface LormedorActivityListener {
    val lormedorAppListener: RBAppListener
}
