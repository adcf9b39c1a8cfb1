// Stand-in for the Facebook Android SDK (com.facebook.android:facebook-login): starts a login and reports its result.
package com.facebook.login;

import android.app.Activity;
import android.content.Intent;

import com.facebook.AccessToken;
import com.facebook.CallbackManager;
import com.facebook.FacebookCallback;
import com.facebook.FacebookException;

import java.util.ArrayList;
import java.util.Collection;

/**
 * There is no Facebook app or web login here. A login starts an activity for result with
 * {@link #LOGIN_ACTION} and request code {@link #REQUEST_CODE}; whoever plays Facebook (a test)
 * answers that request with RESULT_OK and the token in {@link #EXTRA_ACCESS_TOKEN}, or
 * RESULT_CANCELED, or an {@link #EXTRA_ERROR} message. The host forwards the result to the
 * CallbackManager, which reports to the registered callback.
 */
public class LoginManager {

    public static final int REQUEST_CODE = 0xface;
    public static final String LOGIN_ACTION = "com.facebook.login.STAND_IN_LOGIN";
    public static final String EXTRA_PERMISSIONS = "permissions";
    public static final String EXTRA_ACCESS_TOKEN = "access_token";
    public static final String EXTRA_ERROR = "error";

    private static LoginManager instance;

    public static synchronized LoginManager getInstance() {
        if (instance == null) {
            instance = new LoginManager();
        }
        return instance;
    }

    public void registerCallback(CallbackManager callbackManager, final FacebookCallback<LoginResult> callback) {
        if (!(callbackManager instanceof CallbackManager.Impl)) {
            throw new FacebookException("Unexpected CallbackManager, please use the provided Factory.");
        }
        ((CallbackManager.Impl) callbackManager).registerCallback(REQUEST_CODE, (resultCode, data) -> {
            if (resultCode == Activity.RESULT_CANCELED) {
                callback.onCancel();
                return true;
            }
            String token = data == null ? null : data.getStringExtra(EXTRA_ACCESS_TOKEN);
            if (resultCode == Activity.RESULT_OK && token != null) {
                callback.onSuccess(new LoginResult(new AccessToken(token)));
            } else {
                String error = data == null ? null : data.getStringExtra(EXTRA_ERROR);
                callback.onError(new FacebookException(error != null ? error : "Login failed"));
            }
            return true;
        });
    }

    /**
     * Passes any permission through; the SDK rejects publish or manage permissions here with a
     * FacebookException.
     */
    public void logInWithReadPermissions(Activity activity, Collection<String> permissions) {
        Intent intent = new Intent(LOGIN_ACTION)
                .setPackage(activity.getPackageName())
                .putStringArrayListExtra(EXTRA_PERMISSIONS, new ArrayList<>(permissions));
        activity.startActivityForResult(intent, REQUEST_CODE);
    }

    public void logIn(Activity activity, Collection<String> permissions) {
        logInWithReadPermissions(activity, permissions);
    }
}
