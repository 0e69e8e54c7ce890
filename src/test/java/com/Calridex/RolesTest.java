/*
 * Robolectric tests cover the Roles tab: listing the stored roles, switching the lead online and
 * offline, deleting, and saving pictures to the gallery. They also cover the Create_Head editor
 * (part pages, drags, naming and saving), copying a default role, and the tips dialog that shows
 * once per version. The database is checked through cell, which runs SQL through the base class,
 * and the server's recorded state is read from stub.StubServer.state(). Helpers chain the
 * navigation: roles opens the tab and waits for rows, and newRole and openEditor go through
 * RoleCreateViewControl to Create_Head. page and tap select parts in the ViewPager grids, and drag
 * sends a single down/up pair. HeadShow.selectParts and HeadShow.pointHash are static maps that
 * the tests read to see the editor's chosen part files and offsets.
 */
package com.Calridex;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNotSame;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.app.Dialog;
import android.content.Context;
import android.database.Cursor;
import android.graphics.ImageDecoder;
import android.graphics.drawable.Drawable;
import android.graphics.drawable.BitmapDrawable;
import android.net.ConnectivityManager;
import android.os.Looper;
import android.os.SystemClock;
import android.provider.MediaStore;
import android.support.v4.view.ViewPager;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.GridView;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import com.Calridex.Util.Constant;
import com.Calridex.Util.Tools;
import com.Calridex.app.Create_Head;
import com.Calridex.app.Db.DBFaceDetail;
import com.Calridex.app.Fragment_Adapt;
import com.Calridex.app.R;
import com.Calridex.app.RoleCreateViewControl;
import com.Calridex.app.ShowPanle;
import com.Calridex.app.activity.LoginActivity;
import com.Calridex.app.View.HeaderGridView;
import com.Calridex.app.face.HeadShow;

import java.io.File;
import java.io.FileDescriptor;
import java.io.FileInputStream;
import java.io.IOException;
import java.time.Duration;
import java.util.List;

import org.json.JSONObject;
import org.junit.Test;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowContentResolver;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowBitmapFactory;
import org.robolectric.shadows.ShadowImageDecoder;
import org.robolectric.shadows.ShadowInstrumentation;
import org.robolectric.shadows.ShadowToast;

/** Issue 6: the Roles tab, the head editor (Create_Head) and the default roles. */
@Config(shadows = RolesTest.FileImageDecoderShadow.class)
public class RolesTest extends AppTestBase {

	@Test
	public void rolesTabListsStoredRolesWithPictureNameAndMark() throws Exception {
		ShowPanle panel = startApp();
		// Two roles are expected on start: 小漫 as the lead with the leader icon, and 小画. The lead
		// row hides its set-leader button.
		ListView lv = roles(panel, 2);
		assertEquals("小漫", text(lv, 0, R.id.tv));
		assertEquals("小画", text(lv, 1, R.id.tv));
		assertEquals(R.drawable.role_icon_leader, shadowOf(img(lv, 0, R.id.imageView1).getDrawable()).getCreatedFromResId());
		assertEquals(R.drawable.role_icon_girl, shadowOf(img(lv, 1, R.id.imageView1).getDrawable()).getCreatedFromResId());
		assertNotNull(((BitmapDrawable) img(lv, 1, R.id.ivScreenshot).getDrawable()).getBitmap());
		assertEquals(View.GONE, row(lv, 0).findViewById(R.id.btnSetLeader).getVisibility());

		// Back on the main screen twice before the tab's read of the roles ends: no loading dialog stays.
		for (int i = 0; i < 2; i++) {
			ShadowInstrumentation.getInstrumentation().callActivityOnPause(panel);
			ShadowInstrumentation.getInstrumentation().callActivityOnResume(panel);
		}
		waitFor("no loading dialog", () -> noLoading());
		assertEquals("小画", text(lv, 1, R.id.tv));
	}

