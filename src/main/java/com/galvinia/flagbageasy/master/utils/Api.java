/*
 * Wraps one shared loopj AsyncHttpClient for JSON calls to the backend and turns the replies into
 * callback calls. init must run once with a Context before get() returns anything but null, and
 * request URLs come from getApiUrl, which picks the base address from a system property or
 * Setting. Callers pass an APIHandler wrapping an ApiCallBack. The handler unpacks the
 * isSuccess/payload envelope and forwards the payload according to its JSON type. Transport and
 * parse failures become NETWORK_ERROR, and expired or blocked sessions clear the stored token and
 * restart at LoginActivity through the singleton's Context.
 */
package com.galvinia.flagbageasy.master.utils;

import android.content.Context;
import android.content.Intent;
import android.widget.Toast;

import com.galvinia.flagbageasy.R;
import com.galvinia.flagbageasy.master.LoginActivity;
import com.loopj.android.http.AsyncHttpClient;
import com.loopj.android.http.JsonHttpResponseHandler;
import com.loopj.android.http.RequestHandle;
import com.loopj.android.http.RequestParams;

import org.apache.http.Header;
import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * 
 * <pre>
 * Common API, just call the global url there
 * </pre>
 */
@SuppressWarnings("unused")
public class Api {

	/**
	 * Development Base Url
	 */
	private static final String DEVELOPMENT_BASE_URL = "http://dev-api.example/";
	/**
	 * Production Base Url
	 */
	private static final String PRODUCTION_BASE_URL = "https://api.example/";

	/**
	 * Setting that, where set, replaces the address below (runs and tests on this machine).
	 */
	public static final String BASE_URL_PROPERTY = "flagbageasy.baseUrl";

	/**
	 * Change the development / Production variable to that you want.
	 */
	public static String getBaseUrl() {
		// Precedence is a non-null system property first, then USE_PROD_SERVER (true in Setting,
		// so production), then development. The property value is returned unchanged, so it must
		// end with a slash for the appended path to join correctly.
		if (System.getProperty(BASE_URL_PROPERTY) != null) {
			return System.getProperty(BASE_URL_PROPERTY);
		} else if (Setting.USE_PROD_SERVER) {
			return PRODUCTION_BASE_URL;
		} else {
			return DEVELOPMENT_BASE_URL;
		}
	}

	private static final String APPEND_BASE_URL = "api?cmd=";

	public static String getApiUrl(String requestPath) {
		// Result is base + "api?cmd=" + requestPath; for example, requestPath "login" yields the
		// base address followed by api?cmd=login. requestPath is not URL-encoded here.
		return getBaseUrl() + APPEND_BASE_URL + requestPath;
	}
	
	public static String getApiUrlWithoutTimeStamp(String requestPath) {
		return getBaseUrl() + APPEND_BASE_URL + requestPath;
	}
	
	/**
	 * Keys of the JSON envelope that APIHandler.onSuccess reads every reply through.
	 */
	public static final String API_RESP_SUCCESS = "isSuccess";
	public static final String API_RESP_ERROR_CODE = "errorCode";
	public static final String API_RESP_ERROR_MSG = "errorMsg";
	public static final String API_RESP_PAYLOAD = "payload";

	/**
	 * Singleton
	 */
	private static volatile Api sInstance;

	public static void init(Context _context) {
		// Only the first call builds the client. Later calls keep the first Context, which
		// APIHandler also uses for toasts and to start LoginActivity, so pass an application
		// Context here; setApplicationContext replaces it.
		if (sInstance == null) {
			sInstance = new Api(_context);
		}
	}

	public Api(Context _mContext) {

		mContext = _mContext;
		initClient();
	}
	
	public void setApplicationContext(Context _mContext) {
		// Replaces the Context used for new requests and cancellation, and for APIHandler's toasts
		// and login redirect.
		mContext = _mContext;
	}

	/**
	 * if connection time out, retry time.
	 */
	private static final int MAX_RETRY_TIME = 0;
		
	/**
	 * Network Max connection time out
	 */
	private static final int MAX_TIMEOUT = 1000 * 60; // = 1 minute

	private AsyncHttpClient client;

	private Context mContext;

	/**
	 * About The Network
	 */
	private void initClient() {

		client = new AsyncHttpClient();
		client.setMaxConnections(5);
		client.setUserAgent("Android_loopj/0");
		client.setTimeout(MAX_TIMEOUT);
		// A MAX_RETRY_TIME of 0 means a timed-out request is not retried. Both the connect timeout
		// and the socket timeout are 60000 ms.
		client.setMaxRetriesAndTimeout(MAX_RETRY_TIME, MAX_TIMEOUT);
	}

	/**
	 * Returns null until init has run.
	 */
	public static Api get() {
		return sInstance;
	}

