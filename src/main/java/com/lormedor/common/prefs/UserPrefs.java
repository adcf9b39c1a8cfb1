package com.lormedor.common.prefs;

import android.content.Context;

/**
 * Shared preferences holding the user key, venue ID and FCM token
 */
public class UserPrefs extends BasePrefs {

    /* PREFERENCE CONSTANTS */
    private final int PREFS_VERSION = 0;
	private final String PREF_USER_KEY_KEY = "UserKey";
	private final String PREF_VENUE_ID_KEY= "VenueID";
	// When the venue ID was set - milliSeconds since epoch
	private final String PREF_VENUE_ID_LAST_SET = "venue_id_last_set";
	// When the venue ID was cleared - milliSeconds since epoch
	private final String PREF_VENUE_ID_LAST_CLEAR = "venue_id_last_CLEAR";
	private final String PREF_FCM_TOKEN = "fcmToken";
	public static final String PREF_NOTIFICATION_NOW_PLAYING = "NotificationNowPlaying";
	public static final String PREF_NOTIFICATIONS_SONG_PLAYS = "NotificationSongPlays";
	public static final String PREF_NOTIFICATIONS_SONG_LIKE = "NotificationSongLike";
	public static final String PREF_NOTIFICATION_FAVORITE_ENTERS = "NotificationFavoriteEnters";

	private final String mSharedPrefsName;

	public UserPrefs(Context context, String sharedPrefsName) {
		super(context, sharedPrefsName);
        mSharedPrefsName = sharedPrefsName;

        // A missing version reads as 0, which equals PREFS_VERSION, so a fresh install is not
        // cleared; raising PREFS_VERSION wipes every stored value once.
        int oldPrefVersion = mPrefs.getInt(PREFS_VERSION_KEY, 0);
        if(oldPrefVersion != PREFS_VERSION) {
            clearOutdatedPrefs();
        }
	}

    /**
     * Clears the outdated prefs and sets the prefs version to the current value
     */
    private void clearOutdatedPrefs(){
        // Clear and version write share one commit, so the version is stored even though
        // everything else is erased.
        mPrefs.edit().clear().putInt(PREFS_VERSION_KEY, PREFS_VERSION).apply();
    }

    private void setVenueIDLastClear() {
		mPrefs.edit().putLong(PREF_VENUE_ID_LAST_CLEAR, System.currentTimeMillis()).apply();
	}

	private void setVenueIDLastSet() {
		mPrefs.edit().putLong(PREF_VENUE_ID_LAST_SET, System.currentTimeMillis()).apply();
	}

	public void clearUserKey() {
		mPrefs.edit().remove(PREF_USER_KEY_KEY).apply();
	}

	/**
	 * Records the clear time as well, so getVenueIDLastClear reflects the latest removal.
	 */
	public void clearVenueID() {
		mPrefs.edit().remove(PREF_VENUE_ID_KEY).apply();
		setVenueIDLastClear();
	}

	public String getFCMToken() {
		return mPrefs.getString(PREF_FCM_TOKEN, null);
	}

    @Override
    public String getSharedPreferencesName() {
        return mSharedPrefsName;
    }

    public String getUserKey() {
		return mPrefs.getString(PREF_USER_KEY_KEY, null);
	}

	/**
	 * @return the set venue identification or zero if not set
	 */
	public int getVenueID() {
		// Zero means unset, so a real venue ID of 0 cannot be told apart from no venue.
		return mPrefs.getInt(PREF_VENUE_ID_KEY, 0);
	}

	public long getVenueIDLastClear() {
		// Returns 0 when the venue ID was never cleared.
		return mPrefs.getLong(PREF_VENUE_ID_LAST_CLEAR, 0);
	}

	public long getVenueIDLastSet() {
		return mPrefs.getLong(PREF_VENUE_ID_LAST_SET, 0);
	}

	public boolean hasFCMToken() {
		return mPrefs.getString(PREF_FCM_TOKEN, null) != null;
	}

	/**
	 * Checks to see if there is a non-null user key value saved
	 *
	 * @return TRUE if there is a user key saved in preferences, FALSE otherwise
	 */
	public boolean hasUserKey() {
		// A stored null is removed by the editor, so this is false after saving a null key.
		return mPrefs.getString(PREF_USER_KEY_KEY, null) != null;
	}

	public void saveFCMToken(String token) {
        mPrefs.edit().putString(PREF_FCM_TOKEN, token).apply();
    }

	public void saveUserKey(final String userKey) {
        mPrefs.edit().putString(PREF_USER_KEY_KEY, userKey).apply();
    }

	/**
	 * The set time is written in a second edit after the ID, so the two are not applied
	 * atomically.
	 */
	public void saveVenueID(final int venueID) {
        mPrefs.edit().putInt(PREF_VENUE_ID_KEY, venueID).apply();
        setVenueIDLastSet();
    }
}
