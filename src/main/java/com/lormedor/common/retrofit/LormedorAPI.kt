/*
 * Wraps the LormedorRetrofit service: the constructor registers logging and session interceptors
 * and a disk cache on the shared LormedorAPIGenerator, then builds the service. Each method
 * returns a plain Retrofit Call, or wraps one in LormedorCall or TalsaLiaCall, which also take the
 * AppSessionListener. TalsaLiaAction objects carry a method, path and params; call and buildCall
 * route them to POST or GET endpoints. The base URL lives on the generator, so setApiUrl has to
 * rebuild the service before new calls use it.
 */
package com.lormedor.common.retrofit

import app.base.AppSessionListener
import logging.Logger
import com.lormedor.common.retrofit.data.UrlDictEntry
import com.lormedor.common.retrofit.data.go.Account
import com.lormedor.common.retrofit.data.go.Beacon
import com.lormedor.common.retrofit.data.go.RBError
import com.lormedor.common.retrofit.data.go.User
import com.lormedor.common.retrofit.data.talsalia.TalsaLiaAction
import java.io.File
import java.io.IOException
import java.util.HashSet
import okhttp3.Cache
import okhttp3.MultipartBody
import okhttp3.RequestBody
import okhttp3.ResponseBody
import okhttp3.logging.HttpLoggingInterceptor
import retrofit2.Call
import retrofit2.Converter
import retrofit2.Response

class LormedorAPI(val rbAppListener: AppSessionListener) {
    /**
     * Replaced by buildService when the base URL changes; every method reads it at call time, so
     * calls made after setApiUrl use the new URL.
     */
    private var lormedorRetrofit: LormedorRetrofit

    /**
     * Capped at LormedorAPIKt.CACHE_SIZE in an "apiCache" folder of the app cache directory;
     * Kotlin runs initializers in declaration order, so this is built before the init block passes
     * it to setCache.
     */
    private val cache: Cache = Cache(File(rbAppListener.getContext().cacheDir, "apiCache"), LormedorAPIKt.CACHE_SIZE)

    // initialize service
    init {
        rbAppListener.isSignedIn()
        val httpInterceptor = HttpLoggingInterceptor { message -> Logger.logDebug(message) }
        // BODY level sends headers and full request and response bodies to Logger.logDebug.
        httpInterceptor.level = HttpLoggingInterceptor.Level.BODY
        // Interceptors and cache are registered on the shared generator, so each LormedorAPI
        // instance adds them again.
        LormedorAPIGenerator.addInterceptor(httpInterceptor)
        LormedorAPIGenerator.addInterceptor(LormedorInterceptor(rbAppListener))
        LormedorAPIGenerator.setCache(cache)
        lormedorRetrofit = LormedorAPIGenerator.createService(LormedorRetrofit::class.java)
    }

    // makes the service with current API options
    private fun buildService() {
        lormedorRetrofit = LormedorAPIGenerator.createService(LormedorRetrofit::class.java)
    }

    fun clearCache(){
        try {
            // An IOException from evictAll is logged and swallowed, so callers such as
            // TalsaLiaCall's cache-clearing step carry on.
            cache.evictAll()
        } catch (e: IOException) {
            Logger.logError(e)
        }

    }

    // add user checkpoints
    fun addCheckpoints(checkpointIDs: MutableList<Int>){
        // create the call, add checkpoint ids as a string, adapter for talsalia feed processing
        val talsaLiaCall: TalsaLiaCall = TalsaLiaCall(lormedorRetrofit.addCheckpoints(checkpointIDs.toString()), rbAppListener)

        // send the request
        talsaLiaCall.enqueue(null)
    }


    fun getUrlDict():Call<Map<String, UrlDictEntry>>{
        return lormedorRetrofit.getUrlDict()
    }


    fun getAccount(): Call<Account> {
        return lormedorRetrofit.getAccount()
    }

