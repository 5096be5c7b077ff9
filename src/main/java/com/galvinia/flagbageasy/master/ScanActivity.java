/*
 * Runs the camera scanner for flag-bag QR codes and applies the chosen scan mode to each bag it
 * reads. The mode integer arrives as a string extra, is saved through SimpleLocalStorage and sets
 * the title. Modes at or above RETURN_GROUP_MODE count as group modes and resolve the bag's group
 * from local data, then open ListActivity. The other modes fetch the bag's status from the server,
 * fall back to local DataController data on a network error, and then open ListActivity (auto
 * mode), register a reserved bag or push a status update. Each scan stops the scanner, and the
 * isScanning and isOnlineProcessing flags decide when startScanner may restart it.
 */
package com.galvinia.flagbageasy.master;

import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Color;
import android.os.Bundle;
import android.view.Gravity;
import android.view.View;
import android.widget.TextView;
import android.widget.Toast;

import com.galvinia.flagbageasy.R;
import com.galvinia.flagbageasy.master.controller.DataController;
import com.galvinia.flagbageasy.master.controller.DataController.ListType;
import com.galvinia.flagbageasy.master.controller.FlagBagController;
import com.galvinia.flagbageasy.master.controller.FlagBagController.FlagBagStatus;
import com.galvinia.flagbageasy.master.utils.Api;
import com.galvinia.flagbageasy.master.utils.Api.ApiCallBack;
import com.galvinia.flagbageasy.master.utils.AppLog;
import com.galvinia.flagbageasy.master.utils.CallBack;
import com.galvinia.flagbageasy.master.utils.SimpleLocalStorage;

import eu.livotov.zxscan.ScannerView;
import eu.livotov.zxscan.ScannerView.ScannerViewEventListener;

import java.util.ArrayList;

import org.json.JSONObject;

public class ScanActivity extends MasterActivity implements View.OnClickListener
{
    /**
     * Intent extra key whose value must be the scan mode written as a decimal string, because
     * setup parses it with Integer.parseInt.
     */
    public static final String KEY_SCAN_TYPE = "param";
    private ScannerView mScanner;
    /**
     * Current scan mode, one of the CustomDialogActivity RETURN_* values; the code compares it to
     * RETURN_GROUP_MODE to choose group or normal handling.
     */
    private int mCurrentScanType;
    /**
     * True from a real startScanner call until the next stopScanner; it keeps startScanner from
     * starting the view twice, for example when onResume follows setupScanner.
     */
    private boolean isScanning = false;//flag to indicate scanning ready to use
    /**
     * While true, startScanner does nothing, so neither onResume nor dialog callbacks can resume
     * scanning during a server update or reserved-bag registration; every path that sets it must
     * clear it before scanning can continue.
     */
    private boolean isOnlineProcessing = false;//flag to indicate scanning is in online processing

    @Override
    protected void onCreate(Bundle savedInstanceState)
    {
        super.onCreate(savedInstanceState);
        setup();
    }

    private void setup()
    {
        setContentView(R.layout.activity_scan);
        hideRightButton();
        showLeftButton();
        Intent intent = getIntent();
        // getStringExtra gives null when the mode was put as an int extra or left out, and
        // parseInt then throws NumberFormatException, so callers must pass the mode's digits as a
        // string.
        int type = Integer.parseInt(intent.getStringExtra(KEY_SCAN_TYPE));
        // The mode is applied before the scanner is set up, so mCurrentScanType and the title are
        // ready before the first code can arrive.
        setupType(type);
        setupScanner();
    }

    @Override
    public void onBackPressed()
    {
        // Closes the screen with no other work here; onStop then stops the scanner.
        finish();
    }

