// Stand-in for the Facebook Android SDK (com.facebook.android:facebook-core): SDK start-up. The real SDK calls Facebook's servers on start, so it is not used here.
package com.facebook;

import android.content.Context;

public final class FacebookSdk {

    private static Context applicationContext;

    private FacebookSdk() {
    }

    /** Keeps the application context; nothing is fetched. */
    public static synchronized void sdkInitialize(Context context) {
        applicationContext = context.getApplicationContext() != null ? context.getApplicationContext() : context;
    }

    public static synchronized boolean isInitialized() {
        return applicationContext != null;
    }

    /**
     * Null before sdkInitialize; the SDK throws instead.
     */
    public static Context getApplicationContext() {
        return applicationContext;
    }
}
