/*
 * Runs a Facebook login with the email read permission and delivers the access token as a
 * one-entry map through an RxJava Single. The class extends Activity, but runLogin creates it
 * directly and uses it as a callback object: the host forwards activity results to
 * onActivityResult, and its callback manager calls onSuccess, onCancel or onError. A success is
 * emitted at once if the host is resumed; otherwise it waits in result until onActivityResumed.
 * makeLogin logs any error and returns an empty map.
 */
package app.device;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;

import com.facebook.FacebookSdk;

import com.facebook.CallbackManager;
import com.facebook.FacebookCallback;
import com.facebook.FacebookException;

import com.facebook.login.LoginManager;
import com.facebook.login.LoginResult;

import java.util.Collections;
import java.util.HashMap;
import java.util.Map;

import com.lormedor.common.base.activity.TalsaLiaActivityLifecycle;
import com.lormedor.common.base.activity.TalsaliaActivityListener;

import io.reactivex.Single;
import io.reactivex.SingleEmitter;

import logging.Logger;

public class FacebookLoginActivity extends Activity implements FacebookCallback, TalsaLiaActivityLifecycle {

    private final TalsaliaActivityListener host;

    private final String resultKey;

    private final CallbackManager callbackManager;

    private LoginManager loginManager;

    /**
     * Token map waiting to be delivered. It stays null until login succeeds, and once set, each
     * onActivityResumed emits it.
     */
    private Map result;

    private SingleEmitter callback;

    private boolean resumed;

    private FacebookLoginActivity(TalsaliaActivityListener host, final String resultKey) {
        FacebookSdk.sdkInitialize(host.getActivity().getApplicationContext());
        this.host = host;
        this.resultKey = resultKey;
        this.callbackManager = CallbackManager.Factory.create();
        this.loginManager = LoginManager.getInstance();
        // With this registration, results fed to callbackManager in onActivityResult reach
        // onSuccess, onCancel and onError below.
        loginManager.registerCallback(callbackManager, this);
    }

    private void startLogin(SingleEmitter callback) {
        this.callback = callback;
        host.setTalsaLiaOnActivityResult(this);
        loginManager.logInWithReadPermissions(host.getActivity(), Collections.singletonList("email"));
    }

    public static Single<Map<String, String>> makeLogin(TalsaliaActivityListener host, final String resultKey) {
        // Each subscription builds a new instance and starts a new login. Any error, a cancel
        // included, reaches subscribers as an empty map.
        return Single.<Map<String, String>>create(loginCallback -> runLogin(host, resultKey, loginCallback))
                   .onErrorReturn(error -> handleError(error));
    }

    private static void runLogin(TalsaliaActivityListener host, final String resultKey, final SingleEmitter callback) {
        new FacebookLoginActivity(host, resultKey).startLogin(callback);
    }

    private static Map handleError(Throwable error) {
        Logger.d(error);
        return new HashMap<>();
    }

    public void onLoginResult(LoginResult loginResult) {
        result = new HashMap(1);
        result.put(resultKey, String.valueOf(loginResult.getAccessToken().getToken()));
        // Example: if the token arrives while paused, resumed is false, so the map is kept. The
        // next onActivityResumed sets resumed to true and emits it there.
        if (resumed) {
            host.setTalsaLiaOnActivityResult(null);
            callback.onSuccess(result);
        }
    }

    @Override public void onActivityCreated(Activity activity, Bundle savedInstanceState) {

    }

    @Override public void onActivityStarted(Activity activity) {

    }

    @Override public void onActivityResumed(Activity activity) {
        resumed = true;
        if (result != null) {
            host.setTalsaLiaOnActivityResult(null);
            callback.onSuccess(result);
        }
    }

    @Override public void onActivityPaused(Activity activity) {
        resumed = false;
    }

    @Override public void onActivityStopped(Activity activity) {

    }

    @Override public void onActivitySaveInstanceState(Activity activity, Bundle outState) {

    }

    @Override public void onActivityDestroyed(Activity activity) {

    }

    @Override public void onActivityResult(int requestCode, int resultCode, Intent data) {
        // Every request code is forwarded, and the callback manager acts only on the results that
        // belong to the login.
        callbackManager.onActivityResult(requestCode, resultCode, data);
    }

    /**
     * A cancelled login ends as an error, which makeLogin turns into no value, and this object
     * stops receiving the host's activity results.
     */
    @Override public void onCancel() {
        host.setTalsaLiaOnActivityResult(null);
        callback.tryOnError(new FacebookException("Login cancelled"));
    }

    @Override public void onError(FacebookException error) {
        // Unlike onCancel, this leaves the host registration in place. The error reaches
        // onErrorReturn and becomes an empty map.
        callback.onError(error);
    }

    @Override public void onSuccess(Object result) {
        onLoginResult((LoginResult) result);
    }
}
