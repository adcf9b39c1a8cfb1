/*
 * Keeps app-wide settings in one named SharedPreferences file. Simple values are stored directly,
 * while accounts, beacon sets, URL dictionaries and theme maps are written as Gson JSON and read
 * back through LormedorGson.parseOrNull, using the class or TypeToken they were saved with. The
 * constructor compares a stored version number with PREFS_VERSION and wipes the file on a
 * mismatch, so every other method works on a file of the current version. getAccount falls back to
 * an older user entry, which is deleted the first time it is read. All writes use apply, so they
 * return before the data reaches disk.
 */
package com.lormedor.common.prefs;

import android.content.Context;

import com.google.gson.reflect.TypeToken;
import com.lormedor.common.retrofit.LormedorGson;
import com.lormedor.common.retrofit.data.UrlDictEntry;
import com.lormedor.common.retrofit.data.go.Account;
import com.lormedor.common.retrofit.data.go.Beacon;
import com.lormedor.common.retrofit.data.go.User;
import com.lormedor.common.retrofit.data.talsalia.TalsaLiaTheme;

import com.google.gson.Gson;

import java.util.HashSet;
import java.util.Map;

public class AppPrefs extends SharedPrefsBase {
	/**
	 * Raising this value wipes the whole file once, on the next construction. The stored value is
	 * read with a default of 0, so a file with no version saved also counts as outdated.
	 */
	private final int PREFS_VERSION = 1;

	private final String mSharedPrefsName;

	private final String REFERRAL_KEY = "referral_string";
	private final String PREF_URL_DICT = "url_dict";
	private final String PREF_PLAYER_VENUE_ID = "player_venue_id";
	private final String PREF_PLAYER_ID = "player_id";
	private final String PREF_LAST_CHECKED_CHECKPOINTS = "lastCheckedCheckpoints";
	private final String PREF_TALSALIA_APPEARANCE = "talsaliaAppearance";
	private final String PREF_HAS_GOOGLE_PAY = "has_google_pay";
	private final String PREF_BEACON_LIST = "beacon_list";
	private final String PREF_BEACON_LIST_LAST_UPDATED = "beacon_list_age";

	private final String PREF_USER = "user";
	private final String PREF_ACCOUNT = "account";

	private Gson mGson;

	public AppPrefs(Context context, String sharedPrefsName) {
		super(context, sharedPrefsName);

		mGson = new Gson();

		mSharedPrefsName = sharedPrefsName;

		// On a fresh file getInt returns 0, and 0 != 1, so the clear runs and stores 1; later
		// constructions read 1 and keep the data.
		if (PREFS_VERSION != mPrefs.getInt(PREFS_VERSION_KEY, 0)) {
			clearOutdatedPrefs();
		}
	}

	private void clearOutdatedPrefs() {
		// Android applies clear() before the puts of the same edit, so the new version number
		// survives the wipe.
		mPrefs.edit().clear().putInt(PREFS_VERSION_KEY, PREFS_VERSION).apply();
	}

	private User getUser() {
		String userJson = mPrefs.getString(PREF_USER, null);

		User user = LormedorGson.INSTANCE.parseOrNull(userJson, User.class);
		// The entry is removed whether or not it parsed, so only the first caller ever gets this
		// user.
		mPrefs.edit().remove(PREF_USER).apply();

		return user;
	}

	private void setBeaconListLastUpdated() {
		mPrefs.edit().putLong(PREF_BEACON_LIST_LAST_UPDATED, System.currentTimeMillis()).apply();
	}

	public void clearPlayerVenueId() {
		mPrefs.edit().remove(PREF_PLAYER_VENUE_ID).apply();
	}

	public void clearReferralString() {
		mPrefs.edit().remove(REFERRAL_KEY).apply();
	}

	public Account getAccount() {
		String accountJson = mPrefs.getString(PREF_ACCOUNT, null);
		Account account = LormedorGson.INSTANCE.parseOrNull(accountJson, Account.class);

		// The Account built from the user is not saved here, and the user entry is already gone,
		// so a caller must pass it to saveAccount to keep it past this call.
		if (account == null) {
			User user = getUser();
			if (user != null) account = new Account(user, null, null, null);
		}

		return account;
	}

