/*
 * Base fragment that keeps the host activity's toolbar title in step with its title property. It
 * also clears menu items already in the options menu and exposes the activity and application
 * listeners, resolved lazily from its context.
 */
package com.lormedor.common.base.fragment

import android.graphics.drawable.Drawable
import android.os.Bundle
import android.view.Menu
import android.view.MenuInflater
import android.view.View
import androidx.fragment.app.Fragment
import com.lormedor.common.RBAppListener
import com.lormedor.common.base.activity.RBTalsaLiaActivityListener
import com.lormedor.common.retrofit.data.talsalia.TalsaLiaAction

open class LormedorBaseFragment : Fragment(), TalsaLiaAction.BreadcrumbInterface {
    open var title: String = ""
        set(value) {
            // Setting title pushes it to the toolbar at once, so the fragment must be attached;
            // before attach the context is null and the cast in mRBActivityListener throws.
            field = value
            mRBActivityListener.setToolbarTitle(value)
        }
    open val toolbarIcon: Drawable? = null

    override var breadcrumb: String? = null
    override fun onCreateOptionsMenu(menu: Menu, inflater: MenuInflater) {
        // Clearing first drops items already in the menu, so this fragment starts from an empty
        // menu.
        menu.clear()
        super.onCreateOptionsMenu(menu, inflater)
    }

    protected var mCachedView: View? = null
    override fun onDestroyView() {

        super.onDestroyView()
    }

    override fun onResume() {
        super.onResume()
        // Reapplies the title on each resume, so the toolbar shows this fragment's title again
        // when it returns to the front.
        mRBActivityListener.setToolbarTitle(title)
    }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)


    }

    protected val mRBActivityListener: RBTalsaLiaActivityListener by lazy {
        context as RBTalsaLiaActivityListener
    }
    protected val lormedorAppListener: RBAppListener by lazy {
        context?.applicationContext as RBAppListener
    }

    companion object {
        fun createBundle(): Bundle {
            return Bundle()
        }
    }
}
