// Stand-in for the Branch SDK (io.branch.sdk.android:library, not served here): the session's referring link parameters.
package io.branch.referral;

import android.content.Context;

import org.json.JSONObject;

/**
 * There is no link service here: a session's referring parameters are an empty object (an organic
 * open).
 */
public class Branch {

    public interface BranchReferralInitListener {
        void onInitFinished(JSONObject referringParams, BranchError error);
    }

    private static Branch instance;

    private Branch() {
    }

    public static void setPlayStoreReferrerCheckTimeout(long delay) {
    }

    public static synchronized Branch getAutoInstance(Context context) {
        if (instance == null) {
            instance = new Branch();
        }
        return instance;
    }

    public static synchronized Branch getInstance(Context context) {
        return getAutoInstance(context);
    }

    public boolean initSession(BranchReferralInitListener callback) {
        if (callback != null) {
            // Called at once, before initSession returns; the library answers asynchronously.
            callback.onInitFinished(new JSONObject(), null);
        }
        return true;
    }
}
