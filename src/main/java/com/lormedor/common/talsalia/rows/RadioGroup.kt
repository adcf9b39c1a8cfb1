/*
 * Makes a row act as one option of a radio group whose selection is shared through
 * RadioGroupsManager and stored as key/value parameters. A click, unless the base row or the
 * button action handles it, announces this row's parameter list as the group value and writes each
 * parameter into either application-wide or provider storage, notifying about the key. bindView
 * registers the row as a group listener and unbindView removes it; a change notice marks the row
 * selected when the announced list equals its own, then rebinds the button to show the on state. A
 * selected row also writes its values again when its attributes are updated or a storage provider
 * is attached.
 */
package com.lormedor.common.talsalia.rows

import android.view.View
import com.google.gson.JsonElement
import com.google.gson.annotations.SerializedName
import com.lormedor.common.talsalia.TalsaLiaAdapter
import com.lormedor.common.talsalia.interfaces.TalsaLiaStorageProvider
import com.lormedor.common.talsalia.rows.base.TalsaLiaRow
import com.lormedor.common.talsalia.rows.base.TalsaLiaView
import com.lormedor.common.talsalia.util.RadioGroupsManager
import com.lormedor.common.talsalia.util.RowLayoutUtil
import com.lormedor.common.retrofit.LormedorGson
import com.lormedor.common.retrofit.data.talsalia.TalsaLiaRowData
import com.lormedor.common.views.TalsaLiaButtonView
import app.base.IdResources
import app.base.LayoutIds

class RadioGroup(rowData: TalsaLiaRowData, talsaLiaAdapter: TalsaLiaAdapter) :
    TalsaLiaRow<RadioGroup, RadioGroup.ViewHolder>(rowData, talsaLiaAdapter),
    RadioGroupsManager.RadioGroupListener {
    private lateinit var mAttributes: Attributes
    private var mBtn1: TalsaLiaButtonView? = null

    init {
        // A missing or unparseable payload yields a default Attributes, which is unselected with
        // no parameters.
        mAttributes = LormedorGson.parseOrNull(rowData.attributes, Attributes::class.java)
            ?: Attributes()
    }

    private fun bindButton1() {
        // The button is only updated once bindView has captured it and the row data defines btn1.
        if (rowData.btn1 != null && mBtn1 != null) {
            this.rowData.btn1?.setIsOn(mAttributes.isSelected)
            mBtn1!!.setAttributes(this.rowData.btn1)
        }
    }

    private fun storeVariableParam() {
        // A global parameter goes to application storage, any other to the provider's storage;
        // each write is followed by a change notification for its group key, and an empty list
        // writes nothing.
        for (radioParameter in mAttributes.parameters) {
            if (radioParameter.isGlobal) {
                lormedorApplicationListener.talsaLiaStorage.put(radioParameter.groupKey,
                    radioParameter.rowValue)
                lormedorApplicationListener.storageValChanged(radioParameter.groupKey)
            } else {
                mTalsaLiaStorageProvider.talsaLiaStorage.put(radioParameter.groupKey,
                    radioParameter.rowValue)
                mTalsaLiaStorageProvider.storageValChanged(radioParameter.groupKey)
            }
        }
    }

    override fun getLayoutRes(): Int {
        // A layout named in the row data overrides the default radio group layout; getType
        // resolves the view type the same way.
        val resId = RowLayoutUtil.INSTANCE.getLayoutID(rowData.layout)
        return resId ?: LayoutIds.radioGroup
    }

    override var mTalsaLiaStorageProvider: TalsaLiaStorageProvider
        get() = super.mTalsaLiaStorageProvider
        set(value) = setStorageProvider(value)

    override fun getType(): Int {
        val resId = RowLayoutUtil.INSTANCE.getTypeID(rowData.layout)
        return resId ?: IdResources.resIdRadioGroup
    }

    override fun onClick(view: View) {
        if (!super.onRowClick(rowData)) {
            val btn1 = rowData.btn1
            if (btn1 != null) {
                // When the button's own action is performed, the group value and storage are left
                // unchanged.
                if (performButtonAction(btn1)) return

                RadioGroupsManager.setGroupVal(mAttributes.parameters)
                storeVariableParam()
            }
        }
    }

    override fun onRadioParamsChange(params: List<RadioGroupsManager.RadioParameter>) {
        // Selection is decided by List equality with the announced parameters, element by element,
        // so any row with the same list counts as selected.
        mAttributes.isSelected = (params == mAttributes.parameters)
        bindButton1()
    }

    fun setAttributes(attributes: JsonElement?) {
        // The incoming attributes are reparsed, so the new is_selected decides whether stored
        // values are rewritten.
        mAttributes = LormedorGson.parseOrNull(attributes, Attributes::class.java) ?: mAttributes
        if (attributes != null && mAttributes.isSelected) {
            storeVariableParam()
        }
    }

    private fun setStorageProvider(value: TalsaLiaStorageProvider) {
        super.mTalsaLiaStorageProvider = value
        // A selected row republishes its values as soon as a storage provider is attached, so the
        // provider starts with this row's selection (the base constructor attaches one before the
        // attributes are parsed; the adapter attaches it again right after).
        if (this::mAttributes.isInitialized && mAttributes.isSelected) {
            storeVariableParam()
        }
    }

    override fun updateRowData(rowData: TalsaLiaRowData) {
        super.updateRowData(rowData)
        setAttributes(rowData.attributes)
    }

    override fun getViewHolder(view: View): ViewHolder {
        return ViewHolder(view)
    }

    override fun unbindView(holder: ViewHolder) {
        super.unbindView(holder)
        // Unbinding removes the listener, so an off-screen row gets no group changes.
        RadioGroupsManager.removeRadioGroupListener(mAttributes.parameters, this)
    }

    override fun bindView(holder: ViewHolder, payloads: List<Any>?) {
        super.bindView(holder, payloads)
        // When the row was already selected, it announces its parameters again on each bind, which
        // also notifies the other bound rows of the group.
        RadioGroupsManager.addRadioGroupListener(mAttributes.parameters, this)
        if (mAttributes.isSelected) {
            RadioGroupsManager.setGroupVal(mAttributes.parameters)
        }

        mBtn1 = holder.talsaliaRow?.mBtn1
        bindButton1()
    }

    data class Attributes(

        @SerializedName("is_selected") var isSelected: Boolean = false,
        @SerializedName("parameters") val parameters: List<RadioGroupsManager.RadioParameter> = listOf(),

        )

    class ViewHolder(v: View) : TalsaLiaView(v)
}
