/*
 * Drives a Bluetooth LE peripheral through RxAndroidBle, reading its name characteristic and
 * writing Wi‑Fi credentials to it. readVariableParams first runs checkBluetoothState, which turns
 * each non-ready adapter state into a user prompt: enable Bluetooth, grant the location
 * permission, or turn on location settings. Both public entry points then scan for the first
 * device advertising serviceUuid, connect, and cache the device and the connection so later calls
 * skip those steps. Prompts that go through an activity register this object as the listener's
 * result handler and park their emitter in a field; onActivityResult completes or fails that
 * emitter by request code. One instance lives in the companion object, and onActivityDestroyed
 * drops the cached device, connection and pending prompts.
 */
package app.device

import android.Manifest
import android.app.Activity
import android.bluetooth.BluetoothAdapter
import android.bluetooth.BluetoothManager
import android.content.Context
import android.content.Intent
import android.content.IntentSender
import android.os.Bundle
import android.os.ParcelUuid
import androidx.core.app.ActivityCompat
import com.google.android.gms.common.api.ResolvableApiException
import com.google.android.gms.location.LocationRequest
import com.google.android.gms.location.LocationServices
import com.google.android.gms.location.LocationSettingsRequest
import com.polidea.rxandroidble2.RxBleClient
import com.polidea.rxandroidble2.RxBleConnection
import com.polidea.rxandroidble2.RxBleDevice
import com.polidea.rxandroidble2.Timeout
import com.polidea.rxandroidble2.exceptions.BleDisconnectedException
import com.polidea.rxandroidble2.scan.ScanFilter
import com.polidea.rxandroidble2.scan.ScanSettings
import com.lormedor.common.retrofit.data.talsalia.TalsaLiaVarParam
import com.tbruyelle.rxpermissions2.RxPermissions
import logging.Logger
import com.lormedor.common.base.activity.TalsaLiaActivityLifecycle
import com.lormedor.common.base.activity.TalsaliaActivityListener
import io.reactivex.Completable
import io.reactivex.CompletableEmitter
import io.reactivex.Flowable
import io.reactivex.Observable
import io.reactivex.Single
import io.reactivex.disposables.Disposable
import java.nio.charset.Charset
import java.util.UUID
import java.util.concurrent.TimeUnit
import java.util.concurrent.atomic.AtomicInteger

