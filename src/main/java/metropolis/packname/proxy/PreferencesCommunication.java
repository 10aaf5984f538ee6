/*
 * Wraps the app's default SharedPreferences in typed getters and setters, one key per value. Each
 * setter commits its own edit straight away. Getters supply defaults when a key was never written:
 * "" for the id, timestamps, token and names, and true for the notification switches and first
 * start. Location defaults to false and the VK user id to -1. The two parking keys are
 * MenuActivity's constants, so both classes use the same entries.
 */
package metropolis.packname.proxy;

import android.content.Context;
import android.content.SharedPreferences;
import android.preference.PreferenceManager;

import metropolis.packname.MenuActivity;

/**
 * Values kept between starts, in the application's default SharedPreferences. Every instance
 * reads and writes the same store. A String set to null reads back as its default.
 */
public class PreferencesCommunication {

	/**
	 * These strings are the names stored on the device; changing one loses the value already saved
	 * under the old name.
	 */
	private static final String KEY_DEVICE_ID = "device_id";
	private static final String KEY_TS_CATALOG = "ts_catalog";
	private static final String KEY_TS_CINEMA = "ts_cinema";
	private static final String KEY_NOTIFICATION_FAVORITE_DISCOUNT = "notification_favorite_discount";
	private static final String KEY_NOTIFICATION_FAVORITE_EVENT = "notification_favorite_event";
	private static final String KEY_NOTIFICATION_NEWS = "notification_news";
	private static final String KEY_NOTIFICATION_ALL_TENANTS_DISCOUNT = "notification_all_tenants_discount";
	private static final String KEY_NOTIFICATION_ALL_TENANTS_EVENT = "notification_all_tenants_event";
	private static final String KEY_VKONTAKTE_ACCESS_TOKEN = "vkontakte_access_token";
	private static final String KEY_VKONTAKTE_USER_ID = "vkontakte_user_id";
	private static final String KEY_VKONTAKTE_NAME = "vkontakte_name";
	private static final String KEY_TWITTER_NAME = "twitter_name";
	private static final String KEY_FACEBOOK_NAME = "facebook_name";
	private static final String KEY_LOCATION = "location";
	private static final String KEY_FIRST_START = "first_start";

	/**
	 * Four digits, as EnterParkingViewFragment reads them one by one.
	 */
	private static final String DEFAULT_PARKING_NUMBER = "0000";

	private SharedPreferences preferences;

	public PreferencesCommunication(Context context) {
		preferences = PreferenceManager.getDefaultSharedPreferences(context);
	}

	private void putString(String key, String value) {
		// commit writes synchronously, so a get made right after the setter returns sees the new
		// value.
		preferences.edit().putString(key, value).commit();
	}

	private void putBoolean(String key, boolean value) {
		preferences.edit().putBoolean(key, value).commit();
	}

	/**
	 * "" while the device has no id from the server.
	 */
	public String getDeviceId() {
		// Returns "" until setDeviceId has stored the server's id.
		return preferences.getString(KEY_DEVICE_ID, "");
	}

	public void setDeviceId(String deviceId) {
		putString(KEY_DEVICE_ID, deviceId);
	}

	/**
	 * "" until the first start stores a catalog timestamp.
	 */
	public String getTSCatalog() {
		return preferences.getString(KEY_TS_CATALOG, "");
	}

	public void setTSCatalog(String ts) {
		putString(KEY_TS_CATALOG, ts);
	}

	public String getTSCinema() {
		return preferences.getString(KEY_TS_CINEMA, "");
	}

	public void setTSCinema(String ts) {
		putString(KEY_TS_CINEMA, ts);
	}

	public boolean isNatificationFavoriteDiscount() {
		// The notification switches default to on, so a new install gets every kind of
		// notification until the user turns one off.
		return preferences.getBoolean(KEY_NOTIFICATION_FAVORITE_DISCOUNT, true);
	}

	public void setNatificationFavoriteDiscount(boolean flag) {
		putBoolean(KEY_NOTIFICATION_FAVORITE_DISCOUNT, flag);
	}

	public boolean isNatificationFavoriteEvent() {
		return preferences.getBoolean(KEY_NOTIFICATION_FAVORITE_EVENT, true);
	}

