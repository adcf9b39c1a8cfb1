package com.lormedor.common.mediaplayer

import com.lormedor.common.LormedorApplication
import com.lormedor.common.retrofit.TalsaliaResponse

import java.io.IOException

import retrofit2.Call
import retrofit2.Callback
import retrofit2.Response

/**
 * Wraps a callback so that non-IO failures go to the player log tree, while IO failures such as
 * lost connectivity are not logged.
 */
class RBMediaPlayerCallback(private val mCallback: Callback<TalsaliaResponse>?) : Callback<TalsaliaResponse> {

    /**
     * Failures are never forwarded to the wrapped callback, so its onFailure is not called through
     * this wrapper.
     */
    override fun onFailure(call: Call<TalsaliaResponse>?, e: Throwable?) {
        if (e !is IOException) {
            e?.let{
            LormedorApplication.LormedorPlayerTree.log(e)
            }
        }
    }

    override fun onResponse(call: Call<TalsaliaResponse>?, response: Response<TalsaliaResponse>?) {
        mCallback?.apply {
            onResponse(call, response)
        }
    }
}
