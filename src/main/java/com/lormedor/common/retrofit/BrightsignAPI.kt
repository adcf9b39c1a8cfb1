/*
 * Sends HTTP requests to a BrightSign device on the local network using digest authentication,
 * with user admin and the device ID as the password. Each public method builds an absolute URL
 * from the device's IP address and hands it to a Retrofit interface whose methods all take @Url.
 * Because of this, the configured base URL never applies. Responses are read as plain strings, or
 * as a raw body for deletes, and the results come back as RxJava Single or Completable, or as
 * Retrofit Call.
 */
package com.lormedor.common.retrofit

import com.burgstaller.okhttp.digest.CachingAuthenticator
import com.burgstaller.okhttp.digest.Credentials

import java.util.concurrent.ConcurrentHashMap
import java.util.concurrent.TimeUnit

import okhttp3.MultipartBody
import okhttp3.OkHttpClient
import okhttp3.ResponseBody

import retrofit2.Call
import retrofit2.Retrofit
import retrofit2.adapter.rxjava2.RxJava2CallAdapterFactory
import retrofit2.converter.scalars.ScalarsConverterFactory
import retrofit2.http.GET
import retrofit2.http.Multipart
import retrofit2.http.POST
import retrofit2.http.Part
import retrofit2.http.Url

import io.reactivex.Completable
import io.reactivex.Single

import com.burgstaller.okhttp.AuthenticationCacheInterceptor
import com.burgstaller.okhttp.CachingAuthenticatorDecorator

class BrightsignAPI(
    deviceID: String,
) {

    private val brightsignRetrofit: BrightsignRetrofit
    fun uploadFileSingle(ipAddress: String, part: MultipartBody.Part, filename: String? = null): Single<String> {
        return brightsignRetrofit.uploadFile(
            "http://$ipAddress/uploads.html?rp=sd" + if (!filename.isNullOrBlank()) "/$filename" else "",
            part
        )
    }

    fun rebootBrightsign(ipAddress: String): Completable {
        return brightsignRetrofit.rebootBrightsign("http://$ipAddress/action.html?reboot=Reboot")
    }

    /**
     * Unlike the other methods, this one takes a complete URL from the caller.
     */
    fun pingBrightSign(url: String): Call<String> {
        return brightsignRetrofit.pingBrightsign(url)
    }

    fun deleteFile(ipAddress: String, filename: String): Single<ResponseBody> {
        // The target is addressed under sd/, for example filename "a.mp4" becomes
        // filename=sd/a.mp4.
        return brightsignRetrofit.deleteFile("http://$ipAddress/delete?delete=Delete&filename=sd/$filename")
    }

    fun extractDebugLog(ipAddress: String): Call<String> {
        return brightsignRetrofit.extractDebugLog("http://$ipAddress/view?rp=sd/cache/debug/debug.log")
    }

    interface BrightsignRetrofit {
        @Multipart
        @POST
        fun uploadFile(
            @Url url: String,
            @Part file: MultipartBody.Part
        ): Single<String>

        @Multipart
        @POST
        fun uploadBrightsignLog(
            @Url url: String,
            @Part file: MultipartBody.Part
        ): Call<String>

        @GET
        fun rebootBrightsign(@Url url: String): Completable

        @GET
        fun pingBrightsign(@Url ipAddress: String): Call<String>

        @GET
        fun extractDebugLog(@Url url: String): Call<String>

        @GET
        fun deleteFile(@Url url: String
        ): Single<ResponseBody>
    }

    init {
        // The device ID is used as the digest password for the fixed admin user.
        val authenticator = BrightsignAuthenticator(Credentials("admin", deviceID))
        // The decorator and the interceptor share one cache, so after the first challenge later
        // requests to the same host can authenticate in advance instead of waiting for another
        // 401.
        val authCache = ConcurrentHashMap<String, CachingAuthenticator>()
        // Connections fail after 5 seconds, and reads or writes fail after 10.
        val okHttpClient = OkHttpClient.Builder()
            .connectTimeout(5, TimeUnit.SECONDS)
            .readTimeout(10, TimeUnit.SECONDS)
            .writeTimeout(10, TimeUnit.SECONDS)
            .authenticator(CachingAuthenticatorDecorator(authenticator, authCache))
            .addInterceptor(AuthenticationCacheInterceptor(authCache))
            .build()
        // Retrofit requires a base URL, so a localhost placeholder is given even though every call
        // overrides it.
        brightsignRetrofit = Retrofit.Builder()
            .baseUrl("http://localhost")
            .addConverterFactory(
                ScalarsConverterFactory.create()
            )
            .addCallAdapterFactory(
                RxJava2CallAdapterFactory.createAsync()
            )
            .client(okHttpClient)
            .build()
            .create(BrightsignRetrofit::class.java)

    }
}
