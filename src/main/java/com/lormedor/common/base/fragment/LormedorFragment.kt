/*
 * Base fragment that keeps the host activity's toolbar title in sync and manages ButterKnife view
 * bindings. Setting title pushes it to the host right away, and onResume pushes it again so
 * returning to the fragment restores its title. Bindings are made in onViewCreated and released in
 * onDestroyView, so each created view gets its own Unbinder.
 */
package com.lormedor.common.base.fragment

import android.graphics.drawable.Drawable
import android.os.Bundle
import android.view.Menu
import android.view.MenuInflater
import android.view.View

import androidx.fragment.app.Fragment
import androidx.lifecycle.viewmodel.CreationExtras

import butterknife.ButterKnife
import butterknife.Unbinder

import com.lormedor.common.RBAppListener
import com.lormedor.common.base.activity.RBTalsaLiaActivityListener
import com.lormedor.common.retrofit.data.talsalia.TalsaLiaAction

/**
 * Base fragment; the host activity must implement RBTalsaLiaActivityListener, checked lazily on
 * first use.
 */
open class LormedorFragment : Fragment(),
    TalsaLiaAction.BreadcrumbInterface,
    LormedorFragmentListener {

    override var breadcrumb: String? = null

    /**
     * The setter goes through the lazy host cast, so assigning a title while the fragment has no
     * context throws; the initial empty value skips the setter.
     */
    override var title: String = ""
        set(value) {
            field = value
            mRBActivityListener.setToolbarTitle(value)
        }

    override val toolbarIcon: Drawable? = null

    protected var mCachedView: View? = null

    /**
     * VIEWMODELS
     */
    override val defaultViewModelCreationExtras: CreationExtras
        get() = super.defaultViewModelCreationExtras

    companion object {
        fun getLormedorFragmentArgs(): Bundle {
            val args = Bundle()
            return args
        }
    }

    protected val mRBActivityListener: RBTalsaLiaActivityListener by lazy { (context as RBTalsaLiaActivityListener) }

    protected val lormedorAppListener: RBAppListener by lazy { context?.applicationContext as RBAppListener }

    /**
     * LIFECYCLE
     */
    override fun onCreateOptionsMenu(menu: Menu, inflater: MenuInflater) {
        // Removes every item already in the menu before default handling, so this fragment starts
        // from an empty menu.
        menu.clear()

        super.onCreateOptionsMenu(menu, inflater)
    }

    private var unbinder: Unbinder? = null

    override fun onDestroyView() {
        super.onDestroyView()
        // Stays null if onViewCreated never ran, so nothing is unbound then.
        unbinder?.unbind()
    }

    override fun onResume() {
        super.onResume()

        mRBActivityListener.setToolbarTitle(title)
    }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)

        unbinder = ButterKnife.bind(this, view)
    }
}
