/*
 * Shows a section's rows as a horizontal, page-snapping carousel inside one row of the outer list,
 * using a nested adapter that owns the child rows. The row's attributes are parsed into a section
 * and handed to that adapter, both at construction and on each data update. Binding attaches the
 * adapter to the holder's RecyclerView, subscribes to fragment lifecycle events and restores any
 * saved scroll state. Pausing and unbinding save that state, and a new section discards it. Two
 * listeners on the RecyclerView shrink pages as they move past the side padding.
 */
package com.lormedor.common.talsalia.rows

import android.app.Activity
import android.os.Bundle
import android.os.Parcelable
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.PagerSnapHelper
import androidx.recyclerview.widget.RecyclerView
import app.base.DimenIds
import app.base.IdResources
import app.base.LayoutIds
import com.lormedor.common.talsalia.TalsaLiaAdapter
import com.lormedor.common.talsalia.rows.base.TalsaLiaRow
import com.lormedor.common.talsalia.rows.base.TalsaLiaView
import com.lormedor.common.retrofit.LormedorGson
import com.lormedor.common.retrofit.data.talsalia.TalsaLiaRowData
import com.lormedor.common.retrofit.data.talsalia.TalsaLiaSection
import com.google.gson.JsonElement
import lifecycle.FragmentLifecycleCallbacks
import com.lormedor.common.util.bindView

