/*
 * Robolectric tests drive the main screen (ShowPanle), as returned by startApp, through its tabs
 * and title bar, the back-key exit, the settings actions, the about screen, the ad dialog with its
 * download-and-install path, and the start-up checks. Private helpers turn screen state into
 * simple values: tab switches a tab and waits for its fragment, bar renders the title bar as a
 * string, resId recovers a drawable's resource id, and ad finds the shown CustomDialog. Some tests
 * depend on call order, such as logging in before the pause and resume that refresh the bar, or
 * answering a dialog before reading preferences.
 */
package com.Calridex;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.app.Dialog;
import android.app.DownloadManager;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageInfo;
import android.graphics.drawable.Drawable;
import android.net.Uri;
import android.os.Environment;
import android.os.Looper;
import android.view.KeyEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.TextView;

import com.Calridex.app.Activity_AboutUs;
import com.Calridex.app.MainActivity;
import com.Calridex.app.R;
import com.Calridex.app.ShowPanle;
import com.Calridex.app.View.CustomDialog;
import com.Calridex.app.activity.LoginActivity;
import com.Calridex.app.wxapi.WXEntryActivity;
import com.tencent.mm.sdk.modelmsg.SendMessageToWX;
import com.tencent.mm.sdk.modelmsg.WXTextObject;
import com.tencent.mm.sdk.openapi.StubWXAPI;
import com.umeng.fb.ConversationActivity;

import java.io.File;
import java.io.InputStream;
import java.net.URL;
import java.nio.file.Files;
import java.security.Permission;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;
import org.robolectric.annotation.RealObject;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowDownloadManager;
import org.robolectric.shadows.ShadowInstrumentation;
import org.robolectric.shadows.ShadowLog;
import org.robolectric.shadows.ShadowToast;

/** ShowPanle's own controls, the settings tab, about us, the ad dialog and the start's update check. */
public class MainScreenTest extends AppTestBase {

	/** Taps a tab and waits until the fragment shown in fragment_layout holds the given view. */
	private static void tab(ShowPanle panel, int tab, int view) throws Exception {
		// The click comes first, then the condition is polled, because the fragment may appear
		// after the click returns.
		panel.findViewById(tab).performClick();
		final ViewGroup box = (ViewGroup) panel.findViewById(R.id.fragment_layout);
		// Only visible children count, so a hidden fragment that stays in the container and still
		// holds the view id does not satisfy the wait.
		waitFor("tab showing " + view, () -> {
			for (int i = 0; i < box.getChildCount(); i++)
				if (box.getChildAt(i).getVisibility() == View.VISIBLE && box.getChildAt(i).findViewById(view) != null)
					return true;
			return false;
		});
	}

	private static String bar(ShowPanle p) {
		// The string is the title, a colon, then one space-prefixed name per visible button,
		// always in the order of ids. For example, title 角色 with only imageNew visible gives "角色:
		// new", and no visible buttons give "角色:".
		String s = ((TextView) p.findViewById(R.id.text_title)).getText() + ":";
		int[] ids = {R.id.button_login, R.id.imageSceneSearch, R.id.imageNew, R.id.button_addfriend};
		String[] names = {" login", " search", " new", " friend"};
		for (int i = 0; i < ids.length; i++)
			if (p.findViewById(ids[i]).getVisibility() == View.VISIBLE)
				s += names[i];
		return s;
	}

	private static int resId(Drawable d) {
		// Comparing the resource id the drawable was created from avoids comparing pixels.
		return shadowOf(d).getCreatedFromResId();
	}

	private static CustomDialog ad() {
		// Returns the first CustomDialog among the shown dialogs, or fails the test with an
		// AssertionError when there is none.
		for (Dialog d : ShadowDialog.getShownDialogs())
			if (d instanceof CustomDialog)
				return (CustomDialog) d;
		throw new AssertionError("no ad dialog");
	}

