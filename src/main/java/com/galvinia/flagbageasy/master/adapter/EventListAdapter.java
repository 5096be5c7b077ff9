/*
 * Binds the shared event list in DataController.sListEventCollection to rows and turns a tap on a
 * row into a station-list request for that event. getView reuses recycled rows through a
 * ViewHolder and attaches a new OnClickEvent for the bound item each time. On a tap, the listener
 * shows a progress dialog, saves the event detail, then calls ConnectionController.getStationList.
 * On success it fills the station list from the "stations" array, opens StationListActivity and
 * finishes this activity. On failure it hides the dialog and shows a toast.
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
import android.widget.Toast;

import com.galvinia.flagbageasy.R;
import com.galvinia.flagbageasy.master.FlagBagEasyApplication;
import com.galvinia.flagbageasy.master.StationListActivity;
import com.galvinia.flagbageasy.master.adapter.FlagBagAdapterData.EventCollection;
import com.galvinia.flagbageasy.master.controller.ConnectionController;
import com.galvinia.flagbageasy.master.controller.DataController;
import com.galvinia.flagbageasy.master.utils.Api;

import org.json.JSONException;
import org.json.JSONObject;

public class EventListAdapter extends BaseAdapter{
	/**
	 * The Activity is used to inflate rows, to host the progress dialog and toast, and to start
	 * and finish activities, so it must be an Activity and not a plain Context.
	 */
	private Activity mContext;

	public EventListAdapter(Activity c) {
		mContext = c;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		View row = convertView;
		ViewHolder holder;
		// The item is read before the recycle check, so position must lie inside the shared list.
		// getCount returns 0 for a null list, so getView is not called in that case.
		EventCollection item = DataController.sListEventCollection.get(position);
		// A row is inflated only when none is recycled. The holder kept in the tag means
		// findViewById runs once per row view, not once per bind.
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
		// The listener is replaced on every bind because a recycled row would otherwise keep the
		// click target of the item it showed before.
		holder.frame.setOnClickListener(new OnClickEvent(item));
		return row;
	}

	static class ViewHolder {
		TextView name;
		LinearLayout frame;
	}

	@Override
	public int getCount() {
		// A null shared list is treated as empty rather than failing.
		return DataController.sListEventCollection == null ? 0
				: DataController.sListEventCollection.size();
	}

	@Override
	public Object getItem(int pos) {
		return DataController.sListEventCollection.get(pos);
	}

	@Override
	public long getItemId(int position) {
		// Every row reports id 0, so this adapter offers no stable ids.
		return 0;
	}

	private class OnClickEvent implements OnClickListener {
		EventCollection item;

		public OnClickEvent(EventCollection item) {
			this.item = item;
		}

		@Override
		public void onClick(View v) {
			FlagBagEasyApplication.showProgressDialog(mContext, true);
			// The event detail is saved before the request, so it stays saved even if the station
			// fetch fails.
			DataController.saveEventDetail(item.getId(), item.getName(), item.getEventDate());
			// getStationList goes through BaseController.wsPost. That path checks the connection
			// and flushes offline data before the request is actually sent.
			ConnectionController.getStationList(item.getId(),
					new Api.ApiCallBack() {

						@Override
						public void onSuccess(JSONObject jObj) {
							FlagBagEasyApplication.showProgressDialog(mContext,
									false);
							try {
								// A JSONException is only printed. Navigation below still happens
								// with whatever state the parse left in the station list.
								DataController.parseJsonArrayToStationList(jObj
										.getJSONArray("stations"));
							} catch (JSONException e) {
								e.printStackTrace();
							}
							mContext.startActivity(new Intent(mContext,
									StationListActivity.class));
							// Finishing removes the event list from the back stack, so Back from
							// the station list does not return here.
							mContext.finish();

						}

						@Override
						public void onFail(int errorCode, String errorMsg) {
							FlagBagEasyApplication.showProgressDialog(mContext,
									false);
							// The toast shows the code and the message joined by a colon, for
							// example "<code>:Network Error" when the connection check failed.
							Toast.makeText(mContext, errorCode + ":" + errorMsg, Toast.LENGTH_SHORT).show();
						}
					});

		}

	}
}
