/*
 * Pre-fills the SSID field on bind, from the screen's storage or the row's attributes, and keeps
 * the bound holder for later. A tap on submit reaches sendCredentials through onClick. It reads
 * the fields, picks the transport from the config type and subscribes to the send on the main
 * thread. On success it stores the SSID and password in the screen's storage and runs the row
 * action. On failure it logs and shows the error in a toast. Each new send disposes the one before
 * it.
 */
package com.lormedor.common.talsalia.rows

import android.provider.Settings
import android.view.View
import android.widget.EditText
import android.widget.Toast
import app.base.IdResources
import app.base.LayoutIds
import app.device.BrightsignBluetoothService
import app.device.BrightsignManager
import com.google.gson.JsonElement
import com.google.gson.annotations.SerializedName
import com.lormedor.common.retrofit.LormedorGson
import com.lormedor.common.retrofit.data.talsalia.TalsaLiaActionKt
import com.lormedor.common.retrofit.data.talsalia.TalsaLiaRowData
import com.lormedor.common.talsalia.TalsaLiaAdapter
import com.lormedor.common.talsalia.rows.base.TalsaLiaRow
import com.lormedor.common.talsalia.rows.base.TalsaLiaView
import com.lormedor.common.util.bindView
import io.reactivex.Completable
import io.reactivex.android.schedulers.AndroidSchedulers
import io.reactivex.disposables.Disposable
import logging.Logger

/**
 * Row with the Wi-Fi network and password fields for a BrightSign player. Sending writes the
 * credentials to the player and reboots it: over BLE through BrightsignBluetoothService (the
 * Bluetooth config type), or over the player's HTTP interface at its address through
 * BrightsignManager (the Wi-Fi config type). Once the player took them, the SSID and password
 * are stored under "wifi_ssid"/"wifi_password" and the row action runs.
 */
