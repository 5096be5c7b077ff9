/*
 * Hosts many small dialog layouts in one activity. The caller passes a layout resource under
 * KEY_VIEW, setup inflates and tailors it, and onClick turns the tapped view's id into a RETURN_*
 * code stored under RETURN_VALUE in the result. The launching intent itself is sent back as result
 * data, so the caller gets its own extras back along with the code. In auto scan mode and in
 * status editing, option buttons are hidden or shown according to the bag's current list type or
 * its allowed next statuses. The reserved-bag flow opens a nested instance of this activity to
 * collect name and phone, and hands the answer to the static callback mCb through
 * onActivityResult.
 */
package com.galvinia.flagbageasy.master;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.widget.TableLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.galvinia.flagbageasy.R;
import com.galvinia.flagbageasy.master.controller.DataController;
import com.galvinia.flagbageasy.master.controller.FlagBagController;
import com.galvinia.flagbageasy.master.utils.AppLog;
import com.galvinia.flagbageasy.master.utils.CallBack;

import java.util.ArrayList;

public class CustomDialogActivity extends Activity implements View.OnClickListener {
    /**
     * Extra keys the caller sets. KEY_VIEW is required and holds a layout resource id. The others
     * tailor particular layouts: KEY_LISTTYPE holds a ListType ordinal, and KEY_FLAG_BAG_STATUS
     * holds a serialized FlagBagStatus.
     */
    public static final String KEY_VIEW = "view";
    public static final String KEY_AUTOMODE = "key_automode";
    public static final String KEY_FLAG_BAG_ID = "key_flag_bag_id";
    public static final String KEY_FLAG_BAG_STATUS = "key_flag_bag_STATUS";
    public static final String KEY_LISTTYPE = "key_listtype";
    /**
     * Result extra key. It usually holds one of the int codes below, but for dialog_reserved it
     * holds a String[] of {name, phone}.
     */
    public static final String RETURN_VALUE = "Return_value";
    /**
     * Each code is distinct, from 0x1 up to 0x19, so the caller can switch on the returned value;
     * R.id.confirm returns 0 instead.
     */
    public static final int RETURN_AUTO_MODE = 0x1;
    public static final int RETURN_OUT_MODE = 0x2;
    public static final int RETURN_RETURNED_MODE = 0x3;
    public static final int RETURN_RETURNED_EMPTY_MODE = 0x4;
    public static final int RETURN_BANK_MODE = 0x5;
    public static final int RETURN_GROUP_MODE = 0x6;
    public static final int RETURN_GROUP_OUT_MODE = 0x7;
    public static final int RETURN_GROUP_RETURNED_MODE = 0x8;
    public static final int RETURN_GROUP_RETURNED_EMPTY_MODE = 0x9;
    public static final int RETURN_GROUP_BANK_MODE = 0xa;
    public static final int RETURN_GROUP_CONFIRM_SCAN = 0xb;
    public static final int RETURN_EDIT_STATUS_RECEIVED_NOT_EMPTY = 0xc;
    public static final int RETURN_EDIT_STATUS_RECEIVED_EMPTY = 0xd;
    public static final int RETURN_EDIT_STATUS_BANK = 0xe;
    public static final int RETURN_SCAN_RESULT_CANCEL = 0xf;
    public static final int RETURN_SCAN_RESULT_CONFIRM = 0x10;
    public static final int RETURN_EDIT_STATUS_NOT_RECEIVED = 0x11;
    public static final int RETURN_EDIT_STATUS_NOT_RECEIVED_OTHER = 0x12;
    public static final int RETURN_EDIT_STATUS_RECEIVED_OTHER = 0x13;
    public static final int RETURN_EDIT_STATUS_EXTRA = 0x14;
    public static final int RETURN_EDIT_STATUS_LESS = 0x15;
    public static final int RETURN_EDIT_STATUS_RESERVED = 0x16;
    public static final int RETURN_EDIT_STATUS_LOSS = 0x17;
    public static final int RETURN_EDIT_STATUS_LATE = 0x18;
    public static final int RETURN_EDIT_STATUS_ASSIGNED = 0x19;
    /**
     * Passed to mCb.onFail when the nested reserved dialog is cancelled.
     */
    public static final int RETURN_VALUE_FAIL = -1;

