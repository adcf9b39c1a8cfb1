/*
 * Stores venue settings (user key, venue id, FCM token) in the named file on top of UserPrefs,
 * using the inherited mPrefs. Setting or clearing the venue id also records the current time under
 * a separate key. The constructor wipes the file when its stored version differs from
 * prefsVersion.
 */
package com.lormedor.common.prefs;

import android.content.Context;

public class VenuePrefs extends UserPrefs {
	/**
	 * This equals getInt's default of 0, so a file with no version stored is kept; only a file
	 * holding a non-zero version is cleared.
	 */
	private final int prefsVersion = 0;

	private final String sharedPrefsName;

	private final String userKey = "UserKey";
	private final String venueIdKey = "VenueID";
	private final String venueIdSetTime = "venue_id_last_set";
	private final String venueIdClearTime = "venue_id_last_CLEAR";
	private final String fcmTokenKey = "fcmToken";

	public VenuePrefs(Context context, String sharedPrefsName) {
		super(context, sharedPrefsName);

		this.sharedPrefsName = sharedPrefsName;

		if (prefsVersion != mPrefs.getInt(PREFS_VERSION_KEY, 0)) {
			clearOutdatedPrefs();
		}
	}

	private void clearOutdatedPrefs() {
		mPrefs.edit().clear().putInt(PREFS_VERSION_KEY, prefsVersion).apply();
	}

	private void recordVenueIdCleared() {
		mPrefs.edit().putLong(venueIdClearTime, System.currentTimeMillis()).apply();
	}

	private void recordVenueIdSet() {
		mPrefs.edit().putLong(venueIdSetTime, System.currentTimeMillis()).apply();
	}

	public void clearUserKey() {
		mPrefs.edit().remove(userKey).apply();
	}

	public void clearVenueId() {
		mPrefs.edit().remove(venueIdKey).apply();
		recordVenueIdCleared();
	}

	public String getFcmToken() {
		return mPrefs.getString(fcmTokenKey, null);
	}

	public String getUserKey() {
		return mPrefs.getString(userKey, null);
	}

	/**
	 * 0 means no venue id is stored.
	 */
	public int getVenueId() {
		return mPrefs.getInt(venueIdKey, 0);
	}

	public long getVenueIdSetTime() {
		return mPrefs.getLong(venueIdSetTime, 0);
	}

	public boolean hasUserKey() {
		return mPrefs.getString(userKey, null) != null;
	}

	public void setFcmToken(String fcmToken) {
		mPrefs.edit().putString(fcmTokenKey, fcmToken).apply();
	}

	public void setVenueId(int venueId) {
		mPrefs.edit().putInt(venueIdKey, venueId).apply();
		recordVenueIdSet();
	}

}
