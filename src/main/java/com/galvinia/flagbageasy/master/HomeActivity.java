/*
 * Builds a dashboard of flag-bag counts for the current event and station from the static
 * collections held by DataController, and turns taps on its frames into ListActivity,
 * GroupListActivity or ScanActivity launches. onCreate clears the stored scan-mode choices and the
 * bank-quota popup timestamp and then calls setup. onResume registers this activity as the
 * inherited refreshListListener and rebuilds the screen, so onRefresh can recount while it is
 * registered. The chosen normal and group scan modes are kept in SimpleLocalStorage, where -1
 * means no choice yet. The static bank-quota check compares a pending bank assignment with the
 * remaining quota, reported by the server or computed locally, and answers through a callback.
 */
package com.galvinia.flagbageasy.master;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Color;
import android.os.Bundle;
import android.view.Gravity;
import android.view.View;
import android.widget.TextView;

import com.galvinia.flagbageasy.R;
import com.galvinia.flagbageasy.master.adapter.FlagBagAdapterData;
import com.galvinia.flagbageasy.master.controller.DataController;
import com.galvinia.flagbageasy.master.controller.FlagBagController;
import com.galvinia.flagbageasy.master.listener.RefreshListListener;
import com.galvinia.flagbageasy.master.utils.Api;
import com.galvinia.flagbageasy.master.utils.AppLog;
import com.galvinia.flagbageasy.master.utils.AppPref;
import com.galvinia.flagbageasy.master.utils.CallBack;
import com.galvinia.flagbageasy.master.utils.SimpleLocalStorage;
import com.galvinia.flagbageasy.master.utils.TimeUtils;

import java.util.ArrayList;
import java.util.Calendar;
import java.util.Map;

import org.json.JSONException;
import org.json.JSONObject;

