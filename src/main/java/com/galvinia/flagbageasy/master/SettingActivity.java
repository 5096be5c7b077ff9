/*
 * Shows the current event and station names and handles three settings actions: logout through
 * ConnectionController, opening AboutActivity, and a forced refresh of flag-bag data. The refresh
 * first checks the connection. When offline it only shows a notice; when online it starts
 * DataController.updateFlagBagAction for the current station, shows a progress dialog, and reports
 * success or failure with a custom dialog.
 */
package com.galvinia.flagbageasy.master;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.TextView;

import com.galvinia.flagbageasy.R;
import com.galvinia.flagbageasy.master.controller.ConnectionController;
import com.galvinia.flagbageasy.master.controller.DataController;
import com.galvinia.flagbageasy.master.utils.CallBack;

public class SettingActivity extends MasterActivity implements View.OnClickListener {
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setup();

	}

	private void setup() {
		setContentView(R.layout.activity_setting);
		
		setTitle(R.string.setting_title);
		hideRightButton();
		showLeftButton();
		hideDropDownArrow();
		((TextView) findViewById(R.id.event_name)).setText(DataController.getCurrentEventName());
		((TextView) findViewById(R.id.station_name)).setText(DataController.getCurrentStationName());
		
		((TextView) findViewById(R.id.version_code)).setText("0.2.23(43)");
		
	}

	@Override
	public void onClick(View v) {
		super.onClick(v);
		switch (v.getId()) {
		case R.id.logout:
			ConnectionController.logoutAction(this);
			break;
		case R.id.force_update:
			checkConnection(new CallBack(){

				@Override
				public void onSuccess(Object result) {
					DataController.updateFlagBagAction(SettingActivity.this,
							DataController.getCurrentStationID(), new CallBack(){

								@Override
								public void onSuccess(Object result) {
									showCustomDialog(R.layout.dialog_update_success);									
								}

								@Override
								public void onFail(Object result) {
									showCustomDialog(R.layout.dialog_update_fail);
								}});
					// The progress dialog is shown after the update call is issued, and the
					// outcome is reported by the dialogs in the update's callbacks.
					showUpdateDialog();
				}

				@Override
				public void onFail(Object result) {
					showCustomDialog("離線狀態下未能更新");					
				}});
			
			break;
		case R.id.about:
			Intent intent=new Intent(this,AboutActivity.class);
			startActivity(intent);
			break;
		default:
			break;
		}

	}
	
	private void showUpdateDialog(){
		FlagBagEasyApplication.showProgressDialog(this, true);
	}

}
