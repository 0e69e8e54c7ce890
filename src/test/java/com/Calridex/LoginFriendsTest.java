/*
 * Covers Weibo login, syncing the saved lead role, and the friends page. Tests drive real
 * activities and check SharedPreferences, the faceDetail table, files on disk and StubServer's
 * state. Most friend tests go through openFriends, which starts the app, logs in, switches to the
 * Roles tab and waits for the friend list. next follows each screen change, and resume pauses and
 * resumes a screen so its return-time reload runs.
 */
package com.Calridex;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.SharedPreferences;
import android.support.v4.view.ViewPager;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.GridView;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import com.Calridex.Util.Constant;
import com.Calridex.app.Create_Head;
import com.Calridex.app.R;
import com.Calridex.app.RoleCreateViewControlFriend;
import com.Calridex.app.ShowPanle;
import com.Calridex.app.activity.AddFriendActivity;
import com.Calridex.app.activity.LoginActivity;
import com.handmark.pulltorefresh.library.PullToRefreshListView;
import com.sina.weibo.sdk.api.share.SendMultiMessageToWeiboRequest;
import com.sina.weibo.sdk.api.share.StubWeiboShareAPI;

import java.io.File;
import java.util.List;

import org.json.JSONObject;
import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowInstrumentation;
import org.robolectric.shadows.ShadowToast;

/** Issue 7: Weibo login, restoring the saved lead role, and finding and adding Weibo friends. */
public class LoginFriendsTest extends AppTestBase {

	@Test
	public void logInRegistersUploadsFaceStoresTokensAndHidesLoginButton() throws Exception {
		ShowPanle panel = startApp();
		logIn(panel);
		// sina_access_token holds the Weibo session and access_token the app server's session; the
		// sns token must match in both files and on the server's user u1001.
		SharedPreferences sina = prefs("sina_access_token"), app = prefs("access_token");
		assertEquals("漫画测试", sina.getString("screen_name", ""));
		String snsToken = sina.getString("access_token", "");
		JSONObject state = stub.StubServer.state();
		JSONObject user = state.getJSONObject("users").getJSONObject("u1001");
		assertEquals("u1001", app.getString("userid", ""));
		assertEquals("1001", app.getString("openid", ""));
		assertEquals(snsToken, app.getString("snstoken", ""));
		assertEquals(snsToken, user.getString("snstoken"));
		// The app token must be one the stub issued. expires_in is a string of seconds, so it is
		// compared with the current milliseconds divided by 1000.
		assertTrue(state.getJSONObject("tokens").has(app.getString("token", "")));
		assertTrue(Long.parseLong(app.getString("expires_in", "0")) > System.currentTimeMillis() / 1000);
		// The lead's face went up through Qiniu as the role picture and the avatar.
		long face = new File(Constant.IMAGE_STORAGEPATH + "Cache/FaceCache.png").length();
		JSONObject role = user.getJSONObject("role");
		assertEquals("小漫", role.getString("name"));
		assertEquals("m210_201", role.getString("headwear"));
		// upload finds each URL by its path after the host, so both the role picture and the
		// avatar must have the cached face file's byte count.
		assertEquals(face, upload(state, role.getString("src")).getLong("size"));
		assertEquals(face, upload(state, user.getString("avatar")).getLong("size"));
		resume(panel);
		assertEquals(View.GONE, panel.findViewById(R.id.button_login).getVisibility());
	}

	@Test
	public void secondLoginOffersSyncAndRestoresSavedLeadRole() throws Exception {
		ShowPanle panel = startApp();
		logIn(panel);
		// Changes the local lead's name and face part so the test can tell whether the server's
		// copy, with part m200_101, replaced it.
		sql("UPDATE faceDetail SET name='改名', face=replace(face, 'm200_101', 'm200_001') WHERE islead=1");
		// Back on the offer declines it as 取消 does: the screen closes, the local lead stays.
		panel.findViewById(R.id.button_login).performClick();
		LoginActivity declined = next(panel, LoginActivity.class);
		declined.findViewById(R.id.btn_weibo_login).performClick();
		syncOffer().onBackPressed();
		waitFor("declined", () -> declined.isFinishing() && noLoading());
		assertEquals("改名", row("SELECT name FROM faceDetail WHERE islead=1")[0]);
		panel.findViewById(R.id.button_login).performClick();
		LoginActivity login = next(panel, LoginActivity.class);
		login.findViewById(R.id.btn_weibo_login).performClick();
		AlertDialog offer = syncOffer();
		// The login screen stays open while the offer shows; it closes only after a choice.
		assertFalse(login.isFinishing());
		File picture = new File(row("SELECT imgname FROM faceDetail WHERE islead=1")[0]);
		// An mtime of 0 lets the test see that the restore rewrote the picture under the same file
		// name.
		assertTrue(picture.setLastModified(0));
		offer.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
		waitFor("restore", () -> login.isFinishing());
		// The five columns come back as one flattened row, so lead[4] is imgname. face, headWear
		// and userBackground each start with the part's src path followed by a comma.
		String[] lead = row("SELECT name, face, headWear, userBackground, imgname FROM faceDetail WHERE islead=1");
		assertEquals(picture.getName(), new File(lead[4]).getName());
		assertTrue(picture.lastModified() > 0 && picture.length() > 0);
		assertEquals("小漫", lead[0]);
		assertTrue(lead[1], lead[1].startsWith(Constant.IMAGE_CREATEPATH + "src/m200_101.png,"));
		assertTrue(lead[2], lead[2].startsWith(Constant.IMAGE_CREATEPATH + "src/m210_201.png,"));
		assertTrue(lead[3], lead[3].startsWith(Constant.IMAGE_CREATEPATH + "src/m313_201.png,"));
	}

