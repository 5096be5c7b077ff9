/*
 * Shows the group list through GroupListAdapter in the shared MasterActivity frame. The left
 * button and sync are shown, and the right button and drop-down are hidden.
 */
package com.galvinia.flagbageasy.master;

import android.os.Bundle;
import android.view.View;
import android.widget.ListView;

import com.galvinia.flagbageasy.R;
import com.galvinia.flagbageasy.master.adapter.GroupListAdapter;

public class GroupListActivity extends MasterActivity implements View.OnClickListener {
	private GroupListAdapter mAdaptor;
	private ListView mListView;
	
	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setup();
	}
	
	private void setup() {
		setContentView(R.layout.activity_group_list);
		setTitle(R.string.group);
		hideRightButton();
		showLeftButton();
		hideDropDownArrow();
		// Unlike the event chooser, this screen keeps sync visible.
		showSync();

		initAdapter();
	}
	
	private void initAdapter() {
		mListView = (ListView) findViewById(R.id.list);

		mAdaptor = new GroupListAdapter(this);

		mListView.setVisibility(View.VISIBLE);
		mListView.setAdapter(mAdaptor);

		// With no divider, row spacing comes only from the row layouts.
		mListView.setDivider(null);
		mListView.setDividerHeight(0);

		mAdaptor.notifyDataSetChanged();
	}
}
