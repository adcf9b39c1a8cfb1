package app.device;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;

import com.facebook.FacebookSdk;

import e2.g_2;
import e2.i_2;
import e2.l_2;

import i3.d0_2;
import i3.f0_2;

import java.util.Collections;
import java.util.HashMap;
import java.util.Map;

import pc.ActivityCallbacks;
import pc.ThemeSettings;

import xd.w_2;
import xd.x_2;

public class FacebookLoginActivity extends Activity implements i_2, ActivityCallbacks {

    private final ThemeSettings host;

    private final String resultKey;

    private final g_2 callbackManager;

    private d0_2 loginManager;

    private Map result;

    private x_2 callback;

    private boolean resumed;

    /**
     * Initializes the SDK before obtaining the login manager and registering this object as the
     * result callback.
     */
    private FacebookLoginActivity(ThemeSettings host, final String resultKey) {
        FacebookSdk.sdkInitialize(host.getActivity().getApplicationContext());
        this.host = host;
        this.resultKey = resultKey;
        this.callbackManager = g_2.a_2.a();
        this.loginManager = d0_2.i();
        loginManager.p(callbackManager, this);
    }

    private void startLogin(x_2 callback) {
        this.callback = callback;
        // Registers for activity results before launching login, so the result is routed to this
        // object.
        host.setTalsaLiaOnActivityResult(this);
        loginManager.l(host.getActivity(), Collections.singletonList("email"));
    }

    /**
     * Each subscription creates a new instance; any failure is logged and mapped to an empty map
     * instead of an error.
     */
    public static w_2 makeLogin(ThemeSettings host, final String resultKey) {
        return w_2.g(loginCallback -> runLogin(host, resultKey, loginCallback))
                   .B(error -> handleError((Throwable) error));
    }

    private static void runLogin(ThemeSettings host, final String resultKey, final x_2 callback) {
        new FacebookLoginActivity(host, resultKey).startLogin(callback);
    }

    private static Map handleError(Throwable error) {
        dk.a_2.d(error);
        return new HashMap<>();
    }

    /**
     * Delivery waits until the host activity is resumed; if it is paused, the result is held until
     * the next resume.
     */
    public void onLoginResult(f0_2 loginResult) {
        result = new HashMap(1);
        result.put(resultKey, String.valueOf(loginResult.a().l()));
        if (resumed) {
            host.setTalsaLiaOnActivityResult(null);
            callback.onSuccess(result);
        }
    }

    @Override public void onActivityCreated(Activity activity, Bundle savedInstanceState) {

    }

    @Override public void onActivityStarted(Activity activity) {

    }

    /**
     * Delivers a result that arrived while paused, and unregisters from activity results first.
     */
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

    /**
     * Forwards every result to the callback manager, which reports back through onSuccess, onError
     * or onCancel.
     */
    @Override public void onActivityResult(int requestCode, int resultCode, Intent data) {
        callbackManager.onActivityResult(requestCode, resultCode, data);
    }

    /**
     * A cancelled login never calls the callback, so the subscriber receives no value or error.
     */
    @Override public void onCancel() {
        return;
    }

    @Override public void onError(l_2 error) {
        callback.onError(error);
    }

    @Override public void onSuccess(Object result) {
        onLoginResult((f0_2) result);
    }
}
