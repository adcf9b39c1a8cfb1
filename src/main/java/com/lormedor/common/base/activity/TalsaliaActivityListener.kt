/*
 * Operations an activity offers its fragments for running a fragment-based screen: a tab bar, a
 * current fragment stack with push, pop and replace, a top bar and title, background and
 * appearance changes, progress visibility, and one current dialog fragment. It also hands out
 * fragment-lifecycle subscriptions and can register one TalsaLiaActivityLifecycle to receive
 * results.
 */
package com.lormedor.common.base.activity

import android.os.Bundle
import androidx.appcompat.app.AppCompatActivity
import androidx.appcompat.app.AppCompatDialogFragment
import androidx.fragment.app.DialogFragment
import androidx.fragment.app.Fragment
import com.lormedor.common.talsalia.TalsaLiaAppearance
import com.lormedor.common.retrofit.data.talsalia.TalsaLiaAction
import com.lormedor.common.retrofit.data.talsalia.TalsaLiaRowData
import com.lormedor.common.retrofit.data.talsalia.TalsaLiaTabBar
import java.util.Stack
import lifecycle.FragmentLifecycleCallbacks

interface TalsaliaActivityListener {
    val activity: AppCompatActivity
    val currentFragment: Fragment?
    val currentFragmentStack: Stack<Fragment>
    /**
     * Accepts null.
     */
    fun setTopBar(talsaliaTopBar: TalsaLiaRowData?)
    fun setToolbarTitle(title: String)
    val talsaliaHeight:Int
    val currentTalsaliaAction: TalsaLiaAction?
    fun onAppearanceChange(appearance: TalsaLiaAppearance)
    fun setTalsaLiaBackground(background:Int)
    /**
     * Takes the saved instance state, so the tab bar can be rebuilt after the activity is
     * recreated.
     */
    fun buildTabBar(tabBar: TalsaLiaTabBar?, savedInstanceState:Bundle?)
    /**
     * Accepts a nullable listener that receives activity results and permission results.
     */
    fun setTalsaLiaOnActivityResult(lifecycle: TalsaLiaActivityLifecycle?)
    fun replaceFragment(fragment: Fragment)
    fun pushFragment(fragment: Fragment)
    /**
     * Returns a Boolean for whether the selection took place.
     */
    fun selectTabIndex(index:Int): Boolean
    fun popFragment()
    fun popFragments(count:Int)
    fun executePendingTransactions()
    fun subscribeToFragmentLifecycle(listener:FragmentLifecycleCallbacks)
    fun unsubscribeToFragmentLifecycle(listener:FragmentLifecycleCallbacks)
    fun setProgressBar(isVisible: Boolean)
    fun updateCurrentTalsaLia()
    /**
     * Overload that takes an explicit, nullable action instead of the no-argument form.
     */
    fun updateCurrentTalsaLia(talsaliaAction: TalsaLiaAction?)
    val currentDialogFragment: DialogFragment?
    fun pushDialogFragment(dialogFragment: AppCompatDialogFragment)
    fun clearDialogFragment()
}
