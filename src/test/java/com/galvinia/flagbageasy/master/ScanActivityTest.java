package com.galvinia.flagbageasy.master;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.app.AlertDialog;
import android.content.Intent;
import android.widget.ListView;

import com.galvinia.flagbageasy.R;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import standin.ApiServer;

@RunWith(RobolectricTestRunner.class)
public class ScanActivityTest extends AppDriver {

	/** The scan screen in the given mode, for the station master of 中環站. */
	private static ScanActivity scanScreen(int mode) {
		// Logs in first, then opens the scan screen directly with the mode as a string extra, as
		// home would.
		homeOfStationMaster();
		return openScan(mode);
	}

	private static void answerAlert(int button) {
		// Clicks a button of the newest alert and lets any request it starts finish.
		alert().getButton(button).performClick();
		settle();
	}

	@Test
	public void normalScanFromHome() {
		HomeActivity home = homeOfStationMaster();
		tap(home, R.id.home_normal_scan);
		// The out_mode choice picks the mode, and home then starts the scan screen.
		answerDialog(home, R.id.out_mode);
		ScanActivity scan = next(ScanActivity.class);
		assertEquals("派出模式", text(scan, R.id.navigation_title));
		scan(scan, "flag-bag://1001");
		waitFor(() -> serverBag("1001").status == 4);
		// The result line names the bag by number, A001, for id 1001.
		waitFor(() -> "旗袋 A001 已更新(派出模式)".equals(text(scan, R.id.scan_result)));

		// A second tap goes straight to a scan screen with KEY_SCAN_TYPE 2, and no mode dialog is
		// answered.
		tap(home, R.id.home_normal_scan);
		assertEquals("2", next(ScanActivity.class).getIntent().getStringExtra(ScanActivity.KEY_SCAN_TYPE));
	}

	@Test
	public void eachModeMovesAllowedBags() {
		ScanActivity scan = scanScreen(3);
		// Each row gives an index into the id table below, a bag id, and the status the server
		// must then hold.
		String[][] moves = {{"3", "1006", "6"}, {"4", "1004", "8"}, {"5", "1007", "7"}};
		for (String[] move : moves) {
			tap(scan, R.id.navigation_title);
			CustomDialogActivity dialog = openDialog(scan);
			// The table maps 3, 4 and 5 to the three mode choices; entries 0 to 2 are never
			// picked.
			tapAndReturn(scan, dialog, new int[] {0, 0, 0, R.id.returned_mode, R.id.returned_empty_mode, R.id.bank_mode}[Integer.parseInt(move[0])]);
			scan(scan, "flag-bag://" + move[1]);
			// For 1006, substring(2) gives 06, so the result must mention A006.
			waitFor(() -> text(scan, R.id.scan_result).contains("A0" + move[1].substring(2)));
			assertEquals(Integer.parseInt(move[2]), serverBag(move[1]).status);
		}
		assertEquals("交銀行模式", text(scan, R.id.navigation_title));
	}

	@Test
	public void refusedScansShowTheirDialog() {
		ScanActivity scan = scanScreen(3);
		// Each code paired with the dialog layout the app must open for it.
		Object[][] refusals = {
				{"flag-bag://1009", R.layout.dialog_bag_invalid},      // collected empty: no next status
				{"hello", R.layout.dialog_bag_invalid},
				{"flag-bag://3001", R.layout.dialog_other_event_error},
				{"flag-bag://1099", R.layout.dialog_wrong_flag_status_error},
				{"flag-bag://2001", R.layout.dialog_other_station_error}};
		for (Object[] refusal : refusals) {
			scan(scan, (String) refusal[0]);
			Intent[] started = new Intent[1];
			waitFor(() -> (started[0] = org.robolectric.Shadows.shadowOf(scan).getNextStartedActivity()) != null
					&& started[0].getComponent().getClassName().equals(CustomDialogActivity.class.getName()));
			// The layout arrives as the int extra view, or 0 if it is absent.
			assertEquals(refusal[0].toString(), refusal[1], started[0].getIntExtra("view", 0));
			if (refusal[0].equals("flag-bag://1009")) {
				CustomDialogActivity invalid = launch(CustomDialogActivity.class, started[0]);
				assertEquals("此旗袋現時狀態為「已收回（空袋）」，未能以此模式更新", text(invalid, R.id.flag_bag_invalid_msg));
			}
			// Brings the scan screen back to the front before the next code.
			comeBackTo(scan);
		}
		assertEquals(4, serverBag("2001").status);
	}

	@Test
	public void autoModeOffersNextStatuses() {
		ScanActivity scan = scanScreen(1);
		scan(scan, "flag-bag://1006");
		ListActivity result = next(ListActivity.class);
		assertEquals("掃描結果", text(result, R.id.navigation_title));
		CustomDialogActivity dialog = openDialog(result);
		// Choices not allowed from this bag's status are hidden.
		assertFalse(dialog.findViewById(R.id.edit_status_not_received).isShown());
		assertFalse(dialog.findViewById(R.id.edit_status_loss).isShown());
		assertTrue(dialog.findViewById(R.id.edit_status_bank).isShown());
		tapAndReturn(result, dialog, R.id.edit_status_received_not_empty);
		// The chosen status goes out on confirm; the cancel case below sends nothing and leaves
		// 1004 at 4.
		tap(result, R.id.scan_result_confirm);
		waitFor(() -> serverBag("1006").status == 6);

		scan = scanScreen(1);
		scan(scan, "flag-bag://1004");
		result = next(ListActivity.class);
		answerDialog(result, R.id.edit_status_bank);
		tap(result, R.id.scan_result_cancel);
		settle();
		assertEquals(4, serverBag("1004").status);
	}

