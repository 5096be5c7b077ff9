/*
 * Keeps the app's shared, static state for the chosen event and station, the station's groups and
 * its flag bags, with each bag kept in a list keyed by its status. updateFlagBagAction loads this
 * state in two chained requests: groups first, then bags and station figures. It then reports to
 * the caller's CallBack. Lookups and status changes scan every status list, and a status change
 * moves a bag into the list for its new status. The genDemo methods and initDebugData build random
 * sample groups and bags for the same structures.
 */
package com.galvinia.flagbageasy.master.controller;

import android.app.Activity;
import android.content.Context;

import com.galvinia.flagbageasy.R;
import com.galvinia.flagbageasy.master.FlagBagEasyApplication;
import com.galvinia.flagbageasy.master.MasterActivity;
import com.galvinia.flagbageasy.master.adapter.FlagBagAdapterData.EventCollection;
import com.galvinia.flagbageasy.master.adapter.FlagBagAdapterData.FlagBag;
import com.galvinia.flagbageasy.master.adapter.FlagBagAdapterData.GroupCollection;
import com.galvinia.flagbageasy.master.adapter.FlagBagAdapterData.StationCollection;
import com.galvinia.flagbageasy.master.utils.Api;
import com.galvinia.flagbageasy.master.utils.AppLog;
import com.galvinia.flagbageasy.master.utils.CallBack;
import com.galvinia.flagbageasy.master.utils.ErrorHelper;
import com.galvinia.flagbageasy.master.utils.TimeHelper;

import java.util.ArrayList;
import java.util.Calendar;
import java.util.Date;
import java.util.HashMap;
import java.util.Iterator;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * Every member except initDebugData is static, so all screens read and change one shared copy of
 * this state.
 */
public class DataController {

    /**
     * Serves as a bag's status, as a key of sMapFlagBagCollection and, through
     * getComingStatusListLocal and ListTypeToString, as the source of status choices and labels.
     */
    public enum ListType {ALL, NOT_ASSIGN, ASSIGNED, RECEIVED_TOTAL, RECEIVED_NOT_EMPTY, RECEIVED_EMPTY, RECEIVED_OTHER, NOT_RECEIVED_TOTAL, NOT_RECEIVED_SUB_TOTAL, NOT_RECEIVED_OTHER, BANK, EXTRA, LESS, RESERVED, LOSS, LATE}

    /**
     * Each bag should sit in the list whose key equals its status; setBagStatus and setGroupStatus
     * keep that rule by moving bags between lists. The lookup and change methods expect this map
     * to be non-null, and a target status must already have a list here.
     */
    public static Map<ListType, ArrayList<FlagBag>> sMapFlagBagCollection;
    /**
     * The two parse methods replace sListEventCollection and sListStationCollection wholesale on
     * each call; genDemoArray picks a random entry from this group list, so it must hold at least
     * one group first.
     */
    public static ArrayList<GroupCollection> sListGroupCollection;
    public static ArrayList<EventCollection> sListEventCollection;
    public static ArrayList<StationCollection> sListStationCollection;

    /**
     * Hold the current selection and are set by saveStationDetail, saveEventDetail or the
     * individual setters.
     */
    private static String currentEventID, currentEventName, currentStationID, currentStationName;
    private static Calendar currentEventDate;


    /**
     * Read and written only through its accessors in the code shown; updateFlagBagAction logs it
     * right after TimeHelper.syncTime runs.
     */
    private static long fasterThanServerTime;

    private static long flagBagLastUpdateTime;
    private static long lastUpdateTimeLocalTime;
    private static long reachedBankQuotaPopUpTimestamp = 0;
    /**
     * Filled from the response fields numOfPreAssignToStation and totalBankQuota in
     * updateFlagBagAction.
     */
    private static int flagBagPreassign;
    private static int totalBankQuota;

