/*
 * Builds a layered avatar from part images inside a fragment and lets the user nudge the selected
 * part with a drag. Parts come from one of two sources, chosen by the "sex" and "id" intent
 * extras. The first is the DBBasePoint rows for a sex; the second is the first row of a
 * DBFaceDetail record whose columns hold "path,x,y,basePoint". Both loaders fill the four public
 * static maps keyed by part id, sharing the maps with ImgUtil.showHead: anchors, image paths,
 * views and bitmaps. They set the static face-derived scale before any part is placed. onTouch
 * edits the anchors in pointHash, and receiveImg and onDestroy release the bitmaps and empty the
 * maps.
 */
package com.Calridex.app.face;

import android.app.Activity;
import android.database.Cursor;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Point;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.util.DisplayMetrics;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;

import com.Calridex.Util.Constant;
import com.Calridex.Util.ImgUtil;
import com.Calridex.Util.WebUtil;
import com.Calridex.app.Db.DBBasePoint;
import com.Calridex.app.Db.DBFaceDetail;
import com.Calridex.app.Intef.RecycleIntef;
import com.Calridex.app.R;

import java.util.HashMap;
import java.util.Iterator;

/**
 * Static state is shared by every instance and outlives the fragment, so a second HeadShow sees
 * and clears the same maps.
 */
