/*
 * Robolectric tests for screens that are opened straight from an Intent: both scene screens, the
 * expression editor, the package list for a theme or a search, and the platform-binding screen.
 * Each test calls startApp() before building its activity. The pagination test is the exception:
 * it publishes packages to the stub server before startApp(). Tests then wait with waitFor until
 * background loads fill the views. They check the view tree through views(), layers() and sizes(),
 * saved works through sql() and works(), and shares through umeng(). The ThemesContentActivity
 * checks read that class's static pullToRefreshListView and mData, so they only ever see the
 * activity built last.
 */
package com.Calridex;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.Drawable;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.EditText;
import android.widget.GridView;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.Switch;
import android.widget.TextView;

import com.Calridex.Util.Constant;
import com.Calridex.Util.WebUtil;
import com.Calridex.app.Activity_Binding;
import com.Calridex.app.R;
import com.Calridex.app.SceneActivity;
import com.Calridex.app.SceneEditActivity;
import com.Calridex.app.ShareDescriptionActivity;
import com.Calridex.app.activity.SceneActivityNew;
import com.Calridex.app.activity.ThemesContentActivity;
import com.umeng.socialize.bean.SHARE_MEDIA;

import java.io.File;
import java.util.ArrayList;
import java.util.Collections;
import java.util.HashSet;
import java.util.List;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

/** The screens that no other screen opens, each started by an Intent with the extras its code reads. */
public class SceneScreensTest extends AppTestBase {

	/**
	 * Sets the extras the scene screens read. packageId and packageSid go in as given. description
	 * goes through WebUtil.replactDescription first, so the screen gets whatever that returns and
	 * not the raw pattern.
	 */
	private static Intent scene(Class<?> type, String id, String sid, String description) {
		return new Intent(RuntimeEnvironment.getApplication(), type).putExtra("packageId", id)
				.putExtra("packageSid", sid).putExtra("description", WebUtil.replactDescription(description));
	}

	/**
	 * Collects matching views depth-first in pre-order, starting with the root itself. Children
	 * are visited by index, so in a layered frame the bottom layer comes first. The isInstance
	 * check is what makes the unchecked cast hold. A leaf yields one element if it matches and
	 * none if it doesn't.
	 */
	@SuppressWarnings("unchecked")
	private static <T extends View> List<T> views(View v, Class<T> type) {
		List<T> found = new ArrayList<T>();
		if (type.isInstance(v))
			found.add((T) v);
		if (v instanceof ViewGroup)
			for (int i = 0; i < ((ViewGroup) v).getChildCount(); i++)
				found.addAll(views(((ViewGroup) v).getChildAt(i), type));
		return found;
	}

	/**
	 * sql flattens the selected columns into one list, so r.get(0) is the first row's src and
	 * r.get(1) its description. The description is returned only if the picture at src has
	 * non-zero length, which is also the case for a missing file. Otherwise the result is null, so
	 * a work saved without its image fails the caller's assertEquals.
	 */
	private static String works(String packageId) {
		List<String> r = sql("select src, description from sceneShare where sid=?", packageId);
		return !r.isEmpty() && new File(r.get(0)).length() > 0 ? r.get(1) : null;
	}

	/** The pictures of the scene's layers, bottom to top (null for a layer without one). */
	private static List<Bitmap> layers(View root) {
		// The scene frame is taken to be the ImageView parent with the most children. The
		// comparison is strict, so on a tie the first parent found in traversal order wins. With
		// no ImageView under root, scene stays null and the loop below throws
		// NullPointerException.
		ViewGroup scene = null;
		for (ImageView v : views(root, ImageView.class))
			if (scene == null || ((ViewGroup) v.getParent()).getChildCount() > scene.getChildCount())
				scene = (ViewGroup) v.getParent();
		List<Bitmap> layers = new ArrayList<Bitmap>();
		// Every child is cast to ImageView, so the frame must hold only ImageViews. A drawable
		// that is not a BitmapDrawable, null included, is recorded as a null layer.
		for (int i = 0; i < scene.getChildCount(); i++) {
			Drawable d = ((ImageView) scene.getChildAt(i)).getDrawable();
			layers.add(d instanceof BitmapDrawable ? ((BitmapDrawable) d).getBitmap() : null);
		}
		return layers;
	}

	/**
	 * Writes each layer as " WxH", or " -" for null, and every entry carries a leading space. For
	 * example, two 720x540 layers and an empty one give " 720x540 720x540 -", the form used by the
	 * expected strings.
	 */
	private static String sizes(List<Bitmap> layers) {
		StringBuilder s = new StringBuilder();
		for (Bitmap b : layers)
			s.append(b == null ? " -" : " " + b.getWidth() + "x" + b.getHeight());
		return s.toString();
	}

