/*
 * Start-up activity that prepares shared state, unpacks bundled assets and the database when
 * needed, and then opens ShowPanle. onCreate configures the image loader, the static screen values
 * in WebUtil and Tools, and both handlers, then runs initData on a background thread. During an
 * install, initData posts one APP_STUP message per file so the handler on the main thread advances
 * the progress bar. Afterwards it updates the material data from the stored update time and loads
 * the lead face bitmap and the role names into static fields. It then posts GO_HOME, and the
 * handler starts ShowPanle and finishes this activity.
 */
package com.Calridex.app;

import android.app.Activity;
import android.app.ProgressDialog;
import android.content.Intent;
import android.content.res.AssetManager;
import android.database.Cursor;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentActivity;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.widget.ProgressBar;
import android.widget.TextView;

import com.Calridex.Util.Constant;
import com.Calridex.Util.FileUtil;
import com.Calridex.Util.ImgUtil;
import com.Calridex.Util.Resource;
import com.Calridex.Util.Tools;
import com.Calridex.Util.WebUtil;
import com.Calridex.app.Db.DBCharacter;
import com.Calridex.app.Db.DBDefaultRole;
import com.Calridex.app.Db.DBFaceDetail;
import com.Calridex.app.Db.FaceDetail_Entity;
import com.nostra13.universalimageloader.cache.disc.impl.UnlimitedDiscCache;
import com.nostra13.universalimageloader.cache.memory.impl.UsingFreqLimitedMemoryCache;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.nostra13.universalimageloader.core.ImageLoaderConfiguration;
import com.umeng.analytics.MobclickAgent;
import com.umeng.update.UmengUpdateAgent;

import java.io.File;
import java.io.InputStream;

