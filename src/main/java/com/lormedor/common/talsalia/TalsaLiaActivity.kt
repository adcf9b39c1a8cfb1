/*
 * Hosts up to five tab stacks of fragments under a bottom bar and a toolbar, and gives fragments
 * push, pop, replace, dialog and tab-switch operations. Subclasses supply each tab's root fragment
 * through getRootFragment, and fragNavController holds the stacks. buildTabBar configures the bar
 * from a TalsaLiaTabBar, initializes fragNavController and only then attaches the tab listeners,
 * so taps become switchTab calls and re-taps clear the stack. Each transaction the controller
 * reports refreshes the up button, and a local broadcast receiver lets other components set or
 * rerun the current fragment's TalsaLiaAction. The tab bar model survives recreation through
 * Icepick, and the controller writes its own state to the same bundle.
 */
package com.lormedor.common.talsalia

import android.content.Context
import android.content.Intent
import android.graphics.Bitmap
import android.graphics.drawable.BitmapDrawable
import android.os.Bundle
import android.view.MenuItem
import android.view.View
import android.view.ViewTreeObserver
import android.widget.FrameLayout
import android.widget.ImageView
import android.widget.TextView

import androidx.appcompat.app.ActionBar
import androidx.appcompat.app.AppCompatActivity
import androidx.appcompat.app.AppCompatDialogFragment
import androidx.appcompat.widget.Toolbar
import androidx.constraintlayout.widget.ConstraintLayout
import androidx.core.content.ContextCompat
import androidx.core.view.ViewCompat
import androidx.core.view.WindowCompat
import androidx.core.view.WindowInsetsCompat
import androidx.fragment.app.DialogFragment
import androidx.fragment.app.Fragment

import app.ui.binding.BottomBarBinding
import res.BottomBarDimenIds
import app.base.DimenResources
import app.base.IdResources

import com.lormedor.common.talsalia.interfaces.TalsaLiaAppListener
import com.lormedor.common.talsalia.interfaces.TalsaLiaCaller
import com.lormedor.common.talsalia.interfaces.TalsaLiaFragmentListener
import com.lormedor.common.retrofit.data.talsalia.TalsaLiaAction
import com.lormedor.common.retrofit.data.talsalia.TalsaLiaRowData
import com.lormedor.common.retrofit.data.talsalia.TalsaLiaTabBar
import com.roughike.bottombar.BottomBar
import com.roughike.bottombar.OnTabReselectListener
import com.roughike.bottombar.OnTabSelectListener
import com.ncapdevi.fragnav.FragNavController
import com.ncapdevi.fragnav.FragNavTransactionOptions
import icepick.Icepick
import androidx.localbroadcastmanager.content.LocalBroadcastManager
import timber.log.Timber

import java.util.Stack

import com.lormedor.common.base.activity.TalsaLiaActivityLifecycle
import com.lormedor.common.base.activity.TalsaliaActivityListener
import lifecycle.FragmentLifecycleCallbacks

/**
 * Abstract: a subclass must implement getRootFragment for indexes 0 to 4, matching
 * numberOfRootFragments and the tab-to-index mapping in onTabSelected.
 */
