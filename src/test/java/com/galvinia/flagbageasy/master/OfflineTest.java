package com.galvinia.flagbageasy.master;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.content.Intent;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.TextView;

import com.galvinia.flagbageasy.R;
import com.galvinia.flagbageasy.master.controller.DataController;
import com.galvinia.flagbageasy.master.controller.FlagBagController;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowAlertDialog;

import eu.livotov.zxscan.ScannerView;

@RunWith(RobolectricTestRunner.class)
public class OfflineTest extends AppDriver {

	private static ScanActivity scanScreen(int mode) {
		return launch(ScanActivity.class, new Intent(RuntimeEnvironment.getApplication(), ScanActivity.class)
				.putExtra(ScanActivity.KEY_SCAN_TYPE, "" + mode));
	}

	private static void scan(ScanActivity activity, String bagId) {
		assertTrue(((ScannerView) activity.findViewById(R.id.scanner)).onCodeRead(bagId));
	}

	private static int queued() {
		return FlagBagController.offlineDatas == null ? 0 : FlagBagController.offlineDatas.size();
	}

	private static String status(String id) {
		return DataController.getBag(id).getStatus().name();
	}

	@Test
	public void offlineChangesAreQueuedThenSent() throws Exception {
		HomeActivity home = homeOfStationMaster();
		tap(home, R.id.home_bag_total_frame);
		ListActivity all = next(ListActivity.class);
		server.stop();

		// a row's status
		ListView list = (ListView) all.findViewById(R.id.list);
		list.getAdapter().getView(5, null, list).findViewById(R.id.flag_bag_status_frame).performClick();
		answerDialog(all, R.id.edit_status_received_not_empty);
		waitFor(() -> queued() == 1);
		assertEquals("RECEIVED_NOT_EMPTY", status("1006"));

		// a normal scan, its status rebuilt from the local bags
		ScanActivity scan = scanScreen(4);
		scan(scan, "flag-bag://1004");
		waitFor(() -> queued() == 2);
		assertEquals("RECEIVED_EMPTY", status("1004"));

		// a group scan of a group in one status
		scan = scanScreen(7);
		scan(scan, "flag-bag://1001");
		ListActivity group = next(ListActivity.class);
		tap(group, R.id.scan_result_confirm);
		waitFor(() -> "團體旗袋已更新".equals(alertText()));
		assertEquals(3, queued());
		assertEquals("NOT_RECEIVED_SUB_TOTAL", status("1003"));

		comeBackTo(home);
		assertEquals("3", text(home, R.id.home_bag_received));
		assertEquals("3", text(home, R.id.home_bag_not_received));

		restartServer();
		tap(home, R.id.navigation_sync_button);
		waitFor(() -> queued() == 0 && serverBag("1003").status == 4);
		assertEquals(6, serverBag("1006").status);
		assertEquals(8, serverBag("1004").status);
	}

	@Test
	public void offlineSpareCheckOutIsQueued() throws Exception {
		HomeActivity home = homeOfStationMaster();
		server.stop();
		ScanActivity scan = scanScreen(2);
		scan(scan, "flag-bag://1010");
		CustomDialogActivity reserved = openDialog(scan);
		((EditText) reserved.findViewById(R.id.dialog_reserved_name)).setText("陳小明");
		((EditText) reserved.findViewById(R.id.dialog_reserved_phone)).setText("91234567");
		tapAndReturn(scan, reserved, R.id.dialog_reserved_finish);
		waitFor(() -> queued() == 1);
		assertEquals("NOT_RECEIVED_SUB_TOTAL", status("1010"));
		assertEquals("陳小明", DataController.getBag("1010").getName());

		restartServer();
		tap(home, R.id.navigation_sync_button);
		waitFor(() -> serverBag("1010").status == 4);
		assertEquals("91234567", serverBag("1010").volunteerPhone);
	}

	@Test
	public void offlineRefusals() {
		HomeActivity home = homeOfStationMaster();
		server.stop();
		ScanActivity auto = scanScreen(1);
		scan(auto, "flag-bag://1006");
		waitFor(() -> "離線狀態下未能使用自動模式".equals(alertText()));

		tap(home, R.id.navigation_sync_button);
		waitFor(() -> "離線狀態下未能更新".equals(alertText()));
		ShadowAlertDialog.reset();
		tap(launch(SettingActivity.class), R.id.force_update);
		waitFor(() -> "離線狀態下未能更新".equals(alertText()));

		// a group not in one status can't be queued: refused as the server would
		ScanActivity scan = scanScreen(8);
		scan(scan, "flag-bag://1004");
		ListActivity group = next(ListActivity.class);
		tap(group, R.id.scan_result_confirm);
		waitFor(() -> "此團體的旗袋狀態不一致，未能一併更新".equals(alertText()));
		assertEquals(0, queued());
	}
}
