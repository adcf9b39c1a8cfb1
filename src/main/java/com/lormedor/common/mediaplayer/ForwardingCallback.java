package com.lormedor.common.mediaplayer;

import java.io.IOException;

import com.lormedor.common.retrofit.TalsaliaResponse;

import logging.Logger;

import retrofit2.Call;
import retrofit2.Callback;
import retrofit2.Response;

/**
 * Forwards responses and failures to the delegate; non-IO failures are also logged.
 */
public final class ForwardingCallback implements Callback<TalsaliaResponse> {
    private final Callback delegate;

    public ForwardingCallback(Callback callback) {
        this.delegate = callback;
    }

    @Override
    public void onFailure(Call<TalsaliaResponse> call, Throwable t) {
        // Network IOExceptions and null throwables are not logged; other errors are logged.
        if (t != null && !(t instanceof IOException)) {
            Logger.logError(t);
        }
        if (this.delegate != null) {
            this.delegate.onFailure(call, t);
        }
    }

    @Override
    public void onResponse(Call<TalsaliaResponse> call, Response<TalsaliaResponse> response) {
        // A null delegate makes responses no-ops.
        if (this.delegate != null) {
            this.delegate.onResponse(call, response);
        }
    }
}