	@Test
	public void friendsPageSplitsAppUsersFromOthersAndPagesToTheEnd() throws Exception {
		AddFriendActivity friends = openFriends();
		ListView list = list(friends);
		String shown = screen(list);
		for (String nick : new String[] { "小明", "小红", "大熊", "为TA做头像" })
			assertTrue(shown, shown.contains(nick));
		// App users come first, with their server avatars and the add button.
		int members = 0;
		for (int i = 0; i < list.getChildCount(); i++) {
			View row = list.getChildAt(i);
			Button b = row.findViewById(R.id.add_friend_item_button);
			if (b != null && b.getVisibility() == View.VISIBLE && b.getText().toString().equals("添加到本地")) {
				members++;
				waitFor("avatar", () -> ((ImageView) row.findViewById(R.id.add_friend_item_image)).getDrawable() instanceof android.graphics.drawable.BitmapDrawable);
			}
		}
		// Only the children that are laid out are scanned, so exactly three members must be among
		// the visible rows.
		assertEquals(3, members);
		// Back on the screen the first page reloads into the lists shown; paging goes on there.
		resume(friends);
		waitFor("reload", () -> !ShadowDialog.getLatestDialog().isShowing());
		int count = list.getAdapter().getCount();
		// After the reload the adapter holds 22 rows. One refresh adds 4 more, and the next only
		// toasts.
		assertEquals(22, count);
		PullToRefreshListView ptr = friends.findViewById(R.id.add_friend_list);
		ptr.setRefreshing();
		waitFor("next page", () -> list.getAdapter().getCount() == count + 4);
		ptr.setRefreshing();
		waitFor("no more", () -> "没有更多了".equals(ShadowToast.getTextOfLatestToast()));
		shadowOf(android.os.Looper.getMainLooper()).idle();
		assertEquals(count + 4, list.getAdapter().getCount());
		// button throws if no row has that nick, so this proves the nick is now in the adapter.
		button(list, "朵朵");
	}

	@Test
	public void searchFindsFriendsByNickname() throws Exception {
		AddFriendActivity friends = openFriends();
		TextView search = friends.findViewById(R.id.autoCompleteTextViewSearchFriend);
		// A single character matches every nick that contains it, and the main friend frame hides
		// while the results show.
		search.setText("小");
		ListView results = friends.findViewById(R.id.listSearch);
		waitFor("results", () -> results.getChildCount() > 0);
		String shown = screen(results);
		assertTrue(shown, shown.contains("小明") && shown.contains("小红") && shown.contains("小美"));
		assertFalse(shown, shown.contains("大熊") || shown.contains("阿花"));
		assertEquals(View.GONE, friends.findViewById(R.id.flAddFriend).getVisibility());
		// The first result added greys its row; narrowed to the second, that row shows it ready to add.
		String second = ((TextView) results.getChildAt(1).findViewById(R.id.add_friend_item_name)).getText().toString();
		Button add = results.getChildAt(0).findViewById(R.id.add_friend_item_button);
		add.performClick();
		waitFor("added", () -> add.getText().toString().equals("已添加") && noLoading());
		search.setText(second);
		shadowOf(android.os.Looper.getMainLooper()).idle();
		// Narrowed to one result, the list shows only its name and the add label with the button
		// enabled, so the first result's added state does not carry over.
		assertEquals(second + "\n添加到本地\n", screen(results));
		assertTrue(results.getChildAt(0).findViewById(R.id.add_friend_item_button).isEnabled());
		search.setText("无此人");
		// Checked without idling, so the filter must update the adapter as soon as the text
		// changes.
		assertEquals(0, results.getAdapter().getCount());
		search.setText("");
		assertEquals(View.VISIBLE, friends.findViewById(R.id.flAddFriend).getVisibility());
	}

