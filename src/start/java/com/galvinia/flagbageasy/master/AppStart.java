/*
 * Runs the app by hand in Robolectric. It starts a local ApiServer, points Api at it through a
 * system property, and opens the login activity with the manifest's launcher intent. It can log in
 * and follow up to three screens the app opens, then draws the last screen into a PNG. Every wait
 * is a fixed wall-clock span of looper idling, not a condition.
 */
package com.galvinia.flagbageasy.master;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.os.Looper;
import android.view.View;
import android.widget.TextView;

import com.galvinia.flagbageasy.R;
import com.galvinia.flagbageasy.master.utils.Api;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.GraphicsMode;

import java.io.File;
import java.io.FileOutputStream;

import standin.ApiServer;

/**
 * The app's start here: the stand-in server on this machine, then the manifest's launcher activity
 * in Robolectric pointed at it. With -Dlogin=email:password it types them in and taps login. The
 * screen it shows last is saved as a PNG, whose path it prints.
 */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
@Config(qualifiers = "w360dp-h640dp-xhdpi")
public class AppStart {

	@Test
	public void start() throws Exception {
		ApiServer server = new ApiServer(ApiServer.DEFAULT_SEED);
		// The port comes from -Dport, or 0 for any free port; baseUrl is read after start so it
		// carries the port in use.
		server.start(Integer.getInteger("port", 0));
		System.setProperty(Api.BASE_URL_PROPERTY, server.baseUrl());
		System.out.println("stand-in server at " + server.baseUrl());

		Intent launch = RuntimeEnvironment.getApplication().getPackageManager()
				.getLaunchIntentForPackage(RuntimeEnvironment.getApplication().getPackageName());
		Activity activity = Robolectric.buildActivity(LoginActivity.class, launch).setup().get();
		// Gives the login screen's first requests 1.5 s to answer before the form is touched.
		idle(1500);
		String login = System.getProperty("login");
		// The value is split at colons: part 0 is the email and part 1 the password, so a password
		// containing a colon is cut short at it.
		if (login != null) {
			((TextView) activity.findViewById(R.id.login_name)).setText(login.split(":")[0]);
			((TextView) activity.findViewById(R.id.login_pwd)).setText(login.split(":")[1]);
			activity.findViewById(R.id.login_submit).performClick();
			// follows the screens that the app opens, as Android would
			for (int i = 0; i < 3; i++) {
				idle(2000);
				// Robolectric only records a started activity and does not create it, so each one
				// is built here from its intent.
				Intent next = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity();
				// Stops when nothing new was started or when the intent names another package.
				if (next == null || !next.getComponent().getPackageName().equals(activity.getPackageName())) {
					break;
				}
				activity = Robolectric.buildActivity(Class.forName(next.getComponent().getClassName())
						.asSubclass(Activity.class), next).setup().get();
			}
			idle(1000);
		}
		View screen = activity.getWindow().getDecorView();
		// The qualifiers give 360×640 dp at xhdpi, twice the base density, so the bitmap is
		// 720×1280 px.
		Bitmap bitmap = Bitmap.createBitmap(screen.getWidth(), screen.getHeight(), Bitmap.Config.ARGB_8888);
		screen.draw(new Canvas(bitmap));
		File png = new File("target/screen.png").getAbsoluteFile();
		try (FileOutputStream out = new FileOutputStream(png)) {
			bitmap.compress(Bitmap.CompressFormat.PNG, 100, out);
		}
		System.out.println(activity.getClass().getSimpleName() + " shown, saved as " + png);
		server.stop();
	}

	private static void idle(long millis) throws InterruptedException {
		long end = System.currentTimeMillis() + millis;
		while (System.currentTimeMillis() < end) {
			shadowOf(Looper.getMainLooper()).idle();
			Thread.sleep(20);
		}
	}
}