    /**
     * Builds one random sample bag. The id is "M" plus i padded to six digits, so i = 42 gives
     * "M000042".
     */
    public static FlagBag genDemoArray(Context context, int i) {
        FlagBag item = new FlagBag();

        item.setId("M" + String.format("%06d", i));
        // Math.random() is below 1, so the floor runs from 0 to size - 1. With 5 groups, a draw of
        // 0.73 gives 3.65, which picks index 3.
        double random = Math.random() * sListGroupCollection.size();
        item.setGroup(sListGroupCollection.get((int) Math.floor(random)));

        // Each branch covers a 0.1-wide band of the draw. The final else takes everything up to
        // 0.2, so demo_name9 comes up about twice as often as each other name.
        random = Math.random();
        if (random > 0.9) {
            item.setName(context.getString(R.string.demo_name1));
        } else if (random > 0.8) {
            item.setName(context.getString(R.string.demo_name2));
        } else if (random > 0.7) {
            item.setName(context.getString(R.string.demo_name3));
        } else if (random > 0.6) {
            item.setName(context.getString(R.string.demo_name4));
        } else if (random > 0.5) {
            item.setName(context.getString(R.string.demo_name5));
        } else if (random > 0.4) {
            item.setName(context.getString(R.string.demo_name6));
        } else if (random > 0.3) {
            item.setName(context.getString(R.string.demo_name7));
        } else if (random > 0.2) {
            item.setName(context.getString(R.string.demo_name8));
        } else
            item.setName(context.getString(R.string.demo_name9));

        // Only nine statuses can come out here, and initDebugData creates a list for exactly those
        // nine, so the lookup by status there finds a list.
        random = Math.random();
        if (random > 0.9) {
            item.setStatus(ListType.RECEIVED_NOT_EMPTY);
        } else if (random > 0.8) {
            item.setStatus(ListType.RECEIVED_EMPTY);
        } else if (random > 0.7) {
            item.setStatus(ListType.RECEIVED_OTHER);
        } else if (random > 0.6) {
            item.setStatus(ListType.NOT_RECEIVED_SUB_TOTAL);
        } else if (random > 0.5) {
            item.setStatus(ListType.NOT_RECEIVED_OTHER);
        } else if (random > 0.4) {
            item.setStatus(ListType.BANK);
        } else if (random > 0.3) {
            item.setStatus(ListType.EXTRA);
        } else if (random > 0.2) {
            item.setStatus(ListType.LESS);
        } else {
            item.setStatus(ListType.RESERVED);
            // Runs after the name was already picked above, so reserved sample bags always show
            // "-" as their name.
            item.setName("-");
        }


        return item;
    }

    public static GroupCollection genDemoGroup(Context context, int i) {
        GroupCollection item = new GroupCollection();

        // Appends i padded to two digits, so i = 3 gives the group label followed by "03"; no id
        // is set on these sample groups.
        item.setName(context.getString(R.string.group) + String.format("%02d", i));

        return item;
    }

    /**
     * Reads id, eventName, numOfStation and eventDate from each object, in array order. The list
     * is replaced before the loop, so a JSONException partway through leaves only the events
     * parsed so far.
     */
    public static void parseJsonArrayToEventList(JSONArray jsonArray) throws JSONException {
        sListEventCollection = new ArrayList<>();
        for (int i = 0; i < jsonArray.length(); i++) {
            JSONObject jsonObject = jsonArray.getJSONObject(i);
            EventCollection item = new EventCollection();

            item.setId(jsonObject.getString("id"));
            item.setName(jsonObject.getString("eventName"));
            item.setNumOfStation(jsonObject.getInt("numOfStation"));

            String dateString = jsonObject.getString("eventDate");
            // The date text must match the "yyyy-MM-dd HH:mm:ss" pattern, such as "2020-01-31
            // 08:00:00". Calendar.getInstance then places it in the device's default time zone.
            Date date = TimeHelper.convertStringToDate("yyyy-MM-dd HH:mm:ss", dateString);
            Calendar c = Calendar.getInstance();
            c.setTime(date);
            item.setEventDate(c);

            sListEventCollection.add(item);
        }
    }

