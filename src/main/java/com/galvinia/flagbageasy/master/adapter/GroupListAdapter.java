/*
 * Binds DataController.sListGroupCollection to rows using the same row layout and ViewHolder reuse
 * as the other list adapters. Tapping a row opens ListActivity with that group passed as a
 * Serializable extra under "KEY_GROUP". Unlike the event and station adapters, it makes no network
 * call and does not finish the current activity.
 */
package com.galvinia.flagbageasy.master.adapter;

import android.app.Activity;
import android.content.Intent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.galvinia.flagbageasy.R;
import com.galvinia.flagbageasy.master.ListActivity;
import com.galvinia.flagbageasy.master.adapter.FlagBagAdapterData.GroupCollection;
import com.galvinia.flagbageasy.master.controller.DataController;

public class GroupListAdapter extends BaseAdapter {

	private Activity mContext;

	public GroupListAdapter(Activity c) {
		mContext = c;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		View row = convertView;
		ViewHolder holder;
		// position must be inside the shared list, which getCount guarantees by reporting its
		// size, or 0 when it is null.
		GroupCollection item = DataController.sListGroupCollection.get(position);
		if (row == null) {
			LayoutInflater inflater = mContext.getLayoutInflater();
			row = inflater.inflate(R.layout.row_group_record, parent, false);
			holder = new ViewHolder();
			holder.name = (TextView) row.findViewById(R.id.group_name);
			holder.frame = (LinearLayout) row.findViewById(R.id.frame);
			row.setTag(holder);
		} else {
			holder = (ViewHolder) row.getTag();
		}
		holder.name.setText(item.getName());
		// A fresh listener per bind ties recycled rows to their current group, not to the one they
		// displayed before.
		holder.frame.setOnClickListener(new OnClickGroup(item));
		return row;
	}

	static class ViewHolder {
		TextView name;
		LinearLayout frame;
	}

	@Override
	public int getCount() {
		return DataController.sListGroupCollection == null ? 0
				: DataController.sListGroupCollection.size();
	}

	@Override
	public Object getItem(int pos) {
		return DataController.sListGroupCollection.get(pos);
	}

	@Override
	public long getItemId(int position) {
		// All rows report id 0, so no stable ids are offered.
		return 0;
	}

	private class OnClickGroup implements OnClickListener {
		GroupCollection item;

		public OnClickGroup(GroupCollection item) {
			this.item = item;
		}

		@Override
		public void onClick(View v) {
			Intent i = new Intent(mContext, ListActivity.class);
			// The group travels by serialization, so ListActivity receives a copy and changes to
			// it do not reach the object in the shared list.
			i.putExtra("KEY_GROUP", item);
			// This activity is not finished, so Back returns to the group list.
			mContext.startActivity(i);
		}
	}
}
