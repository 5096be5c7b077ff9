/*
 * Stores typed values in one private SharedPreferences file, looked up again by name on each call.
 * Writes use apply, which updates the in-memory copy at once and saves to disk in the background.
 */
package com.galvinia.flagbageasy.master.utils;

import android.content.Context;
import android.content.SharedPreferences;

/**
 * <pre>
 * Simple key value saving in the app's SharedPreferences.
 * A key never saved gives null, -1 or false.
 * </pre>
 */
public class SimpleLocalStorage {

	/**
	 * Every key shares this one file, so reading a key as a type other than the one stored throws
	 * ClassCastException.
	 */
	private static final String PREF_NAME = "FlagBagEasy";

	private static SharedPreferences getPref(Context _context) {
		return _context.getSharedPreferences(PREF_NAME, Context.MODE_PRIVATE);
	}

	public static void putString(Context _context, String _key, String _value) {
		getPref(_context).edit().putString(_key, _value).apply();
	}

	public static String getString(Context _context, String _key) {
		return getPref(_context).getString(_key, null);
	}

	public static void putInt(Context _context, String _key, int _value) {
		getPref(_context).edit().putInt(_key, _value).apply();
	}

	public static int getInt(Context _context, String _key) {
		// A stored -1 reads the same as a key never saved, and getLong below behaves the same way.
		return getPref(_context).getInt(_key, -1);
	}

	public static void putLong(Context _context, String _key, long _value) {
		getPref(_context).edit().putLong(_key, _value).apply();
	}

	public static long getLong(Context _context, String _key) {
		return getPref(_context).getLong(_key, -1);
	}

	public static void putBoolean(Context _context, String _key, boolean _value) {
		getPref(_context).edit().putBoolean(_key, _value).apply();
	}

	public static boolean getBoolean(Context _context, String _key) {
		// A stored false likewise can't be told from a missing key.
		return getPref(_context).getBoolean(_key, false);
	}
}
