/*
 * Splash-screen base activity: onCreate shows the splash layout, binds the logo and description
 * views and takes the API and helper from the app listener. Every onResume runs the logo hook and
 * then repeats the user-key check, so the decision is made again each time the activity returns to
 * the foreground. onPause stops the logo animation. onUpdateUser sends the API request with this
 * activity as the Retrofit callback.
 */
package com.lormedor.common.launcher;

import android.os.Bundle;
import android.widget.ImageView;
import android.widget.TextView;

import butterknife.BindView;
import butterknife.ButterKnife;

import com.lormedor.common.R;
import com.lormedor.common.RBAppListener;
import com.lormedor.common.base.activity.LormedorActivity;
import com.lormedor.common.retrofit.LormedorAPI;
import com.lormedor.common.retrofit.LormedorCall;
import com.lormedor.common.retrofit.LormedorResponse;
import com.lormedor.common.util.Helper;

import retrofit2.Call;
import retrofit2.Callback;
import retrofit2.Response;

/**
 * The LauncherActivity finishes when a user key is stored and otherwise hands over to {@link #onNoUser()}.
 */
public abstract class LauncherActivity extends LormedorActivity implements Callback<LormedorResponse> {

    @BindView(R.id.txt_secondary) TextView mTxtDescription;
    @BindView(R.id.img_lormedor_logo) ImageView mImgLormedorLogo;

    protected LormedorAPI mLormedorAPI;
    Helper mHelper;

    protected abstract boolean hasUserKey();
    /**
     * Called from onResume on every resume while hasUserKey returns false, so it may run more than
     * once.
     */
    protected abstract void onNoUser();

    private LormedorCall mAPICall;

    @Override
    protected void onCreate(final Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.fragment_splash_screen);
        // Must follow setContentView, because the binder looks up required views in the inflated
        // layout and throws if they are absent.
        ButterKnife.bind(this);

        // Both references come from the app listener, so subclasses can use mLormedorAPI and
        // mHelper only after super.onCreate returns.
        mLormedorAPI = getLormedorAppListener().getLormedorAPI();
        mHelper = getLormedorAppListener().getHelper();
    }

    @Override
    public void onFailure(final Call<LormedorResponse> call, final Throwable error) {
    }

    @Override
    protected void onPause() {
        super.onPause();
        // The view fields are null once the bindings have been cleared, so the logo is touched
        // only while bound.
        if(mImgLormedorLogo != null){
            // Dropping the listener keeps animation callbacks from firing on a paused activity.
            mImgLormedorLogo.animate().setListener(null);
            mImgLormedorLogo.clearAnimation();
        }
    }

    @Override
    public void onResponse(final Call<LormedorResponse> call, final Response<LormedorResponse> response) {
        response.isSuccessful();
    }

    @Override
    protected void onResume() {
        super.onResume();

        // Runs before the key check, so the animation starts even when the activity then finishes.
        rotateLormedorLogo();

        if (hasUserKey()) {
            final boolean isLormedorApp = getApplication() instanceof RBAppListener;
            finish();
        } else {
            onNoUser();
        }
    }

    protected void onUpdateUser() {
        // A Retrofit call can be executed only once, so an executed call is cloned into a fresh
        // one with the same request.
        if(mAPICall.isExecuted())
            mAPICall = mAPICall.clone();

        mAPICall.enqueue(this);
    }
    // Hook for animating the logo; does nothing by default
    protected void rotateLormedorLogo(){

    }
}
