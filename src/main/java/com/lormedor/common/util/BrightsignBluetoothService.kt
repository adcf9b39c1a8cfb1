/*
 * Finds a player over Bluetooth LE by its advertised service UUID, reads a text value from it, and
 * writes Wi-Fi settings followed by a reboot command. getVarParamsObservable first runs
 * verifyBluetoothReady, which may ask the user for a permission, to turn on Bluetooth or to change
 * location settings; getSetWiFiObservable connects directly. Both share the cached device and
 * connection held in rxBleBrightsign and rxBleConnection. Prompt results come back through
 * onActivityResult, which finishes the emitter stored when the prompt was opened. One instance is
 * kept in the companion object, and cleanup runs when the activity is destroyed.
 */
package com.lormedor.common.util

import android.Manifest
import android.annotation.TargetApi
import android.app.Activity
import android.bluetooth.BluetoothAdapter
import android.bluetooth.BluetoothManager
import android.bluetooth.le.ScanSettings
import android.content.Context
import android.content.Intent
import android.content.IntentSender
import android.os.Build
import android.os.Bundle
import android.os.ParcelUuid

import com.google.android.gms.common.api.j_2
import com.google.android.gms.location.LocationRequest
import com.google.android.gms.location.n_2
import com.google.android.gms.location.o_2
import com.lormedor.common.base.activity.TalsaLiaActivityLifecycle
import com.lormedor.common.base.activity.RBTalsaLiaActivityListener
import com.lormedor.common.retrofit.data.talsalia.TalsaLiaVarParam

import hd.b_2
import hd.c_2
import hd.m_2
import hd.t_2

import java.nio.charset.Charset
import java.util.UUID
import java.util.concurrent.TimeUnit
import java.util.concurrent.atomic.AtomicInteger

import tb.b0_2
import tb.e0_2
import tb.f0_2
import tb.h0_2

import timber.log.a_2

import ub.d_2

