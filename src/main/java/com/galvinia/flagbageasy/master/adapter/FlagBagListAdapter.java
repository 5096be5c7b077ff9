/*
 * Backs a ListView of flag bag rows, each showing the bag number, volunteer name and a status
 * label, built from the shared static map DataController.sMapFlagBagCollection. Each public
 * constructor picks one source (a group, a list type, a single FlagBagStatus or a single bag id)
 * and delegates to a matching private constructor overload. The overridden notifyDataSetChanged
 * re-runs that same overload, so every refresh rebuilds the rows from the map. Status edits go to
 * the server through FlagBagController; on success the bag is recorded in
 * ListActivity.updatedCollectionList and in tempModifiedflagBagList, and rebuilds by group or list
 * type merge those edited bags back in so they stay highlighted. Searching filters the unfiltered
 * searchFlagBagList into the displayed list while suppressing that rebuild.
 */
package com.galvinia.flagbageasy.master.adapter;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Color;
import android.net.Uri;
import android.text.Html;
import android.text.TextUtils;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.galvinia.flagbageasy.R;
import com.galvinia.flagbageasy.master.CustomDialogActivity;
import com.galvinia.flagbageasy.master.FlagBagEasyApplication;
import com.galvinia.flagbageasy.master.ListActivity;
import com.galvinia.flagbageasy.master.MasterActivity;
import com.galvinia.flagbageasy.master.adapter.FlagBagAdapterData.FlagBag;
import com.galvinia.flagbageasy.master.adapter.FlagBagAdapterData.GroupCollection;
import com.galvinia.flagbageasy.master.controller.DataController;
import com.galvinia.flagbageasy.master.controller.FlagBagController;
import com.galvinia.flagbageasy.master.controller.FlagBagController.FlagBagStatus;
import com.galvinia.flagbageasy.master.utils.Api;
import com.galvinia.flagbageasy.master.utils.AppLog;
import com.galvinia.flagbageasy.master.utils.CallBack;
import com.galvinia.flagbageasy.master.utils.ErrorHelper;
import com.galvinia.flagbageasy.master.utils.TelephoneHelper;

