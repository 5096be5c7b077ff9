/*
 * Shows a full-screen list of events for the user to choose from, using EventListAdapter with
 * dividers removed. The shared header is stripped of both buttons, the sync bar and the drop-down
 * arrow, and pressing back simply closes the screen.
 */
package com.galvinia.flagbageasy.master;

import android.os.Bundle;
import android.view.View;
import android.widget.ListView;

import com.galvinia.flagbageasy.R;
import com.galvinia.flagbageasy.master.adapter.EventListAdapter;

public class EventListActivity extends MasterActivity {
    private EventListAdapter mAdaptor;
    private ListView mListView;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setup();
    }

    private void setup() {
        setContentView(R.layout.activity_event_list);

        // Hides the header controls inherited from MasterActivity that this chooser does not use.
        hideLeftButton();
        hideRightButton();
        hideSyncBar();
        hideDropDownArrow();

        setTitle(R.string.choose_event_title);

        initAdapter();
    }

    private void initAdapter() {
        mListView = (ListView) findViewById(R.id.list);

        mAdaptor = new EventListAdapter(this);

        mListView.setVisibility(View.VISIBLE);
        mListView.setAdapter(mAdaptor);

        // Removing the divider and setting its height to 0 leaves the row layouts to draw their
        // own separation.
        mListView.setDivider(null);
        mListView.setDividerHeight(0);

        mAdaptor.notifyDataSetChanged();
    }

    /**
     * Closes this screen directly.
     */
    @Override
    public void onBackPressed() {
        finish();
    }

}