public class MainActivity extends FragmentActivity {
	public static boolean appUpdate = false;
	private static final int GO_HOME = 0;
	private static final int APP_STUP = 2;
	private boolean isFirstIn = false;
	public ProgressDialog progressDialog;
	private ImageLoader imageLoader;
	private ImageLoaderConfiguration config;
	private ProgressBar progressHor;
	private TextView tvProcess, tvStup;
	/**
	 * This is static, so it lives for the whole process across activity instances. It is cleared
	 * the first time initData finds a connection.
	 */
	private static boolean isFirstLoad = true;
	/**
	 * The Bundle key under which each APP_STUP message carries the name of the file being copied.
	 */
	private final String dataKey = "fileName";

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		setContentView(R.layout.activity_show_panle);
		System.out.println("Width:" + WebUtil.getScreenWidth(this) + "Height"
				+ WebUtil.getScreenHeight(this));
		tvStup = (TextView) this.findViewById(R.id.tvStup);
		tvProcess = (TextView) this.findViewById(R.id.tvProcess);
		progressHor = (ProgressBar) this.findViewById(R.id.progressHor);
		// This must be set before the disc cache path below and before initData, since both build
		// paths from it.
		Constant.IMAGE_CREATEPATH = this.getApplicationContext().getFilesDir()
				.getPath()
				+ "/CalriDex/downLoad/";
		if (imageLoader == null) {
			// Four loader threads, a frequency-limited memory cache with limit 100000, and an
			// unlimited disc cache under the download path.
			config = new ImageLoaderConfiguration.Builder(this
					.getApplicationContext())
					.threadPoolSize(4)
					.memoryCache(new UsingFreqLimitedMemoryCache(100000))
					.discCache(
							new UnlimitedDiscCache(new File(
									Constant.IMAGE_CREATEPATH
											+ "UniversalImageLoader/Cache/")))
					.build();
			imageLoader = ImageLoader.getInstance();
			imageLoader.init(config);
		}
		// 友盟检测更新
		UmengUpdateAgent.update(this);
		// 初始化屏幕相关信息
		WebUtil.screenWH = ImgUtil.getScreen(this);
		// This is integer division of int coordinates. A 1080x1920 screen gives 1 for both, while
		// a height of 1184 gives 0.
		Tools.defaultProratedY = WebUtil.screenWH.y / 1280;
		Tools.defaultProratedX = WebUtil.screenWH.x / 720;
		// 收到消息时关闭进度对话框
		WebUtil.handler = new Handler() {
			@Override
			public void handleMessage(Message msg) {
				if (WebUtil.progressDialog != null
						&& WebUtil.progressDialog.isShowing()) {
					WebUtil.progressDialog.dismiss();
				}
				super.handleMessage(msg);
			}
		};
		ImgUtil.handler = new Handler();
		// Asset copying runs off the main thread. The handler field was created during
		// construction on the main thread, so its messages update the views safely.
		new Thread(new Runnable(){
			@Override
			public void run() {
				initData(MainActivity.this);
				// Sent once initData returns. Exceptions inside the install block are caught and
				// printed, so a failed copy still leads to GO_HOME.
				MainActivity.this.handler.sendEmptyMessage(GO_HOME);
			}
		}
		).start();

	}

	@Override
	public boolean onCreateOptionsMenu(Menu menu) {
		getMenuInflater().inflate(R.menu.main, menu);
		return true;
	}

	/**
	 * 更新素材数据库
	 * 
	 * @param updateTime
	 *            资源更新时间，为0时先重建角色表
	 */
	private void updateDatabase(long updateTime) {
		// An updateTime of 0 means no stored update time, so the character table is rebuilt before the
		// material data is fetched.
		if (updateTime == 0l) {
			DBCharacter db = new DBCharacter(this);
			db.onCreate(db.getWritableDatabase());
			db.close();
		}
		Resource.getMaterialData(MainActivity.this, updateTime);
	}

	@Override
	public boolean onOptionsItemSelected(MenuItem item) {
		int id = item.getItemId();
		if (id == R.id.action_settings) {
			return true;
		}
		return super.onOptionsItemSelected(item);
	}

	/**
	 * 把角色信息（皮肤的颜色，表情，头饰...）复制到默认角色数据库
	 */
	private void copyDBToDefault() {
		DBFaceDetail fdt = new DBFaceDetail(this);
		DBDefaultRole Default = new DBDefaultRole(MainActivity.this);
		Default.onCreate(Default.getWritableDatabase());
		Cursor c = fdt.select(null, null);
		c.moveToFirst();
		while (!c.isAfterLast()) {
			FaceDetail_Entity fe = new FaceDetail_Entity();
			fe.setFrontHair(c.getString(c.getColumnIndex("frontHair")));
			fe.setGlass(c.getString(c.getColumnIndex("glass")));
			fe.setEyeBrown(c.getString(c.getColumnIndex("eyeBrown")));
			fe.setEye(c.getString(c.getColumnIndex("eye")));
			fe.setNose(c.getString(c.getColumnIndex("nose")));
			fe.setMouth(c.getString(c.getColumnIndex("mouth")));
			fe.setFace(c.getString(c.getColumnIndex("face")));
			fe.setExpression(c.getString(c.getColumnIndex("expression")));
			fe.setBehindHair(c.getString(c.getColumnIndex("behindHair")));
			fe.setOverbody(c.getString(c.getColumnIndex("overbody")));
			fe.setHeadWear(c.getString(c.getColumnIndex("headWear")));
			fe.setUserBackground(c.getString(c
					.getColumnIndex("userBackground")));
			fe.setGender(c.getString(c.getColumnIndex("gender")));
			fe.setName(c.getString(c.getColumnIndex("name")));
			fe.setSkinColor(c.getString(c.getColumnIndex("skinColor")));
			fe.setScreenshot(c.getString(c.getColumnIndex("screenshot")));
			fe.setImgName(c.getString(c.getColumnIndex("imgname")));
			fe.setIslead(c.getInt(c.getColumnIndex("islead")));
			Default.insert(fe);
			c.moveToNext();
		}
	}

	/**
	 * 首先是判断该应用程序之前是否安装
	 * 如果安装过程序，判断数据库是否有该应用程序的信息
	 * 如果信息存在就正常加载画板，否则就进行在加载界面安装
	 */
	private void initData(Activity activity) {
		String dbPath = activity.getApplicationContext().getDatabasePath("CalriDex").getPath();
		File dbFile = new File(dbPath);
		DBFaceDetail fd = new DBFaceDetail(this.getApplicationContext());

		// The install branch runs when the database file is missing or the stored version code is
		// at most 14. For example, 14 reinstalls and 15 skips.
		if (!dbFile.exists()
				|| Tools.getVersionCodeFromSharedPreferences(this) <= 14) {
			// Seeds resource_update_time with a fixed value, so the read below finds it non-empty
			// and takes the parse branch.
			Tools.saveToPeference(MainActivity.this, "updata",
					"1411787624", "resource_update_time");
			Tools.checkAppIsUpdate(MainActivity.this, "page_main_version");
			Tools.checkAppIsUpdate(MainActivity.this, "version");

			System.out.println("----------------install start----------------");
			// The tables are created here. The helper is closed at once, as this database file is
			// deleted and replaced by the asset copy at the end of the install; select reopens it.
			fd.onCreate(fd.getWritableDatabase());
			fd.close();
			try {
				// 每一次安装都新建数据库
				String resPath;
				Bundle b = new Bundle();
				AssetManager am = this.getResources().getAssets();
				// Each folder under base/downLoad is mirrored into the same-named folder under
				// IMAGE_CREATEPATH.
				resPath = "base/downLoad";
				String[] fContent = am.list(resPath);
				for (String foldName : fContent) {
					String[] files = am.list(resPath + "/" + foldName);
					File fdir = new File(Constant.IMAGE_CREATEPATH + foldName);
					// A new folder is created, while an existing folder's children are passed to
					// FileUtil.deleteChildFile before copying.
					if (!fdir.exists()) {
						fdir.mkdirs();
					} else {
						FileUtil.deleteChildFile(fdir.listFiles());
					}
					// Images in "screen" are decoded, scaled by screen width over 720 (1.5 on a
					// 1080-wide screen) and saved under the name before the first dot, so "bg.png"
					// becomes "bg". Other folders are copied as-is with their full names.
					if (foldName.equals("screen")) {
						for (String img : files) {
							b.putString(dataKey, img);
							Message m = new Message();
							m.what = APP_STUP;
							m.setData(b);
							// Each file posts APP_STUP before it is copied, so the bar counts
							// files started, one step each.
							handler.sendMessage(m);

							Bitmap bmp = BitmapFactory.decodeStream(this
									.getResources().getAssets()
									.open(resPath + "/" + foldName + "/" + img));
							bmp = ImgUtil
									.ImageViewZoomBitmap(this, bmp,
											WebUtil.screenWH.x * 1.0f / 720.0f);
							String targetPath[] = img.split("\\.");// 图片的名字
							FileUtil.saveImage(
									bmp,
									Constant.IMAGE_CREATEPATH
											+ foldName + "/",
									targetPath[0]);
						}
					} else {
						for (String img : files) {
							Message m = new Message();
							m.what = APP_STUP;
							b.putString(dataKey, img);
							m.setData(b);
							this.handler.sendMessage(m);
							InputStream is = this.getResources().getAssets()
									.open(resPath + "/" + foldName + "/" + img);
							// 把文件复制到指定目录

							WebUtil.copyFileFromAsset(is, Constant.IMAGE_CREATEPATH
									+ foldName + "/" + img);
						}
					}

				}
				// One last progress step marks the database copy.
				b.putString(dataKey, "database");
				Message m = new Message();
				m.what = APP_STUP;
				m.setData(b);
				handler.sendMessage(m);
				InputStream is = this.getResources().getAssets()
						.open("base/db/CalriDex");
				// 删除旧的数据库
				if(activity.getApplicationContext().getDatabasePath("CalriDex").exists()){
					FileUtil.deleteFile(activity.getApplicationContext().getDatabasePath("CalriDex"));
				}
				// The bundled base/db/CalriDex replaces the deleted database file. This is why fd
				// was closed right after creating the tables.
				WebUtil.copyFileFromAsset(
						is,
						activity.getApplicationContext().getDatabasePath(
								"CalriDex").getPath());
				Tools.saveRoleForNetwork(this, "lead_role_info", null);
				Tools.saveRoleForNetwork(this, "support_role_info",
						"2");

			} catch (Exception el) {
				el.printStackTrace();
			}
		}
		// An empty stored time calls updateDatabase(0), which rebuilds the character table.
		// Otherwise the value is parsed as a long, and a non-numeric value throws
		// NumberFormatException here, outside the try block.
		if ("".equals(Tools.readStringPeference(this,
				"updata", "resource_update_time"))) {
			updateDatabase(0);
		} else {
			// 更新角色材料的数据库
			updateDatabase(Long.parseLong(Tools
					.readStringPeference(this, "updata",
							"resource_update_time")));
		}
		// 初始化主角的脸部图片
		Cursor c = fd.select(null, null);
		// With no rows, the lead face, role names and TITLE_HEIGH are left unset.
		if (c.getCount() == 0) {
			c.close();
			fd.close();
		} else {
			c.moveToFirst();
			String[] faceInfo = c.getString(c.getColumnIndex("face"))
					.split(",");
			String[] strfaceColor = c.getString(
					c.getColumnIndex("skinColor")).split(",");
			int[] faceColor = new int[] { Integer.parseInt(strfaceColor[0]),
					Integer.parseInt(strfaceColor[1]),
					Integer.parseInt(strfaceColor[2]) };

			ImgUtil.leadfaceBmp = BitmapFactory.decodeFile(faceInfo[0]);
			ImgUtil.leadfaceBmp = ImgUtil.replaceColor(ImgUtil.leadfaceBmp,
					faceColor);
			c.close();
			WebUtil.connectisAvailable = WebUtil
					.ConnectionIsAvailable(getApplicationContext());
			if (WebUtil.connectisAvailable && isFirstLoad) {
				isFirstLoad = false;
			}
			// Element 0 becomes the lead role name and element 1 the co-star name.
			String[] roleNames = fd.getDescriptName("");
			WebUtil.leadRoleName = roleNames[0];
			WebUtil.costarName = roleNames[1];
			fd.close();
			// The banner drawable is scaled to the screen width to find its height, for example a
			// 720-wide image on a 1080 screen scales by 1.5. Only TITLE_HEIGH is kept, and the
			// bitmap is recycled.
			Bitmap calridexManhua = BitmapFactory.decodeResource(getResources(),
					R.drawable.feizaomanhua);
			calridexManhua = ImgUtil.ImageViewZoomBitmap(getApplicationContext(),
					calridexManhua, WebUtil.screenWH.x * 1.0f / calridexManhua
							.getWidth());
			WebUtil.TITLE_HEIGH = calridexManhua.getHeight();
			ImgUtil.recycleBmp(calridexManhua);
		}
	}

	/**
	 * GO_HOME calls Tools.updateRole, opens ShowPanle and finishes this activity. APP_STUP reveals
	 * the progress views, adds one step and shows the count followed by "%".
	 */
	private Handler handler = new Handler() {
		@Override
		public void handleMessage(Message msg) {
			super.handleMessage(msg);
			switch (msg.what) {
			case GO_HOME:
				Tools.updateRole(getApplicationContext());
				Intent intent = new Intent(MainActivity.this, ShowPanle.class);
				MainActivity.this.startActivity(intent);
				MainActivity.this.finish();
				break;
			case APP_STUP:
				tvStup.setVisibility(View.VISIBLE);
				tvProcess.setVisibility(View.VISIBLE);
				progressHor.setVisibility(View.VISIBLE);
				progressHor.incrementProgressBy(1);
				tvProcess.setText(progressHor.getProgress() + "%");
				break;
			}
		}
	};

	@Override
	protected void onResume() {
		super.onResume();
		// Paired with the MobclickAgent call in onPause for Umeng analytics.
		MobclickAgent.onResume(this);
	}

	@Override
	protected void onPause() {
		MobclickAgent.onPause(this.getApplicationContext());
		super.onPause();
	}

	public static class PlaceholderFragment extends Fragment {
		/**
		 * Inflates fragment_main with no further setup.
		 */
		public PlaceholderFragment() {
		}

		@Override
		public View onCreateView(LayoutInflater inflater, ViewGroup container,
				Bundle savedInstanceState) {
			return inflater.inflate(R.layout.fragment_main, container,
					false);
		}
	}

	// 不保存任何状态
	@Override
	protected void onSaveInstanceState(Bundle outState) {
	}

	@Override
	protected void onDestroy() {
		// 退出时释放掉缓存
		imageLoader.clearMemoryCache();
		// ImageLoader is the process-wide instance that Fragment_Work also uses, so its caches are
		// emptied when this activity finishes after starting ShowPanle.
		imageLoader.clearDiscCache();
		super.onDestroy();
	}
}
