/*
 * Exercises the Home tab end to end against StubServer. Each test starts the app, waits until the
 * package ListView holds its first page, then inspects rows, the adapter's HomeListItem objects,
 * the database, preferences and the stub's recorded state. Pull-to-refresh and load more are
 * simulated with touch events, clicks and advanced looper time.
 */
package com.Calridex;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.app.Dialog;
import android.app.Instrumentation;
import android.content.Context;
import android.database.Cursor;
import android.graphics.BitmapFactory;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.Drawable;
import android.os.Looper;
import android.os.SystemClock;
import android.view.MotionEvent;
import android.view.View;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import com.Calridex.Util.Constant;
import com.Calridex.Util.Tools;
import com.Calridex.app.R;
import com.Calridex.app.ShowPanle;
import com.Calridex.app.Db.DBCharacter;
import com.Calridex.app.activity.CommentsActivity;
import com.Calridex.app.activity.LoginActivity;
import com.Calridex.app.item.HomeListItem;

import java.time.Duration;

import org.json.JSONArray;
import org.junit.Test;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowInstrumentation;
import org.robolectric.shadows.ShadowPausedAsyncTask;
import org.robolectric.shadows.ShadowToast;

/** The Home tab against the server stand-in: material update, feed, role pictures, praise, comments. */
public class HomeFeedTest extends AppTestBase {

	@Test
	public void startFetchesChangedMaterialStoresItsTimeAndImages() throws Exception {
		// Starting the app alone runs the material update. By the time the Home tab shows,
		// m204_203 is stored with MPID 204 and its src path, the update time is saved, the full
		// picture is 200 px wide and its thumbnail 100 px.
		ShowPanle panel = startApp();
		DBCharacter db = new DBCharacter(panel);
		Cursor c = db.select(new String[] { DBCharacter.COLUMN_MSID }, new String[] { "m204_203" });
		assertTrue(c.moveToFirst());
		assertEquals("204", c.getString(c.getColumnIndex(DBCharacter.COLUMN_MPID)));
		assertEquals(Constant.IMAGE_CREATEPATH + "src/m204_203.png", c.getString(c.getColumnIndex(DBCharacter.COLUMN_MPICSRC)));
		c.close();
		db.close();
		assertEquals("1411900000", Tools.readStringPeference(panel, "updata", "resource_update_time"));
		assertEquals(200, BitmapFactory.decodeFile(Constant.IMAGE_CREATEPATH + "src/m204_203.png").getWidth());
		assertEquals(100, BitmapFactory.decodeFile(Constant.IMAGE_CREATEPATH + "thumbnail/m204_203.png").getWidth());
	}

