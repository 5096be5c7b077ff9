/*
 * Runs the login screen: on start it checks connectivity, asks the server for the latest app
 * version, and logs in automatically when a token, email and password are all stored. A manual
 * login validates the two fields, checks connectivity, and calls the same loginApi as the
 * automatic path. loginApi stores the credentials and response fields in AppPref, then routes by
 * actionCode to the event list, the station list, or a station-detail load and flag bag sync that
 * ends on the home screen. Every login path shows the progress dialog at its start and hides it on
 * each outcome.
 */
package com.galvinia.flagbageasy.master;

import android.content.Intent;
import android.content.pm.PackageManager;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.KeyEvent;
import android.view.View;
import android.view.inputmethod.EditorInfo;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.AutoCompleteTextView;
import android.widget.EditText;
import android.widget.TextView;
import android.widget.Toast;

import com.galvinia.flagbageasy.R;
import com.galvinia.flagbageasy.master.controller.ConnectionController;
import com.galvinia.flagbageasy.master.controller.DataController;
import com.galvinia.flagbageasy.master.utils.Api;
import com.galvinia.flagbageasy.master.utils.AppLog;
import com.galvinia.flagbageasy.master.utils.AppPref;
import com.galvinia.flagbageasy.master.utils.CallBack;
import com.galvinia.flagbageasy.master.utils.ErrorHelper;
import com.galvinia.flagbageasy.master.utils.TimeHelper;
import com.galvinia.flagbageasy.master.utils.UpdateAppHelper;

import java.util.Calendar;
import java.util.Date;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * Extends MasterActivity to use checkConnection and the message dialogs; its onClick override
 * handles only login_submit and does not call super.
 */
public class LoginActivity extends MasterActivity implements View.OnClickListener {

	/**
	 * Email entry; suggestions come from emails saved after earlier successful logins.
	 */
	private AutoCompleteTextView name;
	private EditText pwd;

