/*
 * Launches MainActivity under Robolectric and checks the first start: next(...) reaches ShowPanle,
 * the bundled pictures are unpacked under Constant.IMAGE_CREATEPATH, the CalriDex database exists,
 * and the lead name, costar name and face bitmap are loaded. The home list then fills and the
 * login button is visible. A second launch follows a deleted thumbnail; that thumbnail must stay
 * missing.
 */
package com.Calridex;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;

import android.view.View;

import com.Calridex.Util.Constant;
import com.Calridex.Util.ImgUtil;
import com.Calridex.Util.WebUtil;
import com.Calridex.app.MainActivity;
import com.Calridex.app.R;
import com.Calridex.app.ShowPanle;

import java.io.File;

import org.junit.Test;
import org.robolectric.Robolectric;

/** The start: the splash installs the bundled data on the first run, then the main screen opens. */
public class StartTest extends AppTestBase {

	@Test
	public void firstRunInstallsThenShowsHomeAndSecondRunSkipsInstall() throws Exception {
		MainActivity main = Robolectric.buildActivity(MainActivity.class).setup().get();
		System.out.println("Splash:\n" + screen(main.getWindow().getDecorView()));
		final ShowPanle panel = next(main, ShowPanle.class);
		File part = new File(Constant.IMAGE_CREATEPATH + "src/m200_101.png");
		assertNotNull(android.graphics.BitmapFactory.decodeFile(part.getPath()));
		assertTrue(main.getDatabasePath("CalriDex").exists());
		assertNotNull(ImgUtil.leadfaceBmp);
		assertEquals("小漫", WebUtil.leadRoleName);
		assertEquals("小画", WebUtil.costarName);
		// The list must hold more than two rows, so an empty or partly filled adapter keeps the
		// wait going.
		waitFor("home list", () -> panel.findViewById(R.id.listViewPackage) != null
				&& ((android.widget.ListView) panel.findViewById(R.id.listViewPackage)).getCount() > 2);
		System.out.println("Main screen:\n" + screen(panel.getWindow().getDecorView()));
		assertEquals(View.VISIBLE, panel.findViewById(R.id.button_login).getVisibility());

		// The deleted thumbnail is the probe: if the second launch installed the bundle again, the
		// file would be back, so assertFalse shows the install step was skipped.
		File thumbnail = new File(Constant.IMAGE_CREATEPATH + "thumbnail/m200_101.png");
		thumbnail.delete();
		MainActivity again = Robolectric.buildActivity(MainActivity.class).setup().get();
		next(again, ShowPanle.class);
		assertFalse(thumbnail.exists());
	}
}