@TargetApi(Build.VERSION_CODES.M)
class BrightsignBluetoothService(
    private val rbTalsaLiaActivityListener: RBTalsaLiaActivityListener,
    serviceUUID: String,
    private val deviceID: String,
    clientIDUUID: String
) : TalsaLiaActivityLifecycle {
    /**
     * Read only in onActivityResult for request 10001; null when the system BluetoothManager
     * reports no adapter, which makes that check fail.
     */
    private val bluetoothAdapter: BluetoothAdapter?
    val rxBleClient: b0_2
    private val brightsignServiceParelUUID: ParcelUuid = ParcelUuid.fromString(serviceUUID)
    private val CHARACTERISTIC_UUID_CLIENT_ID = UUID.fromString(clientIDUUID)
    /**
     * Carries the value half of each write and is also the characteristic read back by
     * getWiFiSSIDsObserveable.
     */
    private val CHARACTERISTIC_UUID_USER_VAR = app.device.AppIds.getSecondaryUuid()
    /**
     * Receives command names as text: "ssid", "passphrase" and "reboot".
     */
    private val CHARACTERISTIC_UUID_COMMAND = app.device.AppIds.getPrimaryUuid()

    /**
     * Pending emitters for the open prompts, finished by onActivityResult or failed by cleanup.
     */
    private var enableBluetoothCompletable: c_2? = null
    private var enableLocationCompletable: c_2? = null
    /**
     * Device from the last successful scan, reused by scanForBrightSign so later calls skip
     * scanning; cleared only in cleanup.
     */
    private var rxBleBrightsign: f0_2? = null
    /**
     * Set when a connection is made, and cleared by the DISCONNECTED watcher, by the error handler
     * and by cleanup.
     */
    internal var rxBleConnection: e0_2? = null
    internal var observeConnectionStateChanges: kd.c_2? = null

    /**
     * Chosen from the list passed to getVarParamsObservable by storageKey, and read when the
     * result map is built.
     */
    var varParamBrightsignBlueooth: TalsaLiaVarParam? = null
    var varParamSSID: TalsaLiaVarParam? = null

    init {
        rxBleClient = b0_2.a(rbTalsaLiaActivityListener.getActivity())
        bluetoothAdapter = (rbTalsaLiaActivityListener.getActivity().getSystemService(Context.BLUETOOTH_SERVICE) as BluetoothManager).adapter
    }

    /**
     * Builds a map from each matched param's apiKey to its value. For example, storageKeys
     * "BrightSign_Bluetooth" and "SSID_DATA" with apiKeys "bt" and "wifi" give {bt: "true", wifi:
     * text read from the user-var characteristic}.
     */
    fun getVarParamsObservable(varParams: List<TalsaLiaVarParam>?): t_2<Map<String, String>> {
        return verifyBluetoothReady().c(b_2.g({ completableEmitter ->
            varParamBrightsignBlueooth = null
            varParamSSID = null
            varParams?.forEach {
                // Matching ignores case; if two params share a key, the later one replaces the
                // earlier one.
                when (it.storageKey.toLowerCase()) {
                    "brightsign_bluetooth" -> varParamBrightsignBlueooth = it
                    "ssid_data" -> varParamSSID = it
                }
            }

            // A null or empty list, or one with no matching key, ends here with an error.
            if (varParamBrightsignBlueooth == null && varParamSSID == null) {
                completableEmitter.onError(Throwable("No Variable Params found"))
            } else {
                completableEmitter.a()
            }
        })).d(getBrightsignConnection())
                .S { connection ->
                    t_2.g<Map<String, String>>({ emitter ->
                        val resultmap = mutableMapOf<String, String>()
                        varParamBrightsignBlueooth?.let {
                            // A fixed "true" is stored; nothing is read from the device for this
                            // key.
                            resultmap[it.apiKey] = "true"
                        }
                        varParamSSID?.let { wifiParam ->
                            getWiFiSSIDsObserveable(connection)
                                    .E({
                                        resultmap[wifiParam.apiKey] = it
                                        // Success is sent only after the read, so when both params
                                        // are present the map holds both keys; a read error goes
                                        // to the emitter instead.
                                        emitter.onSuccess(resultmap)
                                    }, { emitter.onError(it) })
                        } ?: kotlin.run {
                            // With no SSID param there is nothing to read, so the map is sent
                            // right away.
                            emitter.onSuccess(resultmap)
                        }
                    })
                }.L()
    }

    /**
     * Returns the cached connection when there is one; otherwise it gets the device from
     * scanForBrightSign, connects, and caches the connection it receives.
     */
    private fun getBrightsignConnection(retryOnConnectionFailure: Boolean = true): m_2<e0_2> {
        return rxBleConnection?.let { m_2.b0(it) } ?: scanForBrightSign().s { rxBleDevice ->
            rxBleDevice.a(false, h0_2(20, TimeUnit.SECONDS))
                    .B { rxBleConnection = it }
                    .B {
                        // Clearing the cache on DISCONNECTED makes the next call connect again
                        // instead of reusing a dead connection.
                        observeConnectionStateChanges = rxBleDevice.b().v0 {
                            if (it == e0_2.a_2.DISCONNECTED) {
                                a_2.c("Disconnecting Bluetooth")
                                rxBleConnection = null
                            }
                        }
                    }
                    .z {
                        a_2.c("Brightsign Connection Lost")
                        rxBleConnection = null
                    }
                    .let {
                        // The retry predicate gets 0, 1 and 2 from getAndIncrement and returns
                        // true; on the fourth error it gets 3 and returns false.
                        if (retryOnConnectionFailure) {
                            it.p0 {
                                val atomicInteger = AtomicInteger()
                                a_2.c("Connection retrying $atomicInteger")
                                it.G0 {
                                    a_2.c("Connection takeWhile error: ${it.message}")
                                    atomicInteger.getAndIncrement() != 3
                                }.r(atomicInteger.toLong(), TimeUnit.SECONDS)
                            }
                        } else {
                            it
                        }
                    }
        }
    }

    /**
     * Without a cached device, it scans with CALLBACK_TYPE_FIRST_MATCH, filtered to
     * brightsignServiceParelUUID, and caches the device it finds.
     */
    private fun scanForBrightSign(): t_2<f0_2> {
        return rxBleBrightsign?.let {
                    t_2.v(it)
                } ?: rxBleClient.d(dc.f_2.b_2().b(ScanSettings.CALLBACK_TYPE_FIRST_MATCH).a(), dc.c_2.b_2().h(brightsignServiceParelUUID).a())
                .L()
                .H(30, TimeUnit.SECONDS)
                .w(dc.e_2::a)
                .k { a_2.d(it) }
                .m { rxBleBrightsign = it }
    }

    /**
     * READY calls emitter.a(); each other state maps to a step that either fixes it or fails. For
     * example, NOT_ENABLED, NOT_ENABLED, READY sends NOT_ENABLED once (the Bluetooth prompt) and
     * then calls a().
     */
    private fun verifyBluetoothReady(): b_2 {
        return m_2.o<b0_2.a_2> { emitter ->
            var previousState: b0_2.a_2? = null
            rxBleClient.c().u0(rxBleClient.b()).v0 { bleState ->
                a_2.f("Bluetooth State Changed State Changed $bleState")
                when (bleState) {
                    b0_2.a_2.READY -> {
                        emitter.a()
                    }

                    else -> {
                        // only pass on states that differ from the last one emitted
                        if (previousState != bleState) {
                            previousState = bleState
                            emitter.c(bleState)
                        }
                    }
                }
            }
        }.Q { bleState ->
            when (bleState) {
                // No prompt can fix a missing radio, so this maps straight to an error, as any
                // unlisted state does.
                b0_2.a_2.BLUETOOTH_NOT_AVAILABLE ->
                    b_2.k(Throwable("Bluetooth not available on this device"))

                b0_2.a_2.LOCATION_PERMISSION_NOT_GRANTED -> getLocationPermission()

                b0_2.a_2.BLUETOOTH_NOT_ENABLED -> enableBluetooth()

                b0_2.a_2.LOCATION_SERVICES_NOT_ENABLED -> enableLocationSettings()

                else -> b_2.k(Throwable("Bluetooth State Unknown: $bleState"))
            }
        }
    }


    /**
     * The permission request needs the current fragment; if there is none, it fails at once. A
     * true result maps to b_2.e(), a false one to an error.
     */
    private fun getLocationPermission(): b_2 {
        return rbTalsaLiaActivityListener.getCurrentFragment()?.let {
                    ic.b_2(it).n(Manifest.permission.ACCESS_FINE_LOCATION).Q {
                        when (it) {
                            true -> b_2.e()
                            else -> b_2.k(Throwable("Location Permissions denied"))
                        }
                    }
                } ?: b_2.k(Throwable("No current Fragment"))
    }

    /**
     * The emitter is stored and this object registered before the prompt opens, so
     * onActivityResult can finish it under request code 10001.
     */
    private fun enableBluetooth(): b_2 {
        return b_2.g({
            enableBluetoothCompletable = it
            rbTalsaLiaActivityListener.setTalsaLiaOnActivityResult(this)
            androidx.core.app.b_2.k(rbTalsaLiaActivityListener.getActivity(), Intent(BluetoothAdapter.ACTION_REQUEST_ENABLE), 10001, null)
        })
    }

    /**
     * Asks whether the location settings meet a PRIORITY_LOW_POWER request; success calls
     * emitter.a() with no prompt.
     */
    private fun enableLocationSettings(): b_2 {
        return b_2.g({ emitter ->

            o_2.a_2()
                    .c(true)
                    .d(true)
                    .a(LocationRequest.E0().apply { K0(LocationRequest.PRIORITY_LOW_POWER) }).b()
                    .run {
                        n_2.b(rbTalsaLiaActivityListener.getActivity())
                                .b(this)
                                .addOnSuccessListener {
                                    emitter.a()
                                }
                                .addOnFailureListener {
                                    // Only errors that can be resolved through a prompt open
                                    // one. Any other failure ends the check with that error.
                                    when (it) {
                                        is j_2 -> {
                                            try {
                                                enableLocationCompletable = emitter
                                                rbTalsaLiaActivityListener.setTalsaLiaOnActivityResult(this@BrightsignBluetoothService)
                                                it.a(rbTalsaLiaActivityListener.getActivity(), 10002)
                                            } catch (e: IntentSender.SendIntentException) {
                                                // If the prompt cannot be launched, the stored
                                                // emitter gets the exception, so the caller is not
                                                // left waiting.
                                                enableLocationCompletable?.onError(e)
                                            }
                                        }
                                        else -> emitter.onError(it)
                                    }

                                }
                    }

        })
    }

    /**
     * Each branch unregisters this object before finishing its emitter; other request codes are
     * ignored.
     */
    override fun onActivityResult(requestCode: Int, resultCode: Int, data: Intent?) {
        when (requestCode) {
            10001 -> {
                rbTalsaLiaActivityListener.setTalsaLiaOnActivityResult(null)
                // Uses the adapter's actual state, not resultCode, so the outcome depends only on
                // whether Bluetooth ended up on; a null adapter counts as not enabled.
                when (bluetoothAdapter?.isEnabled == true) {
                    true -> {
                        enableBluetoothCompletable?.a()
                    }

                    else -> enableBluetoothCompletable?.onError(Throwable("Bluetooth not enabled"))
                }
            }

            10002 -> {
                rbTalsaLiaActivityListener.setTalsaLiaOnActivityResult(null)
                when (resultCode) {
                    // The location prompt is judged by resultCode alone; any result other than
                    // RESULT_OK fails the check.
                    Activity.RESULT_OK -> {
                        enableLocationCompletable?.a()

                    }

                    else -> {
                        enableLocationCompletable?.onError(Throwable("Location Services denited"))
                    }
                }
            }
        }

    }

    /**
     * Left empty: the permission result arrives through the fragment-based request in
     * getLocationPermission.
     */
    override fun onRequestPermissionsResult(requestCode: Int, permissions: Array<String>, grantResults: IntArray) {
    }

    override fun onActivityPaused(activity: Activity) {
        // noop
    }

    override fun onActivityResumed(activity: Activity) {
        // noop
    }

    override fun onActivityStarted(activity: Activity) {
        // noop
    }

    /**
     * Of the lifecycle callbacks, only destruction has an effect here.
     */
    override fun onActivityDestroyed(activity: Activity) {
        cleanup()
    }

    override fun onActivitySaveInstanceState(activity: Activity, outState: Bundle) {
        // noop
    }

    override fun onActivityStopped(activity: Activity) {
        // noop
    }

    override fun onActivityCreated(activity: Activity, savedInstanceState: Bundle?) {
        // noop
    }

    /**
     * Writes in this order: client ID; the SSID value, then "ssid"; the passphrase value, then
     * "passphrase"; then rebootPlayer. Errors are logged, and the predicate returns true only for
     * d_2 errors.
     */
    fun getSetWiFiObservable(ssid: String, password: String): b_2 {
        return getBrightsignConnection()
            .Q { connection ->
                writeClientID(connection)
                    .c(getWriteCommandCompleteable(connection, "ssid", ssid))
                    .c(getWriteCommandCompleteable(connection, "passphrase", password))
                    .c(rebootPlayer(connection))
            }
            .n { error ->
                a_2.d(error)
                error is d_2
            }
    }

    /**
     * Sends deviceID in the platform default charset, using the same three-pass retry predicate as
     * the connection.
     */
    private fun writeClientID(connection: e0_2): b_2 {
        return connection.b(CHARACTERISTIC_UUID_CLIENT_ID, deviceID.toByteArray(Charset.defaultCharset())).C {
            val atomicInteger = AtomicInteger()
            a_2.c("WriteClient retrying $atomicInteger")
            it.w {
                a_2.c("WriteClient takeWhile error: ${it.message}")
                atomicInteger.getAndIncrement() != 3
            }.f(atomicInteger.toLong(), TimeUnit.SECONDS)
        }.u()
    }

    /**
     * The value goes to the user-var characteristic before the command name goes to the command
     * characteristic. For example, ("ssid", "Home") writes "Home" and then "ssid".
     */
    private fun getWriteCommandCompleteable(connection: e0_2, command: String, value: String): b_2 {
        return getSetUserVarCompletable(connection, value).c(getWriteCommandCharCompletable(connection, command))
    }

    private fun getSetUserVarCompletable(connection: e0_2, value: String): b_2 {
        return connection.b(CHARACTERISTIC_UUID_USER_VAR, value.toByteArray(Charset.defaultCharset())).u()
    }

    private fun getWriteCommandCharCompletable(connection: e0_2, command: String): b_2 {
        return connection.b(CHARACTERISTIC_UUID_COMMAND, command.toByteArray(Charset.defaultCharset())).u()
    }

    /**
     * The client ID is written again just before "reboot", as it is at the start of the sequence.
     */
    private fun rebootPlayer(connection: e0_2): b_2 {
        return writeClientID(connection).c(getWriteCommandCharCompletable(connection, "reboot"))
    }

    /**
     * Stops the disconnect watcher and fails any open prompt with "Cleanup called", so callers
     * waiting on a prompt get an error.
     */
    private fun cleanup() {
        observeConnectionStateChanges?.f()
        observeConnectionStateChanges = null

        enableLocationCompletable?.onError(Throwable("Cleanup called"))
        enableLocationCompletable = null

        enableBluetoothCompletable?.onError(Throwable("Cleanup called"))
        enableBluetoothCompletable = null

        // The cached connection goes with its disconnect watcher, so the next call connects again.
        rxBleConnection = null
        rxBleBrightsign = null
    }

    /**
     * Decodes the bytes read from the user-var characteristic with the platform default charset.
     */
    fun getWiFiSSIDsObserveable(connection: e0_2): t_2<String> {
        return connection.a(CHARACTERISTIC_UUID_USER_VAR).w {
            String(it, Charset.defaultCharset())
        }
    }

    companion object {
        /**
         * Only the arguments of the first getInstance call are used; later calls return the same
         * object until destroyInstance clears it. destroyInstance does not call cleanup.
         */
        private var instance: BrightsignBluetoothService? = null
        fun getInstance(rbTalsaLiaActivityListener: RBTalsaLiaActivityListener, serviceUUID: String, deviceID: String, clientIDUUID: String): BrightsignBluetoothService {
            return instance ?: BrightsignBluetoothService(rbTalsaLiaActivityListener, serviceUUID, deviceID, clientIDUUID).also {
                instance = it
            }
        }

        fun getExistingInstance(): BrightsignBluetoothService? {
            return instance
        }

        fun destroyInstance() {
            instance = null
        }
    }

}