    fun accountUser(): Call<User> {
        return lormedorRetrofit.getAccountUser()
    }

    fun accountUpdateImage(image: MultipartBody.Part): Call<LormedorResponse> {
        return lormedorRetrofit.accountUpdateImage(image)
    }


    fun downloadFile(url: String): Call<ResponseBody> {
        return lormedorRetrofit.downloadFileWithDynamicUrl(url)
    }

    /**
     * Sends the field map through the v3 POST endpoint; the returned LormedorCall is not started
     * here, so the caller decides when to run it.
     */
    fun post(fields: MutableMap<String, String>): LormedorCall {

        return LormedorCall(lormedorRetrofit.v3Post(fields), rbAppListener)
    }


    // get beacon list
    fun getBeaconList(): Call<HashSet<Beacon>> {
        return lormedorRetrofit.getBeaconList()
    }

    fun call(action: TalsaLiaAction): LormedorCall{
        // The method is compared ignoring case, so "post" or "Post" takes the v4 POST endpoint and
        // any other value takes the GET one, both with the action's path and params.
        if ("POST".equals(action.method, ignoreCase = true)) {
            return LormedorCall(lormedorRetrofit.v4Post(action.path, action.params), rbAppListener)
        } else {
            return LormedorCall(lormedorRetrofit.v4Get(action.path, action.params), rbAppListener)
        }
    }

    /**
     * Uses the same routing as call, but through the talsalia endpoints, and returns a
     * TalsaLiaCall that the caller must enqueue.
     */
    fun buildCall(talsaLiaAction: TalsaLiaAction): TalsaLiaCall{
        if("POST".equals(talsaLiaAction.method, ignoreCase = true)){
            return talsaliaPost(talsaLiaAction)
        }else{
            return talsaliaGet(talsaLiaAction)
        }

    }

    // talsalia calls
    fun talsaliaGet(action: TalsaLiaAction): TalsaLiaCall{
        return TalsaLiaCall(lormedorRetrofit.v4TalsaliaGet(action.path, action.params), rbAppListener)


    }

    // talsalia post
    fun talsaliaPost(action: TalsaLiaAction): TalsaLiaCall{
        return TalsaLiaCall(lormedorRetrofit.v4TalsaliaPost(action.path, action.params), rbAppListener)
    }


    // sets the FCM token
    fun setFCMToken(fcmToken: String?){
        // Nothing is sent while the session has no token; a null FCM token goes out as an empty
        // string, and the null callback leaves all handling to TalsaLiaCall.
        val token = rbAppListener.getToken()
        if(token != null){
            TalsaLiaCall(lormedorRetrofit.setFCMToken(token, fcmToken?:"", rbAppListener.getServiceType()), rbAppListener).enqueue(
                null
            )
        }
    }

    fun getClearSavedCardAction(): TalsaLiaAction {
        val call = TalsaLiaAction("/v4/payment/clear_saved_card", "modal")
        // The action is only built, not sent; setting POST makes call and buildCall route it to
        // the POST endpoints.
        call.method = "POST"
        return call

    }

    fun getCreditsPurchaseAction(tier: String, token: String?, shouldSave: Boolean, paymentType: String?): TalsaLiaAction {
        val call = TalsaLiaAction("/v4/payment/purchase_credits", "modal")
        call.method = "POST"
        // Optional params are added only when given: with a null token, shouldSave false and a
        // null paymentType, params hold just tier, and should_save is omitted instead of being
        // sent as "false".
        call.params.put("tier", tier)
        if (token != null) {
            call.params.put("token", token)
        }
        // if shouldsave is true
        if (shouldSave) {
            call.params.put("should_save", "true")
        }
        if (paymentType != null) {
            call.params.put("payment_type", paymentType)
        }
        return call

    }


    // playerRemoteCheckActions
    fun playerRemoteCheckActions(venueID: String): Call<TalsaliaResponse> {
        return lormedorRetrofit.getPlayerRemoteCheckActions(venueID)
    }

