/*
 * Robolectric tests of ShareActivity and of the Works tab on ShowPanle. ShareActivity is covered
 * for its pictures and names, role strip, role swap, caption editing, speech bubbles and
 * share-menu popup. Tests open the screen through a Home row's share button (openFromHome) or
 * directly with the extras a row sends (open). They wait for background loads with waitFor and
 * check pictures the stub server was asked to render through renders(). They check saved works in
 * the sceneShare table through sql() and shares through umeng(). menuItem drives the popup.
 * returnTo delivers ShareDescriptionActivity's result by hand, because Robolectric doesn't do it.
 */
package com.Calridex;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotSame;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Intent;
import android.database.Cursor;
import android.graphics.BitmapFactory;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.Drawable;
import android.os.Looper;
import android.provider.MediaStore;
import android.view.View;
import android.widget.EditText;
import android.widget.GridView;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import com.Calridex.Util.Constant;
import com.Calridex.Util.Tools;
import com.Calridex.app.MainActivity;
import com.Calridex.app.R;
import com.Calridex.app.RoleCreateViewControl;
import com.Calridex.app.ShareDescriptionActivity;
import com.Calridex.app.ShowPanle;
import com.Calridex.app.activity.ShareActivity;
import com.umeng.socialize.media.UMImage;

import java.io.File;
import java.time.Duration;
import java.util.List;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowToast;

/** Issue 5: the share screen, its share menu (PopMenu) and the Works tab. */
public class ShareTest extends AppTestBase {

	/**
	 * The caption of the package on Home row 1. It has no '#' or '*', so open() passes it on
	 * unchanged.
	 */
	private static final String TEXT = "小漫和小画在教室里抢最后一块蛋糕。";

	@Test
	public void shareButtonOfHomeRowShowsBackgroundRolePictureLeadAndSupport() throws Exception {
		ShowPanle panel = startApp();
		// Row 1 is the second child of the Home list.
		final ShareActivity share = openFromHome(panel, 1);
		waitFor("pictures", () -> loaded(share, R.id.imgBg) && loaded(share, R.id.transparentsImg));
		assertEquals("小漫", text(share, R.id.textView_leadingrole));
		assertEquals(View.VISIBLE, share.findViewById(R.id.imageView_showImg).getVisibility());
		assertEquals(View.VISIBLE, share.findViewById(R.id.imageView_exchangeRole).getVisibility());
		assertEquals(TEXT, text(share, R.id.editText_textView));
	}

	@Test
	public void missingRolePictureOfOneRolePackageIsRequestedFromServer() throws Exception {
		startApp();
		final ShareActivity share = open("111", "1", "#对着镜子练习微笑");
		waitFor("role picture", () -> loaded(share, R.id.transparentsImg));
		// A one-role package asks the stub to render a name built from the package id and
		// Tools.MD5Leader.
		assertTrue(renders().contains("111_" + Tools.MD5Leader + ".png"));
		assertEquals(View.GONE, share.findViewById(R.id.imageView_showImg).getVisibility());
	}

	@Test
	public void tappedRoleInStripBecomesSupport() throws Exception {
		startApp();
		final ShareActivity share = open("102", "2", TEXT);
		share.findViewById(R.id.imageView_showImg).performClick();
		waitFor("role strip", () -> strip(share).getChildCount() == 3);
		((android.view.ViewGroup) strip(share).getChildAt(1)).getChildAt(0).performClick();
		assertEquals("小漫", Tools.readStringPeference(share, "support_role_info", "name"));
		assertEquals("小漫和小漫在教室里抢最后一块蛋糕。", text(share, R.id.editText_textView));
		// With the lead picked as support, the render name repeats MD5Leader for both roles.
		waitFor("picture of the new pair", () -> renders().contains("102_" + Tools.MD5Leader + "_" + Tools.MD5Leader + ".png"));
	}

	@Test
	public void withOneStoredRoleStripOpensRoleCreation() throws Exception {
		ShowPanle panel = startApp();
		// Deleting role 2 leaves one stored role, and the strip then offers role creation instead
		// of roles.
		sql("delete from faceDetail where roleId=2");
		final ShareActivity share = open("102", "2", TEXT);
		waitFor("create prompt", () -> screen(strip(share)).contains("创建新角色"));
		strip(share).performClick();
		next(share, RoleCreateViewControl.class);
	}