	public HashSet<Beacon> getBeaconList() {
		String beaconListJson = mPrefs.getString(PREF_BEACON_LIST, null);
		// The anonymous TypeToken subclass keeps the generic element type, which HashSet.class
		// alone would not carry.
		java.lang.reflect.Type beaconListType = new TypeToken<HashSet<Beacon>>() {}.getType();
		return LormedorGson.INSTANCE.parseOrNull(beaconListJson, beaconListType);
	}

	public long getBeaconListLastUpdated() {
		return mPrefs.getLong(PREF_BEACON_LIST_LAST_UPDATED, 0);
	}

	public Map<String, UrlDictEntry> getImageUrlDict() {
		String urlDictJson = mPrefs.getString(PREF_URL_DICT, null);
		java.lang.reflect.Type urlDictType = new TypeToken<Map<String, UrlDictEntry>>() {}.getType();
		return LormedorGson.INSTANCE.parseOrNull(urlDictJson, urlDictType);
	}

	public Map<String, TalsaLiaTheme> getTalsaLiaAppearance() {
		String talsaLiaJson = mPrefs.getString(PREF_TALSALIA_APPEARANCE, null);
		return LormedorGson.INSTANCE.parseOrNull(talsaLiaJson, new TypeToken<Map<String, TalsaLiaTheme>>() {}.getType());
	}

	public String getPlayerId() {
		// Unlike the other string getters, a missing player id yields an empty string rather than
		// null.
		return mPrefs.getString(PREF_PLAYER_ID, "");
	}

	public String getPlayerVenueId() {
		return mPrefs.getString(PREF_PLAYER_VENUE_ID, null);
	}

	public String getReferralString() {
		return mPrefs.getString(REFERRAL_KEY, null);
	}

	public String getSharedPreferencesName() {
		return mSharedPrefsName;
	}

	public boolean hasGooglePay() {
		return mPrefs.getBoolean(PREF_HAS_GOOGLE_PAY, false);
	}

	/**
	 * True as soon as any value was saved, even one that later fails to parse in
	 * getTalsaLiaAppearance.
	 */
	public Boolean hasTalsaLiaAppearance() {
		return mPrefs.contains(PREF_TALSALIA_APPEARANCE);
	}

	public void saveAccount(Account account) {
		// Passing null deletes the saved account instead of storing a JSON null.
		if (account != null) {
			String accountJson = mGson.toJson(account);
			mPrefs.edit().putString(PREF_ACCOUNT, accountJson).apply();
		} else {
			mPrefs.edit().remove(PREF_ACCOUNT).apply();
		}
	}

	public void saveImageUrlDict(Map<String, UrlDictEntry> imageUrlDict) {
		String json = mGson.toJson(imageUrlDict);
		mPrefs.edit().putString(PREF_URL_DICT, json).apply();
	}

	public void saveTalsaLiaAppearance(Map<String, TalsaLiaTheme> talsaLiaTheme) {
		String json = mGson.toJson(talsaLiaTheme);
		mPrefs.edit().putString(PREF_TALSALIA_APPEARANCE, json).apply();
	}

	public void savePlayerId(String playerId) {
		mPrefs.edit().putString(PREF_PLAYER_ID, playerId).apply();
	}

	public void savePlayerVenueId(String playerVenueId) {
		mPrefs.edit().putString(PREF_PLAYER_VENUE_ID, playerVenueId).apply();
	}

	public void setBeaconList(HashSet<Beacon> beaconList) {
		mPrefs.edit().putString(PREF_BEACON_LIST, mGson.toJson(beaconList)).apply();
		// The time is stamped in a second edit after the list is written; getBeaconListLastUpdated
		// returns 0 until the first list is saved.
		setBeaconListLastUpdated();
	}

	public void setHasGooglePay(boolean success) {
		mPrefs.edit().putBoolean(PREF_HAS_GOOGLE_PAY, success).apply();
	}

	public void setLastCheckCheckpoints() {
		mPrefs.edit().putLong(PREF_LAST_CHECKED_CHECKPOINTS, System.currentTimeMillis()).apply();
	}

	public void setReferralString(String referralString) {
		mPrefs.edit().putString(REFERRAL_KEY, referralString).apply();
	}

	public boolean shouldCheckCheckpoints() {
		// The window is 3 × 24 × 3600 × 1000 = 259,200,000 ms, which is three days and fits in an
		// int. With no stamp saved, the default of 0 makes the difference the full current time,
		// so the first check is always due.
		return System.currentTimeMillis() - mPrefs.getLong(PREF_LAST_CHECKED_CHECKPOINTS, 0) >= (3 * 24 * 3600 * 1000);
	}
}
