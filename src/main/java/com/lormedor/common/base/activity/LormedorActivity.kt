/*
 * Base AppCompatActivity that exposes its application through two interfaces; both casts assume
 * the Application implements them.
 */
package com.lormedor.common.base.activity

import androidx.appcompat.app.AppCompatActivity
import com.lormedor.common.RBAppListener
import app.base.AppSessionListener

open class LormedorActivity: AppCompatActivity(), LormedorActivityListener {

    /**
     * The cast is lazy, so it runs only on first use rather than at construction.
     */
    override val lormedorAppListener: RBAppListener by lazy {application as RBAppListener}

    fun getApp(): AppSessionListener = application as AppSessionListener

}
