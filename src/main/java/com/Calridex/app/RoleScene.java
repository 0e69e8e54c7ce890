/*
 * Builds one role's card for the role list: a header strip with set-lead and save buttons and a
 * round portrait, then a white panel with background art, an edit button, the composed face and
 * the role's name. The constructor opens the role's face record from DBFaceDetail once, and both
 * init methods read from that cursor. The image views it fills are collected in receiveImg so
 * receiveImg() can detach and recycle their bitmaps. The static leadImgBtns map spans all scenes,
 * so ReplaceLead, started from the lead button, can repaint every scene's lead button when its
 * background work ends.
 */
package com.Calridex.app;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.database.Cursor;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Color;
import android.graphics.Point;
import android.graphics.PointF;
import android.os.AsyncTask;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.Calridex.Util.Constant;
import com.Calridex.Util.ImgUtil;
import com.Calridex.Util.Resource;
import com.Calridex.Util.Tools;
import com.Calridex.Util.WebUtil;
import com.Calridex.app.Db.DBCharacter;
import com.Calridex.app.Db.DBFaceDetail;
import com.Calridex.app.Db.DBSceneTemp;
import com.Calridex.app.Intef.RecycleIntef;
import com.Calridex.app.fragment.HomeFragmentActivity;
import com.nostra13.universalimageloader.core.ImageLoader;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Set;

//角色列表界面
public class RoleScene extends LinearLayout implements RecycleIntef {

	private Context context;
	private Activity activity;
	private int id;
	private Cursor faceDetailCursor;
	private ProgressDialog progressDialog;
	private ImageView setLeadRole;
	/**
	 * Keyed by role id as a string; being static, it keeps the lead button of each scene built,
	 * across instances.
	 */
	public static HashMap<String, ImageView> leadImgBtns = new HashMap<String, ImageView>();
	/**
	 * Read by ChangeExpression to scale and offset expression parts, and faceScale also rescales
	 * faceBmp; this class never assigns them.
	 */
	public static int faceMoveX;
	public static int faceMoveY;
	public static float faceScale;
	private String roleName;

	private String name;
	/**
	 * Eyebrow, eye and mouth anchors under "34", "35" and "36", parsed from entries 1 and 2 of the
	 * matching cursor columns.
	 */
	private HashMap<String, PointF> expPoint;
	private HashMap<String, ImageView> expressionPoint;
	private Bitmap faceBmp;
	private HashMap<String, ImageView> receiveImg;// 回收图片
	private float scale;
	private Fragment_Role fragment_role;// 角色碎片
	private Point screenWH;// 分辨率
	private ImageLoader imageLoader;
	/**
	 * Header strip height in pixels; it sizes both buttons and the portrait.
	 */
	private int headBackHeigh;

	/**
	 * The whole card is built here, before name is stored, so only later clicks (the edit button)
	 * read name.
	 */
	public RoleScene(Context context, Activity activity, int id,
			Fragment_Role fragment_role, String name) {
		super(context);
		this.context = context;
		this.activity = activity;
		this.id = id;
		this.fragment_role = fragment_role;
		this.expPoint = new HashMap<String, PointF>();
		this.receiveImg = new HashMap<String, ImageView>();
		this.screenWH = WebUtil.screenWH;
		InitHeadImgPanel();

		// Leaves a bottom gap of WebUtil.TITLE_HEIGH / 4 pixels under the card.
		setPadding(0, 0, 0, WebUtil.TITLE_HEIGH / 4);
		this.name = name;

	}

