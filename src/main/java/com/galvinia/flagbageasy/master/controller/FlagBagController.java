/*
 * Keeps the app's flag-bag data in step with a web service. It builds POST requests carrying the
 * access token for single-bag, group and spare-bag status changes, and turns the JSON replies into
 * FlagBag and GroupCollection objects held in DataController's shared static map and list. Server
 * status numbers 1 to 11 are translated to and from local ListType values wherever data crosses
 * between app and server. When a change fails with a network error, it is applied locally and
 * queued in the static offlineDatas list, which flushOfflineData later serializes with Gson and
 * sends in one request. Groups must be parsed before bags, because each bag looks up its group by
 * id.
 */
package com.galvinia.flagbageasy.master.controller;

import android.app.Activity;

import com.galvinia.flagbageasy.master.adapter.FlagBagAdapterData.FlagBag;
import com.galvinia.flagbageasy.master.adapter.FlagBagAdapterData.GroupCollection;
import com.galvinia.flagbageasy.master.controller.DataController.ListType;
import com.galvinia.flagbageasy.master.utils.Api;
import com.galvinia.flagbageasy.master.utils.Api.APIHandler;
import com.galvinia.flagbageasy.master.utils.Api.ApiCallBack;
import com.galvinia.flagbageasy.master.utils.AppLog;
import com.galvinia.flagbageasy.master.utils.AppPref;
import com.galvinia.flagbageasy.master.utils.CallBack;
import com.galvinia.flagbageasy.master.utils.ErrorHelper;
import com.galvinia.flagbageasy.master.utils.TimeHelper;
import com.google.gson.Gson;
import com.loopj.android.http.RequestParams;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.Iterator;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class FlagBagController {
	
	
	/**
	 * Server-side status codes as they travel in requests and replies;
	 * plugServerStatusToLocalStatus and plugLocalStatusToServerStatus map each of these eleven
	 * numbers to one ListType and back.
	 */
	public static final int SERVER_NOT_ASSIGN = 1;
	public static final int SERVER_SPARE = 2;
	public static final int SERVER_ASSIGNED = 3;
	public static final int SERVER_DISTRIBUTED = 4;
	public static final int SERVER_DISTRIBUTED_OTHER = 5;
	public static final int SERVER_COLLECTED = 6;
	public static final int SERVER_COLLECTED_BANK = 7;
	public static final int SERVER_COLLECTED_EMPTY = 8;
	public static final int SERVER_COLLECTED_OTHER = 9;
	public static final int SERVER_LOST = 10;
	public static final int SERVER_LATE = 11;
	
	
	
	/**
	 * Queue of changes made while the network was down. The add methods create it lazily and
	 * resetOfflineData replaces it with an empty list, so null and empty both mean nothing is
	 * waiting to be flushed.
	 */
	public static ArrayList<OfflineData> offlineDatas;
	
	
	/**
	 * Posts a single-bag status change and hands the raw reply straight to cb. Unlike the Advance
	 * variant, it neither updates DataController's bag map nor falls back to offline mode on a
	 * network error.
	 */
	public static void updateFlagBagStatusToServer(String flagBagID, String stationID, int status, boolean isFreeUpdate, final ApiCallBack cb) {
		RequestParams params = new RequestParams();
		params.add("token", AppPref.getAccessToken());
		params.add("stationID", stationID);
		params.add("flagBagID", flagBagID);
		params.add("status", "" + status);
		params.add("isFreeUpdate", "" + isFreeUpdate);
		params.add("timestamp", "" + DataController.getFlagBagLastUpdateTime());
		BaseController.wsPost(Api.getApiUrl("updateSignleFlagBag"), params, new APIHandler(cb));
	}
	
	/**
	 * Same request as updateFlagBagStatusToServer, but on success it applies the reply's
	 * add/update/delete lists to DataController's bag map and syncs the clock before calling cb.
	 * On a network error it queues the change and still reports success.
	 */
	public static void updateFlagBagStatusToServerAdvance(final String flagBagID, String stationID, final int status, final boolean isFreeUpdate, final ApiCallBack cb) {
		AppLog.d("updateFlagBagStatusToServerAdvance");
		RequestParams params = new RequestParams();
		params.add("token", AppPref.getAccessToken());
		params.add("stationID", stationID);
		params.add("flagBagID", flagBagID);
		params.add("status", "" + status);
		params.add("isFreeUpdate", "" + isFreeUpdate);
		params.add("timestamp", "" + DataController.getFlagBagLastUpdateTime());
		BaseController.wsPost(Api.getApiUrl("updateSignleFlagBag"), params, new APIHandler(new ApiCallBack() {
			@Override
			public void onSuccess(JSONObject jObj) {
				
				try {
					// If any of the four keys is missing, the JSONException turns the call into
					// onFail with OTHER and onSuccess is skipped. Lists already applied before the
					// failing step stay applied.
					JSONObject jUpdatedFlagbags = jObj.getJSONObject("updatedFlagbags");
					JSONArray jAdd = jUpdatedFlagbags.getJSONArray("add");
					JSONArray jUpdate = jUpdatedFlagbags.getJSONArray("update");
					JSONArray jDelete = jUpdatedFlagbags.getJSONArray("delete");
					addFlagBag(jAdd);
					updateFlagBag(jUpdate);
					deleteFlagBag(jDelete);
					TimeHelper.syncTime(jObj);
				} catch (JSONException e) {
					e.printStackTrace();
					cb.onFail(Api.ErrorCodes.OTHER, "JSONException");
					return;
				}
				cb.onSuccess(jObj);
			}
			
			@Override
			public void onFail(int errorCode, String errorMsg) {
				AppLog.d("onFail in update flagbag status to server, error code:" + errorCode);
				// Only a network error switches to offline mode; any other code, such as a server
				// refusal, is passed through unchanged and nothing is queued.
				if(errorCode == Api.ErrorCodes.NETWORK_ERROR){
					AppLog.d("Network error catched, offline mode");
					FlagBagController.addOfflineDataIndividual(flagBagID, ""
							+ status, isFreeUpdate);
					// when network failed
					// update client side status
					DataController.setBagStatus(flagBagID,
							FlagBagController
									.plugServerStatusToLocalStatus(status));

					// An empty JSONObject signals success to the caller even though the server
					// never saw the change; the queued entry carries it later.
					cb.onSuccess(new JSONObject());
				}
				else{
					cb.onFail(errorCode, errorMsg);
				}
				
				
				
			}
		}));
	}
	
	/**
	 * Each row is filed under the list for its own mapped status. This needs the map to hold a
	 * list for that status, as parseJsonArrayToFlagBagList sets up.
	 */
	private static void addFlagBag(JSONArray jAdd) throws JSONException {
		for (int i = 0; i < jAdd.length(); i++) {
			JSONObject row = jAdd.getJSONObject(i);
			FlagBag flagBag = parseJsonObjectToFlagBagList(row);
			DataController.sMapFlagBagCollection.get(flagBag.getStatus()).add(flagBag);
		}
	}
	
	// replace updated bags by removing and re-adding them
	private static void updateFlagBag(JSONArray jUpdate) throws JSONException {
		// Delete must run before add: both match the same ids, so adding first would let the
		// delete pass remove the fresh copy as well. The removal also lets a bag whose status
		// changed move to its new list.
		deleteFlagBag(jUpdate);
		addFlagBag(jUpdate);
	}
	
	/**
	 * Scans every bag in every status list against every row, removing any bag whose id equals a
	 * row's "id". The iterator's remove keeps the scan valid while the list shrinks. An empty
	 * array removes nothing.
	 */
	private static void deleteFlagBag(JSONArray jDelete) throws JSONException {
		for (Map.Entry<ListType, ArrayList<FlagBag>> entry : DataController.sMapFlagBagCollection.entrySet()) {
			Iterator<FlagBag> iterator = entry.getValue().iterator();
			while (iterator.hasNext()) {
				FlagBag flagBag = iterator.next();
				for (int i = 0; i < jDelete.length(); i++) {
					JSONObject row = jDelete.getJSONObject(i);
					if (flagBag.getId().equals(row.getString("id"))) {
						iterator.remove();
					}
				}
			}
		}
	}
	
	/**
	 * Requests the bag list for a station and passes the reply to cb without parsing;
	 * parseJsonArrayToFlagBagList is the matching parser.
	 */
	public static void getFlagBagFromStation(String stationID, ApiCallBack cb) {
		RequestParams params = new RequestParams();
		params.add("token", AppPref.getAccessToken());
		params.add("stationID", stationID);
		BaseController.wsPost(Api.getApiUrl("getFlagBagList"), params, new APIHandler(cb));
	}
	
	public static void getGroupList(String stationID, ApiCallBack cb) {
		RequestParams params = new RequestParams();
		params.add("token", AppPref.getAccessToken());
		params.add("stationID", stationID);
		BaseController.wsPost(Api.getApiUrl("getGroupList"), params, new APIHandler(cb));
	}
	
	
	/**
	 * Replaces the whole bag map instead of merging into it. Every ListType first gets an empty
	 * list, so a status that no bag has still maps to an empty list, not to null.
	 */
	public static void parseJsonArrayToFlagBagList(JSONArray jFlagBags) throws JSONException {
		DataController.sMapFlagBagCollection = new HashMap<ListType, ArrayList<FlagBag>>();
		for (ListType statusType : ListType.values()) {
			DataController.sMapFlagBagCollection.put(statusType, new ArrayList<FlagBag>());
		}
		for (int i = 0; i < jFlagBags.length(); i++) {
			JSONObject obj = jFlagBags.getJSONObject(i);
			FlagBag item = parseJsonObjectToFlagBagList(obj);
			DataController.sMapFlagBagCollection.get(item.getStatus()).add(item);
		}		
	}
	
	/**
	 * Parses into a standalone list and leaves DataController's shared map untouched.
	 */
	public static ArrayList<FlagBag> parseJsonArrayToList(JSONArray jFlagBags) throws JSONException {
		ArrayList<FlagBag> list = new ArrayList<FlagBag>();
		for (int i = 0; i < jFlagBags.length(); i++) {
			JSONObject obj = jFlagBags.getJSONObject(i);
			FlagBag item = parseJsonObjectToFlagBagList(obj);
			list.add(item);
		}
		return list;
	}
	
	/**
	 * Every key read here is required: a missing one throws JSONException. The group is resolved
	 * against the already loaded group list, so it is null if that list has no matching id.
	 */
	public static FlagBag parseJsonObjectToFlagBagList(JSONObject jBag) throws JSONException {
		FlagBag item = new FlagBag();
		item.setId(jBag.getString("id"));
		item.setFlagBagNum(jBag.getString("flagBagNum"));
		item.setName(jBag.getString("volunteerName"));
		item.setGroup(getGroupFromGroupID(jBag.getString("groupID")));
		item.setGroupName(jBag.getString("groupName"));
		item.setStatus(plugServerStatusToLocalStatus(jBag.getInt("status")));
		item.setCollectByOtherStation(jBag.getBoolean("isCollectByOtherStation"));
		item.setCollectForOtherStation(jBag.getBoolean("isCollectForOtherStation"));
		item.setPhone(jBag.getString("volunteerPhone"));
		return item;
	}
	
	/**
	 * Linear scan that returns the first group with an equal id, or null when none matches.
	 */
	public static GroupCollection getGroupFromGroupID(String groupId) {
		GroupCollection group = null;
		for (GroupCollection c : DataController.sListGroupCollection) {
			if (c.getId().equals(groupId)) {
                group = c;
				break;
			}
		}
		return group;
	}
	
	/**
	 * Replaces the shared group list wholesale. Bags parsed earlier keep references to the old
	 * GroupCollection objects.
	 */
	public static void parseGroupToGroupList(JSONArray jGroups) throws JSONException {
		DataController.sListGroupCollection = new ArrayList<GroupCollection>();
		for (int i = 0; i < jGroups.length(); i++) {
			JSONObject obj = jGroups.getJSONObject(i);
			GroupCollection item = new GroupCollection();
			item.setId(obj.getString("id"));
			item.setName(obj.getString("groupName"));
			item.setNumOfFlagBag(obj.getInt("numOfFlagBag"));
			DataController.sListGroupCollection.add(item);
		}		
	}
	
	/**
	 * Returns null for any number outside 1 to 11, because no case sets a value. For example, 4
	 * becomes NOT_RECEIVED_SUB_TOTAL and 12 becomes null.
	 */
	private static ListType plugServerStatusToLocalStatus(int serverInput) {
		ListType localOutput = null;
		switch (serverInput) {
			case SERVER_NOT_ASSIGN:
				localOutput = ListType.NOT_ASSIGN;
				break;
			case SERVER_SPARE:
				localOutput = ListType.RESERVED;
				break;
			case SERVER_ASSIGNED:
				localOutput = ListType.ASSIGNED;
				break;
			case SERVER_DISTRIBUTED:
				localOutput = ListType.NOT_RECEIVED_SUB_TOTAL;
				break;
			case SERVER_DISTRIBUTED_OTHER:
				localOutput = ListType.NOT_RECEIVED_OTHER;
				break;
			case SERVER_COLLECTED:
				localOutput = ListType.RECEIVED_NOT_EMPTY;
				break;
			case SERVER_COLLECTED_BANK:
				localOutput = ListType.BANK;
				break;
			case SERVER_COLLECTED_EMPTY:
				localOutput = ListType.RECEIVED_EMPTY;
				break;
			case SERVER_COLLECTED_OTHER:
				localOutput = ListType.RECEIVED_OTHER;
				break;
			case SERVER_LOST:
				localOutput = ListType.LOSS;
				break;
			case SERVER_LATE:
				localOutput = ListType.LATE;
				break;	
		}	
		return localOutput;	
	}
	
	/**
	 * Returns -1 for ListType values with no case. NOT_RECEIVED_TOTAL and RECEIVED_TOTAL, which
	 * isConflictBagUpdate handles, have no server code and so map to -1.
	 */
	public static int plugLocalStatusToServerStatus(ListType localInput) {
		int serverStatus = -1;
		switch (localInput) {
			case NOT_ASSIGN:
				serverStatus = SERVER_NOT_ASSIGN;
				break;
			case RESERVED:
				serverStatus = SERVER_SPARE;
				break;
			case ASSIGNED:
				serverStatus = SERVER_ASSIGNED;
				break;
			case NOT_RECEIVED_SUB_TOTAL:
				serverStatus = SERVER_DISTRIBUTED;
				break;
			case NOT_RECEIVED_OTHER:
				serverStatus = SERVER_DISTRIBUTED_OTHER;
				break;
			case RECEIVED_NOT_EMPTY:
				serverStatus = SERVER_COLLECTED;
				break;
			case BANK:
				serverStatus = SERVER_COLLECTED_BANK;
				break;
			case RECEIVED_EMPTY:
				serverStatus = SERVER_COLLECTED_EMPTY;
				break;
			case RECEIVED_OTHER:
				serverStatus = SERVER_COLLECTED_OTHER;
				break;
			case LOSS:
				serverStatus = SERVER_LOST;
				break;
			case LATE:
				serverStatus = SERVER_LATE;
				break;
		}	
		return serverStatus;
	}
	
	/**
	 * Checks out a spare bag to a named person. On success it reloads the station's bags through
	 * DataController.updateFlagBagAction, which is also what calls cb.
	 */
	public static void checkOutSpareFlagBag(final Activity activity, final String id, final String name, final String phone, final CallBack cb) {
		RequestParams params = new RequestParams();
		params.add("token", AppPref.getAccessToken());
		params.add("stationID", DataController.getCurrentStationID());
		params.add("flagBagID", id);
		params.add("name", name);
		params.add("phone", phone);
		params.add("timestamp", "" + DataController.getFlagBagLastUpdateTime());
		BaseController.wsPost(Api.getApiUrl("checkOutSpareFlagBag"), params, new APIHandler(new ApiCallBack() {
			@Override
			public void onSuccess(JSONObject jObj) {
				DataController.updateFlagBagAction(activity, DataController.getCurrentStationID(), cb);
			}
			@Override
			public void onFail(int errorCode, String errorMsg) {
				// Offline path: the spare check-out is queued and the bag is shown locally as
				// NOT_RECEIVED_SUB_TOTAL, which maps to server code 4, with the given name and
				// phone. cb then gets onFail with a notice, followed by onSuccess(null), in that
				// order.
				if(errorCode == Api.ErrorCodes.NETWORK_ERROR){
					AppLog.d("Network error catched, offline mode");
					FlagBagController.addOfflineDataSpare(id, name, phone);
					DataController.setBagStatus(id, ListType.NOT_RECEIVED_SUB_TOTAL);
					DataController.setBagNamePhone(id, name, phone);
					cb.onFail("Offline mode activated(1002)");
					cb.onSuccess(null);
				}else{
					AppLog.e("cannot check out spare flag bag");
					// Non-network failures are shown to the user here, and cb gets the code and
					// message joined by a colon.
					ErrorHelper.showError(activity, errorCode, errorMsg);
					cb.onFail(errorCode + ":" + errorMsg);
				}
				
			}
		}));
	}
	
	/**
	 * Changes the status of a bag's whole group. On success, as with spare check-out, the
	 * station's bags are reloaded and cb is called from there.
	 */
	public static void updateGroupFlagBag(final Activity activity, final String id, final int status, final CallBack cb) {
		RequestParams params = new RequestParams();
		params.add("token", AppPref.getAccessToken());
		params.add("stationID", DataController.getCurrentStationID());
		params.add("flagBagID", id);
		params.add("status", "" + status);
		params.add("timestamp", "" + DataController.getFlagBagLastUpdateTime());
		BaseController.wsPost(Api.getApiUrl("updateGroupFlagBag"), params, new APIHandler(new ApiCallBack() {
			@Override
			public void onSuccess(JSONObject jObj) {
				DataController.updateFlagBagAction(activity, DataController.getCurrentStationID(), cb);
			}

			@Override
			public void onFail(int errorCode, String errorMsg) {
				if(errorCode == Api.ErrorCodes.NETWORK_ERROR){
					// The offline check uses the locally cached bag, so id must be in
					// DataController's data. Allowed next statuses come from the local rules, not
					// from the server.
					FlagBag bag = DataController.getBag(id);
					ArrayList<ListType> comingStatusList = DataController
							.getComingStatusListLocal(bag.getStatus());
					// An offline group change is queued only when the bag has a group, the group
					// is united and the target status is one of the local allowed next statuses.
					// Otherwise nothing is queued and onFail gets the code the server gives: 565
					// for a group not in one status, 563 for any other refusal.
					if (bag.getGroup() == null
							|| !DataController.isGroupUnited(id)
							|| !comingStatusList.contains(FlagBagController
									.plugServerStatusToLocalStatus(status))) {
						cb.onFail(bag.getGroup() != null && !DataController.isGroupUnited(id) ? Api.ErrorCodes.ERR_GROUP_NOT_IN_SAME_STATUS : Api.ErrorCodes.ERR_WRONG_COMING_STATUS);
					}
					else{
						AppLog.d("Network error catched, offline mode");
						// Only one entry is queued, under the given bag id, with dataType 2
						// marking it as a group change. The local status is then set for every bag
						// in that group through its group id.
						FlagBagController.addOfflineDataGroup(id, ""
								+ status);
						// when network failed
						// update client side status
						DataController.setGroupStatus(
								bag.getGroup()
										.getId(),
								FlagBagController
										.plugServerStatusToLocalStatus(status));

						cb.onSuccess(new JSONObject());
					}

				}
				else{
					AppLog.e("cannot updateGroupFlagBag");
					// cb receives the server code only for the two group-rule refusals, and no
					// error is shown for them. Every other failure is shown to the user and
					// reported to cb as 1.
					int returnCode = 1;
					if(errorCode == Api.ErrorCodes.ERR_GROUP_NOT_IN_SAME_STATUS || errorCode == Api.ErrorCodes.ERR_WRONG_COMING_STATUS){
						returnCode = errorCode;
					}
					else ErrorHelper.showError(activity, errorCode, errorMsg);
					cb.onFail(returnCode);
				}

			}
		}));
	}
	
	/**
	 * Fetches one bag's current and allowed next statuses for the current station and forwards the
	 * reply unchanged. FlagBagStatus's async constructor is what parses it.
	 */
	public static void getFlagBagStatus(String id, final ApiCallBack cb)
	{
		RequestParams params = new RequestParams();
		params.add("token", AppPref.getAccessToken());
		params.add("flagBagID", id);
		params.add("stationID", DataController.getCurrentStationID());
		AppLog.d("flagBagID:"+id);
		AppLog.d("stationID" + DataController.getCurrentStationID());
		
		BaseController.wsPost(Api.getApiUrl("getFlagBagStatus"), params, new APIHandler(new ApiCallBack() {

			@Override
			public void onSuccess(JSONObject jObj) {
				AppLog.d("getFlagBagstatus success:"+jObj.toString());
				cb.onSuccess(jObj);
				
			}

			@Override
			public void onFail(int errorCode, String errorMsg) {
				AppLog.e("cannot getFlagBagStatus");
				cb.onFail(errorCode, errorMsg);
			}
		}));
	}
	
	//Used to send offline converted data to server
	public static void flushOfflineData(final CallBack cb){
		// With nothing queued, cb succeeds at once and no request is sent.
		if(offlineDatas == null || offlineDatas.size() == 0 )
		{ 
			//skip uploading if offlineData is empty
			 cb.onSuccess(null);
		}
		else{
		RequestParams params = new RequestParams();
		params.add("token", AppPref.getAccessToken());
		params.add("stationID", DataController.getCurrentStationID());
		// Gson writes each queued OfflineData by its private field names: stationID, flagBagID,
		// updateType, dataType, status, isFreeUpdate, name, phone and updateTimestamp.
		params.add("data", createOfflineJSON());
		params.add("timestamp", "" + DataController.getFlagBagLastUpdateTime());
		 
		AppLog.d("flushOfflineData url:"+Api.getApiUrl("updateOfflineData")+"&stationID="+DataController.getCurrentStationID()+"&data="+createOfflineJSON()+"&timestamp="+DataController.getFlagBagLastUpdateTime());
		BaseController.wsPostNoCheck(Api.getApiUrl("updateOfflineData"), params, new APIHandler(new ApiCallBack() {
	
				@Override
				public void onSuccess(JSONObject jObj) {
					try {
						AppLog.d("flushOfflineData return:"+ jObj.toString());
						JSONObject jUpdatedFlagbags = jObj.getJSONObject("updatedFlagbags");
						JSONArray jAdd = jUpdatedFlagbags.getJSONArray("add");
						JSONArray jUpdate = jUpdatedFlagbags.getJSONArray("update");
						JSONArray jDelete = jUpdatedFlagbags.getJSONArray("delete");
						addFlagBag(jAdd);
						updateFlagBag(jUpdate);
						deleteFlagBag(jDelete);
						TimeHelper.syncTime(jObj);
						
					} catch (JSONException e) {
						e.printStackTrace();
						AppLog.e("flushOfflineData fail: JSONException");
						
					}
					
					// The queue is cleared after any reply that reaches onSuccess, even when
					// parsing the reply failed, so entries are not sent twice.
					resetOfflineData();
					
					cb.onSuccess(null);
				}
	
				@Override
				public void onFail(int errorCode, String errorMsg) {
					AppLog.e("flushOfflineData fail:"+errorMsg+"("+errorCode+")");
					// A failed flush keeps the queue for a later try but still reports success, so
					// the caller's flow goes on as if the flush had finished.
					cb.onSuccess(null);
				}
		}));
	}
	}
	
	/**
	 * Serializes the whole queue; a null queue becomes the JSON text null.
	 */
	private static String createOfflineJSON(){
		
		AppLog.d("createOfflineJSON data:"+ new Gson().toJson(offlineDatas));
		return new Gson().toJson(offlineDatas);
	}
	
	public static void addOfflineDataIndividual(String flagBagID, String status, boolean isFreeUpdate){
		// updateType "1" and dataType "1" mark a single-bag status change. The timestamp is the
		// current time in Unix seconds, as text.
		OfflineData offlineData = new OfflineData(DataController.getCurrentStationID(), flagBagID, "1", "1", status, isFreeUpdate,"","", ""+TimeHelper.getCurrentUnixSecond());
		if(offlineDatas==null) offlineDatas = new ArrayList<OfflineData>();
		offlineDatas.add(offlineData);
	}
	
	public static void addOfflineDataGroup(String flagBagID, String status){
		// dataType "2" marks a group change; isFreeUpdate is always false for these.
		OfflineData offlineData = new OfflineData(DataController.getCurrentStationID(), flagBagID, "1", "2", status, false, "", "", ""+TimeHelper.getCurrentUnixSecond());
		if(offlineDatas==null) offlineDatas = new ArrayList<OfflineData>();
		offlineDatas.add(offlineData);
	}
	
	public static void addOfflineDataSpare(String flagBagID, String name, String phone){
		// updateType "2" marks a spare check-out. dataType and status stay empty, and name and
		// phone carry the new holder.
		OfflineData offlineData = new OfflineData(DataController.getCurrentStationID(), flagBagID, "2", "", "", false, name, phone, ""+TimeHelper.getCurrentUnixSecond());
		if(offlineDatas==null) offlineDatas = new ArrayList<OfflineData>();
		offlineDatas.add(offlineData);
	}
	
	/**
	 * OfflineData does not override equals, so only the very same queued instance is found and
	 * removed. Returns whether anything was removed.
	 */
	public static boolean removeOfflineData(OfflineData offlineData){
		boolean removed = false;
		if(offlineDatas != null && offlineDatas.contains(offlineData))
		{
			offlineDatas.remove(offlineData);
			removed = true;
		}
		return removed;
	}
	
	public static void resetOfflineData(){
		offlineDatas = new ArrayList<OfflineData>();
	}
	
	
	//check if a bag update for itself or previously update to another status
	public static boolean isConflictBagUpdate(ListType incomeType, int newType){
		boolean isConflict = true;
		ListType outcomeType = ListType.values()[newType];
		switch (incomeType) {
			case NOT_RECEIVED_SUB_TOTAL:
			case NOT_RECEIVED_OTHER:
			case RECEIVED_NOT_EMPTY:
			case NOT_RECEIVED_TOTAL:
			case RECEIVED_TOTAL:
				if(outcomeType == ListType.BANK){
					isConflict = false;
				}
				break;
			case BANK:
			case RECEIVED_EMPTY:
			case RECEIVED_OTHER:
				if(outcomeType == ListType.RECEIVED_NOT_EMPTY){
					isConflict = false;
				}
				break;
			default:
				isConflict = false;
				break;
		}
		return isConflict;
		
	}
	
	/**
	 * The id passed in is sent as the stationID; the reply is forwarded to cb unchanged after
	 * logging.
	 */
	public static void getNumOfRemainedBankQuota(String id, final ApiCallBack cb) {
		RequestParams params = new RequestParams();
		params.add("token", AppPref.getAccessToken());
		params.add("stationID", id);
		BaseController.wsPost(Api.getApiUrl("getBankQuota"), params, new APIHandler(new ApiCallBack() {

			@Override
			public void onSuccess(JSONObject jObj) {
				AppLog.d("getBankQuota success:" + jObj.toString());
				cb.onSuccess(jObj);

			}

			@Override
			public void onFail(int errorCode, String errorMsg) {
				AppLog.e("cannot getBankQuota");
				cb.onFail(errorCode, errorMsg);
			}
		}));
	}
	
	
	
	/**
	 * One queued offline change. Its fields are never read in Java; they exist to be written out
	 * by Gson in createOfflineJSON.
	 */
	static public class OfflineData{
		private String stationID;
		private String flagBagID;
		//1= dealing with flagBag update
		//2= dealing with spareflagBag check out
		private String updateType;
		//if updateType = 1
		//1= single flagBag
		//2= group
		private String dataType;
		
		private String status;
		//mark free bag update
		private boolean isFreeUpdate;
		
		//if updateType = 2, name and phone
		private String name;
		private String phone;
		private String updateTimestamp;
		
		public OfflineData(String stationID, String flagBagID,
				String updateType, String dataType, String status,
				boolean isFreeUpdate, String name, String phone, String updateTimeStamp) {
			super();
			this.stationID = stationID;
			this.flagBagID = flagBagID;
			this.updateType = updateType;
			this.dataType = dataType;
			this.status = status;
			this.isFreeUpdate = isFreeUpdate;
			this.name = name;
			this.phone = phone;
			this.updateTimestamp = updateTimeStamp;
		}
		
		
	}
	
	/**
	 * A bag's current status together with its allowed next statuses, kept both as ListType values
	 * and as server codes in matching order.
	 */
	static public class FlagBagStatus implements Serializable{
		private String flagBagId;
		private ArrayList<ListType> comingStatusList;
		private ArrayList<Integer> comingStatusListServer;
		private ListType currentStatus;
		private String flagBagNum;
		private String volunteerName;

		public FlagBagStatus(String flagBagId, ArrayList<ListType> comingStatusList,ArrayList<Integer> comingStatusListServer,
				ListType currentStatus, String flagBagNum, String volunteerName) {
			super();
			this.flagBagId = flagBagId;
			this.comingStatusList = comingStatusList;
			this.comingStatusListServer = comingStatusListServer;
			this.currentStatus = currentStatus;
			this.flagBagNum = flagBagNum;
			this.volunteerName = volunteerName;
		}
		/**
		 * Returns before the data arrives: every field except flagBagId stays null until the
		 * request succeeds. The filled object is then handed to cb's onSuccess, so cb is the only
		 * safe point to read it.
		 */
		public FlagBagStatus(final String id, final ApiCallBack cb){
			super();
			this.flagBagId = id;
			
			getFlagBagStatus(id, new ApiCallBack() {

				@Override
				public void onSuccess(JSONObject o) {
					
					AppLog.d("getflagbagstatus success:"+o.toString());
					try {
						int currentStatusServer = o.getInt("currentStatus");
						JSONArray comingStatusServer = o.getJSONArray("comingStatus");
						flagBagNum = o.getString("flagBagNum");
						volunteerName = o.getString("volunteerName");
						currentStatus = FlagBagController.plugServerStatusToLocalStatus(currentStatusServer);
						comingStatusList = new ArrayList<ListType>();
						comingStatusListServer = new ArrayList<Integer>();
						for (int i=0;i<comingStatusServer.length();i++)
						{  
							// Each comingStatus entry is cast to Integer, and the same server code
							// goes into both lists at the same index, keeping them parallel.
							ListType localType = FlagBagController.plugServerStatusToLocalStatus((Integer)comingStatusServer.get(i));
						    comingStatusList.add(localType);
						    comingStatusListServer.add((Integer)comingStatusServer.get(i));
						} 
					} catch (JSONException e) {
						e.printStackTrace();
						// On a parse failure cb gets onFail, and the early return stops onSuccess
						// from also being called with a half-filled object.
						cb.onFail(Api.ErrorCodes.OTHER, "JSONException:getFlagBagComingStatus:"+id);
						return;
					}
					cb.onSuccess(FlagBagStatus.this);
				}

				@Override
				public void onFail(int errorCode, String errorMsg) {
					AppLog.d("getFlagBagStatus fail:"+errorCode+":"+errorMsg);
					cb.onFail(errorCode, errorMsg);
				}
				
			});
			
		}
		public ArrayList<ListType> getComingStatusList() {
			return comingStatusList;
		}
		public ListType getCurrentStatus() {
			return currentStatus;
		}
		public String getFlagBagId() {
			return flagBagId;
		}
		public String getFlagBagNum() {
			return flagBagNum;
		}
		public String getVolunteerName() {
			return volunteerName;
		}
		public ArrayList<Integer> getComingStatusListServer() {
			return comingStatusListServer;
		}
		/**
		 * The only setter, so currentStatus can be changed locally without another request.
		 */
		public void setCurrentStatus(ListType currentStatus) {
			this.currentStatus = currentStatus;
		}
		
	}
}
