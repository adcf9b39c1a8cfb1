// Stand-in for the Branch SDK (io.branch.sdk.android:library, not served here): the session's referring link parameters.
package io.branch.referral;

import android.content.Context;

import org.json.JSONObject;

/**
 * There is no link service here: a session's referring parameters are what a test supplies with
 * {@link #setReferringParams(JSONObject)} (as if the app had been opened from that link), else an
 * empty object (an organic open).
 */
public class Branch {

    public interface BranchReferralInitListener {
        void onInitFinished(JSONObject referringParams, BranchError error);
    }

    private static Branch instance;
    private static long referrerCheckTimeout;
    private static JSONObject pendingReferringParams;

    private final Context context;

    private Branch(Context context) {
        this.context = context.getApplicationContext() != null ? context.getApplicationContext() : context;
    }

    public static void setPlayStoreReferrerCheckTimeout(long delay) {
        referrerCheckTimeout = delay;
    }

    public static synchronized Branch getAutoInstance(Context context) {
        if (instance == null) {
            instance = new Branch(context);
        }
        return instance;
    }

    public static synchronized Branch getInstance(Context context) {
        return getAutoInstance(context);
    }

    /** Supplies the referring parameters of the next session (a test's call). */
    public static synchronized void setReferringParams(JSONObject referringParams) {
        pendingReferringParams = referringParams;
    }

    public boolean initSession(BranchReferralInitListener callback) {
        JSONObject params;
        synchronized (Branch.class) {
            params = pendingReferringParams != null ? pendingReferringParams : new JSONObject();
            pendingReferringParams = null;
        }
        if (callback != null) {
            callback.onInitFinished(params, null);
        }
        return true;
    }
}