public class HeadShow extends Fragment implements View.OnTouchListener,
		RecycleIntef {
	/**
	 * Part id the touch handler acts on; it is only read in this class, and the values 200, 31,
	 * 300, 30, 0 and 201 disable dragging.
	 */
	public static int currentPid;
	/**
	 * Part id string to the image file path it was loaded from, for parts of every id, including
	 * ids the switch does not handle.
	 */
	public static HashMap<String, String> selectParts = new HashMap<String, String>(); // 部件图片路径
	/**
	 * Part id string to the ImageView that shows it; receiveImg empties it.
	 */
	public static HashMap<String, ImageView> headImg = new HashMap<String, ImageView>(); // 部件img
	public static HashMap<String, Bitmap> headBmp = new HashMap<String, Bitmap>(); // 部件bitmap
	/**
	 * Each entry is {x, y, basePoint} as strings; basePoint is written as "1" by the default
	 * loader but as "1.0" by the edit loader because it is parsed as a float there.
	 */
	public static HashMap<String, String[]> pointHash = new HashMap<String, String[]>(); // 每个部件的锚点attachX,attachY,basePoint
	/**
	 * Width from ImgUtil.getScaleWidth(activity, 2.0F) divided by the raw face bitmap width; e.g.
	 * 540 / 270 gives 2.0, and every non-background part is zoomed by this same factor.
	 */
	public static float scale; // 当前图片基于face缩放比例
	/**
	 * Same derivation as scale but with ImgUtil.getScaleWidth(activity, 3.0F) as the numerator.
	 */
	public static float small_scale;//当前图片基于脸缩小的比例
	/**
	 * Touch-down position, kept so ACTION_UP can compute the drag distance.
	 */
	private float fingerMX;
	private float fingerMY;
	private Point screenWH;
	/**
	 * Views whose bitmaps this fragment must release; it is null until the first onCreateView.
	 */
	private HashMap<String, ImageView> recycleImg;   //回收的图片  key为img的名称

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {
		// The returned HeadShowLin becomes the fragment's root view.
		HeadShowLin headShowLin = new HeadShowLin(getActivity().getApplicationContext());
		
		// A non-null map means the view is being recreated, so the bitmaps still held by the old
		// views are released before new ones load.
		if(recycleImg != null){    //再创建View时先回收之前的图片
			 receiveImg();
		}
		
		recycleImg = new HashMap<String, ImageView>();
		
		// Screen size, whose width sets the background zoom factor and the panel width.
		this.screenWH = ImgUtil.getScreen(getActivity());
		return headShowLin;
	}

	@Override
	public void onActivityCreated(Bundle savedInstanceState) {
		// Runs after the activity's views exist, which the findViewById lookups in both loaders
		// need.
		super.onActivityCreated(savedInstanceState);

		// 默认
		String sex = getActivity().getIntent().getStringExtra("sex");

		String id = getActivity().getIntent().getStringExtra("id");

		// An absent or empty "sex" selects edit mode from a saved record; any other value loads
		// the default parts for that sex.
		if (sex == null || "".equals(sex)) { // 非默认编辑
			// Only edit mode installs the touch listener, so parts loaded as defaults cannot be
			// dragged.
			if (!"".equals(id)) {
				RelativeLayout relativeLayout = (RelativeLayout) getActivity()
						.findViewById(R.id.linHeadShow);
				// Touches anywhere on the head panel reach onTouch.
				relativeLayout.setOnTouchListener(this);

				DBFaceDetail dbFaceDetail = new DBFaceDetail(getActivity()
						.getApplicationContext());
				Cursor faceDetailCursor = dbFaceDetail.select(String.valueOf(id));
				InitEditHead(faceDetailCursor);

				// The cursor is consumed by InitEditHead before the database is closed.
				dbFaceDetail.close();
			}
		} else {
			try {
				// Only "1" selects 1; every other non-empty value falls to 0.
				if ("1".equals(sex)) { // 男
					InitDefaultHead(1);
				} else { // 女
					InitDefaultHead(0);
				}
			} catch (Exception e) {
				// Any failure while loading defaults is printed and swallowed, leaving the head
				// partly built.
				e.printStackTrace();
			}
		}

	}

	// 从默认数据库初始化
	private void InitDefaultHead(int sex) {
		// Clears the shared maps, then decodes one PNG per DBBasePoint row for this sex. The face
		// is recoloured and sets the scale, the background is matched to the screen width, and
		// every other part is zoomed by scale once the loop ends. A pid 200 row is required
		// because bit_face is dereferenced after the loop.
		Activity activity = getActivity();

		ImageView img_behindHair = (ImageView) activity
				.findViewById(R.id.img_behindHair);
		ImageView img_face = (ImageView) activity.findViewById(R.id.img_face);

		ImageView img_eye = (ImageView) activity.findViewById(R.id.img_eye);
		ImageView img_eyeBrown = (ImageView) activity
				.findViewById(R.id.img_eyeBrown);
		ImageView img_nose = (ImageView) activity.findViewById(R.id.img_nose);
		ImageView img_exprossion = (ImageView) activity
				.findViewById(R.id.img_exprossion);
		ImageView img_mouth = (ImageView) activity.findViewById(R.id.img_mouth);
		ImageView img_glass = (ImageView) activity.findViewById(R.id.img_glass);
		ImageView img_forntHair = (ImageView) activity
				.findViewById(R.id.img_forntHair);
		ImageView img_body = (ImageView) activity.findViewById(R.id.img_body);
		ImageView img_headWear = (ImageView) activity
				.findViewById(R.id.img_headWear);
		ImageView img_bg = (ImageView) getActivity().findViewById(
				R.id.img_headPanelBg);

		// Old entries must go so parts from a previous head do not mix with this one.
		if (headBmp.size() > 0) {
			headBmp.clear();
		}

		if (headImg.size() > 0) {
			headImg.clear();
		}

		if (pointHash.size() > 0) {
			pointHash.clear();
		}

		if (selectParts.size() > 0) {
			selectParts.clear();
		}

		DBBasePoint db = new DBBasePoint(getActivity()
				.getApplicationContext());
		Bitmap bit;

		float pointX = 0.0f;
		float pointY = 0.0f;
		int basePoint = -1;
		int pid = 0;
		String sid = null;
		String key = null;

		// Numerator for scale; small_width is the numerator for small_scale.
		float width = ImgUtil.getScaleWidth(getActivity(),
				2.0F);

		float small_width = ImgUtil.getScaleWidth(getActivity(),
				3.0F);

		Bitmap bit_bihindHair = null;
		Bitmap bit_face = null;
		Bitmap bit_eye = null;
		Bitmap bit_eyeBrown = null;
		Bitmap bit_nose = null;
		Bitmap bit_exprossion = null;
		Bitmap bit_mouth = null;
		Bitmap bit_glass = null;
		Bitmap bit_frontHair = null;
		Bitmap bit_body = null;
		Bitmap bit_headWear = null;
		Bitmap bit_bg = null;

		// The rows are read in database order; scale is only used after the loop, so the face row
		// need not come first.
		Cursor cursor = db.select(String.valueOf(sex));
		cursor.moveToFirst();

		while (!cursor.isAfterLast()) {
			// 锚点 相对于背景
			pid = cursor.getInt(cursor.getColumnIndex("pid"));
			pointX = cursor.getFloat(cursor.getColumnIndex("pointX"));
			pointY = cursor.getFloat(cursor.getColumnIndex("pointY"));
			basePoint = cursor.getInt(cursor.getColumnIndex("basePoint"));

			// The anchor is recorded for every row, even for pids with no case below.
			pointHash.put(
					String.valueOf(pid),
					new String[] { String.valueOf(pointX),
							String.valueOf(pointY), String.valueOf(basePoint) });

			sid = cursor.getString(cursor.getColumnIndex("sid"));

			// The switch binds each known pid to its view and decodes its file; unknown pids get
			// no view or bitmap.
			switch (pid) {
			case 200:// 脸
				key = "200";
				headImg.put(key, img_face);
				// Default images live under Constant.IMAGE_CREATEPATH + "src/" + sid + ".png".
				bit_face = BitmapFactory.decodeFile(Constant.IMAGE_CREATEPATH
						+ "src/" + sid + ".png");
				// 替换肤色
				bit_face = ImgUtil.replaceColor(bit_face, Constant.FACECOLOR);
				scale = width / bit_face.getWidth();
				small_scale = small_width / bit_face.getWidth();

				// A mutable ARGB_4444 copy is zoomed and published as ImgUtil.facebitmap; bit_face
				// itself is zoomed separately after the loop for display.
				bit = bit_face.copy(Bitmap.Config.ARGB_4444, true);
				bit = ImgUtil.ImageViewZoomBitmap(getActivity()
						.getApplicationContext(), bit, scale);

				ImgUtil.facebitmap = bit; // 基础底片（放大后）
				break;

			case 202:// 头发
				key = "202";
				headImg.put(key, img_forntHair);
				bit_frontHair = BitmapFactory
						.decodeFile(Constant.IMAGE_CREATEPATH + "src/" + sid
								+ ".png");
				break;

			case 300:// 衣服
				key = "300";
				headImg.put(key, img_body);
				bit_body = BitmapFactory.decodeFile(Constant.IMAGE_CREATEPATH
						+ "src/" + sid + ".png");
				break;

			case 203:// 刘海
				key = "203";
				headImg.put(key, img_behindHair);
				bit_bihindHair = BitmapFactory
						.decodeFile(Constant.IMAGE_CREATEPATH + "src/" + sid
								+ ".png");
				break;

			case 210:// 头饰
				key = "210";
				headImg.put(key, img_headWear);
				bit_headWear = BitmapFactory
						.decodeFile(Constant.IMAGE_CREATEPATH + "src/" + sid
								+ ".png");
				break;

			case 204:// 眼睛
				key = "204";
				headImg.put(key, img_eye);
				bit_eye = BitmapFactory.decodeFile(Constant.IMAGE_CREATEPATH
						+ "src/" + sid + ".png");
				break;

			case 205:// 眉毛
				key = "205";
				headImg.put(key, img_eyeBrown);
				bit_eyeBrown = BitmapFactory
						.decodeFile(Constant.IMAGE_CREATEPATH + "src/" + sid
								+ ".png");
				break;

			case 206:// 嘴
				key = "206";
				headImg.put(key, img_mouth);
				bit_mouth = BitmapFactory.decodeFile(Constant.IMAGE_CREATEPATH
						+ "src/" + sid + ".png");
				break;

			case 207:// 鼻子
				key = "207";
				headImg.put(key, img_nose);
				bit_nose = BitmapFactory.decodeFile(Constant.IMAGE_CREATEPATH
						+ "src/" + sid + ".png");
				break;

			case 208:// 表情
				key = "208";
				headImg.put(key, img_exprossion);
				bit_exprossion = BitmapFactory
						.decodeFile(Constant.IMAGE_CREATEPATH + "src/" + sid
								+ ".png");
				break;
			case 209:// 眼镜
				key = "209";
				headImg.put(key, img_glass);
				bit_glass = BitmapFactory.decodeFile(Constant.IMAGE_CREATEPATH
						+ "src/" + sid + ".png");
				break;
			case 313:// 背景
				key = "313";
				headImg.put(key, img_bg);
				bit_bg = BitmapFactory.decodeFile(Constant.IMAGE_CREATEPATH
						+ "src/" + sid + ".png");
				
				// The background uses its own factor, screen width over bitmap width: a 1080 px
				// screen and 720 px image give 1.5, so it is excluded from the scale pass below.
				float ex = (float) screenWH.x
						/ (float) bit_bg.getWidth();
				
				bit_bg = ImgUtil.ImageViewZoomBitmap(getActivity()
						.getApplicationContext(), bit_bg,
						ex);
				break;
			}

			// Records the source path for every row, keyed by pid.
			selectParts.put(String.valueOf(pid), Constant.IMAGE_CREATEPATH
					+ "src/" + sid + ".png");

			cursor.moveToNext();

		}

		// 按脸部比例缩放
		bit_bihindHair = ImgUtil.ImageViewZoomBitmap(getActivity()
				.getApplicationContext(), bit_bihindHair, scale);

		// All eleven non-background parts get the single face-derived scale, so parts keep their
		// proportions relative to the face; absent parts pass null here.
		bit_face = ImgUtil.ImageViewZoomBitmap(getActivity()
				.getApplicationContext(), bit_face, scale);

		bit_eye = ImgUtil.ImageViewZoomBitmap(getActivity()
				.getApplicationContext(), bit_eye, scale);
		bit_eyeBrown = ImgUtil.ImageViewZoomBitmap(getActivity()
				.getApplicationContext(), bit_eyeBrown, scale);

		bit_nose = ImgUtil.ImageViewZoomBitmap(getActivity()
				.getApplicationContext(), bit_nose, scale);

		bit_exprossion = ImgUtil.ImageViewZoomBitmap(getActivity()
				.getApplicationContext(), bit_exprossion, scale);

		bit_mouth = ImgUtil.ImageViewZoomBitmap(getActivity()
				.getApplicationContext(), bit_mouth, scale);
		bit_glass = ImgUtil.ImageViewZoomBitmap(getActivity()
				.getApplicationContext(), bit_glass, scale);
		bit_frontHair = ImgUtil.ImageViewZoomBitmap(getActivity()
				.getApplicationContext(), bit_frontHair, scale);

		bit_body = ImgUtil.ImageViewZoomBitmap(getActivity()
				.getApplicationContext(), bit_body, scale);

		bit_headWear = ImgUtil.ImageViewZoomBitmap(getActivity()
				.getApplicationContext(), bit_headWear, scale);


		// Keys are put even when a bitmap is null, so headBmp always holds all twelve keys after
		// this method.
		headBmp.put("205", bit_eyeBrown);
		headBmp.put("300", bit_body);
		headBmp.put("209", bit_glass);
		headBmp.put("208", bit_exprossion);
		headBmp.put("206", bit_mouth);
		headBmp.put("207", bit_nose);
		headBmp.put("202", bit_frontHair);
		headBmp.put("204", bit_eye);
		headBmp.put("203", bit_bihindHair);
		headBmp.put("200", bit_face);
		headBmp.put("210", bit_headWear);
		headBmp.put("313", bit_bg);

		// Views of parts absent from the rows receive null and show nothing.
		img_behindHair.setImageBitmap(bit_bihindHair);
		img_face.setImageBitmap(bit_face);

		img_eye.setImageBitmap(bit_eye);
		img_eyeBrown.setImageBitmap(bit_eyeBrown);

		img_nose.setImageBitmap(bit_nose);
		img_exprossion.setImageBitmap(bit_exprossion);

		img_mouth.setImageBitmap(bit_mouth);
		img_glass.setImageBitmap(bit_glass);

		img_forntHair.setImageBitmap(bit_frontHair);

		img_body.setImageBitmap(bit_body);

		img_headWear.setImageBitmap(bit_headWear);
		img_bg.setImageBitmap(bit_bg);

		//加入回收的List中 便于进行回收
		recycleImg.put("img_behindHair", img_behindHair);
		// Every view except img_face is registered here; the face view is released through headImg
		// in receiveImg.
		recycleImg.put("img_eye", img_eye);
		recycleImg.put("img_eyeBrown", img_eyeBrown);
		recycleImg.put("img_nose", img_nose);
		recycleImg.put("img_exprossion", img_exprossion);
		recycleImg.put("img_mouth", img_mouth);
		recycleImg.put("img_glass", img_glass);
		recycleImg.put("img_forntHair", img_forntHair);
		recycleImg.put("img_body", img_body);
		recycleImg.put("img_headWear", img_headWear);
		recycleImg.put("img_bg", img_bg);
		
		

		// With a 1080 px width the panel is 810 px tall. A 540x600 face gives face_moveX = 540 -
		// 324 = 216 and face_moveY = 405 - 200 = 205, using integer division.
		int bgHeigh = WebUtil.screenWH.x * 3 / 4;
		int img_faceWidth = bit_face.getWidth();
		int img_faceHeigh = bit_face.getHeight();

		int face_moveX = WebUtil.screenWH.x / 2 - img_faceWidth * 3
				/ 5;
		int face_moveY = (bgHeigh / 2) - img_faceHeigh / 3;

		// 加载对应部件
		ImgUtil.showHead(headImg,
				pointHash, headBmp, face_moveX, face_moveY, img_faceWidth,
				scale);

		// ImgUtil.showHead receives the face offset and the width just above, then the face view
		// is shifted by the same offset.
		img_face.setTranslationX(face_moveX);
		img_face.setTranslationY(face_moveY);

		// 身体
		img_body.setVisibility(View.INVISIBLE);

		// The cursor stays open through the loop and is closed only at the end.
		cursor.close();
		db.close();

	}

	// 初始化 需要编辑的图片
	private void InitEditHead(Cursor faceDetailCursor) {
		// Rebuilds a saved head from the cursor's first row. It uses the same steps as the default
		// loader, but paths and anchors come from comma-separated column values. A face column is
		// required because bit_face is dereferenced later, and the panel is resized at the end.
		Activity activity = getActivity();
		ImageView img_behindHair = (ImageView) activity
				.findViewById(R.id.img_behindHair);
		ImageView img_face = (ImageView) activity.findViewById(R.id.img_face);

		ImageView img_eye = (ImageView) activity.findViewById(R.id.img_eye);
		ImageView img_eyeBrown = (ImageView) activity
				.findViewById(R.id.img_eyeBrown);
		ImageView img_nose = (ImageView) activity.findViewById(R.id.img_nose);
		ImageView img_exprossion = (ImageView) activity
				.findViewById(R.id.img_exprossion);
		ImageView img_mouth = (ImageView) activity.findViewById(R.id.img_mouth);
		ImageView img_glass = (ImageView) activity.findViewById(R.id.img_glass);
		ImageView img_forntHair = (ImageView) activity
				.findViewById(R.id.img_forntHair);
		ImageView img_body = (ImageView) activity.findViewById(R.id.img_body);
		ImageView img_headWear = (ImageView) activity
				.findViewById(R.id.img_headWear);
		ImageView img_bg = (ImageView) getActivity().findViewById(
				R.id.img_headPanelBg);

		float width = ImgUtil.getScaleWidth(getActivity(),
				2.0F);

		float small_width = ImgUtil.getScaleWidth(getActivity(),
				3.0F);

		Bitmap bit_bihindHair = null;
		Bitmap bit_face = null;
		Bitmap bit_eye = null;
		Bitmap bit_eyeBrown = null;
		Bitmap bit_nose = null;
		Bitmap bit_exprossion = null;
		Bitmap bit_mouth = null;
		Bitmap bit_glass = null;
		Bitmap bit_frontHair = null;
		Bitmap bit_body = null;
		Bitmap bit_headWear = null;
		Bitmap bit_bg = null;
		Bitmap bit = null;

		// 清空部件存储HashMap
		if (pointHash.size() > 0) {
			// The shared maps are cleared so only this record's parts remain.
			pointHash.clear();
		}

		if (headImg.size() > 0) {
			headImg.clear();
		}
		if (headBmp.size() > 0) {
			headBmp.clear();
		}
		if (selectParts.size() > 0) {
			selectParts.clear();
		}

		// Only the first row is read; the caller selects by a single id.
		faceDetailCursor.moveToFirst();

		// Each column that is not metadata names one part.
		String[] columns = faceDetailCursor.getColumnNames();

		String imgUri = null;
		float pointX = 0.0f;
		float pointY = 0.0f;
		float basePoint = -1;
		int pid = 0;
		String key = null;
		String[] str = null;
		// Every remaining column must have an ImgUtil.NametoPid entry and at least four comma
		// fields. Otherwise parseInt, the null value or the array index throws.
		for (String column : columns) {
			// 跳过非部件列
			if ("roleId".equals(column) || "name".equals(column)
					|| "skinColor".equals(column) || "gender".equals(column)
					|| "imgname".equals(column) || "islead".equals(column)
					|| "screenshot".equals(column)) {
				continue;
			}

			// The column name is turned into the numeric part id used as every map key.
			pid = Integer.parseInt(ImgUtil.NametoPid.get(column));

			// The value splits as path, x, y, basePoint; e.g. "a.png,12.5,30,1" gives path "a.png"
			// and the anchor {12.5, 30.0, 1.0}.
			str = faceDetailCursor.getString(
					faceDetailCursor.getColumnIndex(column)).split(",");

			imgUri = str[0];

			pointX = Float.parseFloat(str[1]);
			pointY = Float.parseFloat(str[2]);
			// The float parse makes basePoint read back as "1.0" in pointHash.
			basePoint = Float.parseFloat(str[3]);

			pointHash.put(
					String.valueOf(pid),
					new String[] { String.valueOf(pointX),
							String.valueOf(pointY), String.valueOf(basePoint) });

			// The part ids and views match the default loader, but each file path comes directly
			// from the column value.
			switch (pid) {
			case 202:// 头发
				key = "202";
				headImg.put(key, img_forntHair);
				bit_frontHair = BitmapFactory.decodeFile(imgUri);
				break;

			case 203:// 刘海
				key = "203";
				headImg.put(key, img_behindHair);
				bit_bihindHair = BitmapFactory.decodeFile(imgUri);
				break;

			case 204:// 眼睛
				key = "204";
				headImg.put(key, img_eye);
				bit_eye = BitmapFactory.decodeFile(imgUri);
				break;

			case 205:// 眉毛
				key = "205";
				headImg.put(key, img_eyeBrown);
				bit_eyeBrown = BitmapFactory.decodeFile(imgUri);
				break;

			case 206:// 嘴
				key = "206";
				headImg.put(key, img_mouth);
				bit_mouth = BitmapFactory.decodeFile(imgUri);
				break;

			case 207:// 鼻子
				key = "207";
				headImg.put(key, img_nose);
				bit_nose = BitmapFactory.decodeFile(imgUri);
				break;

			case 208:// 表情
				key = "208";
				headImg.put(key, img_exprossion);
				bit_exprossion = BitmapFactory.decodeFile(imgUri);
				break;

			case 209:// 眼镜
				key = "209";
				headImg.put(key, img_glass);
				bit_glass = BitmapFactory.decodeFile(imgUri);
				break;

			case 200:// 脸
				key = "200";
				headImg.put(key, img_face);
				bit_face = BitmapFactory.decodeFile(imgUri);
				// The saved face is recoloured again with the same constant, the same as in the
				// default path.
				bit_face = ImgUtil.replaceColor(bit_face, Constant.FACECOLOR);

				scale = width / bit_face.getWidth();
				small_scale = small_width / bit_face.getWidth();

				// This copy is immutable (false), unlike the mutable copy in the default loader.
				bit = bit_face.copy(Bitmap.Config.ARGB_4444, false);
				bit = ImgUtil.ImageViewZoomBitmap(getActivity()
						.getApplicationContext(), bit, scale);

				ImgUtil.facebitmap = bit; // 基础底片（放大后）
				break;

			case 300:// 衣服
				key = "300";
				headImg.put(key, img_body);
				bit_body = BitmapFactory.decodeFile(imgUri);
				break;

			case 210:// 头饰
				key = "210";
				headImg.put(key, img_headWear);
				bit_headWear = BitmapFactory.decodeFile(imgUri);
				break;
			
				case 313:// 背景
					key = "313";
					headImg.put(key, img_bg);
					bit_bg = BitmapFactory.decodeFile(imgUri);
					
					// The factor is screen width over image width, the same as in the default
					// loader.
					float ex = 
							(float)screenWH.x
							/(float) bit_bg.getWidth();
					
					bit_bg = ImgUtil.ImageViewZoomBitmap(getActivity()
							.getApplicationContext(), bit_bg,
							ex);
					break;
			}

			// Stores the saved path rather than a rebuilt "src/" path.
			selectParts.put(String.valueOf(pid), imgUri);

		}

		// The same face-relative pass as in the default loader; scale is the value set by the face
		// column.
		bit_bihindHair = ImgUtil.ImageViewZoomBitmap(getActivity()
				.getApplicationContext(), bit_bihindHair, scale);

		bit_face = ImgUtil.ImageViewZoomBitmap(getActivity()
				.getApplicationContext(), bit_face, scale);

		bit_eye = ImgUtil.ImageViewZoomBitmap(getActivity()
				.getApplicationContext(), bit_eye, scale);
		bit_eyeBrown = ImgUtil.ImageViewZoomBitmap(getActivity()
				.getApplicationContext(), bit_eyeBrown, scale);

		bit_nose = ImgUtil.ImageViewZoomBitmap(getActivity()
				.getApplicationContext(), bit_nose, scale);

		bit_exprossion = ImgUtil.ImageViewZoomBitmap(getActivity()
				.getApplicationContext(), bit_exprossion, scale);

		bit_mouth = ImgUtil.ImageViewZoomBitmap(getActivity()
				.getApplicationContext(), bit_mouth, scale);
		bit_glass = ImgUtil.ImageViewZoomBitmap(getActivity()
				.getApplicationContext(), bit_glass, scale);
		bit_frontHair = ImgUtil.ImageViewZoomBitmap(getActivity()
				.getApplicationContext(), bit_frontHair, scale);

		bit_body = ImgUtil.ImageViewZoomBitmap(getActivity()
				.getApplicationContext(), bit_body, scale);

		bit_headWear = ImgUtil.ImageViewZoomBitmap(getActivity()
				.getApplicationContext(), bit_headWear, scale);

		// All twelve keys are written, with null for absent parts.
		headBmp.put("205", bit_eyeBrown);
		headBmp.put("300", bit_body);
		headBmp.put("209", bit_glass);
		headBmp.put("208", bit_exprossion);
		headBmp.put("206", bit_mouth);
		headBmp.put("207", bit_nose);
		headBmp.put("202", bit_frontHair);
		headBmp.put("204", bit_eye);
		headBmp.put("203", bit_bihindHair);
		headBmp.put("200", bit_face);
		headBmp.put("210", bit_headWear);
		headBmp.put("313", bit_bg);

		img_behindHair.setImageBitmap(bit_bihindHair);
		img_face.setImageBitmap(bit_face);

		img_eye.setImageBitmap(bit_eye);
		img_eyeBrown.setImageBitmap(bit_eyeBrown);

		img_nose.setImageBitmap(bit_nose);
		img_exprossion.setImageBitmap(bit_exprossion);

		img_mouth.setImageBitmap(bit_mouth);
		img_glass.setImageBitmap(bit_glass);

		img_forntHair.setImageBitmap(bit_frontHair);

		img_body.setImageBitmap(bit_body);

		img_headWear.setImageBitmap(bit_headWear);
		img_bg.setImageBitmap(bit_bg);
		
		//加入回收的List中 便于进行回收
		recycleImg.put("img_behindHair", img_behindHair);
		recycleImg.put("img_eye", img_eye);
		recycleImg.put("img_eyeBrown", img_eyeBrown);
		recycleImg.put("img_nose", img_nose);
		recycleImg.put("img_exprossion", img_exprossion);
		recycleImg.put("img_mouth", img_mouth);
		recycleImg.put("img_glass", img_glass);
		recycleImg.put("img_forntHair", img_forntHair);
		recycleImg.put("img_body", img_body);
		recycleImg.put("img_headWear", img_headWear);
		recycleImg.put("img_bg", img_bg);

		// The width here comes from the display metrics, while the panel width below uses
		// screenWH.x.
		DisplayMetrics dm = new DisplayMetrics();
		getActivity().getWindowManager().getDefaultDisplay().getMetrics(dm);
		int screenWidth = dm.widthPixels;

		// Example: 720 px wide gives a panel 540 tall; a 360x400 face moves to x = 360 - 216 = 144
		// and y = 270 - 133 = 137.
		int bgHeigh = screenWidth * 3 / 4;
		int img_faceWidth = bit_face.getWidth();
		int img_faceHeigh = bit_face.getHeight();

		int face_moveX = screenWidth / 2 - img_faceWidth * 3
				/ 5;
		int face_moveY = (bgHeigh / 2) - img_faceHeigh / 3;

		// 加载对应部件
		ImgUtil.showHead(headImg,
				pointHash, headBmp, face_moveX, face_moveY, img_faceWidth,
				scale);

		// The face view gets the same offset that was passed to showHead.
		img_face.setTranslationX(face_moveX);
		img_face.setTranslationY(face_moveY);

		// 身体
		img_body.setVisibility(View.INVISIBLE);

		// 设置头像面板大小
		RelativeLayout relativeLayout = (RelativeLayout) getActivity()
				.findViewById(R.id.linHeadShow);
		// The head panel is resized to the full screen width and a 3:4 height; LinearLayout params
		// assume the panel's parent is a LinearLayout.
		LinearLayout.LayoutParams params = new LinearLayout.LayoutParams(
				screenWH.x, bgHeigh);
		relativeLayout.setLayoutParams(params);
	}

	@Override
	public boolean onTouch(View v, MotionEvent event) {
		// For these part ids the event is consumed and nothing moves.
		if (currentPid == 200 || currentPid == 31 ||
				currentPid == 300||currentPid== 30||currentPid==0||currentPid==201) {
			return true ;
		}
		// Only down and up matter; a drag moves a part at most once, when the finger lifts.
		switch (event.getActionMasked()) {
		// 手指压下屏幕
		case MotionEvent.ACTION_DOWN:
			// 记录触摸点坐标
			fingerMX = event.getX();
			// The start point is kept so the up event can compute the drag vector.
			fingerMY = event.getY();
			break;
		// 手指在屏幕上移动，该事件会被不断触发
		case MotionEvent.ACTION_MOVE:
			break;
		// 手指离开屏幕.抬起
		case MotionEvent.ACTION_UP:
			// 根据当前选择的 移动对应部件
			ImageView img = (ImageView) getActivity().findViewById(
					Integer.parseInt(ImgUtil.map
							.get(String.valueOf(currentPid))));
			// The drag vector from press to release, in view pixels.
			float moveX = event.getX() - fingerMX;
			float moveY = event.getY() - fingerMY;
			float direction = 0;

			// Drags shorter than 40 px on both axes are ignored.
			if (Math.abs(moveX) >= 40 || Math.abs(moveY) >= 40) {
				// Only the expression part (208) may move sideways, along the dominant drag axis.
				if (currentPid == 208) { // 表情可左右移动

					if (Math.abs(moveX) > Math.abs(moveY)) { // 更偏移于左右移动
						if ((int) moveX != 0) {
							// Reduces the drag to its sign, so every accepted drag moves the part
							// exactly 10 px.
							direction = Math.abs(moveX) / moveX;
							float moveValue = direction
									* 10.0F;
							img.setTranslationX(img.getTranslationX()
									+ moveValue);

							String[] str = pointHash.get(String
									.valueOf(currentPid));

							// The view moves 10 px, but the anchor moves 10 / scale / 2 the other
							// way. With scale 2.0, a left drag gives moveValue -10 and increases x
							// by 2.5.
							float newX = Float.parseFloat(str[0]) - moveValue
									/ scale / 2;

							// basePoint不变
							String[] repStr = new String[] { String.valueOf(newX),
									str[1],
									str[2] };

							// Replaces the whole array so the anchor is stored with basePoint
							// unchanged.
							pointHash.remove(String.valueOf(currentPid));
							pointHash.put(String.valueOf(currentPid), repStr);
						}
					} else if ((int) moveY != 0) {
						// A vertical-dominant drag adds moveValue / scale / 2 to y, the same sign
						// as the view move.
						direction = Math.abs(moveY) / moveY;
						float moveValue = direction * 10.0F;
						img.setTranslationY(img.getTranslationY() + moveValue);

						String[] str = pointHash.get(String.valueOf(currentPid));

						float newY = moveValue / scale / 2
								+ Float.parseFloat(str[1]);

						// basePoint不变
						String[] repStr = new String[] { str[0],
								String.valueOf(newY), str[2] };

						pointHash.remove(String.valueOf(currentPid));

						pointHash.put(String.valueOf(currentPid), repStr);
					}
				} else { // 仅可上下移动
					// Any drag past the threshold moves other parts up or down by the sign of
					// moveY. A 60 px sideways drag with moveY of 10 still moves the part 10 px
					// down, and a moveY below 1 px in size moves nothing.
					if ((int) moveY != 0) {
						direction = Math.abs(moveY) / moveY;

						float moveValue = direction * 10.0F;
						img.setTranslationY(img.getTranslationY() + moveValue);

						String[] str = pointHash.get(String.valueOf(currentPid));

						// With scale 2.0, a downward step of 10 px raises the stored y by 2.5.
						float newY = moveValue / scale / 2
								+ Float.parseFloat(str[1]);

						// basePoint不变
						String[] repStr = new String[] { str[0],
								String.valueOf(newY), str[2] };

						pointHash.remove(String.valueOf(currentPid));

						pointHash.put(String.valueOf(currentPid), repStr);
					}
				}

			}

			break;
		default:
			break;
		}

		// Consumes every event so that later move and up events keep arriving.
		return true;
	}


	@Override
	public void onDestroy() {
		// Releases bitmaps held by views first, then the cached part bitmaps, and finally empties
		// the shared maps.
		super.onDestroy();
	
		//销毁不再使用的图片资源
		receiveImg();

		// Each cached bitmap, null entries included, is handed to ImgUtil.recycleBmp before the
		// map is cleared.
		if (headBmp.size() > 0) {
			Iterator<String> it = headBmp.keySet().iterator();
			String key = null;
			Bitmap bitmap = null;
			while (it.hasNext()) {
				key = it.next();
				bitmap = headBmp.get(key);
				ImgUtil.recycleBmp(bitmap);
			}
			headBmp.clear();
		}
		

		// Paths and anchors are cleared so no later reader sees this head's parts.
		selectParts.clear();
		pointHash.clear();
		// Requests collection after the bitmaps have been released.
		System.gc();
	}

	
	//回收所有资源
	@Override
	public void receiveImg(){
		{
			// First pass: releases the bitmap of each view registered in recycleImg.
			Iterator<String> it = recycleImg.keySet().iterator();
			String key = null;
			ImageView img = null;
			Bitmap bmp = null;
			while(it.hasNext()){
				key = it.next();
				img = recycleImg.get(key);
				if(img!=null){
					bmp = ImgUtil.getBmpFromImg(img);
					// The view is detached from its bitmap before recycling, since drawing a
					// recycled Bitmap throws.
					img.setImageBitmap(null);
					ImgUtil.recycleBmp(bmp);
				}
				
			}
			
			recycleImg.clear();
		}
		
		{
			// Second pass over the shared headImg, which also covers the face view left out of
			// recycleImg.
			Iterator<String> it = headImg.keySet().iterator();
			String key = null;
			ImageView img = null;
			Bitmap bmp = null;
			while(it.hasNext()){
				key = it.next();
				img = headImg.get(key);
				if(img!=null){
					bmp = ImgUtil.getBmpFromImg(img);
					img.setImageBitmap(null);
					ImgUtil.recycleBmp(bmp);
				}
				
			}
			
			// Clearing the static map drops the part views for every holder of headImg.
			headImg.clear();
		}
		
		
	}
	
	
}
