/*
 * A row that embeds a nested list. Its attributes parse into a section that feeds a child adapter
 * owned by the row, and binding attaches that adapter to the holder's RecyclerView. Because the
 * adapter lives as long as the row, rebinding reuses it and row updates only replace its data.
 */
package com.lormedor.common.talsalia.rows

import android.view.View

import androidx.recyclerview.widget.RecyclerView

import app.base.IdResources
import app.base.LayoutIds
import com.lormedor.common.util.bindView

import com.google.gson.JsonElement
import com.lormedor.common.talsalia.TalsaLiaAdapter
import com.lormedor.common.talsalia.rows.base.TalsaLiaRow
import com.lormedor.common.talsalia.rows.base.TalsaLiaView
import com.lormedor.common.talsalia.util.OnDeckLayoutManager
import com.lormedor.common.retrofit.LormedorGson
import com.lormedor.common.retrofit.data.talsalia.TalsaLiaRowData
import com.lormedor.common.retrofit.data.talsalia.TalsaLiaSection

class OnDeckRow(talsaLiaRowData: TalsaLiaRowData,
				talsaLiaAdapter: TalsaLiaAdapter) : TalsaLiaRow<OnDeckRow, OnDeckRow.ViewHolder>(
    talsaLiaRowData,
    talsaLiaAdapter),
    TalsaLiaRow.TalsaLiaHorizontalSectionListener {
	override fun getViewHolder(view: View): ViewHolder {
		return ViewHolder(view)
	}
	
	/**
	 * Declared before the init block, so it already exists when init calls setAttributes.
	 */
	private val onDeckAdapter: TalsaLiaAdapter = TalsaLiaAdapter.newInstance(
		lormedorApplicationListener,
		talsaLiaCaller,
		mTalsaLiaStorageProvider)
	
	override fun getLayoutRes(): Int {
		return LayoutIds.layoutOnDeck
	}
	
	override fun getType(): Int {
		return IdResources.onDeckRowType
	}
	
	override fun onSetSection(section: TalsaLiaSection?) {
		onDeckAdapter.setData(section)
	}
	
	/**
	 * A failed parse passes a null section to setData. The theme is copied on each call so the
	 * child rows follow the parent's theme.
	 */
	private fun setAttributes(element: JsonElement?) {
		onSetSection(LormedorGson.parseOrNull(element, TalsaLiaSection::class.java))
		onDeckAdapter.talsaLiaTheme = talsaLiaTheme
	}
	
	override fun bindView(holder: ViewHolder, payloads: List<Any>?) {
		super.bindView(holder, payloads)
		// The RecyclerView reference is refreshed on every bind. The adapter is swapped only when
		// it differs, so rebinding the same holder does not reset the nested list.
		onDeckAdapter.recyclerView = holder.mRecyclerView
		if (holder.mRecyclerView.adapter !== onDeckAdapter) {
			holder.mRecyclerView.adapter = onDeckAdapter
		}
	}
	
	class ViewHolder(itemView: View) : TalsaLiaView(itemView) {
		val mRecyclerView: RecyclerView by bindView(IdResources.onDeckRecyclerView)
		
		/**
		 * The layout manager and fixed size are set once per holder, not on each bind.
		 */
		init {
			mRecyclerView.layoutManager = OnDeckLayoutManager(itemView.context)
			mRecyclerView.setHasFixedSize(true)
		}
	}
	
	init {
		setAttributes(talsaLiaRowData.attributes)
	}

	override fun updateRowData(rowData: TalsaLiaRowData) {
		super.updateRowData(rowData)
		setAttributes(rowData.attributes)
	}
}
