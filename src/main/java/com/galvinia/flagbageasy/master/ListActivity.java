/*
 * Displays a list of flag bags in one of three modes, chosen from the launching intent: a single
 * scanned bag's status, the members of a group, or every bag of one list type. setup reads the
 * intent extras, builds a FlagBagListAdapter for the mode and sets the title. In single-bag mode
 * it also opens the status dialog, whose callback records the old and chosen list types in fields.
 * The confirm and cancel buttons then apply or revert that choice through the adapter, with a bank
 * quota check first when the target is BANK. onRefresh reruns setup without reopening the dialog,
 * and search text is forwarded to the current adapter.
 */
package com.galvinia.flagbageasy.master;

import android.app.AlertDialog;
import android.content.DialogInterface;
import android.graphics.Color;
import android.os.Bundle;
import android.view.Gravity;
import android.view.View;
import android.view.View.OnClickListener;
import android.widget.ListView;
import android.widget.TextView;

import com.galvinia.flagbageasy.R;
import com.galvinia.flagbageasy.master.adapter.FlagBagAdapterData.FlagBag;
import com.galvinia.flagbageasy.master.adapter.FlagBagAdapterData.GroupCollection;
import com.galvinia.flagbageasy.master.adapter.FlagBagListAdapter;
import com.galvinia.flagbageasy.master.controller.DataController;
import com.galvinia.flagbageasy.master.controller.DataController.ListType;
import com.galvinia.flagbageasy.master.controller.FlagBagController.FlagBagStatus;
import com.galvinia.flagbageasy.master.listener.ListSearchListener;
import com.galvinia.flagbageasy.master.listener.RefreshListListener;
import com.galvinia.flagbageasy.master.utils.Api.ApiCallBack;
import com.galvinia.flagbageasy.master.utils.AppLog;
import com.galvinia.flagbageasy.master.utils.CallBack;
import com.galvinia.flagbageasy.master.utils.TimeUtils;

import java.util.ArrayList;
import java.util.Map.Entry;

import org.json.JSONObject;

/**
 * Handles the confirm and cancel clicks itself and receives search and refresh callbacks. The
 * search and refresh listeners are registered in onResume and dropped in onStop.
 */
public class ListActivity extends MasterActivity implements OnClickListener, ListSearchListener, RefreshListListener {

    /**
     * Intent extra keys. Which of them are present decides the mode in setup, onBackPressed,
     * initAdapter(GroupCollection), confirmClick and cancelClick. KEY_LIST_TYPE carries a ListType
     * ordinal as an int.
     */
    public static final String KEY_BAG = "KEY_BAG";
    public static final String KEY_GROUP = "KEY_GROUP";
    public static final String KEY_LIST_TYPE = "KEY_LIST_TYPE";
    public static final String KEY_BAG_STATUS = "KEY_BAG_STATUS";

    /**
     * Replaced by an empty list on every onCreate. It is public and static, so all instances and
     * other classes share the same list.
     */
    public static ArrayList<String> updatedCollectionList;
    /**
     * The scanned bag status that confirmClickSingleAction writes to. It is assigned only when the
     * status dialog reports success, so a confirm before that finds it unset.
     */
    private static FlagBagStatus flagBagStatus;

    private FlagBagListAdapter mAdaptor;
    private ListView mListView;

    /**
     * oldType is the bag's status before the dialog and newType is the status chosen in it. Both
     * are set by the dialog callback in setup and read by the confirm and cancel paths.
     */
    private ListType oldType;
    private ListType newType;

    /**
     * Becomes true once confirm or cancel has been handled. While it is false, setup shows the
     * confirm/cancel button frame, so a refresh after the choice keeps the buttons hidden.
     */
    private boolean autoUserChosenAction = false;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        // Without the loaded collections there is nothing to list, and countGroupMember and
        // confirmClick would iterate a null map, so the activity closes at once.
        if (DataController.sMapFlagBagCollection == null) {
            finish();
            return;
        }

        updatedCollectionList = new ArrayList<String>();