    @Override
    public void onClick(View v)
    {
        super.onClick(v);
        switch (v.getId())
        {
            case R.id.navigation_title:
            case R.id.navigation_expand:
                // The scanner is stopped while the mode picker is open, so no code is handled in
                // the old mode meanwhile.
                stopScanner();
                // The picker matches the current family: group modes get the group dialog and
                // other modes the normal one, and both callbacks restart the scanner whether or
                // not a new mode was picked.
                if (mCurrentScanType >= CustomDialogActivity.RETURN_GROUP_MODE)
                {
                    showGroupModeDialog(new CallBack(){
                        @Override
                        public void onSuccess(Object result)
                        {
                            // The dialog returns the new mode as text; it is parsed and saved
                            // before scanning restarts.
                            setupType(Integer.parseInt(result.toString()));
                            startScanner();
                        }

                        @Override
                        public void onFail(Object result)
                        {
                            startScanner();

                        }
                    });
                }
                else{
                    showNormalModeDialog(new CallBack(){
                        @Override
                        public void onSuccess(Object result)
                        {

                            setupType(Integer.parseInt(result.toString()));
                            startScanner();
                        }

                        @Override
                        public void onFail(Object result)
                        {
                            startScanner();

                        }
                    });
                }
            default:
                break;
        }
    }

    // 設定掃描模式並儲存，同時更新標題
    private void setupType(int type)
    {
        // Group and normal modes are kept under separate keys, so choosing a group mode leaves the
        // last stored normal mode untouched, and the reverse.
        mCurrentScanType = type;
        SimpleLocalStorage.putInt(
                this,
                type >= CustomDialogActivity.RETURN_GROUP_MODE ? "key_scan_type_group"
                        : "key_scan_type_normal", type);
        // An unknown value keeps the previous title but is still stored and becomes the current
        // mode.
        switch (type) {
            case CustomDialogActivity.RETURN_AUTO_MODE:
                setTitle(R.string.mode_auto);
                break;
            case CustomDialogActivity.RETURN_OUT_MODE:
                setTitle(R.string.mode_out);
                break;
            case CustomDialogActivity.RETURN_RETURNED_MODE:
                setTitle(R.string.mode_returned);
                break;
            case CustomDialogActivity.RETURN_RETURNED_EMPTY_MODE:
                setTitle(R.string.mode_returned_empty);
                break;
            case CustomDialogActivity.RETURN_BANK_MODE:
                setTitle(R.string.mode_bank);
                break;
            case CustomDialogActivity.RETURN_GROUP_MODE:
                setTitle(R.string.mode_group);
                break;
            case CustomDialogActivity.RETURN_GROUP_OUT_MODE:
                setTitle(R.string.mode_group_out);
                break;
            case CustomDialogActivity.RETURN_GROUP_RETURNED_MODE:
                setTitle(R.string.mode_group_returned);
                break;
            case CustomDialogActivity.RETURN_GROUP_RETURNED_EMPTY_MODE:
                setTitle(R.string.mode_group_returned_empty);
                break;
            case CustomDialogActivity.RETURN_GROUP_BANK_MODE:
                setTitle(R.string.mode_group_bank);
                break;
            default:

                break;
        }
    }

    /**
     * Stopping here resets isScanning, which lets the startScanner call in onResume start the view
     * again when the screen returns.
     */
    protected void onStop()
    {
        super.onStop();
        if (mScanner != null)
        {
            stopScanner();
        }
    }

    @Override
    protected void onResume()
    {
        super.onResume();
        // On first launch this call does nothing, because setupScanner already started the scanner
        // and set isScanning; after onStop it restarts scanning unless isOnlineProcessing is still
        // set.
        startScanner();
    }

