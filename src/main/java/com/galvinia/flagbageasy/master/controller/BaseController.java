/*
 * Static helpers that log a URL and forward GET and POST requests to the Api singleton with a
 * loopj JSON handler. The POST overload that takes params is gated: it calls
 * ConnectionController.checkConnection first, flushes offline data through FlagBagController on
 * success, and only then sends. A failed connection check is reported to the caller's handler as
 * NETWORK_ERROR. wsPostNoCheck sends straight away and is what checkConnection itself uses.
 */
package com.galvinia.flagbageasy.master.controller;

import com.galvinia.flagbageasy.master.utils.Api;
import com.galvinia.flagbageasy.master.utils.AppLog;
import com.galvinia.flagbageasy.master.utils.CallBack;
import com.loopj.android.http.JsonHttpResponseHandler;
import com.loopj.android.http.RequestParams;

import org.json.JSONObject;

public class BaseController {

	/**
	 * This is a compile-time constant set to true, so every URL passed through these helpers is
	 * written with AppLog.e.
	 */
	private static final boolean showUrl = true;

	private static void logUrl(String url) {
		if (showUrl) {
			AppLog.e(url);
		}
	}

	/**
	 * This overload takes no params and skips the connection check and the offline flush.
	 */
	protected static void wsPost(final String url, final JsonHttpResponseHandler mJsonHttpResponseHandler) {
		logUrl(url);
		Api.get().postJsonData(url, mJsonHttpResponseHandler);
	}

	// Checks the connection and flushes offline data before posting
	protected static void wsPost(final String url, final RequestParams params,
			final JsonHttpResponseHandler mJsonHttpResponseHandler) {
		Api.ApiCallBack checkCallback = new Api.ApiCallBack() {

			@Override
			public void onSuccess(JSONObject jObj) {
				// The post is nested inside the flush callback, so it is sent only after offline
				// data has been flushed successfully.
				FlagBagController.flushOfflineData(new CallBack() {
					
					@Override
					public void onSuccess(Object object) {
						logUrl(url);
						Api.get().postJsonData(url, params, mJsonHttpResponseHandler);							
					}
					
					// If the flush fails, the post is not sent and the handler receives no
					// callback at all.
					@Override
					public void onFail(Object object) {
					}
				});
			}

			@Override
			public void onFail(int errorCode, String errorMsg) {
				// The handler receives a synthetic failure with NETWORK_ERROR as the status,
				// "Network Error" as the response text, and null headers and throwable.
				mJsonHttpResponseHandler.onFailure(
						Api.ErrorCodes.NETWORK_ERROR, null, "Network Error", null);
			}
		};
		// The whole chain is asynchronous, so this method returns before any request has been
		// sent.
		ConnectionController.checkConnection(checkCallback);
	}

	/**
	 * This must stay unchecked because checkConnection calls it. Routing that call through the
	 * gated wsPost would call checkConnection again without end.
	 */
	protected static void wsPostNoCheck(final String url,
			final RequestParams params, final JsonHttpResponseHandler mJsonHttpResponseHandler) {
		logUrl(url);
		Api.get().postJsonData(url, params, mJsonHttpResponseHandler);
	}

	protected static void wsGet(final String url,
			final JsonHttpResponseHandler mJsonHttpResponseHandler) {
		logUrl(url);
		Api.get().getJsondata(url, mJsonHttpResponseHandler);
	}

	protected static void wsGet(final String url, final RequestParams params,
			final JsonHttpResponseHandler mJsonHttpResponseHandler) {
		logUrl(url);
		Api.get().getJsondata(url, params, mJsonHttpResponseHandler);
	}
}