open class ViewPager(rowData: TalsaLiaRowData, talsaLiaAdapter: TalsaLiaAdapter) :
    TalsaLiaRow<ViewPager, ViewPager.ViewHolder>(rowData, talsaLiaAdapter),
    TalsaLiaRow.TalsaLiaHorizontalSectionListener, FragmentLifecycleCallbacks {

    /**
     * Scroll position of the carousel, saved from the layout manager on pause or unbind and
     * replayed on the next bind; null means no position is restored.
     */
    private var mLayoutInstanceState: Parcelable? = null
    /**
     * Layout manager of the holder last bound; it stays set after unbind, so a later pause still
     * saves from it.
     */
    private var mLayoutManager: LinearLayoutManager? = null
    /**
     * Nested adapter built from this row's listener, caller and storage provider, so child rows
     * share them with the outer list.
     */
    private val mTalsaLiaAdapter =
        TalsaLiaAdapter.newInstance(lormedorApplicationListener, talsaLiaCaller, mTalsaLiaStorageProvider)

    init {
        mTalsaLiaAdapter.withLegacyBindViewMode(true)
        setAttributes(rowData.attributes)
    }

    /**
     * Absent or unparseable attributes give a null section, which is still passed on to the nested
     * adapter.
     */
    private fun setAttributes(attributes: JsonElement?) {
        val section = LormedorGson.parseOrNull(attributes, TalsaLiaSection::class.java)
        onSetSection(section)
    }

    override fun getLayoutRes(): Int {
        return LayoutIds.viewPagerRow
    }

    override fun getType(): Int {
        return IdResources.viewPagerRowId
    }

    fun onCreate(bundle: Bundle?) {
        TODO("Not yet implemented")
    }

    fun onCreateView(inflater: LayoutInflater, container: ViewGroup?, bundle: Bundle?): View? {
        TODO("Not yet implemented")
    }

    fun onInflate(activity: Activity, attrs: Bundle, savedInstanceState: Bundle?) {
        TODO("Not yet implemented")
    }

    override fun onStart() {}

    override fun onResume() {}

    override fun onPause()
    {
        mLayoutInstanceState = mLayoutManager?.onSaveInstanceState()
    }

    override fun onStop() {}

    override fun onSaveInstanceState(bundle: Bundle) {}

    override fun onLowMemory() {}

    override fun onDestroyView() {}

    override fun onDestroy() {
    }

    override fun onSetSection(section: TalsaLiaSection?) {
        mTalsaLiaAdapter.setData(section)
        mLayoutInstanceState = null; // A new section arrived, so the old scroll state is cleared.
    }

    /**
     * Re-parses the attributes so a changed section reaches the nested adapter and resets the
     * saved scroll position.
     */
    override fun updateRowData(rowData: TalsaLiaRowData) {
        super.updateRowData(rowData)
        setAttributes(rowData.attributes)
    }

    class ViewHolder internal constructor(itemView: View) : TalsaLiaView(itemView) {
        val mRecyclerView: RecyclerView by bindView(IdResources.viewPagerRecycler)

        internal var mLayoutManager: LinearLayoutManager

        init {
            mLayoutManager = LinearLayoutManager(itemView.context, LinearLayoutManager.HORIZONTAL, false)
            // Prefetches four items ahead so neighbouring pages are laid out before they scroll
            // in.
            mLayoutManager.initialPrefetchItemCount = 4
            mRecyclerView.layoutManager = mLayoutManager
            mRecyclerView.setHasFixedSize(false)
            // Snaps each fling or drag so that a single page settles in place.
            PagerSnapHelper().attachToRecyclerView(mRecyclerView)
            // Scaling is redone on every scroll step and on every layout pass, so pages are
            // already scaled before the first scroll.
            mRecyclerView.addOnScrollListener(ViewPagerScrolling(mRecyclerView))
            mRecyclerView.addOnLayoutChangeListener(ViewPagerLayoutListener(mRecyclerView))
        }
    }

    private class ViewPagerLayoutListener(private val mRecyclerView: RecyclerView) : View.OnLayoutChangeListener {
        private val mViewPagerScrollingHelper: ViewPagerScrollingHelper = ViewPagerScrollingHelper(mRecyclerView)

        override fun onLayoutChange(v: View, left: Int, top: Int, right: Int, bottom: Int, oldLeft: Int, oldTop: Int, oldRight: Int, oldBottom: Int) {
            mViewPagerScrollingHelper.setRecyclerViewWidth(mRecyclerView.width)
            for (i in 0 until mRecyclerView.childCount) {
                val currentView = mRecyclerView.getChildAt(i)
                // A page whose left edge is at or inside the left padding shrinks as it leaves to
                // the left; any other page is scaled by how far it has entered from the right.
                val scale = if (currentView.left <= mViewPagerScrollingHelper.padding) mViewPagerScrollingHelper.getScaleFromLeft(currentView) else mViewPagerScrollingHelper.getScaleFromRight(currentView)
                currentView.scaleY = scale
                currentView.scaleX = scale
            }
        }
    }

    private class ViewPagerScrolling internal constructor(recyclerView: RecyclerView) : RecyclerView.OnScrollListener() {
        internal val mViewPagerScrollingHelper: ViewPagerScrollingHelper = ViewPagerScrollingHelper(recyclerView)
        override fun onScrolled(recyclerView: RecyclerView, dx: Int, dy: Int) {
            mViewPagerScrollingHelper.setRecyclerViewWidth(recyclerView.width)
            for (i in 0 until recyclerView.childCount) {
                val currentView = recyclerView.getChildAt(i)
                val scale = if (currentView.left <= mViewPagerScrollingHelper.padding) mViewPagerScrollingHelper.getScaleFromLeft(currentView) else mViewPagerScrollingHelper.getScaleFromRight(currentView)
                currentView.scaleY = scale
                currentView.scaleX = scale
            }
        }

    }

    /**
     * Scales run between 0.9 and 1.0, with SCALE as the span between them, and the padding comes
     * from the pager padding dimension. Each listener refreshes the stored width before use,
     * because the RecyclerView may have no width yet when this is constructed.
     */
    private class ViewPagerScrollingHelper internal constructor(recyclerView: RecyclerView) {
        private val FULL_SCALE = 1.0f
        private val MIN_SCALE = 0.9f
        private val SCALE = 0.1f
        val padding: Int
        private var mRecyclerViewWidth: Int
        fun getScaleFromLeft(view: View): Float {
            // With padding 40, page width 200 and left -60, -60 >= -160 holds, so the fraction is
            // 100/200 = 0.5 and the result is 0.95. A page with left at 40 gives 1.0, and one
            // whose left is below -160 gives 0.9.
            val scale: Float = if (view.left >= padding - view.width) (padding - view.left) * 1.0f / view.width else 1.0f
            return FULL_SCALE - scale * SCALE
        }

        fun getScaleFromRight(view: View): Float {
            // With width 1080, padding 40 and page width 200, left 940 gives (1040-940)/200 = 0.5
            // and a result of 0.95. Left 840 gives 1.0, and any left beyond 1040 gives 0.9.
            val scale: Float = if (view.left <= mRecyclerViewWidth - padding) (mRecyclerViewWidth - padding - view.left) * 1.0f / view.width else 0f
            return MIN_SCALE + scale * SCALE
        }

        internal fun setRecyclerViewWidth(mRecyclerViewWidth: Int) {
            this.mRecyclerViewWidth = mRecyclerViewWidth
        }

        init {
            padding = recyclerView.context.resources.getDimension(DimenIds.pagerPadding).toInt()
            mRecyclerViewWidth = recyclerView.width
        }
    }

    override fun getViewHolder(view: View): ViewHolder {
        return ViewHolder(view)
    }

    /**
     * Stops lifecycle callbacks for this row and keeps the scroll position for when the row is
     * bound again.
     */
    override fun unbindView(holder: ViewHolder) {
        lormedorApplicationListener.activityHost
            ?.unsubscribeToFragmentLifecycle(this)

        mLayoutInstanceState = mLayoutManager?.onSaveInstanceState()

        super.unbindView(holder)
    }

    override fun bindView(holder: ViewHolder, payloads: List<Any>?) {
        super.bindView(holder, payloads)

        // Stored so that onPause saves scroll state from the holder now showing this row.
        mLayoutManager = holder.mLayoutManager
        lormedorApplicationListener.activityHost
            ?.subscribeToFragmentLifecycle(this)

        // Tells the nested adapter which RecyclerView it draws into; this changes whenever the row
        // is bound to a different holder.
        mTalsaLiaAdapter.recyclerView = holder.mRecyclerView
        // Only set the adapter if it isn't already attached.
        if (holder.mRecyclerView.adapter !== mTalsaLiaAdapter) {
            holder.mRecyclerView.adapter = mTalsaLiaAdapter
        }

        // Restored after the adapter is attached, so the layout manager applies the position to
        // this section's items.
        mLayoutInstanceState?.let { mLayoutManager!!.onRestoreInstanceState(it) }
    }
}