    /**
     * Works like parseJsonArrayToEventList, but reads stationName as the item name and also keeps
     * the eventName.
     */
    public static void parseJsonArrayToStationList(JSONArray jsonArray) throws JSONException {
        sListStationCollection = new ArrayList<>();
        for (int i = 0; i < jsonArray.length(); i++) {
            JSONObject jsonObject = jsonArray.getJSONObject(i);
            StationCollection item = new StationCollection();

            item.setId(jsonObject.getString("id"));
            item.setEventName(jsonObject.getString("eventName"));
            item.setName(jsonObject.getString("stationName"));

            String dateString = jsonObject.getString("eventDate");
            Date date = TimeHelper.convertStringToDate("yyyy-MM-dd HH:mm:ss", dateString);
            Calendar c = Calendar.getInstance();
            c.setTime(date);
            item.setEventDate(c);

            sListStationCollection.add(item);
        }
    }

    public static void saveStationDetail(String sID, String sName) {
        currentStationID = sID;
        currentStationName = sName;
    }

    public static void saveEventDetail(String eID, String eName, Calendar eDate) {
        currentEventDate = eDate;
        currentEventID = eID;
        currentEventName = eName;
    }

    /**
     * This form leaves currentEventID unchanged; only the name and date are replaced.
     */
    public static void saveEventDetail(String eName, Calendar eDate) {
        currentEventDate = eDate;
        currentEventName = eName;
    }

    /**
     * Returns false both when the list was never loaded (null) and when it is empty.
     */
    public static boolean hasGroup() {
        return sListGroupCollection != null && sListGroupCollection.size() > 0;
    }

    /**
     * Unlike hasGroup(), this expects sListGroupCollection to be non-null. It compares only group
     * ids.
     */
    public static boolean hasGroup(String id) {
        for (GroupCollection g : sListGroupCollection) {
            if (g.getId().equals(id)) {
                return true;
            }
        }
        return false;
    }

    /**
     * Matches either the bag's internal id or its printed flag bag number. Every status list is
     * searched, and the first hit in the map's iteration order is returned, or null if none
     * matches.
     */
    public static FlagBag getBag(String id) {
        for (Map.Entry<ListType, ArrayList<FlagBag>> entry : sMapFlagBagCollection.entrySet()) {
            for (FlagBag item : entry.getValue()) {
                if (item.getId().equals(id)
                        || item.getFlagBagNum().equals(id)) {
                    return item;
                }
            }
        }
        return null;
    }

    /**
     * Uses the same two-way match as getBag and is equivalent to getBag(id) != null.
     */
    public static boolean hasBag(String id) {
        for (Map.Entry<ListType, ArrayList<FlagBag>> entry : sMapFlagBagCollection.entrySet()) {
            for (FlagBag item : entry.getValue()) {
                if (item.getId().equals(id)
                        || item.getFlagBagNum().equals(id)) {
                    return true;
                }
            }
        }
        return false;
    }

    /**
     * The first pass finds the bag by internal id only. The break leaves just the inner loop, so
     * if the id appears twice, the last match wins. The second pass fails as soon as any bag of
     * that group has another status. Example: a group with two BANK bags and one RECEIVED_EMPTY
     * bag gives false. If no bag has the id, targetGroupID stays null, nothing matches, and the
     * result is true.
     */
    public static boolean isGroupUnited(String flagBagID) { // Check if the whole group can change together
        ListType targetListType = null;
        String targetGroupID = null;
        for (Map.Entry<ListType, ArrayList<FlagBag>> entry : sMapFlagBagCollection.entrySet()) {
            for (FlagBag item : entry.getValue()) {
                if (item.getId().equals(flagBagID)) {
                    targetListType = item.getStatus();
                    targetGroupID = item.getGroup().getId();
                    break;
                }
            }
        }
        for (Map.Entry<ListType, ArrayList<FlagBag>> entry : sMapFlagBagCollection.entrySet()) {
            for (FlagBag item : entry.getValue()) {
                if (item.getGroup() != null
                        && item.getGroup().getId().equals(targetGroupID)
                        && item.getStatus() != targetListType) { // Check if bags have same status
                    return false;
                }
            }
        }
        return true;
    }


