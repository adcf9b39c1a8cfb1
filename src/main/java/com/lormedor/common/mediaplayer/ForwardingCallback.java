package com.lormedor.common.mediaplayer;

import java.io.IOException;

import app.base.BaseApp;

import retrofit2.Call;
import retrofit2.Callback;
import retrofit2.Response;

/**
 * Forwards only responses to the delegate; failures are never forwarded.
 */
public final class ForwardingCallback implements Callback {
    private final Callback delegate;

    public ForwardingCallback(Callback callback) {
        this.delegate = callback;
    }

    @Override
    public void onFailure(Call call, Throwable th) {
        // Network IOExceptions and null throwables are dropped without logging; other errors are
        // logged.
        if (th == null || (th instanceof IOException)) {
            return;
        }
        BaseApp.RetryLogTree.Companion.logError(th);
    }

    @Override
    public void onResponse(Call call, Response response) {
        Callback callback = this.delegate;
        // A null delegate makes responses no-ops.
        if (callback != null) {
            callback.onResponse(call, response);
        }
    }
}
