/*
 * Keeps login, session, user and push-registration values through SimpleLocalStorage, each under a
 * fixed key. All state is process-wide and static. setApplicationContext must be called before any
 * getter or setter, because every call passes sApplicationContext to the storage layer.
 * Api.APIHandler clears the access token with setAccessToken(null) when a session ends. Remembered
 * login emails are kept as one semicolon-delimited string that addAutoCompleteSave appends to and
 * getAutoCompleteSave splits.
 */
package com.galvinia.flagbageasy.master.utils;

import android.content.Context;
import android.text.TextUtils;

import java.util.regex.Pattern;

/**
 * 
 * <pre>
 * The set and get to common pref 
 * </pre>
 */
@SuppressWarnings("unused")
public class AppPref {
	
	private static Context sApplicationContext;
	
	public static void setApplicationContext(Context _mContext){
		sApplicationContext = _mContext;
	}
	
	/**
	 * Mapping the simple Key Value for saving the fixed Data
	 */
	private static final String FIXED_ACCESSTOKEN = "FIXED_ACCESSTOKEN";
	/**
	 * These key strings are the persisted identifiers; renaming one loses any value saved under
	 * the old key.
	 */
	private static final String FIXED_USER_TYPE = "FIXED_USER_TYPE";
	private static final String FIXED_USER_NAME = "FIXED_USER_NAME";
	private static final String FIXED_ACTION_CODE = "FIXED_ACTION_CODE";
	
	private static final String FIXED_LOGIN_EMAIL = "FIXED_LOGIN_EMAIL";
	private static final String FIXED_LOGIN_PWD = "FIXED_LOGIN_PWD";
	private static final String FIXED_LOGIN_EMAIL_AUTO_COMPLETE = "FIXED_LOGIN_EMAIL_AUTO_COMPLETE";
	
	// The gcm saving
	private static final String FIXED_GCMID = "FIXED_GCMID";
	private static final String FIXED_GCMVERSION = "FIXED_GCMVERSION";
	private static final String FIXED_GCMEXPIRATION_TIME  = "FIXED_GCMEXPIRATION_TIME";
	
	private static final String FIXED_FIRST_REGISTER = "FIXED_FIRST_REGISTER";

	public static void setAccessToken (String _accessToken){
		SimpleLocalStorage.putString(sApplicationContext, FIXED_ACCESSTOKEN, _accessToken);
	}
	
	public static String getAccessToken(){
		return SimpleLocalStorage.getString(sApplicationContext, FIXED_ACCESSTOKEN);
	}
	
	public static void setUserType (int userType) {
		SimpleLocalStorage.putInt(sApplicationContext, FIXED_USER_TYPE, userType);
	}
	
	public static int getUserType() {
		return SimpleLocalStorage.getInt(sApplicationContext, FIXED_USER_TYPE);
	}
	
	public static void setUserName (String userName) {
		SimpleLocalStorage.putString(sApplicationContext, FIXED_USER_NAME, userName);
	}
	
	public static String getUserName () {
		return SimpleLocalStorage.getString(sApplicationContext, FIXED_USER_NAME);
	}
	
	public static void setActionCode (int actionCode) {	
		SimpleLocalStorage.putInt(sApplicationContext, FIXED_ACTION_CODE, actionCode);	
	}
	
	public static int getActionCode () {
		return SimpleLocalStorage.getInt(sApplicationContext, FIXED_ACTION_CODE);
	}
	
	public static void setLoginEmail (String userName) {	
		SimpleLocalStorage.putString(sApplicationContext, FIXED_LOGIN_EMAIL, userName);	
	}
	
	public static String getLoginEmail () {
		return SimpleLocalStorage.getString(sApplicationContext, FIXED_LOGIN_EMAIL );
	}
	
	public static void setLoginPwd (String pwd) {	
		SimpleLocalStorage.putString(sApplicationContext, FIXED_LOGIN_PWD, pwd);	
	}
	
	public static String getLoginPwd () {
		return SimpleLocalStorage.getString(sApplicationContext, FIXED_LOGIN_PWD);
	}
	
	public static void addAutoCompleteSave (String userName) {	
		// The stored format is ";a;b;", with a delimiter on both sides of every entry. On the
		// first save, a missing or empty value becomes ";a;"; saving "b" next gives ";a;b;". The
		// check wraps the name in delimiters, so "a" does not count as present just because ";ba;"
		// is stored, and saving "a" again leaves the value unchanged.
		if(TextUtils.isEmpty(SimpleLocalStorage.getString(sApplicationContext, FIXED_LOGIN_EMAIL_AUTO_COMPLETE)))
			SimpleLocalStorage.putString(sApplicationContext, FIXED_LOGIN_EMAIL_AUTO_COMPLETE, ";"+userName+";");
		else {
			String currentSave = SimpleLocalStorage.getString(sApplicationContext, FIXED_LOGIN_EMAIL_AUTO_COMPLETE);
			if(!currentSave.contains(";"+userName+";"))
				SimpleLocalStorage.putString(sApplicationContext, FIXED_LOGIN_EMAIL_AUTO_COMPLETE, currentSave+userName+";");
		}
	}
	
	public static String[] getAutoCompleteSave () {
		String[] saves = null;
		// Returns null when nothing is stored. For values written by addAutoCompleteSave, the
		// leading delimiter makes the first element an empty string: ";a;b;" splits into ["", "a",
		// "b"], and split drops the trailing empty piece.
		if(SimpleLocalStorage.getString(sApplicationContext, FIXED_LOGIN_EMAIL_AUTO_COMPLETE ) == null)
			return null;
		else
			saves = SimpleLocalStorage.getString(sApplicationContext, FIXED_LOGIN_EMAIL_AUTO_COMPLETE).split(Pattern.quote(";"));
		return saves;
	}
	
	public static void setGcmRegisterId(String _gcmId){
		SimpleLocalStorage.putString(sApplicationContext, FIXED_GCMID, _gcmId);
	}
	
	public static void setGcmAppVersion(int _appVersionCode) {
		SimpleLocalStorage.putInt(sApplicationContext, FIXED_GCMVERSION, _appVersionCode);
	}
	
	public static void setGcmExpirationTime(long _millisecond) {
		SimpleLocalStorage.putLong(sApplicationContext, FIXED_GCMEXPIRATION_TIME, _millisecond);
	}
	
	public static String getGcmRegisterId() {
		return SimpleLocalStorage.getString(sApplicationContext, FIXED_GCMID);
	}
	
	public static int getGcmAppVersion() {
		return SimpleLocalStorage.getInt(sApplicationContext, FIXED_GCMVERSION);
	}
	
	public static long getGcmExpirationTime() {
		return SimpleLocalStorage.getLong(sApplicationContext, FIXED_GCMEXPIRATION_TIME);
	}
	
	public static void setJustReg(boolean _isJustReg) {
		SimpleLocalStorage.putBoolean(sApplicationContext, FIXED_FIRST_REGISTER, _isJustReg);
	}
	
	public static boolean isJustReg() {
		return SimpleLocalStorage.getBoolean(sApplicationContext, FIXED_FIRST_REGISTER);
	}
	
}