    /**
     * Removal goes through the item iterator so the lists can change mid-loop without a
     * ConcurrentModificationException. Moved bags are held in pendingAdd and added only after both
     * loops end, so no list being walked grows and no bag is visited twice.
     */
    public static void setGroupStatus(String groupID, ListType status) { // Set whole group status
        Map<ListType, ArrayList<FlagBag>> pendingAdd = new HashMap<>();

        for (Iterator<Map.Entry<ListType, ArrayList<FlagBag>>> iterator = sMapFlagBagCollection.entrySet().iterator(); iterator.hasNext(); ) {
            Map.Entry<ListType, ArrayList<FlagBag>> entry = iterator.next();
            for (Iterator<FlagBag> itemIterator = entry.getValue().iterator(); itemIterator.hasNext(); ) {
                FlagBag item = itemIterator.next();
                if (item.getGroup() != null && item.getGroup().getId().equals(groupID)) {
                    itemIterator.remove();
                    // Bags already in the target status are also taken out and re-added, so they
                    // end up at the tail of that list.
                    item.setStatus(status);

                    // All matches get the same status, so pendingAdd holds at most one key, and
                    // sMapFlagBagCollection must already contain a list for it.
                    if (!pendingAdd.containsKey(status)) {
                        pendingAdd.put(status, new ArrayList<FlagBag>());
                    }

                    pendingAdd.get(status).add(item);
                }
            }
        }

        for (Map.Entry<ListType, ArrayList<FlagBag>> list : pendingAdd.entrySet()) {
            sMapFlagBagCollection.get(list.getKey()).addAll(list.getValue());
        }
    }


    /**
     * Moves only the first bag whose internal id matches; flag bag numbers are not checked here.
     * It returns false when no bag matches and leaves the lists unchanged.
     */
    public static boolean setBagStatus(String id, ListType status) { // Set only one bag
        boolean finish = false;

        for (Map.Entry<ListType, ArrayList<FlagBag>> entry : sMapFlagBagCollection.entrySet()) {
            for (Iterator<FlagBag> iterator = entry.getValue().iterator(); iterator.hasNext(); ) {
                FlagBag item = iterator.next();
                if (item.getId().equals(id)) {
                    // This removes from the list directly instead of through the iterator. The
                    // break that follows at once means the iterator is never advanced after the
                    // change, which keeps this from failing.
                    entry.getValue().remove(item);
                    item.setStatus(status);
                    // If the bag already had this status, it is removed and appended to the same
                    // list, so only its position changes.
                    sMapFlagBagCollection.get(status).add(item);

                    finish = true;
                    break;
                }
            }
            // Stops the outer loop too, so later lists are not scanned once the bag has moved.
            if (finish) {
                break;
            }
        }
        return finish;
    }

    /**
     * Changes name and phone in place; the status is not touched, so the bag stays in its current
     * list. Returns whether a bag with that internal id was found.
     */
    public static boolean setBagNamePhone(String id, String name, String phone) {
        boolean finish = false;

        for (Map.Entry<ListType, ArrayList<FlagBag>> entry : sMapFlagBagCollection.entrySet()) {
            for (Iterator<FlagBag> iterator = entry.getValue().iterator(); iterator.hasNext(); ) {
                FlagBag item = iterator.next();
                if (item.getId().equals(id)) {
                    item.setName(name);
                    item.setPhone(phone);

                    finish = true;
                    break;
                }
            }
            if (finish) {
                break;

            }
        }
        return finish;
    }

    public static void printAllBags() {
        for (Map.Entry<ListType, ArrayList<FlagBag>> entry : sMapFlagBagCollection.entrySet()) {
            for (FlagBag item : entry.getValue()) {
                // Logs the printed flag bag number, not the internal id, along with the status.
                AppLog.d("item id:" + item.getFlagBagNum() + " status:" + item.getStatus());

            }
        }
    }

    /**
     * Returns the first group with this id, or null; sListGroupCollection must be non-null.
     */
    public static GroupCollection getGroup(String id) {
        for (GroupCollection g : sListGroupCollection) {
            if (g.getId().equals(id)) {
                return g;
            }
        }
        return null;
    }

