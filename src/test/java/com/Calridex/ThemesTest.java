/*
 * Drives the Themes tab of ShowPanle, the ThemesActivity lists it opens and the
 * SearchSceneActivity search under Robolectric, checking views and started intents against the
 * seed state of stub.StubServer. Each test starts the app with startApp or panel and opens the tab
 * with themesTab, which waits for the banner pager and the last section. It then either taps views
 * and reads the queued started intent, or builds the started activity with next and reads its list
 * through ids. Pictures, the banner's turning and pull-up paging are awaited with waitFor rather
 * than read at once.
 */
package com.Calridex;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Intent;
import android.graphics.drawable.BitmapDrawable;
import android.support.v4.view.ViewPager;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import com.Calridex.Util.Tools;
import com.Calridex.app.MainActivity;
import com.Calridex.app.R;
import com.Calridex.app.ShowPanle;
import com.Calridex.app.activity.SearchSceneActivity;
import com.Calridex.app.activity.ShareActivity;
import com.Calridex.app.activity.ThemesActivity;
import com.Calridex.app.item.HomeListItem;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONObject;
import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

/** Issue 4: the Themes tab, the theme and section lists (ThemesActivity) and the search. */
public class ThemesTest extends AppTestBase {

	/**
	 * Five rows of three: the name part of the section's view ids (tvChoiceness1, ivChoicenessBg1,
	 * layoutChoiceness), the section key used in the seed and as the themesType extra, and the
	 * display name sent as themeName. Loops step s by 3, so SECTIONS[s + 1] and SECTIONS[s + 2]
	 * are that row's key and name.
	 */
	private static final String[] SECTIONS = { "Choiceness", "recommend", "编辑精选", "Favorate", "like", "大家最爱", "Hot", "reply",
			"大家热议", "BestMonth", "monthbest", "本月最佳", "Original", "original", "原创精选" };

	@Test
	public void themesTabShowsTurningBannerAndFiveSectionsWithRolePictures() throws Exception {
		final ShowPanle panel = themesTab(startApp());
		final ViewPager pager = (ViewPager) panel.findViewById(R.id.vpTheme);
		JSONObject seed = stub.StubServer.state();
		// For each of the five sections, views numbered 1 and 2 must show the seed section's
		// entries 0 and 1 (n - 1).
		for (int s = 0; s < SECTIONS.length; s += 3)
			for (int n = 1; n <= 2; n++) {
				JSONObject p = pkg(seed, seed.getJSONObject("sections").getJSONArray(SECTIONS[s + 1]).getString(n - 1));
				// The seed description's # and * marks stand for the lead and the costar, so "#和*"
				// is expected on screen as "小漫和小画".
				assertEquals(p.getString("description").replace("#", "小漫").replace("*", "小画"),
						((TextView) view(panel, "tv" + SECTIONS[s] + n)).getText().toString());
				final ImageView bg = (ImageView) view(panel, "iv" + SECTIONS[s] + "Bg" + n);
				final ImageView role = (ImageView) view(panel, "iv" + SECTIONS[s] + "Role" + n);
				waitFor("background and role picture", () -> bg.getDrawable() instanceof BitmapDrawable
						&& role.getDrawable() instanceof BitmapDrawable);
				// The rendered picture is named id_leader.png, or id_leader_support.png for type
				// "2" packages (package 104 gives 104_<MD5Leader>_<MD5Support>.png); the stub
				// server's renders record must hold that name.
				String name = p.getString("_id") + "_" + Tools.MD5Leader + (p.getString("type").equals("2") ? "_" + Tools.MD5Support : "") + ".png";
				assertTrue(name, stub.StubServer.state().getJSONArray("renders").toString().contains(name));
			}
		// The banner has three pages; it must reach page 2 and then wrap back to page 0 by itself
		// within 5000 ms, timed from when page 2 was seen.
		waitFor("banner on its last page", () -> pager.getCurrentItem() == 2);
		long t = System.currentTimeMillis();
		waitFor("banner back on its first page", () -> pager.getCurrentItem() == 0);
		assertTrue("turned back after " + (System.currentTimeMillis() - t) + " ms", System.currentTimeMillis() - t < 5000);
	}

