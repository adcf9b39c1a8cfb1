/*
 * Shows a section of further rows in a horizontal, snapping RecyclerView. The row owns a nested
 * TalsaLiaAdapter built from the parent's listener, caller and storage provider. It feeds that
 * adapter the section parsed from the row's attributes and attaches it to whichever holder is
 * bound. Scroll position survives recycling: the layout manager state is saved on unbind and on
 * the fragment's onStop, and restored on bind. While bound, the row is subscribed to fragment
 * lifecycle callbacks.
 */
package com.lormedor.common.talsalia.rows

import android.app.Activity
import android.os.Bundle
import android.os.Parcelable
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView
import androidx.recyclerview.widget.SnapHelper
import app.base.IdResources
import app.base.LayoutIds
import app.device.HorizontalSnapHelper
import com.lormedor.common.util.bindView
import com.lormedor.common.talsalia.TalsaLiaAdapter
import com.lormedor.common.talsalia.rows.base.TalsaLiaRow
import com.lormedor.common.talsalia.rows.base.TalsaLiaView
import com.lormedor.common.talsalia.util.AlphaAnimator
import com.lormedor.common.retrofit.LormedorGson
import com.lormedor.common.retrofit.data.talsalia.TalsaLiaRowData
import com.lormedor.common.retrofit.data.talsalia.TalsaLiaSection
import com.google.gson.JsonElement
import lifecycle.FragmentLifecycleCallbacks

class HorizontalRow(talsaLiaRowData: TalsaLiaRowData, talsaLiaAdapter: TalsaLiaAdapter) : TalsaLiaRow<HorizontalRow, HorizontalRow.ViewHolder>(talsaLiaRowData, talsaLiaAdapter), TalsaLiaRow.TalsaLiaHorizontalSectionListener, FragmentLifecycleCallbacks {
    override fun getLayoutRes(): Int {
        return LayoutIds.horizontalRow
    }

    override fun getType(): Int {
        return IdResources.horizontalRecyclerView
    }

    /**
     * The nested adapter; inside member functions this name means this property, not the parent
     * adapter passed to the constructor.
     */
    private val talsaLiaAdapter: TalsaLiaAdapter

    /**
     * Layout manager of the most recently bound holder, kept so scroll state can be saved outside
     * of bind.
     */
    private var mLayoutManager: LinearLayoutManager? = null
    /**
     * Saved scroll position carried from one holder to the next.
     */
    private var mLayoutInstanceState: Parcelable? = null
    /**
     * A single snap helper reused across binds.
     */
    private var snapHelper: SnapHelper

    init {
        // Shares the parent's storage provider, so nested rows read and write the same storage.
        this.talsaLiaAdapter = TalsaLiaAdapter.newInstance(lormedorApplicationListener, talsaLiaCaller, mTalsaLiaStorageProvider)
        snapHelper = HorizontalSnapHelper()
        setAttributes(talsaLiaRowData.attributes)
    }

    override fun updateRowData(rowData: TalsaLiaRowData) {
        super.updateRowData(rowData)
        setAttributes(rowData.attributes)
    }

    private fun setAttributes(element: JsonElement?) {
        // The theme is copied before the section is set, so the nested adapter already has it when
        // data arrives.
        talsaLiaAdapter.talsaLiaTheme = talsaLiaTheme
        // A null result is still passed on to the adapter.
        onSetSection(LormedorGson.parseOrNull(element, TalsaLiaSection::class.java))
    }

    fun onCreate(savedInstanceState: Bundle?) {
        TODO("Not yet implemented")
    }

    fun onCreateView(inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?): View {
        TODO("Not yet implemented")
    }

    fun onInflate(activity: Activity, attrs: Bundle, savedInstanceState: Bundle?) {
        TODO("Not yet implemented")
    }

    override fun onStart() {
    }

    override fun onResume() {
    }

    override fun onPause() {
    }

    override fun onStop() {
        // Saves the position while the row is still bound, so it survives the view being
        // recreated.
        if (mLayoutManager != null)
            mLayoutInstanceState = mLayoutManager!!.onSaveInstanceState()
    }

    override fun onSaveInstanceState(bundle: Bundle) {
    }

    override fun onDestroyView() {
    }

    override fun onDestroy() {
    }

    override fun onLowMemory() {
    }

    override fun getViewHolder(view: View): HorizontalRow.ViewHolder {
        return ViewHolder(view)
    }

    override fun unbindView(holder: ViewHolder) {
        lormedorApplicationListener.getThemeSettings()?.unsubscribeToFragmentLifecycle(this)
        // Saved before the base unbind; with no layout manager the saved state is reset to null.
        mLayoutInstanceState = if (mLayoutManager != null) mLayoutManager!!.onSaveInstanceState() else null
        super.unbindView(holder)
    }

    override fun bindView(holder: ViewHolder, payloads: List<Any>?) {
        super.bindView(holder, payloads)
        // Kept so onStop and unbindView can save this holder's scroll state.
        mLayoutManager = holder.mLayoutManager
        lormedorApplicationListener.getThemeSettings()?.subscribeToFragmentLifecycle(this)

        // Identity checks avoid setting the same adapter again, which would make RecyclerView drop
        // and rebind its item views.
        if (talsaLiaAdapter.recyclerView !== holder.mRecyclerView)
            talsaLiaAdapter.recyclerView = holder.mRecyclerView
        if (holder.mRecyclerView.getAdapter() !== talsaLiaAdapter)
            holder.mRecyclerView.setAdapter(talsaLiaAdapter)
        // Restores the position saved from whichever holder last showed this row.
        holder.mLayoutManager.onRestoreInstanceState(mLayoutInstanceState)
        // Removes scroll listeners that an earlier row using this holder may have left.
        holder.mRecyclerView.clearOnScrollListeners()

        try {
            // attachToRecyclerView throws IllegalStateException when the RecyclerView already has
            // a fling listener, e.g. from another row's snap helper on a recycled holder.
            snapHelper.attachToRecyclerView(holder.mRecyclerView)
        } catch (ex: IllegalStateException) {
            // ignored, the row works without snapping
        } catch (ex: IllegalArgumentException) {
            // ignored, the row works without snapping
        }
    }

    /**
     * Reached both from setAttributes and as the horizontal section listener; either way the
     * nested adapter receives the section.
     */
    override fun onSetSection(section: TalsaLiaSection?) {
        talsaLiaAdapter.setData(section)
    }

    class ViewHolder(itemView: View) : TalsaLiaView(itemView) {
        val mRecyclerView: RecyclerView by bindView(IdResources.horizontalRecyclerView)

        internal var mLayoutManager: LinearLayoutManager

        init {
            // Horizontal and not reversed; each holder gets its own manager.
            mLayoutManager = LinearLayoutManager(itemView.context, RecyclerView.HORIZONTAL, false)
            // When this list is nested in the outer one, 5 items are prefetched as it scrolls into
            // view.
            mLayoutManager.setInitialPrefetchItemCount(5)
            mRecyclerView.layoutManager = mLayoutManager
            mRecyclerView.setHasFixedSize(false)
            mRecyclerView.itemAnimator = AlphaAnimator()
        }
    }
}