	private UpdateAppHelper mUpdateAppHelper;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setup();
	}

	private void setup() {
		setContentView(R.layout.activity_login);
		name = (AutoCompleteTextView) findViewById(R.id.login_name);
		// When no emails are saved yet, this returns null, so no adapter is attached and the field
		// works as plain text entry.
		String[] emails = AppPref.getAutoCompleteSave();
		if (emails != null) {
			ArrayAdapter<String> adapter = new ArrayAdapter<String>(this, android.R.layout.simple_list_item_1, emails);
			name.setAdapter(adapter);
			name.setOnItemClickListener(new AdapterView.OnItemClickListener() {
				@Override
				public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
					// Picking a suggestion jumps straight to the password; pwd is already assigned
					// by then because setup finishes before any user input.
					pwd.requestFocus();
				}
			});
		}
		pwd = (EditText) findViewById(R.id.login_pwd);
		// The keyboard's Done key submits the form exactly like the login button; returning true
		// consumes only that action, and other actions fall through to the default handling.
		pwd.setOnEditorActionListener(new TextView.OnEditorActionListener() {
			@Override
			public boolean onEditorAction(TextView v, int actionId, KeyEvent event) {
				boolean handled = false;
				if (actionId == EditorInfo.IME_ACTION_DONE) {
					onClick(findViewById(R.id.login_submit));
					handled = true;
				}
				return handled;
			}
		});

		// The version check and auto-login run only when the server is reachable; otherwise the
		// offline dialog is shown and the user stays on the form.
		checkConnection(new CallBack() {
			@Override
			public void onSuccess(Object obj) {
				ConnectionController.checkAndroidVersion(new Api.ApiCallBack() {
					@Override
					public void onSuccess(JSONObject jObj) {
						try {
							int webVersion = jObj.getInt("version");
							int versionCode = getPackageManager().getPackageInfo(getPackageName(), 0).versionCode;
							// For example, an installed versionCode of 5 against a server version
							// of 6 starts the update helper on updateurl; equal or higher versions
							// skip it. JSON or package lookup errors are only printed and do not
							// block login.
							if (versionCode < webVersion) {
								mUpdateAppHelper = new UpdateAppHelper(LoginActivity.this);
								mUpdateAppHelper.execute(jObj.getString("updateurl"));
							}
						} catch (JSONException e) {
							e.printStackTrace();
						} catch (PackageManager.NameNotFoundException e) {
							e.printStackTrace();
						}
					}

					@Override
					public void onFail(int errorCode, String errorMsg) {
						ErrorHelper.showError(LoginActivity.this, errorCode, errorMsg);
					}
				});
				// Auto-login needs all three stored values to be non-empty; connectivity is
				// checked again before calling loginApi with the stored credentials.
				if (!TextUtils.isEmpty(AppPref.getAccessToken()) && !TextUtils.isEmpty(AppPref.getLoginEmail()) &&
						!TextUtils.isEmpty(AppPref.getLoginPwd())) {
					checkConnection(new CallBack() {
						@Override
						public void onSuccess(Object obj) {
							loginApi(AppPref.getLoginEmail(), AppPref.getLoginPwd());
						}

						@Override
						public void onFail(Object obj) {
							showCustomDialog("離線狀態下未能登入");
						}
					});
				}
			}

			@Override
			public void onFail(Object obj) {
				showCustomDialog("離線狀態下未能登入");
			}
		});

	}

	/**
	 * Checks the email first, so when both fields are empty, only the email warning is shown and
	 * it gets the focus.
	 */
	private boolean isValidInput() {
		boolean valid = false;
		if (TextUtils.isEmpty(name.getText())) {
			Toast.makeText(this, getString(R.string.login_name_empty), Toast.LENGTH_SHORT).show();
			name.requestFocus();
		} else if (TextUtils.isEmpty(pwd.getText())) {
			Toast.makeText(this, getString(R.string.login_pwd_empty), Toast.LENGTH_SHORT).show();
			pwd.requestFocus();
		} else {
			valid = true;
		}
		return valid;
	}

	/**
	 * Both the typed and the stored credentials go through here; nothing is persisted until the
	 * server answers with success.
	 */
	private void loginApi(final String email, final String password) {
		FlagBagEasyApplication.showProgressDialog(this, true);
		ConnectionController.login(email, password, new Api.ApiCallBack() {
			@Override
			public void onSuccess(JSONObject jObj) {
				try {
					// the response carries the access token, so only the message is logged
					AppLog.d(jObj.optString("msg"));
					// Hidden before the response is parsed; case 3 reopens it for its follow-up
					// request.
					FlagBagEasyApplication.showProgressDialog(LoginActivity.this, false);
					// Email and password are stored before the token is read, so a response
					// without "token" throws into the catch below but still leaves the new
					// credentials saved.
					AppPref.addAutoCompleteSave(email);
					AppPref.setLoginEmail(email);
					AppPref.setLoginPwd(password);
					AppPref.setAccessToken(jObj.getString("token"));
					AppPref.setUserType(jObj.getInt("userType"));
					AppPref.setUserName(jObj.getString("username"));
					AppPref.setActionCode(jObj.getInt("actionCode"));
					// Any msg containing "success" shows the localized success text; any other msg
					// is shown to the user as received.
					if (jObj.getString("msg").indexOf("success") >= 0) {
						Toast.makeText(LoginActivity.this, getString(R.string.login_success), Toast.LENGTH_SHORT).show();
					} else {
						Toast.makeText(LoginActivity.this, jObj.getString("msg"), Toast.LENGTH_SHORT).show();
					}
					// The action code is read back from AppPref, where it was just stored from
					// this response.
					switch (AppPref.getActionCode()) {
						case 1:// 登入成功，選擇活動
							// The list is parsed into DataController before the next activity
							// starts, so that screen finds its data ready.
							JSONArray array = jObj.getJSONArray("eventList");
							DataController.parseJsonArrayToEventList(array);
							proceedToEventList();
							break;
						case 2:// 登入成功，選擇站點
							array = jObj.getJSONArray("stationList");
							DataController.parseJsonArrayToStationList(array);
							proceedToStationList();
							break;
						case 3:// 登入成功，載入站點資料後進入主頁
							// The dialog is shown again for the station request and hidden on
							// every outcome of it and of the later sync.
							FlagBagEasyApplication.showProgressDialog(LoginActivity.this, true);
							ConnectionController.getStationDetail(jObj.getString("stationID"), new Api.ApiCallBack() {
								@Override
								public void onSuccess(JSONObject jObj) {
									try {
										JSONObject jsonObject = jObj.getJSONObject("station");
										Date date = TimeHelper.convertStringToDate("yyyy-MM-dd HH:mm:ss", jsonObject.getString("eventDate"));
										Calendar calendar = Calendar.getInstance();
										calendar.setTime(date);
										DataController.saveEventDetail(jsonObject.getString("eventName"), calendar);
										DataController.saveStationDetail(jsonObject.getString("id"), jsonObject.getString("stationName"));
										// HomeActivity opens only after the flag bag actions sync
										// succeeds; on failure the dialog closes and the user
										// remains on the login screen.
										DataController.updateFlagBagAction(LoginActivity.this, jsonObject.getString("id"), new CallBack() {
											@Override
											public void onSuccess(Object obj) {
												FlagBagEasyApplication.showProgressDialog(LoginActivity.this, false);
												startActivity(new Intent(LoginActivity.this, HomeActivity.class));
												finish();
											}

											@Override
											public void onFail(Object obj) {
												FlagBagEasyApplication.showProgressDialog(LoginActivity.this, false);
											}
										});
									} catch (JSONException e) {
										FlagBagEasyApplication.showProgressDialog(LoginActivity.this, false);
										e.printStackTrace();
									}
								}

								@Override
								public void onFail(int errorCode, String errorMsg) {
									FlagBagEasyApplication.showProgressDialog(LoginActivity.this, false);
									ErrorHelper.showError(LoginActivity.this, errorCode, errorMsg);
								}
							});
							break;
						// Any other action code leaves the user on the login screen after the
						// toast.
						default:
							break;
					}
				} catch (JSONException e) {
					FlagBagEasyApplication.showProgressDialog(LoginActivity.this, false);
					e.printStackTrace();
				}
			}

			@Override
			public void onFail(int errorCode, String errorMsg) {
				FlagBagEasyApplication.showProgressDialog(LoginActivity.this, false);
				ErrorHelper.showError(LoginActivity.this, errorCode, errorMsg);
			}
		});
	}

	/**
	 * finish() removes the login screen from the back stack, so pressing back on the list does not
	 * return here.
	 */
	private void proceedToEventList() {
		Intent intent = new Intent(this, EventListActivity.class);
		startActivity(intent);
		finish();
	}

	private void proceedToStationList() {
		Intent intent = new Intent(this, StationListActivity.class);
		startActivity(intent);
		finish();
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
			case R.id.login_submit:
				if (isValidInput()) {
					checkConnection(new CallBack() {
						@Override
						public void onSuccess(Object obj) {
							// The typed values are sent as they are; AppPref is updated only if
							// the login succeeds.
							loginApi(name.getText().toString(), pwd.getText().toString());
						}

						@Override
						public void onFail(Object obj) {
							showCustomDialog("離線狀態下未能登入");
						}
					});
				}
				break;
		}
	}
}