class BrightsignWiFi(rowData: TalsaLiaRowData, talsaLiaAdapter: TalsaLiaAdapter) :
    TalsaLiaRow<BrightsignWiFi, BrightsignWiFi.ViewHolder>(rowData, talsaLiaAdapter) {

    /**
     * Never null after setAttributes, which falls back to Attributes() (Bluetooth type, no
     * address, SSID or uuids) when parseOrNull gives null.
     */
    private var mAttributes: Attributes? = null
    /**
     * The bound holder, null while the row is unbound; sendCredentials reads the fields from it
     * and returns at once without it.
     */
    private var mHolder: ViewHolder? = null
    /**
     * The send in flight, disposed before a new send starts, so only the latest send stores values
     * and runs the action.
     */
    private var mSending: Disposable? = null

    // The device id the player is told, the same one the device_id variable param sends.
    private val deviceId: String
        get() = Settings.Secure.getString(lormedorApplicationListener.context.contentResolver, Settings.Secure.ANDROID_ID) ?: ""

    init {
        setAttributes(rowData.attributes)
    }

    private fun setAttributes(element: JsonElement?) {
        // updateRowData runs this again, so attributes from a new row data replace the old ones
        // rather than merging.
        mAttributes = LormedorGson.parseOrNull(element, Attributes::class.java) ?: Attributes()
    }

    override fun getLayoutRes(): Int = LayoutIds.brightsignWifi

    override fun getType(): Int = IdResources.brightsignWifiRow

    override fun updateRowData(rowData: TalsaLiaRowData) {
        super.updateRowData(rowData)
        setAttributes(rowData.attributes)
    }

    override fun getViewHolder(view: View): ViewHolder = ViewHolder(view)

    override fun bindView(holder: ViewHolder, payloads: List<Any>?) {
        super.bindView(holder, payloads)
        mHolder = holder
        // The SSID the config row read from the player fills the field when the user typed none.
        if (holder.mSsid.text.isNullOrEmpty()) {
            // Screen storage wins over the attribute: with both set, the SSID the config row
            // stored is shown, and the attribute's ssid is used only when storage has none.
            holder.mSsid.setText(mTalsaLiaStorageProvider.talsaLiaStorage[TalsaLiaActionKt.VAR_PARAM_SSID_DATA]
                    ?: mAttributes?.ssid)
        }
        // The row is the listener, so the submit tap arrives in onClick, which routes that id to
        // sendCredentials.
        holder.mSubmit.setOnClickListener(this)
    }

    override fun unbindView(holder: ViewHolder) {
        super.unbindView(holder)
        // With the holder cleared, a later sendCredentials call returns without touching a view
        // that may have been recycled for another row.
        mHolder = null
    }

    override fun onClick(view: View) {
        if (view.id == IdResources.brightsignSubmit) sendCredentials() else super.onClick(view)
    }

    private fun sendCredentials() {
        val holder = mHolder ?: return
        val attributes = mAttributes ?: Attributes()
        // The SSID is trimmed, and an empty one only moves focus to its field. The password is
        // taken as typed, untrimmed, and may be empty.
        val ssid = holder.mSsid.text.toString().trim()
        val password = holder.mPassword.text.toString()
        if (ssid.isEmpty()) {
            holder.mSsid.requestFocus()
            return
        }
        // Wi-Fi type: the address comes from the attributes first, then from the screen's storage
        // under the player address key. With neither, it logs and sends nothing.
        val send: Completable = if (attributes.configType == BrightsignConfigKt.BrightsignConfigTypeWifi) {
            val ipAddress = attributes.ipAddress
                    ?: mTalsaLiaStorageProvider.talsaLiaStorage[TalsaLiaActionKt.VAR_PARAM_BRIGHTSIGN_ADDRESS]
            if (ipAddress == null) {
                Logger.logError("Brightsign Wi-Fi setup needs the player's address")
                return
            }
            BrightsignManager(deviceId)
                    .configureWifi(lormedorApplicationListener, ipAddress, ssid, password)
        } else {
            // Bluetooth type: the instance getInstance returns is reused. Only without one is a
            // service created, which needs the theme settings host and both uuids, else it logs
            // and sends nothing.
            val service = BrightsignBluetoothService.getInstance() ?: run {
                val host = lormedorApplicationListener.themeSettings
                if (host == null || attributes.serviceUuid == null || attributes.clientUuid == null) {
                    Logger.logError("Brightsign Bluetooth setup needs an activity and the service and client uuids")
                    return
                }
                BrightsignBluetoothService.create(host, attributes.serviceUuid,
                        deviceId, attributes.clientUuid)
            }
            service.setWifiCredentials(ssid, password)
        }
        // Disposing the previous send before subscribing means a second tap drops the first send's
        // result callbacks.
        mSending?.dispose()
        // Results are observed on the main thread, so the storage writes, performAction and the
        // toast all run there.
        mSending = send.observeOn(AndroidSchedulers.mainThread())
                .subscribe({
                    // Stored only after the player accepted them, and in the screen's storage
                    // rather than the app-wide one, where the row action can pick them up.
                    mTalsaLiaStorageProvider.talsaLiaStorage[TalsaLiaActionKt.VAR_PARAM_WIFI_SSID] = ssid
                    mTalsaLiaStorageProvider.talsaLiaStorage[TalsaLiaActionKt.VAR_PARAM_WIFI_PASSWORD] = password
                    performAction(rowData.action)
                }, { e ->
                    Logger.logException(e)
                    // The context may be null once the row is detached; then only the log entry
                    // remains.
                    context?.let { Toast.makeText(it, e.message, Toast.LENGTH_SHORT).show() }
                })
    }

    /**
     * config_type defaults to Bluetooth when absent. ip_address is used only by the Wi-Fi type,
     * while service_uuid and client_uuid are used only by the Bluetooth type, and only when no
     * service instance exists yet.
     */
    class Attributes(
        @SerializedName("config_type") val configType: Int = BrightsignConfigKt.BrightsignConfigTypeBluetooth,
        @SerializedName("ip_address") val ipAddress: String? = null,
        @SerializedName("ssid") val ssid: String? = null,
        @SerializedName("service_uuid") val serviceUuid: String? = null,
        @SerializedName("client_uuid") val clientUuid: String? = null
    )

    /**
     * Each field is looked up by id on its first read and then cached for this holder.
     */
    class ViewHolder(itemView: View) : TalsaLiaView(itemView) {
        val mSsid: EditText by bindView(IdResources.brightsignSsid)
        val mPassword: EditText by bindView(IdResources.brightsignPassword)
        val mSubmit: View by bindView(IdResources.brightsignSubmit)
    }
}
