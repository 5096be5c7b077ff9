/*
 * Sets up Api and AppPref with the application context when the process starts, and gives
 * activities one shared progress dialog and a way back to the login screen.
 */
package com.galvinia.flagbageasy.master;

import android.app.Activity;
import android.app.Application;
import android.app.ProgressDialog;
import android.content.Intent;

import com.galvinia.flagbageasy.master.utils.Api;
import com.galvinia.flagbageasy.master.utils.AppPref;

public class FlagBagEasyApplication extends Application {

	private static ProgressDialog sProgressDialog;

	@Override
	public void onCreate() {
		super.onCreate();
		Api.init(this);
		AppPref.setApplicationContext(this);
	}

	/**
	 * Shows or hides the one progress dialog of the app.
	 */
	public static void showProgressDialog(Activity activity, boolean isShow) {
		if (isShow) {
			// A show request while a dialog is visible does nothing, so the visible dialog is kept
			// and no second one appears.
			if (sProgressDialog != null && sProgressDialog.isShowing()) {
				return;
			}
			sProgressDialog = new ProgressDialog(activity);
			// Back and outside taps can't close it; only a call with isShow false does.
			sProgressDialog.setCancelable(false);
			sProgressDialog.show();
		} else if (sProgressDialog != null) {
			sProgressDialog.dismiss();
			sProgressDialog = null;
		}
	}

	/**
	 * Opens the login screen afresh on a cleared task.
	 */
	public static void restartApp(Activity activity) {
		Intent intent = new Intent(activity, LoginActivity.class);
		// CLEAR_TASK together with NEW_TASK drops every activity of the task, so back can't return
		// to the screens left behind.
		intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TASK);
		activity.startActivity(intent);
		activity.finish();
	}
}
