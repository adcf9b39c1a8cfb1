// Stand-in for FragNav (com.ncapdevi:frag-nav 3.x), which Maven Central does not serve here:
// one fragment stack per tab, kept in the FragmentManager, with the members the app calls.
package com.ncapdevi.fragnav

import android.os.Bundle
import androidx.annotation.IdRes
import androidx.fragment.app.DialogFragment
import androidx.fragment.app.Fragment
import androidx.fragment.app.FragmentManager
import androidx.fragment.app.FragmentTransaction
import androidx.lifecycle.Lifecycle
import java.util.Stack

class FragNavController(private val fragmentManager: FragmentManager, @IdRes private val containerId: Int) {

    /**
     * Only these listener and option properties exist; FragNav's navigationStrategy,
     * fragmentHideStrategy and createEager settings have no counterpart, so this stub always acts
     * as with FragNav's defaults of current-tab navigation, detaching, and roots created lazily.
     */
    var rootFragmentListener: RootFragmentListener? = null
    var transactionListener: TransactionListener? = null
    var defaultTransactionOptions: FragNavTransactionOptions? = null

    private val fragmentStacksTags: MutableList<Stack<String>> = ArrayList()
    private val pendingFragments: MutableMap<String, Fragment> = HashMap()
    private var tagCount = 0
    private var mCurrentFrag: Fragment? = null
    private var mCurrentDialogFrag: DialogFragment? = null

    var currentStackIndex: Int = TAB1
        private set

    val size: Int
        get() = fragmentStacksTags.size

    val isStateSaved: Boolean
        get() = fragmentManager.isStateSaved

    val isRootFragment: Boolean
        get() = (fragmentStacksTags.getOrNull(currentStackIndex)?.size ?: 0) <= 1

    val currentFrag: Fragment?
        get() {
            val current = mCurrentFrag
            if (current != null && current.isAdded && !current.isDetached) return current
            if (currentStackIndex == NO_TAB || fragmentStacksTags.isEmpty()) return null
            val stack = fragmentStacksTags.getOrNull(currentStackIndex) ?: return null
            if (stack.isNotEmpty()) {
                findFragment(stack.peek())?.let { mCurrentFrag = it }
            }
            return mCurrentFrag
        }

    val currentStack: Stack<Fragment>?
        get() = getStack(currentStackIndex)

    val currentDialogFrag: DialogFragment?
        get() {
            mCurrentDialogFrag?.let {
                if (it.lifecycle.currentState != Lifecycle.State.DESTROYED) return it
                mCurrentDialogFrag = null
            }
            mCurrentDialogFrag = dialogFragmentManager().fragments
                .firstOrNull { it is DialogFragment && !it.isRemoving } as DialogFragment?
            return mCurrentDialogFrag
        }

    fun getStack(index: Int): Stack<Fragment>? {
        if (index == NO_TAB) return null
        if (index >= fragmentStacksTags.size) {
            throw IndexOutOfBoundsException("Can't get an index that's larger than we've setup")
        }
        return fragmentStacksTags[index].mapNotNullTo(Stack()) { findFragment(it) }
    }

    @JvmOverloads
    fun initialize(index: Int = TAB1, savedInstanceState: Bundle? = null) {
        val listener = rootFragmentListener
            ?: throw IllegalStateException("Either a root fragment(s) needs to be set, or a fragment listener")
        if (restoreFromBundle(savedInstanceState)) return

        fragmentStacksTags.clear()
        pendingFragments.clear()
        for (i in 0 until listener.numberOfRootFragments) fragmentStacksTags.add(Stack())
        if (index >= fragmentStacksTags.size) {
            throw IndexOutOfBoundsException("Starting index cannot be larger than the number of stacks")
        }
        currentStackIndex = index
        mCurrentFrag = null
        clearFragmentManager()
        clearDialogFragment()
        if (index == NO_TAB) return

        // Only the starting tab's root is added; the other roots are made on their first
        // switchTab, whereas FragNav with createEager set would add them all here.
        val ft = createTransaction()
        val fragment = addRootFragment(ft, index)
        commitTransaction(ft, defaultTransactionOptions)
        mCurrentFrag = fragment
        transactionListener?.onTabTransaction(currentFrag, currentStackIndex)
    }

    @JvmOverloads
    fun switchTab(index: Int, transactionOptions: FragNavTransactionOptions? = defaultTransactionOptions) {
        if (index >= fragmentStacksTags.size) {
            throw IndexOutOfBoundsException("Can't switch to a tab that hasn't been initialized, Index : $index, current stack size : ${fragmentStacksTags.size}. Make sure to create all of the tabs you need in the Constructor or provide a way for them to be created via RootFragmentListener.")
        }
        if (currentStackIndex == index) return
        currentStackIndex = index
        val ft = createTransaction()
        detachCurrentFragment(ft)
        var fragment: Fragment? = null
        if (index != NO_TAB) {
            fragment = reattachPreviousFragment(ft) ?: addRootFragment(ft, index)
        }
        commitTransaction(ft, transactionOptions)
        mCurrentFrag = fragment
        transactionListener?.onTabTransaction(currentFrag, currentStackIndex)
    }