	@Test
	public void afterStripPickSwapAndSwapBackSwapTheNamesAndMenuSharesCaptionShown() throws Exception {
		startApp();
		// Copies role 2 as a new non-lead role, so the strip has a fourth child.
		sql("insert into faceDetail (gender, userBackground, frontHair, glass, name, eyeBrown, eye, nose, skinColor, mouth, expression, face, behindHair, overbody, headWear, screenshot, imgname, islead)"
				+ " select gender, userBackground, frontHair, glass, '阿强', eyeBrown, eye, nose, skinColor, mouth, expression, face, behindHair, overbody, headWear, screenshot, imgname, 0 from faceDetail where roleId=2");
		// A lead renamed in the editor to a name too long for its label.
		sql("update faceDetail set name='小漫画家小漫' where islead=1");
		Tools.saveRoleForNetwork(RuntimeEnvironment.getApplication(), "lead_role_info", null);
		final ShareActivity share = open("102", "2", TEXT.replace("小漫", "小漫画家小漫"));
		waitFor("role picture", () -> loaded(share, R.id.transparentsImg));
		// The six-character name is cut to its first five characters plus "...", but the caption
		// keeps it whole.
		assertEquals("小漫画家小...", text(share, R.id.textView_leadingrole));
		share.findViewById(R.id.imageView_showImg).performClick();
		waitFor("role strip", () -> strip(share).getChildCount() == 4);
		((android.view.ViewGroup) strip(share).getChildAt(3)).getChildAt(0).performClick();
		share.findViewById(R.id.imageView_exchangeRole).performClick();
		assertEquals("阿强和小漫画家小漫在教室里抢最后一块蛋糕。", text(share, R.id.editText_textView));
		// After the swap the render name lists MD5Support first.
		waitFor("swapped picture", () -> renders().contains("102_" + Tools.MD5Support + "_" + Tools.MD5Leader + ".png"));
		share.findViewById(R.id.imageView_exchangeRole).performClick();
		assertEquals("小漫画家小漫和阿强在教室里抢最后一块蛋糕。", text(share, R.id.editText_textView));
		menuItem(share, 3);
		// The shared text gets a tag appended, while the saved work keeps the plain caption.
		assertEquals("小漫画家小漫和阿强在教室里抢最后一块蛋糕。#肥皂心情#", umeng().getShareContent());
		assertEquals("小漫画家小漫和阿强在教室里抢最后一块蛋糕。", sql("select description from sceneShare").get(0));
	}

	@Test
	public void captionEditReturnsTextAndCancelKeepsIt() throws Exception {
		startApp();
		final ShareActivity share = open("102", "2", TEXT);
		waitFor("description", () -> TEXT.equals(text(share, R.id.editText_textView)));
		ShareDescriptionActivity edit = editCaption(share);
		assertEquals(TEXT, text(edit, R.id.editDescription));
		((EditText) edit.findViewById(R.id.editDescription)).setText("新的说明");
		edit.findViewById(R.id.btnDescriptionOk).performClick();
		assertEquals("新的说明", returnTo(share, edit));
		assertEquals("新的说明", text(share, R.id.editText_textView));

		edit = editCaption(share);
		((EditText) edit.findViewById(R.id.editDescription)).setText("不要");
		edit.findViewById(R.id.btnDescriptionCancel).performClick();
		// Cancel, back and an unchanged OK all end with code 1, which returnTo maps to null, and
		// the caption stays as it was.
		assertEquals(null, returnTo(share, edit));
		edit = editCaption(share);
		edit.onBackPressed();
		assertEquals(null, returnTo(share, edit));
		edit = editCaption(share);
		edit.findViewById(R.id.btnDescriptionOk).performClick();
		assertEquals(null, returnTo(share, edit));
		assertEquals("新的说明", text(share, R.id.editText_textView));
	}

	@Test
	public void eachBubbleButtonShowsItsEditBox() throws Exception {
		startApp();
		final ShareActivity share = open("102", "2", TEXT);
		// Each pair is a toggle button and the edit box it shows or hides.
		int[][] pairs = { { R.id.textBubbleLeft, R.id.edBubbleLeft }, { R.id.textBubbleRight, R.id.edBubbleRight },
				{ R.id.textCloudLeft, R.id.edCloudLeft }, { R.id.textCloudRight, R.id.edCloudRight } };
		for (int[] p : pairs) {
			final EditText box = (EditText) share.findViewById(p[1]);
			assertEquals(View.GONE, box.getVisibility());
			share.findViewById(p[0]).performClick();
			box.setText("你好");
			// The box needs a layout pass before it has a size, so the test waits for one.
			waitFor("bubble laid out", () -> box.isShown() && box.getWidth() > 0 && box.getHeight() > 0);
			assertEquals("你好", box.getText().toString());
			share.findViewById(p[0]).performClick();
			assertEquals(View.GONE, box.getVisibility());
		}
	}

