/*
 * Talks to BrightSign players on the local network over HTTP. It finds one by probing every host
 * that shares the first three octets of the device's IP address. It replaces a file on a player by
 * deleting the old copy and then uploading a multipart part. It also writes Wi-Fi credentials to a
 * player and forwards a player's debug log to the app's backend. Each operation builds its own
 * BrightsignAPI from deviceId and either enqueues Retrofit callbacks that only log or call
 * sessionData.hide(), or returns an Rx Single or Completable for the caller to subscribe to. The
 * only state kept between calls is scanCount, which scanNetwork resets to 0 at the start of each
 * scan.
 */
package app.device

import android.content.Context
import app.base.AppSessionListener
import com.lormedor.common.retrofit.BrightsignAPI
import com.lormedor.common.retrofit.LormedorResponse
import logging.Logger
import io.reactivex.Completable
import io.reactivex.Single
import io.reactivex.SingleEmitter
import java.io.File
import java.io.InputStream
import okhttp3.MediaType.Companion.toMediaTypeOrNull
import okhttp3.MultipartBody
import okhttp3.RequestBody.Companion.toRequestBody
import okhttp3.ResponseBody
import retrofit2.Call
import retrofit2.Callback
import retrofit2.Response

/**
 * deviceId is the only constructor value, and it is passed to every BrightsignAPI this class
 * creates.
 */
class BrightsignManager (private val deviceId:String){

    /**
     * Downloads fileUrl through the session's api and hands the body's byte stream to replaceFile,
     * which deletes fileName on the player at ipAddress, uploads the bytes and reboots only when
     * rebootAfterUpload is true. Every failure is only logged; the caller gets no result.
     */
    fun downloadFileTo(rbAppListener: AppSessionListener, fileUrl:String, ipAddress: String, fileName:String, rebootAfterUpload:Boolean){
        rbAppListener.api.downloadFile(fileUrl).enqueue(object : Callback<ResponseBody> {
            override fun onFailure(call: Call<ResponseBody>, t: Throwable) {
                Logger.logError(t)
            }

            override fun onResponse(call: Call<ResponseBody>, response: Response<ResponseBody>) {
                // Retrofit gives a null body for a non-2xx status, so such a reply skips the
                // upload with a warning.
                response.body()?.let {
                    // The stream is read later in uploadConfig, after the delete call has
                    // completed.
                    val fileStream = it.byteStream()
                    replaceFile(ipAddress, fileName, fileStream, rebootAfterUpload)
                } ?: run {
                    Logger.logWarning("Download file had no data")
                }
            }
        })
    }

    /**
     * Pulls the player's debug log as text and uploads it as a multipart file named
     * brightsign_debug_log followed by venueId, so venueId 42 gives brightsign_debug_log42. Every
     * ending path calls sessionData.hide(): either request failing, an empty log, or any upload
     * reply.
     */
    fun fetchDebugLog(rbAppListener: AppSessionListener, ipAddress:String, venueId:Int){
        rbAppListener.sessionData.activity = rbAppListener.activityHost?.activity
        BrightsignAPI(deviceId).extractDebugLog(ipAddress).enqueue(object : Callback<String>{
            override fun onFailure(call: Call<String>, t: Throwable) {
                Logger.logError(t)
                rbAppListener.sessionData.hide()
            }

            override fun onResponse(call: Call<String>, response: Response<String>) {
                response.body()?.let { logResponse ->
                    val filePart = MultipartBody.Part.createFormData(
                            "file",
                            "brightsign_debug_log" + venueId,
                            logResponse.toRequestBody("text/plain".toMediaTypeOrNull()))
                    // The upload reply is not inspected, so an error status hides the same way as
                    // a success does.
                    rbAppListener.api.uploadBrightsignLog(venueId, filePart).enqueue(object : Callback<LormedorResponse>{
                        override fun onFailure(call: Call<LormedorResponse>, t: Throwable) {
                            Logger.logError(t)
                            rbAppListener.sessionData.hide()
                        }

                        override fun onResponse(call: Call<LormedorResponse>, response: Response<LormedorResponse>) {
                            rbAppListener.sessionData.hide()
                        }

                    })
                }?: run{
                    rbAppListener.sessionData.hide()
                }
            }
        })
    }

    /**
     * Emits the IP of the first host whose index.html contains "brightsign", ignoring case. Any
     * error is logged and replaced by an empty string, so subscribers always see success. Errors
     * include an undetermined subnet or no match among the 255 hosts.
     */
    fun scanForDevices(context: Context): Single<String> {
        return Single.create<String> { emitter ->
            scanNetwork(context, emitter)
        }.onErrorReturn { e ->
            Logger.logError(e)
            ""
        }
    }

    private var scanCount = 0
    private fun scanNetwork(context: Context, emitter: SingleEmitter<String>) {
        // An address a.b.c.d gives subnet a.b.c, and the probes then go to a.b.c.1 through
        // a.b.c.255. Only an empty address gives an empty subnet, because substringBeforeLast
        // returns the whole string when there is no dot.
        val subnet = NetworkAddress.ipAddress(context).substringBeforeLast(".")

        if (subnet.isNotEmpty()) {
            // This is reset before any probe is enqueued, because this scan's callbacks count up
            // from it toward 255.
            scanCount = 0
            val api = BrightsignAPI(deviceId)
            // All 255 probes are enqueued at once without waiting, so whichever matching host
            // answers first decides the result.
            for (i in 1..255) {
                val ipAddress = "$subnet.$i"
                scanAddress(api, ipAddress, emitter)
            }
        } else {
            emitter.onError(Throwable("Unable to determine subnet"))
        }
    }