    public static String getCurrentEventID() {
        return currentEventID;
    }

    public static void setCurrentEventID(String currentEventID) {
        DataController.currentEventID = currentEventID;
    }

    public static String getCurrentEventName() {
        return currentEventName;
    }

    public static void setCurrentEventName(String currentEventName) {
        DataController.currentEventName = currentEventName;
    }

    public static String getCurrentStationID() {
        return currentStationID;
    }

    public static void setCurrentStationID(String currentStationID) {
        DataController.currentStationID = currentStationID;
    }

    public static String getCurrentStationName() {
        return currentStationName;
    }

    public static void setCurrentStationName(String currentStationName) {
        DataController.currentStationName = currentStationName;
    }

    public static Calendar getCurrentEventDate() {
        return currentEventDate;
    }

    public static void setCurrentEventDate(Calendar currentEventDate) {
        DataController.currentEventDate = currentEventDate;
    }

    public static long getFasterThanServerTime() {
        return fasterThanServerTime;
    }

    public static void setFasterThanServerTime(long fasterThanServerTime) {
        DataController.fasterThanServerTime = fasterThanServerTime;
    }

    public static long getLastUpdateTimeLocalTime() {
        return lastUpdateTimeLocalTime;
    }

    public static void setLastUpdateTimeLocalTime(long lastUpdateTimeLocalTime) {
        DataController.lastUpdateTimeLocalTime = lastUpdateTimeLocalTime;
    }

    public static long getFlagBagLastUpdateTime() {
        return flagBagLastUpdateTime;
    }

    public static void setFlagBagLastUpdateTime(long flagBagLastUpdateTime) {
        DataController.flagBagLastUpdateTime = flagBagLastUpdateTime;
    }

    public static long getReachedBankQuotaPopUpTimestamp() {
        return reachedBankQuotaPopUpTimestamp;
    }

    public static void setReachedBankQuotaPopUpTimestamp(long ts) {
        reachedBankQuotaPopUpTimestamp = ts;
    }

    public static int getFlagBagPreassign() {
        return flagBagPreassign;
    }

    public static void setFlagBagPreassign(int flagBagPreassign) {
        DataController.flagBagPreassign = flagBagPreassign;
    }

    public static int getTotalBankQuota() {
        return totalBankQuota;
    }

    public static void setTotalBankQuota(int totalBankQuota) {
        DataController.totalBankQuota = totalBankQuota;
    }

    /**
     * Builds sample data: Math.round(random * 10) gives 0 to 10, so there are 2 to 12 groups, and
     * 100 to 300 bags. Groups are made first because genDemoArray picks from sListGroupCollection.
     */
    private void initDebugData(Context context) {
        sListGroupCollection = new ArrayList<>();
        int totalGroupAmount = (int) (2 + Math.round(Math.random() * 10));
        for (int i = 0; i < totalGroupAmount; i++) {
            sListGroupCollection.add(genDemoGroup(context, i));
        }

        // Only the nine statuses genDemoArray can produce get a list here, so the get below never
        // returns null for a sample bag.
        sMapFlagBagCollection = new HashMap<>();
        sMapFlagBagCollection.put(ListType.RECEIVED_NOT_EMPTY, new ArrayList<FlagBag>());
        sMapFlagBagCollection.put(ListType.RECEIVED_EMPTY, new ArrayList<FlagBag>());
        sMapFlagBagCollection.put(ListType.RECEIVED_OTHER, new ArrayList<FlagBag>());
        sMapFlagBagCollection.put(ListType.NOT_RECEIVED_SUB_TOTAL, new ArrayList<FlagBag>());
        sMapFlagBagCollection.put(ListType.NOT_RECEIVED_OTHER, new ArrayList<FlagBag>());
        sMapFlagBagCollection.put(ListType.BANK, new ArrayList<FlagBag>());
        sMapFlagBagCollection.put(ListType.EXTRA, new ArrayList<FlagBag>());
        sMapFlagBagCollection.put(ListType.LESS, new ArrayList<FlagBag>());
        sMapFlagBagCollection.put(ListType.RESERVED, new ArrayList<FlagBag>());

        int totalAmount = (int) (100 + Math.round(Math.random() * 200));
        for (int i = 0; i < totalAmount; i++) {
            FlagBag item = genDemoArray(context, i);

            sMapFlagBagCollection.get(item.getStatus()).add(item);
        }
    }