	@Test
	public void everyMenuItemSavesAWorkThenSharesAndSaveToLocalWritesImage() throws Exception {
		startApp();
		final ShareActivity share = open("102", "2", TEXT);
		waitFor("pictures", () -> loaded(share, R.id.imgBg) && loaded(share, R.id.transparentsImg));
		for (int i = 0; i <= 5; i++) {
			ShadowToast.reset();
			menuItem(share, i);
			List<String> works = sql("select src, description, sid from sceneShare order by id");
			// Three columns per row, so i + 1 saved works give 3(i + 1) values. Ordered by id,
			// index 3i is the newest work's src.
			assertEquals(3 * (i + 1), works.size());
			File png = new File(works.get(3 * i));
			assertTrue(png.getPath().startsWith(Constant.IMAGE_CREATEPATH + "ShareScreen/"));
			assertEquals(720, BitmapFactory.decodeFile(png.getPath()).getWidth());
			assertEquals(TEXT, works.get(3 * i + 1));
			assertEquals("102", works.get(3 * i + 2));
			// Position 5 saves to local storage, and no success toast is checked for it.
			if (i < 5)
				assertEquals("分享成功.", ShadowToast.getTextOfLatestToast());
		}
		File local = new File(Constant.IMAGE_STORAGEPATH + "Image/102.png");
		assertEquals(720, BitmapFactory.decodeFile(local.getPath()).getWidth());
		Cursor c = share.getContentResolver().query(MediaStore.Images.Media.EXTERNAL_CONTENT_URI,
				new String[] { MediaStore.Images.ImageColumns.DATA, MediaStore.Images.ImageColumns.MIME_TYPE, MediaStore.Images.ImageColumns.DATE_TAKEN }, null, null, null);
		assertTrue(c.moveToFirst());
		assertEquals(local.getCanonicalPath(), new File(c.getString(0)).getCanonicalPath());
		assertEquals("image/png", c.getString(1));
		assertTrue(Math.abs(System.currentTimeMillis() - c.getLong(2)) < 60000); // taken when saved
		// Six menu items ran, but only one image row may reach MediaStore.
		assertEquals(1, c.getCount());
	}