	@Test
	public void tapsOpenThemeListsAndShareWithTheirExtras() throws Exception {
		// Keeps the controller so the test can run ShowPanle through stop and restart below.
		ActivityController<ShowPanle> c = panel();
		ShowPanle panel = themesTab(c.get());
		JSONObject seed = stub.StubServer.state();
		tapBanners(panel, seed);
		// back on the tab (onStart again) the banner keeps one page a theme
		c.pause().stop().restart().start().resume();
		// themesTab asserts again that the adapter has exactly 3 pages, so a restart that added
		// pages would fail here.
		themesTab(panel);
		tapBanners(panel, seed);
		// Each section header opens the list with the section key, its display name and
		// isThemeOrSearch true; getNextStartedActivity removes each intent, so the next click
		// reads its own.
		for (int s = 0; s < SECTIONS.length; s += 3) {
			view(panel, "layout" + SECTIONS[s]).performClick();
			Intent i = shadowOf(panel).getNextStartedActivity();
			assertEquals(SECTIONS[s + 1], i.getStringExtra("themesType"));
			assertEquals(SECTIONS[s + 2], i.getStringExtra("themeName"));
			assertTrue(i.getBooleanExtra("isThemeOrSearch", false));
		}
		// layoutFavorate2 is the Favorate section's second package, which the section list test
		// below shows to be 104; it is of type 2, so bitmapPath carries both role hashes and the
		// description has the names filled in.
		panel.findViewById(R.id.layoutFavorate2).performClick();
		// Peeking leaves the intent queued, so the following next call still finds it and opens
		// ShareActivity.
		Intent i = shadowOf(panel).peekNextStartedActivity();
		assertEquals("104", i.getStringExtra("packageID"));
		assertEquals("2", i.getStringExtra("type"));
		assertEquals("http://img.comics.example/bg/104.png", i.getStringExtra("bitmapPathBg"));
		assertEquals("http://img3.package.example/104_" + Tools.MD5Leader + "_" + Tools.MD5Support + ".png", i.getStringExtra("bitmapPath"));
		assertEquals("小漫把小画的作业借去抄，结果被老师抓到。", i.getStringExtra("description"));
		final ShareActivity share = next(panel, ShareActivity.class);
		waitFor("description", () -> screen(share.getWindow().getDecorView()).contains("小漫把小画的作业借去抄"));
	}

	@Test
	public void themesActivityListsAThemesAndASectionsPackages() throws Exception {
		ShowPanle panel = themesTab(startApp());
		ViewPager pager = (ViewPager) panel.findViewById(R.id.vpTheme);
		String id = null;
		// Pages are tapped from k = 0 until one opens theme t1; other themes' intents are removed,
		// t1's is only peeked so next can open it. If no page opens t1, getChildAt returns null
		// and the test fails.
		for (int k = 0; id == null || !id.equals("t1"); k++) {
			pager.getChildAt(k).performClick();
			id = shadowOf(panel).peekNextStartedActivity().getStringExtra("themeID");
			if (!id.equals("t1"))
				shadowOf(panel).getNextStartedActivity();
		}
		ThemesActivity theme = next(panel, ThemesActivity.class);
		assertEquals("[101, 103, 109]", ids(theme, 3).toString());
		assertEquals("上班族的一天", ((TextView) theme.findViewById(R.id.text_title)).getText().toString());
		// The Favorate header opens a section list, not a theme list; it must hold exactly the
		// seed's two packages in order.
		panel.findViewById(R.id.layoutFavorate).performClick();
		ThemesActivity section = next(panel, ThemesActivity.class);
		assertEquals("[102, 104]", ids(section, 2).toString());
		assertTrue(screen(section.getWindow().getDecorView()).contains("小漫和小画在教室里抢最后一块蛋糕。"));
	}