	@Test
	public void addingMemberFriendStoresTheirRole() throws Exception {
		AddFriendActivity friends = openFriends();
		Button add = button(list(friends), "小明");
		add.performClick();
		waitFor("added", () -> add.getText().toString().equals("已添加"));
		assertFalse(add.isEnabled());
		// islead 0 marks a stored friend rather than the lead; imgname and screenshot must name
		// files that are not empty.
		String[] role = row("SELECT islead, imgname, screenshot, face FROM faceDetail WHERE name='小明'");
		assertEquals("0", role[0]);
		assertTrue(new File(role[1]).length() > 0);
		assertTrue(new File(role[2]).length() > 0);
		assertTrue(role[3], role[3].startsWith(Constant.IMAGE_CREATEPATH + "src/m200_101.png,"));
		// Back on the screen, the list reloads: only the added friend's button stays off.
		resume(friends);
		waitFor("reload", () -> !ShadowDialog.getLatestDialog().isShowing());
		assertEquals("已添加", button(list(friends), "小明").getText().toString());
		for (String nick : new String[] { "小红", "大熊" })
			assertTrue(nick, button(list(friends), nick).isEnabled());
	}

	@Test
	public void makingRoleForOtherFriendSavesItAndSharesPicture() throws Exception {
		AddFriendActivity friends = openFriends();
		// A non-member's button opens the role maker. After a gender is chosen, the head editor
		// opens with the friend's name preset and sharing checked.
		button(list(friends), "阿花").performClick();
		RoleCreateViewControlFriend choose = next(friends, RoleCreateViewControlFriend.class);
		choose.findViewById(R.id.img_choiceBoy).performClick();
		Create_Head head = next(choose, Create_Head.class);
		lastPage(head);
		assertEquals("阿花", ((TextView) head.findViewById(R.id.role_name)).getText().toString());
		assertTrue(((android.widget.CheckBox) head.findViewById(R.id.cbShareToFriend)).isChecked());
		// Saving marks the friend in friend_added, stores the friend as a non-lead role, and sends
		// a Weibo share that mentions the friend and carries the picture.
		save(head);
		assertEquals("1", prefs("friend_added").getString("阿花", ""));
		assertEquals("0", row("SELECT islead FROM faceDetail WHERE name='阿花'")[0]);
		SendMultiMessageToWeiboRequest share = (SendMultiMessageToWeiboRequest) StubWeiboShareAPI.getLastRequest();
		assertTrue(share.multiMessage.textObject.text.contains("@阿花"));
		assertNotNull(share.multiMessage.imageObject.bitmap);
		resume(friends);
		waitFor("made", () -> button(list(friends), "阿花").getText().toString().equals("已为TA做头像"));
	}

	@Test
	public void friendsRoleEditorRecreatedKeepsItsPagesNameAndShare() throws Exception {
		AddFriendActivity friends = openFriends();
		button(list(friends), "阿花").performClick();
		RoleCreateViewControlFriend choose = next(friends, RoleCreateViewControlFriend.class);
		choose.findViewById(R.id.img_choiceBoy).performClick();
		// The controller is kept so the same activity can be recreated twice.
		ActivityController<Create_Head> c = Robolectric.buildActivity(Create_Head.class, shadowOf(choose).getNextStartedActivity()).setup();
		// Recreated by the system (another configuration, or the process restored) on a parts page, then on the last.
		((ViewPager) c.recreate().get().findViewById(R.id.rolePage)).setCurrentItem(1);
		// The pager shows the pages restored from the saved state, found by the pager's own tags.
		View page = c.get().getSupportFragmentManager().findFragmentByTag("android:switcher:" + R.id.rolePage + ":1").getView();
		// The page was found by the tag that FragmentPagerAdapter gives it. Its first child is the
		// hair grid, whose items are material ids starting with m201_.
		GridView hair = (GridView) ((ViewGroup) page).getChildAt(0);
		waitFor("hair page", () -> hair.getChildCount() > 0);
		assertTrue(hair.getAdapter().getItem(0).toString().startsWith("m201_"));
		lastPage(c.get());
		// After the second recreation the name stays filled with the friend and disabled, and
		// sharing stays checked.
		Create_Head head = c.recreate().get();
		lastPage(head);
		TextView name = (TextView) head.findViewById(R.id.role_name);
		assertEquals("阿花", name.getText().toString());
		assertFalse(name.isEnabled());
		assertTrue(((android.widget.CheckBox) head.findViewById(R.id.cbShareToFriend)).isChecked());
		save(head);
		assertEquals("1", prefs("friend_added").getString("阿花", ""));
		SendMultiMessageToWeiboRequest share = (SendMultiMessageToWeiboRequest) StubWeiboShareAPI.getLastRequest();
		assertTrue(share.multiMessage.textObject.text.contains("@阿花"));
	}

