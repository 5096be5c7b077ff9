/*
 * Binds DataController.sListStationCollection to rows with ViewHolder reuse. A tap stores the
 * chosen station as the working context and hands off to DataController.updateFlagBagAction. On
 * the tap, the station's event name and date and its own id and name are saved first, then
 * updateFlagBagAction runs with a CallBack. Success opens HomeActivity and finishes this list.
 * Failure only hides the progress dialog and leaves the user on the list.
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
import com.galvinia.flagbageasy.master.FlagBagEasyApplication;
import com.galvinia.flagbageasy.master.HomeActivity;
import com.galvinia.flagbageasy.master.adapter.FlagBagAdapterData.StationCollection;
import com.galvinia.flagbageasy.master.controller.DataController;
import com.galvinia.flagbageasy.master.utils.CallBack;

public class StationListAdapter extends BaseAdapter {
	private Activity mContext;

	public StationListAdapter(Activity c) {
		mContext = c;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		ViewHolder holder;
		View row = convertView;
		// The item is fetched before the recycle check, so position must lie within the shared
		// list. getCount reports 0 when the list is null.
		StationCollection item = DataController.sListStationCollection
				.get(position);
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
		// The listener is replaced on every bind so a recycled row acts on its current station.
		holder.frame.setOnClickListener(new OnClickStation(item));
		return row;
	}

	static class ViewHolder {
		TextView name;
		LinearLayout frame;
	}

	@Override
	public int getCount() {
		return DataController.sListStationCollection == null ? 0
				: DataController.sListStationCollection.size();
	}

	@Override
	public Object getItem(int pos) {
		return DataController.sListStationCollection.get(pos);
	}

	@Override
	public long getItemId(int position) {
		// Every row reports id 0, so the adapter offers no stable ids.
		return 0;
	}

	private class OnClickStation implements OnClickListener {
		StationCollection item;

		public OnClickStation(StationCollection item) {
			this.item = item;
		}

		@Override
		public void onClick(View v) {

			// This is the two-argument saveEventDetail (name and date), unlike the three-argument
			// call with an id in EventListAdapter.
			DataController.saveEventDetail(item.getEventName(),
					item.getEventDate());
			// Both the event and the station details are saved before updateFlagBagAction starts,
			// and they stay saved even if that action fails.
			DataController.saveStationDetail(item.getId(), item.getName());
			DataController.updateFlagBagAction(mContext, item.getId(),
					new CallBack() {
						@Override
						public void onSuccess(Object object) {
							mContext.startActivity(new Intent(mContext,
									HomeActivity.class));
							// Finishing drops the station list from the back stack once
							// HomeActivity is opened.
							mContext.finish();
						}

						@Override
						public void onFail(Object object) {
							// Nothing is shown to the user on failure. The dialog is dismissed and
							// the list stays open.
							FlagBagEasyApplication.showProgressDialog(mContext,
									false);
						}
					});
		}
	}
}
