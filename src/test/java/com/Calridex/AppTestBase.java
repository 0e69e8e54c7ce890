package com.Calridex;

import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.Calridex.app.MainActivity;
import com.Calridex.app.R;
import com.Calridex.app.activity.LoginActivity;
import com.Calridex.app.ShowPanle;

import java.nio.file.Files;
import java.nio.file.Path;
import java.nio.file.Paths;
import java.util.concurrent.Callable;

import org.junit.Before;
import org.junit.BeforeClass;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.ConscryptMode;
import org.robolectric.shadows.ShadowBitmapFactory;

/**
 * Runs the app under Robolectric at 720x1280 px against the stub server, with the app's data
 * folder reachable at /data/data/com.Calridex.app as on a device.
 */
@RunWith(RobolectricTestRunner.class)
@Config(qualifiers = "w360dp-h640dp-xhdpi")
@ConscryptMode(ConscryptMode.Mode.OFF)
public abstract class AppTestBase {

	@BeforeClass
	public static void startServer() throws Exception {
		stub.StubServer.start();
	}

	@Before
	public void linkDataDir() throws Exception {
		stub.StubServer.reset();
		stub.MediaStoreStandIn.install();
		// As on a device, a missing or broken picture decodes to null.
		ShadowBitmapFactory.setAllowInvalidImageData(false);
		Path link = Paths.get("/data/data/com.Calridex.app");
		Files.createDirectories(link.getParent());
		Files.deleteIfExists(link);
		Files.createSymbolicLink(link, Paths.get(RuntimeEnvironment.getApplication().getApplicationInfo().dataDir));
	}

	/** Runs the main looper, with the worker threads going on, until the condition holds. */
	public static void waitFor(String what, Callable<Boolean> condition) throws Exception {
		long end = System.currentTimeMillis() + 20000;
		while (System.currentTimeMillis() < end) {
			shadowOf(Looper.getMainLooper()).idle();
			if (condition.call())
				return;
			Thread.sleep(20);
		}
		assertTrue("timed out waiting for " + what, condition.call());
	}

	/** The activity that the given one started last, built and resumed. */
	public static <T extends Activity> T next(Activity from, Class<T> type) throws Exception {
		final Activity a = from;
		waitFor(type.getSimpleName() + " started", new Callable<Boolean>() {
			public Boolean call() {
				Intent i = shadowOf(a).peekNextStartedActivity();
				return i != null && i.getComponent().getClassName().equals(type.getName());
			}
		});
		return Robolectric.buildActivity(type, shadowOf(a).getNextStartedActivity()).setup().get();
	}

	/** Starts the app as its launcher does and returns the main screen. */
	public static ShowPanle startApp() throws Exception {
		MainActivity main = Robolectric.buildActivity(MainActivity.class).setup().get();
		return next(main, ShowPanle.class);
	}

	/** Logs in through the main screen's login button and the Weibo sign-in. */
	public static void logIn(ShowPanle panel) throws Exception {
		panel.findViewById(R.id.button_login).performClick();
		final LoginActivity login = next(panel, LoginActivity.class);
		login.findViewById(R.id.btn_weibo_login).performClick();
		waitFor("login", () -> login.isFinishing());
	}

	/** The texts that the visible views of the screen show, one line each. */
	public static String screen(View v) {
		if (v.getVisibility() != View.VISIBLE)
			return "";
		StringBuilder s = new StringBuilder();
		if (v instanceof TextView && ((TextView) v).getText().length() > 0)
			s.append(((TextView) v).getText()).append('\n');
		if (v instanceof ViewGroup)
			for (int i = 0; i < ((ViewGroup) v).getChildCount(); i++)
				s.append(screen(((ViewGroup) v).getChildAt(i)));
		return s.toString();
	}
}