	@Test
	public void expiredWeiboTokenOffersNewLoginOnFriendsPage() throws Exception {
		ShowPanle panel = startApp();
		logIn(panel);
		stub.StubServer.expireWeiboTokens();
		// As after the token's time has run out on the device too.
		prefs("sina_access_token").edit().putLong("expires_in", System.currentTimeMillis() - 1000).commit();
		panel.findViewById(R.id.layout_tab_role).performClick();
		// The Roles tab's own loading dialog closes before a user can tap the friends button.
		waitFor("roles loaded", AppTestBase::noLoading);
		panel.findViewById(R.id.button_addfriend).performClick();
		AddFriendActivity friends = next(panel, AddFriendActivity.class);
		AlertDialog dialog = null;
		// Several dialogs may be on record, so the loop keeps the showing alert whose title is the
		// expiry one.
		for (android.app.Dialog d : ShadowDialog.getShownDialogs())
			if (d instanceof AlertDialog && d.isShowing() && "资料过期".equals(String.valueOf(shadowOf((AlertDialog) d).getTitle())))
				dialog = (AlertDialog) d;
		assertNotNull(dialog);
		assertTrue(noLoading());
		// No loading dialog and an empty list: the page asks for login before it loads any
		// friends.
		assertEquals(0, list(friends).getCount());
		dialog.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
		LoginActivity login = next(friends, LoginActivity.class);
		login.findViewById(R.id.btn_weibo_login).performClick();
		// Declining the sync offer keeps the local lead and still completes the login.
		syncOffer().getButton(DialogInterface.BUTTON_NEGATIVE).performClick();
		waitFor("login", () -> login.isFinishing());
		resume(friends);
		waitFor("friends", () -> screen(list(friends)).contains("小明"));
	}

	private static AddFriendActivity openFriends() throws Exception {
		ShowPanle panel = startApp();
		logIn(panel);
		panel.findViewById(R.id.layout_tab_role).performClick();
		assertEquals(View.VISIBLE, panel.findViewById(R.id.button_addfriend).getVisibility());
		panel.findViewById(R.id.button_addfriend).performClick();
		AddFriendActivity friends = next(panel, AddFriendActivity.class);
		waitFor("friends", () -> screen(list(friends)).contains("小明"));
		return friends;
	}

	/** The dialog offering to sync the role saved on the server, once it shows. */
	private static AlertDialog syncOffer() throws Exception {
		// Polls until the latest alert is showing with the sync title; the reference is read again
		// on return.
		waitFor("sync offer", () -> ShadowAlertDialog.getLatestAlertDialog() != null && ShadowAlertDialog.getLatestAlertDialog().isShowing()
				&& "是否同步云端角色信息".equals(String.valueOf(shadowOf(ShadowAlertDialog.getLatestAlertDialog()).getTitle())));
		return ShadowAlertDialog.getLatestAlertDialog();
	}

	private static ListView list(AddFriendActivity a) {
		return ((PullToRefreshListView) a.findViewById(R.id.add_friend_list)).getRefreshableView();
	}

	/** The row button of the friend with that nick, scrolled into view. */
	private static Button button(ListView list, String nick) throws Exception {
		for (int i = 0; i < list.getAdapter().getCount(); i++) {
			Object item = list.getAdapter().getItem(i);
			if (((com.Calridex.app.item.AddFriendItem) item).getNick().equals(nick)) {
				// setSelection plus an idle lays the row out so that getChildAt can reach it; the
				// cast assumes the adapter holds AddFriendItem.
				list.setSelection(i);
				shadowOf(android.os.Looper.getMainLooper()).idle();
				View row = list.getChildAt(i - list.getFirstVisiblePosition());
				return row.findViewById(R.id.add_friend_item_button);
			}
		}
		throw new AssertionError("no row for " + nick);
	}

	private static void resume(Activity a) {
		ShadowInstrumentation.getInstrumentation().callActivityOnPause(a);
		ShadowInstrumentation.getInstrumentation().callActivityOnResume(a);
	}

	private static SharedPreferences prefs(String name) {
		return RuntimeEnvironment.getApplication().getSharedPreferences(name, 0);
	}

	/** The upload record of a file URL on the Qiniu stand-in's host. */
	private static JSONObject upload(JSONObject state, String url) throws Exception {
		// The key is what follows the ".example/" marker, whose 9 characters are skipped.
		return state.getJSONObject("uploads").getJSONObject(url.substring(url.indexOf(".example/") + 9));
	}

	private static String[] row(String sql) {
		List<String> cells = sql(sql);
		// Fails with the query text when no cells come back.
		assertTrue(sql, !cells.isEmpty());
		return cells.toArray(new String[0]);
	}
}
