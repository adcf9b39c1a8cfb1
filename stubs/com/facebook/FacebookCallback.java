// Stand-in for the Facebook Android SDK (com.facebook.android:facebook-core): result callback.
package com.facebook;

public interface FacebookCallback<RESULT> {
    void onSuccess(RESULT result);

    void onCancel();

    void onError(FacebookException error);
}