	public RequestHandle getJsondata(String url,
			JsonHttpResponseHandler mJsonHttpResponseHandler) {
		// Requests are registered under mContext, which is the key removeAll uses to cancel them.
		return client.get(mContext, url, mJsonHttpResponseHandler);
	}

	public RequestHandle getJsondata(String url, RequestParams params,
			JsonHttpResponseHandler mJsonHttpResponseHandler) {
		return client.get(mContext, url, params, mJsonHttpResponseHandler);
	}

	public RequestHandle postJsonData(String url,
			JsonHttpResponseHandler mJsonHttpResponseHandler) {
		// Unlike the other overloads, this one passes no Context, so removeAll by Context does not
		// reach this request.
		return client.post(url, mJsonHttpResponseHandler);
	}
	
	public RequestHandle postJsonData(String url, RequestParams params,
			JsonHttpResponseHandler mJsonHttpResponseHandler) {
		return client.post(mContext, url, params, mJsonHttpResponseHandler);
	}

	public void removeAll(Context ctx, boolean mayInterruptIfRunning) {
		// With mayInterruptIfRunning true, requests already in flight are interrupted as well;
		// with false, only pending ones are cancelled.
		client.cancelRequests(ctx, mayInterruptIfRunning);
	}

	
		// dummy class for subclass extend
		public static class ApiCallBack implements ApiCallBackInterface {

		/**
		 * Every method is an empty no-op, so a subclass overrides only the outcomes it needs.
		 * APIHandler picks the onSuccess overload from the payload's JSON type and never calls
		 * onSuccess(Object).
		 */
		@Override
		public void onSuccess(String value) {
			
		}

		@Override
		public void onSuccess(Object value) {
			
		}

		@Override
		public void onSuccess(JSONObject jObj) {
			
		}

		@Override
		public void onSuccess(JSONArray jArr) {
			
		}

		@Override
		public void onFail(int errorCode, String errorMsg) {
			
		}
		
	}

	// These interface is a pair with ApiCallBack, it is necessary.
	private interface ApiCallBackInterface {
		public void onSuccess(String value);
		public void onSuccess(Object value);
		public void onSuccess(JSONObject jObj);
		public void onSuccess(JSONArray jArr);
		public void onFail(int errorCode, String errorMsg);
	}
	
	/**
	 * API Calling
	 */
	public interface ErrorCodes {

		/**
		 * Server error codes carried in errorCode. APIHandler handles TOKEN_EXPIRED and
		 * USER_BLOCKED itself and passes every other code to onFail.
		 */
		int COMMAND_NOT_FOUND = 100;
		int TOKEN_EXPIRED = 101;
		int ACCESS_DENIED = 102;
		int MISSING_PARAMETERS = 103;
		int WRONG_SYSTEM_TOKEN = 104;
		int CANNOT_ACCESS_GUEST_ACCOUNT = 105;
		int WRONG_JSON_FORMAT = 106;
		int PWD_INCORRECT = 201;
		int USER_NOT_FOUND = 202;
		int INCORRECT_ORIGINAL_PWD = 203;
		int CANNOT_DEL_ACCOUNT = 204;
		int USER_EXISTED = 205;
		int USER_BLOCKED = 206;
		int USER_NOT_ACTIVATE = 209;
		int PASSWORD_TOO_SHORT  = 210;		
		int USER_CANNOT_BE_DELETED_IN_UAT = 211; 
		int DEAL_EXIST = 301;
		int DEAL_NOT_FIND = 302;
		int DEAL_ALREADY_IN_FAV_LIST = 303;
		int DELIVERY_ADDRESS_EXIST = 401;
		int DELIVERY_ADDRESS_NOT_FIND = 402;
		int DELIVERY_ADDRESS_MORE_THAN_FIVE = 403;
		int VOUCHER_EXIST = 501;
		int VOUCHER_NOT_FIND = 502;
		int VOUCHER_NOT_OWNED = 503;
		int REMINDER_NOT_FIND = 602;
		int WAVE_SERIAL_NUM_NOT_FIND = 702;
		int WAVE_SERIAL_NUM_IS_USED = 703;
		int WAVE_SERIAL_NUM_REGISTERED = 704;
		int QTY_MUST_LARGER_THAN_ZERO = 905;
		int QTY_NOT_ENOUGH = 906;
		int QTY_EXCESS_MAX = 907;
		int OTHER = 999;
		
		int ERR_GROUP_NOT_IN_SAME_STATUS = 565;
		int ERR_WRONG_COMING_STATUS = 563;
		int ERR_FLAG_BAG_NOT_IN_EVENT = 573;
		int ERR_FLAG_BAG_NOT_IN_SAME_STATION = 567;
		int ERR_FLAG_BAG_WRONG_STATUS = 578;
		
		int STATION_NOT_FOUND = 801;
		int EVENT_NOT_FOUND = 802;
		
