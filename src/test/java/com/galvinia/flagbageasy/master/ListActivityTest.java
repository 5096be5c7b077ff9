/*
 * Checks the bag list screens reached from the home screen's count frames, for the station master
 * that the local ApiServer seeds. It covers each frame's title and row count, sorting, search,
 * status edits from a row, spare check-out, the call offer, group lists and sync. Rows are read
 * straight from the ListView's adapter, not from laid-out children, so rows off screen count too.
 */
package com.galvinia.flagbageasy.master;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.content.Context;
import android.content.Intent;
import android.telephony.TelephonyManager;
import android.view.View;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.TextView;

import com.galvinia.flagbageasy.R;
import com.galvinia.flagbageasy.master.adapter.FlagBagAdapterData.FlagBag;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

@RunWith(RobolectricTestRunner.class)
public class ListActivityTest extends AppDriver {

	private static ListView list(ListActivity activity) {
		return (ListView) activity.findViewById(R.id.list);
	}

	/**
	 * Positions follow the adapter's order; in the full list that is ascending bag number.
	 */
	private static FlagBag bag(ListActivity activity, int position) {
		return (FlagBag) list(activity).getAdapter().getItem(position);
	}

	/**
	 * Builds a new row view with nothing to reuse, so it shows the item as it is now; waits
	 * re-read it for that reason.
	 */
	private static View row(ListActivity activity, int position) {
		return list(activity).getAdapter().getView(position, null, list(activity));
	}

	/**
	 * The first matching row wins, and a number not listed fails the test.
	 */
	private static int positionOf(ListActivity activity, String flagBagNum) {
		for (int i = 0; i < list(activity).getAdapter().getCount(); i++) {
			if (bag(activity, i).getFlagBagNum().equals(flagBagNum)) {
				return i;
			}
		}
		throw new AssertionError(flagBagNum + " not listed");
	}

	private static ListActivity open(HomeActivity home, int frame) {
		tap(home, frame);
		return next(ListActivity.class);
	}

	@Test
	public void eachCountOpensItsList() {
		HomeActivity home = homeOfStationMaster();
		// Each row holds the home frame to tap, the title its list shows and its row count under
		// the seeded data. The counts add up: 4 = 2+1+1+0, 5 = 2+3 and 14 = 4+5+3+2. Two frames
		// share a title and differ only in count.
		Object[][] lists = {
				{R.id.home_bag_total_frame, "全部旗袋", 14},
				{R.id.home_bag_received_total_frame, "已收回總數", 4},
				{R.id.home_bag_received_frame, "已收回", 2},
				{R.id.home_bag_bank_frame, "已交銀行", 1},
				{R.id.home_bag_received_empty_frame, "已收回（空袋）", 1},
				{R.id.home_bag_received_other_frame, "已收回（其他旗站）", 0},
				{R.id.home_bag_not_received_total_frame, "未收回", 5},
				{R.id.home_bag_not_received_frame, "未收回", 2},
				{R.id.home_bag_not_received_loss_frame, "未收回（其他旗站、逾時、遺失）", 3},
				{R.id.home_bag_assign_frame, "已分配", 3},
				{R.id.home_bag_reserve_frame, "後備旗袋", 2},
				{R.id.home_bag_extra_frame, "多收（代其他旗站收回）", 0},
				{R.id.home_bag_less_frame, "少收（由其他旗站代收）", 1}};
		for (Object[] expected : lists) {
			ListActivity list = open(home, (Integer) expected[0]);
			assertEquals(expected[1], text(list, R.id.navigation_title));
			// The title is the assertion message, so a failure names the list that miscounted.
			assertEquals(expected[1].toString(), expected[2], list(list).getAdapter().getCount());
		}
		ListActivity all = open(home, R.id.home_bag_total_frame);
		// A strict < on every neighbouring pair shows the 14 numbers are sorted as strings with no
		// duplicates.
		for (int i = 1; i < 14; i++) {
			assertTrue(bag(all, i - 1).getFlagBagNum().compareTo(bag(all, i).getFlagBagNum()) < 0);
		}
		assertEquals("A015", bag(open(home, R.id.home_bag_less_frame), 0).getFlagBagNum());

		// with isCount the bag that another station collected is listed too
		server.state.stations.get(0).isCount = true;
		tap(home, R.id.navigation_sync_button);
		// Sync fetches the changed station again; AppDriver resets isCount before each test, so
		// this wait only ends after the new answer.
		waitFor(() -> MasterActivity.isCount);
		// One more row, 15, once the bag another station collected is counted.
		assertEquals(15, list(open(home, R.id.home_bag_total_frame)).getAdapter().getCount());
	}

	@Test
	public void searchFiltersByNameNumberOrPhone() {
		ListActivity all = open(homeOfStationMaster(), R.id.home_bag_total_frame);
		// The first tap on the right navigation button shows the search box.
		tap(all, R.id.navigation_right_button);
		EditText box = (EditText) all.findViewById(R.id.navigation_search_box);
		assertTrue(box.isShown());
		box.setText("陳大");
		assertEquals(1, list(all).getAdapter().getCount());
		box.setText("92345678");
		assertEquals("A002", bag(all, 0).getFlagBagNum());
		// Lower-case a01 matches five upper-case numbers such as A015, so the number match ignores
		// case.
		box.setText("a01");
		assertEquals(5, list(all).getAdapter().getCount());
		// A second tap hides the box and brings back all 14 rows.
		tap(all, R.id.navigation_right_button);
		assertEquals(14, list(all).getAdapter().getCount());

		tap(all, R.id.navigation_right_button);
		box.setText("陳大");
		// Back while the box is open hides it and drops the filter, back to 14 rows.
		all.onBackPressed();
		assertFalse(box.isShown());
		assertEquals(14, list(all).getAdapter().getCount());
	}