	@Test
	public void setLeadLoggedInMovesMarkUploadsFaceAndHomeFeedFollows() throws Exception {
		final ShowPanle panel = startApp();
		logIn(panel);
		// The lead's MD5 is captured before the switch, so a change proves it was recomputed.
		final String md5 = Tools.MD5Leader;
		final ListView lv = roles(panel, 2);
		row(lv, 1).findViewById(R.id.btnSetLeader).performClick();
		final AlertDialog done = waitDialog("所有漫画主角已更改");
		// The switch is checked in three places: the islead column, the lead_role_info preference
		// and the MD5.
		assertEquals("1", cell("select islead from faceDetail where roleId=2"));
		assertEquals("2", Tools.readStringPeference(panel, "lead_role_info", "roleId"));
		assertNotEquals(md5, Tools.MD5Leader);
		waitFor("lead mark moved", () -> shadowOf(img(lv, 1, R.id.imageView1).getDrawable()).getCreatedFromResId() == R.drawable.role_icon_leader);
		// The old lead's row drops the leader icon for role_icon_boy.
		assertEquals(R.drawable.role_icon_boy, shadowOf(img(lv, 0, R.id.imageView1).getDrawable()).getCreatedFromResId());
		String userid = Tools.readStringPeference(panel, "access_token", "userid");
		// The wait ends once the server's record for this user holds the new lead's name, meaning
		// the upload finished.
		waitFor("role on server", () -> "小画".equals(stub.StubServer.state().getJSONObject("users").getJSONObject(userid).getJSONObject("role").optString("name")));
		JSONObject state = stub.StubServer.state(), role = state.getJSONObject("users").getJSONObject(userid).getJSONObject("role");
		assertEquals("m200_001", role.getString("face"));
		// With the CDN prefix stripped, the role's src must be a key in the server's uploads, so
		// the face picture was stored.
		assertTrue(state.getJSONObject("uploads").has(role.getString("src").replace("http://cdn.qiniu.example/", "")));

		// The neutral button of the confirmation returns to the home tab, and the home feed is
		// then expected to request renders carrying the new MD5.
		done.getButton(Dialog.BUTTON_NEUTRAL).performClick();
		waitFor("home tab", () -> panel.findViewById(R.id.listViewPackage).isShown());
		waitFor("home pictures of the new lead", () -> stub.StubServer.state().getJSONArray("renders").toString().contains(Tools.MD5Leader));
	}

	@Test
	public void setLeadOfflineShowsToastAndKeepsLead() throws Exception {
		ListView lv = roles(startApp(), 2);
		ConnectivityManager cm = (ConnectivityManager) lv.getContext().getSystemService(Context.CONNECTIVITY_SERVICE);
		// A null active network makes the app see itself as offline, so it refuses the switch with
		// a toast, and roleId 1 stays the lead.
		shadowOf(cm).setActiveNetworkInfo(null);
		row(lv, 1).findViewById(R.id.btnSetLeader).performClick();
		assertEquals("获取不到漫画信息，无法设置主角哦", ShadowToast.getTextOfLatestToast());
		assertEquals("1", cell("select roleId from faceDetail where islead=1"));
	}

