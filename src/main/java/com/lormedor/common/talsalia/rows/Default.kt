/*
 * Generic row whose layout and view type come from the row data's layout name through
 * RowLayoutUtil. It falls back to the default row layout and type when the lookup yields nothing.
 * The holder keeps no view references, so binding is left to the base row.
 */
package com.lormedor.common.talsalia.rows

import android.view.View
import app.base.IdResources
import app.base.LayoutIds
import com.lormedor.common.talsalia.TalsaLiaAdapter
import com.lormedor.common.talsalia.rows.base.TalsaLiaRow
import com.lormedor.common.talsalia.rows.base.TalsaLiaView
import com.lormedor.common.talsalia.util.RowLayoutUtil
import com.lormedor.common.retrofit.data.talsalia.TalsaLiaRowData

/**
 * The most basic TalsaLiaRow
 */
class Default(rowData: TalsaLiaRowData, talsaLiaAdapter: TalsaLiaAdapter) : TalsaLiaRow<Default, Default.ViewHolder>(rowData, talsaLiaAdapter) {

    override fun getLayoutRes(): Int {
        // When the lookup returns null, the default layout is used.
        return RowLayoutUtil.INSTANCE.getLayoutID(rowData.layout)?:LayoutIds.defaultRow
    }

    override fun getType(): Int {
        // Looked up from the same name as the layout so that rows sharing a view type also share a
        // layout and recycled views fit them.
        return RowLayoutUtil.INSTANCE.getTypeID(rowData.layout)?:IdResources.rowDefault
    }

    override fun getViewHolder(view: View): ViewHolder {
        return ViewHolder(view)
    }

    /**
     * No view references in this view holder
     *
     * @param itemView The view from the [RecyclerView]
     */
    class ViewHolder(itemView: View) : TalsaLiaView(itemView)
}
