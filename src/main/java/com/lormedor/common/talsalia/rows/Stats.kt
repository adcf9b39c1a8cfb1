/*
 * Renders a list row with up to three value-and-label cells parsed from the row data's JSON
 * attributes. Attributes are parsed in init and again in updateRowData. bindView reads the cached
 * result to colour each cell, fill its texts and hide cells with no label. The ViewHolder looks up
 * the nine cell views by ID.
 */
package com.lormedor.common.talsalia.rows

import android.annotation.SuppressLint
import android.view.View
import android.widget.LinearLayout
import com.lormedor.common.util.bindView
import com.lormedor.common.talsalia.TalsaLiaAdapter
import com.lormedor.common.talsalia.rows.base.TalsaLiaRow
import com.lormedor.common.talsalia.rows.base.TalsaLiaRowUtils
import com.lormedor.common.talsalia.rows.base.TalsaLiaView
import com.lormedor.common.retrofit.LormedorGson
import com.lormedor.common.retrofit.data.talsalia.TalsaLiaRowData
import com.lormedor.common.views.TalsaLiaTextView
import com.google.gson.JsonElement
import com.google.gson.annotations.SerializedName
import app.base.IdResources
import app.base.LayoutIds

class Stats(rowData: TalsaLiaRowData, talsaLiaAdapter: TalsaLiaAdapter) : TalsaLiaRow<Stats, Stats.ViewHolder>(rowData, talsaLiaAdapter) {
    /**
     * Gson target for the attributes JSON; every field is optional and defaults to null, so an
     * absent key leaves its cell unset.
     */
    data class Attributes (
        @SerializedName("stat1") val stat1: String? = null,
        @SerializedName("label1") val label1: String? = null,
        @SerializedName("stat2") val stat2: String? = null,
        @SerializedName("label2") val label2: String? = null,
        @SerializedName("stat3") val stat3: String? = null,
        @SerializedName("label3") val label3: String? = null,
        @SerializedName("cell_bg_color") val cellBgColor: String? = null)

    /**
     * Cached parse result; while it is null, bindView skips all cell work.
     */
    private var mAttributes : Attributes? = null

    init {
        setAttributes(rowData.attributes)
    }

    /**
     * A null element leaves mAttributes unchanged, so updating with data that has no attributes
     * keeps the previous values; a non-null element replaces them with whatever parseOrNull
     * returns, which may be null.
     */
    private fun setAttributes(attributes: JsonElement?) {
        if(attributes != null) {
            mAttributes = LormedorGson.parseOrNull(attributes, Attributes::class.java)
        }
    }

    /**
     * The base class stores the new data first, then the cached attributes are refreshed from it.
     */
    override fun updateRowData(rowData: TalsaLiaRowData) {
        super.updateRowData(rowData)
        setAttributes(rowData.attributes)
    }

    override fun getLayoutRes(): Int
        = LayoutIds.stats
    override fun getType(): Int
        = IdResources.stats

    override fun getViewHolder(view: View): ViewHolder {
        return ViewHolder(view)
    }

    @SuppressLint("WrongConstant")
    override fun bindView(holder: ViewHolder, payloads: List<Any>?) {
        super.bindView(holder, payloads)
        mAttributes?.let {
            // All three cells share one background colour: cellBgColor when set, with the theme's
            // bg_color passed as the alternative.
            val hexColor = TalsaLiaRowUtils.getHexColor(it.cellBgColor, lormedorApplicationListener.talsaLiaAppearance.getColorFromString("bg_color", talsaLiaTheme))
            holder.layoutStats1.setBackgroundColor(hexColor)
            holder.layoutStats2.setBackgroundColor(hexColor)
            holder.layoutStats3.setBackgroundColor(hexColor)
            // Value and label texts of every shown cell use this one theme accent colour.
            val accentColor = lormedorApplicationListener.talsaLiaAppearance.getColor("accent_color", talsaLiaTheme)
            // Visibility depends on the label only: a cell with label1 but no stat1 is shown with
            // an empty value, while stat1 without label1 is hidden. Both branches set visibility,
            // so a reused holder never keeps a previous row's state.
            if (it.label1 != null) {
                holder.layoutStats1.visibility = View.VISIBLE
                holder.txtVal1.text = it.stat1
                holder.txtVal1.setTextColor(accentColor)
                holder.txtLabel1.text = it.label1
                holder.txtLabel1.setTextColor(accentColor)
            } else holder.layoutStats1.visibility = View.GONE

            if (it.label2 != null) {
                holder.layoutStats2.visibility = View.VISIBLE
                holder.txtVal2.text = it.stat2
                holder.txtVal2.setTextColor(accentColor)
                holder.txtLabel2.text = it.label2
                holder.txtLabel2.setTextColor(accentColor)
            } else holder.layoutStats2.visibility = View.GONE

            if (it.label3 != null) {
                holder.layoutStats3.visibility = View.VISIBLE
                holder.txtVal3.text = it.stat3
                holder.txtVal3.setTextColor(accentColor)
                holder.txtLabel3.setText(it.label3)
                holder.txtLabel3.setTextColor(accentColor)
            } else holder.layoutStats3.visibility = View.GONE
        }

        // Runs even when mAttributes is null and paints the row container with the theme's
        // border_color.
        holder.talsaliaRow?.let {
            it.mContainer.setBackgroundColor(lormedorApplicationListener.talsaLiaAppearance.getColor("border_color", talsaLiaTheme))
        }
    }

    /**
     * Each cell's layout, value text and label text are looked up by ID through bindView
     * delegates.
     */
    class ViewHolder(itemView: View) : TalsaLiaView(itemView) {
        val txtVal1: TalsaLiaTextView by bindView(IdResources.txtVal1)
        val txtLabel1: TalsaLiaTextView by bindView(IdResources.txtLabel1)
        val layoutStats1: LinearLayout by bindView(IdResources.layoutStats1)
        val txtVal2: TalsaLiaTextView by bindView(IdResources.txtVal2)
        val txtLabel2: TalsaLiaTextView by bindView(IdResources.txtLabel2)
        val layoutStats2: LinearLayout by bindView(IdResources.layoutStats2)
        val txtVal3: TalsaLiaTextView by bindView(IdResources.txtVal3)
        val txtLabel3: TalsaLiaTextView by bindView(IdResources.txtLabel3)
        val layoutStats3: LinearLayout by bindView(IdResources.layoutStats3)
    }

}