	@Test
	public void deleteAsksThenRemovesSupportButRefusesLead() throws Exception {
		final ListView lv = roles(startApp(), 2);
		// Deleting the lead is refused with a titled dialog, while the supporting role gets a
		// confirm dialog naming it.
		row(lv, 0).findViewById(R.id.deleteRoleImg).performClick();
		assertEquals("主角不能删除", shadowOf(ShadowAlertDialog.getLatestAlertDialog()).getTitle());
		row(lv, 1).findViewById(R.id.deleteRoleImg).performClick();
		AlertDialog ask = ShadowAlertDialog.getLatestAlertDialog();
		assertEquals("是否删除小画?", shadowOf(ask).getMessage());
		ask.getButton(Dialog.BUTTON_POSITIVE).performClick();
		// The main looper is advanced up to 20 × 100 ms (2 s) until the list drops to one row,
		// since the delete completes later.
		for (int i = 0; i < 20 && lv.getAdapter().getCount() > 1; i++)
			shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(100));
		assertEquals(1, lv.getAdapter().getCount());
		assertEquals("1", cell("select count(*) from faceDetail"));
		// Deleting a role writes "0" under its name in the friend_added preferences.
		assertEquals("0", Tools.readStringPeference(lv.getContext(), "friend_added", "小画"));
	}

	@Test
	public void savePictureCopiesScreenshotToGalleryFolderAndMediaStore() throws Exception {
		// Robolectric's FakeMediaProvider refuses "_data" as scoped storage does (API 29+ targets);
		// this app targets 19, whose legacy storage takes it, so the plain recording resolver is used.
		ShadowContentResolver.registerProviderInternal("media", null);
		// Invalid image data is allowed, so decoding the copied screenshot does not fail in the
		// test.
		ShadowBitmapFactory.setAllowInvalidImageData(true);
		ListView lv = roles(startApp(), 2);
		row(lv, 0).findViewById(R.id.saveRoleImg).performClick();
		// Exactly one file named face_ followed by digits and .png must appear in the gallery
		// folder, with the same byte length as the role's screenshot.
		File[] saved = new File(Constant.IMAGE_STORAGEPATH + "face").listFiles();
		assertEquals(1, saved.length);
		assertTrue(saved[0].getName().matches("face_\\d+\\.png"));
		assertEquals(new File(cell("select screenshot from faceDetail where roleId=1")).length(), saved[0].length());
		String rows = "";
		for (ShadowContentResolver.InsertStatement s : shadowOf(lv.getContext().getContentResolver()).getInsertStatements())
			if (s.getUri().equals(MediaStore.Images.Media.EXTERNAL_CONTENT_URI))
				rows += s.getContentValues().getAsString("_data") + ";";
		// Two inserts into the images table are expected in this order: first one with a null
		// _data, then one with the saved file's path.
		assertEquals("null;" + saved[0].getPath() + ";", rows);
		assertTrue(screen(ShadowDialog.getLatestDialog().getWindow().getDecorView()).contains("保存成功"));
	}

	@Test
	public void leadSyncedAtLoginShowsItsPictureAndSavesIt() throws Exception {
		ShadowBitmapFactory.setAllowInvalidImageData(true); // MediaStore.insertImage decodes the copy
		ShowPanle panel = startApp();
		logIn(panel); // the lead goes up to the server
		// After logIn, the login button is pressed again and the Weibo login is taken. Accepting
		// the cloud-sync dialog must finish LoginActivity once the sync is done.
		panel.findViewById(R.id.button_login).performClick();
		final LoginActivity login = next(panel, LoginActivity.class);
		login.findViewById(R.id.btn_weibo_login).performClick();
		waitDialog("是否同步云端角色信息").getButton(Dialog.BUTTON_POSITIVE).performClick();
		waitFor("sync", () -> login.isFinishing());
		ListView lv = roles(panel, 2);
		assertNotNull(((BitmapDrawable) img(lv, 0, R.id.ivScreenshot).getDrawable()).getBitmap());
		row(lv, 0).findViewById(R.id.saveRoleImg).performClick();
		// The last row's _data is the path of the file just saved, so it must lie in the face
		// gallery folder and match the lead's imgname file in size.
		Cursor media = lv.getContext().getContentResolver().query(MediaStore.Images.Media.EXTERNAL_CONTENT_URI, new String[] { "_data" }, null, null, null);
		assertTrue(media.moveToLast());
		File saved = new File(media.getString(0));
		assertEquals(Constant.IMAGE_STORAGEPATH + "face", saved.getParent());
		assertEquals(new File(cell("select imgname from faceDetail where islead=1")).length(), saved.length());
		assertTrue(saved.delete()); // the gallery folder outlives the test
	}

	@Test
	public void createFirstRoleFromPartsBecomesLeadAndOpensMainScreen() throws Exception {
		ShowPanle panel = startApp();
		// Both seeded roles are deleted, so the role made in the editor is the first one and
		// becomes the lead.
		DBFaceDetail db = new DBFaceDetail(panel);
		db.delete("1");
		db.delete("2");
		Create_Head head = openEditor(panel, R.id.img_choiceBoy);
		// The keyword grid must begin with the labels 脸型, 发型 and 眼睛, one per line.
		assertTrue(screen(head.findViewById(R.id.gridViewItemKeyword)).startsWith("脸型\n发型\n眼睛\n"));
		ViewPager pager = (ViewPager) head.findViewById(R.id.rolePage);
		// Each page i lists only part ids of the form m<pid>_ plus two digits after 1 or 2. For
		// example, page 0 accepts m200_102 but not m201_102.
		String[] pids = { "200", "201", "204", "205", "206", "207", "208", "209", "210", "300", "313" };
		for (int i = 0; i < pids.length; i++) {
			GridView parts = page(pager, i);
			assertTrue(pids[i], parts.getAdapter().getCount() > 0);
			for (int k = 0; k < parts.getAdapter().getCount(); k++)
				assertTrue(parts.getAdapter().getItem(k).toString(), parts.getAdapter().getItem(k).toString().matches("m" + pids[i] + "_[12]\\d\\d"));
		}
		// The drawables are captured before tapping, so assertNotSame shows that each tap replaced
		// the image.
		Drawable face = img(head, R.id.img_face), front = img(head, R.id.img_forntHair), back = img(head, R.id.img_behindHair);
		tap(pager, 0, "m200_102");
		assertTrue(HeadShow.selectParts.get("200").endsWith("src/m200_102.png"));
		assertNotSame(face, img(head, R.id.img_face));
		// Choosing hair 201 fills parts 202 and 203 with the matching files, changing both the
		// front and behind hair images.
		tap(pager, 1, "m201_102");
		assertTrue(HeadShow.selectParts.get("202").endsWith("src/m202_102.png"));
		assertTrue(HeadShow.selectParts.get("203").endsWith("src/m203_102.png"));
		assertNotSame(front, img(head, R.id.img_forntHair));
		assertNotSame(back, img(head, R.id.img_behindHair));
		tap(pager, 9, "m300_102");
		// A background whose picture is missing, and can't be fetched, leaves the editor going.
		File bg = new File(Constant.IMAGE_CREATEPATH + "src/m313_202.png");
		byte[] png = java.nio.file.Files.readAllBytes(bg.toPath());
		assertTrue(bg.delete());
		tap(pager, 10, "m313_202");
		java.nio.file.Files.write(bg.toPath(), png);
		tap(pager, 10, "m313_202");

		// The name field is reached on the last page, and saving the first role opens ShowPanle.
		lastPage(head);
		((EditText) head.findViewById(R.id.role_name)).setText("阿新");
		save(head);
		next(head, ShowPanle.class);
		// The concatenated columns give name|islead|gender, so "阿新|1|1" means lead with gender 1
		// after choosing the boy button.
		assertEquals("阿新|1|1", cell("select name||'|'||islead||'|'||gender from faceDetail"));
		assertTrue(cell("select face from faceDetail").contains("src/m200_102.png,"));
		assertTrue(cell("select frontHair from faceDetail").contains("src/m202_102.png,"));
		// overbody and userBackground are concatenated, so the body part must come before the
		// background in the match.
		assertTrue(cell("select overbody||userBackground from faceDetail").matches(".*m300_102.png,.*m313_202.png,.*"));
		assertEquals("阿新", Tools.readStringPeference(panel, "lead_role_info", "name"));
		// The role's imgname file lives in a folder ending in "screen" and, like the screenshot,
		// must not be empty.
		assertTrue(new File(cell("select imgname from faceDetail")).getParent().endsWith("screen"));
		assertTrue(new File(cell("select imgname from faceDetail")).length() > 0);
		assertTrue(new File(cell("select screenshot from faceDetail")).length() > 0);
	}

	@Test
	public void editRoleShowsItsPartsDragNudgesAndSaveUpdatesRow() throws Exception {
		ListView lv = roles(startApp(), 2);
		row(lv, 1).findViewById(R.id.editImg).performClick();
		Create_Head head = next((ShowPanle) lv.getContext(), Create_Head.class);
		// The editor loads the edited role's parts: the first comma field of each column becomes
		// the selected file.
		assertEquals(cell("select face from faceDetail where roleId=2").split(",")[0], HeadShow.selectParts.get("200"));
		assertEquals(cell("select behindHair from faceDetail where roleId=2").split(",")[0], HeadShow.selectParts.get("203"));
		ViewPager pager = (ViewPager) head.findViewById(R.id.rolePage);
		View panelView = head.findViewById(R.id.linHeadShow);
		// A drag on page 1 comes before the eye page, so the eye's offset is read only after
		// switching to page 2.
		page(pager, 1);
		drag(panelView, 0, 60);
		page(pager, 2);
		float y = Float.parseFloat(HeadShow.pointHash.get("204")[1]);
		View eye = head.findViewById(R.id.img_eye);
		float ty = eye.getTranslationY();
		drag(panelView, 0, 60);
		// A 60 px vertical drag moves the eye's translation by exactly 10, and its stored y point
		// grows.
		assertEquals(ty + 10, eye.getTranslationY(), 0.01);
		assertTrue(Float.parseFloat(HeadShow.pointHash.get("204")[1]) > y);

		String shot = cell("select screenshot from faceDetail where roleId=2");
		lastPage(head);
		assertEquals("小画", ((EditText) head.findViewById(R.id.role_name)).getText().toString());
		save(head);
		// The saved eye column's third field (index 2) holds the new y, and the screenshot path
		// changes on save.
		assertTrue(y < Float.parseFloat(cell("select eye from faceDetail where roleId=2").split(",")[2]));
		assertNotEquals(shot, cell("select screenshot from faceDetail where roleId=2"));
		// Editing a supporting role keeps islead at 0.
		assertEquals("0", cell("select islead from faceDetail where roleId=2"));
	}

	@Test
	public void defaultRoleIsCopiedUnderItsNameThenDialog() throws Exception {
		ShowPanle panel = startApp();
		RoleCreateViewControl create = newRole(panel);
		HeaderGridView grid = (HeaderGridView) create.findViewById(R.id.gridViewDefaultRole);
		waitFor("default roles", () -> grid.getChildCount() > 5);
		// The child index is the adapter position minus the first visible position. Adapter
		// position 5 (3 + 2) is paired with default_role_name entry 2.
		grid.performItemClick(grid.getChildAt(5 - grid.getFirstVisiblePosition()), 3 + 2, 0);
		String name = panel.getResources().getStringArray(R.array.default_role_name)[2];
		// The join checks that the copied row's name, face, frontHair and screenshot equal the
		// default_role row, and that it is not the lead.
		assertEquals("1", cell("select count(*) from faceDetail f join default_role d using(name, face, frontHair, screenshot) where f.islead=0 and name='" + name + "'"));
		AlertDialog dialog = ShadowAlertDialog.getLatestAlertDialog();
		assertEquals(name + "已经创建成功，是否立刻去查看", shadowOf(dialog).getMessage());
		dialog.getButton(Dialog.BUTTON_POSITIVE).performClick();
		shadowOf(Looper.getMainLooper()).idle();
		assertTrue(create.isFinishing());
	}

	@Test
	public void tipsDialogShowsOncePerAppVersion() throws Exception {
		ShowPanle panel = startApp();
		openEditor(panel, R.id.img_choiceGirl);
		Dialog tips = ShadowDialog.getLatestDialog();
		assertTrue(tips.isShowing());
		tips.findViewById(R.id.btnTipsClose).performClick();
		assertFalse(tips.isShowing());
		openEditor(panel, R.id.img_choiceGirl);
		// Reopening the editor in the same version shows no new dialog, so the latest dialog is
		// still the closed tips.
		assertEquals(tips, ShadowDialog.getLatestDialog());
		// The tips record the shown version as 20; writing 19 back makes the next open show a new
		// tips dialog.
		assertEquals(20, panel.getSharedPreferences("VersionCode", 0).getInt("page_head_version", 0));
		panel.getSharedPreferences("VersionCode", 0).edit().putInt("page_head_version", 19).commit();
		openEditor(panel, R.id.img_choiceGirl);
		assertNotSame(tips, ShadowDialog.getLatestDialog());
	}

	@Test
	public void editorSavesNoNamelessRoleIgnoresShortOrFaceDragsAndMovesOnlyExpressionSideways() throws Exception {
		ListView lv = roles(startApp(), 2);
		row(lv, 1).findViewById(R.id.editImg).performClick();
		Create_Head left = next((ShowPanle) lv.getContext(), Create_Head.class);
		page((ViewPager) left.findViewById(R.id.rolePage), 2);
		// The editor's back button finishes it without saving, even on page 2.
		left.findViewById(R.id.btn_back_role_create).performClick();
		assertTrue(left.isFinishing());
		row(lv, 1).findViewById(R.id.editImg).performClick();
		Create_Head head = next((ShowPanle) lv.getContext(), Create_Head.class);
		ViewPager pager = (ViewPager) head.findViewById(R.id.rolePage);
		View panelView = head.findViewById(R.id.linHeadShow), face = head.findViewById(R.id.img_face), eye = head.findViewById(R.id.img_eye);
		float faceY = face.getTranslationY(), eyeY = eye.getTranslationY(), eyeX = eye.getTranslationX();
		// A drag on the face page, a 30 px vertical drag on the eye page and a sideways drag on
		// the eye page must each leave the face and eye translations unchanged.
		drag(panelView, 0, 60);
		page(pager, 2);
		drag(panelView, 0, 30);
		drag(panelView, 60, 0);
		assertEquals(faceY, face.getTranslationY(), 0);
		assertEquals(eyeY, eye.getTranslationY(), 0);
		assertEquals(eyeX, eye.getTranslationX(), 0);
		page(pager, 6);
		View expression = head.findViewById(R.id.img_exprossion);
		float x = expression.getTranslationX(), px = Float.parseFloat(HeadShow.pointHash.get("208")[0]);
		// On page 6 a 60 px sideways drag moves the expression's translation by 10, while its
		// stored x point decreases.
		drag(panelView, 60, 0);
		assertEquals(x + 10, expression.getTranslationX(), 0.01);
		assertTrue(Float.parseFloat(HeadShow.pointHash.get("208")[0]) < px);
		String row = cell("select eye||screenshot from faceDetail where roleId=2");
		lastPage(head);
		((EditText) head.findViewById(R.id.role_name)).setText(" ");
		head.findViewById(R.id.imgBtn_complete).performClick();
		shadowOf(Looper.getMainLooper()).idle();
		assertEquals("要取个名字", shadowOf(ShadowAlertDialog.getLatestAlertDialog()).getTitle());
		assertFalse(head.isFinishing());
		assertEquals(row, cell("select eye||screenshot from faceDetail where roleId=2"));
	}

	@Test
	public void savingKeepsTheLeadForTheLeadOnlyAndANewRoleJoinsAsSupport() throws Exception {
		ShowPanle panel = startApp();
		ListView lv = roles(panel, 2);
		String md5 = Tools.MD5Leader;
		row(lv, 0).findViewById(R.id.editImg).performClick();
		Create_Head head = next(panel, Create_Head.class);
		tap((ViewPager) head.findViewById(R.id.rolePage), 0, "m200_102");
		lastPage(head);
		save(head);
		// Saving the lead keeps islead 1 and updates lead_role_info's face. The lead MD5 changes
		// later, so it is polled.
		assertEquals("1", cell("select islead from faceDetail where roleId=1 and face like '%m200_102.png%'"));
		assertEquals("m200_102", Tools.readStringPeference(panel, "lead_role_info", "face"));
		waitFor("lead MD5", () -> !md5.equals(Tools.MD5Leader));

		Create_Head created = openEditor(panel, R.id.img_choiceGirl);
		lastPage(created);
		((EditText) created.findViewById(R.id.role_name)).setText("小三");
		save(created);
		// A new girl role joins with islead 0 and gender 0, the lead stays roleId 1, and no
		// activity is started after saving.
		assertEquals("0|0", cell("select islead||'|'||gender from faceDetail where name='小三'"));
		assertEquals("1", cell("select roleId from faceDetail where islead=1"));
		assertNull(shadowOf(created).getNextStartedActivity());
	}

	private static ListView roles(ShowPanle panel, int count) throws Exception {
		// The wait needs both the list to exist and at least count rows laid out, because the tab
		// loads its roles after the click.
		panel.findViewById(R.id.layout_tab_role).performClick();
		waitFor("roles list", () -> panel.findViewById(R.id.listView) != null
				&& ((ListView) panel.findViewById(R.id.listView)).getChildCount() >= count);
		return (ListView) panel.findViewById(R.id.listView);
	}

	private static View row(ListView lv, int i) {
		// Indexes visible child views, not adapter positions, which is valid while the list is
		// scrolled to the top.
		return lv.getChildAt(i);
	}

	private static String text(ListView lv, int i, int id) {
		return ((TextView) row(lv, i).findViewById(id)).getText().toString();
	}

	private static ImageView img(ListView lv, int i, int id) {
		return (ImageView) row(lv, i).findViewById(id);
	}

	private static Drawable img(Create_Head head, int id) {
		return ((ImageView) head.findViewById(id)).getDrawable();
	}

	private static String cell(String sql) {
		// Takes the first value returned by sql, or null when the query yields nothing.
		List<String> cells = sql(sql);
		return cells.isEmpty() ? null : cells.get(0);
	}

	private static AlertDialog waitDialog(String title) throws Exception {
		// Polls until the latest alert dialog's title matches exactly; String.valueOf turns a null
		// title into "null", so the comparison cannot throw.
		waitFor("dialog " + title, () -> ShadowAlertDialog.getLatestAlertDialog() != null
				&& title.equals(String.valueOf(shadowOf(ShadowAlertDialog.getLatestAlertDialog()).getTitle())));
		return ShadowAlertDialog.getLatestAlertDialog();
	}

	/** The Roles tab's "new role" button. */
	private static RoleCreateViewControl newRole(ShowPanle panel) throws Exception {
		panel.findViewById(R.id.layout_tab_role).performClick();
		// The new-role button must be visible on the Roles tab before it is tapped.
		assertTrue(panel.findViewById(R.id.imageNew).isShown());
		panel.findViewById(R.id.imageNew).performClick();
		return next(panel, RoleCreateViewControl.class);
	}

	private static Create_Head openEditor(ShowPanle panel, int sexButton) throws Exception {
		RoleCreateViewControl create = newRole(panel);
		create.findViewById(sexButton).performClick();
		return next(create, Create_Head.class);
	}

	/** Shows page i of the editor and returns its grid of parts, laid out. */
	private static GridView page(ViewPager pager, int i) throws Exception {
		pager.setCurrentItem(i);
		// The grid is the first child of page i's fragment view, and the wait lasts until it has
		// laid out at least one child.
		final GridView gv = (GridView) ((ViewGroup) ((Fragment_Adapt) pager.getAdapter()).getItem(i).getView()).getChildAt(0);
		waitFor("page " + i, () -> gv.getChildCount() > 0);
		return gv;
	}

	private static void tap(ViewPager pager, int page, String sid) throws Exception {
		GridView gv = page(pager, page);
		// Each child k is matched through its adapter position, firstVisiblePosition + k. A part
		// id that is not on screen clicks nothing, and the looper is still idled.
		for (int k = 0; k < gv.getChildCount(); k++)
			if (gv.getAdapter().getItem(gv.getFirstVisiblePosition() + k).equals(sid))
				gv.getChildAt(k).findViewById(R.id.materialItemFocus).performClick();
		shadowOf(Looper.getMainLooper()).idle();
	}

	private static void drag(View v, float dx, float dy) {
		// A down at (300, 200) and an up 100 ms later, offset by dx and dy, with no move events
		// between them.
		long t = SystemClock.uptimeMillis();
		v.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_DOWN, 300, 200, 0));
		v.dispatchTouchEvent(MotionEvent.obtain(t, t + 100, MotionEvent.ACTION_UP, 300 + dx, 200 + dy, 0));
	}

	/** Decoding from a file (MediaStore.insertImage by path), which Robolectric's ImageDecoder lacks at SDK 35. */
	@Implements(ImageDecoder.class)
	public static class FileImageDecoderShadow extends ShadowImageDecoder {
		@Implementation
		protected static ImageDecoder nCreate(FileDescriptor fd, long length, boolean animated, ImageDecoder.Source src) throws IOException {
			// The descriptor is wrapped in a stream with an 8192-byte buffer and handed to the
			// stream-based nCreate overload.
			return nCreate(new FileInputStream(fd), new byte[8192], animated, src);
		}
	}
}
