/*
 * Base activity for the app's screens: it drives a shared navigation bar with a title, left and
 * right buttons, a search box, and a sync button with its last sync time. Dialogs open as
 * CustomDialogActivity for result, and their outcome is passed to the static mCb in
 * onActivityResult. Every dialog helper overwrites mCb, so only the most recently opened dialog's
 * callback receives a result. The right button's action depends on mRightButtonStatus, which
 * setRightButton derives from the drawable it shows. checkConnection wraps the server check for
 * subclasses, and a successful manual sync refreshes the time label and calls the static
 * refreshListListener.
 */
package com.galvinia.flagbageasy.master;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Color;
import android.text.Editable;
import android.text.TextWatcher;
import android.view.Gravity;
import android.view.View;
import android.view.inputmethod.InputMethodManager;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.TextView;

import com.galvinia.flagbageasy.R;
import com.galvinia.flagbageasy.master.adapter.FlagBagAdapterData;
import com.galvinia.flagbageasy.master.controller.ConnectionController;
import com.galvinia.flagbageasy.master.controller.DataController;
import com.galvinia.flagbageasy.master.controller.FlagBagController;
import com.galvinia.flagbageasy.master.listener.ListSearchListener;
import com.galvinia.flagbageasy.master.listener.RefreshListListener;
import com.galvinia.flagbageasy.master.utils.Api;
import com.galvinia.flagbageasy.master.utils.CallBack;
import com.galvinia.flagbageasy.master.utils.TimeUtils;

import org.json.JSONObject;

public class MasterActivity extends Activity implements View.OnClickListener {

	/**
	 * SETTING, SEARCH and CANCEL are right-button states; INTENT_CUSTOM_DIALOG and INTENT_RESERVED
	 * are request codes that onActivityResult branches on.
	 */
	public static final int SETTING = 1;
	public static final int SEARCH = 2;
	public static final int INTENT_CUSTOM_DIALOG = 3;
	public static final int INTENT_RESERVED = 4;
	public static final int CANCEL = 5;
	public static boolean isCount = false;
	private ListSearchListener mListSearchListener;
	/**
	 * Static, so it is shared across all activity instances; whichever dialog helper or
	 * setCallBack ran last decides who gets the next result.
	 */
	private static CallBack mCb;
	// action of the right navigation button: SETTING, SEARCH or CANCEL
	private int mRightButtonStatus;
	/**
	 * Static listener called after a manual sync succeeds, so the current list can reload.
	 */
	public static RefreshListListener refreshListListener;

	@Override
	protected void onResume() {
		// Screens whose layout lacks navigation_sync_time get null from findViewById; the
		// resulting NullPointerException is caught so those screens still resume.
		super.onResume();
		try {
			TextView tv = (TextView) findViewById(R.id.navigation_sync_time);
			tv.setText(TimeUtils.convertUnixTimeToString(DataController.getLastUpdateTimeLocalTime(), "yyyy/MM/dd HH:mm"));
		} catch (NullPointerException e) {
			e.printStackTrace();
		}
	}

	@Override
	public void setTitle(int resId) {
		TextView tv = (TextView) findViewById(R.id.navigation_title);
		tv.setText(resId);
	}

	public String getTitleString() {
		TextView tv = (TextView) findViewById(R.id.navigation_title);
		return tv.getText().toString();
	}

	public void setTitle(String title) {
		TextView tv = (TextView) findViewById(R.id.navigation_title);
		tv.setText(title);
	}

	/**
	 * INVISIBLE keeps the button's space in the bar, unlike goneLeftButton's GONE, which collapses
	 * it.
	 */
	protected void hideLeftButton() {
		findViewById(R.id.navigation_left_button).setVisibility(View.INVISIBLE);
	}

	protected void goneLeftButton() {
		findViewById(R.id.navigation_left_button).setVisibility(View.GONE);
	}

	protected void showLeftButton() {
		findViewById(R.id.navigation_left_button).setVisibility(View.VISIBLE);
	}

	protected void setLeftButton(int resId) {
		ImageView iv = (ImageView) findViewById(R.id.navigation_left_button);
		iv.setImageResource(resId);
	}

	protected void hideSyncBar() {
		findViewById(R.id.sync_bar).setVisibility(View.GONE);
	}