	@Test
	public void spareBagScannedIsCheckedOut() {
		ScanActivity scan = scanScreen(2);
		// another master checks the bag out first: the server refuses, and scanning goes on
		scan(scan, "flag-bag://1010");
		// The holder dialog opens before the server copy changes, so the refusal comes only at
		// check-out.
		CustomDialogActivity reserved = openDialog(scan);
		serverBag("1010").status = 4;
		checkOut(scan, reserved, "陳大明", "91234568");
		// The server's refusal text is shown as the toast.
		waitFor(() -> "flag bag is not a spare one(578)".equals(toast()));

		scan(scan, "flag-bag://1011");
		checkOut(scan, "陳小明", "91234567");
		// A check-out that succeeds starts the success dialog layout.
		assertEquals(R.layout.dialog_register_success, nextDialog(scan).getIntExtra("view", 0));
		assertEquals(4, serverBag("1011").status);
		assertEquals("91234567", serverBag("1011").volunteerPhone);
	}

	@Test
	public void groupScanMovesTheWholeGroup() {
		HomeActivity home = homeOfStationMaster();
		tap(home, R.id.home_group_scan);
		// Group scan asks for confirmation first, then for a mode.
		answerDialog(home, R.id.dialog_group_scan_confirm);
		answerDialog(home, R.id.out_group_mode);
		ScanActivity scan = next(ScanActivity.class);
		assertEquals("團體派出模式", text(scan, R.id.navigation_title));
		scan(scan, "flag-bag://1002");
		ListActivity group = next(ListActivity.class);
		assertEquals("掃描結果", text(group, R.id.navigation_title));
		assertEquals(3, ((ListView) group.findViewById(R.id.list)).getAdapter().getCount());
		tap(group, R.id.scan_result_confirm);
		waitFor(() -> "團體旗袋已更新".equals(alertText()));
		// Ids 1001 to 1003 make up the whole group.
		for (String id : new String[] {"1001", "1002", "1003"}) {
			assertEquals(4, serverBag(id).status);
		}
	}

	@Test
	public void groupScanRefusals() {
		// The same mode is refused two ways: 1004's group is in mixed statuses, and 1001's group
		// is in one status this mode can't change.
		ScanActivity scan = scanScreen(8);
		scan(scan, "flag-bag://1004");
		ListActivity group = next(ListActivity.class);
		tap(group, R.id.scan_result_confirm);
		waitFor(() -> "此團體的旗袋狀態不一致，未能一併更新".equals(alertText()));

		scan = scanScreen(8);
		scan(scan, "flag-bag://1001");
		group = next(ListActivity.class);
		tap(group, R.id.scan_result_confirm);
		waitFor(() -> "此團體的旗袋現時狀態為「已分配」，未能更改為所選狀態".equals(alertText()));
		// The refused group keeps status 3 on the server.
		assertEquals(3, serverBag("1001").status);

		// With no groups on the server, a new login makes the home screen refuse group scan.
		server.state.groups.clear();
		HomeActivity home = homeOfStationMaster();
		tap(home, R.id.home_group_scan);
		assertEquals("此旗站沒有團體", alertText());
	}

	@Test
	public void bankPastQuotaAsksFirst() {
		// Every station's quota becomes 1; the seeded data already has one bag at the bank, so the
		// question comes at the first bank scan.
		for (ApiServer.Station station : server.state.stations) {
			station.totalBankQuota = 1;
		}
		ScanActivity scan = scanScreen(5);
		scan(scan, "flag-bag://1007");
		waitFor(() -> "已達銀行配額，是否繼續？".equals(alertText()));
		answerAlert(AlertDialog.BUTTON_NEGATIVE);
		assertEquals(6, serverBag("1007").status);

		scan(scan, "flag-bag://1005");
		waitFor(() -> "已達銀行配額，是否繼續？".equals(alertText()));
		// Back closes the question with no answer, and the same bag can be scanned again.
		alert().onBackPressed();
		settle();

		scan(scan, "flag-bag://1005");
		waitFor(() -> "已達銀行配額，是否繼續？".equals(alertText()));
		answerAlert(AlertDialog.BUTTON_POSITIVE);
		waitFor(() -> serverBag("1005").status == 7);
	}

	@Test
	public void groupBankPastQuotaAsksFirst() {
		// Sets the three group bags to 6, the status 1007 held before its bank scan above.
		for (String id : new String[] {"1001", "1002", "1003"}) {
			serverBag(id).status = 6;
		}
		ScanActivity scan = scanScreen(10);
		scan(scan, "flag-bag://1001");
		ListActivity group = next(ListActivity.class);
		tap(group, R.id.scan_result_confirm);
		waitFor(() -> "已達銀行配額，是否繼續？".equals(alertText()));
		// Confirming moves the whole group; the wait is on 1003, the last of the three.
		answerAlert(AlertDialog.BUTTON_POSITIVE);
		waitFor(() -> serverBag("1003").status == 7);
	}
}