	@Test
	public void editStatusFromRow() {
		HomeActivity home = homeOfStationMaster();
		ListActivity all = open(home, R.id.home_bag_total_frame);
		// Found by number because the sort decides the row; the server knows the same bag by id
		// 1006.
		int a006 = positionOf(all, "A006");
		row(all, a006).findViewById(R.id.flag_bag_status_frame).performClick();
		CustomDialogActivity dialog = openDialog(all);
		assertFalse(dialog.findViewById(R.id.edit_status_not_received).isShown());
		tapAndReturn(all, dialog, R.id.edit_status_received_not_empty);
		// Waits first for the server copy to change, then for the row to redraw with the new
		// status.
		waitFor(() -> serverBag("1006").status == 6);
		waitFor(() -> bag(all, a006).getStatus() != null && "已收回".equals(
				((TextView) row(all, a006).findViewById(R.id.flag_bag_status)).getText().toString()));
		assertEquals(all.getResources().getColor(R.color.sea_blue),
				((TextView) row(all, a006).findViewById(R.id.flag_bag_status)).getCurrentTextColor());
		comeBackTo(home);
		// Received goes from the seeded 2 to 3 and not-received from 2 to 1 as A006 moves across.
		assertEquals("3", text(home, R.id.home_bag_received));
		assertEquals("1", text(home, R.id.home_bag_not_received));
	}

	@Test
	public void spareBagIsCheckedOutWithNameAndPhone() {
		ListActivity spares = open(homeOfStationMaster(), R.id.home_bag_reserve_frame);
		row(spares, 0).findViewById(R.id.flag_bag_status_frame).performClick();
		// Choosing not-received for a spare bag opens a second dialog for the holder's name and
		// phone.
		answerDialog(spares, R.id.edit_status_not_received);
		CustomDialogActivity reserved = openDialog(spares);
		// Each pair is refused: an empty name, seven digits, and eight characters with a letter
		// among them.
		String[][] refused = {{"", "91234567"}, {"陳小明", "9123456"}, {"陳小明", "9123456a"}};
		for (String[] input : refused) {
			((EditText) reserved.findViewById(R.id.dialog_reserved_name)).setText(input[0]);
			((EditText) reserved.findViewById(R.id.dialog_reserved_phone)).setText(input[1]);
			// Clicked directly, not through tapAndReturn, since a refused form stays open with no
			// result to hand back.
			reserved.findViewById(R.id.dialog_reserved_finish).performClick();
			assertEquals("請輸入姓名及最少8位數字的電話號碼", toast());
			assertFalse(reserved.isFinishing());
		}
		((EditText) reserved.findViewById(R.id.dialog_reserved_phone)).setText("91234567");
		tapAndReturn(spares, reserved, R.id.dialog_reserved_finish);
		waitFor(() -> serverBag("1010").status == 4);
		assertEquals("陳小明", serverBag("1010").volunteerName);
		waitFor(() -> "陳小明".equals(((TextView) row(spares, 0).findViewById(R.id.flag_bag_volunteer_name)).getText().toString()));
		assertEquals("未收回", ((TextView) row(spares, 0).findViewById(R.id.flag_bag_status)).getText().toString());
	}

	@Test
	public void volunteerNameOffersCall() {
		TelephonyManager telephony = (TelephonyManager) RuntimeEnvironment.getApplication()
				.getSystemService(Context.TELEPHONY_SERVICE);
		// Gives the device a GSM radio and a number of its own before the list opens.
		shadowOf(telephony).setPhoneType(TelephonyManager.PHONE_TYPE_GSM);
		shadowOf(telephony).setLine1Number("21234567");
		ListActivity all = open(homeOfStationMaster(), R.id.home_bag_total_frame);
		row(all, 0).findViewById(R.id.flag_bag_volunteer_name).performClick();
		// The alert's message is read as its own TextView.
		String message = alertText();
		for (String part : new String[] {"陳大文", "聖保羅書院", "中環站", "已分配", "91234567"}) {
			assertTrue(message, message.contains(part));
		}
		alert().getButton(AlertDialog.BUTTON_POSITIVE).performClick();
		settle();
		Intent dial = shadowOf(all).getNextStartedActivity();
		// ACTION_DIAL only opens the dialer with the number filled in; it places no call.
		assertEquals(Intent.ACTION_DIAL, dial.getAction());
		assertEquals("tel:91234567", dial.getDataString());
	}

	@Test
	public void groupOpensItsBags() {
		HomeActivity home = homeOfStationMaster();
		tap(home, R.id.home_bag_group_number_frame);
		GroupListActivity groups = next(GroupListActivity.class);
		ListView groupList = (ListView) groups.findViewById(R.id.list);
		assertEquals(2, groupList.getAdapter().getCount());
		// The tap goes to the row's frame view, not to a ListView item click.
		groupList.getAdapter().getView(0, null, groupList).findViewById(R.id.frame).performClick();
		ListActivity members = next(ListActivity.class);
		assertEquals("聖保羅書院", text(members, R.id.navigation_title));
		assertEquals(3, list(members).getAdapter().getCount());
		// The caption ends with the member count, matching the three rows.
		assertTrue(text(members, R.id.list_caption).endsWith("成員數目：3"));
	}

	@Test
	public void syncReloadsTheOpenList() {
		ListActivity received = open(homeOfStationMaster(), R.id.home_bag_received_frame);
		// The server copy changes behind the app; only the sync brings it in, taking the list from
		// 2 rows to 3.
		serverBag("1006").status = 6;
		tap(received, R.id.navigation_sync_button);
		waitFor(() -> list(received).getAdapter().getCount() == 3);
		assertFalse(text(received, R.id.navigation_sync_time).isEmpty());
	}
}
