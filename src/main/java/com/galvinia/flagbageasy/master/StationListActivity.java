/*
 * Lists stations through a StationListAdapter built from this activity, and decides what Back does
 * from AppPref.getActionCode().
 */
package com.galvinia.flagbageasy.master;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.ListView;

import com.galvinia.flagbageasy.R;
import com.galvinia.flagbageasy.master.adapter.StationListAdapter;
import com.galvinia.flagbageasy.master.utils.AppPref;

public class StationListActivity extends MasterActivity {
	private ListView mListView;
	private StationListAdapter mAdaptor;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setup();
	}

	private void setup() {
		setContentView(R.layout.activity_station_list);
		hideRightButton();
		hideSyncBar();
		hideDropDownArrow();
		setTitle(R.string.choose_station_title);
		initAdapter();
	}

	private void initAdapter() {

		mListView = (ListView) findViewById(R.id.list);
		mAdaptor = new StationListAdapter(this);
		mListView.setVisibility(View.VISIBLE);
		mListView.setAdapter(mAdaptor);
		// Hide list dividers
		mListView.setDivider(null);
		mListView.setDividerHeight(0);
		mAdaptor.notifyDataSetChanged();
	}

	@Override
	public void onBackPressed() {
		// Action code 2 just closes the screen, 1 opens EventListActivity and closes it, and any
		// other value ignores Back so the user stays on this screen.
		switch (AppPref.getActionCode()) {
		case 2:
			finish();
			break;
		case 1:
			proceedToEventList();
			finish();
			break;
		default:
			break;
		}
	}

	private void proceedToEventList() {
		Intent intent = new Intent(this, EventListActivity.class);
		startActivity(intent);
		finish();
	}
}
