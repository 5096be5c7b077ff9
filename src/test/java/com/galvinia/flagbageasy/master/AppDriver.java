package com.galvinia.flagbageasy.master;

import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.Dialog;
import android.app.ProgressDialog;
import android.content.Intent;
import android.os.Looper;
import android.view.View;
import android.widget.TextView;

import com.galvinia.flagbageasy.R;
import com.galvinia.flagbageasy.master.controller.DataController;
import com.galvinia.flagbageasy.master.controller.FlagBagController;
import com.galvinia.flagbageasy.master.utils.Api;

import org.junit.After;
import org.junit.Before;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import java.lang.reflect.Field;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.function.BooleanSupplier;

import eu.livotov.zxscan.ScannerView;
import standin.ApiServer;

/**
 * Drives the app as a user would, in Robolectric, against the stand-in server on this machine.
 */
public abstract class AppDriver {

	protected ApiServer server;

	@Before
	public void startServer() throws Exception {
		server = new ApiServer(ApiServer.DEFAULT_SEED);
		server.start(0);
		System.setProperty(Api.BASE_URL_PROPERTY, server.baseUrl());
		// One process holds every test: static state of the app starts anew, as in a new process.
		setStatic(Api.class, "sInstance", null);
		setStatic(FlagBagEasyApplication.class, "sProgressDialog", null);
		Api.init(RuntimeEnvironment.getApplication());
		DataController.sMapFlagBagCollection = null;
		DataController.sListGroupCollection = null;
		FlagBagController.offlineDatas = null;
		MasterActivity.refreshListListener = null;
		MasterActivity.isCount = false;
		ListActivity.tempStatus = null;
	}

	@After
	public void stopServer() {
		controllers.clear();
		server.stop();
	}

	/** The server comes back on the address that the app knows. */
	protected void restartServer() throws Exception {
		server.start(java.net.URI.create(server.baseUrl()).getPort());
	}

	protected ApiServer.Bag serverBag(String id) {
		for (ApiServer.Bag b : server.state.bags) {
			if (b.id.equals(id)) {
				return b;
			}
		}
		throw new AssertionError(id);
	}

	static void setStatic(Class<?> cls, String name, Object value) throws Exception {
		Field field = cls.getDeclaredField(name);
		field.setAccessible(true);
		field.set(null, value);
	}

	/** Runs the main looper until the condition holds, as answers come in from the server. */
	protected static void waitFor(BooleanSupplier condition) {
		long end = System.currentTimeMillis() + 10000;
		while (true) {
			shadowOf(Looper.getMainLooper()).idle();
			if (condition.getAsBoolean()) {
				return;
			}
			if (System.currentTimeMillis() > end) {
				throw new AssertionError("timed out waiting");
			}
			try {
				Thread.sleep(10);
			} catch (InterruptedException e) {
				throw new AssertionError(e);
			}
		}
	}

	/** Lets the requests under way finish. */
	protected static void settle() {
		long end = System.currentTimeMillis() + 600;
		while (System.currentTimeMillis() < end) {
			shadowOf(Looper.getMainLooper()).idle();
			try {
				Thread.sleep(20);
			} catch (InterruptedException e) {
				throw new AssertionError(e);
			}
		}
	}

	private static final Map<Activity, ActivityController<?>> controllers = new HashMap<>();

	protected static <T extends Activity> T launch(Class<T> cls, Intent intent) {
		ActivityController<T> controller = Robolectric.buildActivity(cls, intent).setup();
		controllers.put(controller.get(), controller);
		return controller.get();
	}

	/** The user comes back to this screen from another. */
	protected static void comeBackTo(Activity activity) {
		controllers.get(activity).pause().stop().restart().start().resume();
		shadowOf(Looper.getMainLooper()).idle();
	}

	protected static <T extends Activity> T launch(Class<T> cls) {
		return launch(cls, new Intent(RuntimeEnvironment.getApplication(), cls));
	}

	/** Waits for the app to start an activity of that class, and opens it. */
	@SuppressWarnings("unchecked")
	protected static <T extends Activity> T next(Class<T> cls) {
		Intent[] started = new Intent[1];
		waitFor(() -> {
			started[0] = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity();
			return started[0] != null && started[0].getComponent().getClassName().equals(cls.getName());
		});
		return launch(cls, started[0]);
	}

