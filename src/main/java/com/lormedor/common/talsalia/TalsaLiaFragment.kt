/*
 * Shows a screen of rows fetched for a TalsaLiaAction, or parsed from JSON on the action, in a
 * RecyclerView adapter. Lifecycle callbacks are forwarded to lifecycleDelegates. buildTalsaLiaCall
 * prepares the action's params and builds a Retrofit call. executeTalsaLiaAction enqueues that
 * call only while resumed, or rebuilds it once it has run. onResponse stores the result, and
 * setTalsaLiaData fills the adapter, schedules a reload and runs any completion action. Failures
 * swap in error sections from errorResponseProvider. talsaLiaCall, talsaLiaData and topBar are
 * shared by the network, lifecycle and menu paths.
 */
package com.lormedor.common.talsalia

import android.annotation.SuppressLint
import android.os.Bundle
import android.os.CountDownTimer
import android.os.Parcelable
import android.view.LayoutInflater
import android.view.Menu
import android.view.MenuInflater
import android.view.View
import android.view.ViewGroup
import android.widget.Button
import android.widget.ProgressBar

import androidx.constraintlayout.widget.ConstraintLayout
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView
import androidx.swiperefreshlayout.widget.SwipeRefreshLayout

import com.lormedor.common.util.bindView

import com.lormedor.common.R
import app.base.AppSessionListener
import com.lormedor.common.base.fragment.LormedorBaseFragment
import com.lormedor.common.talsalia.interfaces.TalsaLiaCaller
import com.lormedor.common.talsalia.interfaces.TalsaLiaFragmentListener
import com.lormedor.common.talsalia.interfaces.TalsaLiaStorageProvider
import com.lormedor.common.talsalia.rows.base.TalsaLiaView
import com.lormedor.common.talsalia.util.AlphaAnimator
import com.lormedor.common.mediaplayer.RBMediaPlayerService
import com.lormedor.common.retrofit.TalsaLiaCall
import com.lormedor.common.retrofit.TalsaliaResponse
import com.lormedor.common.retrofit.LormedorGson
import com.lormedor.common.retrofit.data.talsalia.TalsaLia
import com.lormedor.common.retrofit.data.talsalia.TalsaLiaAction
import com.lormedor.common.retrofit.data.talsalia.TalsaLiaRowData

import io.reactivex.disposables.CompositeDisposable

import lifecycle.FragmentLifecycleCallbacks

import logging.Logger

import retrofit2.Call
import retrofit2.Callback
import retrofit2.Response