    private void setupScanner()
    {
        // Needs a ScannerView with id scanner in activity_scan, so setContentView must run before
        // this.
        mScanner = (ScannerView) findViewById(R.id.scanner);
        mScanner.setScannerViewEventListener(new ScannerViewEventListener()
        {

            // Each decoded string stops the scanner at once, so codes are handled one at a time;
            // scanning resumes only through later startScanner calls in the handlers.
            @Override
            public boolean onCodeScanned(final String data)
            {

                AppLog.d("data:" + data);
                stopScanner();
                // 判斷目前是否有網路,無網路時於自動模式提示使用者
                checkConnection(new CallBack(){

                    @Override
                    public void onSuccess(Object result)
                    {
                        action(data);

                    }

                    @Override
                    public void onFail(Object result)
                    {
                        // Offline, only auto mode is refused, because it needs the server's
                        // status; other modes go on to action, which can fall back to local data
                        // when the status lookup hits a network error.
                        if (mCurrentScanType == CustomDialogActivity.RETURN_AUTO_MODE)
                        {
                            showCustomDialog("離線狀態下未能使用自動模式", new CallBack(){

                                @Override
                                public void onSuccess(Object result)
                                {
                                    // Only the notice's success callback restarts scanning; its
                                    // fail callback leaves the scanner stopped.
                                    startScanner();

                                }

                                @Override
                                public void onFail(Object result)
                                {
                                }});
                        }
                        else{
                            action(data);
                        }
                    }
                });
                
                return true;
            }
        });
        mScanner.setHudVisible(false);
        // A RuntimeException while starting the camera view shows a not-ready toast and closes the
        // activity.
        try
        {
            startScanner();
        }
        catch (RuntimeException e)
        {
          Toast.makeText(
                  this,
                  getString(R.string.error_scanner_not_ready), Toast.LENGTH_SHORT)
                  .show();
          finish();
        }

    }

    private void action(final String data)
    {
        if (data.contains("flag-bag://") == false)
        {//處理掃描到非旗袋QrCode情況
            noSuchBag();
        }
        else
        {
            final String flagBagId = data.replace("flag-bag://", "");
            // Group modes make no status request and work only from local DataController data; the
            // boolean that groupAction returns is ignored here.
            if (mCurrentScanType >= CustomDialogActivity.RETURN_GROUP_MODE)
            {//group mode scan
                groupAction(flagBagId);
            }
            else
            {//normal mode scan
                // Building a FlagBagStatus with a callback starts the status lookup for this id,
                // and a successful result arrives as a FlagBagStatus that is handled as an online
                // scan.
                new FlagBagController.FlagBagStatus(
                        flagBagId, new ApiCallBack(){

                            @Override
                            public void onSuccess(Object obj)
                            {
                                AppLog.d("flagBagstatus success");
                                FlagBagStatus flagBagStatus = (FlagBagStatus) obj;
                                singleScanOnline(flagBagStatus);
                            }

                            @Override
                            public void onFail(int code, String msg)
                            {
                                AppLog.d("flagBagStatus:" + code + ":" + msg);
                                if (code == Api.ErrorCodes.NETWORK_ERROR)
                                {// 無法從伺服器取得旗袋狀態, 改用本地資料
                                    // Offline fallback: a bag missing from local data is unknown;
                                    // otherwise a FlagBagStatus is rebuilt from the local bag's
                                    // status, its next local statuses, those statuses converted to
                                    // server codes, its number and its volunteer name.
                                    if (DataController.hasBag(flagBagId) == false)
                                    {
                                        noSuchBag();                                        
                                    }
                                    else
                                    {
                                        ListType currentStatus=DataController.getBag(flagBagId).getStatus();
                                        ArrayList<ListType> comingStatusList =DataController.getComingStatusListLocal(currentStatus);
                                        ArrayList<Integer> comingStatusListServer=DataController.convertComingStatusListLocalToServerSTatusList(comingStatusList);
                                        String flagBagNum=DataController.getBag(flagBagId).getFlagBagNum();
                                        String volunteerName=DataController.getBag(flagBagId).getName();
                                        FlagBagStatus flagBagStatus = new FlagBagController.FlagBagStatus(
                                                flagBagId,                                          
                                                comingStatusList, comingStatusListServer,
                                                currentStatus,
                                                flagBagNum,
                                                volunteerName);                                             
                                        // Passing true makes auto mode refuse the scan, because
                                        // the server's answer was not available.
                                        singleScanOnline(flagBagStatus, true);//true是指offlineMode
                                        
                                    }
                                   
                                }
                                else if(code == Api.ErrorCodes.ERR_FLAG_BAG_NOT_IN_EVENT)
                                {
                                    // Wrong-event and wrong-status error codes each get their own
                                    // dialog, with no callback attached here.
                                    showCustomDialog(R.layout.dialog_other_event_error);
                                }
                                else if (code == Api.ErrorCodes.ERR_FLAG_BAG_WRONG_STATUS)
                                {
                                    showCustomDialog(R.layout.dialog_wrong_flag_status_error);
                                }
                                else
                                {
                                    // Any other error code is logged, shown as msg(code) and then
                                    // treated as an unknown bag.
                                    AppLog.e(msg + "(" + code + ")");
                                    Toast.makeText(ScanActivity.this, msg+"("+code+")",
                                            Toast.LENGTH_SHORT).show();
                                    noSuchBag();
                                }
                              
                            }});
            }
        }
    }