	protected void showSyncBar() {
		findViewById(R.id.sync_bar).setVisibility(View.VISIBLE);
	}

	protected void hideRightButton() {
		findViewById(R.id.navigation_right_button).setVisibility(View.INVISIBLE);
	}

	protected void showRightButton() {
		findViewById(R.id.navigation_right_button).setVisibility(View.VISIBLE);
	}

	/**
	 * Only the cancel, search and setting drawables change the status; any other drawable changes
	 * the image but keeps the previous status.
	 */
	protected void setRightButton(int resId) {
		ImageView buttonView = (ImageView) findViewById(R.id.navigation_right_button);
		buttonView.setImageResource(resId);
		switch (resId) {
			case R.drawable.navigation_btn_cancel:
				setRightButtonStatus(CANCEL);
				break;
			case R.drawable.navigation_btn_search:
				setRightButtonStatus(SEARCH);
				break;
			case R.drawable.navigation_btn_setting:
				setRightButtonStatus(SETTING);
				break;
		}
	}

	protected void hideDropDownArrow() {
		findViewById(R.id.navigation_expand).setVisibility(View.GONE);
	}

	protected void showDropDownArrow() {
		findViewById(R.id.navigation_expand).setVisibility(View.VISIBLE);
	}

	/**
	 * The keyboard is closed using the box's window token before the box is hidden.
	 */
	protected void hideSearch() {
		EditText searchBox = (EditText) findViewById(R.id.navigation_search_box);
		InputMethodManager imm = (InputMethodManager) getSystemService(Context.INPUT_METHOD_SERVICE);
		imm.hideSoftInputFromWindow(searchBox.getWindowToken(), 0);
		searchBox.setVisibility(View.GONE);
	}

	/**
	 * Clearing the text triggers afterTextChanged with an empty query once a watcher is attached.
	 */
	protected void showSearch() {
		EditText searchBox = (EditText) findViewById(R.id.navigation_search_box);
		searchBox.setVisibility(View.VISIBLE);
		searchBox.setText("", TextView.BufferType.EDITABLE);
		searchBox.requestFocus();
		InputMethodManager imm = (InputMethodManager) getSystemService(INPUT_METHOD_SERVICE);
		imm.showSoftInput(searchBox, InputMethodManager.SHOW_IMPLICIT);
	}

	protected boolean isSearchVisible() {
		EditText searchBox = (EditText) findViewById(R.id.navigation_search_box);
		// A layout without a search box returns null here, which counts as not visible.
		return !(searchBox == null || searchBox.getVisibility() == View.GONE);
	}

	/**
	 * Sends the whole box text to the registered listener after each edit; edits are ignored while
	 * no listener is registered.
	 */
	protected void setupSearch() {
		EditText searchBox = (EditText) findViewById(R.id.navigation_search_box);
		searchBox.addTextChangedListener(new TextWatcher() {
			@Override
			public void beforeTextChanged(CharSequence s, int start, int count, int after) {}

			@Override
			public void onTextChanged(CharSequence s, int start, int before, int count) {}

			@Override
			public void afterTextChanged(Editable s) {
				if (mListSearchListener != null) {
					mListSearchListener.onSearch(s.toString());
				}
			}
		});
	}

	/**
	 * Sends an empty query so the list returns to its unfiltered state.
	 */
	protected void clearSearch() {
		if (mListSearchListener != null) {
			mListSearchListener.onSearch("");
		}
	}

	protected void hideTitle() {
		findViewById(R.id.navigation_title_frame).setVisibility(View.GONE);
	}

	protected void showTitle() {
		findViewById(R.id.navigation_title_frame).setVisibility(View.VISIBLE);
	}

	protected void hideSync() {
		findViewById(R.id.navigation_sync_button).setVisibility(View.GONE);
	}

