/*
 * Base for prefs wrappers: it opens the named SharedPreferences file once in private mode and
 * gives subclasses that file and the shared version key.
 */
package com.lormedor.common.prefs;

import android.content.Context;
import android.content.SharedPreferences;

public abstract class SharedPrefsBase {

	protected final String PREFS_VERSION_KEY = "prefs_version";

	protected final SharedPreferences mPrefs;

	public SharedPrefsBase(Context context, String sharedPrefsName) {
		mPrefs = context.getSharedPreferences(sharedPrefsName, Context.MODE_PRIVATE);
	}

}