	@Test
	public void homeShowsNewestFirstPullLoadsNewerAndLoadMoreLoadsOlder() throws Exception {
		ShowPanle panel = startApp();
		ListView list = homeList(panel);
		// The first page holds ids 101 to 110 in order, so item i has id 101 + i.
		for (int i = 0; i < 10; i++)
			assertEquals(String.valueOf(101 + i), item(list, i).getId());
		assertEquals("Sample Studio\n小漫今天又睡过头了，一路狂奔到公司。\n2\n2\n分享\n", screen(row(list, 0)));
		assertEquals("Sample Studio\n小漫和小画在教室里抢最后一块蛋糕。\n1\n0\n分享\n", screen(row(list, 1)));
		// Row 2 may be laid out off screen, so its view is built straight from the adapter instead
		// of read from the list's children.
		assertEquals("小林\n小漫打开冰箱，发现零食全被吃光了！\n0\n1\n分享\n", screen(list.getAdapter().getView(2, null, list)));
		// 720 px is the full screen width under the test's 360dp xhdpi configuration.
		waitFor("background", () -> width(row(list, 0), R.id.imgSceneBg) == 720);

		// After the stub publishes, a pull puts 113 above 101. A second pull finds nothing newer,
		// only toasts, and leaves the count at 12.
		stub.StubServer.publish("113", "106");
		pull(panel);
		waitFor("newer package", () -> list.getAdapter().getCount() == 12 && item(list, 0).getId().equals("113"));
		assertEquals("101", item(list, 1).getId());
		pull(panel);
		waitFor("nothing newer", () -> "已更新到最新".equals(ShadowToast.getTextOfLatestToast()));
		assertEquals(12, list.getAdapter().getCount());

		loadMore(list);
		// Load more appends older packages starting at id 112 in position 12. The next tap only
		// toasts and adds nothing.
		waitFor("older packages", () -> list.getAdapter().getCount() == 14);
		assertEquals("112", item(list, 12).getId());
		loadMore(list);
		waitFor("nothing older", () -> "已经没有更多场景了".equals(ShadowToast.getTextOfLatestToast()));
		assertEquals(14, list.getAdapter().getCount());

		// The main screen ends (a rotation, or the system takes it back) while "load more" waits:
		// the load, run here at once, ends after the screen is gone and must not take the app down.
		list.getAdapter().getView(list.getAdapter().getCount() - 1, null, list).findViewById(R.id.btn_load_more).performClick();
		Instrumentation in = ShadowInstrumentation.getInstrumentation();
		in.callActivityOnPause(panel);
		in.callActivityOnStop(panel);
		in.callActivityOnDestroy(panel);
		// From here on AsyncTasks run on the calling thread, so the pending load's work and its
		// result both happen inside the idle below, after onDestroy.
		ShadowPausedAsyncTask.overrideExecutor(Runnable::run);
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(2));
	}

	@Test
	public void missingRolePictureIsDrawnByServerThenShown() throws Exception {
		ShowPanle panel = startApp();
		ListView list = homeList(panel);
		// Built from the package id and both current role hashes, as getRoleUrl does for type "2".
		String picture = "102_" + Tools.MD5Leader + "_" + Tools.MD5Support + ".png";
		waitFor("placeholder on the failed row", () -> {
			Drawable d = ((ImageView) row(list, 0).findViewById(R.id.imgSceneRole)).getDrawable();
			return d != null && shadowOf(d).getCreatedFromResId() == R.drawable.none;
		});
		waitFor("render asked", () -> stub.StubServer.state().getJSONArray("renders").toString().contains(picture));
		// 360 px is half the screen width; both rows must reach it once their role pictures
		// arrive.
		waitFor("role pictures shown", () -> width(row(list, 0), R.id.imgSceneRole) == 360 && width(row(list, 1), R.id.imgSceneRole) == 360);
		assertEquals(View.GONE, row(list, 1).findViewById(R.id.progressBarLoading).getVisibility());
	}

	@Test
	public void praiseAndRemovePraiseWhenLoggedIn() throws Exception {
		ShowPanle panel = startApp();
		ListView list = homeList(panel);
		logIn(panel);
		// Read before tapping, so that the text colour can be compared with it after each toggle.
		int clicked = panel.getResources().getColor(R.color.praise_clicked);
		row(list, 0).findViewById(R.id.praiseBackground).performClick();
		waitFor("praised", () -> praiseText(list).getText().toString().equals("3"));
		assertEquals(clicked, praiseText(list).getCurrentTextColor());
		// The stub keeps praisers per package id; the logged-in user is u1001, and package 101
		// starts with u1002 and u1003.
		assertTrue(praisers("101").toString().contains("u1001"));

		row(list, 0).findViewById(R.id.praiseBackground).performClick();
		waitFor("praise removed", () -> praiseText(list).getText().toString().equals("2"));
		assertFalse(clicked == praiseText(list).getCurrentTextColor());
		assertEquals("[\"u1002\",\"u1003\"]", praisers("101").toString());
	}

	@Test
	public void praiseLoggedOutOffersLogin() throws Exception {
		ShowPanle panel = startApp();
		ListView list = homeList(panel);
		row(list, 0).findViewById(R.id.praiseBackground).performClick();
		// Without a login the tap opens a dialog instead of calling the server. Its positive
		// button leads to the login screen, and the praisers stay unchanged.
		AlertDialog dialog = ShadowAlertDialog.getLatestAlertDialog();
		assertEquals("还没有登录", shadowOf(dialog).getTitle().toString());
		dialog.getButton(AlertDialog.BUTTON_POSITIVE).performClick();
		next(panel, LoginActivity.class);
		assertEquals("[\"u1002\",\"u1003\"]", praisers("101").toString());
	}

	@Test
	public void commentsOfRowShowAndLoggedInUserPostsOne() throws Exception {
		ShowPanle panel = startApp();
		ListView list = homeList(panel);
		logIn(panel);
		row(list, 0).findViewById(R.id.commentBackground).performClick();
		CommentsActivity comments = next(panel, CommentsActivity.class);
		View decor = comments.getWindow().getDecorView();
		// (?s) lets .* cross newlines, so this checks that the two existing comments appear in
		// this order anywhere on screen.
		waitFor("comments", () -> screen(decor).matches("(?s).*小红\n每天早上的真实写照\n.*小明\n哈哈，这不就是我吗\n.*"));

		((EditText) comments.findViewById(R.id.editComments)).setText("我也迟到了");
		comments.findViewById(R.id.btnComment).performClick();
		waitFor("comment posted", () -> screen(decor).matches("(?s).*我也迟到了\n.*每天早上的真实写照\n.*")
				&& !ShadowDialog.getLatestDialog().isShowing());
		// The new comment is the third entry for package 101, index 2, tied to u1001.
		JSONArray kept = stub.StubServer.state().getJSONObject("comments").getJSONArray("101");
		assertEquals("我也迟到了", kept.getJSONObject(2).getString("content"));
		assertEquals("u1001", kept.getJSONObject(2).getString("userid"));
	}

	/** Faults on these paths: a refused praise or comment changes nothing; a lost token posts nothing. */
	@Test
	public void refusedPraiseAndCommentChangeNothingAndEmptyTokenPostsNothing() throws Exception {
		ShowPanle panel = startApp();
		ListView list = homeList(panel);
		logIn(panel);
		// Resetting the stub after login makes the next praise and comment fail. The count must
		// stay at 2 and the server must keep two comments.
		stub.StubServer.reset();
		row(list, 0).findViewById(R.id.praiseBackground).performClick();
		waitFor("praise refused", () -> "失败".equals(ShadowToast.getTextOfLatestToast()));
		assertEquals("2", praiseText(list).getText().toString());

		row(list, 0).findViewById(R.id.commentBackground).performClick();
		CommentsActivity comments = next(panel, CommentsActivity.class);
		comments.findViewById(R.id.btnComment).performClick();
		waitFor("comment refused", () -> !ShadowDialog.getLatestDialog().isShowing());
		assertEquals(2, stub.StubServer.state().getJSONObject("comments").getJSONArray("101").length());

		// Kept so the last check can show that the tap with an empty token opened no new dialog.
		Dialog last = ShadowDialog.getLatestDialog();
		panel.getSharedPreferences("access_token", Context.MODE_PRIVATE).edit().putString("token", "").commit();
		((EditText) comments.findViewById(R.id.editComments)).setText("无人接收");
		comments.findViewById(R.id.btnComment).performClick();
		// Checked without idling, so the empty-token refusal must happen inside the click itself.
		assertEquals("评论失败", ShadowToast.getTextOfLatestToast());
		assertTrue(last == ShadowDialog.getLatestDialog());
	}

	/** The Home list once its first page (10 packages and the "load more" footer) is in. */
	private static ListView homeList(ShowPanle panel) throws Exception {
		// 11 counts the ten packages plus the load-more footer. The view may not exist until the
		// Home tab is attached.
		waitFor("home list", () -> panel.findViewById(R.id.listViewPackage) != null
				&& ((ListView) panel.findViewById(R.id.listViewPackage)).getCount() == 11);
		return (ListView) panel.findViewById(R.id.listViewPackage);
	}

	private static HomeListItem item(ListView list, int position) {
		return (HomeListItem) list.getItemAtPosition(position);
	}

	private static View row(ListView list, int position) {
		// getChildAt indexes only the visible children, so the position is shifted by the first
		// visible one; an off-screen position gives null.
		return list.getChildAt(position - list.getFirstVisiblePosition());
	}

	private static TextView praiseText(ListView list) {
		return (TextView) row(list, 0).findViewById(R.id.textPraise);
	}

	private static int width(View row, int id) {
		Drawable d = ((ImageView) row.findViewById(id)).getDrawable();
		// -1 when the image has no drawable or one that is not a BitmapDrawable, so a waitFor on
		// the width keeps polling.
		return d instanceof BitmapDrawable ? ((BitmapDrawable) d).getBitmap().getWidth() : -1;
	}

	private static JSONArray praisers(String id) throws Exception {
		return stub.StubServer.state().getJSONObject("praises").getJSONArray(id);
	}

	/** Drags the Home list down past the refresh distance; the refresh starts after its 1 s delay. */
	private static void pull(ShowPanle panel) {
		View layout = panel.findViewById(R.id.swipeRefreshLayout);
		long t = SystemClock.uptimeMillis();
		int[] actions = { MotionEvent.ACTION_DOWN, MotionEvent.ACTION_MOVE, MotionEvent.ACTION_UP };
		// Down at y 10, then move and up at y 400, one millisecond apart, so the drag covers 390
		// px.
		for (int i = 0; i < 3; i++)
			layout.dispatchTouchEvent(MotionEvent.obtain(t, t + i, actions[i], 100, i == 0 ? 10 : 400, 0));
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1));
	}

	/** Taps the list's "load more" footer; the load starts after its 2 s delay. */
	private static void loadMore(ListView list) {
		// The footer is the adapter's last item; a fresh view of it is built and clicked rather
		// than the one on screen.
		list.getAdapter().getView(list.getAdapter().getCount() - 1, null, list).findViewById(R.id.btn_load_more).performClick();
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(2));
	}
}