    /**
     * Succeeds only when local data has groups, knows the bag, the bag has a group, and that
     * group's id is stored; it then opens ListActivity with that group and the ordinal of the
     * current mode's list type, and closes this screen. Otherwise it shows why the scan was
     * refused and returns false, and scanning resumes only from that dialog's success callback.
     */
    private boolean groupAction(String flagBagId)
    {
        AppLog.d("group mode");
        if (DataController.hasGroup()
                && DataController.getBag(flagBagId) != null
                && DataController.getBag(flagBagId).getGroup() != null
                && DataController.hasGroup(DataController.getBag(flagBagId)
                        .getGroup().getId()))
        {
            AppLog.d("has such bag and group");
            Intent intent = new Intent(this, ListActivity.class);
            intent.putExtra("KEY_GROUP", DataController.getGroup(
                    DataController.getBag(flagBagId)
                            .getGroup().getId()));
            // convertToListType gives the list filter for the mode; for example
            // RETURN_GROUP_BANK_MODE maps to ListType.BANK.
            intent.putExtra("KEY_LIST_TYPE", convertToListType(
                    mCurrentScanType).ordinal());
            startActivity(intent);
            finish();
            return true;
        }
        else
        {
            // A bag missing from local data belongs to another station; a known bag that reaches
            // this branch either has no group or has a group that is not stored.
            if(DataController.getBag(flagBagId)==null)
            {
                showCustomDialog("旗袋錯誤：\n團體掃描只適用於此旗站之旗袋", new CallBack(){
                    
                    @Override
                    public void onSuccess(Object result)
                    {
                        startScanner();
                        
                    }
                    
                    @Override
                    public void onFail(Object result)
                    {
                        
                        
                    }});
            }
            else
            {
                AppLog.d("no such group");
                showCustomDialog("旗袋錯誤：\n此旗袋並非團體旗袋", new CallBack(){
                    
                    @Override
                    public void onSuccess(Object result)
                    {
                        startScanner();
                        
                    }
                    
                    @Override
                    public void onFail(Object result)
                    {                      
                    }});
            }
            return false;
        }
    }