    private fun scanAddress(api: BrightsignAPI, ipAddress: String, emitter: SingleEmitter<String>) {
        // An address counts as missed on a network failure, a null body, or a page without
        // "brightsign". A match calls onSuccess and is not counted.
        api.pingBrightSign("http://$ipAddress/index.html").enqueue(object : Callback<String> {
            override fun onFailure(call: Call<String>, t: Throwable) {
                countMissedAddress(emitter)
            }

            override fun onResponse(call: Call<String>, response: Response<String>) {
                response.body()?.let { serverPage ->
                    if (serverPage.contains("brightsign", true)) {
                        emitter.onSuccess(ipAddress)
                        // Returning here keeps a matching host from also being counted as a miss.
                        return
                    }
                }
                countMissedAddress(emitter)
            }
        })
    }

    // Fails the scan once every address of the subnet answered without a brightsign
    private fun countMissedAddress(emitter: SingleEmitter<String>) {
        // The count reaches 255 only after all 255 probes of the scan have missed.
        scanCount ++
        if (scanCount == 255) {
            emitter.onError(Throwable("Finished scanning, never found a brightsign"))
        }
    }

    /**
     * Writes the password and ssid as PassPhrase.txt and SSID.txt into the player's wifi folder,
     * then reboots it. andThen runs the steps strictly in order, and the first error ends the
     * chain and skips the reboot. An upload reply lacking "success" counts as an error. Both parts
     * are built as soon as this method is called, before anyone subscribes.
     */
    fun configureWifi(rbAppListener: AppSessionListener, ipAddress: String, ssid: String, password: String): Completable {
        val passwordPart = createFilePart(rbAppListener.context, "PassPhrase.txt", password)
        val ssidPart = createFilePart(rbAppListener.context, "SSID.txt", ssid)

        val api = BrightsignAPI(deviceId)
        // ignoreElement keeps only the delete's completion or error and drops its reply value.
        val deletePasswordFile = api.deleteFile(ipAddress, "wifi/PassPhrase.txt").ignoreElement()
        val uploadPassword = api.uploadFileSingle(ipAddress, passwordPart, "wifi").flatMapCompletable { response ->
            return@flatMapCompletable if (response.contains("success", true)) {
                Completable.complete()
            } else {
                Completable.error(Throwable(response))
            }
        }

        val deleteSsidFile = api.deleteFile(ipAddress, "wifi/SSID.txt").ignoreElement()
        val uploadSsid = api.uploadFileSingle(ipAddress, ssidPart, "wifi").flatMapCompletable { response ->
            return@flatMapCompletable if (response.contains("success", true)) {
                Completable.complete()
            } else {
                Completable.error(Throwable(response))
            }
        }
        return deletePasswordFile
            .andThen(uploadPassword)
            .andThen(deleteSsidFile)
            .andThen(uploadSsid)
            .andThen(api.rebootBrightsign(ipAddress))
    }

    /**
     * The form field name and the file name are both filename, such as SSID.txt. createTempFile
     * adds a random suffix to the name on disk, but only filename goes into the request.
     */
    private fun createFilePart(context: Context, filename: String, contents: String): MultipartBody.Part {
        val textFile = File.createTempFile(filename, null, context.cacheDir)
        textFile.writeText(contents)
        // The body holds the bytes, so the temp file (the password in clear text) is removed at once.
        val textFileRequestBody = textFile.readBytes().toRequestBody("text/plain".toMediaTypeOrNull())
        textFile.delete()
        return MultipartBody.Part.createFormData(filename, filename, textFileRequestBody)
    }

    /**
     * The upload starts only after the delete succeeds. A failed delete is logged and nothing is
     * uploaded.
     */
    private fun replaceFile(ipAddress: String, fileName: String, inStream: InputStream, reboot:Boolean) {
        val api = BrightsignAPI(deviceId)
        api.deleteFile(ipAddress, fileName).subscribe({
            uploadConfig(api, ipAddress, fileName, inStream, reboot)
        }, {
            Logger.logError(it)
        })
    }

    private fun uploadConfig(api: BrightsignAPI, ipAddress: String, fileName: String, fileStream: InputStream, reboot: Boolean) {
        // The whole stream is read into memory before the request body is built.
        val fileBytes = fileStream.readBytes()
        val fileRequestBody = fileBytes.toRequestBody("text/plain".toMediaTypeOrNull())
        val filePart = MultipartBody.Part.createFormData(fileName, fileName, fileRequestBody)
        // A reply without "success" is a failed upload: no reboot, and the error is logged.
        api.uploadFileSingle(ipAddress, filePart).flatMapCompletable { response ->
            if (!response.contains("success", true)) Completable.error(Throwable(response))
            else if (reboot) api.rebootBrightsign(ipAddress) else Completable.complete()
        }.subscribe({
            Logger.logInfo("Successful Brightsign cfg upload")
        }, {
            Logger.logError(it)
        })
    }

}
