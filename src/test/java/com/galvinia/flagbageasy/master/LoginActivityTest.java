/*
 * Checks the login screen against the local ApiServer. It covers the launcher opening the screen,
 * a station master reaching home, and the screen each account kind is sent to. It also covers bad
 * input, the saved login, the version check with its install offer, an expired token, and a server
 * that is down. Preferences written by a login stay for the rest of the test, which the
 * saved-login case depends on.
 */
package com.galvinia.flagbageasy.master;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.widget.ListView;

import com.galvinia.flagbageasy.R;
import com.galvinia.flagbageasy.master.utils.AppPref;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.util.Arrays;

@RunWith(RobolectricTestRunner.class)
public class LoginActivityTest extends AppDriver {

	@Test
	public void launcherOpensLoginScreen() {
		Intent launch = RuntimeEnvironment.getApplication().getPackageManager()
				.getLaunchIntentForPackage(RuntimeEnvironment.getApplication().getPackageName());
		LoginActivity activity = (LoginActivity) Robolectric.buildActivity(LoginActivity.class, launch).setup().get();
		assertTrue(activity.findViewById(R.id.login_name).isShown());
		assertTrue(activity.findViewById(R.id.login_submit).isShown());
	}

	@Test
	public void stationMasterLogsInToHomeScreen() {
		HomeActivity home = homeOfStationMaster();
		assertEquals("登入成功", toast());
		// AppPref keeps the email typed for later suggestions in the login field.
		assertTrue(Arrays.asList(AppPref.getAutoCompleteSave()).contains("station@example.com"));
		assertEquals("中環站", text(home, R.id.home_station));
	}

	@Test
	public void eachActionCodeOpensItsChoice() {
		// Other accounts are sent elsewhere: one to an event list, the next to a station list, two
		// rows each.
		logIn("system@example.com", "system123");
		EventListActivity events = next(EventListActivity.class);
		assertEquals(2, ((ListView) events.findViewById(R.id.list)).getAdapter().getCount());

		logIn("event@example.com", "event123");
		StationListActivity stations = next(StationListActivity.class);
		assertEquals(2, ((ListView) stations.findViewById(R.id.list)).getAdapter().getCount());
	}

	@Test
	public void badInputIsRefused() {
		// Empty fields are refused before any request, so the toast is read at once without
		// waiting.
		LoginActivity login = logIn("", "station123");
		assertEquals("請輸入電郵", toast());
		logIn("station@example.com", "");
		assertEquals("請輸入密碼", toast());
		// Refusals from the server arrive later, so these toasts are waited for.
		logIn("station@example.com", "wrong");
		waitFor(() -> "密碼錯誤".equals(toast()));
		logIn("nobody@example.com", "wrong");
		waitFor(() -> "找不到此用戶".equals(toast()));
		settle();
		// After four refusals the login activity has started no screen.
		assertNull(shadowOf(login).getNextStartedActivity());
	}

	@Test
	public void savedLoginLogsInByItself() {
		homeOfStationMaster();
		// A second login screen goes straight on to home with the saved login and no typing.
		launch(LoginActivity.class);
		next(HomeActivity.class);
	}

	@Test
	public void newerVersionIsDownloadedAndOffered() {
		launch(LoginActivity.class);
		settle();
		assertNull(shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity());

		// Raising the server's version to 44 makes the next login screen download a package and
		// offer to install it.
		server.state.version = 44;
		launch(LoginActivity.class);
		Intent[] install = new Intent[1];
		waitFor(() -> (install[0] = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity()) != null);
		assertEquals(Intent.ACTION_VIEW, install[0].getAction());
		assertEquals("application/vnd.android.package-archive", install[0].getType());
		// The data URI points at a file that exists and is not empty.
		assertTrue(new java.io.File(install[0].getData().getPath()).length() > 0);
	}

	@Test
	public void expiredTokenGoesBackToLogin() {
		HomeActivity home = homeOfStationMaster();
		// Clearing the server's tokens makes the next sync fail as expired.
		server.state.tokens.clear();
		tap(home, R.id.navigation_sync_button);
		next(LoginActivity.class);
		assertEquals("登入已逾時，請重新登入", toast());
		// The stored token is removed on the way back to login.
		assertNull(AppPref.getAccessToken());
	}

	@Test
	public void offlineLoginIsRefused() throws Exception {
		server.stop();
		launch(LoginActivity.class);
		waitFor(() -> "離線狀態下未能登入".equals(alertText()));
		// Restarted on any free port before AppDriver's @After stops it again.
		server.start(0);
	}
}
