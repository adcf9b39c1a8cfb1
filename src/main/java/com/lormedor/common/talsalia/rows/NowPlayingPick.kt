/*
 * A Pick row with its own layout and row type. After the base binding, it paints the whole item
 * background with the theme's "bg_color". Attributes are parsed again in this subclass's init.
 */
package com.lormedor.common.talsalia.rows

import app.base.IdResources
import app.base.LayoutIds
import com.lormedor.common.talsalia.TalsaLiaAdapter
import com.lormedor.common.retrofit.data.talsalia.TalsaLiaRowData

class NowPlayingPick(rowData: TalsaLiaRowData,
					 talsaLiaAdapter: TalsaLiaAdapter) : Pick(rowData, talsaLiaAdapter) {
	override fun getLayoutRes(): Int {
		return LayoutIds.layoutNowPlayingPick
	}
	
	override fun getType(): Int {
		return IdResources.nowPlayingPickRowType
	}
	
	override fun bindView(holder: Pick.ViewHolder,
						  payloads: List<Any>?) {
		super.bindView(holder, payloads)
		holder.itemView.setBackgroundColor(
			lormedorApplicationListener.talsaLiaAppearance.getColor("bg_color", talsaLiaTheme))
	}
	
	init {
		setAttributes(rowData.attributes)
	}
}
