package com.lormedor.common.prefs;

import android.content.Context;
import android.content.SharedPreferences;

/**
 * Base class for the app's SharedPreferences wrappers
 */
public abstract class BasePrefs {
    /**
     * Shared by subclasses; every read and write goes through this instance.
     */
    protected final SharedPreferences mPrefs;

    /* PREFERENCE CONSTANTS */
    protected final String PREFS_VERSION_KEY = "prefs_version";

    /**
     * MODE_PRIVATE keeps the file readable only by this app; one file exists per sharedPrefsName.
     */
    public BasePrefs(Context context, String sharedPrefsName) {
        mPrefs = context.getSharedPreferences(sharedPrefsName, Context.MODE_PRIVATE);
    }

    /**
     * @return The name of the SharedPreferences to initialize
     */
    public abstract String getSharedPreferencesName();
}
