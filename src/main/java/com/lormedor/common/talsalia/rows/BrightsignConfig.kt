package com.lormedor.common.talsalia.rows

import android.provider.Settings
import android.view.View
import app.base.IdResources
import app.base.LayoutIds
import app.device.BrightsignBluetoothService
import com.google.gson.JsonElement
import com.google.gson.annotations.SerializedName
import com.lormedor.common.retrofit.LormedorGson
import com.lormedor.common.retrofit.data.talsalia.TalsaLiaAction
import com.lormedor.common.retrofit.data.talsalia.TalsaLiaRowData
import com.lormedor.common.talsalia.TalsaLiaAdapter
import com.lormedor.common.talsalia.rows.base.TalsaLiaRow
import com.lormedor.common.talsalia.rows.base.TalsaLiaView
import io.reactivex.android.schedulers.AndroidSchedulers
import io.reactivex.disposables.Disposable
import logging.Logger

/**
 * Row that reads a BrightSign player's values before running its action. With the Bluetooth
 * config type, a tap connects to the player over BLE (BrightsignBluetoothService), reads the
 * action's variable params the player answers ("brightsign_bluetooth", "ssid_data": the player's
 * Wi-Fi SSID), stores each value under its storage key and then runs the row action, whose
 * prepareParams picks the values up from storage. With the Wi-Fi config type the action runs
 * as it is.
 */
class BrightsignConfig(rowData: TalsaLiaRowData, talsaLiaAdapter: TalsaLiaAdapter) :
    TalsaLiaRow<BrightsignConfig, BrightsignConfig.ViewHolder>(rowData, talsaLiaAdapter) {

    /**
     * A null value takes the non-Bluetooth path in onRowClick, so the action runs without a read.
     */
    private var mAttributes: Attributes? = null
    /**
     * Kept so that a later tap can dispose a read that is still running.
     */
    private var mReading: Disposable? = null

    // The device id the player is told, the same one the device_id variable param sends.
    private val deviceId: String
        get() = Settings.Secure.getString(lormedorApplicationListener.context.contentResolver, Settings.Secure.ANDROID_ID) ?: ""

    init {
        setAttributes(rowData.attributes)
    }

    private fun setAttributes(element: JsonElement?) {
        mAttributes = LormedorGson.parseOrNull(element, Attributes::class.java)
    }

    override fun getLayoutRes(): Int = LayoutIds.brightsignConfig

    override fun getType(): Int = IdResources.brightsignConfigRow

    /**
     * Parsed again on every update so that a changed config type or uuid applies on the next tap.
     */
    override fun updateRowData(rowData: TalsaLiaRowData) {
        super.updateRowData(rowData)
        setAttributes(rowData.attributes)
    }

    override fun onClick(view: View) {
        // The button and the row both start the configuration.
        if (view.id == IdResources.btn_1) onRowClick(rowData) else super.onClick(view)
    }

    override fun onRowClick(attributes: TalsaLiaRowData): Boolean {
        val action = attributes.action
        val config = mAttributes
        // Null attributes land here as well, because the null-safe value never equals the
        // Bluetooth type. Parsed attributes without config_type take the Bluetooth default.
        if (config?.configType != BrightsignConfigKt.BrightsignConfigTypeBluetooth) {
            return performAction(action)
        }
        val host = lormedorApplicationListener.themeSettings
        // All three are needed to open the BLE link; without them the tap runs no action and
        // returns false.
        if (host == null || config.serviceUuid == null || config.clientUuid == null) {
            Logger.logError("Brightsign config needs an activity and the service and client uuids")
            return false
        }
        val service = BrightsignBluetoothService.create(host, config.serviceUuid,
                deviceId, config.clientUuid)
        // A new tap replaces a read still running.
        mReading?.dispose()
        // observeOn puts storing and the action on the main thread, whichever thread the BLE read
        // answers on. A failed read is only logged and the action never runs.
        mReading = service.readVariableParams(action?.variableParams)
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe({ values ->
                    storeValues(action, values)
                    // Runs after storeValues so that prepareParams finds the player's values
                    // already in storage.
                    performAction(action)
                }, { e -> Logger.logException(e) })
        // True only means the read started; the action runs later, or never if the read fails.
        return true
    }

    /**
     * The player's answers are keyed by api key; each is stored under its param's storage key,
     * in the app-wide storage for global params and in the screen's storage otherwise.
     */
    private fun storeValues(action: TalsaLiaAction?, values: kotlin.collections.Map<String, String>) {
        // A param the player did not answer is skipped, so any value stored earlier under its key
        // stays.
        action?.variableParams?.forEach { param ->
            values[param.apiKey]?.let { value ->
                val storage = if (param.isGlobal) lormedorApplicationListener else mTalsaLiaStorageProvider
                storage.talsaLiaStorage[param.storageKey] = value
                // Called after the write so that listeners read the new value.
                storage.storageValChanged(param.storageKey)
            }
        }
    }

    override fun getViewHolder(view: View): ViewHolder = ViewHolder(view)

    class Attributes(
        @SerializedName("config_type") val configType: Int = BrightsignConfigKt.BrightsignConfigTypeBluetooth,
        @SerializedName("service_uuid") val serviceUuid: String? = null,
        @SerializedName("client_uuid") val clientUuid: String? = null
    )

    class ViewHolder(itemView: View) : TalsaLiaView(itemView)
}