	private void InitHeadImgPanel() {
		DBFaceDetail dbFaceDetail = new DBFaceDetail(context);
		faceDetailCursor = dbFaceDetail.select(String.valueOf(id));

		// The cursor stays open on this row because InitRolePanel passes it to
		// ImgUtil.getHeadLayout; the reads below assume the id matched a row.
		faceDetailCursor.moveToFirst();

		imageLoader = ImageLoader.getInstance();
		// 长按删除ImageView
		btnLongClick longClick = new btnLongClick();

		// 背景设置
		LinearLayout linearLayout = new LinearLayout(context);
		linearLayout.setLayoutParams(new LayoutParams(LayoutParams.FILL_PARENT,
				LayoutParams.WRAP_CONTENT));
		linearLayout.setOrientation(LinearLayout.VERTICAL);

		// 背景图高度
		RelativeLayout relativeLayout = new RelativeLayout(context);
		relativeLayout.setBackgroundColor(getResources().getColor(
				R.color.backgrount_roleList));

		Point screen = WebUtil.screenWH;
		// Integer arithmetic in this order: screen.y 1920 gives 1920*77/960 = 154, then *3/2 =
		// 231.
		headBackHeigh = (screen.y * 77) / 960 * 3 / 2;
		// Read before closing the helper; compared with id below to choose the lead button image.
		int leadRoleId =  dbFaceDetail.getLeadId();
		dbFaceDetail.close();

		relativeLayout.setLayoutParams(new ViewGroup.LayoutParams(
				LayoutParams.FILL_PARENT, headBackHeigh));

		// 设置主角
		setLeadRole = new ImageView(context);

		// Registers this scene's lead button so ReplaceLead can repaint it.
		if (!leadImgBtns.containsKey(id))
			leadImgBtns.put(String.valueOf(id), setLeadRole);
		Bitmap leadRoleBmp;
		// Non-lead roles show role_main; the current lead shows role_main_off.
		if (leadRoleId != id) {
			leadRoleBmp = BitmapFactory.decodeResource(getResources(),
					R.drawable.role_main);
			setLeadRole.setImageBitmap(leadRoleBmp);
		} else {
			leadRoleBmp = BitmapFactory.decodeResource(getResources(),
					R.drawable.role_main_off);
			setLeadRole.setImageBitmap(leadRoleBmp);
		}
		setLeadRole.setLayoutParams(new ViewGroup.LayoutParams(
				LayoutParams.WRAP_CONTENT,
				2 * headBackHeigh / 5));

		Point leadBtnWH = ImgUtil.getViewWH(setLeadRole);
		// With screen.x 1080 and a 120 px wide button this is 540 - 120 + 30 = 450, so the button
		// ends a quarter of its width past the center where the save button starts.
		setLeadRole
				.setTranslationX(screen.x / 2 - leadBtnWH.x + leadBtnWH.x / 4);
		// Button height is 2h/5, so an offset of h/2 - h/5 centers it vertically: h 231 gives 115
		// - 46 = 69, spanning 69 to 161 around 115.
		setLeadRole.setTranslationY(headBackHeigh / 2 - headBackHeigh / 5

		);

		setLeadRole.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {

				DBFaceDetail dbFaceDetail = new DBFaceDetail(context);

				int leadRoleId = dbFaceDetail.getLeadId();

				// Tapping while already the lead only closes the helper.
				if (leadRoleId == id) {
					dbFaceDetail.close();
				}

				else {
					DBSceneTemp dbSceneTemp = new DBSceneTemp(
							activity.getApplicationContext());
					// Runs DBSceneTemp's onCreate directly against its writable database before
					// the lead is switched.
					dbSceneTemp.onCreate(dbSceneTemp.getWritableDatabase());
					dbSceneTemp.close();

					dbFaceDetail.updateLeadRole(String.valueOf(id));
					dbFaceDetail.getDescriptName("");
					progressDialog = ProgressDialog.show(activity,
							"Loading...", "", true);

					// The task runs in the background while the lines below run on the UI thread.
					new ReplaceLead(progressDialog).execute();
					
					// Entries 0 and 1 become the lead and costar names, so the array must hold at
					// least two.
					String[] roleNames=dbFaceDetail.getDescriptName("");
					WebUtil.leadRoleName=roleNames[0];
					WebUtil.costarName=roleNames[1];
					
					dbFaceDetail.close();

				}

			}
		});

		// 保存角色
		ImageView saveRoleImg = new ImageView(context);
		// Its own bitmap, as for the lead button: receiveImg() recycles it, and a drawable from
		// getDrawable shares its bitmap with every other scene.
		saveRoleImg.setImageBitmap(BitmapFactory.decodeResource(getResources(),
				R.drawable.role_save));
		saveRoleImg.setLayoutParams(new ViewGroup.LayoutParams(
				LayoutParams.WRAP_CONTENT,
				2 * headBackHeigh / 5));
		ImgUtil.getViewWH(saveRoleImg);
		// The save button's left edge sits at the horizontal center.
		saveRoleImg.setTranslationX(screen.x / 2 );
		saveRoleImg.setTranslationY(headBackHeigh / 2 - headBackHeigh / 5);
		saveRoleImg.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				ImgUtil.faceSave(context, String.valueOf(id));
				ImgUtil.ShowDialog(activity, "保存成功", "确定");
			}
		});

		relativeLayout.addView(setLeadRole);
		relativeLayout.addView(saveRoleImg);

		// 头像图片
		ImageView headImg = null;
		roleName = faceDetailCursor.getString(faceDetailCursor
				.getColumnIndex("name"));

		String fileName = faceDetailCursor.getString(faceDetailCursor
				.getColumnIndex("imgname"));

		// Each part column is comma-separated: entry 0 is a file path, used here for the face, and
		// entries 1 and 2 are the x and y put into expPoint.
		String[] faceinfos = faceDetailCursor.getString(faceDetailCursor.getColumnIndex("face")).split(",");

		String[] eyeinfos = faceDetailCursor.getString(faceDetailCursor.getColumnIndex("eye")).split(",");

		String[] eyeBrowninfos = faceDetailCursor.getString(faceDetailCursor.getColumnIndex("eyeBrown")).split(",");

		String[] mouthinfos = faceDetailCursor.getString(faceDetailCursor.getColumnIndex("mouth")).split(",");

		// Kept for ChangeExpression, which uses its width to place parts; rescaled at the end of
		// InitRolePanel.
		faceBmp = BitmapFactory.decodeFile(faceinfos[0]);

		expPoint.put("34", new PointF(Float.parseFloat(eyeBrowninfos[1]), Float
				.parseFloat(eyeBrowninfos[2])));// 眉毛

		expPoint.put("35", new PointF(Float.parseFloat(eyeinfos[1]), Float
				.parseFloat(eyeinfos[2])));// 眼睛

		expPoint.put("36", new PointF(Float.parseFloat(mouthinfos[1]), Float
				.parseFloat(mouthinfos[2])));// 嘴巴

		try {
			BitmapFactory.Options options = new BitmapFactory.Options();
			options.inJustDecodeBounds = false;
			// RGB_565 uses two bytes per pixel, half of ARGB_8888.
			options.inPreferredConfig = Bitmap.Config.RGB_565;
			Bitmap bitmap = ImgUtil.toRound(BitmapFactory.decodeFile(fileName,
					options));
			// The factor passed is 0.8 times the header-to-image height ratio: header 231 over a
			// 400 px image gives 0.5775, times 0.8 is 0.462.
			float scale=(float) headBackHeigh / bitmap.getHeight();
			bitmap = ImgUtil.ImageViewZoomBitmap(context, bitmap,
					scale*0.8f);

			headImg = new ImageView(context);
			headImg.setOnLongClickListener(longClick);
			headImg.setImageBitmap(bitmap);

			relativeLayout.addView(headImg);
			headImg.setTranslationY(headBackHeigh / 2 - bitmap.getWidth() / 2);
			receiveImg.put("headImg", headImg);

		} catch (Exception e) {
			e.printStackTrace();
		}

		linearLayout.addView(relativeLayout);
		InitRolePanel(linearLayout);
		addView(linearLayout);

		// 主角标示
		receiveImg.put("leadRoleBmp", setLeadRole);
		receiveImg.put("saveRoleImg", saveRoleImg);
	}

	/*
	 * 角色立绘
	 */
	private void InitRolePanel(LinearLayout linearLayout) {
		// Builds the lower panel: background art, edit button below it, the composed face on top
		// and the name above the button row.
		LinearLayout roleLayout = new LinearLayout(context);

		expressionPoint = new HashMap<String, ImageView>();

		roleLayout.setBackgroundColor(Color.WHITE);
		roleLayout.setOrientation(LinearLayout.VERTICAL);

		RelativeLayout roleReLayout = new RelativeLayout(context);
		Bitmap bmpBg = null;

		try {
			BitmapFactory.Options options = new BitmapFactory.Options();
			options.inJustDecodeBounds = false;
			// ARGB_4444 also uses two bytes per pixel while keeping an alpha channel.
			options.inPreferredConfig = Bitmap.Config.ARGB_4444;
			bmpBg = BitmapFactory.decodeStream(getResources().getAssets()
					.open("table_shang.png"), null, options);
			ImageView imgBg = new ImageView(context);
			imgBg.setImageBitmap(bmpBg);

			roleReLayout.addView(imgBg);

			Button editImg = new Button(context);
			editImg.setBackgroundResource(R.drawable.bg_button_selector);
			editImg.setText(context.getString(R.string.edit));
			// Fixed 690 x 105 pixels; the 105 is reused below to reserve the button row's height.
			RelativeLayout.LayoutParams lp = new RelativeLayout.LayoutParams(
					690, 105);
			lp.addRule(RelativeLayout.CENTER_HORIZONTAL);
			editImg.setLayoutParams(lp);
			editImg.setOnClickListener(new OnClickListener() {

				@Override
				public void onClick(View v) {
					DBFaceDetail dbFaceDetail = new DBFaceDetail(context);
					dbFaceDetail.getLeadId();
					dbFaceDetail.close();
					Intent intt = new Intent();
					intt.setClass(activity, Create_Head.class);
					// The name and id extras tell Create_Head which role to edit.
					intt.putExtra("name", name);
					intt.putExtra("id", id);
					activity.startActivity(intt);
				}

			});
			// Places the button directly under the background image.
			editImg.setTranslationY(bmpBg.getHeight());
			roleReLayout.addView(editImg);

			receiveImg.put("bmpBg", imgBg);

		} catch (Exception e) {
			e.printStackTrace();
		}

		// 读取表情图片，合成一张图片
		RelativeLayout relativeLayout = ImgUtil.getHeadLayout(context,
				faceDetailCursor, screenWH, scale, expressionPoint, receiveImg);

		TextView tv = new TextView(context);
		RelativeLayout.LayoutParams tvLay = new RelativeLayout.LayoutParams(
				LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT);
		tvLay.addRule(RelativeLayout.CENTER_HORIZONTAL);
		tv.setLayoutParams(tvLay);
		tv.setTextColor(Color.BLACK);
		tv.setText(roleName);
		tv.setTextSize(14);
		tv.setTextColor(getResources().getColor(R.color.text_color));
		// Sets the name just above the 105 px button row; like the lines below, this uses bmpBg
		// from the try block.
		tv.setTranslationY(bmpBg.getHeight() - 105 - tv.getMeasuredHeight());

		LinearLayout.LayoutParams layoutParams = new LinearLayout.LayoutParams(
				LayoutParams.WRAP_CONTENT, bmpBg.getHeight() + 105);
		layoutParams.gravity = Gravity.CENTER;
		roleReLayout.setLayoutParams(layoutParams);
		// Shifts the face by half the background width minus 320 px on both axes; a 720 px wide
		// background gives 40.
		relativeLayout.setTranslationX(bmpBg.getWidth() / 2 - 320);
		relativeLayout.setTranslationY(bmpBg.getWidth() / 2 - 320);
		roleReLayout.addView(relativeLayout);

		roleReLayout.addView(tv);
		roleLayout.addView(roleReLayout);
		linearLayout.addView(roleLayout);
		// After this, the width ChangeExpression passes to setLocal is that of the
		// faceScale-scaled face.
		faceBmp = ImgUtil.ImageViewZoomBitmap(context, faceBmp, faceScale);

	}

	@Override
	public void receiveImg() {

		// Walks every registered view, including expression views ChangeExpression added.
		Set<String> set = this.receiveImg.keySet();
		for (Iterator<String> it = set.iterator(); it.hasNext();) {
			String key = it.next();
			ImageView img = this.receiveImg.get(key);
			if (img != null) {
				Bitmap bmp = ImgUtil.getBmpFromImg(img);
				// The view is detached before its bitmap is recycled, so it never draws a recycled
				// bitmap.
				img.setImageBitmap(null);
				ImgUtil.recycleBmp(bmp);
			}

		}

		// Clearing the map makes a second call find nothing.
		this.receiveImg.clear();

	}

	/*
	 * 切换表情
	 */
	class ChangeExpression implements OnClickListener {

		private HashMap<String, ImageView> expression;
		private float scale;
		private DBCharacter dbCharacter;
		private List<String> expressionlst;
		private int index;
		private PointF point;

		/**
		 * Loads the mSid values from the rows DBCharacter.select returns for mPid 33 into
		 * expressionlst; each click shows the next entry in that list.
		 */
		public ChangeExpression(HashMap<String, ImageView> expression,
				float scale) {
			this.index = 0;
			this.expression = expression;
			this.scale = scale;
			expressionlst = new ArrayList<String>();
			dbCharacter = new DBCharacter(context);
			Cursor expressionCursor = dbCharacter.select(new String[] { "mPid" },
					new String[] { "33" });
			expressionCursor.moveToFirst();
			while (!expressionCursor.isAfterLast()) {
				String sid = expressionCursor.getString(expressionCursor
						.getColumnIndex("mSid"));
				expressionlst.add(sid);
				expressionCursor.moveToNext();
			}

			expressionCursor.close();
			dbCharacter.close();
		}

		@Override
		public void onClick(View v) {
			// Wraps to the start: with 3 entries the clicks use 0, 1, 2, 0, and so on.
			if (index >= expressionlst.size())
				index = 0;
			String msid = expressionlst.get(index);
			dbCharacter = new DBCharacter(context);

			// Fetches every row whose parentId is the chosen mSid; each row names a part (mPid)
			// and its image (mSid).
			Cursor expressionCursor = dbCharacter.select(new String[] {"parentId" },new String[] { msid });
			expressionCursor.moveToFirst();

			if (expressionCursor.getCount() != 0) {
				while (!expressionCursor.isAfterLast()) {

					int pid = expressionCursor.getInt(expressionCursor
							.getColumnIndex("mPid"));
					String sid = expressionCursor.getString(expressionCursor
							.getColumnIndex("mSid"));
					ImageView img = null;
					PointF pointf = null;
					// 34, 35 and 36 pick the eyebrow, eye and mouth view and the anchor stored
					// under the same key in expPoint.
					switch (pid) {
					case 34:
						img = expression.get("eyeBrown");
						pointf = RoleScene.this.expPoint.get("34");
						break;
					case 35:
						img = expression.get("eye");
						pointf = RoleScene.this.expPoint.get("35");

						break;
					case 36:
						img = expression.get("mouth");
						pointf = RoleScene.this.expPoint.get("36");

						break;

					}

					// The part image is decoded and scaled by faceScale, the same factor as
					// faceBmp, so part and face stay in proportion.
					Bitmap bitmap = BitmapFactory.decodeFile(ImgUtil
							.getImageFile(String.valueOf(sid)));
					bitmap = ImgUtil.ImageViewZoomBitmap(context, bitmap,
							faceScale);

					// The position comes from the anchor and the scaled face width, then is
					// shifted by the shared faceMoveX/faceMoveY offsets.
					Point postion = ImgUtil.setLocal(bitmap, pointf.x,
							pointf.y, faceBmp.getWidth(), 5, faceScale);

					img.setImageBitmap(bitmap);
					img.setTranslationX(postion.x + faceMoveX);
					img.setTranslationY(postion.y + faceMoveY);
					expressionCursor.moveToNext();
					// Registered so receiveImg() also recycles the new part bitmap.
					RoleScene.this.receiveImg.put("expression_" + sid, img);

				}

			}

			expressionCursor.close();

			dbCharacter.close();

			// Advances even when the query returned no rows.
			index++;
		}

	}

	/**
	 * Switches the app to the new lead: clears the image loader caches, uploads and records the
	 * lead, rebuilds scene images off the UI thread, then repaints all lead buttons and offers to
	 * open the home tab.
	 */
	public class ReplaceLead extends AsyncTask<Void, Void, String[]> {
		private ProgressDialog progressDialog;

		public ReplaceLead(ProgressDialog progressDialog) {
			this.progressDialog = progressDialog;
		}

		@Override
		protected String[] doInBackground(Void... params) {

			// Stops the loader and clears both caches so images from the old lead are not reused.
			imageLoader.stop();
			imageLoader.clearMemoryCache();
			imageLoader.clearDiscCache();
			// Uploading is done only with a connection and a non-empty access token; the face is
			// saved to FaceCache.png first, then that file is sent.
			if (WebUtil.ConnectionIsAvailable(context)
					&& !Tools.readStringPeference(context, "access_token", "userid").equals(
							"")) {
				ImgUtil.saveFaceForUpdate(context, String.valueOf(id));
				Resource.addOrUpdateRole(context, "updateRole",
						Constant.IMAGE_STORAGEPATH + "Cache/FaceCache.png");
			}
			// Records the new lead id under lead_role_info whether or not the upload ran.
			Tools.saveRoleForNetwork(
					context, "lead_role_info",String.valueOf(id));
			ImgUtil.InitScenePic(activity, 0, 3);
			// The empty result is not read by onPostExecute.
			return new String[] { };
		}

		@Override
		protected void onPostExecute(final String[] s) {
			super.onPostExecute(s);
			// Nothing is repainted or shown if the progress dialog is already gone.
			if (progressDialog != null && progressDialog.isShowing()) {
				Set<String> idBtns = RoleScene.leadImgBtns.keySet();
				for (Iterator<String> iterator = idBtns.iterator(); iterator
						.hasNext();) {
					String roleIdKey = iterator.next();
					ImageView imageView = RoleScene.leadImgBtns.get(roleIdKey);
					// Compares string keys: the new lead's button gets role_main_off, every other
					// registered button gets role_main.
					if (!roleIdKey.equals(String.valueOf(id)))
						imageView
								.setImageBitmap(BitmapFactory.decodeResource(getResources(), R.drawable.role_main));
					else
						imageView.setImageBitmap(BitmapFactory.decodeResource(getResources(),
								R.drawable.role_main_off));
				}
				if (progressDialog != null && progressDialog.isShowing()) {
					AlertDialog dialog = new AlertDialog.Builder(activity)
							.setTitle("所有漫画主角已更改")
							.setNegativeButton("取消", null)
							.setNeutralButton("去看看",
									new DialogInterface.OnClickListener() {
										@Override
										public void onClick(
												DialogInterface dialog, int which) {
											// Sets Tools.leaderChange, then replaces the home
											// fragment and switches the tab to home; activity must
											// be a ShowPanle.
											Tools.leaderChange = true;
											HomeFragmentActivity f = new HomeFragmentActivity();
											((ShowPanle)activity).removeFragment(ShowPanle.TAB_HOME, f);
											((ShowPanle)activity).changeState(R.id.layout_tab_role,
													R.id.layout_tab_home);
										}
									}).create();
					dialog.show();
					// Dismissed only once the result dialog is up.
					progressDialog.dismiss();
				}
			}

		}

	}

	/*
	 * 按钮长按删除
	 */
	class btnLongClick implements OnLongClickListener {

		@Override
		public boolean onLongClick(View v) {

			// The lead id is read fresh on each long press, so the menu follows the current lead.
			DBFaceDetail dbFaceDetail = new DBFaceDetail(context);

			int leadId =dbFaceDetail.getLeadId();
			dbFaceDetail.close();
			AlertDialog alterdialog;
			if (leadId != id) {
				alterdialog = new AlertDialog.Builder(activity)
						.setTitle(roleName)
						.setItems(new String[] { "删除角色" },
								new DialogInterface.OnClickListener() {
									@Override
									public void onClick(DialogInterface dialog,
											int which) {
										DBFaceDetail dbFaceDetail = new DBFaceDetail(
												context);
										// Writes "0" via saveToPeference under friend_added, with
										// the role's name from DBFaceDetail as the last argument,
										// before the row is deleted.
										Tools.saveToPeference(context,
												"friend_added", "0", dbFaceDetail
														.selectNameByID(String
																.valueOf(id)));
										dbFaceDetail.delete(String.valueOf(id));
										// Fragment_Role removes this scene from the list once its
										// row is deleted.
										fragment_role.removeRoleScene(id);
										dbFaceDetail.close();
									}
								}).create();
			} else {
				// The lead gets only a title dialog with no actions.
				String msg = "主角不能删除";
				alterdialog = new AlertDialog.Builder(activity).setTitle(msg)
						.create();
			}
			alterdialog.show();
			// Returning false reports the long press as not consumed.
			return false;
		}

	}

}
