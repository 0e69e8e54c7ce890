/*
 * Shared harness for the app's Robolectric tests. The stub server starts once per class and is
 * reset before every test. Helpers drive the real screens and pump the main looper while
 * background work finishes. Tests usually call startApp, then logIn, then next to follow each
 * started activity, and check results through screen, sql and the stub's state. The waiting
 * helpers poll for up to 20 seconds and fail with the name of what they waited for.
 */
package com.Calridex;

import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Dialog;
import android.app.ProgressDialog;
import android.content.Intent;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.Calridex.app.MainActivity;
import com.Calridex.app.R;
import com.Calridex.app.activity.LoginActivity;
import com.Calridex.app.ShowPanle;
import com.umeng.socialize.controller.RequestType;
import com.umeng.socialize.controller.UMServiceFactory;
import com.umeng.socialize.controller.UMSocialService;

import java.nio.file.Files;
import java.nio.file.Path;
import java.nio.file.Paths;
import java.time.Duration;
import java.util.ArrayList;
import java.util.List;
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
import org.robolectric.shadows.ShadowDialog;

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
		// Reset before each test so that no server state carries over from an earlier test.
		stub.StubServer.reset();
		stub.MediaStoreStandIn.install();
		// As on a device, a missing or broken picture decodes to null.
		ShadowBitmapFactory.setAllowInvalidImageData(false);
		// The link is rebuilt for every test so the fixed device path always points at the current
		// application's data directory.
		Path link = Paths.get("/data/data/com.Calridex.app");
		Files.createDirectories(link.getParent());
		Files.deleteIfExists(link);
		Files.createSymbolicLink(link, Paths.get(RuntimeEnvironment.getApplication().getApplicationInfo().dataDir));
	}

	/** Runs the main looper, with the worker threads going on, until the condition holds. */
	public static void waitFor(String what, Callable<Boolean> condition) throws Exception {
		// After the deadline the condition is checked once more, so a success at the last moment
		// still passes. The 20 ms sleep lets worker threads progress between looper passes.
		long end = System.currentTimeMillis() + 20000;
		while (System.currentTimeMillis() < end) {
			shadowOf(Looper.getMainLooper()).idle();
			if (condition.call())
				return;
			Thread.sleep(20);
		}
		assertTrue("timed out waiting for " + what, condition.call());
	}

	/** The head editor's OK button, then the page scroll runs to its end as a device's frames end it. */
	public static void lastPage(Activity head) {
		head.findViewById(R.id.btn_complete_role_create).performClick();
		// Advancing the paused clock by one second runs the delayed main-thread work posted by the
		// click before any frame is drawn.
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1));
		View d = head.getWindow().getDecorView();
		for (int i = 0; i < 2; i++) // frames: the scroll reaches its page, then ends
			d.draw(new Canvas(Bitmap.createBitmap(d.getWidth(), d.getHeight(), Bitmap.Config.ARGB_8888)));
		// A last idle runs whatever the two draws posted to the main looper.
		shadowOf(Looper.getMainLooper()).idle();
	}

	/**
	 * Taps the head editor's save and waits until the worker thread that saves closes the screen.
	 * The main looper stays still meanwhile: the worker captures the views, which the test's
	 * frames must not lay out or draw at the same time.
	 */
	public static void save(Activity head) throws Exception {
		head.findViewById(R.id.imgBtn_complete).performClick();
		long end = System.currentTimeMillis() + 20000;
		// Unlike waitFor, this loop never idles the main looper, so anything the save posts there
		// runs only after the test goes on.
		while (!head.isFinishing() && System.currentTimeMillis() < end)
			Thread.sleep(20);
		assertTrue("timed out waiting for the save", head.isFinishing());
	}

	/** The activity that the given one started last, built and resumed. */
	public static <T extends Activity> T next(Activity from, Class<T> type) throws Exception {
		final Activity a = from;
		waitFor(type.getSimpleName() + " started", new Callable<Boolean>() {
			public Boolean call() {
				// Peeking leaves the intent queued, so polling does not consume it. The class name
				// must match exactly, so a subclass would not count.
				Intent i = shadowOf(a).peekNextStartedActivity();
				return i != null && i.getComponent().getClassName().equals(type.getName());
			}
		});
		// getNextStartedActivity then takes the intent off the queue, and setup runs create, start
		// and resume before returning.
		return Robolectric.buildActivity(type, shadowOf(a).getNextStartedActivity()).setup().get();
	}

	/** Starts the app as its launcher does and returns the main screen. */
	public static ShowPanle startApp() throws Exception {
		MainActivity main = Robolectric.buildActivity(MainActivity.class).setup().get();
		ShowPanle panel = next(main, ShowPanle.class);
		// The Home tab comes in after the lead's face is read, and its first feed closes its loading dialog.
		waitFor("home tab", () -> panel.findViewById(R.id.listViewPackage) != null && noLoading());
		return panel;
	}

	/** No screen shows a loading dialog. */
	public static boolean noLoading() {
		// Only ProgressDialogs still showing count; dismissed dialogs remain in the shown list but
		// are skipped.
		for (Dialog d : ShadowDialog.getShownDialogs())
			if (d instanceof ProgressDialog && d.isShowing())
				return false;
		return true;
	}

	/** Logs in through the main screen's login button and the Weibo sign-in. */
	public static void logIn(ShowPanle panel) throws Exception {
		panel.findViewById(R.id.button_login).performClick();
		final LoginActivity login = next(panel, LoginActivity.class);
		login.findViewById(R.id.btn_weibo_login).performClick();
		waitFor("login", () -> login.isFinishing());
	}

	/** Runs a statement on the app's database, or a query whose cells come back in order. */
	public static List<String> sql(String sql, String... args) {
		// Opens the database afresh on each call with flags 0, which means read-write, so the
		// results reflect what the app has committed; it is closed before returning.
		SQLiteDatabase db = SQLiteDatabase.openDatabase(RuntimeEnvironment.getApplication().getDatabasePath("CalriDex").getPath(), null, 0);
		List<String> cells = new ArrayList<String>();
		// Only statements that start with select, in any case, go through rawQuery; anything else
		// is executed and returns an empty list. Cells of all rows are flattened, so a query with
		// two rows of two columns gives four strings.
		if (sql.regionMatches(true, 0, "select", 0, 6)) {
			Cursor c = db.rawQuery(sql, args);
			while (c.moveToNext())
				for (int i = 0; i < c.getColumnCount(); i++)
					cells.add(c.getString(i));
			c.close();
		} else
			db.execSQL(sql, args);
		db.close();
		return cells;
	}

	public static UMSocialService umeng() {
		return UMServiceFactory.getUMSocialService("com.umeng.share", RequestType.SOCIAL);
	}

	/** The texts that the visible views of the screen show, one line each. */
	public static String screen(View v) {
		// An invisible or gone view adds nothing, and neither does its subtree. A visible TextView
		// with text adds that text and a newline, then its children follow depth-first.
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