	@Test
	public void worksTabListsDeletesAndSharesWorks() throws Exception {
		// Starts at MainActivity without startApp() and follows the activity it launches into
		// ShowPanle.
		MainActivity main = Robolectric.buildActivity(MainActivity.class).setup().get();
		waitFor("main screen", () -> shadowOf(main).peekNextStartedActivity() != null);
		ActivityController<ShowPanle> c = Robolectric.buildActivity(ShowPanle.class, shadowOf(main).getNextStartedActivity()).setup();
		final ShowPanle panel = c.get();
		waitFor("home list", () -> panel.findViewById(R.id.listViewPackage) != null
				&& ((ListView) panel.findViewById(R.id.listViewPackage)).getChildCount() > 1);
		panel.findViewById(R.id.layout_tab_works).performClick();
		waitFor("works tab", () -> panel.findViewById(R.id.rlNullWork) != null);
		assertTrue(panel.findViewById(R.id.rlNullWork).isShown());
		assertFalse(panel.findViewById(R.id.listViewWork).isShown());

		panel.findViewById(R.id.layout_tab_home).performClick();
		ShareActivity share = openFromHome(panel, 1);
		waitFor("pictures", () -> loaded(share, R.id.imgBg) && loaded(share, R.id.transparentsImg));
		menuItem(share, 0);
		menuItem(share, 1);
		share.finish();
		panel.findViewById(R.id.layout_tab_works).performClick();
		// Pause and resume make the tab reload its list with the two new works.
		c.pause().resume();
		final ListView list = (ListView) panel.findViewById(R.id.listViewWork);
		waitFor("works listed", () -> list.isShown() && list.getChildCount() == 2);
		assertFalse(panel.findViewById(R.id.rlNullWork).isShown());
		assertEquals(TEXT, text(list.getChildAt(0), R.id.shareDescript));
		waitFor("work picture", () -> ((ImageView) list.getChildAt(0).findViewById(R.id.shareImg)).getDrawable() != null);

		// The row's share button must replace the media left by the menu shares, not reuse it.
		Object menuImage = umeng().getShareMedia();
		list.getChildAt(0).findViewById(R.id.rightShareBtn).performClick();
		assertNotSame(menuImage, umeng().getShareMedia());
		assertEquals(720, ((UMImage) umeng().getShareMedia()).getBitmap().getWidth());
		assertEquals("", umeng().getShareContent());

		list.getChildAt(0).findViewById(R.id.leftDeleteBtn).performClick();
		AlertDialog ask = ShadowAlertDialog.getLatestAlertDialog();
		assertTrue(ask.isShowing());
		ask.getButton(AlertDialog.BUTTON_POSITIVE).performClick();
		// Advances the main looper a second so that work posted by the delete runs.
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1));
		waitFor("row deleted", () -> list.getAdapter().getCount() == 1);
		assertEquals(1, sql("select id from sceneShare").size());
		list.getChildAt(0).findViewById(R.id.leftDeleteBtn).performClick();
		ShadowAlertDialog.getLatestAlertDialog().getButton(AlertDialog.BUTTON_POSITIVE).performClick();
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1));
		waitFor("empty view", () -> panel.findViewById(R.id.rlNullWork).isShown());
		assertEquals(0, sql("select id from sceneShare").size());
	}

	/**
	 * Waits until the list has more than row children, so the requested row exists before it is
	 * clicked.
	 */
	private static ShareActivity openFromHome(final ShowPanle panel, final int row) throws Exception {
		waitFor("home list", () -> panel.findViewById(R.id.listViewPackage) != null
				&& ((ListView) panel.findViewById(R.id.listViewPackage)).getChildCount() > row);
		((ListView) panel.findViewById(R.id.listViewPackage)).getChildAt(row).findViewById(R.id.shareBackground).performClick();
		return next(panel, ShareActivity.class);
	}

	/** ShareActivity with the extras a Home row sends. */
	private static ShareActivity open(String id, String type, String description) {
		// The key is packageID, not the scene screens' packageId. '#' becomes the lead's name and
		// '*' the support's, as a Home row would send them.
		Intent i = new Intent(RuntimeEnvironment.getApplication(), ShareActivity.class).putExtra("packageID", id)
				.putExtra("type", type).putExtra("bitmapPathBg", "http://img.comics.example/bg/" + id + ".png")
				.putExtra("description", description.replace("#", "小漫").replace("*", "小画"));
		return Robolectric.buildActivity(ShareActivity.class, i).setup().get();
	}

	/** Presses the share button and taps the menu item at the position. */
	private static void menuItem(ShareActivity share, int position) {
		// The popup's content view must be a GridView for the cast to hold.
		share.findViewById(R.id.imgBtn).performClick();
		GridView grid = (GridView) shadowOf(RuntimeEnvironment.getApplication()).getLatestPopupWindow().getContentView();
		// Clicks with a null view and id 0, so the listener can only use the position.
		grid.performItemClick(null, position, 0);
		// Runs work the click posted to the main thread.
		shadowOf(Looper.getMainLooper()).idle();
	}

	private static ShareDescriptionActivity editCaption(ShareActivity share) throws Exception {
		share.findViewById(R.id.shareEditIconImg).performClick();
		return next(share, ShareDescriptionActivity.class);
	}

	/** Hands the editor's result back to the share screen; the returned text, or null for code 1. */
	private static String returnTo(ShareActivity share, Activity edit) {
		// The editor must have finished before its result is taken.
		assertTrue(edit.isFinishing());
		int code = shadowOf(edit).getResultCode();
		Intent data = shadowOf(edit).getResultIntent();
		shadowOf(share).receiveResult(edit.getIntent(), code, data);
		// Any code other than 1 requires a result Intent with a description extra.
		return code == 1 ? null : data.getStringExtra("description");
	}

	private static boolean loaded(Activity a, int id) {
		Drawable d = ((ImageView) a.findViewById(id)).getDrawable();
		// A picture counts as loaded when it differs in width from R.drawable.none. A real picture
		// exactly as wide as that placeholder would read as not loaded.
		int none = ((BitmapDrawable) a.getResources().getDrawable(R.drawable.none)).getBitmap().getWidth();
		return d instanceof BitmapDrawable && ((BitmapDrawable) d).getBitmap().getWidth() != none;
	}

	private static android.view.ViewGroup strip(Activity a) {
		return (android.view.ViewGroup) a.findViewById(R.id.layout_hiddenLin);
	}

	private static String text(Object v, int id) {
		// Accepts an Activity or a View, such as a list row, and looks the id up within it.
		View view = v instanceof Activity ? ((Activity) v).findViewById(id) : ((View) v).findViewById(id);
		return ((TextView) view).getText().toString();
	}

	private static String renders() throws Exception {
		// The stub's state entry "renders" is read as text, and callers search it for file names.
		return stub.StubServer.state().get("renders").toString();
	}

}