	@Test
	public void sceneActivityComposesTwoRoleSceneSwapsCostarAndShares() throws Exception {
		startApp();
		// The controller is kept so that the end of the test can drive pause, stop and destroy on
		// this same instance.
		ActivityController<SceneActivity> c = Robolectric.buildActivity(SceneActivity.class, scene(SceneActivity.class, "102", "m401_202", "#和*一起看电影。")).setup();
		final SceneActivity a = c.get();
		final View root = a.getWindow().getDecorView();
		waitFor("scene", () -> screen(root).contains("小漫和小画一起看电影。"));
		// 24 in the scene (2 back-hair holders, 2 bodies, 2 face layers, 2 faces with their 8 parts
		// each) and 9 around it; a part parser that took screenshot or userBackground for a part adds more.
		assertEquals(33, views(root, ImageView.class).size());
		// The role strip lists the user's roles, lead first; picking the lead as co-star swaps the name.
		ViewGroup strip = (ViewGroup) ((ViewGroup) ((ViewGroup) a.findViewById(android.R.id.content)).getChildAt(0)).getChildAt(1);
		// The strip is reached by child position under the content view, not by id, so it depends
		// on the layout's order.
		assertEquals(2, views(strip, ImageView.class).size());
		// Bottom to top: 2 back-hair holders, 2 bodies, then each role's face under its 8 parts (front
		// hair, eyes, brows, nose, mouth, detail, glasses, headwear) and an empty face layer.
		String role = " 101x113 720x540 62x15 68x7 9x12 28x9 79x23 73x23 68x28 -", scene = " 720x540 720x540 124x191 124x191" + role + role;
		List<Bitmap> before = layers(root);
		assertEquals(scene, sizes(before));
		// Child 1 of the strip is the support role. Sizes stay the same after the swap, so a
		// change only shows up as new Bitmap objects.
		strip.getChildAt(1).performClick();
		List<Bitmap> after = layers(root);
		assertEquals(scene, sizes(after));
		// The support as co-star redraws its back hair, body, face and 7 parts (the mouth is the scene's).
		int changed = 0;
		// Layers are compared by object identity, not content, so a redrawn picture of the same
		// size still counts as changed.
		for (int i = 0; i < before.size(); i++)
			if (before.get(i) != after.get(i))
				changed++;
		assertEquals(10, changed);
		// Child 0 is the lead. Picking it as co-star puts the lead's name in both name slots of
		// the caption.
		strip.getChildAt(0).performClick();
		assertTrue(screen(root).contains("小漫和小漫一起看电影。"));
		// The share button is found by its label, not an id, and every button with that label is
		// clicked.
		for (Button b : views(root, Button.class))
			if (b.getText().toString().equals(a.getString(R.string.share)))
				b.performClick();
		assertEquals("小漫和小漫一起看电影。", umeng().getShareContent());
		assertEquals("小漫和小漫一起看电影。", works("102"));
		// Leaving the screen releases every layer's picture, both roles' parts included.
		List<Bitmap> shown = layers(root);
		c.pause().stop().destroy();
		int kept = 0;
		for (Bitmap b : shown)
			if (b != null && !b.isRecycled())
				kept++;
		// Null layers, such as the empty face layers, are skipped. Every other layer must have
		// been recycled.
		assertEquals(0, kept);
	}

	@Test
	public void sceneActivityNewComposesSceneShowsCommentCountAndShares() throws Exception {
		startApp();
		final SceneActivityNew a = Robolectric.buildActivity(SceneActivityNew.class, scene(SceneActivityNew.class, "101", "m401_201", "#在公园里散步。")).setup().get();
		// Waits for the loading dialog to close and the caption to be filled.
		waitFor("comments and scene", () -> !ShadowDialog.getLatestDialog().isShowing()
				&& ((TextView) a.findViewById(R.id.editText_textView)).getText().length() > 0);
		final View root = a.getWindow().getDecorView();
		// The comment count arrives separately from the scene, so it gets its own wait.
		waitFor("comment count", () -> "2".equals(((TextView) a.findViewById(R.id.tvCommentCount)).getText().toString()));
		assertTrue(((ImageView) a.findViewById(R.id.imgeView_leadingrole)).getDrawable() != null);
		// A caption edit keeps the comment count, and the work keeps the edited caption.
		a.findViewById(R.id.shareEditIconImg).performClick();
		ShareDescriptionActivity edit = next(a, ShareDescriptionActivity.class);
		((EditText) edit.findViewById(R.id.editDescription)).setText("小漫在公园里跑步。");
		edit.findViewById(R.id.btnDescriptionOk).performClick();
		// Robolectric doesn't deliver the editor's result by itself. receiveResult passes its code
		// and Intent back as onActivityResult would, and the count is checked after that.
		shadowOf(a).receiveResult(edit.getIntent(), shadowOf(edit).getResultCode(), shadowOf(edit).getResultIntent());
		assertEquals("2", ((TextView) a.findViewById(R.id.tvCommentCount)).getText().toString());
		// Background and overlay, the prop, a back-hair holder, the body, the face layer, the lead's face and 8 parts.
		assertEquals(15, views(a.findViewById(R.id.scenerel), ImageView.class).size());
		a.findViewById(R.id.imgBtn).performClick();
		assertEquals("小漫在公园里跑步。", works("101"));
		// With no scene picture in hand (nowifi.png), the elements, the lead and the caption still come.
		final SceneActivityNew n = Robolectric.buildActivity(SceneActivityNew.class, scene(SceneActivityNew.class, "101", "", "#在公园里散步。")).setup().get();
		waitFor("scene without its picture", () -> noLoading() && ((TextView) n.findViewById(R.id.editText_textView)).getText().length() > 0);
		assertEquals(15, views(n.findViewById(R.id.scenerel), ImageView.class).size());
	}