	/** Opens the dialog activity that {@code from} started for a result, taps a view, and hands the result back. */
	protected static void answerDialog(Activity from, int viewId) {
		CustomDialogActivity dialog = openDialog(from);
		tapAndReturn(from, dialog, viewId);
	}

	protected static CustomDialogActivity openDialog(Activity from) {
		return launch(CustomDialogActivity.class, nextDialog(from));
	}

	/** Waits for the app to start the dialog activity, and gives its intent. */
	protected static Intent nextDialog(Activity from) {
		Intent[] started = new Intent[1];
		waitFor(() -> {
			started[0] = shadowOf(from).peekNextStartedActivityForResult() == null ? null
					: shadowOf(from).getNextStartedActivityForResult().intent;
			return started[0] != null && started[0].getComponent().getClassName().equals(CustomDialogActivity.class.getName());
		});
		return started[0];
	}

	protected static void tapAndReturn(Activity from, CustomDialogActivity dialog, int viewId) {
		dialog.findViewById(viewId).performClick();
		shadowOf(from).receiveResult(dialog.getIntent(), shadowOf(dialog).getResultCode(), shadowOf(dialog).getResultIntent());
		shadowOf(Looper.getMainLooper()).idle();
	}

	/** Types the email and password into the login screen and taps login. */
	protected static LoginActivity logIn(String email, String password) {
		LoginActivity login = launch(LoginActivity.class);
		settle();
		((TextView) login.findViewById(R.id.login_name)).setText(email);
		((TextView) login.findViewById(R.id.login_pwd)).setText(password);
		tap(login, R.id.login_submit);
		return login;
	}

	/** The station master of 中環站 on the home screen. */
	protected static HomeActivity homeOfStationMaster() {
		logIn("station@example.com", "station123");
		return next(HomeActivity.class);
	}

	/** The scan screen in the given mode, opened as the home screen opens it. */
	protected static ScanActivity openScan(int mode) {
		return launch(ScanActivity.class, new Intent(RuntimeEnvironment.getApplication(), ScanActivity.class)
				.putExtra(ScanActivity.KEY_SCAN_TYPE, "" + mode));
	}

	/** The camera reads the code. */
	protected static void scan(ScanActivity activity, String code) {
		assertTrue(((ScannerView) activity.findViewById(R.id.scanner)).onCodeRead(code));
	}

	/** Types a holder's name and phone into the spare bag's dialog and confirms it. */
	protected static void checkOut(Activity from, String name, String phone) {
		checkOut(from, openDialog(from), name, phone);
	}

	/** Types a holder's name and phone into the spare bag's dialog that is open, and confirms it. */
	protected static void checkOut(Activity from, CustomDialogActivity reserved, String name, String phone) {
		((TextView) reserved.findViewById(R.id.dialog_reserved_name)).setText(name);
		((TextView) reserved.findViewById(R.id.dialog_reserved_phone)).setText(phone);
		tapAndReturn(from, reserved, R.id.dialog_reserved_finish);
	}

	protected static String text(Activity activity, int id) {
		return ((TextView) activity.findViewById(id)).getText().toString();
	}

	protected static void tap(Activity activity, int id) {
		View view = activity.findViewById(id);
		view.performClick();
		shadowOf(Looper.getMainLooper()).idle();
	}

	protected static String toast() {
		return ShadowToast.getTextOfLatestToast();
	}

	/** The text of the newest alert dialog showing, whose message is a TextView of its own. */
	protected static String alertText() {
		AlertDialog dialog = alert();
		View view = dialog == null ? null : shadowOf(dialog).getView();
		return view instanceof TextView ? ((TextView) view).getText().toString() : null;
	}

	/** The newest alert dialog showing. */
	protected static AlertDialog alert() {
		List<Dialog> shown = ShadowDialog.getShownDialogs();
		for (int i = shown.size() - 1; i >= 0; i--) {
			if (shown.get(i).isShowing() && shown.get(i) instanceof AlertDialog && !(shown.get(i) instanceof ProgressDialog)) {
				return (AlertDialog) shown.get(i);
			}
		}
		return null;
	}
}
