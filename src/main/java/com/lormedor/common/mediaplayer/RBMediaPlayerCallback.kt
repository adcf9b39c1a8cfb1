package com.lormedor.common.mediaplayer

import logging.Logger
import com.lormedor.common.retrofit.TalsaliaResponse

import java.io.IOException

import retrofit2.Call
import retrofit2.Callback
import retrofit2.Response

/**
 * Wraps a callback so that non-IO failures are logged, while IO failures such as lost
 * connectivity are not; every failure is passed on to the wrapped callback.
 */
class RBMediaPlayerCallback(private val mCallback: Callback<TalsaliaResponse>?) : Callback<TalsaliaResponse> {

    override fun onFailure(call: Call<TalsaliaResponse>?, e: Throwable?) {
        if (e !is IOException) {
            e?.let{
            Logger.log(e)
            }
        }
        mCallback?.onFailure(call, e)
    }

    override fun onResponse(call: Call<TalsaliaResponse>?, response: Response<TalsaliaResponse>?) {
        mCallback?.apply {
            onResponse(call, response)
        }
    }
}