    fun playerLogSkip(venueID: String): Call<TalsaliaResponse>{
        return lormedorRetrofit.playerLogSkip(venueID)
    }

    // player next pick
    fun playerNextPick(venueID: String): Call<TalsaliaResponse>{
        return lormedorRetrofit.getPlayerNextPick(venueID);
    }


    // Player Interface calls

    fun playerLocalStart(venueID: String): Call<TalsaliaResponse> {
        return lormedorRetrofit.playerSetStatus(venueID, 1)
    }

    fun playerLocalStop(venueID: String): Call<TalsaliaResponse> {
        return lormedorRetrofit.playerSetStatus(venueID, 3)
    }

    // sets the current pick for the venue
    fun setPlayerCurrentPick(venueID: String, pickId: Long , healthParams: HealthParams): Call<TalsaliaResponse> {
        // HealthParams is flattened into separate arguments in a fixed order after the pick id, so
        // adding a health field means changing both this call and the LormedorRetrofit method.
        return lormedorRetrofit.setPlayerCurrentPick(venueID, pickId,
                                                    healthParams.ipAddress,
                                                    healthParams.platform,
                                                    healthParams.appVersion,
                                                    healthParams.firmware,
                                                    healthParams.connectionType,
                                                    healthParams.volume,
                                                    healthParams.freeSpace)
    }

    fun playerSetVolume(volume: Int, channel: Int):Call<TalsaliaResponse>{
        return lormedorRetrofit.setVolume(volume, channel);
    }

    // clears the current pick for the venue
    fun clearPlayerCurrentPick(venueID: String): Call<TalsaliaResponse> {
        return lormedorRetrofit.clearCurrentPick(venueID)
    }

    // adds a string to the debug log for a player
    fun playerAddDebugLog(venueID: String, log: String): Call<TalsaliaResponse> {
        return lormedorRetrofit.playerAddDebugLog(venueID, log, true)
    }

    fun setApiUrl(baseUrl: String) {
        // Stored on the shared generator, which getApiUrl and parseError also read; buildService
        // then recreates this instance's service so its later calls use the new URL.
        LormedorAPIGenerator.baseUrl = baseUrl;
        buildService();
    }

    fun uploadBrightsignLog(venueId: Int, file: MultipartBody.Part): Call<LormedorResponse> {
        // The venue id travels as its own multipart part, made from its decimal string with no
        // media type, next to the file part.
        return lormedorRetrofit.uploadBrightsignLog(
                RequestBody.create(null, venueId.toString()),
                file)

    }

    fun getApiUrl(): String {
        return LormedorAPIGenerator.baseUrl
    }

    fun isProdOrStage(): Boolean {
        // Any of the three URLs matched ignoring case gives true, so a beta base URL counts too;
        // any other URL gives false.
        return (LormedorAPIGenerator.API_PROD_URL.equals(getApiUrl(), ignoreCase = true)
                || LormedorAPIGenerator.API_STAGE_URL.equals(getApiUrl(), ignoreCase = true)
                || LormedorAPIGenerator.API_BETA_URL.equals(getApiUrl(), ignoreCase = true))
    }

    companion object {

        /**
         * Returns null when there is no error body or when converting it throws IOException;
         * otherwise it uses the generator's Retrofit converter for RBError, which TalsaLiaCall
         * relies on to choose its error handling.
         */
        fun parseError(response: Response<*>): RBError? {
            var err: RBError? = null

            // parse the error body if there is one
            if (response.errorBody() != null) {

                val converter: Converter<ResponseBody, RBError> = LormedorAPIGenerator.getRetrofit()
                        .responseBodyConverter<RBError>(RBError::class.java, arrayOfNulls<Annotation>(0))

                try {
                    err = converter.convert(response.errorBody()!!)
                } catch (e: IOException) {
                }
            }
            return err
        }
    }

}