public class HomeActivity extends MasterActivity implements View.OnClickListener, RefreshListListener {
    /**
     * SimpleLocalStorage keys for the last chosen normal and group scan modes; a stored value of
     * -1 makes the next scan press open the mode dialog instead of reusing a choice.
     */
    public static final String KEY_SCAN_TYPE_NORMAL = "key_scan_type_normal";
    public static final String KEY_SCAN_TYPE_GROUP = "key_scan_type_group";
    /**
     * Because the choices are reset here and not in onResume, each new creation of the activity
     * asks for the scan modes again, while returning from another screen keeps them.
     */
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        resetScanChoices();
        // A stored timestamp of 0 equals the 0 used by the local fallback in
        // checkExcessBankQuotaAndShowPopUp, so that path leaves enableBankQuotaPopUp unchanged; it
        // differs from any nonzero timestamp the server sends.
        DataController.setReachedBankQuotaPopUpTimestamp(0);
        setup();
    }
    private void resetScanChoices(){
        SimpleLocalStorage.putInt(this, KEY_SCAN_TYPE_NORMAL, -1);
        SimpleLocalStorage.putInt(this, KEY_SCAN_TYPE_GROUP, -1);
    }
    /**
     * setup runs here as well as in onCreate, so the layout is inflated again and every count
     * recomputed each time the activity comes to the foreground; on first launch it therefore runs
     * twice.
     */
    protected void onResume() {
        super.onResume();
        AppLog.d("onresume home");
        refreshListListener = this;
        setup();
    }

    @Override
    protected void onStop() {
        super.onStop();
        // The listener is cleared only if it still points here, so a listener that another
        // activity registered in the meantime is kept.
        if (refreshListListener == this) {
            refreshListListener = null;
        }
    }


    /**
     * setContentView replaces the whole view tree, so it must come before navigationSetup and
     * initFormCount, which look up views in the new layout.
     */
    private void setup() {
        setContentView(R.layout.activity_home);
        navigationSetup();
        initFormCount();
    }

    private void initFormCount() {
        AppLog.d("initFormCount");
        int total = 0;
        int receivedTotal = 0;
        int notReceivedTotal = 0;

        // A null map means the bag data is not loaded; the app is restarted and no view is filled
        // in.
        if (DataController.sMapFlagBagCollection == null) {
            FlagBagEasyApplication.restartApp(this);
        } else {
            // The total adds the raw size of every list in the map, without the other-station
            // filter of countFlagBag, and then subtracts the "less" bags; for example lists of 10,
            // 5 and 3 with 2 less bags give 16.
            for (Map.Entry<DataController.ListType, ArrayList<FlagBagAdapterData.FlagBag>> e : DataController.sMapFlagBagCollection.entrySet()) {
                total += e.getValue().size();
            }
            total -= DataController.getFlagBagLess().size();

            // Received and not-received totals each add four lists through countFlagBag, so they
            // can drop bags collected by another station, unlike the total they are shown against.
            receivedTotal += countFlagBag(DataController.sMapFlagBagCollection.get(DataController.ListType.RECEIVED_NOT_EMPTY));
            receivedTotal += countFlagBag(DataController.sMapFlagBagCollection.get(DataController.ListType.RECEIVED_EMPTY));
            receivedTotal += countFlagBag(DataController.sMapFlagBagCollection.get(DataController.ListType.BANK));
            receivedTotal += countFlagBag(DataController.sMapFlagBagCollection.get(DataController.ListType.RECEIVED_OTHER));
            notReceivedTotal += countFlagBag(DataController.sMapFlagBagCollection.get(DataController.ListType.NOT_RECEIVED_SUB_TOTAL));
            notReceivedTotal += countFlagBag(DataController.sMapFlagBagCollection.get(DataController.ListType.NOT_RECEIVED_OTHER));
            notReceivedTotal += countFlagBag(DataController.sMapFlagBagCollection.get(DataController.ListType.LOSS));
            notReceivedTotal += countFlagBag(DataController.sMapFlagBagCollection.get(DataController.ListType.LATE));

            ((TextView) findViewById(R.id.home_title)).setText(DataController.getCurrentEventName());

            ((TextView) findViewById(R.id.home_station)).setText(DataController.getCurrentStationName());
            // Calendar months start at 0, hence the +1; with %02d, month index 0 and day 5 are
            // shown as 01 and 05.
            Calendar cal = DataController.getCurrentEventDate();
            ((TextView) findViewById(R.id.home_date)).setText(cal.get(Calendar.YEAR) + "-" + String.format("%02d", cal.get(Calendar.MONTH) + 1) + "-" + String.format("%02d", cal.get(Calendar.DATE)));
            ((TextView) findViewById(R.id.navigation_sync_time)).setText(TimeUtils.convertUnixTimeToString(DataController.getLastUpdateTimeLocalTime(), "yyyy/MM/dd HH:mm"));

            ((TextView) findViewById(R.id.home_bag_preassign)).setText(" (" + DataController.getFlagBagPreassign() + ")");
            ((TextView) findViewById(R.id.home_bag_total)).setText("" + total);

            ((TextView) findViewById(R.id.home_bag_received_total)).setText("" + receivedTotal);
            ((TextView) findViewById(R.id.home_bag_received_total_base)).setText(" / " + total);
            ((TextView) findViewById(R.id.home_bag_received)).setText("" + countFlagBag(DataController.sMapFlagBagCollection.get(DataController.ListType.RECEIVED_NOT_EMPTY)));
            ((TextView) findViewById(R.id.home_bag_received_empty)).setText("" + countFlagBag(DataController.sMapFlagBagCollection.get(DataController.ListType.RECEIVED_EMPTY)));
            ((TextView) findViewById(R.id.home_bag_received_other)).setText("" + countFlagBag(DataController.sMapFlagBagCollection.get(DataController.ListType.RECEIVED_OTHER)));

            ((TextView) findViewById(R.id.home_bag_not_received_total)).setText("" + notReceivedTotal);
            ((TextView) findViewById(R.id.home_bag_not_received_total_base)).setText(" / " + total);
            ((TextView) findViewById(R.id.home_bag_not_received)).setText("" + countFlagBag(DataController.sMapFlagBagCollection.get(DataController.ListType.NOT_RECEIVED_SUB_TOTAL)));
            // This sum is notReceivedTotal without the NOT_RECEIVED_SUB_TOTAL list. Below it, the
            // reserve count uses the raw list size, while the extra and less counts come from
            // DataController lists and are not filtered by countFlagBag.
            int lostNum = countFlagBag(DataController.sMapFlagBagCollection.get(DataController.ListType.NOT_RECEIVED_OTHER)) +
                    countFlagBag(DataController.sMapFlagBagCollection.get(DataController.ListType.LATE)) +
                    countFlagBag(DataController.sMapFlagBagCollection.get(DataController.ListType.LOSS));
            ((TextView) findViewById(R.id.home_bag_not_received_loss)).setText("" + lostNum);

            ((TextView) findViewById(R.id.home_bag_bank)).setText("" + countFlagBag(DataController.sMapFlagBagCollection.get(DataController.ListType.BANK)));
            ((TextView) findViewById(R.id.home_bag_bank_base)).setText(" (" + DataController.getTotalBankQuota() + ")");
            ((TextView) findViewById(R.id.home_bag_extra)).setText("" + DataController.getFlagBagExtra().size());
            ((TextView) findViewById(R.id.home_bag_less)).setText("" + DataController.getFlagBagLess().size());
            ((TextView) findViewById(R.id.home_bag_reserve)).setText("" + DataController.sMapFlagBagCollection.get(DataController.ListType.RESERVED).size());
            ((TextView) findViewById(R.id.home_bag_group_number)).setText("" + DataController.sListGroupCollection.size());
            ((TextView) findViewById(R.id.home_bag_assign)).setText("" + countFlagBag(DataController.sMapFlagBagCollection.get(DataController.ListType.ASSIGNED)));
        }
    }

    /**
     * Action code 3 hides the left navigation button; onBackPressed treats the same code as a
     * plain finish.
     */
    private void navigationSetup() {
        setTitle(R.string.home_title);
        showRightButton();
        if (AppPref.getActionCode() == 3) {
            hideLeftButton();
        } else {
            showLeftButton();
        }
        hideDropDownArrow();
        setRightButton(R.drawable.navigation_btn_setting);
    }


    /**
     * Each count frame opens ListActivity with the ListType ordinal under "KEY_LIST_TYPE", so the
     * meaning of each extra depends on the enum's declaration order. The intent is built up front
     * but is not used by the group-list and scan cases.
     */
    @Override
    public void onClick(View v) {
        super.onClick(v);

        Intent intent = new Intent(this, ListActivity.class);
        switch (v.getId()) {
            case R.id.home_bag_total_frame:
                intent.putExtra("KEY_LIST_TYPE", DataController.ListType.ALL.ordinal());
                startActivity(intent);
                break;
            case R.id.home_bag_received_total_frame:
                intent.putExtra("KEY_LIST_TYPE", DataController.ListType.RECEIVED_TOTAL.ordinal());
                startActivity(intent);
                break;
            case R.id.home_bag_received_frame:
                intent.putExtra("KEY_LIST_TYPE", DataController.ListType.RECEIVED_NOT_EMPTY.ordinal());
                startActivity(intent);
                break;
            case R.id.home_bag_bank_frame:
                intent.putExtra("KEY_LIST_TYPE", DataController.ListType.BANK.ordinal());
                startActivity(intent);
                break;
            case R.id.home_bag_received_empty_frame:
                intent.putExtra("KEY_LIST_TYPE", DataController.ListType.RECEIVED_EMPTY.ordinal());
                startActivity(intent);

                break;
            case R.id.home_bag_received_other_frame:
                intent.putExtra("KEY_LIST_TYPE", DataController.ListType.RECEIVED_OTHER.ordinal());
                startActivity(intent);

                break;
            case R.id.home_bag_not_received_total_frame:
                intent.putExtra("KEY_LIST_TYPE", DataController.ListType.NOT_RECEIVED_TOTAL.ordinal());
                startActivity(intent);
                break;
            case R.id.home_bag_not_received_frame:
                intent.putExtra("KEY_LIST_TYPE", DataController.ListType.NOT_RECEIVED_SUB_TOTAL.ordinal());
                startActivity(intent);
                break;
            // The loss frame opens only the NOT_RECEIVED_OTHER list, although the number beside it
            // also counts the LATE and LOSS lists.
            case R.id.home_bag_not_received_loss_frame:
                intent.putExtra("KEY_LIST_TYPE", DataController.ListType.NOT_RECEIVED_OTHER.ordinal());
                startActivity(intent);
                break;
            case R.id.home_bag_assign_frame:
                intent.putExtra("KEY_LIST_TYPE", DataController.ListType.ASSIGNED.ordinal());
                startActivity(intent);
                break;
            case R.id.home_bag_reserve_frame:
                intent.putExtra("KEY_LIST_TYPE", DataController.ListType.RESERVED.ordinal());
                startActivity(intent);
                break;
            case R.id.home_bag_extra_frame:
                intent.putExtra("KEY_LIST_TYPE", DataController.ListType.EXTRA.ordinal());
                startActivity(intent);
                break;
            case R.id.home_bag_less_frame:
                intent.putExtra("KEY_LIST_TYPE", DataController.ListType.LESS.ordinal());
                startActivity(intent);
                break;
            case R.id.home_bag_group_number_frame:
                startActivity(new Intent(this, GroupListActivity.class));
                break;
            // If a normal mode is stored, scanning starts at once with it. Otherwise the dialog's
            // result is parsed, stored and sent as "param", so the next press skips the dialog.
            case R.id.home_normal_scan:
                final int previousChoice = SimpleLocalStorage.getInt(this, KEY_SCAN_TYPE_NORMAL);
                if (previousChoice>-1){
                    startSingleScan(this);
                }else{
                    showNormalModeDialog(new CallBack() {
                        @Override
                        public void onSuccess(Object o) {
                            Intent intent = new Intent(HomeActivity.this, ScanActivity.class);
                            // The dialog result must be a numeric string; Integer.parseInt throws
                            // NumberFormatException on anything else before the scan starts.
                            SimpleLocalStorage.putInt(HomeActivity.this, KEY_SCAN_TYPE_NORMAL,Integer.parseInt(o.toString()));
                            intent.putExtra("param", o.toString());
                            startActivity(intent);
                        }
                        @Override
                        public void onFail(Object o) {}
                    });
                }
                break;
            case R.id.home_group_scan:
                // Without groups, only a centered message with a confirm button that does nothing
                // is shown, and no scan starts.
                if (!DataController.hasGroup()) {
                    TextView myMsg = new TextView(this);
                    myMsg.setText(getString(R.string.error_no_group));
                    myMsg.setGravity(Gravity.CENTER);
                    myMsg.setTextSize(20.0f);
                    myMsg.setTextColor(Color.BLACK);
                    myMsg.setPadding(0, 25, 0, 0);
                    new AlertDialog.Builder(this).setNeutralButton(getString(R.string.confirm), new DialogInterface.OnClickListener() {

                        @Override
                        public void onClick(DialogInterface dialog, int which) {
                        }
                    }).setView(myMsg).show();
                }else {
                    // The group scan always asks for confirmation first. With a stored mode it
                    // then starts directly. Without one, the mode dialog follows, and a result of
                    // -1 ends the flow with no scan and nothing stored.
                    final int previousChoice_group = SimpleLocalStorage.getInt(this, KEY_SCAN_TYPE_GROUP);
                    if (previousChoice_group>-1){
                        showGroupScanConfirmDialog(new CallBack() {
                            @Override
                            public void onSuccess(final Object p) {
                                startGroupScan(previousChoice_group, p);
                            }
                            @Override
                            public void onFail(Object p) {
                            }
                        });
                    }else{
                        showGroupScanConfirmDialog(new CallBack() {
                            @Override
                            public void onSuccess(final Object p) {
                                showGroupModeDialog(new CallBack() {
                                        @Override
                                        public void onSuccess(final Object o) {
                                            int returnValue = Integer.parseInt(o.toString());
                                            if (returnValue != -1) {
                                                startGroupScan(returnValue, p);
                                            }
                                        }
                                        @Override
                                        public void onFail(Object o) {}
                                    });
                            }
                            @Override
                            public void onFail(Object p) {
                            }
                        });
                    }
                }
                break;
        }

    }

    /**
     * Static so that other activities can start a normal scan. It sends the stored mode as a
     * string, for example 2 becomes "2", and does not check for -1.
     */
    public static void startSingleScan(Activity activity){
        int previousChoice = SimpleLocalStorage.getInt(activity, KEY_SCAN_TYPE_NORMAL);
        Intent intent = new Intent(activity, ScanActivity.class);
        intent.putExtra("param", ""+previousChoice);
        activity.startActivity(intent);
    }

    /**
     * Same as startSingleScan but uses the group key, so ScanActivity gets the last group mode.
     */
    public static void startGroupScanReturningFromList(Activity activity){
        int previousChoice_group = SimpleLocalStorage.getInt(activity, KEY_SCAN_TYPE_GROUP);
        Intent intent = new Intent(activity, ScanActivity.class);
        intent.putExtra("param", previousChoice_group+"");
        activity.startActivity(intent);
    }
    /**
     * The chosen group mode (returnValue) is stored under the group key and goes out as "param".
     * On a later press the stored value is passed back in as returnValue.
     */
    private void startGroupScan(int returnValue, Object p){
        Intent intent = new Intent(HomeActivity.this, ScanActivity.class);
        SimpleLocalStorage.putInt(this, KEY_SCAN_TYPE_GROUP, returnValue);
        intent.putExtra("param", returnValue+"");
        startActivity(intent);
    }
    /**
     * Only recounts into the existing views; unlike onResume, the layout is not re-inflated.
     */
    @Override
    public void onRefresh() {
        initFormCount();
    }


    /**
     * Codes 1 and 2 return to StationListActivity and close this screen, and code 3 just closes
     * it. For any other code nothing happens, since super.onBackPressed is never called.
     */
    @Override
    public void onBackPressed() {
        switch (AppPref.getActionCode()) {
            case 1:
            case 2:
                startActivity(new Intent(this, StationListActivity.class));
                finish();
                break;
            case 3:
                finish();
                break;
        }
    }

    /**
     * With MasterActivity.isCount true every bag counts; otherwise bags flagged
     * isCollectByOtherStation are skipped. For example four bags with one such bag give 4 or 3.
     */
    private int countFlagBag(ArrayList<FlagBagAdapterData.FlagBag> list) {
        int count = 0;

        if (MasterActivity.isCount) {
            count = list.size();
        } else {
            for (FlagBagAdapterData.FlagBag f : list) {
                if (!f.isCollectByOtherStation()) {
                    count++;
                }
            }
        }
        return count;
    }

    /**
     * Static copy of countFlagBag for use without an activity instance, such as the bank-quota
     * fallback.
     */
    public static int countFlagBagPub(ArrayList<FlagBagAdapterData.FlagBag> list) {
        int count = 0;

        if (MasterActivity.isCount) {
            count = list.size();
        } else {
            for (FlagBagAdapterData.FlagBag f : list) {
                if (!f.isCollectByOtherStation()) {
                    count++;
                }
            }
        }
        return count;
    }

    /**
     * Used only by the local fallback paths to limit the quota popup; a popup clears it, and it is
     * set again only when the stored reached timestamp is not 0.
     */
    private static boolean enableBankQuotaPopUp=true;
    /**
     * callback.onSuccess with an empty JSON object means the popup should be shown, and onFail(1,
     * "noPopUp") means it should not. The server answer is tried first; a JSON error or a failed
     * request switches to the local count.
     */
    public static void checkExcessBankQuotaAndShowPopUp(final int numOfBagToBeSetBank, final Api.ApiCallBack callback) {
        AppLog.d("HomeActivity.checkExcessBankQuotaAndShowPopUp");
        FlagBagController.getNumOfRemainedBankQuota(DataController.getCurrentStationID(), new Api.ApiCallBack() {
            @Override
            public void onSuccess(JSONObject json) {
                try {
                    int remainedBankQuota = json.getInt("remainedBankQuota");
                    long excessQuotaTimestamp = json.getLong("excessQuotaTimestamp");
                    AppLog.d("reachedBankQuotaPopUpTimestamp:"+DataController.getReachedBankQuotaPopUpTimestamp()+" excessQuotaTimestamp:"+excessQuotaTimestamp+" enableBankQuotaPopUp:"+enableBankQuotaPopUp);
                    // On the server path the popup is due when the bags to add exceed the
                    // remaining quota and the server timestamp is 0 or differs from the stored
                    // one. For example 2 remaining and 3 to add give -1. enableBankQuotaPopUp is
                    // not consulted here.
                    if (remainedBankQuota - numOfBagToBeSetBank < 0
                            && (excessQuotaTimestamp==0||DataController.getReachedBankQuotaPopUpTimestamp() != excessQuotaTimestamp)) {
                        callback.onSuccess(new JSONObject());
                    }else{
                        callback.onFail(1,"noPopUp");
                    }
                } catch (JSONException e) {
                    // fall back to the locally computed remaining quota
                    int remainedBankQuota = DataController.getTotalBankQuota() - countFlagBagPub(DataController.sMapFlagBagCollection.get(DataController.ListType.BANK));
                    // The timestamp is fixed at 0 here, so the flag is re-armed only when the
                    // stored reached timestamp is nonzero. For example a quota of 10, 9 counted
                    // bank bags and 2 to add give 1 - 2 = -1, which shows the popup if the flag is
                    // set.
                    long excessQuotaTimestamp = 0;
                    AppLog.d("reachedBankQuotaPopUpTimestamp:"+DataController.getReachedBankQuotaPopUpTimestamp()+" excessQuotaTimestamp:"+excessQuotaTimestamp+" enableBankQuotaPopUp:"+enableBankQuotaPopUp);
                    if (DataController.getReachedBankQuotaPopUpTimestamp() != excessQuotaTimestamp){
                        enableBankQuotaPopUp=true;
                    }
                    if (remainedBankQuota - numOfBagToBeSetBank < 0 && enableBankQuotaPopUp) {
                        // The flag is cleared before the callback fires, so further local checks
                        // stay silent until it is re-armed.
                        enableBankQuotaPopUp=false;
                        callback.onSuccess(new JSONObject());
                    }else{
                        callback.onFail(1,"noPopUp");
                    }
                }
            }

            @Override
            public void onFail(int errorCode, String errorMsg) {
                // A failed request uses the same local rule as the JSON-error path: total quota
                // minus counted bank bags, a timestamp of 0, and one popup per arming of the flag.
                int remainedBankQuota = DataController.getTotalBankQuota() - countFlagBagPub(DataController.sMapFlagBagCollection.get(DataController.ListType.BANK));
                long excessQuotaTimestamp = 0;
                AppLog.d("reachedBankQuotaPopUpTimestamp:"+DataController.getReachedBankQuotaPopUpTimestamp()+" excessQuotaTimestamp:"+excessQuotaTimestamp+" enableBankQuotaPopUp:"+enableBankQuotaPopUp);
                if (DataController.getReachedBankQuotaPopUpTimestamp() != excessQuotaTimestamp){
                    enableBankQuotaPopUp=true;
                }
                if (remainedBankQuota - numOfBagToBeSetBank < 0 && enableBankQuotaPopUp) {
                    enableBankQuotaPopUp=false;
                    callback.onSuccess(new JSONObject());
                }else{
                    callback.onFail(1,"noPopUp");
                }
            }
        });
    }
}