    /**
     * @category 單掃處理 return true if successfully scan and process
     * @param flagBagStatus BagStatus of the scanned bag
     * @return 是否成功(目前未使用的回傳值)
     */
    private boolean singleScanOnline(FlagBagStatus flagBagStatus)
    {
        return singleScanOnline(flagBagStatus,false);
    }
    /**
     * Decides the outcome from the bag's current status and the scan mode; it returns true only
     * when it opened ListActivity and finished this screen, and the callers here ignore the
     * result.
     */
    private boolean singleScanOnline(FlagBagStatus flagBagStatus, boolean isOfflineMode)
    {
        AppLog.d("flagBagStatus: " + flagBagStatus);
        ListType tempStatus = flagBagStatus.getCurrentStatus();
        final String flagBagId = flagBagStatus.getFlagBagId();

        // A RESERVED bag is checked before the mode: out and auto modes register it, and any other
        // mode rejects it.
        if (tempStatus == ListType.RESERVED)
        {
            if (mCurrentScanType == CustomDialogActivity.RETURN_OUT_MODE
                    || mCurrentScanType == CustomDialogActivity.RETURN_AUTO_MODE)
            {// case 1: HQ register temporary bag, with auto / receive
             // not_received
                handleReservedBag(flagBagStatus);
            }
            else
            {// case 2: HQ register temporary bag, with other type scan
                invalidBagUpdate(tempStatus);
            }
        }
        else if (mCurrentScanType == CustomDialogActivity.RETURN_AUTO_MODE)
        {// case 0: auto switch
            // This is reached only when the connection check passed but the status lookup still
            // failed with a network error; auto mode needs the server's answer, so the scan is
            // refused.
            if(isOfflineMode)
            {
                showCustomDialog("離線狀態下未能使用自動模式",new CallBack(){

                    @Override
                    public void onSuccess(Object result)
                    {
                        startScanner();                    
                    }

                    @Override
                    public void onFail(Object result)
                    {
                    
                    }});
            }
            else
            {
                // In auto mode a bag that is already received, lost or late has no next step, so
                // it is rejected.
                if (tempStatus == ListType.RECEIVED_EMPTY
                        // case 1: auto switch, received in station
                        || tempStatus == ListType.RECEIVED_OTHER
                        // case 2: auto switch, received not in station
                        || tempStatus == ListType.LOSS
                        // case 3: auto or out, loss
                        || tempStatus == ListType.LATE
                        // case 4: auto or out, late
                )
                {
                    invalidBagUpdate(tempStatus);
                }
                else if (flagBagStatus.getCurrentStatus() == ListType.ASSIGNED
                        && DataController.hasBag(flagBagStatus.getFlagBagId()) == false)
                {
                    // An ASSIGNED bag that is missing from local data gets the other-station
                    // dialog.
                    AppLog.e("Other station error!" );
                    showCustomDialog(R.layout.dialog_other_station_error);
                }
                else
                {
                    // Any other status opens ListActivity with the whole FlagBagStatus as an extra
                    // and closes the scanner screen.
                    Intent intent = new Intent(this, ListActivity.class);
                    intent.putExtra("KEY_BAG_STATUS", flagBagStatus);
                    startActivity(intent);
                    finish();
                    return true;
                }
            }
        }
        else
        {// case 3: manual auto switch, with online check
            // Manual modes accept the scan only when the mode's server code is among the bag's
            // allowed next codes; see isValidBagUpdateOnline.
            if (isValidBagUpdateOnline(flagBagStatus, mCurrentScanType) == true)
            {
                AppLog.d("Scan: valid bag update");
                // The new server status comes from the mode's ListType; for example
                // RETURN_BANK_MODE gives ListType.BANK, which plugLocalStatusToServerStatus turns
                // into the code that updateBag sends. Returned mode always sends the
                // RECEIVED_NOT_EMPTY mapping, even when it was accepted through the empty-return
                // fall-through.
                final int newServerStatus = FlagBagController
                        .plugLocalStatusToServerStatus(convertToListType(mCurrentScanType));
                // 處理中, 暫停重新啟動掃描
                isOnlineProcessing = true;
                // 檢查是否超額
                if (mCurrentScanType == CustomDialogActivity.RETURN_BANK_MODE || mCurrentScanType == CustomDialogActivity.RETURN_GROUP_BANK_MODE){
                    //更新後的狀況是已抵鐵線網, 要check超額
                    AppLog.d("ScanActivity HomeActivity.checkExcessBankQuotaAndShowPopUp");
                    // A successful quota check shows a confirmation first. Confirm sends the
                    // update; cancel or back clears the processing flag and resumes scanning. If
                    // the check itself fails, the update is sent without asking.
                    HomeActivity.checkExcessBankQuotaAndShowPopUp(
                            1, new ApiCallBack(){

                                @Override
                                public void onSuccess(JSONObject obj)
                                {
                                    AppLog.d("onSuccess: "+obj);                                    
                                    // The quota warning is a plain centered TextView used as the
                                    // dialog's whole view.
                                    TextView myMsg = new TextView(ScanActivity.this);
                                    myMsg.setText(getString(R.string.reached_bank_quota));
                                    myMsg.setGravity(Gravity.CENTER);
                                    myMsg.setTextSize(18);
                                    myMsg.setTextColor(Color.BLACK);
                                    myMsg.setPadding(25, 25, 25, 25);

                                    new AlertDialog.Builder(ScanActivity.this)
                                    .setPositiveButton(getString(R.string.confirm),
                                            new
                                            DialogInterface.OnClickListener()
                                            {
                                                public void onClick(DialogInterface dialog, int id)
                                                {
                                                    // Confirm leaves isOnlineProcessing set, and
                                                    // updateBag clears it when the request finishes.
                                                    updateBag(flagBagId, newServerStatus, flagBagStatus);
                                                }
                                            }
                                            ).setNegativeButton(getString(R.string.cancel),
                                                    new
                                                    DialogInterface.OnClickListener()
                                                    {
                                                        public void onClick(DialogInterface dialog, int id)
                                                        {
                                                            isOnlineProcessing = false;
                                                            dialog.dismiss();
                                                            startScanner();
                                                        }
                                                    }
                                                    ).setOnCancelListener(
                                                            new
                                                            DialogInterface.OnCancelListener()
                                                            {
                                                                public void onCancel(DialogInterface dialog)
                                                                {
                                                                    isOnlineProcessing = false;
                                                                    startScanner();
                                                                }
                                                            }
                                                    ).setView(myMsg).show();
                                }

                                @Override
                                public void onFail(int code, String msg)
                                {
                                    updateBag(flagBagId, newServerStatus, flagBagStatus);
                                }
                            });
                }
                else {//其它狀況, 不需要check銀行是否超額
                    updateBag(flagBagId, newServerStatus, flagBagStatus);
                }
            }
            else
            {
                //非合理update
                AppLog.d("Scan: not valid bag update");
                invalidBagUpdate(tempStatus);
            }
        }
       return false;    
    }