    @JvmOverloads
    fun pushFragment(fragment: Fragment?, transactionOptions: FragNavTransactionOptions? = defaultTransactionOptions) {
        if (fragment == null || currentStackIndex == NO_TAB) return
        val ft = createTransaction()
        detachCurrentFragment(ft)
        val tag = generateTag(fragment)
        fragmentStacksTags[currentStackIndex].push(tag)
        pendingFragments[tag] = fragment
        ft.add(containerId, fragment, tag)
        commitTransaction(ft, transactionOptions)
        mCurrentFrag = fragment
        transactionListener?.onFragmentTransaction(currentFrag, TransactionType.PUSH)
    }

    @JvmOverloads
    fun popFragment(transactionOptions: FragNavTransactionOptions? = defaultTransactionOptions): Boolean =
        popFragments(1, transactionOptions)

    @JvmOverloads
    fun popFragments(popDepth: Int, transactionOptions: FragNavTransactionOptions? = defaultTransactionOptions): Boolean {
        if (isRootFragment) {
            throw UnsupportedOperationException("You can not popFragment the rootFragment. If you need to change this fragment, use replaceFragment(fragment)")
        } else if (popDepth < 1) {
            throw UnsupportedOperationException("popFragments parameter needs to be greater than 0")
        } else if (currentStackIndex == NO_TAB) {
            throw UnsupportedOperationException("You can not pop fragments when no tab is selected")
        }
        val stack = fragmentStacksTags[currentStackIndex]
        if (popDepth >= stack.size - 1) {
            clearStack(transactionOptions)
            return true
        }
        val ft = createTransaction()
        for (i in 0 until popDepth) {
            removeFragment(ft, stack.pop())
        }
        val fragment = reattachPreviousFragment(ft)
        commitTransaction(ft, transactionOptions)
        mCurrentFrag = fragment
        transactionListener?.onFragmentTransaction(currentFrag, TransactionType.POP)
        return true
    }

    @JvmOverloads
    fun clearStack(transactionOptions: FragNavTransactionOptions? = defaultTransactionOptions) {
        if (currentStackIndex == NO_TAB) return
        val stack = fragmentStacksTags[currentStackIndex]
        if (stack.size <= 1) return
        val ft = createTransaction()
        while (stack.size > 1) {
            removeFragment(ft, stack.pop())
        }
        val fragment = reattachPreviousFragment(ft) ?: addRootFragment(ft, currentStackIndex)
        commitTransaction(ft, transactionOptions)
        mCurrentFrag = fragment
        transactionListener?.onFragmentTransaction(currentFrag, TransactionType.POP)
    }

    @JvmOverloads
    fun replaceFragment(fragment: Fragment, transactionOptions: FragNavTransactionOptions? = defaultTransactionOptions) {
        if (currentStackIndex == NO_TAB) return
        val stack = fragmentStacksTags[currentStackIndex]
        val ft = createTransaction()
        if (stack.isNotEmpty()) removeFragment(ft, stack.pop())
        val tag = generateTag(fragment)
        stack.push(tag)
        pendingFragments[tag] = fragment
        ft.add(containerId, fragment, tag)
        commitTransaction(ft, transactionOptions)
        mCurrentFrag = fragment
        transactionListener?.onFragmentTransaction(currentFrag, TransactionType.REPLACE)
    }

    fun showDialogFragment(dialogFragment: DialogFragment?) {
        clearDialogFragment()
        if (dialogFragment != null) {
            val fm = dialogFragmentManager()
            mCurrentDialogFrag = dialogFragment
            try {
                dialogFragment.show(fm, dialogFragment.javaClass.name)
            } catch (e: IllegalStateException) {
                // the activity state was already saved: the dialog is not shown
                mCurrentDialogFrag = null
            }
        }
    }

    fun clearDialogFragment() {
        val dialog = mCurrentDialogFrag
        if (dialog != null) {
            if (dialog.lifecycle.currentState != Lifecycle.State.DESTROYED) dialog.dismissAllowingStateLoss()
            mCurrentDialogFrag = null
        } else {
            dialogFragmentManager().fragments.forEach {
                if (it is DialogFragment) it.dismissAllowingStateLoss()
            }
        }
    }

    fun executePendingTransactions(): Boolean = fragmentManager.executePendingTransactions()

    fun onSaveInstanceState(outState: Bundle?) {
        if (outState == null) return
        outState.putInt(EXTRA_TAG_COUNT, tagCount)
        outState.putInt(EXTRA_SELECTED_TAB_INDEX, currentStackIndex)
        outState.putInt(EXTRA_FRAGMENT_STACK_COUNT, fragmentStacksTags.size)
        fragmentStacksTags.forEachIndexed { i, stack ->
            outState.putStringArrayList(EXTRA_FRAGMENT_STACK + i, ArrayList(stack))
        }
        mCurrentFrag?.tag?.let { outState.putString(EXTRA_CURRENT_FRAGMENT, it) }
    }

