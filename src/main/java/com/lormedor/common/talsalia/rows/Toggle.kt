/*
 * Renders a checkbox row that runs one action when switched on and another when switched off.
 * Attributes are parsed from the row's JSON on construction and on each update. The style
 * attribute picks both the layout and the view type, so "button" rows and plain toggles report
 * different types. On bind the checkbox shows the row's text and the saved selected state, and
 * each later change updates that state and runs the matching action.
 */
package com.lormedor.common.talsalia.rows

import android.view.View
import android.widget.CheckBox
import android.widget.CompoundButton
import com.lormedor.common.util.bindView
import app.base.IdResources
import app.base.LayoutIds
import com.lormedor.common.talsalia.TalsaLiaAdapter
import com.lormedor.common.talsalia.rows.base.TalsaLiaRow
import com.lormedor.common.talsalia.rows.base.TalsaLiaView
import com.lormedor.common.retrofit.LormedorGson
import com.lormedor.common.retrofit.data.talsalia.TalsaLiaAction
import com.lormedor.common.retrofit.data.talsalia.TalsaLiaRowData
import com.google.gson.JsonElement

class Toggle(rowData: TalsaLiaRowData, talsaLiaAdapter: TalsaLiaAdapter) : TalsaLiaRow<Toggle, Toggle.ViewHolder>(rowData, talsaLiaAdapter), CompoundButton.OnCheckedChangeListener {

    /**
     * Null when the row has no attributes or parsing fails; the row then uses the plain layout,
     * binds unchecked, and toggling passes null to performAction.
     */
    private var mAttributes: Attributes? = null

    /**
     * Matched exactly, so case matters.
     */
    internal val STYLE_BUTTON = "button"

    init {
        setAttributes(rowData.attributes)
    }

    /**
     * A null element keeps the earlier attributes; otherwise the parse result replaces them.
     */
    private fun setAttributes(element: JsonElement?) {
        if (element == null)
            return
        mAttributes = LormedorGson.parseOrNull(element, Attributes::class.java)
    }

    override fun getLayoutRes(): Int {
        // A row with missing or unparseable attributes gets the plain toggle.
        if (mAttributes?.sStyle == STYLE_BUTTON) {
            return LayoutIds.rowToggleButton
        }
        return LayoutIds.rowToggle
    }

    /**
     * Tests the same style as getLayoutRes, so each view type always pairs with one layout.
     */
    override fun getType(): Int {
        if (mAttributes?.sStyle == STYLE_BUTTON) {
            return IdResources.typeToggleButton
        }
        return IdResources.typeToggle
    }

    override fun onCheckedChanged(buttonView: CompoundButton, isChecked: Boolean) {
        // The state is kept so a rebind shows what the user chose.
        mAttributes?.bSelected = isChecked
        // Runs after the state is saved: the on action when checked, the off action otherwise.
        if (isChecked) {
            performAction(mAttributes?.aActionToggleOn)
        } else {
            performAction(mAttributes?.aActionToggleOff)
        }

    }

    override fun updateRowData(rowData: TalsaLiaRowData) {
        super.updateRowData(rowData)

        // The new attributes replace the saved bSelected with whatever the new JSON holds.
        setAttributes(rowData.attributes)
    }

    override fun getViewHolder(view: View): ViewHolder {
        return ViewHolder(view)
    }

    override fun bindView(holder: ViewHolder, payloads: List<Any>?) {
        super.bindView(holder, payloads)
        holder.mChkBoxMain.text = rowData.txt1?.text
        // isChecked is set with no listener attached (a recycled box may still carry another
        // row's), so restoring the saved state on bind does not fire a toggle action.
        holder.mChkBoxMain.setOnCheckedChangeListener(null)
        // "== true" turns null attributes into unchecked.
        holder.mChkBoxMain.isChecked = mAttributes?.bSelected == true


        // Attached last, so only changes after binding run an action.
        holder.mChkBoxMain.setOnCheckedChangeListener(this)
    }

    class ViewHolder(itemView: View) : TalsaLiaView(itemView) {

        val mChkBoxMain: CheckBox by bindView(IdResources.chkBoxMain)
    }

    /**
     * Unlike TextEntry's attributes, these fields carry no SerializedName names; bSelected is also
     * written by onCheckedChanged.
     */
    class Attributes {
        var bSelected: Boolean = false
        var aActionToggleOn: TalsaLiaAction? = null
        var aActionToggleOff: TalsaLiaAction? = null
        var sStyle: String? = null
    }
}