    /**
     * Sends the new status for the bag at the current station while a progress dialog is shown; on
     * success it shows a centered toast and a result line, then resumes scanning.
     */
    private void updateBag(
            final String flagBagId,
            final int newServerStatus,
            final FlagBagStatus flagBagStatus)
    {
        FlagBagEasyApplication.showProgressDialog(this, true);
        FlagBagController.updateFlagBagStatusToServerAdvance(
                flagBagId, DataController.getCurrentStationID(),
                newServerStatus, false, new ApiCallBack(){

                    @Override
                    public void onSuccess(JSONObject jObj)
                    {
                        AppLog.d("Scan: success update to server");
                        FlagBagEasyApplication.showProgressDialog(
                                ScanActivity.this, false);
                        TextView tv = (TextView) findViewById(R.id.scan_result);
                        // The result line is scan_result_1, the bag number, scan_result_2 and the
                        // mode title in brackets, and it replaces the previous scan's line.
                        tv.setText(getString(R.string.scan_result_1)+flagBagStatus.getFlagBagNum()+getString(R.string.scan_result_2)+"("+getTitleString()+")");
                        Toast toast1 = Toast.makeText(
                                ScanActivity.this,
                                getString(R.string.scan_result_success),
                                Toast.LENGTH_SHORT);
                        toast1.setGravity(Gravity.CENTER, 0, 0);
                        toast1.show();
                        tv.setVisibility(View.VISIBLE);
                        isOnlineProcessing = false;
                        startScanner();
                    }

                    @Override
                    public void onFail(int code, String msg)
                    {
                        if (code == Api.ErrorCodes.ERR_FLAG_BAG_NOT_IN_SAME_STATION)//567 工作站ID跟QRcode不相符
                        {
                            showCustomDialog(R.layout.dialog_other_station_error);
                        }
                        else if(code == Api.ErrorCodes.ERR_FLAG_BAG_WRONG_STATUS)
                        {//578
                            showCustomDialog(R.layout.dialog_wrong_flag_status_error);
                        }
                        else
                        {
                            Toast.makeText(ScanActivity.this, code+":"+msg,
                                    Toast.LENGTH_SHORT).show();
                            noSuchBag();
                        }
                            
                        // Every failure branch ends here: the processing flag is cleared and the
                        // progress dialog hidden, but the scanner is not restarted in this
                        // callback, so scanning waits for a later startScanner call such as the
                        // one in onResume.
                        AppLog.d("Scan: fail update to server");
                        isOnlineProcessing = false;
                        FlagBagEasyApplication.showProgressDialog(
                                ScanActivity.this, false);
                    }});       
    }