    private fun restoreFromBundle(savedInstanceState: Bundle?): Boolean {
        if (savedInstanceState == null || !savedInstanceState.containsKey(EXTRA_FRAGMENT_STACK_COUNT)) return false
        tagCount = savedInstanceState.getInt(EXTRA_TAG_COUNT, 0)
        fragmentStacksTags.clear()
        pendingFragments.clear()
        val count = savedInstanceState.getInt(EXTRA_FRAGMENT_STACK_COUNT)
        for (i in 0 until count) {
            val stack = Stack<String>()
            savedInstanceState.getStringArrayList(EXTRA_FRAGMENT_STACK + i)?.let { stack.addAll(it) }
            fragmentStacksTags.add(stack)
        }
        currentStackIndex = savedInstanceState.getInt(EXTRA_SELECTED_TAB_INDEX, TAB1)
        mCurrentFrag = savedInstanceState.getString(EXTRA_CURRENT_FRAGMENT)?.let { findFragment(it) }
        transactionListener?.onTabTransaction(currentFrag, currentStackIndex)
        return true
    }

    private fun addRootFragment(ft: FragmentTransaction, index: Int): Fragment {
        val listener = rootFragmentListener
            ?: throw IllegalStateException("Either a root fragment(s) needs to be set, or a fragment listener")
        val stack = fragmentStacksTags[index]
        stack.clear()
        val fragment = listener.getRootFragment(index)
        val tag = generateTag(fragment)
        stack.push(tag)
        pendingFragments[tag] = fragment
        ft.add(containerId, fragment, tag)
        return fragment
    }

    private fun reattachPreviousFragment(ft: FragmentTransaction): Fragment? {
        val stack = fragmentStacksTags.getOrNull(currentStackIndex) ?: return null
        if (stack.isEmpty()) return null
        val fragment = findFragment(stack.peek()) ?: return null
        if (fragment.isDetached || !fragment.isAdded) ft.attach(fragment)
        return fragment
    }

    /**
     * Always detaches, so the fragment left behind loses its view here even where an app had set
     * FragNav's fragmentHideStrategy to hide it instead.
     */
    private fun detachCurrentFragment(ft: FragmentTransaction) {
        currentFrag?.let { ft.detach(it) }
    }

    private fun removeFragment(ft: FragmentTransaction, tag: String) {
        findFragment(tag)?.let { ft.remove(it) }
        pendingFragments.remove(tag)
    }

    private fun clearFragmentManager() {
        val fragments = fragmentManager.fragments.filter { it.id == containerId }
        if (fragments.isEmpty()) return
        val ft = createTransaction()
        fragments.forEach { ft.remove(it) }
        commitTransaction(ft, FragNavTransactionOptions.newBuilder().allowStateLoss(true).build())
    }

    private fun findFragment(tag: String): Fragment? =
        fragmentManager.findFragmentByTag(tag) ?: pendingFragments[tag]

    private fun dialogFragmentManager(): FragmentManager =
        mCurrentFrag?.takeIf { it.isAdded }?.childFragmentManager ?: fragmentManager

    private fun generateTag(fragment: Fragment): String = fragment.javaClass.name + ++tagCount

    private fun createTransaction(): FragmentTransaction = fragmentManager.beginTransaction()

    private fun commitTransaction(ft: FragmentTransaction, options: FragNavTransactionOptions?) {
        if (options?.allowStateLoss == true) ft.commitAllowingStateLoss() else ft.commit()
    }

    interface RootFragmentListener {
        val numberOfRootFragments: Int
        fun getRootFragment(index: Int): Fragment
    }

    interface TransactionListener {
        fun onTabTransaction(fragment: Fragment?, index: Int)
        fun onFragmentTransaction(fragment: Fragment?, transactionType: TransactionType)
    }

    enum class TransactionType { PUSH, POP, REPLACE }

    companion object {
        const val NO_TAB = -1
        const val TAB1 = 0
        const val TAB2 = 1
        const val TAB3 = 2
        const val TAB4 = 3
        const val TAB5 = 4

        private const val EXTRA_TAG_COUNT = "com.ncapdevi.fragnav.FragNavController:EXTRA_TAG_COUNT"
        private const val EXTRA_SELECTED_TAB_INDEX = "com.ncapdevi.fragnav.FragNavController:EXTRA_SELECTED_TAB_INDEX"
        private const val EXTRA_CURRENT_FRAGMENT = "com.ncapdevi.fragnav.FragNavController:EXTRA_CURRENT_FRAGMENT"
        private const val EXTRA_FRAGMENT_STACK_COUNT = "com.ncapdevi.fragnav.FragNavController:EXTRA_FRAGMENT_STACK_COUNT"
        private const val EXTRA_FRAGMENT_STACK = "com.ncapdevi.fragnav.FragNavController:EXTRA_FRAGMENT_STACK_"
    }
}