import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class FlagBagListAdapter extends BaseAdapter {

	private Activity mContext;
	/**
	 * Static, so it is shared by every adapter instance: when true, status text is black
	 * regardless of edits, and modifyFlagBagStatus skips showing the progress dialog.
	 */
	public static boolean isStatusColoredBlack = false;
	/**
	 * Rows actually displayed; getView, getCount and getItem read it, and searchAction replaces it
	 * with a filtered list.
	 */
	private ArrayList<FlagBag> flagBagCollectionList;
	/**
	 * Unfiltered list for the current source; searchAction filters from it and clearSearch
	 * restores it.
	 */
	private ArrayList<FlagBag> searchFlagBagList;
	/**
	 * Bags whose status change succeeded through this adapter; created on the first success and
	 * never cleared in this class, so each later rebuild by group or list type keeps merging them
	 * in.
	 */
	private ArrayList<FlagBag> tempModifiedflagBagList;
	/**
	 * Together with group, id and type, whichever is non-null decides which constructor overload
	 * notifyDataSetChanged re-runs.
	 */
	private FlagBagStatus flagBagStatus;
	private GroupCollection group;
	private boolean isDisableDownArrow = false;
	private DataController.ListType type;
	private String id;

	/**
	 * Set only for the duration of the notify in searchAction, so the overridden
	 * notifyDataSetChanged skips its rebuild and the filtered list survives.
	 */
	private boolean isNotifyOnly = false;

	public FlagBagListAdapter(Activity context, GroupCollection group, boolean isDisableDownArrow) {
		constructor(context, group, isDisableDownArrow);
	}

	/**
	 * Status editing stays enabled for list-type adapters, except LESS, which the constructor
	 * overload switches off.
	 */
	public FlagBagListAdapter(Activity context, DataController.ListType listType) {
		constructor(context, listType);
	}

	public FlagBagListAdapter(Activity context,
			FlagBagController.FlagBagStatus flagBagStatus, boolean isDisableDownArrow) {
		constructor(context, flagBagStatus, isDisableDownArrow);
	}

	public FlagBagListAdapter(Activity context, String id, boolean isDisableDownArrow) {
		constructor(context, id, isDisableDownArrow);
	}

	/**
	 * Collects bags from every list in the map whose group name equals g's name, then clears the
	 * modified flags, merges earlier edits and sorts by bag number.
	 */
	private void constructor(Activity context, GroupCollection g, boolean isDisableDownArrow) {
		group = g;
		mContext = context;
		flagBagCollectionList = new ArrayList();
		searchFlagBagList = new ArrayList();

		for (Map.Entry<DataController.ListType, ArrayList<FlagBag>> entry : DataController.sMapFlagBagCollection.entrySet()) {
			flagBagCollectionList.addAll(entry.getValue());
		}
		ArrayList<FlagBag> tempCollectionList = new ArrayList<>();
		for (FlagBag item : flagBagCollectionList) {
			// Bags without a group are skipped; the match is by group name, not by object
			// identity.
			if (item.getGroup() != null)
				if (item.getGroup().getName().equals(g.getName()))
					tempCollectionList.add(item);
		}
		flagBagCollectionList = tempCollectionList;
		// Flags are cleared first so that only bags re-merged from tempModifiedflagBagList end up
		// marked modified.
		setAllFlagBagMainListNotModified();
		addTempModifiedListToMainListNoDuplicate();
		Collections.sort(flagBagCollectionList, new CustomComparator());
		searchFlagBagList = tempCollectionList;

		this.isDisableDownArrow = isDisableDownArrow;
	}

	/**
	 * Fills the list from the map according to the requested type: the composite types merge
	 * several stored lists, and EXTRA and LESS come from DataController getters. ArrayList.addAll
	 * throws on a null argument, so every key named here must be present in the map.
	 */
	private void constructor(Activity context, DataController.ListType myListType) {
		type = myListType;
		mContext = context;
		flagBagCollectionList = new ArrayList();
		searchFlagBagList = new ArrayList();

		switch (myListType) {
			case ALL:
				for (Map.Entry<DataController.ListType, ArrayList<FlagBag>> entry : DataController.sMapFlagBagCollection.entrySet()) {
					flagBagCollectionList.addAll(entry.getValue());
				}
				break;
			case RECEIVED_TOTAL:
				flagBagCollectionList.addAll(DataController.sMapFlagBagCollection
						.get(DataController.ListType.RECEIVED_NOT_EMPTY));
				flagBagCollectionList.addAll(DataController.sMapFlagBagCollection.get(DataController.ListType.RECEIVED_EMPTY));
				flagBagCollectionList.addAll(DataController.sMapFlagBagCollection.get(DataController.ListType.BANK));
				flagBagCollectionList.addAll(DataController.sMapFlagBagCollection.get(DataController.ListType.RECEIVED_OTHER));
				break;
			case NOT_RECEIVED_TOTAL:
				flagBagCollectionList.addAll(DataController.sMapFlagBagCollection.get(DataController.ListType.NOT_RECEIVED_SUB_TOTAL));
				flagBagCollectionList.addAll(DataController.sMapFlagBagCollection.get(DataController.ListType.NOT_RECEIVED_OTHER));
				flagBagCollectionList.addAll(DataController.sMapFlagBagCollection.get(DataController.ListType.LATE));
				flagBagCollectionList.addAll(DataController.sMapFlagBagCollection.get(DataController.ListType.LOSS));
				break;
			case NOT_RECEIVED_OTHER:
				flagBagCollectionList.addAll(DataController.sMapFlagBagCollection.get(DataController.ListType.LATE));
				flagBagCollectionList.addAll(DataController.sMapFlagBagCollection.get(DataController.ListType.LOSS));
				flagBagCollectionList.addAll(DataController.sMapFlagBagCollection.get(DataController.ListType.NOT_RECEIVED_OTHER));
				break;
			case EXTRA:
				flagBagCollectionList.addAll(DataController.getFlagBagExtra());
				break;
			case LESS:
				flagBagCollectionList.addAll(DataController.getFlagBagLess());
				// LESS rows never offer the edit-status arrow; the field keeps this value for
				// later rebuilds through this overload.
				isDisableDownArrow = true;
				break;
			default:
				// Any other type, e.g. LATE or BANK, shows just the map's own list for that key.
				flagBagCollectionList.addAll(DataController.sMapFlagBagCollection.get(myListType));
		}
		setAllFlagBagMainListNotModified();
		addTempModifiedListToMainListNoDuplicate();
		// Sorting compares bag numbers as strings (see CustomComparator), and the filter below
		// keeps that order.
		Collections.sort(flagBagCollectionList, new CustomComparator());
		// Unless in count mode, bags collected by another station are dropped, except for LESS and
		// RESERVED lists, which keep them.
		if (!MasterActivity.isCount
				&& type != null
				&& type != DataController.ListType.LESS
				&& type != DataController.ListType.RESERVED) {
			flagBagCollectionList = removeCollectedByOthers(flagBagCollectionList);
		}
		// Here the search source is the same object as the displayed list, until searchAction
		// replaces the latter.
		searchFlagBagList = flagBagCollectionList;
	}

	/**
	 * Shows one bag: the stored bag when DataController knows the id, otherwise a placeholder
	 * built from the status record's id, number and volunteer name. Either way the displayed
	 * status comes from the record's current status, which is why the auto-mode methods update
	 * that record before a refresh.
	 */
	private void constructor(Activity context, final FlagBagStatus aFlagBagStatus, boolean isDisableDownArrow) {
		this.flagBagStatus = aFlagBagStatus;
		mContext = context;
		flagBagCollectionList = new ArrayList();
		searchFlagBagList = new ArrayList();
		FlagBag flagBag = new FlagBag();
		if (DataController.hasBag(aFlagBagStatus.getFlagBagId())) {
			flagBag = DataController.getBag(aFlagBagStatus.getFlagBagId());
		} else {
			flagBag.setId(aFlagBagStatus.getFlagBagId());
			flagBag.setFlagBagNum(aFlagBagStatus.getFlagBagNum());
			flagBag.setName(aFlagBagStatus.getVolunteerName());
		}
		flagBag.setStatus(aFlagBagStatus.getCurrentStatus());

		flagBagCollectionList.add(flagBag);
		// No merge of tempModifiedflagBagList and no sort happen in this mode, since it holds one
		// row.
		setAllFlagBagMainListNotModified();
		searchFlagBagList = flagBagCollectionList;

		this.isDisableDownArrow = isDisableDownArrow;
	}


	/**
	 * Shows the single stored bag with this id, fetched again from DataController on every
	 * rebuild.
	 */
	private void constructor(Activity context, final String id, boolean isDisableDownArrow) {
		this.id = id;
		mContext = context;
		flagBagCollectionList = new ArrayList();
		searchFlagBagList = new ArrayList();
		flagBagCollectionList.add(DataController.getBag(id));
		setAllFlagBagMainListNotModified();
		searchFlagBagList = flagBagCollectionList;

		this.isDisableDownArrow = isDisableDownArrow;
	}

	/**
	 * Rows are recycled through a ViewHolder kept in the view's tag, so anything set conditionally
	 * below keeps its old value on a recycled row unless it is set on every path.
	 */
	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		ViewHolder holder;
		final View rowView;

		FlagBag rowItem = flagBagCollectionList.get(position);

		if (convertView == null) {
			LayoutInflater inflater = mContext.getLayoutInflater();

			rowView = inflater.inflate(R.layout.row_bag_record, parent, false);

			holder = new ViewHolder();
			holder.id = (TextView) rowView.findViewById(R.id.flag_bag_number);
			holder.name = (TextView) rowView.findViewById(R.id.flag_bag_volunteer_name);
			holder.status = (TextView) rowView.findViewById(R.id.flag_bag_status);
			holder.statusFrame = (RelativeLayout) rowView.findViewById(R.id.flag_bag_status_frame);
			holder.statusRightFrame = (LinearLayout) rowView.findViewById(R.id.status_frame);
			holder.downArrow = (ImageView) rowView.findViewById(R.id.flag_bag_down_arrow);
			rowView.setTag(holder);

		} else {
			rowView = convertView;
			holder = (ViewHolder) rowView.getTag();
		}

		// Alternating backgrounds: even positions (0, 2, ...) get white_alpha, odd ones
		// light_blue_alpha.
		if (position % 2 == 0) {
			holder.id.setBackgroundColor(mContext.getResources().getColor(R.color.white_alpha));
			holder.name.setBackgroundColor(mContext.getResources().getColor(R.color.white_alpha));
			holder.statusFrame.setBackgroundColor(mContext.getResources().getColor(R.color.white_alpha));
		} else {
			holder.id.setBackgroundColor(mContext.getResources().getColor(R.color.light_blue_alpha));
			holder.name.setBackgroundColor(mContext.getResources().getColor(R.color.light_blue_alpha));
			holder.statusFrame.setBackgroundColor(mContext.getResources().getColor(R.color.light_blue_alpha));
		}


		holder.id.setText(rowItem.getFlagBagNum());
		holder.name.setText(rowItem.getName());
		if (isStatusColoredBlack) {
			holder.status.setTextColor(mContext.getResources().getColor(R.color.black));
		} else {
			// Sea blue marks a bag whose id is in ListActivity.updatedCollectionList or that
			// carries the modified flag set by the merge.
			if (ListActivity.updatedCollectionList.contains(rowItem.getId()) || rowItem.isModified()) {
				holder.status.setTextColor(mContext.getResources().getColor(R.color.sea_blue));
			} else {
				holder.status.setTextColor(mContext.getResources().getColor(R.color.black));
			}
		}

		int readableStatus;
		// getReadableNameFromStatus switches on the enum, so a null status throws; the exception
		// is logged and the status text keeps whatever the view already showed.
		try {
			readableStatus = getReadableNameFromStatus(rowItem.getStatus());
			if (readableStatus != -1) {
				holder.status.setText(getReadableNameFromStatus(rowItem.getStatus()));
			}
		} catch (Exception e) {
			AppLog.e(e.getMessage());
		}

		// When editing is allowed, tapping the status frame opens the edit dialog for this bag.
		if (!isDisableDownArrow) {
			holder.statusFrame.setOnClickListener(new OnClickEditStatus(rowItem));
			holder.downArrow.setVisibility(View.VISIBLE);
		} else {
			holder.downArrow.setVisibility(View.GONE);
		}

		// Tapping the name opens the call dialog, even when status editing is disabled.
		holder.name.setOnClickListener(new OnClickDialDialog(rowItem));

		return rowView;
	}

	@Override
	public int getCount() {
		return flagBagCollectionList == null ? 0 : flagBagCollectionList.size();
	}

	@Override
	public Object getItem(int pos) {
		return flagBagCollectionList.get(pos);
	}

	@Override
	public long getItemId(int position) {
		// Every row reports id 0; rows are identified by position only.
		return 0;
	}

	/**
	 * Orders by bag number as a string, so the order is lexicographic: "10" sorts before "9", and
	 * "A2" before "B1".
	 */
	public class CustomComparator implements Comparator<FlagBag> {
		@Override
		public int compare(FlagBag o1, FlagBag o2) {
			return o1.getFlagBagNum().compareTo(o2.getFlagBagNum());
		}
	}

	/**
	 * Opens the edit-status dialog for one bag; mContext must be a MasterActivity for the cast.
	 * The dialog's result, converted with Integer.parseInt, is mapped to a ListType and sent
	 * through modifyFlagBagStatus; unrecognised codes do nothing.
	 */
	private class OnClickEditStatus implements View.OnClickListener {
		FlagBag item;

		public OnClickEditStatus(FlagBag flagBag) {
			item = flagBag;
		}

		@Override
		public void onClick(View v) {
			((MasterActivity) mContext).showEditStatusDialog(item, new CallBack() {
				@Override
				public void onSuccess(Object o) {
					// status codes returned by the edit status dialog
					switch (Integer.parseInt(o.toString())) {
						case CustomDialogActivity.RETURN_EDIT_STATUS_RECEIVED_NOT_EMPTY:
							modifyFlagBagStatus(item, DataController.ListType.RECEIVED_NOT_EMPTY);
							break;
						case CustomDialogActivity.RETURN_EDIT_STATUS_RECEIVED_EMPTY:
							modifyFlagBagStatus(item, DataController.ListType.RECEIVED_EMPTY);
							break;
						case CustomDialogActivity.RETURN_EDIT_STATUS_BANK:
							modifyFlagBagStatus(item, DataController.ListType.BANK);
							break;
						case CustomDialogActivity.RETURN_EDIT_STATUS_NOT_RECEIVED:
							modifyFlagBagStatus(item, DataController.ListType.NOT_RECEIVED_SUB_TOTAL);
							break;
						case CustomDialogActivity.RETURN_EDIT_STATUS_NOT_RECEIVED_OTHER:
							modifyFlagBagStatus(item, DataController.ListType.NOT_RECEIVED_OTHER);
							break;
						case CustomDialogActivity.RETURN_EDIT_STATUS_RECEIVED_OTHER:
							modifyFlagBagStatus(item, DataController.ListType.RECEIVED_OTHER);
							break;
						case CustomDialogActivity.RETURN_EDIT_STATUS_EXTRA:
							modifyFlagBagStatus(item, DataController.ListType.EXTRA);
							break;
						case CustomDialogActivity.RETURN_EDIT_STATUS_LESS:
							modifyFlagBagStatus(item, DataController.ListType.LESS);
							break;
						case CustomDialogActivity.RETURN_EDIT_STATUS_RESERVED:
							modifyFlagBagStatus(item, DataController.ListType.RESERVED);
							break;
						case CustomDialogActivity.RETURN_EDIT_STATUS_LOSS:
							modifyFlagBagStatus(item, DataController.ListType.LOSS);
							break;
						case CustomDialogActivity.RETURN_EDIT_STATUS_LATE:
							modifyFlagBagStatus(item, DataController.ListType.LATE);
							break;
						case CustomDialogActivity.RETURN_EDIT_STATUS_ASSIGNED:
							modifyFlagBagStatus(item, DataController.ListType.ASSIGNED);
							break;
						default:
							break;
					}
				}
				@Override
				public void onFail(Object o) {
				}
			}, item.getFlagBagNum());
		}
	}

	/**
	 * A bag currently in RESERVED is not sent the chosen type; it goes through the check-out
	 * dialog in handleReservedBag instead. Otherwise the target type is converted to the server's
	 * status and posted with the current station id, and both success and failure end in
	 * actionAfterUpdate, which rebuilds the rows.
	 */
	private void modifyFlagBagStatus(final FlagBag item, final DataController.ListType type, boolean freeUpdate) {
		AppLog.d("check: modifyFlagBagStatus");
		if (item.getStatus() == DataController.ListType.RESERVED) {

			handleReservedBag(item, item.getId(), item.getFlagBagNum());

		} else {
		if(!isStatusColoredBlack)
			FlagBagEasyApplication.showProgressDialog(mContext, true);
		FlagBagController.updateFlagBagStatusToServerAdvance(
				item.getId(),
				DataController.getCurrentStationID(),
				FlagBagController.plugLocalStatusToServerStatus(type),
				freeUpdate,
				new Api.ApiCallBack() {
					@Override
					public void onSuccess(JSONObject jObj) {
						FlagBagEasyApplication.showProgressDialog(mContext, false);
						// Recording the id makes getView colour the row sea blue, and adding the
						// bag to tempModifiedflagBagList makes the next rebuild merge it with its
						// new status.
						ListActivity.updatedCollectionList.add(item.getId());
						if (tempModifiedflagBagList == null) {
							tempModifiedflagBagList = new ArrayList<>();
						}
						item.setStatus(type);
						tempModifiedflagBagList.add(item);
						actionAfterUpdate();
					}

					@Override
					public void onFail(int errorCode, String errorMsg) {
						FlagBagEasyApplication.showProgressDialog(mContext, false);
						ErrorHelper.showError(mContext, errorCode, errorMsg);
						AppLog.e("Fail, " + errorCode + ":" + errorMsg);
						// The rebuild runs on failure too, restoring the rows from the map.
						actionAfterUpdate();
					}});
		}
	}

	/**
	 * The dialog path passes true as freeUpdate; confirmStatusAutoMode passes false.
	 */
	private void modifyFlagBagStatus(final FlagBag item, final DataController.ListType type) {
		modifyFlagBagStatus(item, type, true);
	}

	/**
	 * Parses bags from JSON and appends each to the map list keyed by its own status; a status
	 * with no list in the map makes get return null and add throw.
	 */
	private void processAddArray(JSONArray args) throws JSONException {
		ArrayList<FlagBag> addList = FlagBagController.parseJsonArrayToList(args);
		for (FlagBag item : addList) {
			DataController.sMapFlagBagCollection.get(item.getStatus()).add(item);
		}
	}

	/**
	 * For each parsed bag, every list in the map is replaced by a new list without entries of that
	 * id. Adapters keep their own lists filled by addAll, so they show the old entries until they
	 * rebuild.
	 */
	private void processDeleteArray(JSONArray args) throws JSONException {
		ArrayList<FlagBag> deleteList = FlagBagController.parseJsonArrayToList(args);
		for (FlagBag item : deleteList) {
			for (Map.Entry<DataController.ListType, ArrayList<FlagBag>> entry : DataController.sMapFlagBagCollection.entrySet()) {
				ArrayList<FlagBag> copyList = new ArrayList<FlagBag>();
				for (FlagBag copyItem : entry.getValue()) {
					if (!copyItem.getId().equals(item.getId())) {
						copyList.add(copyItem);
					}
				}
				entry.setValue(copyList);
			}
		}
	}

	/**
	 * Replaces each entry whose id matches with the parsed bag, at the same position in the same
	 * list; a bag whose status changed stays in the list it was already in.
	 */
	private void processUpdateArray(JSONArray args) throws JSONException {
		ArrayList<FlagBag> updateList = FlagBagController.parseJsonArrayToList(args);
		for (FlagBag item : updateList) {
			for (Map.Entry<DataController.ListType, ArrayList<FlagBag>> entry : DataController.sMapFlagBagCollection.entrySet()) {
				ArrayList<FlagBag> copyList = new ArrayList<FlagBag>();
				for (FlagBag copyItem : entry.getValue()) {
					if (!copyItem.getId().equals(item.getId())) {
						copyList.add(copyItem);
					} else {
						copyList.add(item);
					}
				}
				entry.setValue(copyList);
			}
		}
	}

	/**
	 * Shared end of every edit: hides the progress dialog and triggers the overridden
	 * notifyDataSetChanged, which rebuilds from the map.
	 */
	private void actionAfterUpdate() {
		FlagBagEasyApplication.showProgressDialog(mContext, false);
		notifyDataSetChanged();
	}

	/**
	 * Cached child views of one row_bag_record row, stored in the row's tag.
	 */
	static class ViewHolder {
		TextView id;
		TextView name;
		TextView status;
		RelativeLayout statusFrame;
		LinearLayout statusRightFrame;
		ImageView downArrow;
	}

	/**
	 * Restores the unfiltered list; the notify then also rebuilds it from the map.
	 */
	public void clearSearch() {
		flagBagCollectionList = searchFlagBagList;
		notifyDataSetChanged();
	}

	/**
	 * Case-insensitive substring match on name, bag number or phone, so none of them may be null.
	 * An empty query matches every bag; e.g. "12" matches bag number "A123". Each search starts
	 * from searchFlagBagList, so a new query does not compound an earlier filter.
	 */
	public void searchAction(String query) {
		flagBagCollectionList = new ArrayList();
		for (FlagBag item : searchFlagBagList) {
			if (item.getName().toLowerCase().contains(query.toLowerCase())
					|| item.getFlagBagNum().toLowerCase().contains(query.toLowerCase())
					|| item.getPhone().toLowerCase().contains(query.toLowerCase())) {
				flagBagCollectionList.add(item);
			}
		}
		// Without this flag the notify would rebuild the list from the map and drop the filter.
		isNotifyOnly = true;
		notifyDataSetChanged();
		isNotifyOnly = false;
	}

	/**
	 * Changes the status of the whole group through the first displayed bag's id, so the list must
	 * not be empty. On success every displayed bag's id is marked updated before the rebuild; on
	 * failure the callback's object is the Integer error code passed to showPopUp.
	 */
	public void confirmGroupChange(final DataController.ListType type) {
		FlagBagEasyApplication.showProgressDialog(mContext, true);
		// The group's status before the change, for the conflict message of showPopUp.
		ListActivity.tempStatus = flagBagCollectionList.get(0).getStatus();
		FlagBagController.updateGroupFlagBag(mContext,
				flagBagCollectionList.get(0).getId(),
				FlagBagController.plugLocalStatusToServerStatus(type),
				new CallBack() {
					@Override
					public void onSuccess(Object o) {
						FlagBagEasyApplication.showProgressDialog(mContext, false);
						for (FlagBag item : flagBagCollectionList) {
							ListActivity.updatedCollectionList.add(item.getId());
						}
						notifyDataSetChanged();
						((MasterActivity) mContext).showCustomDialog(mContext.getString(R.string.group_update_success));
					}

					@Override
					public void onFail(Object o) {
						FlagBagEasyApplication.showProgressDialog(mContext, false);
						int errorCode = (Integer) o;
						showPopUp(errorCode);
					}
				});
	}

	/**
	 * Only the two group error codes produce a message; any other code leaves the description
	 * empty and no dialog is shown.
	 */
	public void showPopUp(int errorCode) {

		String errorDescription = "";

		if (errorCode == Api.ErrorCodes.ERR_GROUP_NOT_IN_SAME_STATUS) {
			errorDescription = mContext.getString(R.string.err_not_all_bags_same_status);
		} else if (errorCode == Api.ErrorCodes.ERR_WRONG_COMING_STATUS) {
			// tempStatusToString yields a string resource id for the saved status, or -1, in which
			// case the generic conflict text is used.
			int status = ListActivity.tempStatusToString();
			if (status != -1) {
			errorDescription = mContext.getString(R.string.err_changing_status_conflict) +
					mContext.getString(status) + mContext.getString(R.string.err_changing_status_conflict_e);
			} else {
				errorDescription = mContext.getString(R.string.err_changing_status_conflict_2);
			}
		}

		if (!TextUtils.isEmpty(errorDescription)) {
			TextView myMsg = new TextView(mContext);
			myMsg.setText(errorDescription);
			myMsg.setGravity(Gravity.CENTER_HORIZONTAL|Gravity.CENTER_VERTICAL);
			myMsg.setTextSize(18);
			myMsg.setTextColor(Color.BLACK);
			myMsg.setPadding(25, 50, 25, 25);

			new AlertDialog.Builder(mContext)
			.setNeutralButton(mContext.getString(R.string.confirm), new DialogInterface.OnClickListener() {
				@Override
				public void onClick(DialogInterface dialog, int which) {
				}
			})
			.setView(myMsg)
			.show();
		}
	}

	/**
	 * Changes the displayed single bag's status locally, without the server, until
	 * confirmStatusAutoMode or cancelStatusChangeAutoMode follows.
	 */
	public void updateStatusAutoMode(final DataController.ListType type) {
		flagBagCollectionList.get(0).setStatus(type);
		flagBagCollectionList.get(0).setModified(true);
		// The status-record rebuild reads the record's current status back into the row, so the
		// record is updated first or the notify would restore the old status.
		if(flagBagStatus != null) {
			flagBagStatus.setCurrentStatus(type);
		}
		notifyDataSetChanged();
	}

	/**
	 * Sends the first unfiltered bag to the server with freeUpdate false; the target status is
	 * taken from the record passed in, not from the row.
	 */
	public void confirmStatusAutoMode(final FlagBagController.FlagBagStatus flagBagStatus) {
		FlagBag originalItem = searchFlagBagList.get(0);
		modifyFlagBagStatus(originalItem, flagBagStatus.getCurrentStatus(), false);
	}

	/**
	 * Reverts the local change made by updateStatusAutoMode; nothing is sent to the server.
	 */
	public void cancelStatusChangeAutoMode(final DataController.ListType oldType) {
		flagBagCollectionList.get(0).setStatus(oldType);
		flagBagCollectionList.get(0).setModified(false);
		// The rebuild re-applies the held status, as in updateStatusAutoMode.
		if(flagBagStatus != null) {
			flagBagStatus.setCurrentStatus(oldType);
		}
		notifyDataSetChanged();
	}

	/**
	 * Updates status, name and phone in place on the first bag in any map list with this id and
	 * returns true, or false when none matches. The bag stays in the list it is in, even if its
	 * new status keys a different list.
	 */
	public static boolean saveFlagBag(String id, String name, String phone, DataController.ListType type) {

		for (Map.Entry<DataController.ListType, ArrayList<FlagBag>> entry : DataController.sMapFlagBagCollection.entrySet()) {
			for (FlagBag item : entry.getValue()) {
				if (item.getId().equals(id)) {
					item.setStatus(type);
					item.setName(name);
					item.setPhone(phone);
					return true;
				}
			}
		}
		return false;

	}

	/**
	 * Calls the base notify and then, unless isNotifyOnly is set, re-runs the constructor overload
	 * for this adapter's source, checked in the order group, id, flagBagStatus, list type.
	 * Adapters built from a list type have the first three null and reach the last branch.
	 */
	@Override
	public void notifyDataSetChanged() {
		super.notifyDataSetChanged();
		if (!isNotifyOnly) {
			if (group != null) {
				constructor(mContext, group, isDisableDownArrow);
			} else if (id != null) {
				constructor(mContext, id, isDisableDownArrow);
			} else if(flagBagStatus != null) {
				constructor(mContext, flagBagStatus, isDisableDownArrow);
			} else {
				constructor(mContext, type);
			}
		}
	}

	/**
	 * Check-out flow for a reserved bag: CustomDialogActivity returns a String array with the name
	 * at index 0 and the phone at index 1, which checkOutSpareFlagBag sends. On success the bag
	 * becomes NOT_RECEIVED_SUB_TOTAL with the new name and phone, and is merged like any other
	 * edit.
	 */
	private void handleReservedBag(final FlagBag item, final String flagBagId, final String flagBagNum) {
		Intent i = new Intent(mContext, CustomDialogActivity.class);
		i.putExtra("view", R.layout.dialog_reserved);
		// The callback is registered on MasterActivity before the dialog activity starts, because
		// the result comes back through it under request code INTENT_RESERVED.
		MasterActivity.setCallBack(new CallBack() {
			@Override
			public void onSuccess(Object o) {
				final String[] returnValue = (String[]) o;
				FlagBagEasyApplication.showProgressDialog(mContext, true);
				FlagBagController.checkOutSpareFlagBag(
						mContext, flagBagId, returnValue[0], returnValue[1], new CallBack() {
							@Override
							public void onSuccess(Object o) {
								((MasterActivity) mContext).showCustomDialog(
										mContext.getString(R.string.scan_result_1) + flagBagNum
												+ mContext.getString(R.string.scan_result_2) + "(" + mContext.getString(R.string.home_form_bag_not_received) + ")");
								FlagBagEasyApplication.showProgressDialog(mContext, false);
								ListActivity.updatedCollectionList.add(flagBagId);
								if (tempModifiedflagBagList == null) {
									tempModifiedflagBagList = new ArrayList<>();
								}
								item.setStatus(DataController.ListType.NOT_RECEIVED_SUB_TOTAL);
								item.setName(returnValue[0]);
								item.setPhone(returnValue[1]);
								tempModifiedflagBagList.add(item);
								actionAfterUpdate();
							}
							@Override
							public void onFail(Object o) {
								// On failure only the progress dialog is hidden; the bag is left
								// unchanged.
								FlagBagEasyApplication.showProgressDialog(mContext, false);
							}
						}
				);
			}

			@Override
			public void onFail(Object o) {
			}
		});
		mContext.startActivityForResult(i, MasterActivity.INTENT_RESERVED);
	}

	/**
	 * Returns a new list, in the same order, without bags flagged as collected by another station.
	 */
	private ArrayList<FlagBag> removeCollectedByOthers(ArrayList<FlagBag> flagBags) {
		ArrayList<FlagBag> flagBagArrayList = new ArrayList<>();
		for (FlagBag flagBag:flagBags) {
			if(!flagBag.isCollectByOtherStation()){
				flagBagArrayList.add(flagBag);
			}
		}
		return flagBagArrayList;
	}

	/**
	 * Builds an HTML summary of the bag followed by a bold prompt, or the reason no call is
	 * possible. A dial button appears only when the number is dialable and the device can place
	 * calls; otherwise the dialog has a single confirm button.
	 */
	private void showDialConfirmDialog(final FlagBag flagBag) {
		AlertDialog.Builder builder = new AlertDialog.Builder(mContext);
		builder.setTitle(R.string.telephone_dialog_title);

		boolean hasPhone = TelephoneHelper.isTelephoneAvailable(mContext);
		boolean canPhone = TelephoneHelper.isDialable(flagBag.getPhone());

		String msg = "";

		msg += mContext.getString(R.string.telephone_dialog_name) + flagBag.getName() + "<br>";
		// The literal text "null" for group or phone is shown as "-", as are an empty phone and a
		// null status.
		msg += mContext.getString(R.string.telephone_dialog_group) + ("null".equals(flagBag.getGroupName()) ? "-" : flagBag.getGroupName()) + "<br>";
		msg += mContext.getString(R.string.telephone_dialog_station) + DataController.getCurrentStationName() + "<br>";
		msg += mContext.getString(R.string.telephone_dialog_status) + (flagBag.getStatus() == null ? "-" : mContext.getString(getReadableNameFromStatus(flagBag.getStatus()))) + "<br>";
		msg += mContext.getString(R.string.telephone_dialog_phone) + (TextUtils.isEmpty(flagBag.getPhone()) ? "-" :
				("null".equals(flagBag.getPhone())) ? "-" : flagBag.getPhone()) + "<br><br>";

		msg += "<b>";
		// canPhone alone picks between the call prompt and the no-phone text; within it, a device
		// without telephony gets the error text, which differs when the phone is empty.
		if (canPhone) {
			if (hasPhone) {
				msg += mContext.getString(R.string.telephone_dialog_msg) + " " + flagBag.getName() + " ?";
			} else {
				msg += (TextUtils.isEmpty(flagBag.getPhone()) ? mContext.getString(R.string.telephone_dialog_error_no_phone) :
						mContext.getString(R.string.telephone_dialog_error));
			}
		} else {
			msg += mContext.getString(R.string.telephone_dialog_no_phone);
		}
		msg += "</b>";

		TextView myMsg = new TextView(mContext);
		myMsg.setText(Html.fromHtml(msg));
		myMsg.setTextSize(18);
		myMsg.setTextColor(Color.BLACK);
		myMsg.setPadding(25, 25, 25, 25);

		builder.setView(myMsg);

		if (hasPhone && canPhone) {
			builder.setPositiveButton(mContext.getString(R.string.confirm), new DialogInterface.OnClickListener() {
				@Override
				public void onClick(DialogInterface dialog, int which) {
					// ACTION_DIAL opens the dialer with the number filled in; it does not place
					// the call itself.
					Intent intent = new Intent(Intent.ACTION_DIAL);
					intent.setData(Uri.parse("tel:" + flagBag.getPhone()));
					mContext.startActivity(intent);
				}
			});
			builder.setNegativeButton(mContext.getString(R.string.cancel), new DialogInterface.OnClickListener() {
				@Override
				public void onClick(DialogInterface dialog, int which) {
					dialog.dismiss();
				}
			});
		} else {
			builder.setNeutralButton(mContext.getString(R.string.confirm), new DialogInterface.OnClickListener() {
				@Override
				public void onClick(DialogInterface dialog, int which) {
					dialog.dismiss();
				}
			});
		}

		AlertDialog dialog = builder.create();

		dialog.show();
	}

	private class OnClickDialDialog implements View.OnClickListener {

		private FlagBag flagBag;

		public OnClickDialDialog(FlagBag flagBag) {
			this.flagBag = flagBag;
		}

		@Override
		public void onClick(View v) {
			showDialConfirmDialog(flagBag);
		}
	}

	/**
	 * Logs the bag id given at construction when clicked.
	 */
	private class DebugCheckIdOnClick implements View.OnClickListener {

		private String id;

		public DebugCheckIdOnClick(String id) {
			this.id = id;
		}

		@Override
		public void onClick(View v) {
			AppLog.d("id:" + id);
		}
	}

	/**
	 * Merges bags edited through this adapter into the displayed list: a bag absent from it is
	 * appended, and one already present has its entry replaced by the edited object, marked
	 * modified. Items are merged without checking the adapter's group or list type, so an edited
	 * bag stays listed here after its new status would place it elsewhere. The group and list-type
	 * overloads sort afterwards, so the appended position does not last.
	 */
	private void addTempModifiedListToMainListNoDuplicate() {
		if (tempModifiedflagBagList != null && tempModifiedflagBagList.size() > 0) {
			for (FlagBag item : tempModifiedflagBagList) {
				if (!FlagBagAdapterData.flagBagContains(flagBagCollectionList, item)) {
					flagBagCollectionList.add(item);
				} else {
					flagBagCollectionList = FlagBagAdapterData.flagBagRemove(flagBagCollectionList, item);
					item.setModified(true);
					flagBagCollectionList.add(item);
				}
			}
		}
	}

	/**
	 * Clears the modified flag on every bag in the list, and these are the same bag objects held
	 * in the shared map.
	 */
	private void setAllFlagBagMainListNotModified() {
		for (FlagBag item : flagBagCollectionList) {
			item.setModified(false);
		}
	}

	/**
	 * Maps a status to its string resource; any status not listed gets home_form_bag_error, and a
	 * null status throws in the switch.
	 */
	private int getReadableNameFromStatus(DataController.ListType status) {
		switch (status) {
			case RECEIVED_NOT_EMPTY:
				return R.string.home_form_bag_received;
			case RECEIVED_EMPTY:
				return R.string.home_form_bag_received_empty;
			case RECEIVED_OTHER:
				return R.string.edit_status_received_other;
			case NOT_RECEIVED_SUB_TOTAL:
				return R.string.home_form_bag_not_received;
			case NOT_RECEIVED_OTHER:
				return R.string.edit_status_not_received_other;
			case LATE:
				return R.string.home_form_bag_late;
			case LOSS:
				return R.string.home_form_bag_loss;
			case RESERVED:
				return R.string.home_form_bag_reserve;
			case BANK:
				return R.string.home_form_bag_bank;
			case EXTRA:
				return R.string.home_form_bag_extra;
			case LESS:
				return R.string.home_form_bag_less;
			case ASSIGNED:
				return R.string.home_form_bag_assign;
			default:
				return R.string.home_form_bag_error;
		}
	}
}