	protected void showSync() {
		findViewById(R.id.navigation_sync_button).setVisibility(View.VISIBLE);
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
			// Goes through onBackPressed, so an open search closes before the activity does.
			case R.id.navigation_left_button:
				onBackPressed();
				break;
			case R.id.navigation_right_button:
				// SEARCH opens the box and switches the button to CANCEL; CANCEL closes it,
				// switches back to SEARCH and clears the filter.
				switch (mRightButtonStatus) {
					case SETTING:
						startActivity(new Intent(this, SettingActivity.class));
						break;
					case SEARCH:
						hideTitle();
						showSearch();
						setupSearch();
						setRightButton(R.drawable.navigation_btn_cancel);
						break;
					case CANCEL:
						showTitle();
						hideSearch();
						setRightButton(R.drawable.navigation_btn_search);
						clearSearch();
						break;
				}
				break;
			case R.id.navigation_sync_button:
				// Syncs the current station's flag bag actions only when the server is reachable;
				// success hides the progress dialog, updates the time label and notifies
				// refreshListListener.
				checkConnection(new CallBack() {
					@Override
					public void onSuccess(Object obj) {
						DataController.updateFlagBagAction(MasterActivity.this, DataController.getCurrentStationID(), new CallBack() {
							@Override
							public void onSuccess(Object obj) {
								FlagBagEasyApplication.showProgressDialog(MasterActivity.this, false);
								TextView tv = (TextView) findViewById(R.id.navigation_sync_time);
								tv.setText(TimeUtils.convertUnixTimeToString(DataController.getLastUpdateTimeLocalTime(), "yyyy/MM/dd HH:mm"));
								if (refreshListListener != null) {
									refreshListListener.onRefresh();
								}
							}

							@Override
							public void onFail(Object obj) {
								FlagBagEasyApplication.showProgressDialog(MasterActivity.this, false);
							}
						});
					}

					@Override
					public void onFail(Object obj) {
						showCustomDialog("離線狀態下未能更新");
					}
				});
				break;
		}
	}

	@Override
	public void onBackPressed() {
		// While search is open, back closes it and restores the title, left button and search icon
		// instead of leaving, and calls onClearSearch rather than onSearch("").
		if (isSearchVisible()) {
			hideSearch();
			showTitle();
			showLeftButton();
			setRightButton(R.drawable.navigation_btn_search);
			if (mListSearchListener != null) {
				mListSearchListener.onClearSearch();
			}
		} else {
			super.onBackPressed();
		}
	}

	protected void setRightButtonStatus(int status) {
		mRightButtonStatus = status;
	}

	protected void showNormalModeDialog(CallBack cb) {
		showNormalModeDialog(cb, false, null);
	}

	/**
	 * The callback is stored before the dialog starts because the result arrives later in
	 * onActivityResult.
	 */
	protected void showNormalModeDialog(CallBack cb, boolean autoMode, DataController.ListType type) {
		mCb = cb;
		showCustomDialog(R.layout.dialog_scan_single, autoMode, type);
	}

	protected void showNormalModeDialogUsingStatus(CallBack cb, boolean autoMode, FlagBagController.FlagBagStatus flagBagStatus) {
		mCb = cb;
		showCustomDialog(R.layout.dialog_scan_single, autoMode, null, null, flagBagStatus);
	}

	protected void showGroupModeDialog(CallBack cb) {
		mCb = cb;
		showCustomDialog(R.layout.dialog_scan_group);
	}

	protected void showGroupScanConfirmDialog(CallBack cb) {
		mCb = cb;
		showCustomDialog(R.layout.dialog_group_confirm);
	}

	public void showEditStatusDialog(FlagBagAdapterData.FlagBag item, CallBack cb, String flagBagId) {
		mCb = cb;
		showCustomDialog(R.layout.dialog_edit_status, flagBagId, item.getStatus());
	}

	void showCustomDialog(int resId) {
		showCustomDialog(resId, false, null);
	}

	void showCustomDialog(int resId, CallBack cb) {
		mCb = cb;
		showCustomDialog(resId, false, null);
	}

	void showCustomDialog(int resId, boolean autoMode, DataController.ListType type) {
		showCustomDialog(resId, autoMode, null, type, null);
	}

	void showCustomDialog(int resId, String flagBagId, DataController.ListType currentType) {
		showCustomDialog(resId, false, flagBagId, currentType, null);
	}

	/**
	 * The list type travels as its ordinal, and the status and id extras are added only when they
	 * are non-null.
	 */
	void showCustomDialog(int resId, boolean autoMode, String flagBagId, 
						  DataController.ListType type, FlagBagController.FlagBagStatus flagBagStatus) {
		Intent intent = new Intent(this, CustomDialogActivity.class);
		intent.putExtra("view", resId);
		if (flagBagStatus != null) {
			intent.putExtra("key_flag_bag_STATUS", flagBagStatus);
		}
		if (flagBagId != null) {
			intent.putExtra("key_flag_bag_id", flagBagId);
		}
		if (type != null) {
			intent.putExtra("key_listtype", type.ordinal());
		}
		// key_automode is always set, so the dialog activity gets an explicit false instead of no
		// extra.
		if (autoMode) {
			intent.putExtra("key_automode", true);
		} else {
			intent.putExtra("key_automode", false);
		}
		startActivityForResult(intent, INTENT_CUSTOM_DIALOG);
	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		switch (requestCode) {
			case INTENT_CUSTOM_DIALOG:
				switch (resultCode) {
					case Activity.RESULT_OK:
						// A missing Return_value yields -1, and that int is passed to onSuccess
						// boxed as an Integer.
						int returnValue = data.getIntExtra("Return_value", -1);
						if (mCb != null) {
							mCb.onSuccess(returnValue);
						}
						break;
					case Activity.RESULT_CANCELED:
						if (mCb != null) {
							// Any cancel of the dialog activity, including the back key, reaches
							// the callback as onFail with RETURN_VALUE_FAIL.
							mCb.onFail(CustomDialogActivity.RETURN_VALUE_FAIL);
						}
						break;
				}
				break;
			case INTENT_RESERVED:
				switch (resultCode) {
					case Activity.RESULT_OK:
						// The reserved request code returns a string array instead of an int.
						String[] returnValue = data.getStringArrayExtra("Return_value");
						mCb.onSuccess(returnValue);
						break;
					case Activity.RESULT_CANCELED:
						if (mCb != null) {
							mCb.onFail(CustomDialogActivity.RETURN_VALUE_FAIL);
						}
						break;
				}
				break;
		}
	}

	public void registerListSearchListener(ListSearchListener listSearchListener) {
		mListSearchListener = listSearchListener;
	}

	public void unRegisterListSearchListener() {
		mListSearchListener = null;
	}

	public ListSearchListener getListSearchListener() {
		return mListSearchListener;
	}

	public static void setCallBack(CallBack cb) {
		mCb = cb;
	}

	/**
	 * Plain message dialog; its confirm button only closes it and notifies no one.
	 */
	public void showCustomDialog(String msg) {
		TextView myMsg = new TextView(this);
		myMsg.setText(msg);
		myMsg.setGravity(Gravity.CENTER);
		myMsg.setTextSize(18);
		myMsg.setTextColor(Color.BLACK);
		myMsg.setPadding(25, 25, 25, 25);
		new AlertDialog.Builder(this)
				.setPositiveButton(getString(R.string.confirm), new DialogInterface.OnClickListener() {

					@Override
					public void onClick(DialogInterface dialog, int which) {

					}
				})
				.setView(myMsg).show();
	}


	/**
	 * Sets the shared mCb, so pressing confirm calls onSuccess(null) on whatever callback is
	 * current then.
	 */
	public void showCustomDialog(final String msg, CallBack cb) {
		mCb = cb;
		TextView myMsg = new TextView(this);
		myMsg.setText(msg);
		myMsg.setGravity(Gravity.CENTER);
		myMsg.setTextSize(18);
		myMsg.setTextColor(Color.BLACK);
		myMsg.setPadding(25, 25, 25, 25);
		new AlertDialog.Builder(this)
				.setPositiveButton(getString(R.string.confirm), new DialogInterface.OnClickListener() {

					@Override
					public void onClick(DialogInterface dialog, int which) {
						mCb.onSuccess(null);
					}
				})
				.setView(myMsg).show();
	}

	/**
	 * Adapts the API callback to CallBack, dropping the reply and error details; both outcomes
	 * pass null.
	 */
	public void checkConnection(final CallBack cb) {
		ConnectionController.checkConnection(new Api.ApiCallBack() {
			@Override
			public void onSuccess(JSONObject jObj) {
				cb.onSuccess(null);
			}

			@Override
			public void onFail(int errorCode, String errorMsg) {
				cb.onFail(null);
			}
		});
	}
}