        // false marks the first build, so single-bag mode opens the status dialog.
        setup(false);

    }

    @Override
    public void onBackPressed() {

        // Back first closes an open search (MasterActivity). Then it goes to the scan that opened
        // this list: single scan for a bag status, group scan for a group result, otherwise just
        // closes.
        if (isSearchVisible()) {
            super.onBackPressed();
        } else if (getIntent().getSerializableExtra(KEY_BAG_STATUS) != null) {
            finish();
            HomeActivity.startSingleScan(ListActivity.this);

        } else if (getIntent().getSerializableExtra(KEY_GROUP) != null
                && getIntent().getSerializableExtra(KEY_LIST_TYPE) != null) {
            finish();
            HomeActivity.startGroupScanReturningFromList(ListActivity.this);

        } else {
            finish();
        }
    }

    /**
     * Shows a progress dialog, closes this list and goes back to the single scan. It is used when
     * the status dialog fails or is dismissed.
     */
    public void startSingleScanReturningFromCustomDialog() {
        FlagBagEasyApplication.showProgressDialog(this, true);
        finish();
        HomeActivity.startSingleScan(ListActivity.this);
    }

    /**
     * Rebuilds the whole screen. setContentView inflates a fresh layout, so the views and the
     * adapter are recreated each time and a refresh shows current data. isRefresh true skips the
     * status dialog so it does not reopen on every data refresh.
     */
    private void setup(boolean isRefresh) {
        setContentView(R.layout.activity_list);

        // Set the sync time
        TextView syncTime_tv = (TextView) findViewById(R.id.navigation_sync_time);
        syncTime_tv.setText(TimeUtils.convertUnixTimeToString(DataController.getLastUpdateTimeLocalTime(),
                "yyyy/MM/dd HH:mm"));

        setRightButton(R.drawable.navigation_btn_search);

        // Group lists hide the search button; single-bag mode hides it again below.
        if (getIntent().getSerializableExtra(KEY_GROUP) != null) {
            hideRightButton();
        } else {
            showRightButton();
        }
        showLeftButton();
        hideDropDownArrow();
        showSync();

        // -1 means no list type was passed.
        int type = getIntent().getIntExtra(KEY_LIST_TYPE, -1);

        GroupCollection group = (GroupCollection) getIntent().getSerializableExtra(KEY_GROUP);
        String bag = getIntent().getStringExtra(KEY_BAG);

        FlagBagStatus flagBagStaus = (FlagBagStatus) getIntent().getSerializableExtra(KEY_BAG_STATUS);

        if (flagBagStaus != null) {
            AppLog.d("flagBagStatus.getCurrentStatus():" + flagBagStaus.getCurrentStatus());
            AppLog.d("flagBagStatus.getComingStatusList():" + flagBagStaus.getComingStatusList());
            initAdapter(flagBagStaus);

            findViewById(R.id.list_caption).setVisibility(View.GONE);
            hideRightButton();
            setTitle(R.string.scan_result);

            if (!isRefresh) {
                autoUserChosenAction = false;

                // The dialog reports the chosen status as a number in o. onSuccess parses it and
                // maps it with convertReturnToListType, and a code the switch does not map leaves
                // newType null. onFail returns to the single scan.
                showNormalModeDialogUsingStatus(new CallBack() {

                    @Override
                    public void onSuccess(Object o) {
                        AppLog.d("return: " + o.toString());
                        flagBagStatus = flagBagStaus;
                        if (!isRefresh) {
                            oldType = flagBagStaus.getCurrentStatus();
                            newType = convertReturnToListType(Integer.parseInt(o.toString()));
                        }
                    }

                    @Override
                    public void onFail(Object o) {
                        startSingleScanReturningFromCustomDialog();
                    }

                }, true, flagBagStaus);
            }

			/*
             * Auto mode or other mode display different actions View
			 */
            if (autoUserChosenAction) {

            } else {
                // Until the user has confirmed or cancelled, the confirm and cancel buttons are
                // visible; after that, a refresh leaves them hidden.
                findViewById(R.id.scan_result_button_frame).setVisibility(View.VISIBLE);
            }
        } else if (group != null) {
            // A positive list type together with a group means the list came from a group scan, so
            // it is titled as a scan result with confirm/cancel buttons. Otherwise the group is
            // only browsed and titled by its name.
            if (type > 0) {
                setTitle(R.string.scan_result);

            /*
            * Auto mode or other mode display different actions View
            */
                if (autoUserChosenAction) {

                } else {
                    findViewById(R.id.scan_result_button_frame).setVisibility(View.VISIBLE);
                }

            } else {
                setTitle(group.getName());
            }
            // The caption below states the group name and the member count from countGroupMember.
            initAdapter(group);
            ((TextView) findViewById(R.id.list_caption)).setText(getString(R.string.group_list_description1) + group.getName()
                    + getString(R.string.group_list_description2) + countGroupMember(group));
        } else {
            if (type == -1) {
                if (group != null) {
                    initAdapter(group);
                    setTitle(group.getName());
                    ((TextView) findViewById(R.id.list_caption)).setText(getString(R.string.group_list_description1)
                            + group.getName()
                            + getString(R.string.group_list_description2)
                            + countGroupMember(group));
                    return;
                }
            } else {
                // When a list type is given, the caption is hidden.
                findViewById(R.id.list_caption).setVisibility(View.GONE);
            }

            // The extra indexes ListType.values(), so senders must pass the ordinal of the wanted
            // constant, and reordering the enum changes which list opens. For example, 0 opens the
            // first constant.
            ListType listType = ListType.values()[type];
            initAdapter(listType);
            // Each list type sets its own title; a type with no case keeps whatever title the
            // screen already has.
            switch (listType) {
                case ALL:
                    setTitle(R.string.home_form_bag_all);
                    break;
                case NOT_RECEIVED_TOTAL:
                    setTitle(R.string.edit_status_not_received);
                    break;
                case NOT_RECEIVED_SUB_TOTAL:
                    setTitle(R.string.home_form_bag_not_received);
                    break;
                case NOT_RECEIVED_OTHER:
                    setTitle(R.string.home_form_bag_not_received_loss);
                    break;
                case RECEIVED_TOTAL:
                    setTitle(R.string.home_form_bag_received_total);
                    break;
                case RECEIVED_NOT_EMPTY:
                    setTitle(R.string.home_form_bag_received);
                    break;
                case RECEIVED_EMPTY:
                    setTitle(R.string.home_form_bag_received_empty);
                    break;
                case RECEIVED_OTHER:
                    setTitle(R.string.home_form_bag_received_others);
                    break;
                case BANK:
                    setTitle(R.string.home_form_bag_bank);
                    break;
                case EXTRA:
                    setTitle(R.string.home_form_bag_extra);
                    break;
                case LESS:
                    setTitle(R.string.home_form_bag_less);
                    break;
                case ASSIGNED:
                    setTitle(R.string.home_form_bag_assign);
                    break;
                case RESERVED:
                    setTitle(R.string.home_form_bag_reserve);
                    break;
                default:
            }
        }
    }

    /**
     * Each initAdapter overload replaces the list view's adapter with a new one built for its mode
     * and removes the row dividers. The previous adapter is dropped, so later search and confirm
     * calls go to the new one.
     */
    private void initAdapter(ListType type) {
        mListView = (ListView) findViewById(R.id.list);
        mAdaptor = new FlagBagListAdapter(this, type);
        mListView.setVisibility(View.VISIBLE);
        mListView.setAdapter(mAdaptor);
        mListView.setDivider(null);
        mListView.setDividerHeight(0);

        mAdaptor.notifyDataSetChanged();
    }

    /**
     * Single-bag mode: the adapter is built from the scanned status.
     */
    private void initAdapter(FlagBagStatus staus) {
        mListView = (ListView) findViewById(R.id.list);
        mAdaptor = new FlagBagListAdapter(this, staus, true);
        mListView.setVisibility(View.VISIBLE);
        mListView.setAdapter(mAdaptor);
        mListView.setDivider(null);
        mListView.setDividerHeight(0);

        mAdaptor.notifyDataSetChanged();
    }

    private void initAdapter(String bag) {
        mListView = (ListView) findViewById(R.id.list);
        mAdaptor = new FlagBagListAdapter(this, bag, true);
        mListView.setVisibility(View.VISIBLE);
        mListView.setAdapter(mAdaptor);
        mListView.setDivider(null);
        mListView.setDividerHeight(0);

        mAdaptor.notifyDataSetChanged();
    }

    /**
     * The flag is true only when both the group and list type extras are present, which is the
     * group-scan result case. It is false when the group is only browsed.
     */
    private void initAdapter(GroupCollection group) {
        mListView = (ListView) findViewById(R.id.list);
        if (getIntent().getSerializableExtra(KEY_GROUP) != null
                && getIntent().getSerializableExtra(KEY_LIST_TYPE) != null) {
            mAdaptor = new FlagBagListAdapter(this, group, true);
        } else {
            mAdaptor = new FlagBagListAdapter(this, group, false);
        }
        mListView.setVisibility(View.VISIBLE);
        mListView.setAdapter(mAdaptor);
        mListView.setDivider(null);
        mListView.setDividerHeight(0);

        mAdaptor.notifyDataSetChanged();
    }

    /**
     * Counts bags whose group name equals this group's name across the lists of every list type
     * together. A bag that sits in two lists is counted once per list, and bags with no group are
     * skipped.
     */
    private int countGroupMember(GroupCollection group) {
        int result = 0;

        ArrayList<FlagBag> arrayList = new ArrayList<FlagBag>();

        for (Entry<ListType, ArrayList<FlagBag>> entry : DataController.sMapFlagBagCollection
                .entrySet()) {

            arrayList.addAll(entry.getValue());

        }

        for (FlagBag item : arrayList) {
            if (item.getGroup() != null
                    && item.getGroup().getName().equals(group.getName())) {
                result++;
            }
        }

        return result;
    }

    @Override
    public void onClearSearch() {
        // Search callbacks go straight to the current adapter, so after a refresh they reach the
        // rebuilt one.
        mAdaptor.clearSearch();
    }

    @Override
    public void onSearch(String search_text) {
        mAdaptor.searchAction(search_text);
    }

    @Override
    protected void onResume() {
        super.onResume();
        // Registered on each resume and released in onStop.
        refreshListListener = this;
        registerListSearchListener(this);
    }

    @Override
    protected void onStop() {
        super.onStop();
        // These checks matter because, when another activity opens over this one, its onResume
        // runs before this onStop. Clearing without the check would remove the newer activity's
        // registration.
        if (getListSearchListener() == this) {
            unRegisterListSearchListener();
        }
        if (refreshListListener == this) {
            refreshListListener = null;
        }
    }

    @Override
    public void onClick(View v) {
        super.onClick(v);
        // Only the two scan result buttons are handled here; every click reaches super.onClick
        // first.
        switch (v.getId()) {
            case R.id.scan_result_confirm:
                confirmClick();
                break;
            case R.id.scan_result_cancel:
                cancelClick();
                break;
            default:
                break;
        }
    }

    /**
     * Applies the choice for whichever mode the intent holds. For a move to BANK it first asks
     * HomeActivity to check the bank quota with the number of bags moving. On success a bank quota
     * message is shown, and confirm or cancel decides. A single bag whose check fails is changed
     * directly.
     */
    private void confirmClick() {

        FlagBagStatus flagBagStaus = (FlagBagStatus) getIntent().getSerializableExtra(KEY_BAG_STATUS);
        GroupCollection group = (GroupCollection) getIntent().getSerializableExtra(KEY_GROUP);

        if (flagBagStaus != null) {
            if (newType == ListType.BANK) {
                AppLog.d("ListActivity1 HomeActivity.checkExcessBankQuotaAndShowPopUp");
                HomeActivity.checkExcessBankQuotaAndShowPopUp(1, new ApiCallBack() {
                    @Override
                    public void onSuccess(JSONObject o) {
                        TextView myMsg = new TextView(ListActivity.this);
                        myMsg.setText(getString(R.string.reached_bank_quota));
                        myMsg.setGravity(Gravity.CENTER);
                        myMsg.setTextSize(18);
                        myMsg.setTextColor(Color.BLACK);
                        myMsg.setPadding(25, 25, 25, 25);

                        new AlertDialog.Builder(ListActivity.this)
                                .setPositiveButton(getString(R.string.confirm), new DialogInterface.OnClickListener() {
                                    @Override
                                    public void onClick(DialogInterface dialog, int which) {
                                        confirmClickSingleAction();
                                    }
                                }).setNegativeButton(getString(R.string.cancel), new DialogInterface.OnClickListener() {
                            @Override
                            public void onClick(DialogInterface dialog, int which) {
                                cancelClick();
                            }
                        }).setView(myMsg).show();
                    }

                    @Override
                    public void onFail(int id, String msgName) {
                        confirmClickSingleAction();
                    }

                });
            } else {
                confirmClickSingleAction();
            }
        } else if (group != null) {
            ListType listType = ListType.values()[getIntent().getIntExtra(KEY_LIST_TYPE, -1)];
            if (listType == ListType.BANK) {
                // Counted the same way as countGroupMember, so for a group with three bags the
                // quota is checked with 3.
                int numOfGroupMember = 0;
                for (Entry<ListType, ArrayList<FlagBag>> entry : DataController.sMapFlagBagCollection
                        .entrySet()) {
                    for (FlagBag flagBag : entry.getValue()) {
                        if (flagBag.getGroup() != null
                                && flagBag.getGroup().getName().equals(group.getName())) {
                            numOfGroupMember++;
                        }
                    }
                }
                AppLog.d("ListActivity2 HomeActivity.checkExcessBankQuotaAndShowPopUp");
                HomeActivity.checkExcessBankQuotaAndShowPopUp(numOfGroupMember, new ApiCallBack() {
                    @Override
                    public void onSuccess(JSONObject o) {
                        // The buttons are hidden before the dialog opens, so they cannot be
                        // pressed again while it is showing.
                        findViewById(R.id.scan_result_button_frame).setVisibility(View.GONE);

                        TextView myMsg = new TextView(ListActivity.this);
                        myMsg.setText(getString(R.string.reached_bank_quota));
                        myMsg.setGravity(Gravity.CENTER);
                        myMsg.setTextSize(18);
                        myMsg.setTextColor(Color.BLACK);
                        myMsg.setPadding(25, 25, 25, 25);

                        new AlertDialog.Builder(ListActivity.this)
                                .setPositiveButton(getString(R.string.confirm), new DialogInterface.OnClickListener() {
                                    @Override
                                    public void onClick(DialogInterface dialog, int which) {
                                        confirmClickGroupAction();
                                    }
                                }).setNegativeButton(getString(R.string.cancel), new DialogInterface.OnClickListener() {
                            @Override
                            public void onClick(DialogInterface dialog, int which) {
                                cancelClick();
                            }
                        }).setView(myMsg).show();
                    }

                    @Override
                    public void onFail(int id, String msgName) {
                    }

                });
            } else {
                confirmClickGroupAction();
            }
        }
    }

    /**
     * Depends on flagBagStatus and newType from the status dialog callback. It clears the
     * adapter's static isStatusColoredBlack flag, writes newType into the status and lets the
     * adapter apply it, then marks the choice as handled.
     */
    private void confirmClickSingleAction(){
        FlagBagListAdapter.isStatusColoredBlack = false;
        flagBagStatus.setCurrentStatus(newType);
        mAdaptor.confirmStatusAutoMode(flagBagStatus);
        findViewById(R.id.scan_result_button_frame).setVisibility(View.GONE);
        autoUserChosenAction = true;
    }

    private void confirmClickGroupAction(){
        // The list type from the intent is the target the whole group is moved to.
        mAdaptor.confirmGroupChange(ListType.values()[getIntent().getIntExtra(KEY_LIST_TYPE, -1)]);
        findViewById(R.id.scan_result_button_frame).setVisibility(View.GONE);
        autoUserChosenAction = true;
    }

    private void cancelClick() {
        // Reverts only when a bag string extra is present, restoring oldType through the adapter.
        // In every case the buttons hide and the choice counts as handled.
        if (getIntent().getStringExtra(KEY_BAG) != null) {
            mAdaptor.cancelStatusChangeAutoMode(oldType);
        }
        findViewById(R.id.scan_result_button_frame).setVisibility(View.GONE);
        autoUserChosenAction = true;
    }

    @Override
    public void onRefresh() {
        // Called through refreshListListener; setup(true) rebuilds the screen without opening the
        // status dialog.
        AppLog.d("onrefresh list activity");

        setup(true);
    }

    /**
     * The string resource id of tempStatus, as DataController.ListTypeToString gives it.
     */
    public static int tempStatusToString() {
        return DataController.ListTypeToString(tempStatus);
    }

    /**
     * Read by tempStatusToString; it starts as null.
     */
    public static ListType tempStatus = null;

    // Maps the status code returned by the status dialog to a list type
    private ListType convertReturnToListType(int type){
        // Codes with no case return null, so newType can be null after the dialog; two codes map
        // to the LOSS and LATE types that are not given list titles in setup.
        ListType lt = null;
        switch (type){
            case CustomDialogActivity.RETURN_EDIT_STATUS_RECEIVED_NOT_EMPTY:lt = ListType.RECEIVED_NOT_EMPTY;break;
            case CustomDialogActivity.RETURN_EDIT_STATUS_RECEIVED_EMPTY:lt = ListType.RECEIVED_EMPTY;break;
            case CustomDialogActivity.RETURN_EDIT_STATUS_BANK:lt = ListType.BANK;break;
            case CustomDialogActivity.RETURN_EDIT_STATUS_NOT_RECEIVED:lt = ListType.NOT_RECEIVED_SUB_TOTAL;break;
            case CustomDialogActivity.RETURN_EDIT_STATUS_NOT_RECEIVED_OTHER:lt = ListType.NOT_RECEIVED_OTHER;break;
            case CustomDialogActivity.RETURN_EDIT_STATUS_RECEIVED_OTHER:lt = ListType.RECEIVED_OTHER;break;
            case CustomDialogActivity.RETURN_EDIT_STATUS_EXTRA:lt = ListType.EXTRA;break;
            case CustomDialogActivity.RETURN_EDIT_STATUS_LESS:lt = ListType.LESS;break;
            case CustomDialogActivity.RETURN_EDIT_STATUS_RESERVED:lt = ListType.RESERVED;break;
            case CustomDialogActivity.RETURN_EDIT_STATUS_LOSS:lt = ListType.LOSS;break;
            case CustomDialogActivity.RETURN_EDIT_STATUS_LATE:lt = ListType.LATE;break;
            default:break;
        }
        return lt;
    }


}