    /**
     * 檢查掃描模式對應的伺服器狀態是否在旗袋可接受的下一個狀態內
     * @param status 旗袋目前狀態
     * @param newType 掃描模式
     * @return 是否為合理update
     */
     private boolean isValidBagUpdateOnline(FlagBagStatus status, int newType)
     {
        // Auto mode and every group mode end at the final false. Returned mode accepts COLLECTED
        // or, through the fall-through, COLLECTED_EMPTY; for example a bag whose next codes hold
        // only SERVER_COLLECTED_EMPTY passes in both returned and returned-empty modes.
        switch (newType)
        {
            case CustomDialogActivity.RETURN_AUTO_MODE:
                break;
            case CustomDialogActivity.RETURN_OUT_MODE:// out
                if (status.getComingStatusListServer().contains(FlagBagController.SERVER_DISTRIBUTED))
                {
                    return true;
                }
                else
                {
                    return false;
                }

            case CustomDialogActivity.RETURN_RETURNED_MODE:// returned
                if (status.getComingStatusListServer()
                        .contains(FlagBagController.SERVER_COLLECTED))
                {
                    return true;
                }
                // fall through: 也接受 returned_empty
            case CustomDialogActivity.RETURN_RETURNED_EMPTY_MODE:// returned_empty
                if (status.getComingStatusListServer()
                        .contains(FlagBagController.SERVER_COLLECTED_EMPTY))
                {
                    return true;
                }
                else
                {
                    return false;
                }
            case CustomDialogActivity.RETURN_BANK_MODE:
                if (status.getComingStatusListServer()
                        .contains(FlagBagController.SERVER_COLLECTED_BANK))
                {
                    return true;
                }
                else
                {
                    return false;          
                }

            default:
                break;
        }

        return false;
    }


 
    /**
     * Uses the same dialog_bag_invalid layout as noSuchBag, but also passes the bag's current
     * status as text.
     */
    private void invalidBagUpdate(ListType tempStatus)
    {
        Intent intent = new Intent(this, CustomDialogActivity.class);
        intent.putExtra("view", R.layout.dialog_bag_invalid);
        intent.putExtra("bag_current_status",
                DataController
                        .ListTypeToString(tempStatus));
        startActivity(intent);
    }


    private void noSuchBag()
    {
        Intent intent = new Intent(this, CustomDialogActivity.class);
        intent.putExtra("view", R.layout.dialog_bag_invalid);
        startActivity(intent);
    }


    /**
     * The normal and group form of each mode map to the same ListType; auto mode, plain group mode
     * and unknown values return null.
     */
    public static ListType convertToListType(int scanType)
    {
        ListType listType = null;
        switch (scanType)
        {
            case CustomDialogActivity.RETURN_AUTO_MODE:
                break;
            case CustomDialogActivity.RETURN_OUT_MODE:
                listType = ListType.NOT_RECEIVED_SUB_TOTAL;
                break;
            case CustomDialogActivity.RETURN_RETURNED_MODE:
                listType = ListType.RECEIVED_NOT_EMPTY;
                break;
            case CustomDialogActivity.RETURN_RETURNED_EMPTY_MODE:
                listType = ListType.RECEIVED_EMPTY;
                break;
            case CustomDialogActivity.RETURN_BANK_MODE:
                listType = ListType.BANK;
                break;
            case CustomDialogActivity.RETURN_GROUP_MODE:
                break;
            case CustomDialogActivity.RETURN_GROUP_OUT_MODE:
                listType = ListType.NOT_RECEIVED_SUB_TOTAL;
                break;
            case CustomDialogActivity.RETURN_GROUP_RETURNED_MODE:
                listType = ListType.RECEIVED_NOT_EMPTY;
                break;
            case CustomDialogActivity.RETURN_GROUP_RETURNED_EMPTY_MODE:
                listType = ListType.RECEIVED_EMPTY;
                break;
            case CustomDialogActivity.RETURN_GROUP_BANK_MODE:
                listType = ListType.BANK;
                break;
            default:
                break;
        }
        return listType;
    }