	@Test
	public void searchByEveryMoodAndSceneButton() throws Exception {
		SearchSceneActivity search = search();
		JSONArray packages = stub.StubServer.state().getJSONArray("packages");
		// The first six buttons search by mood and use their own label as the mood value; the
		// other twelve search by scene type, where button b stands for scenetype b - 5, so
		// btnSingle (b = 6) is "1" and btnMindset (b = 17) is "12".
		String[] buttons = { "btnHappy", "btnSad", "btnAngry", "btnNerds", "btnSurprised", "btnHandsome", "btnSingle", "btnDouble", "btnHome",
				"btnSchool", "btnWork", "btnPublic", "btnOutside", "btnSport", "btnTraffic", "btnFantasy", "btnEmotion", "btnMindset" };
		String[] scenes = search.getResources().getStringArray(R.array.array_scene);
		for (int b = 0; b < buttons.length; b++) {
			view(search, buttons[b]).performClick();
			ThemesActivity list = next(search, ThemesActivity.class);
			String key = b < 6 ? ((TextView) view(search, buttons[b])).getText().toString() : String.valueOf(b - 5);
			List<String> expected = new ArrayList<String>();
			// Expected ids keep the seed's order, so the list must show the server's matches in
			// that order and no others.
			for (int k = 0; k < packages.length(); k++)
				if (packages.getJSONObject(k).getString(b < 6 ? "mood" : "scenetype").equals(key))
					expected.add(packages.getJSONObject(k).getString("_id"));
			assertEquals(buttons[b], expected.toString(), ids(list, expected.size()).toString());
			// A scene list's title comes from array_scene at b - 6, so btnSingle shows scenes[0].
			assertEquals(b < 6 ? key : scenes[b - 6], ((TextView) list.findViewById(R.id.text_title)).getText().toString());
		}
	}

	@Test
	public void searchByTextPullsUpOlderResultsAndSaysWhenNothingIsFound() throws Exception {
		SearchSceneActivity search = search();
		((EditText) search.findViewById(R.id.editTextSearchPackage)).setText("#");
		search.findViewById(R.id.buttonSearch).performClick();
		ThemesActivity list = next(search, ThemesActivity.class);
		// The first page holds ten packages, 101 to 110; each pull-up asks for more, the first
		// adding the last two.
		assertEquals("[101, 102, 103, 104, 105, 106, 107, 108, 109, 110]", ids(list, 10).toString());
		ThemesActivity.pullToRefreshListView.setRefreshing();
		assertEquals(12, ids(list, 12).size());
		// The stub list drops setRefreshing while a refresh is still open, so this second call is
		// only heard if the activity called onRefreshComplete after the first; it finds nothing,
		// the list stays at 12 and a toast says so.
		ThemesActivity.pullToRefreshListView.setRefreshing();
		waitFor("no more toast", () -> "已经没有更多场景了".equals(ShadowToast.getTextOfLatestToast()));
		assertEquals(12, ids(list, 12).size());

		((EditText) search.findViewById(R.id.editTextSearchPackage)).setText("没有这种场景");
		search.findViewById(R.id.buttonSearch).performClick();
		final ThemesActivity none = next(search, ThemesActivity.class);
		waitFor("no data dialog", () -> ShadowAlertDialog.getLatestAlertDialog() != null
				&& "没有找到呢".equals(shadowOf(ShadowAlertDialog.getLatestAlertDialog()).getMessage().toString()));
		// Dismissed with back, a pull-up looks again and says so again.
		final AlertDialog first = ShadowAlertDialog.getLatestAlertDialog();
		first.onBackPressed();
		ThemesActivity.pullToRefreshListView.setRefreshing();
		// The dialog must be a new one, not first, so the pull-up really searched again instead of
		// the old dialog being found.
		waitFor("no data dialog again", () -> ShadowAlertDialog.getLatestAlertDialog() != first
				&& "没有找到呢".equals(shadowOf(ShadowAlertDialog.getLatestAlertDialog()).getMessage().toString()));
		// The positive button must finish the empty result list.
		ShadowAlertDialog.getLatestAlertDialog().getButton(AlertDialog.BUTTON_POSITIVE).performClick();
		waitFor("closed", () -> none.isFinishing());
	}

	/** Coming back after the support role changed reloads the list instead of adding to it. */
	@Test
	public void roleChangeWhileAwayReloadsTheSectionList() throws Exception {
		ShowPanle panel = themesTab(startApp());
		panel.findViewById(R.id.layoutFavorate).performClick();
		// The list is built from the started intent with its own controller, so the test can stop
		// and restart it while away.
		ActivityController<ThemesActivity> c = Robolectric.buildActivity(ThemesActivity.class, shadowOf(panel).getNextStartedActivity()).setup();
		assertEquals(2, ids(c.get(), 2).size());
		c.pause().stop();
		// The new support roleId is written while the list is stopped; on return the list must
		// show a loading dialog titled get_new_data and then hold the same two packages, not four
		// as it would if the reload were added to the old rows.
		panel.getSharedPreferences("support_role_info", 0).edit().putString("roleId", "3").commit();
		c.restart().start().resume();
		final android.app.Dialog loading = ShadowDialog.getLatestDialog();
		assertEquals(c.get().getString(R.string.get_new_data), shadowOf(loading).getTitle().toString());
		waitFor("reloaded", () -> !loading.isShowing());
		assertEquals("[102, 104]", ids(c.get(), 2).toString());
	}

