/*
 * Drives the app under Robolectric through three flows: a system user picking an event, then a
 * station, then backing out; the home screen's bag counts before and after the server's stations
 * turn on isCount and a sync is tapped; and the settings screen's actions. Each test moves from
 * screen to screen with helpers inherited from AppDriver and checks the text on the activity
 * reached. Two tests also read or change the ApiServer state through server.
 */
package com.galvinia.flagbageasy.master;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.widget.ListView;

import com.galvinia.flagbageasy.R;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import standin.ApiServer;

@RunWith(RobolectricTestRunner.class)
public class StationFlowTest extends AppDriver {

	/**
	 * Builds the row from the list's adapter rather than from a laid-out child, then clicks its
	 * frame view, so the click reaches whatever listener getView set there; position must be below
	 * the adapter's count.
	 */
	private static void tapRow(Activity activity, int position) {
		ListView list = (ListView) activity.findViewById(R.id.list);
		list.getAdapter().getView(position, null, list).findViewById(R.id.frame).performClick();
	}

	@Test
	public void chooseEventThenStationAndGoBack() {
		logIn("system@example.com", "system123");
		EventListActivity events = next(EventListActivity.class);
		tapRow(events, 0);
		StationListActivity stations = next(StationListActivity.class);
		// The chosen event has two stations; row 1, the second, is the one whose name the home
		// screen must show.
		assertEquals(2, ((ListView) stations.findViewById(R.id.list)).getAdapter().getCount());
		tapRow(stations, 1);
		HomeActivity home = next(HomeActivity.class);
		assertEquals("旺角站", text(home, R.id.home_station));

		home.onBackPressed();
		stations = next(StationListActivity.class);
		stations.onBackPressed();
		next(EventListActivity.class);
	}

	@Test
	public void homeCountsFollowTheBags() {
		HomeActivity home = homeOfStationMaster();
		assertEquals("全港賣旗日", text(home, R.id.home_title));
		assertEquals("2026-12-19", text(home, R.id.home_date));
		int[] ids = {R.id.home_bag_total, R.id.home_bag_preassign, R.id.home_bag_received_total,
				R.id.home_bag_received, R.id.home_bag_received_empty, R.id.home_bag_received_other,
				R.id.home_bag_bank, R.id.home_bag_bank_base, R.id.home_bag_not_received_total,
				R.id.home_bag_not_received, R.id.home_bag_not_received_loss, R.id.home_bag_extra,
				R.id.home_bag_less, R.id.home_bag_reserve, R.id.home_bag_group_number, R.id.home_bag_assign};
		// The expected texts of the sixteen ids, in the same order, while no station counts bags
		// collected elsewhere; the bracketed values keep their leading space.
		String[] notCounted = {"14", " (15)", "4", "2", "1", "0", "1", " (2)", "5", "2", "3", "0", "1", "2", "2", "3"};
		for (int i = 0; i < ids.length; i++) {
			assertEquals(notCounted[i], text(home, ids[i]));
		}
		assertEquals(" / 14", text(home, R.id.home_bag_received_total_base));

		// with isCount the bag that another station collected counts too
		for (ApiServer.Station station : server.state.stations) {
			// Every station in the server state gets isCount, not only this one. After the sync,
			// the check waits until the other-station figure reads 1, and only then reads the
			// received total, which rises from 4 to 5 by that one bag.
			station.isCount = true;
		}
		tap(home, R.id.navigation_sync_button);
		waitFor(() -> "1".equals(text(home, R.id.home_bag_received_other)));
		assertEquals("5", text(home, R.id.home_bag_received_total));
	}

	@Test
	public void settingsShowStationAndAct() {
		HomeActivity home = homeOfStationMaster();
		tap(home, R.id.navigation_right_button);
		SettingActivity setting = next(SettingActivity.class);
		assertEquals("全港賣旗日", text(setting, R.id.event_name));
		assertEquals("中環站", text(setting, R.id.station_name));
		assertEquals("0.2.23(43)", text(setting, R.id.version_code));

		tap(setting, R.id.force_update);
		// The dialog is identified by the layout id carried in its "view" extra.
		assertEquals(R.layout.dialog_update_success, nextDialog(setting).getIntExtra("view", 0));

		tap(setting, R.id.about);
		AboutActivity about = next(AboutActivity.class);
		assertEquals("0.2.23(43)", text(about, R.id.version_code));

		// Logout must start LoginActivity, drop the token from the server state and finish the
		// settings screen; the token check waits because the server call is not known to be done
		// when tap returns.
		tap(setting, R.id.logout);
		Intent login = shadowOf(setting).getNextStartedActivity();
		assertEquals(LoginActivity.class.getName(), login.getComponent().getClassName());
		waitFor(() -> server.state.tokens.isEmpty());
		assertTrue(setting.isFinishing());
	}
}
