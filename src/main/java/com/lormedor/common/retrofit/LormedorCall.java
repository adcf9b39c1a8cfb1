/*
 * Decorates a Retrofit call so that asynchronous replies go through shared handling before they
 * reach the caller. enqueue saves the caller's callback and hands this object to the delegate.
 * onResponse and onFailure then tell the session's theme provider the call finished, run any
 * server log event and abort-error logout, and forward the unchanged result. execute goes straight
 * to the delegate and skips all of this. clone wraps a fresh clone of the delegate with no
 * callback.
 */
package com.lormedor.common.retrofit;

import android.accounts.NetworkErrorException;
import android.content.Context;
import android.widget.Toast;

import com.lormedor.common.retrofit.data.LormedorError;

import logging.Logger;

import com.google.gson.JsonElement;

import java.io.IOException;
import java.util.concurrent.TimeUnit;

import app.base.AppSessionListener;

import okhttp3.Request;

import okio.Timeout;

import retrofit2.Call;
import retrofit2.Callback;
import retrofit2.Response;

import app.device.TalsaLiaThemeProvider;

/**
 * Wraps a Retrofit call so that common operations on Lormedor responses
 * are performed in a single place. */

public class LormedorCall implements Call<LormedorResponse>, Callback<LormedorResponse> {

	private final Call<LormedorResponse> mDelegate;
	private final AppSessionListener mRBAppListener;
	private Callback<LormedorResponse> mCallback;
	private TalsaLiaThemeProvider mHelper;

	LormedorCall(Call<LormedorResponse> delegate, AppSessionListener rbAppListener) {
		mDelegate = delegate;
		mRBAppListener = rbAppListener;
		// The listener must be non-null, since its session data is read here.
		mHelper = rbAppListener.getSessionData();
	}

	@Override
	public void cancel() {mDelegate.cancel();}

	@Override
	public void enqueue(Callback<LormedorResponse> callback) {
		mCallback = callback;
		// Registering this object, not the caller's callback, is what routes results through the
		// handlers below.
		mDelegate.enqueue(this);
	}

	@Override
	public Response<LormedorResponse> execute() throws IOException {
		return mDelegate.execute();
	}

	@Override
	public LormedorCall clone() {return new LormedorCall(mDelegate.clone(), mRBAppListener);}

	@Override
	public boolean isCanceled() {
		return mDelegate.isCanceled();
	}

	@Override
	public boolean isExecuted() {
		return mDelegate.isExecuted();
	}

	@Override
	public Request request() {
		return mDelegate.request();
	}

	@Override
	public Timeout timeout() {
		// Returns a new 60-second Timeout on each call, not the delegate's timeout.
		return new Timeout().timeout(60, TimeUnit.SECONDS);
	}

	@Override
	public void onFailure(Call<LormedorResponse> call, Throwable t) {

		// IOExceptions are network faults and go to the network error log; anything else is logged
		// as a general error.
		if (t instanceof IOException) {
			Logger.logNetworkError(t);
		} else {
			Logger.logError(t);
		}

		if (mHelper != null) mHelper.onCallFinished();

		if (mCallback != null) {
			mCallback.onFailure(call, t);
		}
	}

	@Override
	public void onResponse(Call<LormedorResponse> call, Response<LormedorResponse> response) {

		if (mHelper != null) mHelper.onCallFinished();

		handleLog(response);

		// Error and modal handling read body() without a null check, so they run only for
		// successful responses that carry a body (a 204 has none).
		if (response.isSuccessful() && response.body() != null) {
			handleErrors(response);

			handleModal(response);
		}

		if (mCallback != null) {
			mCallback.onResponse(call, response);
		}
	}

	private void handleData(Response<LormedorResponse> response) {
		if (response.body().data != null) {
			response.body().data.getAsJsonObject();
		} else {
			Logger.logError(new NetworkErrorException("Response has no Data"));
		}
	}

	private void handleErrors(Response<LormedorResponse> response) {

		if (mRBAppListener != null) {

			if (response.body().aErrors != null) {
				// Each abort error triggers its own logout call and toast, so a reply with two
				// abort errors logs out twice.
				for (LormedorError error : response.body().aErrors) {
					if (error.isAbort()) {
						if (mHelper != null) mHelper.onLogout();

						Toast.makeText(mRBAppListener.getContext(), "Logging out", Toast.LENGTH_SHORT).show();
					}
				}
			}
		}
	}

	private void handleLog(Response<LormedorResponse> response) {
		if (mRBAppListener != null && response.body() != null && response.body().aLog != null) {
			// The log event runs only when the listener is itself a Context.
			if (mRBAppListener instanceof Context) {
				response.body().aLog.perform(mRBAppListener);
			}
		}
	}

	private void handleModal(Response<LormedorResponse> response) {
		JsonElement aModal = response.body().aModal;
	}

}