    /**
     * Shows the progress dialog and fetches the station's groups. The bag request is nested in the
     * group success handler, so it only starts after the groups are parsed. On success,
     * cb.onSuccess gets null. Failures of either request reach cb.onFail as "errorCode:errorMsg",
     * so 404 with "Not Found" gives "404:Not Found".
     */
    public static void updateFlagBagAction(final Activity activity, final String stationID, final CallBack cb) {

        FlagBagEasyApplication.showProgressDialog(activity, true);
        FlagBagController.getGroupList(stationID, new Api.ApiCallBack() {
            @Override
            public void onSuccess(JSONObject jObj) {
                try {
                    FlagBagController.parseGroupToGroupList(jObj.getJSONArray("groups"));

                    FlagBagController.getFlagBagFromStation(stationID, new Api.ApiCallBack() {
                        @Override
                        public void onSuccess(JSONObject jObj) {
                            AppLog.d("updateFlagBagAction onSuccess!");
                            // The dialog is hidden before the response is parsed, so it closes
                            // even if a field below is missing.
                            FlagBagEasyApplication.showProgressDialog(activity, false);

                            AppLog.d(jObj.toString());

                            try {
                                // Each getBoolean or getInt throws JSONException if its field is
                                // missing, which sends control to the catch block. Fields read
                                // before the missing one keep their new values.
                                MasterActivity.isCount = jObj.getBoolean("isCount");
                                TimeHelper.syncTime(jObj);
                                DataController.setFlagBagPreassign(jObj.getInt("numOfPreAssignToStation"));
                                DataController.setTotalBankQuota(jObj.getInt("totalBankQuota"));

                                AppLog.d("faster than server time:" + DataController.fasterThanServerTime);

                                FlagBagController.parseJsonArrayToFlagBagList(jObj.getJSONArray("flagbags"));
                                cb.onSuccess(null);
                            } catch (JSONException e) {
                                e.printStackTrace();
                                FlagBagEasyApplication.showProgressDialog(activity, false);
                                // A parse failure reports an empty message to the caller. No error
                                // is shown here, unlike the request failure path below.
                                cb.onFail("");
                            }
                        }

                        @Override
                        public void onFail(int errorCode, String errorMsg) {
                            AppLog.d("updateFlagBagAction onFail! ErrorCode: " + errorCode + ", errorMsg: " + errorMsg);
                            FlagBagEasyApplication.showProgressDialog(activity, false);
                            // Only the bag request failure shows an error through ErrorHelper; the
                            // group request failure below only reports to cb.
                            ErrorHelper.showError(activity, errorCode, errorMsg);
                            cb.onFail(errorCode + ":" + errorMsg);
                        }
                    });
                } catch (JSONException e) {
                    e.printStackTrace();
                    FlagBagEasyApplication.showProgressDialog(activity, false);
                }
            }

            @Override
            public void onFail(int errorCode, String errorMsg) {
                FlagBagEasyApplication.showProgressDialog(activity, false);
                cb.onFail(errorCode + ":" + errorMsg);
            }
        });
    }

    /**
     * Gathers, from every status list, the bags marked as collected for another station, into a
     * new list; the stored lists are not changed.
     */
    public static ArrayList<FlagBag> getFlagBagExtra() {
        ArrayList<FlagBag> extraList = new ArrayList<>();
        for (Map.Entry<ListType, ArrayList<FlagBag>> entry : sMapFlagBagCollection.entrySet()) {
            for (FlagBag item : entry.getValue()) {
                if (item.isCollectForOtherStation()) {
                    extraList.add(item);
                }
            }
        }
        return extraList;
    }

