/*
 * Wraps each server endpoint as a static method that builds RequestParams, adds the stored access
 * token where needed, and wraps the caller's ApiCallBack in an APIHandler. Every endpoint here
 * except checkConnection goes through the gated wsPost, so it waits for a connection check and an
 * offline-data flush. logoutAction fires the logout request, clears the token right away, and
 * restarts the app without waiting for the server.
 */
package com.galvinia.flagbageasy.master.controller;

import android.app.Activity;

import com.galvinia.flagbageasy.master.FlagBagEasyApplication;
import com.galvinia.flagbageasy.master.utils.Api;
import com.galvinia.flagbageasy.master.utils.Api.APIHandler;
import com.galvinia.flagbageasy.master.utils.Api.ApiCallBack;
import com.galvinia.flagbageasy.master.utils.AppPref;
import com.galvinia.flagbageasy.master.utils.CryptoHelper;
import com.loopj.android.http.RequestParams;

public class ConnectionController extends BaseController {
	
	/**
	 * This is the connection probe used by BaseController.wsPost, so it must use wsPostNoCheck to
	 * avoid recursing into itself.
	 */
	public static void checkConnection(ApiCallBack cb) {
		RequestParams params = new RequestParams();
		params.put("token", AppPref.getAccessToken());
		wsPostNoCheck(Api.getApiUrl("checkConnection"), params, new APIHandler(cb));		
	}
	
	public static void checkAndroidVersion(ApiCallBack cb) {
		RequestParams params = new RequestParams();
		// An empty params object is still passed so the request takes the gated overload and not
		// the unchecked one without params.
		wsPost(Api.getApiUrl("checkAndroidVersion"), params , new APIHandler(cb));	
	}
	
	public static void login(String userName, String userPass, ApiCallBack cb) {
		RequestParams params = new RequestParams();
		params.add("email", userName);
		// The password is sent hashed with CryptoHelper.md5, not as plain text.
		params.add("password", CryptoHelper.md5(userPass));
		wsPost(Api.getApiUrl("loginMobile"), params, new APIHandler(cb));
	}
	
	public static void getStationList(String eventID, ApiCallBack cb) {
		RequestParams params = new RequestParams();
		params.add("eventID", eventID);
		params.add("token", AppPref.getAccessToken());
		// The server response is expected to hold a "stations" array, which EventListAdapter
		// parses into the station list.
		wsPost(Api.getApiUrl("getStationList"), params, new APIHandler(cb));
	}
	
	public static void getStationDetail(String stationID, ApiCallBack cb) {
		RequestParams params = new RequestParams();
		params.add("token", AppPref.getAccessToken());
		params.add("stationID", stationID);
		wsPost(Api.getApiUrl("getStationDetail"), params, new APIHandler(cb));
	}
	
	public static void logout(ApiCallBack cb) {
		RequestParams params = new RequestParams();
		params.add("token", AppPref.getAccessToken());
		wsPost(Api.getApiUrl("logoutMobile"), params, new APIHandler(cb));
	}
	
	public static void logoutAction(Activity activity) {
		// logout reads the token into its params before the next line clears it. The request is
		// sent with a default ApiCallBack, so its outcome is not awaited.
		logout(new ApiCallBack());	
		AppPref.setAccessToken(null);
		// The app restarts immediately, whether or not the server has processed the logout.
		FlagBagEasyApplication.restartApp(activity);
	}
}