	@Test
	public void tabsShowTheirFragmentTitleAndTitleBarButtons() throws Exception {
		ShowPanle panel = startApp();
		tab(panel, R.id.layout_tab_home, R.id.listViewPackage);
		assertEquals("每日漫画: login search", bar(panel));
		tab(panel, R.id.layout_tab_topic, R.id.vpTheme);
		assertEquals("主题:", bar(panel));
		tab(panel, R.id.layout_tab_role, R.id.listView);
		assertEquals("角色: new", bar(panel));
		tab(panel, R.id.layout_tab_works, R.id.listViewWork);
		assertEquals("作品:", bar(panel));
		tab(panel, R.id.layout_tab_setting, R.id.btnShare);
		assertEquals("设置:", bar(panel));
		tab(panel, R.id.layout_tab_home, R.id.listViewPackage);
		// The login has to happen before the pause and resume below, because the bar is only
		// checked after the resume.
		logIn(panel);
		// Back from the login screen: the main screen pauses and resumes.
		ShadowInstrumentation.getInstrumentation().callActivityOnPause(panel);
		ShadowInstrumentation.getInstrumentation().callActivityOnResume(panel);
		// After logging in, the home bar loses its login button and the Roles bar gains the friend
		// button.
		assertEquals("每日漫画: search", bar(panel));
		tab(panel, R.id.layout_tab_role, R.id.listView);
		assertEquals("角色: new friend", bar(panel));
	}

	@Test
	public void recreatedMainScreenAddsHomeAndShowsOneTabAtATime() throws Exception {
		// The intent that MainActivity starts is reused to build ShowPanle, so the panel starts
		// the way MainActivity launches it.
		MainActivity main = Robolectric.buildActivity(MainActivity.class).setup().get();
		waitFor("main screen started", () -> shadowOf(main).peekNextStartedActivity() != null);
		ActivityController<ShowPanle> c = Robolectric.buildActivity(ShowPanle.class, shadowOf(main).getNextStartedActivity()).setup();
		// Turned (a rotation) first before the start-up thread's message (300 ms), then with the Home tab in.
		for (int turn = 0; turn < 2; turn++) {
			ShowPanle panel = c.recreate().get();
			waitFor("home tab", () -> panel.findViewById(R.id.listViewPackage) != null && noLoading());
		}
		tab(c.get(), R.id.layout_tab_topic, R.id.vpTheme);
		ViewGroup box = (ViewGroup) c.get().findViewById(R.id.fragment_layout);
		// Exactly one visible child after two recreations means the tabs still hide one another.
		int shown = 0;
		for (int i = 0; i < box.getChildCount(); i++)
			shown += box.getChildAt(i).getVisibility() == View.VISIBLE ? 1 : 0;
		assertEquals(1, shown);
	}