    /**
     * Works like getFlagBagExtra, but selects bags marked as collected by another station.
     */
    public static ArrayList<FlagBag> getFlagBagLess() {
        ArrayList<FlagBag> extraList = new ArrayList<>();
        for (Map.Entry<ListType, ArrayList<FlagBag>> entry : sMapFlagBagCollection.entrySet()) {
            for (FlagBag item : entry.getValue()) {
                if (item.isCollectByOtherStation()) {
                    extraList.add(item);
                }
            }
        }
        return extraList;
    }

    /**
     * Gives the statuses a bag may move to from currentType, in display order. For example,
     * NOT_RECEIVED_SUB_TOTAL offers four choices, and RECEIVED_NOT_EMPTY and BANK each lead only
     * to the other. Any status not listed gets an empty list.
     */
    public static ArrayList<DataController.ListType> getComingStatusListLocal(DataController.ListType currentType) {
        ArrayList<DataController.ListType> returnList = new ArrayList<>();

        switch (currentType) {
            case NOT_ASSIGN:
                returnList.add(ListType.RESERVED);
                returnList.add(ListType.ASSIGNED);
                break;
            case ASSIGNED:
                returnList.add(ListType.NOT_RECEIVED_SUB_TOTAL);
                break;
            case NOT_RECEIVED_SUB_TOTAL:
                returnList.add(ListType.RECEIVED_NOT_EMPTY);
                returnList.add(ListType.RECEIVED_OTHER);
                returnList.add(ListType.RECEIVED_EMPTY);
                returnList.add(ListType.BANK);
                break;
            case RECEIVED_NOT_EMPTY:
                returnList.add(ListType.BANK);
                break;
            case BANK:
                returnList.add(ListType.RECEIVED_NOT_EMPTY);
                break;
        }
        return returnList;
    }

    /**
     * Keeps the input order and size; each entry is the server code that FlagBagController returns
     * for that status.
     */
    public static ArrayList<Integer> convertComingStatusListLocalToServerSTatusList(ArrayList<DataController.ListType> list) {
        ArrayList<Integer> returnList = new ArrayList<>();
        for (int i = 0; i < list.size(); i++) {
            returnList.add(FlagBagController.plugLocalStatusToServerStatus(list.get(i)));
        }
        return returnList;
    }

    /**
     * Despite its name, it returns a string resource id, not text. NOT_ASSIGN has no label and
     * returns -1, so callers must check for -1 before looking the id up.
     */
    public static int ListTypeToString(ListType s) {
        int returnStatus = -1;
        switch (s) {
            case ALL:
                returnStatus = R.string.home_form_bag_all;
                break;
            case NOT_ASSIGN:
                break;
            case ASSIGNED:
                returnStatus = R.string.home_form_bag_assign;
                break;
            case RECEIVED_TOTAL:
                returnStatus = R.string.home_form_bag_received_total;
                break;
            case RECEIVED_NOT_EMPTY:
                returnStatus = R.string.home_form_bag_received;
                break;
            case RECEIVED_EMPTY:
                returnStatus = R.string.home_form_bag_received_empty;
                break;
            case RECEIVED_OTHER:
                returnStatus = R.string.edit_status_received_other;
                break;
            case NOT_RECEIVED_TOTAL:
                returnStatus = R.string.edit_status_not_received;
                break;
            case NOT_RECEIVED_SUB_TOTAL:
                returnStatus = R.string.home_form_bag_not_received;
                break;
            case NOT_RECEIVED_OTHER:
                returnStatus = R.string.edit_status_not_received_other;
                break;
            case BANK:
                returnStatus = R.string.home_form_bag_bank;
                break;
            case EXTRA:
                returnStatus = R.string.home_form_bag_extra;
                break;
            case LESS:
                returnStatus = R.string.home_form_bag_less;
                break;
            case RESERVED:
                returnStatus = R.string.home_form_bag_reserve;
                break;
            case LOSS:
                returnStatus = R.string.home_form_bag_loss;
                break;
            case LATE:
                returnStatus = R.string.home_form_bag_late;
                break;
        }
        return returnStatus;
    }
}
