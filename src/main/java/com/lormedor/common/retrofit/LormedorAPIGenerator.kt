/*
 * Builds Retrofit service proxies from one shared Retrofit.Builder and OkHttpClient.Builder,
 * rebuilding them only when needed. addInterceptor, setCache and the baseUrl setter just change
 * configuration and set dirty flags. createService checks the flags: it builds a new OkHttpClient
 * first, which forces a Retrofit rebuild, then builds Retrofit before creating the service.
 * Changes therefore take effect at the next createService call.
 */
package com.lormedor.common.retrofit

import java.util.concurrent.TimeUnit
import okhttp3.Cache
import okhttp3.Interceptor
import okhttp3.OkHttpClient
import retrofit2.Retrofit
import retrofit2.adapter.rxjava2.RxJava2CallAdapterFactory
import retrofit2.converter.gson.GsonConverterFactory

object LormedorAPIGenerator {

    const val API_DEV_URL = "https://dev-api.service.example"
    const val API_DEV_A_URL = "https://dev-api-a.service.example"
    const val API_DEV_B_URL = "https://dev-api-b.service.example"
    const val API_DEV_C_URL = "https://dev-api-c.service.example"
    const val API_QA_URL = "https://qa-api.service.example"
    const val API_STAGE_URL = "https://stage-api.service.example"
    const val API_BETA_URL = "https://beta-api.service.example"
    const val API_PROD_URL = "https://api.service.example"
    const val API_LOCAL_URL = "http://192.168.50.136:9001"
    const val API_LOCALHOST_URL = "http://localhost:9001"

    /**
     * Starts on the production host, unless the "lormedor.api.url" setting (system property) names
     * another one, e.g. a stand-in server on 127.0.0.1. Assigning baseUrl switches every service
     * created afterwards.
     */
    private var BASE_URL = System.getProperty("lormedor.api.url") ?: API_PROD_URL

    private val builder = Retrofit.Builder()
            .baseUrl(BASE_URL)
            // Callbacks run on the main thread, as Retrofit does by default on an Android runtime.
            .callbackExecutor { android.os.Handler(android.os.Looper.getMainLooper()).post(it) }
            .addConverterFactory(GsonConverterFactory.create())
            .addCallAdapterFactory(RxJava2CallAdapterFactory.create())

    /**
     * Built without the OkHttpClient below; getRetrofit returns this instance until the first
     * createService replaces it.
     */
    private var retrofit = builder.build()

    private val httpClient = OkHttpClient.Builder()
            .connectTimeout(60, TimeUnit.SECONDS)
            .readTimeout(60, TimeUnit.SECONDS)
            .writeTimeout(60, TimeUnit.SECONDS)

    /**
     * Both flags start true, so the first createService attaches httpClient and rebuilds retrofit.
     */
    private var sRebuildHTTP = true
    private var sRebuildRetrofit = true

    fun addInterceptor(interceptor: Interceptor) {
        // Compares by equals, so adding the same interceptor twice registers it once and leaves
        // the flag unchanged.
        if (!httpClient.interceptors().contains(interceptor)) {
            httpClient.addInterceptor(interceptor)
            sRebuildHTTP = true
        }
    }

    fun setCache(cache: Cache) {
        httpClient.cache(cache)
        sRebuildHTTP = true
    }

    /**
     * Reflects only the last rebuild; pending configuration changes appear after the next
     * createService.
     */
    fun getRetrofit() = retrofit

    var baseUrl: String
        get() = BASE_URL
        set(url) {
            BASE_URL = url
            builder.baseUrl(BASE_URL)
            sRebuildRetrofit = true
        }

    fun <S> createService(serviceClass: Class<S>): S {
        if (sRebuildHTTP) {
            sRebuildHTTP = false
            // The current retrofit still holds the old client, so it must be rebuilt as well.
            sRebuildRetrofit = true
            builder.client(httpClient.build())
        }
        if (sRebuildRetrofit) {
            sRebuildRetrofit = false
            retrofit = builder.build()
        }
        return retrofit.create(serviceClass)
    }

}