	@Test
	public void sceneEditOffersExpressionsAndReturnsTheChoice() throws Exception {
		startApp();
		// The second expression changes the brows alone.
		sql("update Material set mPid='34' where mSid='m036_212'");
		Intent i = scene(SceneEditActivity.class, "102", "m401_202", "#和*一起看电影。").putExtra("scenescale", 1.125f).putExtra("roleId", "2");
		final SceneEditActivity a = Robolectric.buildActivity(SceneEditActivity.class, i).setup().get();
		final View root = a.getWindow().getDecorView();
		waitFor("expressions", () -> !views(root, GridView.class).isEmpty());
		GridView grid = views(root, GridView.class).get(0);
		// populateItems makes the grid create its child views, so getChildAt(1) below isn't null.
		shadowOf(grid).populateItems();
		assertEquals(2, grid.getAdapter().getCount());
		// Two roles: the right icon picks role 2 for the expression.
		((ViewGroup) grid.getParent()).getChildAt(3).performClick();
		grid.getChildAt(1).findViewById(R.id.materialItem).performClick();
		a.findViewById(R.id.imageComplete).performClick();
		// The screen finishes with code 0 and still attaches the choice to the result Intent, and
		// both facts are pinned here.
		assertEquals(0, shadowOf(a).getResultCode());
		Intent r = shadowOf(a).getResultIntent();
		assertEquals("m033_202", r.getStringExtra("expressionSid"));
		// The list's four strings print as "[, , 2, m033_202]". The first two are empty, then come
		// the role id and the expression sid.
		assertEquals("[, , 2, m033_202]", r.getStringArrayListExtra("roleExpression").toString());
		assertEquals("2", r.getStringExtra("selectRoleId"));
		assertTrue(a.isFinishing());
	}

	/** Starts ThemesContentActivity and waits until its list holds the given packages, each drawn locally. */
	private static ThemesContentActivity themesContent(Intent i, String... ids) throws Exception {
		// The class is set here, so callers only supply the extras.
		ThemesContentActivity a = Robolectric.buildActivity(ThemesContentActivity.class,
				i.setClass(RuntimeEnvironment.getApplication(), ThemesContentActivity.class)).setup().get();
		// The static field holds the list of the most recently created ThemesContentActivity.
		final ListView list = ThemesContentActivity.pullToRefreshListView.getRefreshableView();
		waitFor("packages", () -> list.getAdapter().getCount() > 0);
		shadowOf(list).populateItems();
		assertEquals(ids.length, list.getAdapter().getCount());
		for (String id : ids)
			assertTrue(id, new File(Constant.IMAGE_CREATEPATH + "sceneTemp/" + id + ".png").length() > 0);
		return a;
	}

	@Test
	public void themesContentListsThemePackagesDrawnLocally() throws Exception {
		startApp();
		ThemesContentActivity a = themesContent(new Intent().putExtra("themeID", "t1").putExtra("themeName", "上班族的一天"), "101", "103", "109");
		ListView list = ThemesContentActivity.pullToRefreshListView.getRefreshableView();
		assertTrue(screen(list).contains("小漫今天又睡过头了"));
		// A row's share button opens the scene screen with that package.
		final String first = ((TextView) list.findViewById(R.id.sceneDescription)).getText().toString();
		list.findViewById(R.id.sceneShare).performClick();
		final SceneActivity s = next(a, SceneActivity.class);
		waitFor("scene", () -> screen(s.getWindow().getDecorView()).contains(first));
	}