	// ---- helpers ----

	private static ActivityController<ShowPanle> panel() throws Exception {
		// Returns the controller, not the activity, so a test can drive ShowPanle's lifecycle; it
		// waits until MainActivity has started ShowPanle and builds it from that intent.
		final MainActivity main = Robolectric.buildActivity(MainActivity.class).setup().get();
		waitFor("ShowPanle", () -> shadowOf(main).peekNextStartedActivity() != null);
		return Robolectric.buildActivity(ShowPanle.class, shadowOf(main).getNextStartedActivity()).setup();
	}

	/** Opens the Themes tab and waits for its banner and sections. */
	private static ShowPanle themesTab(final ShowPanle panel) throws Exception {
		panel.findViewById(R.id.layout_tab_topic).performClick();
		// Ready once the pager has child views and tvOriginal2, the last section's second
		// description, has text; the assert then fixes the banner at three pages.
		waitFor("themes tab", () -> panel.findViewById(R.id.vpTheme) != null && ((ViewPager) panel.findViewById(R.id.vpTheme)).getChildCount() > 0
				&& ((TextView) panel.findViewById(R.id.tvOriginal2)).getText().length() > 0);
		assertEquals(3, ((ViewPager) panel.findViewById(R.id.vpTheme)).getAdapter().getCount());
		return panel;
	}

	/** Taps every banner page shown and checks the theme it opens. */
	private static void tapBanners(ShowPanle panel, JSONObject seed) throws Exception {
		ViewPager pager = (ViewPager) panel.findViewById(R.id.vpTheme);
		// Only pages the pager has created as child views are tapped, not every page of the
		// adapter.
		for (int k = 0; k < pager.getChildCount(); k++) {
			pager.getChildAt(k).performClick();
			Intent i = shadowOf(panel).getNextStartedActivity();
			assertEquals(ThemesActivity.class.getName(), i.getComponent().getClassName());
			JSONArray themes = seed.getJSONArray("themes");
			String name = null;
			// name stays null when the themeID is not in the seed, and the assert then fails
			// unless themeName is null too.
			for (int t = 0; t < themes.length(); t++)
				if (themes.getJSONObject(t).getString("_id").equals(i.getStringExtra("themeID")))
					name = themes.getJSONObject(t).getString("name");
			assertEquals(name, i.getStringExtra("themeName"));
			assertTrue(i.getBooleanExtra("isThemeOrSearch", false));
		}
	}

	private static SearchSceneActivity search() throws Exception {
		ShowPanle panel = startApp();
		panel.findViewById(R.id.imageSceneSearch).performClick();
		return next(panel, SearchSceneActivity.class);
	}

	/** The package ids the list shows, once it holds count of them. */
	private static List<String> ids(Activity a, final int count) throws Exception {
		final ListView lv = ((com.handmark.pulltorefresh.library.PullToRefreshListView) a.findViewById(R.id.pullToRefreshListView))
				.getRefreshableView();
		// The count must equal count exactly, so a list that grows past it keeps the wait going
		// until waitFor gives up.
		waitFor(count + " packages listed", () -> lv.getAdapter() != null && lv.getAdapter().getCount() == count);
		List<String> ids = new ArrayList<String>();
		for (int k = 0; k < count; k++)
			ids.add(((HomeListItem) lv.getAdapter().getItem(k)).getId());
		return ids;
	}

	private static android.view.View view(Activity a, String id) {
		// Finds a view by the name of its id, as built from SECTIONS and the button names; an
		// unknown name gives id 0 from getIdentifier.
		return a.findViewById(a.getResources().getIdentifier(id, "id", a.getPackageName()));
	}

	private static JSONObject pkg(JSONObject seed, String id) throws Exception {
		JSONArray a = seed.getJSONArray("packages");
		for (int k = 0; k < a.length(); k++)
			if (a.getJSONObject(k).getString("_id").equals(id))
				return a.getJSONObject(k);
		// A missing id gives null, which makes the caller's getString throw.
		return null;
	}
}
