/*
 * Checks the app while the local ApiServer is stopped. Changes from a list row, a scan, a group
 * scan and a spare check-out go into FlagBagController.offlineDatas and DataController's local
 * bags, and home counts follow them. A sync after the server returns on its old port sends the
 * queue and empties it. The actions refused offline are checked too.
 */
package com.galvinia.flagbageasy.master;

import static org.junit.Assert.assertEquals;

import android.widget.ListView;

import com.galvinia.flagbageasy.R;
import com.galvinia.flagbageasy.master.controller.DataController;
import com.galvinia.flagbageasy.master.controller.FlagBagController;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class OfflineTest extends AppDriver {

	/**
	 * Null counts as an empty queue, which is the state before anything is queued.
	 */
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
		// Stopped only after the list is open, so the app already holds the bags it fetched
		// online.
		server.stop();

		// a row's status
		ListView list = (ListView) all.findViewById(R.id.list);
		// Row 5 of the sorted full list, which the check below shows is bag 1006.
		list.getAdapter().getView(5, null, list).findViewById(R.id.flag_bag_status_frame).performClick();
		answerDialog(all, R.id.edit_status_received_not_empty);
		waitFor(() -> queued() == 1);
		assertEquals("RECEIVED_NOT_EMPTY", status("1006"));

		// a normal scan, its status rebuilt from the local bags
		ScanActivity scan = openScan(4);
		scan(scan, "flag-bag://1004");
		waitFor(() -> queued() == 2);
		assertEquals("RECEIVED_EMPTY", status("1004"));

		// a group scan of a group in one status
		scan = openScan(7);
		scan(scan, "flag-bag://1001");
		ListActivity group = next(ListActivity.class);
		tap(group, R.id.scan_result_confirm);
		waitFor(() -> "團體旗袋已更新".equals(alertText()));
		// The group of three bags is a single queued entry: the count goes from 2 to 3.
		assertEquals(3, queued());
		assertEquals("NOT_RECEIVED_SUB_TOTAL", status("1003"));

		comeBackTo(home);
		// Counts come from the local bags while the server is still down.
		assertEquals("3", text(home, R.id.home_bag_received));
		assertEquals("3", text(home, R.id.home_bag_not_received));

		// Back on the port the app already knows, so the sync reaches it.
		restartServer();
		tap(home, R.id.navigation_sync_button);
		// Waits for an empty queue and for the last group bag on the server, then checks the two
		// single changes.
		waitFor(() -> queued() == 0 && serverBag("1003").status == 4);
		assertEquals(6, serverBag("1006").status);
		assertEquals(8, serverBag("1004").status);
	}

	@Test
	public void offlineSpareCheckOutIsQueued() throws Exception {
		HomeActivity home = homeOfStationMaster();
		server.stop();
		ScanActivity scan = openScan(2);
		scan(scan, "flag-bag://1010");
		checkOut(scan, "陳小明", "91234567");
		waitFor(() -> queued() == 1);
		assertEquals("NOT_RECEIVED_SUB_TOTAL", status("1010"));
		assertEquals("陳小明", DataController.getBag("1010").getName());

		// Bag 1011 is now row 0 of the spare list, since 1010 left it.
		tap(home, R.id.home_bag_reserve_frame);
		ListActivity spares = next(ListActivity.class);
		ListView list = (ListView) spares.findViewById(R.id.list);
		list.getAdapter().getView(0, null, list).findViewById(R.id.flag_bag_status_frame).performClick();
		answerDialog(spares, R.id.edit_status_not_received);
		// The row path opens the same holder dialog that the scan path opened.
		checkOut(spares, "李大華", "92345678");
		waitFor(() -> queued() == 2);
		assertEquals("NOT_RECEIVED_SUB_TOTAL", status("1011"));

		restartServer();
		tap(home, R.id.navigation_sync_button);
		waitFor(() -> serverBag("1010").status == 4 && serverBag("1011").status == 4);
		assertEquals("91234567", serverBag("1010").volunteerPhone);
		assertEquals("李大華", serverBag("1011").volunteerName);
	}

	@Test
	public void offlineRefusals() {
		HomeActivity home = homeOfStationMaster();
		server.stop();
		ScanActivity auto = openScan(1);
		scan(auto, "flag-bag://1006");
		waitFor(() -> "離線狀態下未能使用自動模式".equals(alertText()));

		tap(home, R.id.navigation_sync_button);
		waitFor(() -> "離線狀態下未能更新".equals(alertText()));
		// Dismissed so that the next wait can't be met by this alert still showing.
		alert().dismiss();
		tap(launch(SettingActivity.class), R.id.force_update);
		waitFor(() -> "離線狀態下未能更新".equals(alertText()));

		// a group not in one status can't be queued: refused as the server would
		ScanActivity scan = openScan(8);
		// Bag 1004's group is in mixed statuses; the app refuses locally and queues nothing.
		scan(scan, "flag-bag://1004");
		ListActivity group = next(ListActivity.class);
		tap(group, R.id.scan_result_confirm);
		waitFor(() -> "此團體的旗袋狀態不一致，未能一併更新".equals(alertText()));
		assertEquals(0, queued());
	}
}