    private void handleReservedBag(final FlagBagStatus flagBagStatus)
    {
        if (DataController.hasBag(flagBagStatus.getFlagBagId()) == false)
        {// haven't register yet or already discarded
            showCustomDialog(R.layout.dialog_other_station_error);
        }
        else
        {
            // isOnlineProcessing is set before the reserved-bag dialog opens for a result, so no
            // startScanner call, onResume included, can restart scanning while the dialog is up.
            final Intent intent = new Intent(this,
                    CustomDialogActivity.class);
            intent.putExtra(
                    "view",
                    R.layout.dialog_reserved);//做交談的畫面
            isOnlineProcessing = true;
            setCallBack(new CallBack(){

                @Override
                public void onSuccess(Object result)
                {
                    // The success result is a String array, and its first two entries go to
                    // checkOutSpareFlagBag, so it must hold at least two.
                    String[] returnValue = (String[]) result;
                    stopScanner();
                    FlagBagController.checkOutSpareFlagBag(
                            ScanActivity.this, flagBagStatus
                                    .getFlagBagId(),
                            returnValue[0],
                            returnValue[1], 
                            new CallBack(){

                                @Override
                                public void onSuccess(Object result)
                                {
                                    // After a successful registration the result line shows the
                                    // bag as not received, and scanning restarts from the success
                                    // dialog's callback.
                                    isOnlineProcessing = false;
                                    TextView tv = (TextView) findViewById(R.id.scan_result);
                                    tv.setText(getString(R.string.scan_result_1)+flagBagStatus.getFlagBagNum()+getString(R.string.scan_result_2)+"("+getString(R.string.home_form_bag_not_received)+")");                         
                                    tv.setVisibility(View.VISIBLE);
                                    
                                    showCustomDialog(R.layout.dialog_register_success, new CallBack(){

                                        @Override
                                        public void onSuccess(Object result)
                                        {
                                            startScanner();
                                        }

                                        @Override
                                        public void onFail(Object result)
                                        {
                                           
                                        }});
                                }

                                @Override
                                public void onFail(Object result)
                                {
                                    // A failure is only logged; the flag is cleared before
                                    // startScanner so that the restart is not blocked.
                                    isOnlineProcessing = false;
                                    AppLog.e(result.toString());
                                    startScanner();

                                }}
                            );
                }

                @Override
                public void onFail(Object result)
                {
                    // Cancelling the reserved-bag dialog clears the flag and resumes scanning.
                    isOnlineProcessing = false;
                    startScanner();
                }});
            startActivityForResult(intent, 
                    INTENT_RESERVED);           
        }
    }
    /**
     * Starts the view only when it exists, is not running and no online processing is pending; a
     * call that starts it also hides the progress dialog.
     */
    private void startScanner()
    {
        if (mScanner != null && isScanning == false && isOnlineProcessing == false)
        {
            mScanner.startScanner();
            isScanning = true;
            FlagBagEasyApplication.showProgressDialog(this, false);
        }
       
    }


    /**
     * Resets isScanning so the next startScanner call can run; isOnlineProcessing is left as it
     * is.
     */
    private void stopScanner()
    {
        if (mScanner != null)
        {
            mScanner.stopScanner();
            isScanning = false;
        }
       
    }


 

}
