/*
 * Shows a horizontally paged list of nested rows, taken from the "rows" attribute, with a line
 * indicator drawn under the pages. The row owns a child TalsaLiaAdapter for its whole life; each
 * parse wraps the rows in a section and feeds it to that adapter. Binding attaches the adapter to
 * the holder's RecyclerView, restores the scroll state saved at unbind and recolors the indicator.
 * The holder builds the horizontal layout manager, the indicator decoration and a PagerSnapHelper
 * once, when it is created.
 */
package com.lormedor.common.talsalia.rows

import android.os.Parcelable
import android.view.View
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView
import androidx.recyclerview.widget.PagerSnapHelper
import app.base.AppSessionListener
import app.base.IdResources
import app.base.LayoutIds
import com.lormedor.common.talsalia.TalsaLiaAdapter
import com.lormedor.common.talsalia.rows.base.TalsaLiaRow
import com.lormedor.common.talsalia.rows.base.TalsaLiaView
import com.lormedor.common.talsalia.util.LinePagerIndicatorDecoration
import com.lormedor.common.retrofit.LormedorGson
import com.lormedor.common.retrofit.data.talsalia.TalsaLiaRowData
import com.lormedor.common.retrofit.data.talsalia.TalsaLiaSection
import com.google.gson.JsonElement
import com.google.gson.annotations.SerializedName
import com.lormedor.common.util.bindView

class IndicatorPager(rowData: TalsaLiaRowData, talsaLiaAdapter: TalsaLiaAdapter) : TalsaLiaRow<IndicatorPager, IndicatorPager.ViewHolder>(rowData, talsaLiaAdapter), TalsaLiaRow.TalsaLiaHorizontalSectionListener {
    /**
     * Built once per row and kept across view holders; bindView points it at whichever
     * RecyclerView currently shows this row.
     */
    private val mTalsaLiaAdapter: TalsaLiaAdapter = TalsaLiaAdapter.newInstance(lormedorApplicationListener, talsaLiaCaller, mTalsaLiaStorageProvider)
    /**
     * Horizontal scroll position saved at unbind and restored at the next bind, so the current
     * page survives recycling; null until the first unbind.
     */
    private var mLayoutInstanceState: Parcelable? = null
    private var attributes: Attributes? = null

    init {
        setAttributes(rowData.attributes)
    }
    
    /**
     * Runs at construction and on every update. The theme is copied to the child adapter before
     * the new section is handed over, and a failed parse builds the section from null rows.
     */
    private fun setAttributes(element: JsonElement?) {
        attributes = LormedorGson.parseOrNull(element, Attributes::class.java)
        mTalsaLiaAdapter.talsaLiaTheme = talsaLiaTheme
        onSetSection(TalsaLiaSection(attributes?.rows))
    }

    override fun getType(): Int {
        return IdResources.indicatorPagerRow
    }
    
    override fun getLayoutRes(): Int {
        return LayoutIds.rowIndicatorPager
    }

    override fun onSetSection(section: TalsaLiaSection?) {
        mTalsaLiaAdapter.setData(section)
    }

    override fun updateRowData(rowData: TalsaLiaRowData) {
        super.updateRowData(rowData)
        setAttributes(rowData.attributes)
    }

    override fun getViewHolder(view: View): ViewHolder {
        return ViewHolder(view, lormedorApplicationListener, talsaLiaTheme)
    }

    override fun unbindView(holder: ViewHolder) {
        // Captured before the holder is released for reuse by another row, which would otherwise
        // overwrite the position.
        mLayoutInstanceState = holder.mLayoutManager.onSaveInstanceState()
        super.unbindView(holder)
    }

    override fun bindView(holder: ViewHolder, payloads: List<Any>?) {
        super.bindView(holder, payloads)
        // Reassigned on every bind because holders are recycled. The adapter itself is set only
        // when it differs, so rebinding the same holder does not swap adapters needlessly.
        mTalsaLiaAdapter.recyclerView = holder.mRecyclerView
        if (holder.mRecyclerView.adapter != mTalsaLiaAdapter) {
            holder.mRecyclerView.adapter = mTalsaLiaAdapter
        }
        // Before any unbind the saved state is null, which LinearLayoutManager ignores.
        holder.mLayoutManager.onRestoreInstanceState(mLayoutInstanceState)
        // Attribute color names fall back to "fg_color" and "inactive_color", the same names the
        // holder used when creating the decoration; a null color lookup leaves that indicator
        // color as it was.
        holder.setIndicatorColors(lormedorApplicationListener.talsaLiaAppearance.getColor(attributes?.onColor ?: "fg_color", talsaLiaTheme), lormedorApplicationListener.talsaLiaAppearance.getColor(attributes?.offColor ?: "inactive_color", talsaLiaTheme))
    }

    data class Attributes(@SerializedName("rows") val rows : List<TalsaLiaRowData> = emptyList(),
                          @SerializedName("on_color") val onColor : String? = null,
                          @SerializedName("off_color") val offColor : String? = null)

    class ViewHolder(itemView: View, lormedorApplicationListener: AppSessionListener, theme: String?) : TalsaLiaView(itemView) {
        val mRecyclerView: RecyclerView by bindView(IdResources.recyclerView)
        var mLayoutManager: LinearLayoutManager
        var decorationPosition: Int = 0

        init {
            mLayoutManager = LinearLayoutManager(itemView.context, RecyclerView.HORIZONTAL, false)
            // Lets the nested list prefetch four items ahead while the outer list scrolls.
            mLayoutManager.initialPrefetchItemCount = 4
            mRecyclerView.layoutManager = mLayoutManager
            mRecyclerView.setHasFixedSize(true)
            val appearance = lormedorApplicationListener.talsaLiaAppearance
            val decoration = LinePagerIndicatorDecoration(appearance.getColor("fg_color", theme), appearance.getColor("inactive_color", theme))
            mRecyclerView.addItemDecoration(decoration)
            // Index of the decoration just added, used by setIndicatorColors to find it again; it
            // holds only while no decoration before it is removed.
            decorationPosition = mRecyclerView.itemDecorationCount - 1
            // Snap the recycler view in place
            PagerSnapHelper().attachToRecyclerView(mRecyclerView)
        }

        /**
         * Changes the colors in place. A null argument keeps the current color, and nothing
         * happens if the decoration at that index is not a LinePagerIndicatorDecoration.
         */
        fun setIndicatorColors(colorActive: Int?, colorInactive: Int?) {
            val pagerIndicator = mRecyclerView.getItemDecorationAt(decorationPosition)
            if (pagerIndicator is LinePagerIndicatorDecoration) {
                if (colorActive != null) {
                    pagerIndicator.colorActive = colorActive
                }
                if (colorInactive != null) {
                    pagerIndicator.colorInactive = colorInactive
                }
            }
        }
    }
}