	@Test
	public void themesContentPullsUpThroughEveryPackageOfThemeThenSaysNoMore() throws Exception {
		// The nine published packages plus the theme's 3 existing ones make 12.
		for (int i = 1; i <= 9; i++)
			stub.StubServer.publish("700" + i, "101"); // theme t1 now holds 12 packages
		Thread.sleep(1000); // the screen asks for packages online before it opens
		startApp();
		Robolectric.buildActivity(ThemesContentActivity.class, new Intent(RuntimeEnvironment.getApplication(), ThemesContentActivity.class)
				.putExtra("themeID", "t1").putExtra("themeName", "上班族的一天")).setup();
		final ListView list = ThemesContentActivity.pullToRefreshListView.getRefreshableView();
		waitFor("3 rows", () -> list.getAdapter().getCount() == 3);
		// -1 never equals a row count, so the last wait ends only when the no-more toast appears.
		for (final int n : new int[] { 6, 9, 10, 12, -1 }) // then, -1, until it says there are no more
			waitFor(n + " rows", () -> {
				if (list.getAdapter().getCount() == n || "已经没有更多场景了".equals(ShadowToast.getTextOfLatestToast()))
					return true;
				// Called on every poll. Requests made while a pull is still running have no
				// visible effect here, and the list only grows after one of them is taken.
				ThemesContentActivity.pullToRefreshListView.setRefreshing(); // taken once the last pull is done
				return false;
			});
		List<String> ids = new ArrayList<String>(), times = new ArrayList<String>();
		// Each row of mData holds the package id at index 0, and its onlinetime is looked up from
		// PackageMulti.
		for (String[] row : ThemesContentActivity.mData) {
			ids.add(row[0]);
			times.add(sql("select onlinetime from PackageMulti where id=?", row[0]).get(0));
		}
		List<String> newestFirst = new ArrayList<String>(times);
		// Sorted in reverse string order. The assertion then requires rows to arrive in descending
		// onlinetime across all pages.
		Collections.sort(newestFirst, Collections.reverseOrder());
		assertEquals(newestFirst, times);
		// 12 distinct ids means no package appears twice across the pages.
		assertEquals(12, new HashSet<String>(ids).size());
		// The original 3 packages come last, after the nine published ones.
		assertEquals("[101, 103, 109]", ids.subList(9, 12).toString());
	}

	@Test
	public void themesContentSearchesByMoodOrSceneType() throws Exception {
		startApp();
		themesContent(new Intent().putExtra("isThemeOrSearch", false).putExtra("mood", "喜"), "101", "102", "108");
		assertTrue(screen(ThemesContentActivity.pullToRefreshListView).contains("小漫和小画在教室里抢最后一块蛋糕。"));
		themesContent(new Intent().putExtra("isThemeOrSearch", false).putExtra("sceneType", "4"), "104");
		assertTrue(screen(ThemesContentActivity.pullToRefreshListView).contains("小漫把小画的作业借去抄，结果被老师抓到。"));
	}

	@Test
	public void bindingListsPlatformsAndSwitchesAuthoriseAndDelete() throws Exception {
		startApp();
		Activity a = Robolectric.buildActivity(Activity_Binding.class).setup().get();
		View root = a.getWindow().getDecorView();
		// screen() must show the four labels on consecutive lines in this order.
		assertTrue(screen(root).contains("微博\n人人\nQQ\n腾讯微博"));
		List<Switch> switches = views(root, Switch.class);
		assertEquals(4, switches.size());
		// Checking each switch is what triggers authorisation, as the assertions below require.
		for (Switch sw : switches)
			sw.setChecked(true);
		for (SHARE_MEDIA m : new SHARE_MEDIA[] { SHARE_MEDIA.SINA, SHARE_MEDIA.RENREN, SHARE_MEDIA.QQ, SHARE_MEDIA.TENCENT })
			assertTrue(m.toString(), umeng().isAuthorised(m));
		// Platforms without a switch stay unauthorised.
		assertTrue(!umeng().isAuthorised(SHARE_MEDIA.WEIXIN) && !umeng().isAuthorised(SHARE_MEDIA.QZONE));
		switches.get(0).setChecked(false);
		assertTrue(!umeng().isAuthorised(SHARE_MEDIA.SINA) && umeng().isAuthorised(SHARE_MEDIA.QQ));
		// Opened again, each switch shows whether its platform is bound.
		switches = views(Robolectric.buildActivity(Activity_Binding.class).setup().get().getWindow().getDecorView(), Switch.class);
		assertTrue(!switches.get(0).isChecked() && switches.get(1).isChecked() && switches.get(3).isChecked());
	}
}