class BrightsignBluetoothService(
        rbTalsaLiaActivityListener: TalsaliaActivityListener,
        serviceUUID: String,
        deviceID: String,
        clientIDUUID: String
) : TalsaLiaActivityLifecycle {

    private val listener: TalsaliaActivityListener = rbTalsaLiaActivityListener
    private val deviceId: String = deviceID
    /**
     * ParcelUuid.fromString and UUID.fromString throw IllegalArgumentException on a malformed
     * string, so bad UUID arguments fail at construction rather than at scan or write time.
     */
    private val serviceUuid: ParcelUuid = ParcelUuid.fromString(serviceUUID)
    private val clientUuid = UUID.fromString(clientIDUUID)
    private val bleClient: RxBleClient = RxBleClient.create(listener.activity)
    /**
     * May be null when the platform has no Bluetooth adapter; it is read only through a safe call
     * in onActivityResult.
     */
    private val bluetoothAdapter = (listener.activity.getSystemService(Context.BLUETOOTH_SERVICE) as BluetoothManager).adapter

    /**
     * Set by the first successful scan and cleared only by cleanup, so a rescan happens only after
     * the activity is destroyed.
     */
    private var device: RxBleDevice? = null
    /**
     * Set when establishConnection emits; cleared when the state watcher sees DISCONNECTED, when
     * the connection stream errors, or by cleanup.
     */
    private var connection: RxBleConnection? = null
    private var connectionDisposable: Disposable? = null
    /**
     * Each prompt emitter stays here until onActivityResult or cleanup ends it; a new prompt of
     * the same kind overwrites the field.
     */
    private var enableEmitter: CompletableEmitter? = null
    private var locationEmitter: CompletableEmitter? = null

    /**
     * Filled by readVariableParams from the params it is given and reset at the start of every
     * call.
     */
    var brightsignParam: TalsaLiaVarParam? = null
        private set

    var ssidParam: TalsaLiaVarParam? = null
        private set

    companion object {
        private var instance: BrightsignBluetoothService? = null
        fun getInstance() = instance

        /**
         * When an instance already exists, it is returned unchanged and the new arguments are
         * ignored; only after clearInstance does a call build a new one.
         */
        fun create(rbTalsaLiaActivityListener: TalsaliaActivityListener, serviceUUID: String, deviceID: String, clientIDUUID: String): BrightsignBluetoothService {
            if (instance == null) {
                instance = BrightsignBluetoothService(rbTalsaLiaActivityListener, serviceUUID, deviceID, clientIDUUID)
            }

            return instance as BrightsignBluetoothService
        }

        fun clearInstance() {
            instance = null
        }
    }

    /**
     * Pending enable and location requests are failed rather than left open, so subscribers
     * waiting on them are released when the activity goes away. The cached connection goes with
     * the disconnect watcher, so the next call connects again.
     */
    private fun cleanup() {
        connectionDisposable?.dispose()
        connectionDisposable = null
        connection = null
        locationEmitter?.onError(Throwable("Cleanup called"))
        locationEmitter = null
        enableEmitter?.onError(Throwable("Cleanup called"))
        enableEmitter = null
        device = null
    }

    /**
     * Launches the system enable-Bluetooth dialog with request code 10001, which onActivityResult
     * matches; completion then depends on the adapter's actual state, not on the dialog's result
     * code.
     */
    private fun requestEnableBluetooth(): Completable {
        return Completable.create { emitter ->
            enableEmitter = emitter
            listener.setTalsaLiaOnActivityResult(this)
            ActivityCompat.startActivityForResult(listener.activity, Intent(BluetoothAdapter.ACTION_REQUEST_ENABLE), 10001, null)
        }
    }

    private fun requestLocationSettings(): Completable {
        // Asks Play services whether the location settings suit BLE scanning; a passing check
        // completes at once with no activity round trip.
        return Completable.create { emitter ->
            val locationSettingsRequest = LocationSettingsRequest.Builder()
                    .setAlwaysShow(true)
                    .setNeedBle(true)
                    .addLocationRequest(LocationRequest.create().apply {
                        priority = LocationRequest.PRIORITY_LOW_POWER
                    })

            LocationServices
                    .getSettingsClient(listener.activity)
                    .checkLocationSettings(locationSettingsRequest.build()).apply {
                        addOnSuccessListener {
                            emitter.onComplete()
                        }

                        // Only a resolvable failure opens the settings dialog; any other failure
                        // ends the check with that error.
                        addOnFailureListener { e ->
                            if (e is ResolvableApiException) {
                                try {
                                    // The emitter is parked only in this branch, because only the
                                    // resolution dialog reports back later through
                                    // onActivityResult with code 10002.
                                    locationEmitter = emitter

                                    listener.setTalsaLiaOnActivityResult(this@BrightsignBluetoothService)
                                    e.startResolutionForResult(listener.activity, 10002)
                                } catch (e: IntentSender.SendIntentException) {
                                    // If the resolution intent cannot be started, the parked
                                    // emitter fails at once instead of waiting for a result that
                                    // will not come.
                                    locationEmitter?.onError(e)
                                }
                            } else {
                                emitter.onError(e)
                            }
                        }
                    }
        }
    }

    /**
     * The permission request is bound to the listener's current fragment; with no fragment it
     * fails immediately, and a denial becomes an error instead of a false value.
     */
    private fun requestLocationPermission(): Completable {
        listener.currentFragment?.let {
            return RxPermissions(it)
                    .request(Manifest.permission.ACCESS_FINE_LOCATION)
                    .flatMapCompletable { isGranted ->
                        if (isGranted) Completable.complete() else Completable.error(Throwable("Location Permissions denied"))
                    }
        }

        return Completable.error(Throwable("No current Fragment"))
    }

    private fun checkBluetoothState(): Completable {
        // Emits each distinct non-ready state and completes once Bluetooth is ready
        val stateObservable = Observable.create<RxBleClient.State> { emitter ->
            var currentState: RxBleClient.State? = null
            bleClient.observeStateChanges().startWith(bleClient.getState()).subscribe { state ->
                Logger.debug("Bluetooth State Changed State Changed " + state)
                when (state) {
                    RxBleClient.State.READY -> emitter.onComplete()
                    else -> {
                        if (currentState != state) {
                            currentState = state
                            emitter.onNext(state)
                        }
                    }
                }
            }
        }

        return stateObservable
                .flatMapCompletable { btState ->
                    when (btState) {
                        RxBleClient.State.BLUETOOTH_NOT_AVAILABLE -> Completable.error(Throwable("Bluetooth not available on this device"))
                        RxBleClient.State.BLUETOOTH_NOT_ENABLED -> requestEnableBluetooth()
                        RxBleClient.State.LOCATION_PERMISSION_NOT_GRANTED -> requestLocationPermission()
                        RxBleClient.State.LOCATION_SERVICES_NOT_ENABLED -> requestLocationSettings()
                        else -> Completable.error(Throwable("Bluetooth State Unknown: $btState"))
                    }
                }
    }

    /**
     * A cached device is returned without scanning. Otherwise a low-latency scan filtered on
     * serviceUuid takes the first match, and firstOrError disposes the scan as soon as that match
     * arrives; with no match within 30 seconds the timeout errors.
     */
    private fun connectToDevice(): Single<RxBleDevice> {
        device?.let {
            return Single.just(it)
        }

        return bleClient.scanBleDevices(
                ScanSettings.Builder().setScanMode(ScanSettings.SCAN_MODE_LOW_LATENCY).build(),
                ScanFilter.Builder().setServiceUuid(serviceUuid).build())
                .firstOrError()
                .timeout(30, TimeUnit.SECONDS)
                .map { scanResult -> scanResult.bleDevice }
                .doOnError { e -> Logger.error(e) }
                .doOnSuccess { device -> this.device = device }
    }

    /**
     * A cached connection is returned as a single-item Observable. Otherwise the stream emits the
     * connection and stays open while the link lives, and autoConnect false asks for a direct
     * connection bounded by the 20-second timeout.
     */
    private fun getConnectionOrConnect(withRetry: Boolean = true): Observable<RxBleConnection> {
        connection?.let {
            return Observable.just(it)
        }

        return connectToDevice().flatMapObservable { device ->
            val connectionObservable = device.establishConnection(false, Timeout(20, TimeUnit.SECONDS))
                    .doOnNext { connection ->
                        this.connection = connection
                        // Watches the link so a later drop clears the cached connection, which
                        // forces the next call to reconnect; the subscription is kept for cleanup
                        // to dispose.
                        val disposable = device.observeConnectionStateChanges()
                                .subscribe { state ->
                                    when (state) {
                                        RxBleConnection.RxBleConnectionState.CONNECTED -> {}
                                        RxBleConnection.RxBleConnectionState.CONNECTING -> {}
                                        RxBleConnection.RxBleConnectionState.DISCONNECTING -> {}
                                        RxBleConnection.RxBleConnectionState.DISCONNECTED -> {
                                            Logger.info("Disconnecting Bluetooth")
                                            this.connection = null
                                        }
                                    }
                                }

                        connectionDisposable = disposable
                    }
                    .doOnError { _ ->
                        Logger.info("Brightsign Connection Lost")
                        connection = null
                    }

            if (withRetry) {
                // Only the connection attempt is resubscribed; the device found by the scan stays
                // cached. getAndIncrement returns 0, 1 and 2 for the first three errors, each
                // retried after 1, 2 and 3 seconds because the timer reads the already-incremented
                // count. The fourth error returns 3, takeWhile completes, and the stream then ends
                // without a connection.
                connectionObservable.retryWhen { attempts ->
                    val attemptCount = AtomicInteger()
                    Logger.info("Connection retrying " + attemptCount)
                    attempts.takeWhile {error ->
                        Logger.info("Connection takeWhile error: " + error.message)
                        attemptCount.getAndIncrement() != 3
                    }
                            .delay { Observable.timer(attemptCount.toLong(), TimeUnit.SECONDS) }
                }
            } else {
                connectionObservable
            }
        }
    }

    /**
     * Writes deviceId, encoded with the platform default charset, to the client characteristic,
     * with the same schedule of three retries delayed by 1, 2 and 3 seconds.
     */
    private fun writeDeviceId(connection: RxBleConnection): Completable {
        return connection.writeCharacteristic(clientUuid,
                deviceId.toByteArray(Charset.defaultCharset()))
                .retryWhen { errors ->
                    val attemptCount = AtomicInteger()
                    Logger.info("WriteClient retrying " + attemptCount)
                    errors.takeWhile { error ->
                        Logger.info("WriteClient takeWhile error: " + error.message)
                        attemptCount.getAndIncrement() != 3
                    }
                            .delay { Flowable.timer(attemptCount.toLong(), TimeUnit.SECONDS) }
                }
                .ignoreElement()
    }

    private fun writeValue(connection: RxBleConnection, value: String): Completable {
        // The value goes to the characteristic from AppIds.getSecondaryUuid(), which
        // readDeviceName also reads.
        return connection.writeCharacteristic(AppIds.getSecondaryUuid(), value.toByteArray(Charset.defaultCharset())).ignoreElement()
    }

    private fun writeCommand(connection: RxBleConnection, command: String): Completable {
        // Command names such as "ssid", "passphrase" and "reboot" go to the characteristic from
        // AppIds.getPrimaryUuid().
        return connection.writeCharacteristic(AppIds.getPrimaryUuid(), command.toByteArray(Charset.defaultCharset())).ignoreElement()
    }

    private fun writeSetting(connection: RxBleConnection, command: String, value: String): Completable {
        // andThen subscribes to the command write only after the value write completes, so the
        // value is always written before its command.
        return writeValue(connection, value)
                .andThen(writeCommand(connection, command))
    }

    private fun rebootDevice(connection: RxBleConnection): Completable {
        // The device id is written again right before the reboot command, so the reboot follows
        // its own id write.
        return writeDeviceId(connection)
                .andThen(writeCommand(connection, "reboot"))
    }

    fun setWifiCredentials(ssid: String, password: String): Completable {
        // Order is device id, ssid, passphrase, then reboot; each write waits for the previous
        // one, and the reboot comes last so the device restarts with both values stored.
        // The first connection runs the writes once; a link that never comes up ends in an error.
        return getConnectionOrConnect().flatMapSingle { connection ->
            writeDeviceId(connection)
                    .andThen(writeSetting(connection, "ssid", ssid))
                    .andThen(writeSetting(connection, "passphrase", password))
                    .andThen(rebootDevice(connection))
                    .toSingleDefault(connection)
        }.firstOrError().ignoreElement().onErrorComplete { e ->
            Logger.error(e)
            // Only a disconnect error returns true and becomes completion; a timeout or a failed
            // write still reaches the subscriber, after being logged in every case.
            e is BleDisconnectedException
        }
    }

    fun readVariableParams(params: List<TalsaLiaVarParam>?): Single<Map<String, String>> {
        // A failed Bluetooth check or missing params stop the chain before any scan or connection
        // is attempted.
        return checkBluetoothState()
                .andThen(Completable.create { emitter ->
                    brightsignParam = null
                    ssidParam = null
                    if (params != null) {
                        for (param in params) {
                            // Matching ignores case, so "SSID_Data" selects ssidParam; when
                            // several params match, the last one wins.
                            val storageKey = param.storageKey.lowercase()
                            if (storageKey == "brightsign_bluetooth") {
                                brightsignParam = param
                            } else if (storageKey == "ssid_data") {
                                ssidParam = param
                            }
                        }
                    }

                    // A null or empty list, or one with neither key, ends here with an error.
                    if (brightsignParam == null && ssidParam == null) {
                        emitter.onError(Throwable("No Variable Params found"))
                    } else {
                        emitter.onComplete()
                    }
                })
                .andThen(getConnectionOrConnect(true))
                .flatMapSingle { connection ->
                    return@flatMapSingle Single.create<Map<String, String>> { emitter ->
                        val response = mutableMapOf<String, String>()
                        // The brightsignParam entry is always "true", since reaching this point
                        // already means a connection was made.
                        brightsignParam?.let {
                            response[it.apiKey] = "true"
                        }

                        ssidParam?.let {
                            // The map is emitted only after the name read succeeds; for example,
                            // both params give {brightsign apiKey: "true", ssid apiKey: name
                            // read}, and without ssidParam the map is emitted at once.
                            readDeviceName(connection)
                                    .subscribe ({ ssid ->
                                        response[it.apiKey] = ssid
                                        emitter.onSuccess(response)
                                    }) { error ->
                                        emitter.onError(error)
                                    }
                        } ?: run {
                            emitter.onSuccess(response)
                        }
                    }
                }.firstOrError()
    }

    fun readDeviceName(connection: RxBleConnection): Single<String> {
        // Decodes the raw bytes of the secondary characteristic with the platform default charset,
        // the same one the writes use.
        return connection.readCharacteristic(AppIds.getSecondaryUuid())
                .map { data -> String(data, Charset.defaultCharset()) }
    }

    /**
     * Only onActivityDestroyed and onActivityResult do work; the other lifecycle and permission
     * callbacks are empty.
     */
    override fun onActivityCreated(activity: Activity, savedInstanceState: Bundle?) {

    }

    override fun onActivityPaused(activity: Activity) {

    }

    override fun onActivityResumed(activity: Activity) {

    }

    override fun onActivityStopped(activity: Activity) {

    }

    override fun onActivitySaveInstanceState(activity: Activity, outState: Bundle) {

    }

    override fun onActivityStarted(activity: Activity) {

    }

    override fun onActivityDestroyed(activity: Activity) {
        // Pending prompts are failed and cached link state is dropped, so nothing keeps waiting on
        // a destroyed activity.
        cleanup()
    }

    override fun onRequestPermissionsResult(requestCode: Int, permissions: Array<out String>, grantResults: IntArray) {

    }

    /**
     * Each branch unregisters this object as the result handler before ending its parked emitter;
     * any other request code is ignored.
     */
    override fun onActivityResult(requestCode: Int, resultCode: Int, data: Intent?) {
        if (requestCode == 10001) {
            listener.setTalsaLiaOnActivityResult(null)
            // resultCode is not consulted here; the adapter's live state decides, so Bluetooth
            // turned on by other means still completes.
            if (bluetoothAdapter?.isEnabled == true) {
                enableEmitter?.onComplete()
            } else {
                enableEmitter?.onError(Throwable("Bluetooth not enabled"))
            }
        } else if (requestCode == 10002) {
            listener.setTalsaLiaOnActivityResult(null)
            // Only RESULT_OK completes the location prompt; cancelling the dialog fails it.
            if (resultCode == Activity.RESULT_OK) {
                locationEmitter?.onComplete()
            } else {
                locationEmitter?.onError(Throwable("Location Services denited"))
            }
        }
    }
}