		// disconnection 
		int NETWORK_ERROR = 1001;
		int OFFLINE_MODE = 1002;
	}
	
	/**
	 * @category Basic REQUEST HANDLE
	 */
	public static class APIHandler extends JsonHttpResponseHandler {

		/**
		 * May be null. Every callback call is guarded, so a null callback simply discards the
		 * outcome, while the session-error redirect still happens.
		 */
		private ApiCallBack mCallBack;

		public APIHandler(ApiCallBack _callback) {
			mCallBack = _callback;
		}

		@Override
		public void onFailure(int statusCode, Header[] headers,
				String responseString, Throwable throwable) {
			// Failures that carry a text body. The HTTP status and body are dropped and reported
			// only as NETWORK_ERROR.
			super.onFailure(statusCode, headers, responseString, throwable);
			if (mCallBack != null) {

				mCallBack.onFail(ErrorCodes.NETWORK_ERROR, "NETWORK_ERROR");
			}
		}

		/**
		 * Dispatches the payload on success; on failure handles session errors or forwards the error.
		 */
		@Override
		public void onSuccess(int statusCode, Header[] headers,
				JSONObject response) {
			try {
				// getBoolean throws JSONException when isSuccess is missing or not boolean-like;
				// that lands in the catch and is reported as NETWORK_ERROR.
				boolean isSuccess = response.getBoolean(API_RESP_SUCCESS);
				if (isSuccess) {
					if (mCallBack != null) {
						// Checked in order: array, then object, then string. optJSONArray and
						// optJSONObject return null for other types, and getString returns any
						// other present value as text, so payload 5 arrives as "5". A missing
						// payload throws and becomes NETWORK_ERROR.
						if (response.optJSONArray(API_RESP_PAYLOAD) != null) {
							mCallBack.onSuccess(response.getJSONArray(API_RESP_PAYLOAD));
						} else if (response.optJSONObject(API_RESP_PAYLOAD) != null) {
							mCallBack.onSuccess(response.getJSONObject(API_RESP_PAYLOAD));
						} else {
							mCallBack.onSuccess(response.getString(API_RESP_PAYLOAD));
						}
					}
				} else {
					// Both fields are required. A failure reply that lacks either one throws and
					// is reported as NETWORK_ERROR instead of its own code.
					int errorCode = response.getInt(API_RESP_ERROR_CODE);
					String errorMSG = response.getString(API_RESP_ERROR_MSG);
					AppLog.e("Error Code : " + errorCode + " , Error Msg: "
							+ errorMSG);
					// Session errors bypass the callback: the token is cleared, a toast is shown
					// and the app returns to LoginActivity, so callers get no onFail for 101 or
					// 206. This path reads sInstance.mContext, so init must have run.
					if (errorCode == ErrorCodes.TOKEN_EXPIRED) {
						AppPref.setAccessToken(null);
						Toast.makeText(sInstance.mContext,
								R.string.error_token_expired,
								Toast.LENGTH_SHORT).show();
						backToSplashActivity();
					} else if (errorCode == ErrorCodes.USER_BLOCKED) {
						AppPref.setAccessToken(null);
						Toast.makeText(sInstance.mContext,
								R.string.error_account_locked,
								Toast.LENGTH_SHORT).show();
						backToSplashActivity();
					} else {
						if(mCallBack!=null){
							mCallBack.onFail(errorCode, errorMSG);
						}
					}
				}

			} catch (JSONException e) {
				e.printStackTrace();
				if (mCallBack != null) {
					mCallBack.onFail(ErrorCodes.NETWORK_ERROR, "NETWORK_ERROR");
				}
			}
		}

		private void backToSplashActivity() {
			AppLog.e("back to splash activity");
			Intent intent = new Intent(sInstance.mContext, LoginActivity.class);
			// NEW_TASK is required to start an activity from a non-Activity Context. CLEAR_TASK
			// drops the existing back stack, so the user cannot go back to screens of the ended
			// session.
			intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK
					| Intent.FLAG_ACTIVITY_CLEAR_TASK);
			sInstance.mContext.startActivity(intent);
		}

		@Override
		public void onFailure(int statusCode, Header[] headers,
				Throwable throwable, JSONObject errorResponse) {
			// Failures that carry a JSON error body, such as non-2xx statuses, also map to
			// NETWORK_ERROR; statusCode is only logged.
			super.onFailure(statusCode, headers, throwable, errorResponse);
			AppLog.e("statusCode : " + statusCode);
			AppLog.e("Network Error");
			if (mCallBack != null) {
				mCallBack.onFail(ErrorCodes.NETWORK_ERROR, "NETWORK_ERROR");
			}
		}

		@Override
		public void onRetry(int retryNo) {
			super.onRetry(retryNo);
			AppLog.e("NetworkE Error Retry Now : " + retryNo);
		}
	}

}