    /**
     * Static, so one callback is shared by every instance of this activity. handleReservedBag sets
     * it before starting the nested dialog, and onActivityResult reads it when that dialog
     * returns.
     */
    private static CallBack mCb;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setup();
    }

    private void setup() {
        // With no KEY_VIEW extra the default 0 is returned, and the activity closes at once as
        // cancelled without inflating anything.
        int resId = getIntent().getIntExtra(KEY_VIEW, 0);
        if (resId == 0) {
            setResult(Activity.RESULT_CANCELED);
            finish();
            return;
        }
        setContentView(resId);
        TextView txtV;
        switch (resId) {
        case R.layout.dialog_bag_invalid:
            // a status conflict: show which status the bag currently has
            int bagCurrentStatus = getIntent().getIntExtra("bag_current_status", -1);
            // The extra is used as a string resource id for getString; -1 means it was absent, and
            // the layout then keeps its default text.
            if (bagCurrentStatus != -1) {
                ((TextView) findViewById(R.id.flag_bag_invalid_title)).setText(getString(R.string.error_flag_bag_invalid_s));
                // A height of 0 with weight 0.3 makes the title and the message each take an equal
                // share of the table's height.
                findViewById(R.id.flag_bag_invalid_title).setLayoutParams(new TableLayout.LayoutParams(TableLayout.LayoutParams.MATCH_PARENT, 0, 0.3F));
                findViewById(R.id.flag_bag_invalid_msg).setLayoutParams(new TableLayout.LayoutParams(TableLayout.LayoutParams.MATCH_PARENT, 0, 0.3F));
                ((TextView) findViewById(R.id.flag_bag_invalid_msg)).setText(getString(R.string.err_individual_changing_status_conflict)
                        + getString(bagCurrentStatus)
                        + getString(R.string.err_individual_changing_status_conflict_e));
            }
            break;
        case R.layout.dialog_edit_status:
            String flagBagId = getIntent().getStringExtra(KEY_FLAG_BAG_ID);
            txtV = (TextView) findViewById(R.id.edit_status_id);
            txtV.setText(flagBagId);
            // The list type arrives as an ordinal; -1 is only the default used when the extra is
            // absent.
            int tempBagType = getIntent().getIntExtra(KEY_LISTTYPE, -1);
            // Hides the button for the status the bag is already in, so the user can only choose a
            // different one.
            hideSameStatus(tempBagType);
            // Runs after hideSameStatus, so the reserved option is hidden in this dialog whatever
            // the list type.
            findViewById(R.id.edit_status_reserved).setVisibility(View.GONE);
            break;
        case R.layout.dialog_scan_single:
            boolean isAutoMode = getIntent().getBooleanExtra(KEY_AUTOMODE, false);
            // In auto mode the scan dialog is replaced by the edit-status layout; the second
            // setContentView discards the views from the first.
            if (isAutoMode) {
                resId = R.layout.dialog_edit_status;
                setContentView(resId);
                TextView title = (TextView) findViewById(R.id.edit_status_id);
                title.setText(getString(R.string.auto_title));

                // Required in auto mode: removeInvalidChoiceOnline dereferences it to read the
                // allowed next statuses.
                FlagBagController.FlagBagStatus currStatus = (FlagBagController.FlagBagStatus) getIntent()
                        .getSerializableExtra(KEY_FLAG_BAG_STATUS);
                // Must run after the second setContentView so that findViewById finds the
                // edit-status buttons. The relabelling after it only changes the text on buttons,
                // not which ones are shown.
                removeInvalidChoiceOnline(currStatus);
                ((TextView) findViewById(R.id.edit_status_not_received)).setText(getString(R.string.auto_bag_not_received));
                ((TextView) findViewById(R.id.edit_status_received_not_empty)).setText(getString(R.string.auto_bag_received_not_empty));
                ((TextView) findViewById(R.id.edit_status_bank)).setText(getString(R.string.auto_bag_bank));
                ((TextView) findViewById(R.id.edit_status_received_empty)).setText(getString(R.string.auto_bag_received_empty));
            }
            break;
        default:
            break;
        }
    }

    private void hideSameStatus(int tempBagType) {
        // Assigned is forced visible first, so only the ASSIGNED case leaves it hidden.
        findViewById(R.id.edit_status_assigned).setVisibility(View.VISIBLE);
        // The ordinal indexes ListType.values() directly, so tempBagType must lie in 0 to
        // values().length - 1. For example, the ordinal of BANK hides only the bank button.
        switch (DataController.ListType.values()[tempBagType]) {
        case RECEIVED_NOT_EMPTY:
            findViewById(R.id.edit_status_received_not_empty).setVisibility(View.GONE);
            break;
        case BANK:
            findViewById(R.id.edit_status_bank).setVisibility(View.GONE);
            break;
        case RECEIVED_EMPTY:
            findViewById(R.id.edit_status_received_empty).setVisibility(View.GONE);
            break;
        case RECEIVED_OTHER:
            findViewById(R.id.edit_status_received_other).setVisibility(View.GONE);
            break;
        // Both not-received totals map to the same not-received button.
        case NOT_RECEIVED_TOTAL:
            findViewById(R.id.edit_status_not_received).setVisibility(View.GONE);
            break;
        case NOT_RECEIVED_SUB_TOTAL:
            findViewById(R.id.edit_status_not_received).setVisibility(View.GONE);
            break;
        case LOSS:
            findViewById(R.id.edit_status_loss).setVisibility(View.GONE);
            break;
        case LATE:
            findViewById(R.id.edit_status_late).setVisibility(View.GONE);
            break;
        case NOT_RECEIVED_OTHER:
            findViewById(R.id.edit_status_not_received_other).setVisibility(View.GONE);
            break;
        case ASSIGNED:
            findViewById(R.id.edit_status_assigned).setVisibility(View.GONE);
            break;
        // A reserved bag keeps none of these eight options. This case falls into default, which
        // only breaks.
        case RESERVED:
            findViewById(R.id.edit_status_received_not_empty).setVisibility(View.GONE);
            findViewById(R.id.edit_status_bank).setVisibility(View.GONE);
            findViewById(R.id.edit_status_received_empty).setVisibility(View.GONE);
            findViewById(R.id.edit_status_received_other).setVisibility(View.GONE);
            findViewById(R.id.edit_status_late).setVisibility(View.GONE);
            findViewById(R.id.edit_status_loss).setVisibility(View.GONE);
            findViewById(R.id.edit_status_not_received_other).setVisibility(View.GONE);
            findViewById(R.id.edit_status_assigned).setVisibility(View.GONE);
        default:
            break;
        }
    }

    @Override
    public void onBackPressed() {
        // Closes the dialog as cancelled, so the caller sees no RETURN_VALUE.
        super.onBackPressed();
        setResult(Activity.RESULT_CANCELED);
        finish();
    }

    @Override
    public void onClick(View v) {
        // The result is written into the launching intent, so values such as KEY_FLAG_BAG_ID come
        // back to the caller unchanged.
        Intent i = getIntent();
        switch (v.getId()) {
        // Closes without calling setResult, so the caller gets whatever result was set before,
        // which by default is RESULT_CANCELED.
        case R.id.setting_confirm:
            finish();
            overridePendingTransition(0, 0);
            return;
        case R.id.out_mode:
            i.putExtra(RETURN_VALUE, RETURN_OUT_MODE);
            break;
        case R.id.returned_mode:
            i.putExtra(RETURN_VALUE, RETURN_RETURNED_MODE);
            break;
        case R.id.returned_empty_mode:
            i.putExtra(RETURN_VALUE, RETURN_RETURNED_EMPTY_MODE);
            break;
        case R.id.bank_mode:
            i.putExtra(RETURN_VALUE, RETURN_BANK_MODE);
            break;
        case R.id.cancel:
            setResult(Activity.RESULT_CANCELED);
            finish();
            overridePendingTransition(0, 0);
            return;
        case R.id.group_mode:
            i.putExtra(RETURN_VALUE, RETURN_GROUP_MODE);
            break;
        case R.id.out_group_mode:
            i.putExtra(RETURN_VALUE, RETURN_GROUP_OUT_MODE);
            break;
        case R.id.returned_group_mode:
            i.putExtra(RETURN_VALUE, RETURN_GROUP_RETURNED_MODE);
            break;
        case R.id.returned_empty_group_mode:
            i.putExtra(RETURN_VALUE, RETURN_GROUP_RETURNED_EMPTY_MODE);
            break;
        case R.id.bank_group_mode:
            i.putExtra(RETURN_VALUE, RETURN_GROUP_BANK_MODE);
            break;
        case R.id.cancel_group:
            setResult(Activity.RESULT_CANCELED);
            finish();
            overridePendingTransition(0, 0);
            return;
        case R.id.dialog_group_scan_confirm:
            i.putExtra(RETURN_VALUE, RETURN_GROUP_CONFIRM_SCAN);
            break;
        // Like setting_confirm, this closes without setting a result of its own.
        case R.id.dialog_group_scan_cancel:
            finish();
            overridePendingTransition(0, 0);
            return;
        case R.id.edit_status_received_not_empty:
            i.putExtra(RETURN_VALUE, RETURN_EDIT_STATUS_RECEIVED_NOT_EMPTY);
            break;
        case R.id.edit_status_received_empty:
            i.putExtra(RETURN_VALUE, RETURN_EDIT_STATUS_RECEIVED_EMPTY);
            break;
        case R.id.edit_status_bank:
            i.putExtra(RETURN_VALUE, RETURN_EDIT_STATUS_BANK);
            break;
        case R.id.scan_result_cancel:
            i.putExtra(RETURN_VALUE, RETURN_SCAN_RESULT_CANCEL);
            break;
        case R.id.scan_result_confirm:
            i.putExtra(RETURN_VALUE, RETURN_SCAN_RESULT_CONFIRM);
            break;
        case R.id.edit_status_not_received:
            i.putExtra(RETURN_VALUE, RETURN_EDIT_STATUS_NOT_RECEIVED);
            break;
        case R.id.edit_status_received_other:
            i.putExtra(RETURN_VALUE, RETURN_EDIT_STATUS_RECEIVED_OTHER);
            break;
        case R.id.edit_status_not_received_other:
            i.putExtra(RETURN_VALUE, RETURN_EDIT_STATUS_NOT_RECEIVED_OTHER);
            break;
        case R.id.edit_status_extra:
            i.putExtra(RETURN_VALUE, RETURN_EDIT_STATUS_EXTRA);
            break;
        case R.id.edit_status_less:
            i.putExtra(RETURN_VALUE, RETURN_EDIT_STATUS_LESS);
            break;
        case R.id.edit_status_reserved:
            i.putExtra(RETURN_VALUE, RETURN_EDIT_STATUS_RESERVED);
            break;
        case R.id.edit_status_assigned:
            i.putExtra(RETURN_VALUE, RETURN_EDIT_STATUS_ASSIGNED);
            break;
        case R.id.edit_status_loss:
            i.putExtra(RETURN_VALUE, RETURN_EDIT_STATUS_LOSS);
            break;
        case R.id.edit_status_late:
            i.putExtra(RETURN_VALUE, RETURN_EDIT_STATUS_LATE);
            break;
        // Confirm returns RESULT_OK with the value 0 rather than a named code.
        case R.id.confirm:
            i.putExtra(RETURN_VALUE, 0);
            setResult(RESULT_OK, i);
            finish();
            overridePendingTransition(0, 0);
            return;
        case R.id.dialog_reserved_cancel:
            // Cancels but still attaches the intent, so the caller's extras remain readable.
            setResult(RESULT_CANCELED, i);
            finish();
            overridePendingTransition(0, 0);
            return;
        case R.id.dialog_reserved_finish:
            TextView name = (TextView) findViewById(R.id.dialog_reserved_name);
            String inputName = name.getText().toString();
            TextView phone = (TextView) findViewById(R.id.dialog_reserved_phone);
            String inputPhone = phone.getText().toString();
            // The name must be non-empty, and the phone must be at least 8 characters, all digits.
            // For example, "1234567" fails on length, "1234567a" fails the digits check, and
            // "12345678" passes. On failure a hint toast is shown and the dialog stays open.
            if (TextUtils.isEmpty(inputName) || TextUtils.isEmpty(inputPhone) || inputPhone.length() < 8
                    || !TextUtils.isDigitsOnly(inputPhone)) {
                Toast.makeText(this, getString(R.string.dialog_reserved_hint), Toast.LENGTH_SHORT).show();
                return;
            }
            // The caller reads this with getStringArrayExtra, as onActivityResult does for
            // INTENT_RESERVED.
            i.putExtra(RETURN_VALUE, new String[] { inputName, inputPhone });
            // The setResult after the switch replaces this one with a result that carries intent i
            // and its array.
            setResult(RESULT_OK);
            break;
        // Taps on the dialog frame are consumed so that the dialog stays open.
        case R.id.dialog_frame:
            return;
        // Any other clickable view with this activity as its listener returns RETURN_AUTO_MODE.
        default:
            i.putExtra(RETURN_VALUE, RETURN_AUTO_MODE);
            break;
        }
        // Each code-setting case above reaches here: it returns RESULT_OK with the intent and
        // closes without an exit animation.
        setResult(RESULT_OK, i);
        finish();
        overridePendingTransition(0, 0);
    }

    /**
     * Online variant: the buttons shown are driven by the next statuses that the server-side
     * status object allows.
     */
    private void removeInvalidChoiceOnline(FlagBagController.FlagBagStatus currStatus) {

        // All eleven status buttons start hidden; the checks below re-show only the allowed ones.
        // The assigned button is left as the layout has it.
        findViewById(R.id.edit_status_received_not_empty).setVisibility(View.GONE);
        findViewById(R.id.edit_status_received_empty).setVisibility(View.GONE);
        findViewById(R.id.edit_status_received_other).setVisibility(View.GONE);
        findViewById(R.id.edit_status_not_received).setVisibility(View.GONE);
        findViewById(R.id.edit_status_not_received_other).setVisibility(View.GONE);
        findViewById(R.id.edit_status_bank).setVisibility(View.GONE);
        findViewById(R.id.edit_status_loss).setVisibility(View.GONE);
        findViewById(R.id.edit_status_late).setVisibility(View.GONE);
        findViewById(R.id.edit_status_extra).setVisibility(View.GONE);
        findViewById(R.id.edit_status_less).setVisibility(View.GONE);
        findViewById(R.id.edit_status_reserved).setVisibility(View.GONE);

        // Each ListType present in the list re-shows its button; types with no button here are
        // ignored.
        ArrayList<DataController.ListType> comingStatusList = currStatus.getComingStatusList();
        if (comingStatusList.contains(DataController.ListType.RECEIVED_NOT_EMPTY)) {
            findViewById(R.id.edit_status_received_not_empty).setVisibility(View.VISIBLE);
        }
        if (comingStatusList.contains(DataController.ListType.RECEIVED_EMPTY)) {
            findViewById(R.id.edit_status_received_empty).setVisibility(View.VISIBLE);
        }
        if (comingStatusList.contains(DataController.ListType.RECEIVED_OTHER)) {
            findViewById(R.id.edit_status_received_other).setVisibility(View.VISIBLE);
        }
        // NOT_RECEIVED_SUB_TOTAL is the type that enables the not-received button.
        if (comingStatusList.contains(DataController.ListType.NOT_RECEIVED_SUB_TOTAL)) {
            findViewById(R.id.edit_status_not_received).setVisibility(View.VISIBLE);
        }
        if (comingStatusList.contains(DataController.ListType.NOT_RECEIVED_OTHER)) {
            findViewById(R.id.edit_status_not_received_other).setVisibility(View.VISIBLE);
        }
        if (comingStatusList.contains(DataController.ListType.BANK)) {
            findViewById(R.id.edit_status_bank).setVisibility(View.VISIBLE);
        }
        if (comingStatusList.contains(DataController.ListType.LOSS)) {
            findViewById(R.id.edit_status_loss).setVisibility(View.VISIBLE);
        }
        if (comingStatusList.contains(DataController.ListType.LATE)) {
            findViewById(R.id.edit_status_late).setVisibility(View.VISIBLE);
        }
        if (comingStatusList.contains(DataController.ListType.EXTRA)) {
            findViewById(R.id.edit_status_extra).setVisibility(View.VISIBLE);
        }
        if (comingStatusList.contains(DataController.ListType.LESS)) {
            findViewById(R.id.edit_status_less).setVisibility(View.VISIBLE);
        }
        if (comingStatusList.contains(DataController.ListType.RESERVED)) {
            findViewById(R.id.edit_status_reserved).setVisibility(View.VISIBLE);
        }
    }

    /**
     * Offline variant: a fixed table maps the current list type to the allowed next statuses.
     */
    private void removeInvalidChoiceOffline(DataController.ListType currType) {
        // Hides the same eleven buttons as the online variant before re-showing any.
        findViewById(R.id.edit_status_received_not_empty).setVisibility(View.GONE);
        findViewById(R.id.edit_status_received_empty).setVisibility(View.GONE);
        findViewById(R.id.edit_status_received_other).setVisibility(View.GONE);
        findViewById(R.id.edit_status_not_received).setVisibility(View.GONE);
        findViewById(R.id.edit_status_not_received_other).setVisibility(View.GONE);
        findViewById(R.id.edit_status_bank).setVisibility(View.GONE);
        findViewById(R.id.edit_status_loss).setVisibility(View.GONE);
        findViewById(R.id.edit_status_late).setVisibility(View.GONE);
        findViewById(R.id.edit_status_extra).setVisibility(View.GONE);
        findViewById(R.id.edit_status_less).setVisibility(View.GONE);
        findViewById(R.id.edit_status_reserved).setVisibility(View.GONE);
        // For example, RECEIVED_NOT_EMPTY may only move to bank, and BANK may only move back to
        // received-not-empty.
        switch (currType) {
        case RECEIVED_NOT_EMPTY:
            findViewById(R.id.edit_status_bank).setVisibility(View.VISIBLE);
            break;
        case BANK:
            findViewById(R.id.edit_status_received_not_empty).setVisibility(View.VISIBLE);
            break;
        // Both not-received types may move to received-not-empty, received-empty or bank.
        case NOT_RECEIVED_OTHER:
        case NOT_RECEIVED_SUB_TOTAL:
            findViewById(R.id.edit_status_received_not_empty).setVisibility(View.VISIBLE);
            findViewById(R.id.edit_status_received_empty).setVisibility(View.VISIBLE);
            findViewById(R.id.edit_status_bank).setVisibility(View.VISIBLE);
            break;
        // An assigned or reserved bag may only be marked not received.
        case ASSIGNED:
        case RESERVED:
            findViewById(R.id.edit_status_not_received).setVisibility(View.VISIBLE);
            break;
        // A type with no allowed transition closes the dialog as cancelled.
        default:
            setResult(Activity.RESULT_CANCELED);
            finish();
            overridePendingTransition(0, 0);
        }
    }

    /**
     * Opens a nested dialog_reserved under request code MasterActivity.INTENT_RESERVED to collect
     * name and phone. mCb must be assigned before startActivityForResult because onActivityResult
     * reads it.
     */
    private void handleReservedBag(final String flagBagId, final String flagBagNum) {
        final Intent i = new Intent(this, CustomDialogActivity.class).putExtra(KEY_VIEW, R.layout.dialog_reserved);
        mCb = new CallBack() {
            @Override
            public void onSuccess(Object obj) {
                // The nested dialog returns {name, phone} in that order.
                String[] inputStr = (String[]) obj;
                // Checks out the spare bag for the entered name and phone. The reply arrives in
                // the inner callback.
                FlagBagController.checkOutSpareFlagBag(CustomDialogActivity.this, flagBagId, inputStr[0], inputStr[1],
                        new CallBack() {
                            @Override
                            public void onSuccess(Object obj) {
                                Toast.makeText(CustomDialogActivity.this,
                                        getString(R.string.scan_result_1) + flagBagNum + getString(R.string.scan_result_2)
                                                + "(" + getString(R.string.home_form_bag_not_received) + ")",
                                        Toast.LENGTH_SHORT).show();
                                // On success the dialog closes as cancelled, so the caller
                                // receives no status code; the toast is the only feedback.
                                setResult(Activity.RESULT_CANCELED);
                                finish();
                                overridePendingTransition(0, 0);
                            }

                            @Override
                            public void onFail(Object obj) {
                                // On failure only a log entry is written, and the dialog stays
                                // open.
                                AppLog.e(obj.toString());
                            }
                        });
            }

            @Override
            public void onFail(Object obj) {
            }
        };
        // The request code routes the reply to the INTENT_RESERVED branch of onActivityResult.
        startActivityForResult(i, MasterActivity.INTENT_RESERVED);
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        switch (requestCode) {
        case MasterActivity.INTENT_RESERVED: // reserved
            switch (resultCode) {
            case RESULT_OK:
                // This branch relies on mCb having been set by handleReservedBag in this process.
                String[] returnValue = data.getStringArrayExtra(RETURN_VALUE);
                mCb.onSuccess(returnValue);
                break;
            case RESULT_CANCELED:
                // Other result codes fall through the inner switch and are ignored.
                if (mCb != null) mCb.onFail(RETURN_VALUE_FAIL);
                break;
            }
            break;

        default:
            break;
        }
    }
}