abstract class TalsaLiaActivity : AppCompatActivity(),
    TalsaliaActivityListener,
    FragNavController.RootFragmentListener,
    FragNavController.TransactionListener,
    OnTabSelectListener,
    OnTabReselectListener {
    /**
     * Exposed as a plain field so the Icepick helper can read and assign it directly; it holds the
     * last tab bar passed to buildTabBar and is restored in onCreate before the tabs are rebuilt.
     */
    @JvmField
    var mTalsaLiaTabBar: TalsaLiaTabBar? = null
    /**
     * Inflated in onCreate; every view field below is taken from it there, so none of them may be
     * read before onCreate.
     */
    private lateinit var binding: BottomBarBinding

    /**
     * Set through setTalsaLiaOnActivityResult; when non-null it receives activity results,
     * permission results, pause, resume and destroy, and when null those forwards are skipped.
     */
    private var mTalsaLiaActivityLifecycle: TalsaLiaActivityLifecycle? = null
    /**
     * Only stored by setTopBar and returned by getTopBar; nothing else in this class reads it.
     */
    private var topBar: TalsaLiaRowData? = null

    private lateinit var mToolbar: Toolbar
        private lateinit var mToolbarTitle: TextView

        private lateinit var mMainContent: ConstraintLayout

    /**
     * One root per tab; onTabSelected maps tab ids to indexes 0 through 4.
     */
    override val numberOfRootFragments = 5
    /**
     * The Application must implement TalsaLiaAppListener; the cast runs on first access, in
     * buildTabBar when there are at least two tabs, and throws ClassCastException otherwise.
     */
    private val talsaliaAppListener: TalsaLiaAppListener by lazy {
        application as TalsaLiaAppListener
    }

    /**
     * Built when the activity object is constructed, before onCreate; it places fragments in
     * IdResources.container and calls back into this activity for root fragments and after every
     * fragment or tab transaction.
     */
    private val fragNavController = FragNavController(
            supportFragmentManager,
            IdResources.container
    ).apply {
        rootFragmentListener = this@TalsaLiaActivity
        transactionListener = this@TalsaLiaActivity
    }
        /**
         * Read only after setSupportActionBar in onCreate; any earlier access would find
         * supportActionBar null and the !! would throw.
         */
        private val mActionBar: ActionBar by lazy { supportActionBar!! }
        override val activity: AppCompatActivity by lazy { this }
        private lateinit var mContainer: FrameLayout
        protected lateinit var mBottomBar: BottomBar
        protected lateinit var bottomBarDivider: View

        /**
         * Registered with LocalBroadcastManager in onCreate and unregistered in onDestroy.
         */
        private var mBroadcastReceiver: TalsaLiaBroadcastReceiver? = null

    /**
     * Pads the root by the system bar insets, because onCreate lets the window draw behind them,
     * and returns CONSUMED so child views do not pad again. For example, a 24 px status bar and a
     * 48 px navigation bar give top padding 24 and bottom padding 48.
     */
    private fun applyWindowInsets() {
        ViewCompat.setOnApplyWindowInsetsListener(
                binding.coordinatorRoot
        ) { view: View, windowInsets: WindowInsetsCompat ->
            val insets = windowInsets.getInsets(WindowInsetsCompat.Type.systemBars())
            view.setPadding(insets.left, insets.top, insets.right, insets.bottom)
            WindowInsetsCompat.CONSUMED
        }
    }

    /**
     * Detaching both listeners lets the bar's selection change without driving fragNavController;
     * setBottombarListeners attaches them again.
     */
    private fun clearBottombarListeners() {
        mBottomBar.removeOnTabSelectListener()
        mBottomBar.removeOnTabReselectListener()
    }

    private fun setBottombarListeners() {
        mBottomBar.setOnTabSelectListener(this)
        mBottomBar.setOnTabReselectListener(this)
    }

    /**
     * Stores the tab bar, shows the bottom bar for two or more tabs and hides it otherwise,
     * selects the starting tab, then initializes fragNavController at that index and attaches the
     * listeners. A null bar or a single tab hides the bar and starts at index 0.
     */
    override fun buildTabBar(talsaliaTabBar: TalsaLiaTabBar?, savedInstanceState: Bundle?) {
        this.mTalsaLiaTabBar = talsaliaTabBar
        val tabCount = talsaliaTabBar?.tabs?.size ?: 0
        // True when this call changes the bar's visibility, for instance showing it while it was
        // GONE or hiding it while it was VISIBLE; in that case initialization waits for the next
        // layout pass.
        val isVisible: Boolean
        var targetIndex = 0
        if (talsaliaTabBar != null && tabCount > 1) {
            isVisible = mBottomBar.visibility != View.VISIBLE
            mBottomBar.visibility = View.VISIBLE
            // The tab count picks the item set passed to setItems; any count above four, for
            // example 7, uses fiveTabs.
            when (tabCount) {
                2 -> {
                    mBottomBar.setItems(DimenResources.twoTabs)
                }
                3 -> {
                    mBottomBar.setItems(DimenResources.threeTabs)
                }
                4 -> {
                    mBottomBar.setItems(DimenResources.fourTabs)
                }
                else -> {
                    mBottomBar.setItems(DimenResources.fiveTabs)
                }
            }
            // Target icon edge in pixels; getDimension has already applied the screen density.
            val iconSize = this.resources.getDimension(BottomBarDimenIds.iconSize)
            // The range includes tabCount, one past the last tab, so this relies on getTabAtPosition(i) returning
            // null there; if it ever returned a tab, tabs[i] would throw
            // IndexOutOfBoundsException.
            for (i in 0..tabCount) {
                mBottomBar.getTabAtPosition(i)?.run tab@{
                    setTitle(talsaliaTabBar.tabs[i].label)
                    // Resource values of zero or below become null, so no drawable is looked up
                    // and the tab keeps the icon it already has.
                    val iconRes = talsaliaTabBar.tabs[i]
                            .icon
                            .getImageFromAttributes(this@TalsaLiaActivity)
                            .toInt()
                            .takeIf { it > 0 }
                    iconRes?.run {
                        ContextCompat.getDrawable(this@TalsaLiaActivity, iconRes)?.run {
                            // A bitmap already iconSize square, e.g. 48 by 48 for a 48 px size, is
                            // set as it is; any other bitmap, e.g. 96 by 64, is scaled to 48 by 48
                            // without filtering, which can change its aspect ratio. Drawables that
                            // are not BitmapDrawable leave the icon unchanged.
                            if (this is BitmapDrawable &&
                                iconSize == bitmap.width.toFloat() &&
                                iconSize == bitmap.height.toFloat()
                            ) {
                                this@tab.findViewById<ImageView?>(IdResources.bottomBarIcon)?.setImageBitmap(bitmap)
                            } else if (this is BitmapDrawable) {
                                this@tab.findViewById<ImageView?>(IdResources.bottomBarIcon)?.setImageDrawable(
                                        BitmapDrawable(
                                                this@TalsaLiaActivity.resources,
                                                Bitmap.createScaledBitmap(
                                                        bitmap,
                                                    iconSize.toInt(),
                                                    iconSize.toInt(),
                                                    false
                                                )
                                        )
                                )
                            }
                        }
                    }
                }
            }
            // Tab colors come from the tab_theme section of the app appearance: bar background,
            // active and inactive tab colors, and the divider.
            val talsaliaStyle = talsaliaAppListener.getTalsaLiaAppearance()
            val bgColor = talsaliaStyle.getColor("bg_color", "tab_theme")
            mBottomBar.setBackgroundColor(bgColor)
            val fgColor = talsaliaStyle.getColor("fg_color", "tab_theme")
            mBottomBar.setActiveTabColor(fgColor)
            val inActiveColor = talsaliaStyle.getColor("inactive_color", "tab_theme")
            mBottomBar.setInActiveTabColor(inActiveColor)
            val borderColor = talsaliaStyle.getColor("border_color", "tab_theme")
            this@TalsaLiaActivity.bottomBarDivider.setBackgroundColor(borderColor)
            // The same index drives both the bar selection and the controller's initial tab, so
            // the two agree.
            targetIndex = talsaliaTabBar.startingIndex
        } else {
            isVisible = mBottomBar.visibility != View.GONE
            mBottomBar.visibility = View.GONE
        }
        // Listeners are detached before selectTabAtPosition(targetIndex) so the programmatic
        // selection does not fire onTabSelected and switch fragments twice. They are attached again
        // only after fragNavController.initialize has set up the root.
        clearBottombarListeners()
        mBottomBar.selectTabAtPosition(targetIndex)

        // The listener runs once, on the first global layout after the visibility change, then
        // removes itself so later layouts do not initialize the controller again.
        if (isVisible) {
            mBottomBar.viewTreeObserver.addOnGlobalLayoutListener(object : ViewTreeObserver.OnGlobalLayoutListener {
                override fun onGlobalLayout() {
                    try {
                        // An IllegalStateException from initialize, for example a transaction
                        // attempted after state is saved, is logged and not rethrown, so the
                        // listeners are still attached.
                        fragNavController.initialize(
                                targetIndex,
                                savedInstanceState
                        )
                    } catch (illegalStateException: IllegalStateException) {
                        Timber.d(illegalStateException)
                    }
                    setBottombarListeners()
                    mBottomBar.viewTreeObserver.removeOnGlobalLayoutListener(this)
                }
            })
        } else {
            // Visibility did not change, so no relayout is awaited and initialization happens at
            // once.
            try {
                fragNavController.initialize(
                        targetIndex,
                        savedInstanceState
                )
            } catch (illegalStateException: IllegalStateException) {
                Timber.d(illegalStateException)
            }
            setBottombarListeners()
        }
    }

    /**
     * Here and in the transaction methods below, an IllegalStateException from the controller is
     * logged and not rethrown, so callers never see it.
     */
    override fun clearDialogFragment() {
        try {
            fragNavController.clearDialogFragment()
        } catch (illegalStateException: IllegalStateException) {
            Timber.d(illegalStateException)
        }
    }

    override fun executePendingTransactions() {
        fragNavController.executePendingTransactions()
    }

    override val currentDialogFragment: DialogFragment? get() {
        return fragNavController.currentDialogFrag
    }

    override val currentFragment: Fragment? get() {
        return fragNavController.currentFrag
    }

    /**
     * Callers always get a Stack: an empty one when the controller has no current stack or its
     * lookup throws IndexOutOfBoundsException.
     */
    override val currentFragmentStack: Stack<Fragment> get() {
        return try {
            fragNavController.currentStack ?: Stack()
        } catch (indexOutOfBoundsException: IndexOutOfBoundsException) {
            Stack()
        }
    }

    /**
     * Null unless the current fragment implements TalsaLiaCaller.
     */
    override val currentTalsaliaAction: TalsaLiaAction? get() {
        val currentFragment = fragNavController.currentFrag
        if (currentFragment != null && currentFragment is TalsaLiaCaller) {
            return currentFragment.talsaLiaAction
        }
        return null
    }

    /**
     * Container height in density-independent pixels, truncated: 1000 px at density 3.0 gives 333.
     */
    override val talsaliaHeight: Int get() {
        return (mContainer.height / this.resources.displayMetrics.density).toInt()
    }

    /**
     * Called by fragNavController for each tab index it needs, 0 to 4.
     */
    abstract override fun getRootFragment(index: Int): Fragment

    fun getToolbarTitle(): String = mToolbarTitle.text.toString()

    fun getTopBar(): TalsaLiaRowData? = topBar

    override fun onActivityResult(requestCode: Int, resultCode: Int, data: Intent?) {
        super.onActivityResult(requestCode, resultCode, data)
        mTalsaLiaActivityLifecycle?.onActivityResult(requestCode, resultCode, data)
    }

    /**
     * The main background uses the appearance's default bg_color, while the toolbar and its title
     * use the nav_theme section.
     */
    override fun onAppearanceChange(appearance: TalsaLiaAppearance) {
        mMainContent.setBackgroundColor(appearance.getColor("bg_color"))
        mToolbar.setBackgroundColor(appearance.getColor("bg_color", "nav_theme"))
        mToolbarTitle.setTextColor(appearance.getColor("text1_color", "nav_theme"))
    }

    override fun onBackPressed() {
        // Pops within the current tab while isRootFragment is false. Once it is true, back goes to
        // the system and may finish the activity.
        if (!fragNavController.isRootFragment) {
            fragNavController.popFragment()
        } else {
            super.onBackPressed()
        }
    }

    /**
     * Views are bound first because applyWindowInsets, the action bar setup and buildTabBar all
     * use them, and setSupportActionBar has to run before mActionBar is first read.
     */
    override fun onCreate(savedInstanceState: Bundle?) {
        // let the activity draw behind system bars
        WindowCompat.setDecorFitsSystemWindows(window, false)
        super.onCreate(savedInstanceState)
        binding = BottomBarBinding.inflate(layoutInflater)
        setContentView(binding.root)
        mContainer = binding.contentFrame
        mToolbar = binding.toolbar
        mMainContent = binding.coordinatorRoot
        mBottomBar = binding.bottomBar
        bottomBarDivider = binding.divider
        mToolbarTitle = binding.toolbar.findViewById(IdResources.toolbarTitle)

        applyWindowInsets()
        // Restores mTalsaLiaTabBar from the saved bundle before it is checked below, so a recreated
        // activity rebuilds its tabs.
        Icepick.restoreInstanceState(this, savedInstanceState)
        // An inner receiver, so its callbacks act on this activity's current fragment.
        mBroadcastReceiver = TalsaLiaPlayerBroadcastReceiver()
        LocalBroadcastManager.getInstance(this@TalsaLiaActivity)
                .registerReceiver(mBroadcastReceiver!!, TalsaLiaBroadcastReceiver.getIntentFilter())

        setSupportActionBar(mToolbar)
        mActionBar.setDisplayShowTitleEnabled(false)
        mActionBar.setDisplayShowCustomEnabled(true)
        mActionBar.show()

        // When mTalsaLiaTabBar is still null after the restore, the controller starts at tab 0 and
        // the listeners attach at once; the bottom bar keeps its inflated visibility.
        if (mTalsaLiaTabBar != null) {
            buildTabBar(mTalsaLiaTabBar, savedInstanceState)
        } else {
            fragNavController.initialize(
                    0,
                    savedInstanceState
            )
            setBottombarListeners()
        }
    }

    /**
     * The receiver is unregistered before the lifecycle hook and super.onDestroy run.
     */
    override fun onDestroy() {
        if (mBroadcastReceiver != null) {
            LocalBroadcastManager.getInstance(this@TalsaLiaActivity)
                    .unregisterReceiver(mBroadcastReceiver!!)
        }
        mTalsaLiaActivityLifecycle?.onActivityDestroyed(this)
        super.onDestroy()
    }

    /**
     * A push, pop or replace can change whether the current fragment is a root, so the up button
     * is refreshed.
     */
    override fun onFragmentTransaction(fragment: Fragment?, transactionType: FragNavController.TransactionType) {
        setupToolbar()
    }

    /**
     * A restart intent resets navigation: buildTabBar(null, null) hides the bar and initializes
     * the controller at tab 0 with no saved state. Any other intent only reaches super and does
     * not replace getIntent.
     */
    override fun onNewIntent(intent: Intent) {
        if (intent.getBooleanExtra(TalsaLiaActivityKt.IS_ACTIVITY_RESTART, false)) {
            super.onNewIntent(intent)
            setIntent(intent)

            buildTabBar(
                    null,
                    null
            )
            setupToolbar()
        } else {
            super.onNewIntent(intent)
        }
    }

    /**
     * The toolbar's up arrow acts like back, popping within the tab or handing back to the system
     * at a root.
     */
    override fun onOptionsItemSelected(item: MenuItem): Boolean {
        if (item.itemId == android.R.id.home) {
            onBackPressed()
            return true
        }
        return super.onOptionsItemSelected(item)
    }

    /**
     * The lifecycle hook runs before super.onPause, while in onResume it runs after
     * super.onResume.
     */
    override fun onPause() {
        mTalsaLiaActivityLifecycle?.onActivityPaused(this)
        super.onPause()
    }

    override fun onRequestPermissionsResult(requestCode: Int, permissions: Array<String>, grantResults: IntArray) {
        super.onRequestPermissionsResult(requestCode, permissions, grantResults)
        mTalsaLiaActivityLifecycle?.onRequestPermissionsResult(requestCode, permissions, grantResults)
    }

    override fun onResume() {
        super.onResume()
        mTalsaLiaActivityLifecycle?.onActivityResumed(this)
    }

    override fun onSaveInstanceState(outState: Bundle) {
        super.onSaveInstanceState(outState)
        Icepick.saveInstanceState(this, outState)
        // The navigation controller's state is written after the superclass and the tab-bar
        // fields, so onCreate can hand the same bundle back to fragNavController.initialize.
        fragNavController.onSaveInstanceState(outState)
    }

    /**
     * Tapping the already selected tab clears its stack back to the root fragment.
     */
    override fun onTabReSelected(tab: Int) {
        try {
            fragNavController.clearStack()
        } catch (illegalStateException: IllegalStateException) {
            Timber.d(illegalStateException)
        }
    }

    /**
     * Any dialog fragment the controller shows is cleared before switching. Tab ids then map to
     * indexes, tab2 to 1 through tab5 to 4, and any other id to 0.
     */
    override fun onTabSelected(tab: Int) {
        try {
            fragNavController.clearDialogFragment()
        } catch (illegalStateException: IllegalStateException) {
            Timber.d(illegalStateException)
        }

        when (tab) {
            IdResources.tab2 -> fragNavController.switchTab(1)
            IdResources.tab3 -> fragNavController.switchTab(2)
            IdResources.tab4 -> fragNavController.switchTab(3)
            IdResources.tab5 -> fragNavController.switchTab(4)
            else -> fragNavController.switchTab(0)
        }
    }

    /**
     * A tab switch can change both the up button and the menu items, so both are refreshed.
     */
    override fun onTabTransaction(fragment: Fragment?, index: Int) {
        setupToolbar()
        invalidateOptionsMenu()
    }

    /**
     * At a root fragment this does nothing, unlike onBackPressed, which then passes back to the
     * system.
     */
    override fun popFragment() {
        if (!fragNavController.isRootFragment) {
            try {
                // When isStateSaved is true, the transaction is run with the options built from
                // FragNavTransactionOptions.newBuilder().allowStateLoss(true).build(). The same pattern is used in the push, replace and
                // select methods below.
                if (!fragNavController.isStateSaved) fragNavController.popFragment() else fragNavController.popFragment(
                        FragNavTransactionOptions.newBuilder().allowStateLoss(true).build()
                )
            } catch (illegalStateException: IllegalStateException) {
                Timber.d(illegalStateException)
            }
        }
    }

    /**
     * popDepth is passed to the controller unchanged; only IllegalStateException is caught here.
     */
    override fun popFragments(popDepth: Int) {
        try {
            if (!fragNavController.isStateSaved) fragNavController.popFragments(popDepth) else fragNavController.popFragments(
                    popDepth,
                        FragNavTransactionOptions.newBuilder().allowStateLoss(true).build()
            )
        } catch (illegalStateException: IllegalStateException) {
            Timber.d(illegalStateException)
        }
    }

    /**
     * Shows the dialog through the controller, so currentDialogFragment and clearDialogFragment
     * track it.
     */
    override fun pushDialogFragment(fragment: AppCompatDialogFragment) {
        try {
            fragNavController.showDialogFragment(fragment)
        } catch (illegalStateException: IllegalStateException) {
            Timber.d(illegalStateException)
        }
    }

    /**
     * Adds to the current tab's stack; a later back or popFragment returns to the fragment below
     * it.
     */
    override fun pushFragment(fragment: Fragment) {
        try {
            if (!fragNavController.isStateSaved) {
                fragNavController.pushFragment(fragment)
            } else {
                fragNavController.pushFragment(
                        fragment,
                        FragNavTransactionOptions.newBuilder().allowStateLoss(true).build()
                )
            }
        } catch (illegalStateException: IllegalStateException) {
            Timber.d(illegalStateException)
        }
    }

    /**
     * Swaps the top fragment of the current tab instead of adding one, so back does not return to
     * the replaced fragment.
     */
    override fun replaceFragment(fragment: Fragment) {
        try {
            if (!fragNavController.isStateSaved) fragNavController.replaceFragment(fragment) else fragNavController.replaceFragment(
                    fragment,
                        FragNavTransactionOptions.newBuilder().allowStateLoss(true).build()
            )
        } catch (illegalStateException: IllegalStateException) {
            Timber.d(illegalStateException)
        }
    }

    /**
     * Moves the bottom bar selection, which switches the fragment stack through the attached
     * onTabSelected listener. Returns false when index is already selected or when the selection
     * throws IndexOutOfBoundsException.
     */
    override fun selectTabIndex(index: Int): Boolean {
        if (index != mBottomBar.currentTabPosition) {
            try {
                mBottomBar.selectTabAtPosition(index)
                return true
            } catch (indexOutOfBoundsException: IndexOutOfBoundsException) {
                Timber.d(indexOutOfBoundsException)
                return false
            }
        }
        return false
    }

    /**
     * Switches the controller's tab directly and leaves the bottom bar selection as it is; true on
     * success, false when the switch throws.
     */
    fun selectTabsIndex(index: Int): Boolean {
        try {
            if (!fragNavController.isStateSaved) {
                fragNavController.switchTab(index)
            } else {
                fragNavController.switchTab(index, FragNavTransactionOptions.newBuilder().allowStateLoss(true).build())
            }
            return true
        } catch (illegalStateException: IllegalStateException) {
            Timber.d(illegalStateException)
            return false
        } catch (indexOutOfBoundsException: IndexOutOfBoundsException) {
            // do nothing
            return false
        }
    }

    /**
     * Colors only the fragment container, not the main content that onAppearanceChange colors.
     */
    override fun setTalsaLiaBackground(color: Int) {
        mContainer.setBackgroundColor(color)
    }

    override fun setTalsaLiaOnActivityResult(lifecycle: TalsaLiaActivityLifecycle?) {
        mTalsaLiaActivityLifecycle = lifecycle
    }

    /**
     * A non-empty title raises the toolbar to elevation 100; an empty one drops it to 0.
     */
    override fun setToolbarTitle(title: String) {
        mToolbarTitle.text = title
        if (title.isNotEmpty()) {
            mToolbar.elevation = 100F
        } else {
            mToolbar.elevation = 0F
        }
    }

    override fun setTopBar(talsaliaTopBar: TalsaLiaRowData?) {
        topBar = talsaliaTopBar
    }

    protected fun setupToolbar() {
        // The up button is shown only while isRootFragment is false, so it appears exactly when
        // back would pop inside the current tab.
        mActionBar.setDisplayHomeAsUpEnabled(!fragNavController.isRootFragment)
    }

    /**
     * Forwards only when the current fragment implements TalsaLiaFragmentListener; otherwise the
     * callbacks are dropped without notice. Unsubscribing below follows the same rule.
     */
    override fun subscribeToFragmentLifecycle(lifecycleCallbacks: FragmentLifecycleCallbacks) {
        val currentFragment = this.currentFragment
        if (currentFragment != null && currentFragment is TalsaLiaFragmentListener) {
            currentFragment.subscribeToFragmentLifecycle(
                    lifecycleCallbacks
            )
        }
    }

    override fun unsubscribeToFragmentLifecycle(lifecycleCallbacks: FragmentLifecycleCallbacks) {
        val currentFragment = this.currentFragment
        if (currentFragment != null && currentFragment is TalsaLiaFragmentListener) {
            currentFragment.unsubscribeToFragmentLifecycle(
                    lifecycleCallbacks
            )
        }
    }

    /**
     * Reruns the current TalsaLiaCaller's existing action without rebuilding its call.
     */
    override fun updateCurrentTalsaLia() {
        val currentFragment = fragNavController.currentFrag
        if (currentFragment != null && currentFragment is TalsaLiaCaller) {
            currentFragment.executeTalsaLiaAction()
        }
    }

    /**
     * The action is assigned before buildTalsaLiaCall so the rebuilt call uses it, then executed;
     * a null action is assigned as well.
     */
    override fun updateCurrentTalsaLia(action: TalsaLiaAction?) {
        val currentFragment = fragNavController.currentFrag
        if (currentFragment != null && currentFragment is TalsaLiaCaller) {
            currentFragment.apply {
                talsaLiaAction = action
                buildTalsaLiaCall()
                executeTalsaLiaAction()
            }
        }
    }

    override fun setProgressBar(visible: Boolean) {
    }

    /**
     * Handles the actions in the receiver's intent filter: a set-action broadcast rebuilds and
     * runs the carried action on the current fragment, and an update broadcast reruns the current
     * one.
     */
    inner class TalsaLiaPlayerBroadcastReceiver : TalsaLiaBroadcastReceiver() {
        override fun onReceive(context: Context, intent: Intent) {
            when (intent.action) {
                ACTION_TALSALIA_DATA -> {}
                // When getTalsaLiaAction returns null, nothing happens.
                ACTION_SET_TALSALIA_ACTION -> getTalsaLiaAction(intent)?.run {
                    updateCurrentTalsaLia(this)
                }
                ACTION_UPDATE_TALSALIA -> updateCurrentTalsaLia()
            }
        }
    }
}