@SuppressLint("WrongConstant")
open class TalsaLiaFragment : LormedorBaseFragment(),
    TalsaLiaCaller, Callback<TalsaliaResponse>, TalsaLiaStorageProvider,
    SwipeRefreshLayout.OnRefreshListener,
    TalsaLiaFragmentListener {

    /**
     * Replaced on each build; once executed it cannot be enqueued again, so executeTalsaLiaAction
     * rebuilds instead.
     */
    override var talsaLiaCall: TalsaLiaCall? = null
    override var talsaLiaAction: TalsaLiaAction? = null
    /**
     * Set from the arguments bundle, from a response body, or from JSON carried on the action;
     * setTalsaLiaData reads it.
     */
    private var talsaLiaData: TalsaLia? = null
    private var progressTimer: CountDownTimer? = null
    /**
     * Scroll state captured in onPause and handed back to the layout manager in onResume.
     */
    private var recyclerViewState: Parcelable? = null

    private val swipeRefreshLayout: SwipeRefreshLayout by bindView(R.id.swipe_refresh_layout)
    private val layoutError: ConstraintLayout by bindView(R.id.layout_error)
    val recyclerView: RecyclerView by bindView(R.id.recycler_view)
    val progressBar: ProgressBar by bindView(R.id.progress_bar)
    private val btnOnRetry: Button by bindView(R.id.btn_on_retry)
    private val btnCheckStatus: Button by bindView(R.id.btn_check_status)

    /**
     * Holds the prepareParams subscriptions; it is disposed in onDestroy, which stops any that are
     * still pending.
     */
    protected val compositeDisposable by lazy { CompositeDisposable() }
    private val lormedorAPI by lazy { lormedorAppListener.lormedorAPI }
    /**
     * The cast is done on every access and throws if the app listener does not implement
     * AppSessionListener.
     */
    private val appSession: AppSessionListener get() = lormedorAppListener as AppSessionListener

    /**
     * Set by setTalsaLiaData; read by breadcrumb, the options menu and the toolbar image clicks.
     */
    private var topBar: TalsaLiaRowData? = null

    /**
     * Created on first use, which is normally the withSavedInstanceState call in onCreate.
     */
    protected val talsaLiaAdapter: TalsaLiaAdapter by lazy {
        TalsaLiaAdapter.newInstance(appSession, this, this)
    }

    // Shows the progress bar while the adapter has no rows
    private val adapterDataObserver = object : RecyclerView.AdapterDataObserver() {
        override fun onChanged() {
            progressBar.visibility = if (talsaLiaAdapter.hasData()) View.GONE else View.VISIBLE
        }

        override fun onItemRangeInserted(positionStart: Int, itemCount: Int) {
            progressBar.visibility = if (talsaLiaAdapter.hasData()) View.GONE else View.VISIBLE
        }

        override fun onItemRangeRemoved(positionStart: Int, itemCount: Int) {
            progressBar.visibility = if (talsaLiaAdapter.hasData()) View.GONE else View.VISIBLE
        }
    }


    /**
     * Each lifecycle override walks this list in insertion order; onDestroy, onDestroyView and
     * onPause call them before super, while onStart, onStop, onResume and onLowMemory call them
     * after super.
     */
    override val lifecycleDelegates: MutableList<FragmentLifecycleCallbacks> = mutableListOf()


    /**
     * Prefers the media player service's provider when that service exists, otherwise this
     * fragment's own default provider, so the last API action given to it is kept.
     */
    private val defaultErrorProvider by lazy { DefaultTalsaLiaErrorProvider() }
    /**
     * The getter runs on every access, so error sections and the last action can go to different
     * providers if the service appears or disappears in between.
     */
    private val errorResponseProvider: DefaultTalsaLiaErrorProvider
        get() = RBMediaPlayerService.getInstance()?.getPickTracker()
            ?: defaultErrorProvider

    /**
     * A stored breadcrumb wins; otherwise the top bar's first text is used. With super null and
     * txt1 text "Home", the result is "Home".
     */
    override var breadcrumb: String?
        get() {
            var savedBreadCrumb: String? = super.breadcrumb
            if (savedBreadCrumb == null && topBar?.txt1 != null) {
                savedBreadCrumb = topBar?.txt1?.text
            }
            return savedBreadCrumb
        }
        set(value) {
            super.breadcrumb = value
        }

    /**
     * Nulling the timer after cancelling means a later cancel or replacement acts on nothing
     * stale.
     */
    private fun cancelReloadTimer() {
        progressTimer?.cancel()
        progressTimer = null
    }

    /**
     * Does nothing while the fragment is not visible. Otherwise the progress bar is hidden in both
     * cases, and the adapter rows are replaced with error sections only when shouldShow is true.
     */
    private fun setErrorLayout(shouldShow: Boolean) {
        if (!isVisible) return

        progressBar.visibility = View.GONE
        if (shouldShow) {
            talsaLiaAdapter.setData(errorResponseProvider.getTalsaLiaSections())
        }
    }

    /**
     * With null data only topBar is cleared; the adapter keeps whatever rows it already has.
     */
    private fun setTalsaLiaData() {
        val res = talsaLiaData

        if (res != null) {
            topBar = res.topBar
            title = topBar?.txt1?.text ?: ""

            talsaLiaAdapter.setData(res.sections)

            // Reload the content once the given number of seconds has passed
            res.reload?.reloadTime?.let { expiration ->
                cancelReloadTimer()

                // The reload time is in seconds, so 30 becomes 30000 ms. Any earlier timer is
                // already cancelled, so zero or a negative value simply leaves no reload.
                val timeLeft = expiration * 1000

                if (timeLeft > 0) {
                    // The tick interval equals the total, so only onFinish matters; it re-executes
                    // the call and thereby rebuilds it.
                    progressTimer = object : CountDownTimer(timeLeft.toLong(), timeLeft.toLong()) {
                        override fun onTick(millisUntilFinished: Long) {}
                        override fun onFinish() {
                            executeTalsaLiaAction()
                        }
                    }
                    progressTimer?.start()
                }
            }

            // The completion action runs only while resumed and attached. It is cleared only when
            // performAction returns true, so otherwise it is tried again on the next
            // setTalsaLiaData.
            if (!isResumed || isDetached) return

            res.onCompletionAction?.let {
                if (it.performAction(appSession)) {
                    res.onCompletionAction = null
                }
            }
        } else {
            topBar = null
        }
    }

    @SuppressLint("CheckResult")
    override fun buildTalsaLiaCall(): Boolean = talsaLiaAction?.let {
        it.prepareParams(appSession, this)
            .doOnError { obj -> Logger.log(obj) }
            .subscribe({
                // The new call replaces the old one before executing, so executeTalsaLiaAction sees
                // an unexecuted call and enqueues it rather than rebuilding again.
                talsaLiaCall = lormedorAPI.buildCall(it)
                executeTalsaLiaAction()
                // RETRY reloads this screen; running a push action again would stack a second screen.
                errorResponseProvider.setLastAPIAction(TalsaLiaAction(type = "refresh"))
            }, { setErrorLayout(true) }).also { disposable -> compositeDisposable.add(disposable) }

        true
    } ?: false

    /**
     * With no call, nothing happens. An unexecuted call made while not resumed is left waiting
     * until onResume calls this again.
     */
    override fun executeTalsaLiaAction() {
        if (talsaLiaCall?.isExecuted == true) {
            buildTalsaLiaCall()
        } else if (isResumed) {
            talsaLiaCall?.enqueue(this)
        }
    }

    /**
     * An empty string when there is no action.
     */
    val targetEndpoint: String
        get() = talsaLiaAction?.path ?: ""

    /**
     * Builds an action holding one link and performs it through the app session.
     */
    fun onCheckStatusClick() {
        TalsaLiaAction()
            .apply {
                links.add("https://status.example")
            }.performAction(appSession)
    }

    /**
     * The adapter state is restored before the arguments are read. A call built here before the
     * fragment resumes is enqueued by onResume.
     */
    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setHasOptionsMenu(true)
        talsaLiaAdapter.withSavedInstanceState(savedInstanceState)

        arguments?.let {
            if (it.containsKey(ARG_TALSALIA_ACTION)) {
                talsaLiaAction = it.getParcelable(ARG_TALSALIA_ACTION)
                buildTalsaLiaCall()
            }

            if (it.containsKey(ARG_TALSALIA_DATA)) {
                talsaLiaData = it.getParcelable(ARG_TALSALIA_DATA)
            }
        }
    }

    override fun onCreateOptionsMenu(menu: Menu, inflater: MenuInflater) {
        inflater.inflate(R.menu.menu_talsalia, menu)
    }

    override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?): View? {
        // The inflated view is kept and returned again, so views bound to it and its layout
        // manager survive a view recreation.
        mCachedView = mCachedView ?: inflater.inflate(R.layout.fragment_talsalia, container, false)
        return mCachedView
    }

    override fun onDestroy() {
        lifecycleDelegates.forEach {
            it.onDestroy()
        }
        compositeDisposable.dispose()
        super.onDestroy()
    }

    override fun onDestroyView() {
        lifecycleDelegates.forEach {
            it.onDestroyView()
        }
        super.onDestroyView()
    }

    /**
     * A call cancelled by onPause reaches here with isCanceled true; it only hides the progress
     * bar and does not show error rows.
     */
    override fun onFailure(call: Call<TalsaliaResponse>, t: Throwable) {
        if (!isVisible) return

        swipeRefreshLayout.isRefreshing = false
        setErrorLayout(!call.isCanceled)
    }

    override fun onLowMemory() {
        super.onLowMemory()
        lifecycleDelegates.forEach {
            it.onLowMemory()
        }
    }

    /**
     * Cancelling the in-flight call and the reload timer stops loads while paused; onResume starts
     * them again.
     */
    override fun onPause() {
        talsaLiaAdapter.unregisterAdapterDataObserver(adapterDataObserver)
        talsaLiaCall?.cancel()
        cancelReloadTimer()

        recyclerViewState = recyclerView.layoutManager?.onSaveInstanceState()

        lifecycleDelegates.forEach {
            it.onPause()
        }
        super.onPause()
    }

    /**
     * Binds the top bar images into the menu's action view and fills a missing iconStyle with
     * "default". Without a top bar, both images are bound to null. onResponse invalidates the menu
     * so this runs again with new data.
     */
    @SuppressLint("RestrictedApi")
    override fun onPrepareOptionsMenu(menu: Menu) {
        menu.findItem(R.id.menu_nav_talsalia_row)?.actionView?.let {
            val talsaliaView = TalsaLiaView(it)
            talsaliaView.talsaliaRow?.apply {
                mImgMain?.apply {
                    topBar?.let {
                        talsaLiaTheme = "nav_theme"
                        topBar?.img1?.apply {
                            if (iconStyle == null) {
                                iconStyle = "default"
                            }
                        }
                        bind(topBar?.img1, onClickToolbarImage)
                    } ?: bind(null, onClickToolbarImage)
                }
                mImgSecondary?.apply {
                    topBar?.let {
                        talsaLiaTheme = "nav_theme"
                        topBar?.img2?.apply {
                            if (iconStyle == null) {
                                iconStyle = "default"
                            }
                        }
                        bind(topBar?.img2, onClickToolbarImage)
                    } ?: bind(null, onClickToolbarImage)
                }
            }
        }

    }

    /**
     * Picks the image by view id and subscribes to its action's completable, logging any error.
     */
    private val onClickToolbarImage = View.OnClickListener {
        when (it.id) {
            R.id.talsalia_row_img_main -> topBar!!.img1?.apply {
                action?.getCompletable(appSession, this@TalsaLiaFragment)?.subscribe({}, { Logger.logException(it) })
            }
            R.id.talsalia_row_img_secondary -> topBar?.img2?.apply {
                action?.getCompletable(appSession, this@TalsaLiaFragment)?.subscribe({}, { Logger.logException(it) })
            }
        }
    }

    /**
     * The refreshed call has already run, so this goes through a rebuild.
     */
    override fun onRefresh() {
        executeTalsaLiaAction()
    }

    /**
     * isError is true for a non-2xx status or a null body. A successful null body still calls
     * setTalsaLiaData with the previous data unchanged. Error rows are applied only while visible.
     */
    override fun onResponse(call: Call<TalsaliaResponse>, response: Response<TalsaliaResponse>) {
        swipeRefreshLayout.isRefreshing = false

        val isError = if (response.isSuccessful) {
            val noBody = response.body()?.let { body ->
                talsaLiaData = body.talsalia
                talsaLiaData?.let { breadcrumb = it.breadcrumb }
                false
            } ?: true

            setTalsaLiaData()
            activity?.invalidateOptionsMenu()
            noBody
        } else {
            true
        }

        if (isVisible) {
            setErrorLayout(isError)
        }
    }

    /**
     * JSON carried on the action takes precedence over a network fetch and is cleared once used,
     * so the next resume fetches. A parse that yields null clears topBar.
     */
    override fun onResume() {
        super.onResume()
        talsaLiaAdapter.registerAdapterDataObserver(adapterDataObserver)
        lifecycleDelegates.forEach {
            it.onResume()
        }
        recyclerView.layoutManager?.onRestoreInstanceState(recyclerViewState)
        if (talsaLiaAction?.talsaLiaJson != null) {
            talsaLiaData = LormedorGson.parseOrNull(talsaLiaAction?.talsaLiaJson, TalsaLia::class.java)
            talsaLiaAction?.talsaLiaJson = null
            setTalsaLiaData()
        } else {
            executeTalsaLiaAction()
        }
    }

    /**
     * Shows the refresh spinner; onResponse or onFailure turn it off.
     */
    fun onRetryClick() {
        swipeRefreshLayout.isRefreshing = true
        executeTalsaLiaAction()
    }

    /**
     * The adapter returns the bundle that the delegates and super then write into.
     */
    override fun onSaveInstanceState(outState: Bundle) {
        val bundle = talsaLiaAdapter.saveInstanceState(outState)
        lifecycleDelegates.forEach {
            it.onSaveInstanceState(bundle)
        }
        super.onSaveInstanceState(bundle)
    }

    override fun onStart() {
        super.onStart()
        lifecycleDelegates.forEach {
            it.onStart()
        }
    }

    override fun onStop() {
        super.onStop()
        lifecycleDelegates.forEach {
            it.onStop()
        }
    }

    /**
     * The layout manager check makes setup run once per cached view. A recreated view keeps its
     * manager, so the adapter is only reattached if it differs.
     */
    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)
        btnOnRetry.setOnClickListener { onRetryClick() }
        btnCheckStatus.setOnClickListener { onCheckStatusClick() }

        if (recyclerView.layoutManager == null) {
            recyclerView.layoutManager = LinearLayoutManager(context)
            recyclerView.itemAnimator = AlphaAnimator()
            recyclerView.setHasFixedSize(false)
            talsaLiaAdapter.recyclerView = recyclerView
            setTalsaLiaData()
        }
        if (talsaLiaAdapter != recyclerView.adapter) {
            recyclerView.adapter = talsaLiaAdapter
        }

        swipeRefreshLayout.setOnRefreshListener(this)
    }

    override fun storageValChanged(key: String) {
    }

    /**
     * Created on first access and shared by reference through getTalsaLiaStorage.
     */
    private val talsaLiaStorageMap: MutableMap<String, String> by lazy { HashMap<String, String>(3) }
    override fun getTalsaLiaStorage(): MutableMap<String, String> = talsaLiaStorageMap

    companion object {
        /**
         * The data key is read in onCreate, but newInstance only stores the action key.
         */
        const val ARG_TALSALIA_ACTION = "com.lormedor.common.base.TalsaLiaFragment.apiCall"
        const val ARG_TALSALIA_DATA = "com.lormedor.common.base.TalsaLiaFragment.mTalsaLiaData"

        fun newInstance(action: TalsaLiaAction): TalsaLiaFragment =
            TalsaLiaFragment()
                .apply {
                    arguments = LormedorBaseFragment.createBundle()
                        .apply {
                            putParcelable(ARG_TALSALIA_ACTION, action)
                        }
                }
    }
}
