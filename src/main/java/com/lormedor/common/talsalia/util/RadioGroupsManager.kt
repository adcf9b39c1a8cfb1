/*
 * A process-wide registry that maps group keys to a current row value and a list of listeners.
 * Listeners subscribe with RadioParameter lists, one entry per group key. setGroupVal updates the
 * values of groups that already exist and notifies each affected listener once with the whole
 * parameter list. Groups are created only when a listener is added, so before that setGroupVal
 * skips their keys and getGroupVal returns null. Removing listeners leaves the group and its value
 * in the map.
 */
package com.lormedor.common.talsalia.util

import com.google.gson.annotations.SerializedName

object RadioGroupsManager {

    private val mRadioGroups = HashMap<String, RadioGroup>(5)

    data class RadioGroup(
        var groupVal: String = ""
    ) {
        val mGroupListeners: MutableList<RadioGroupListener> = mutableListOf()
    }

    data class RadioParameter(
        @SerializedName("row_value") val rowValue: String = "",
        @SerializedName("group_key") val groupKey: String = "",
        @SerializedName("is_global") val isGlobal: Boolean = false
    )

    private fun addRadioGroupListener(groupKey: String, listener: RadioGroupListener) {
        var group = mRadioGroups[groupKey]
        if (group == null) {
            group = RadioGroup()
            mRadioGroups[groupKey] = group
        }
        group.mGroupListeners.add(listener)
    }

    private fun removeRadioGroupListener(groupKey: String, listener: RadioGroupListener): Boolean {
        val group: RadioGroup? = mRadioGroups[groupKey]
        return if (group != null) group.mGroupListeners.remove(listener) else false
    }

    fun getGroupVal(groupKey: String): String? {
        val group = mRadioGroups[groupKey]
        return if (group != null) group.groupVal else null
    }

    fun setGroupVal(params: List<RadioParameter>) {
        // A set collapses repeats. A listener registered on keys A and B gets one call when params
        // cover both keys.
        val listeners = mutableSetOf<RadioGroupListener>()
        // Destructuring takes rowValue and groupKey in declaration order; isGlobal is not read
        // here.
        for ((rowVal, groupKey) in params) {
            val group = mRadioGroups[groupKey]
            if (group != null) {
                group.groupVal = rowVal
                for (listener in group.mGroupListeners) {
                    listeners.add(listener)
                }
            }
        }
        for (listener in listeners) {
            listener.onRadioParamsChange(params)
        }
    }

    /**
     * Registering the same listener twice puts it in a group's list twice. Each removal takes out
     * only one entry.
     */
    fun addRadioGroupListener(params: List<RadioParameter>, radioGroupListener: RadioGroupListener) {
        for (param in params) {
            addRadioGroupListener(param.groupKey, radioGroupListener)
        }
    }

    fun removeRadioGroupListener(params: List<RadioParameter>, radioGroupListener: RadioGroupListener) {
        for (param in params) {
            removeRadioGroupListener(param.groupKey, radioGroupListener)
        }
    }

    interface RadioGroupListener {
        fun onRadioParamsChange(params: List<RadioParameter>)
    }
}
