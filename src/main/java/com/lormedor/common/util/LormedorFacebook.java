package com.lormedor.common.util;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;

import com.facebook.FacebookSdk;
import com.facebook.FacebookCallback;
import com.facebook.FacebookException;
import com.facebook.CallbackManager;
import com.facebook.login.LoginManager;
import com.facebook.login.LoginResult;
import com.lormedor.common.base.activity.TalsaLiaActivityLifecycle;
import com.lormedor.common.base.activity.RBTalsaLiaActivityListener;

import io.reactivex.Single;
import io.reactivex.SingleEmitter;

import java.util.Collections;
import java.util.HashMap;
import java.util.Map;

import timber.log.Timber;

public class LormedorFacebook extends Activity implements FacebookCallback<LoginResult>, TalsaLiaActivityLifecycle {

    private boolean isResumed;
    private final CallbackManager mCallbackManager;
    private final String mApiKey;
    private Map<String, String> params;
    private SingleEmitter<Map<String, String>> mSingleEmitter;
    private final RBTalsaLiaActivityListener mLormedorActivityListener;
    private LoginManager mFacebookLoginManager;

    private LormedorFacebook(RBTalsaLiaActivityListener lormedorActivityListener, String apiKey){
        // The SDK is initialised before the callback manager and login manager are obtained, which
        // rely on it.
        FacebookSdk.sdkInitialize(lormedorActivityListener.getActivity().getApplicationContext());
        mLormedorActivityListener = lormedorActivityListener;
        mApiKey = apiKey;
        mCallbackManager = CallbackManager.Factory.create();
        mFacebookLoginManager = LoginManager.getInstance();
        // Login results reach onSuccess, onError or onCancel only after onActivityResult forwards
        // them to mCallbackManager.
        mFacebookLoginManager.registerCallback(mCallbackManager, this);
    }

    private void getAuthToken(SingleEmitter<Map<String, String>> emitter){
        mSingleEmitter = emitter;
        // Registers this object so the host activity forwards the login result to
        // onActivityResult.
        mLormedorActivityListener.setTalsaLiaOnActivityResult(this);
        mFacebookLoginManager.logInWithReadPermissions(
                mLormedorActivityListener.getActivity(),
                Collections.singletonList("email"));
    }

    /**
     * Returns a {@link Single} that logs in with Facebook and emits the resulting access token
     *
     * @param lormedorActivityListener Listener whose activity starts the login and forwards the activity result
     * @param apiKey The key under which the access token is put in the emitted map
     * @return a single emitting a Map with apiKey as key and the access token as value; on error the error is logged and an empty map is emitted
     */
    public static Single<Map<String, String>> getObservable(RBTalsaLiaActivityListener lormedorActivityListener, String apiKey){
        // Each subscription creates a new instance and login, so subscribing twice starts two
        // logins.
        return Single.<Map<String, String>>create(emitter -> new LormedorFacebook(lormedorActivityListener, apiKey).getAuthToken(emitter))
                .onErrorReturn(throwable -> {
                    Timber.d(throwable);
                    return new HashMap<>();
                });
    }

    //region Implementations of FacebookCallback

    @Override
    public void onCancel(){
    }

    @Override
    public void onError(FacebookException exception) {
        mSingleEmitter.onError(exception);
    }

    @Override
    public void onSuccess(LoginResult loginResult) {
        // The token is kept in params so it can be emitted later if the activity is not resumed
        // yet.
        params = new HashMap<>(1);
        params.put(mApiKey, String.valueOf(loginResult.getAccessToken().getToken()));

        // Emits only while resumed; otherwise onActivityResumed emits the stored params.
        if(isResumed){
            mLormedorActivityListener.setTalsaLiaOnActivityResult(null);
            mSingleEmitter.onSuccess(params);
        }
    }

    //endregion Implementations of FacebookCallback

    //region Implementations of TalsaLiaActivityLifecycle

    @Override
    public void onActivityCreated(Activity activity, Bundle savedInstanceState){

    }

    @Override
    public void onActivityStarted(Activity activity){

    }

    @Override
    public void onActivityStopped(Activity activity){

    }

    @Override
    public void onActivitySaveInstanceState(Activity activity, Bundle outState){

    }

    @Override
    public void onActivityDestroyed(Activity activity){

    }

    @Override
    public void onActivityResumed(Activity activity) {
        this.isResumed = true;

        // Delivers a result that arrived while paused; params is set only by onSuccess.
        if(this.params != null){
            // Unregisters before emitting so later activity results are no longer forwarded here.
            mLormedorActivityListener.setTalsaLiaOnActivityResult(null);
            mSingleEmitter.onSuccess(params);
        }
    }

    @Override
    public void onActivityPaused(Activity activity){
        this.isResumed = false;
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data){
        // Hands the result to the SDK, which then calls one of the FacebookCallback methods.
        mCallbackManager.onActivityResult(requestCode, resultCode, data);
    }

    //endregion Implementations of TalsaLiaActivityLifecycle

}