	public void setNatificationFavoriteEvent(boolean flag) {
		putBoolean(KEY_NOTIFICATION_FAVORITE_EVENT, flag);
	}

	public boolean isNatificationNews() {
		return preferences.getBoolean(KEY_NOTIFICATION_NEWS, true);
	}

	public void setNatificationNews(boolean flag) {
		putBoolean(KEY_NOTIFICATION_NEWS, flag);
	}

	public boolean isNatificationAllTenantsDiscount() {
		return preferences.getBoolean(KEY_NOTIFICATION_ALL_TENANTS_DISCOUNT, true);
	}

	public void setNatificationAllTenantsDiscount(boolean flag) {
		putBoolean(KEY_NOTIFICATION_ALL_TENANTS_DISCOUNT, flag);
	}

	public boolean isNatificationAllTenantsEvent() {
		return preferences.getBoolean(KEY_NOTIFICATION_ALL_TENANTS_EVENT, true);
	}

	public void setNatificationAllTenantsEvent(boolean flag) {
		putBoolean(KEY_NOTIFICATION_ALL_TENANTS_EVENT, flag);
	}

	/**
	 * A non-empty token means the user is signed in to VK.
	 */
	public String getVkontakteAccessTokens() {
		return preferences.getString(KEY_VKONTAKTE_ACCESS_TOKEN, "");
	}

	public void setVkontakteAccessToken(String token) {
		putString(KEY_VKONTAKTE_ACCESS_TOKEN, token);
	}

	/**
	 * -1 when no user is signed in, as logOut stores it.
	 */
	public long getVkontakteUserID() {
		// Stored with putLong and read with getLong; reading this key as an int would throw a
		// ClassCastException.
		return preferences.getLong(KEY_VKONTAKTE_USER_ID, -1);
	}

	public void setVkontakteUserID(long userId) {
		preferences.edit().putLong(KEY_VKONTAKTE_USER_ID, userId).commit();
	}

	/**
	 * The names below are "" while signed out of that network.
	 */
	public String getVkontakteName() {
		return preferences.getString(KEY_VKONTAKTE_NAME, "");
	}

	public void setVkontakteName(String name) {
		putString(KEY_VKONTAKTE_NAME, name);
	}

	public String getTwitterName() {
		return preferences.getString(KEY_TWITTER_NAME, "");
	}

	public void setTwitterName(String name) {
		putString(KEY_TWITTER_NAME, name);
	}

	public String getFacebookName() {
		return preferences.getString(KEY_FACEBOOK_NAME, "");
	}

	public void setFacebookName(String name) {
		putString(KEY_FACEBOOK_NAME, name);
	}

	/**
	 * Whether the user allowed the use of the location.
	 */
	public boolean isLocation() {
		return preferences.getBoolean(KEY_LOCATION, false);
	}

	public void setLocation(boolean flag) {
		putBoolean(KEY_LOCATION, flag);
	}

	public boolean isFirstStart() {
		// True until setFirstStart(false) is stored, so a fresh install, or one whose data was
		// cleared, counts as a first start.
		return preferences.getBoolean(KEY_FIRST_START, true);
	}

	public void setFirstStart(boolean flag) {
		putBoolean(KEY_FIRST_START, flag);
	}

	public String getParkingNumber() {
		// With nothing saved this returns "0000", so a digit-by-digit reader still finds four
		// characters.
		return preferences.getString(MenuActivity.KEY_PARKING_NUMBER, DEFAULT_PARKING_NUMBER);
	}

	/**
	 * Index into EnterParkingViewFragment.countriesArray; 0 by default.
	 */
	public int getParkingCountryId() {
		// Stored by setParking with putInt under the same key, so it is read back with getInt.
		return preferences.getInt(MenuActivity.KEY_PARKING_COUNTRY, 0);
	}

	public void setParking(int countryId, String number) {
		// Both values go in one edit and one commit, so a reader never sees a new country paired
		// with an old number.
		preferences.edit()
				.putInt(MenuActivity.KEY_PARKING_COUNTRY, countryId)
				.putString(MenuActivity.KEY_PARKING_NUMBER, number)
				.commit();
	}
}