	@Test
	public void backOnceShowsToastTwiceWithinTwoSecondsEndsTheApp() throws Exception {
		ShowPanle panel = startApp();
		KeyEvent back = new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BACK);
		// A true return means the key was consumed, and the first press must not finish the
		// activity.
		assertTrue(panel.onKeyDown(KeyEvent.KEYCODE_BACK, back));
		assertEquals("再按一次退出", ShadowToast.getTextOfLatestToast());
		assertFalse(panel.isFinishing());
		// The second press calls System.exit(0); a security manager turns it into an exception.
		final int[] exit = {-1};
		// The previous manager is restored in finally, so exit checks do not leak into later
		// tests.
		SecurityManager old = System.getSecurityManager();
		System.setSecurityManager(new SecurityManager() {
			// An empty checkPermission allows every other permission, so installing the manager
			// blocks nothing but exit.
			public void checkPermission(Permission p) {
			}

			public void checkExit(int status) {
				// The status is recorded before throwing, so the assertion can read it after the
				// exception is swallowed.
				exit[0] = status;
				throw new SecurityException("exit");
			}
		});
		try {
			panel.onKeyDown(KeyEvent.KEYCODE_BACK, back);
		} catch (SecurityException e) {
		} finally {
			System.setSecurityManager(old);
		}
		// exit starts at -1, so the test fails if System.exit was never reached.
		assertEquals(0, exit[0]);
	}

	@Test
	public void settingsSharesTheAppOpensFeedbackAndLogsIn() throws Exception {
		// The time is taken before the app starts, so a transaction parsed as milliseconds must be
		// at least this value.
		long start = System.currentTimeMillis();
		ShowPanle panel = startApp();
		tab(panel, R.id.layout_tab_setting, R.id.btnShare);
		panel.findViewById(R.id.btnShare).performClick();
		// The share goes through the WX API object, and its last request is read back here as a
		// text message.
		SendMessageToWX.Req req = (SendMessageToWX.Req) StubWXAPI.getLastRequest();
		assertTrue(Long.parseLong(req.transaction) >= start);
		assertEquals(panel.getString(R.string.share_sms_content), ((WXTextObject) req.message.mediaObject).text);
		panel.findViewById(R.id.btnFeedback).performClick();
		next(panel, ConversationActivity.class);
		Button login = (Button) panel.findViewById(R.id.btn_logout);
		// With no user logged in, the logout button reads 登录, and tapping it opens LoginActivity.
		assertEquals("登录", login.getText().toString());
		login.performClick();
		next(panel, LoginActivity.class);
	}

	@Test
	public void settingsLogoutAsksThenClearsUseridAndTurnsButtonToLogin() throws Exception {
		ShowPanle panel = startApp();
		logIn(panel);
		tab(panel, R.id.layout_tab_setting, R.id.btnShare);
		Button button = (Button) panel.findViewById(R.id.btn_logout);
		assertEquals("注销", button.getText().toString());
		// The userid is read before the dialog is answered, so the cancel path can be checked
		// against it.
		String userid = panel.getSharedPreferences("access_token", Context.MODE_PRIVATE).getString("userid", null);
		// Cancel is answered first and confirm second: cancel must leave the userid untouched, and
		// only then does confirm clear it.
		for (int which : new int[] {AlertDialog.BUTTON_NEGATIVE, AlertDialog.BUTTON_POSITIVE}) {
			button.performClick();
			AlertDialog ask = ShadowAlertDialog.getLatestAlertDialog();
			assertTrue(ask.isShowing());
			ask.getButton(which).performClick();
			waitFor("answer", () -> !ask.isShowing());
			if (which == AlertDialog.BUTTON_NEGATIVE)
				assertEquals(userid, panel.getSharedPreferences("access_token", Context.MODE_PRIVATE).getString("userid", null));
		}
		// Logout leaves the userid stored as an empty string rather than removing the key.
		assertEquals("", panel.getSharedPreferences("access_token", Context.MODE_PRIVATE).getString("userid", null));
		assertEquals("登录", button.getText().toString());
		assertEquals(R.drawable.bg_button_green_circular_selector, resId(button.getBackground()));
		tab(panel, R.id.layout_tab_home, R.id.listViewPackage);
		assertEquals("每日漫画: login search", bar(panel));
	}

	@Test
	public void aboutUsShowsQrDialogAndOpensBlogAndWeibo() throws Exception {
		ShowPanle panel = startApp();
		tab(panel, R.id.layout_tab_setting, R.id.btnShare);
		panel.findViewById(R.id.btnAbout).performClick();
		Activity_AboutUs about = next(panel, Activity_AboutUs.class);
		assertTrue(screen(about.getWindow().getDecorView()).contains("关于我们"));
		about.findViewById(R.id.about_usWeixin).performClick();
		Dialog qr = ShadowDialog.getLatestDialog();
		assertTrue(qr.isShowing());
		// The QR picture is expected as the first child of the first view inside the dialog's
		// content frame.
		ViewGroup box = (ViewGroup) ((ViewGroup) qr.findViewById(android.R.id.content)).getChildAt(0);
		assertEquals(R.drawable.weixintwowei, resId(((ImageView) box.getChildAt(0)).getDrawable()));
		int[] pictures = {R.id.about_usCalridex, R.id.about_usWeibo};
		String[] links = {"http://blog.example-author.example", "http://weibo.com/example-account"};
		for (int n = 0; n < 2; n++) {
			about.findViewById(pictures[n]).performClick();
			// getNextStartedActivity consumes the intent, so each loop turn sees the intent from
			// its own click.
			Intent i = shadowOf(about).getNextStartedActivity();
			String link = links[n];
			assertEquals(Intent.ACTION_VIEW, i.getAction());
			assertEquals(link, i.getDataString());
		}
	}

	@Test
	public void adDialogCloses() throws Exception {
		// Starting the app shows the ad dialog while the companion package is absent.
		startApp();
		CustomDialog ad = ad();
		ad.findViewById(R.id.btn_close_ad).performClick();
		assertFalse(ad.isShowing());
	}

	/**
	 * DownloadManager.Request as the platform runs it for an app with legacy external storage
	 * (targetSdk below 29, as here): any folder under the external storage directory. Robolectric's
	 * own shadow accepts only the standard folders, whatever the target, and puts them elsewhere.
	 */
	@Implements(DownloadManager.Request.class)
	public static class LegacyStorageRequest extends ShadowDownloadManager.ShadowRequest {
		/**
		 * The real Request is injected so the method can return it, as the platform's builder
		 * does.
		 */
		@RealObject
		DownloadManager.Request request;

		@Implementation
		protected DownloadManager.Request setDestinationInExternalPublicDir(String dirType, String subPath) {
			// The folder is created under the external storage directory before
			// setDestinationFromBase is called with it.
			File dir = new File(Environment.getExternalStorageDirectory(), dirType);
			dir.mkdirs();
			setDestinationFromBase(dir, subPath);
			return request;
		}
	}

	@Test
	@Config(shadows = LegacyStorageRequest.class)
	public void adDialogDownloadsTheCompanionAppThenOpensTheInstaller() throws Exception {
		ShowPanle panel = startApp();
		CustomDialog ad = ad();
		ad.findViewById(R.id.btn_download_facecover).performClick();
		assertFalse(ad.isShowing());
		DownloadManager dm = (DownloadManager) panel.getSystemService(Context.DOWNLOAD_SERVICE);
		// Exactly one request is expected, so a duplicate enqueue from the button fails the test.
		assertEquals(1, shadowOf(dm).getRequestCount());
		long id = 0; // Robolectric numbers each test's downloads from 0
		DownloadManager.Request request = shadowOf(dm).getRequest(id);
		assertEquals("https://download.example/app/update.apk", shadowOf(request).getUri().toString());
		assertEquals("CalriDex", String.valueOf(shadowOf(request).getTitle()));
		// The download itself, as DownloadManager does it: fetch the URL into the destination.
		File apk = new File(shadowOf(request).getDestination().getPath());
		apk.getParentFile().mkdirs();
		// The URL is read over the network, so whatever serves the download path must be reachable
		// from the test.
		try (InputStream in = new URL(shadowOf(request).getUri().toString()).openStream()) {
			Files.copy(in, apk.toPath());
		}
		// The broadcast for a foreign id (id + 1) goes first and must start nothing; only the
		// matching id then opens the installer. peek leaves the intent in place so it can be read
		// afterwards.
		for (long done : new long[] {id + 1, id}) {
			panel.sendBroadcast(new Intent(DownloadManager.ACTION_DOWNLOAD_COMPLETE).putExtra(DownloadManager.EXTRA_DOWNLOAD_ID, done));
			// Idling the main looper lets the registered receiver run before the check.
			shadowOf(Looper.getMainLooper()).idle();
			assertEquals(done == id, shadowOf(panel).peekNextStartedActivity() != null);
		}
		// The installer intent must point at the downloaded file by file Uri, with the
		// package-archive MIME type.
		Intent install = shadowOf(panel).getNextStartedActivity();
		assertEquals(Intent.ACTION_VIEW, install.getAction());
		assertEquals(Uri.fromFile(apk), install.getData());
		assertEquals("application/vnd.android.package-archive", install.getType());
	}

	@Test
	public void noAdDialogWhenTheCompanionAppIsInstalled() throws Exception {
		PackageInfo facecover = new PackageInfo();
		facecover.packageName = "com.calridex.facecover";
		// Registering a package with this name in the package manager is what suppresses the ad
		// dialog on start.
		shadowOf(RuntimeEnvironment.getApplication().getPackageManager()).installPackage(facecover);
		startApp();
		for (Dialog d : ShadowDialog.getShownDialogs())
			assertFalse(d instanceof CustomDialog);
	}

	@Test
	public void startChecksForUpdateAndWeChatEntryIsDeclaredAndOpens() throws Exception {
		ShowPanle panel = startApp();
		boolean noUpdate = false;
		// Any log line under this tag whose message is "no update" counts, so other lines from the
		// update check are ignored.
		for (ShadowLog.LogItem item : ShadowLog.getLogsForTag("UmengUpdateAgent"))
			noUpdate |= item.msg.equals("no update");
		assertTrue(noUpdate);
		ComponentName wx = new ComponentName(panel, WXEntryActivity.class);
		// The WX entry activity must be declared exported in the manifest.
		assertTrue(panel.getPackageManager().getActivityInfo(wx, 0).exported);
		// Started by its explicit component with an empty intent, the activity is expected to
		// finish itself during setup.
		assertTrue(Robolectric.buildActivity(WXEntryActivity.class, new Intent().setComponent(wx)).setup().get().isFinishing());
	}
}
