/*
 * Image helpers for a character and scene editor on Android. They scale, recolour and crop
 * bitmaps, build a layered head from a face-detail database row, and place scene elements either
 * as ImageViews in a RelativeLayout or drawn onto one 640x480 bitmap that is saved to a file. Data
 * comes from cursors over scene elements, face details and character parts, goes through
 * getImageFile (which returns a local path and downloads the file first when it cannot be
 * decoded), then through ImageViewZoomBitmap and the setLocal/PointRotate offset maths. Many
 * helpers recycle the bitmap they are given, so callers must not touch it afterwards. leadfaceBmp
 * is shared: the canvas InitFace sets it and the view InitFace copies it, so a canvas render must
 * run before a view build reaches a face element.
 */
package com.Calridex.Util;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.ContentResolver;
import android.content.ContentValues;
import android.content.Context;
import android.content.res.Resources;
import android.database.Cursor;
import android.graphics.Bitmap;
import android.graphics.Bitmap.CompressFormat;
import android.graphics.Bitmap.Config;
import android.graphics.BitmapFactory;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Matrix;
import android.graphics.Paint;
import android.graphics.Point;
import android.graphics.PointF;
import android.graphics.PorterDuff;
import android.graphics.PorterDuff.Mode;
import android.graphics.PorterDuffXfermode;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.Drawable;
import android.os.Handler;
import android.provider.MediaStore;
import android.provider.MediaStore.Images.Media;
import android.util.DisplayMetrics;
import android.view.View;
import android.view.WindowManager;
import android.widget.ImageView;
import android.widget.RelativeLayout;

import com.Calridex.app.Db.DBCharacter;
import com.Calridex.app.Db.DBFaceDetail;
import com.Calridex.app.Db.DBPackageMulti;
import com.Calridex.app.Db.DBSceneElement;
import com.Calridex.app.Db.DBSceneTemp;
import com.Calridex.app.R;
import com.Calridex.app.RoleScene;
import com.nostra13.universalimageloader.core.ImageLoader;

import java.io.BufferedReader;
import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.net.URL;
import java.net.URLConnection;
import java.util.ArrayList;
import java.util.Date;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;

import org.json.JSONObject;

public class ImgUtil {
	/**
	 * leadfaceBmp holds the lead face after it is decoded and recoloured by the canvas InitFace.
	 * The view InitFace copies it before scaling, because ImageViewZoomBitmap recycles its input
	 * and the shared bitmap must stay usable for later calls.
	 */
	public static Bitmap facebitmap,leadfaceBmp;
	public static Handler handler;
	public static ImageLoader imageLoader;
	/**
	 * Each entry is read by InitScenePic(activity, start, end) as index 0 = package id and index 1
	 * = background sid.
	 */
	public static List<String[]> packageMulti = new ArrayList<String[]>();
	/**
	 * Maps part codes to view ids, stored as strings through String.valueOf, so readers must parse
	 * them back to int. The keys are the values of NametoPid, so the two maps chain: "eye" gives
	 * "204", which gives the img_eye id. The double-brace form builds an anonymous HashMap
	 * subclass whose initialiser fills the entries.
	 */
	public static HashMap<String, String> map = new HashMap<String, String>() {
		{
			put("202", String.valueOf(R.id.img_forntHair));
			put("209", String.valueOf(R.id.img_glass));
			put("205", String.valueOf(R.id.img_eyeBrown));
			put("204", String.valueOf(R.id.img_eye));
			put("207", String.valueOf(R.id.img_nose));
			put("206", String.valueOf(R.id.img_mouth));
			put("208", String.valueOf(R.id.img_exprossion));
			put("200", String.valueOf(R.id.img_face));
			put("203", String.valueOf(R.id.img_behindHair));
			put("300", String.valueOf(R.id.img_body));
			put("210", String.valueOf(R.id.img_headWear));
			put("313", String.valueOf(R.id.img_headPanelBg));
		}
	};

	/**
	 * Maps face-detail column names to part codes. ReplaceBody and both InitFace methods look
	 * columns up here, but they then override eye, eyeBrown and mouth with 35, 34 and 36. Columns
	 * not listed, such as skinColor, would give null, but every caller skips them before the
	 * lookup.
	 */
	public static HashMap<String, String> NametoPid = new HashMap<String, String>() {
		{
			put("frontHair", String.valueOf(202));
			put("glass", String.valueOf(209));
			put("eyeBrown", String.valueOf(205));
			put("eye", String.valueOf(204));
			put("nose", String.valueOf(207));
			put("mouth", String.valueOf(206));
			put("expression", String.valueOf(208));
			put("face", String.valueOf(200));
			put("behindHair", String.valueOf(203));
			put("overbody", String.valueOf(300));
			put("headWear", String.valueOf(210));
			put("userBackground", String.valueOf(313));
		}
	};
	/**
	 * Returns null when the view has no drawable (instanceof is false for null) or when the
	 * drawable is not bitmap-backed. The bitmap returned is the one the view is showing, so
	 * recycling it also affects the view.
	 */
	public static Bitmap getBmpFromImg(ImageView img) {
		Drawable drawable = img.getDrawable();
		if (drawable instanceof BitmapDrawable)
			return ((BitmapDrawable) drawable).getBitmap();
		else
			return null;

	}
	public static HashMap<String, ImageView> workShareImg = new HashMap<String, ImageView>();
	public static HashMap<String, HashMap<String, ImageView>> homeImg = new HashMap<String, HashMap<String, ImageView>>();
	public static HashMap<String, HashMap<String, String>> homeBmp = new HashMap<String, HashMap<String, String>>();
	public static HashMap<String, HashMap<String, ImageView>> sceneBgImg = new HashMap<String, HashMap<String, ImageView>>();
	public static HashMap<String, HashMap<String, String>> sceneBgBmp = new HashMap<String, HashMap<String, String>>();
	public static HashMap<String, HashMap<String, ImageView>> roleImg = new HashMap<String, HashMap<String, ImageView>>();
	public static HashMap<String, HashMap<String, String>> roleBmp = new HashMap<String, HashMap<String, String>>();

	public static void SwtchImage(Resources resource, ImageView img, int r_id) {
		Drawable drawable = resource.getDrawable(r_id);
		img.setImageDrawable(drawable);
	}

	/**
	 * The bitmap passed in is recycled by ImageViewZoomBitmap, so only the returned view's image
	 * stays valid.
	 */
	public static ImageView ImgZoom(Context context, Bitmap bitmap, float scale) {

		Bitmap bmp = ImageViewZoomBitmap(context, bitmap, scale);
		ImageView img = new ImageView(context);
		img.setImageBitmap(bmp);
		return img;
	}

	/**
	 * Scales both axes by scale with filtering, copies the result into an immutable ARGB_4444
	 * bitmap, then recycles both the source and the intermediate. Callers therefore give up
	 * ownership of bitmap and must use only the return value. A null input returns null, so decode
	 * failures pass through without an exception. Example: 200x100 at scale 0.8 gives 160x80.
	 */
	public static Bitmap ImageViewZoomBitmap(Context context, Bitmap bitmap,
			float scale) {
		Bitmap bmp = null, result = null;
		if (bitmap == null)
			return null;
		int bmpWidth = bitmap.getWidth(), bmpHeigh = bitmap.getHeight();
		Matrix matrix = new Matrix();

		matrix.postScale(scale, scale);
		bmp = Bitmap.createBitmap(bitmap, 0, 0, bmpWidth, bmpHeigh, matrix,
				true);

		// The copy must be made before either recycle below, because recycling first would leave
		// nothing to copy. ARGB_4444 uses half the memory of ARGB_8888 but keeps only 4 bits per
		// channel.
		result = bmp.copy(Config.ARGB_4444, false);
		if (!bitmap.isRecycled())
			bitmap.recycle();
		if (!bmp.isRecycled())
			bmp.recycle();

		return result;
	}

	/**
	 * Ratio of display width to bitmap width. A 1080-pixel-wide display and a 540-pixel bitmap
	 * give 2.0.
	 */
	public static float getScale(Activity activity, Bitmap bmp) {
		DisplayMetrics dm = new DisplayMetrics();
		activity.getWindowManager().getDefaultDisplay().getMetrics(dm);
		return (float) dm.widthPixels / ((float) bmp.getWidth());
	}

	/**
	 * Display width divided by scale, which turns screen pixels back into unscaled units: 1080 /
	 * 2.0 = 540.
	 */
	public static float getScaleWidth(Activity activity, float scale) {
		DisplayMetrics dm = new DisplayMetrics();
		activity.getWindowManager().getDefaultDisplay().getMetrics(dm);
		return ((float) dm.widthPixels) / scale;
	}

	/**
	 * Flat recolour. Every pixel that is not exactly 0x00000000 becomes the opaque colour built
	 * from colors[0..2], so soft semi-transparent edges turn fully opaque. colors must hold at
	 * least three values. The input is recycled and a mutable copy is returned. This costs one
	 * getPixel and one setPixel per pixel, so time grows with width times height.
	 */
	public static Bitmap replaceColor(Bitmap bmp, int[] colors) {
		int color = Color.argb(0xff, colors[0], colors[1], colors[2]),
		width = bmp.getWidth(), heigh = bmp.getHeight();
		Bitmap bitmap = bmp.copy(bmp.getConfig(), true);
		for (int i = 0; i < width; i++) {
			for (int j = 0; j < heigh; j++) {
				int pixel = bitmap.getPixel(i, j);
				// Only fully transparent black is kept. A pixel with zero alpha but non-zero RGB
				// still gets painted.
				if (pixel != 0)
					bitmap.setPixel(i, j, color);
			}
		}
		recycleBmp(bmp);
		return bitmap;
	}

	/**
	 * Same as the full overload with basePoint fixed at 5, which centres the view on the point.
	 */
	public static void setLocal(View view, int w, int h, float pointX,
			float pointY, int moveX, int moveY, int faceWidth, float scale) {
		setLocal(view, w, h, pointX, pointY, moveX, moveY, faceWidth, 5, scale);
	}

	/**
	 * Positions view against the face by anchor type basePoint. Offsets pointX and pointY are
	 * doubled and multiplied by scale. Example: pointX 10 at scale 0.8 shifts by 16 px. Type 2
	 * aligns the view's right edge, type 5 centres the view on the point, and type 7 aligns the
	 * right edge and centres vertically. Any other value leaves the translation unchanged.
	 */
	public static void setLocal(View view, int w, int h, float pointX,
			float pointY, int moveX, int moveY, int faceWidth, int basePoint,
			float scale) {
		// w and h are handed to View.measure, so they are read as MeasureSpecs, not raw pixel
		// sizes. The measured size is what the anchoring below subtracts.
		view.measure(w, h);
		float offsetX = 2 * pointX * scale, offsetY = 2 * pointY * scale, view_width = view
				.getMeasuredWidth(), view_High = view.getMeasuredHeight(), mx, my;
		switch (basePoint) {
		case 2:
			view.setTranslationX(moveX + faceWidth - view_width - offsetX);
			view.setTranslationY(moveY + offsetY);
			break;
		case 5:
			// x is measured leftward from the face's right edge. Example: moveX 100, faceWidth
			// 160, view width 40, pointX 10 at scale 0.8 gives 100 + 160 - 20 - 16 = 224.
			mx = moveX + faceWidth - view_width / 2 - offsetX;
			my = moveY + offsetY - view_High / 2;
			view.setTranslationX(mx);
			// If centring would push the top above 0, the view is not moved up. Instead the top
			// |my| rows are cut off and the view is pinned at y 0. With my = -12.5 the int cast
			// gives 12 rows removed. The view must be an ImageView backed by a BitmapDrawable, and
			// its old bitmap is recycled by cutHair.
			if (my < 0) {
				Bitmap bitmap = getBmpFromImg((ImageView) view);
				bitmap = cutHair(bitmap, Math.abs((int) my));
				((ImageView) view).setImageBitmap(bitmap);
				view.setTranslationX(mx);
				view.setTranslationY(0);
			} else
				view.setTranslationY(my);
			break;
		case 7:
			view.setTranslationX(moveX + faceWidth - view_width - offsetX);
			view.setTranslationY(moveY + offsetY - view_High / 2);
			break;
		}

	}

	/**
	 * Returns the part's top-left relative to the face's top-left, without any scene offset, so
	 * callers add their own origin. A null bitmap gives (0,0), and an unknown basePoint also
	 * leaves (0,0) because new Point() starts at zero. Example, case 5: bitmap 40x30, faceWidth
	 * 160, pointX 10, pointY 20, scale 0.5 gives moveX 10 and moveY 20, so x = 160 - 20 - 10 = 130
	 * and y = 20 - 15 = 5.
	 */
	public static Point setLocal(Bitmap bitmap, float poinX, float pointY,
			int faceWidth, int basePoint, float scale) {
		if (bitmap == null)
			return new Point(0, 0);
		float moveX = poinX * 2 * scale, moveY = pointY * 2 * scale;
		Point point = new Point();
		switch (basePoint) {
		case 2:
			point.x = (int) (faceWidth - bitmap.getWidth() - moveX);
			point.y = (int) moveY;
			break;
		case 5:
			// getWidth() / 2 is integer division, so an odd width of 41 counts as 20.
			point.x = (int) (faceWidth - bitmap.getWidth() / 2 - moveX);
			point.y = (int) (moveY - bitmap.getHeight() / 2);
			break;
		case 7:
			point.x = (int) (faceWidth - bitmap.getWidth() - moveX);
			point.y = (int) (moveY - bitmap.getHeight() / 2);
			break;
		}
		return point;
	}


	/**
	 * Positions each part view from pointHash, whose values are [x, y] strings, always using
	 * centre anchoring. Keys "313" and "200" (the background panel and face in map) are skipped.
	 * headImg must hold a view for every other key, because setLocal uses the view without a null
	 * check. HashMap order does not matter here, since each view is set independently.
	 */
	public static void showHead(HashMap<String, ImageView> headImg,
			HashMap<String, String[]> pointHash, int w, int h, int moveX,
			int moveY, int faceWidth, float scale) {
		Iterator<String> it = pointHash.keySet().iterator();
		while (it.hasNext()) {
			String key = it.next();
			if ("313".equals(key) || "200".equals(key))
				continue;
			ImageView img = headImg.get(key);
			setLocal(img, w, h, Float.parseFloat(pointHash.get(key)[0]),
					Float.parseFloat(pointHash.get(key)[1]), moveX, moveY,
					faceWidth, scale);
		}
	}


	/**
	 * Same as the previous overload, but sizes come from headBmp instead of measurement. A key
	 * with no bitmap makes that view invisible.
	 */
	public static void showHead(HashMap<String, ImageView> headImg,
			HashMap<String, String[]> pointHash, HashMap<String, Bitmap> headBmp, int moveX,
			int moveY, int faceWidth, float scale) {
		Iterator<String> it = pointHash.keySet().iterator();
		while (it.hasNext()) {
			String key = it.next();
			if ("313".equals(key) || "200".equals(key))
				continue;
			ImageView img = headImg.get(key);
			setLocal(img, headBmp.get(key), Float.parseFloat(pointHash.get(key)[0]),
					Float.parseFloat(pointHash.get(key)[1]), moveX, moveY,
					faceWidth,5, scale);
		}
	}
	

	/**
	 * Uses the bitmap's size in place of a measured size. A null bitmap makes the view INVISIBLE,
	 * so it keeps its layout space and returns early. Outside the crop branch the view's image is
	 * left as it is, and the bitmap only supplies dimensions. In the crop branch, cutHair recycles
	 * the passed bitmap and the cut copy is put on the view.
	 */
	public static void setLocal(View view, Bitmap bitmap, float  pointX,
			float pointY,  int moveX, int moveY, int faceWidth, int basePoint, float scale) {
		float offsetX = 2 * pointX * scale, offsetY = 2 * pointY * scale, view_width, view_High, mx, my;
		if (bitmap == null) {
			view.setVisibility(View.INVISIBLE);
			return;
		} else
			view.setVisibility(View.VISIBLE);
		view_width = bitmap.getWidth();
		view_High = bitmap.getHeight();
		switch (basePoint) {
		case 2:
			view.setTranslationX(moveX + faceWidth - view_width - offsetX);
			view.setTranslationY(moveY + offsetY);
			break;
		case 5:
			mx = moveX + faceWidth - view_width / 2 - offsetX;
			my = moveY + offsetY - view_High / 2;
		
			if (my < 0) {
				ImageView imgView = (ImageView) view;
				Bitmap bmp = cutHair(bitmap, Math.abs((int) my));
				imgView.setImageBitmap(bmp);
				view.setTranslationX(mx);
				view.setTranslationY(0);
			}else {
				view.setTranslationX(mx);
				view.setTranslationY(my);
			}
			break;
		case 7:
			view.setTranslationX(moveX + faceWidth - view_width - offsetX);
			view.setTranslationY(moveY + offsetY - view_High / 2);
			break;
		}
	}


	/**
	 * Rotates rotatePoint about centerPoint by ang degrees. Negating the angle inside this formula
	 * gives x' = x cos a - y sin a and y' = x sin a + y cos a, which is clockwise on a y-down
	 * screen, the same direction as Canvas.rotate and View.setRotation. Example: 90 degrees turns
	 * (10,0) about (0,0) into (0,10).
	 */
	public static Point PointRotate(float ang, Point rotatePoint,
			Point centerPoint) {

		double x = rotatePoint.x - centerPoint.x, y = rotatePoint.y
				- centerPoint.y, angleHude = -Math.toRadians(ang);

		float x1 = (float) (x * Math.cos(angleHude) + y
				* Math.sin(angleHude) + centerPoint.x), y1 = (float) (y
				* Math.cos(angleHude) - x * Math.sin(angleHude) + centerPoint.y);
		Point point = new Point();
		// The int casts truncate toward zero, so tiny floating-point leftovers such as 6e-16 from
		// cos 90 become 0.
		point.x = (int) x1;
		point.y = (int) y1;
		return point;
	}

	/**
	 * Defaults to the full-size "src" copy rather than the thumbnail.
	 */
	public static String getImageFile(String sid) {
		return getImageFile(sid, true);
	}

	// Downloads the image synchronously when no local copy can be decoded.
	public static String getImageFile(final String sid, boolean srcOrthumbnail) {
		String imgFilePath;
		// Both variants store the file as sid + ".png" under IMAGE_CREATEPATH, in the "src/" or
		// "thumbnail/" folder. CreateImgUrl writes the same layout.
		if (srcOrthumbnail) {
			imgFilePath = Constant.IMAGE_CREATEPATH + "src/" + sid + ".png";
		} else {
			imgFilePath = Constant.IMAGE_CREATEPATH + "thumbnail/" + sid
					+ ".png";
		}
		Bitmap bitmap = null;
		try {
			// The whole file is decoded only to check that it exists and is readable. An
			// OutOfMemoryError is caught, so a file too large to decode counts as missing and is
			// downloaded again. The bitmap is recycled before returning.
			bitmap = BitmapFactory.decodeFile(imgFilePath);
		} catch (OutOfMemoryError e) {
			e.printStackTrace();
		}
		if (bitmap == null) {
			// The download runs on a new thread, and join makes the caller wait for it. The
			// network call stays off the calling thread, which Android requires for the main
			// thread, but the call still blocks until the download ends.
			Thread thread = new Thread(new Runnable() {
				public void run() {
					try {
						// The request carries sid as the id query parameter. The whole response is
						// read into one string with line breaks dropped, then parsed as a JSON
						// object.
						String urlStr = "https://api.resources.example/getResourceById?key=YOUR_API_KEY&id="
								+ sid;
						URL url = new URL(urlStr);
						URLConnection connect = url.openConnection();
						InputStream inputStream = connect.getInputStream();
						BufferedReader in = new BufferedReader(
								new InputStreamReader(inputStream));
						StringBuilder sb = new StringBuilder();
						String line;
						while ((line = in.readLine()) != null) {
							sb.append(line);
						}
						JSONObject jo = new JSONObject(sb.toString());
						// getString throws if either key is missing. The catch below prints the
						// error and the path is still returned, so the caller's decodeFile later
						// gets null.
						String src = jo.getString("src"), thumbnail = jo
								.getString("thumbnail");
						// An empty URL means that kind of file is not written. Both files share
						// the same name, just in different folders.
						if (!"".equals(src))
							WebUtil.CreateImgFile(src, Constant.IMAGE_CREATEPATH
									+ "src/", sid + ".png");
						if (!"".equals(thumbnail))
							WebUtil.CreateImgFile(thumbnail,
									Constant.IMAGE_CREATEPATH + "thumbnail/",
									sid + ".png");

					} catch (Exception e) {
						e.printStackTrace();
					}
				}
			});
			thread.start();
			try {
				thread.join();
			} catch (Exception e) {
				e.printStackTrace();
			}
		}
		recycleBmp(bitmap);

		// The path is returned whether or not the file now exists, so callers must handle a failed
		// decode.
		return imgFilePath;
	}


	/**
	 * Stores downloaded images in the layout getImageFile reads, so getImageFile(img_sid) later
	 * finds them without going to the network. A null or empty URL skips that file.
	 */
	public static void CreateImgUrl(String imgUrl, String thumbnailUrl,
			String img_sid) {
		String fileName_src, fileName_thumbnail;
		fileName_src = Constant.IMAGE_CREATEPATH + "src/";
		fileName_thumbnail = Constant.IMAGE_CREATEPATH + "thumbnail/";
		if (imgUrl != null && !"".equals(imgUrl)) {
			WebUtil.CreateImgFile(imgUrl, fileName_src, img_sid + ".png");
		}
		if (thumbnailUrl != null && !"".equals(thumbnailUrl)) {
			WebUtil.CreateImgFile(thumbnailUrl, fileName_thumbnail, img_sid
					+ ".png");
		}
	}

	public static boolean checkIsUpdate() {
		return false;
	}

	public static Point getScreen(Activity activity) {
		DisplayMetrics dm = new DisplayMetrics();
		activity.getWindowManager().getDefaultDisplay().getMetrics(dm);
		return new Point(dm.widthPixels, dm.heightPixels);
	}


	/**
	 * Measures with UNSPECIFIED on both axes, so the view reports its natural size with no limit.
	 * This gives a size before layout, when getWidth and getHeight are still 0.
	 */
	public static Point getViewWH(View view) {
		int w = View.MeasureSpec.makeMeasureSpec(0,
				View.MeasureSpec.UNSPECIFIED);
		int h = View.MeasureSpec.makeMeasureSpec(0,
				View.MeasureSpec.UNSPECIFIED);
		view.measure(w, h);
		return new Point(view.getMeasuredWidth(), view.getMeasuredHeight());

	}
	
	/**
	 * Builds a head from the first row of faceDetailCursor. Each part column holds
	 * "file,x,y,basePoint", and views are added in column order, so later columns draw on top. An
	 * empty cursor yields an empty layout. expressionImgs is written without a null check, so
	 * callers must pass a map.
	 */
	public static RelativeLayout getHeadLayout(Context context,
			Cursor faceDetailCursor, Point screenWH, float scale,boolean hasBody,HashMap<String, ImageView> expressionImgs
			,HashMap<String, ImageView> receiveImg) {
		RelativeLayout relativeLayout = new RelativeLayout(context);
		if (faceDetailCursor.getCount() == 0) {
			return relativeLayout;
		}
		faceDetailCursor.moveToFirst();
		// The face file must decode. Otherwise faceBmp is null and getWidth throws.
		Bitmap faceBmp = BitmapFactory.decodeFile(faceDetailCursor
				.getString(faceDetailCursor.getColumnIndex("face")).split(",")[0]);
		// Scales the face to 160 pixels wide: a 400-pixel face gives 0.4. After scaling, the face
		// is centred on x 320 (a 160-wide face starts at 240) and moved down by half its height.
		// These values go into RoleScene's static fields, which other code reads.
		RoleScene.faceScale = 160f / faceBmp.getWidth();
		faceBmp = ImageViewZoomBitmap(context, faceBmp, RoleScene.faceScale);
		RoleScene.faceMoveX = 320 - (faceBmp.getWidth() / 2);
		RoleScene.faceMoveY = faceBmp.getHeight() / 2;
		int pos = 0;
		String[] columns = faceDetailCursor.getColumnNames();
		// Columns in this skip set are not drawn as parts. Only userBackground and face turn into
		// views inside it; the rest are metadata.
		for (String column : columns) {
			if ("roleId".equals(column) || "name".equals(column)
					|| "face".equals(column) || "skinColor".equals(column)
					|| "gender".equals(column) || "islead".equals(column)
					|| "imgname".equals(column)||"userBackground".equals(column)||"screenshot".equals(column)) {
				if("userBackground".equals(column)){
					// The background is added at its natural size at (0,0), without face scaling,
					// and receiveImg keys it by its file path.
					String info = faceDetailCursor.getString(
							faceDetailCursor.getColumnIndex(column)).split(",")[0];
					Bitmap bitmap;
					BitmapFactory.Options options = new BitmapFactory.Options();
					options.inJustDecodeBounds = false;
					options.inPreferredConfig = Config.ARGB_4444;
					bitmap = BitmapFactory.decodeFile(info, options);
					ImageView imageView = new ImageView(context);
					imageView.setImageBitmap(bitmap);
					relativeLayout.addView(imageView);
					if (receiveImg != null)
						receiveImg.put(info, imageView);
				}else if("face".equals(column)){
					pos++;
					ImageView imageView = new ImageView(context);
					// The fixed FACECOLOR is used, not the row's skinColor. replaceColor recycles
					// the scaled face, so faceBmp is reassigned to the recoloured copy. That keeps
					// it valid for the faceBmp.getWidth() calls of later columns.
					int[] colors = { Constant.FACECOLOR[0],
							Constant.FACECOLOR[1], Constant.FACECOLOR[2] };
					faceBmp = replaceColor(faceBmp, colors);
					imageView.setImageBitmap(faceBmp);
					imageView.setTranslationX(RoleScene.faceMoveX);
					imageView.setTranslationY(RoleScene.faceMoveY);
					relativeLayout.addView(imageView);
					if (receiveImg != null)
						receiveImg.put("face", imageView);
				}
				continue;
			}

			// With hasBody false the overbody column is skipped, so the head is built without a
			// body.
			if(column.equals("overbody")&&!hasBody)continue;
			pos++;
			String infos = faceDetailCursor.getString(faceDetailCursor
					.getColumnIndex(column));
			String infos_split[] = infos.split(",");
			// Each part field needs at least four comma-separated entries, or the index access
			// throws. basePoint goes through Float before the int cast, so "5.0" and "5" both
			// work.
			String fileName = infos_split[0], pointX = infos_split[1], pointY = infos_split[2], basePoint = infos_split[3];
			Bitmap bitmap;
			BitmapFactory.Options options = new BitmapFactory.Options();
			options.inJustDecodeBounds = false;
			options.inPreferredConfig = Config.ARGB_4444;

			bitmap = BitmapFactory.decodeFile(fileName, options);
			// A file that failed to decode stays null after scaling, so that part is skipped
			// without a view.
			bitmap = ImageViewZoomBitmap(context, bitmap, RoleScene.faceScale);
			if (bitmap != null) {
				ImageView imageView = new ImageView(context);
				imageView.setImageBitmap(bitmap);
				// The offset is relative to the face and then shifted by the face origin. Example:
				// a centred part at relative (130, 5) with faceMoveX 240 and faceMoveY 100 ends at
				// (370, 105).
				Point postion = ImgUtil.setLocal(bitmap,
						Float.parseFloat(pointX), Float.parseFloat(pointY),
						faceBmp.getWidth(), (int) Float.parseFloat(basePoint),
						RoleScene.faceScale);
				imageView.setTranslationX(RoleScene.faceMoveX + postion.x);
				imageView.setTranslationY(RoleScene.faceMoveY + postion.y);
				relativeLayout.addView(imageView);
				// Only eye, eyebrow and mouth are recorded, keyed by column name, for later
				// expression swaps.
				if(column.equals("eye")||column.equals("eyeBrown")||column.equals("mouth"))
					expressionImgs.put(column, imageView);
				if (receiveImg != null)
					receiveImg.put(fileName, imageView);

			}
		}
		// The cursor is closed here, so callers must not reuse it after a non-empty call.
		faceDetailCursor.close();
		return relativeLayout;
	}
	/**
	 * Same as the full overload with the body included.
	 */
	public static RelativeLayout getHeadLayout(Context context,
			Cursor faceDetailCursor,Point screenWH,float scale, HashMap<String, ImageView> expressionImgs
			,HashMap<String, ImageView> receiveImg){
		return  getHeadLayout( context, faceDetailCursor, screenWH, scale, true, expressionImgs
				, receiveImg);
	}
	/**
	 * Output is a square the size of the bitmap's width. A circle of radius width*2/5 is painted
	 * first, then SRC_IN keeps only the bitmap pixels inside it. Example: width 100 gives a circle
	 * centred at (50,50) with radius 40. Rows below the width are cut off. The input is recycled.
	 */
	public static Bitmap toRound(Bitmap bitmap) {
		int width = bitmap.getWidth();
		Bitmap output = Bitmap
				.createBitmap(width, width, Bitmap.Config.ARGB_4444);
		Canvas canvas = new Canvas(output);
		Paint paint = new Paint();
		paint.setAntiAlias(true);
		canvas.drawARGB(0, 0, 0, 0);
		paint.setColor(0xff424242);
		canvas.drawCircle(width / 2, width / 2, width * 2 / 5, paint);
		paint.setXfermode(new PorterDuffXfermode(Mode.SRC_IN));
		canvas.drawBitmap(bitmap, 0, 0, paint);
		recycleBmp(bitmap);
		return output;

	}

	/**
	 * Crops from x = width/8 for 7/9 of the width and from the top for 4/5 of the width. Example:
	 * width 90 gives x 11, 70 wide and 72 tall. The source must be at least 4*width/5 tall, or
	 * createBitmap throws. The input is not recycled.
	 */
	public static Bitmap toRect(Bitmap bitmap) {
		int width = bitmap.getWidth();
		return Bitmap.createBitmap(bitmap, width / 8, 0, width * 7 / 9, width
				* 4 / 5);
	}

	/**
	 * Returns a width-by-width square that keeps the bitmap only in the top heigh rows; everything
	 * below stays transparent. The input is not recycled.
	 */
	public static Bitmap toRect(Bitmap bitmap, int heigh) {
		Bitmap result = null;
		int width = bitmap.getWidth();
		result = Bitmap.createBitmap(width, width, Bitmap.Config.ARGB_8888);
		Canvas canvas = new Canvas(result);
		Paint paint = new Paint();
		paint.setAntiAlias(true);
		canvas.drawARGB(0, 0, 0, 0);
		paint.setColor(0xff424242);
		canvas.drawRect(0, 0, bitmap.getWidth(), heigh, paint);
		paint.setXfermode(new PorterDuffXfermode(Mode.SRC_IN));
		canvas.drawBitmap(bitmap, 0, 0, paint);
		return result;
	}

	public static void ShowDialog(Activity activity, String message,
			String sureBtnName) {
		Point screenPoint = getScreen(activity);
		AlertDialog alertDialog = new AlertDialog.Builder(activity)
				.setPositiveButton(sureBtnName, null).create();
		alertDialog.setMessage(message);

		// The attributes object is taken before show(). Its width is then set to half the screen
		// and applied again after show(), so the change reaches the window once it is on screen.
		WindowManager.LayoutParams layoutParams = alertDialog.getWindow()
				.getAttributes();
		alertDialog.show();
		layoutParams.width = screenPoint.x / 2;
		alertDialog.getWindow().setAttributes(layoutParams);
	}

	/**
	 * Builds a 560x290 picture of the stored face on white and saves it under
	 * IMAGE_STORAGEPATH/face with the current time in milliseconds as the file name. It is added
	 * to MediaStore twice: insertImage stores the bitmap as a new image, and the insert adds a
	 * record that points at the saved file.
	 */
	public static void faceSave(Context context, String id) {
		int width = 560, heigh = 290;
		Bitmap outBmp = Bitmap.createBitmap(width, heigh, Config.ARGB_8888);
		DBFaceDetail dbFaceDetail = new DBFaceDetail(context);
		Cursor faceDetailCursor = dbFaceDetail.select(id);
		faceDetailCursor.moveToFirst();
		ArrayList<Bitmap> bitmaps = new ArrayList<Bitmap>();
		ArrayList<PointF> pointBmp = new ArrayList<PointF>();
		String faceSrc = faceDetailCursor.getString(
				faceDetailCursor.getColumnIndex("face")).split(",")[0];
		Bitmap faceBmp = BitmapFactory.decodeFile(faceSrc);
		float scale = 0.6f;
		// Every layer is scaled by 0.6. The face is centred horizontally and its top is placed one
		// third of its height down. Example: a 200x200 face becomes 120x120, giving moveX 220 and
		// moveY 40.
		faceBmp = ImgUtil.ImageViewZoomBitmap(context, faceBmp, scale);
		int moveX = width / 2 - faceBmp.getWidth() / 2, moveY = faceBmp
				.getHeight() / 3;
		int[] skinColor = null;
		String[] columns = faceDetailCursor.getColumnNames();
		for (String column : columns) {
			String infos = faceDetailCursor.getString(faceDetailCursor
					.getColumnIndex(column));
			if ("roleId".equals(column) || "gender".equals(column)
					|| "skinColor".equals(column) || "name".equals(column)
					|| "face".equals(column) || "islead".equals(column)
					|| "imgname".equals(column)||"userBackground".equals(column)
					|| "screenshot".equals(column)) {
				// skinColor must come before face in the column order. Otherwise replaceColor gets
				// null and fails when it reads colors[0].
				if ("skinColor".equals(column)) {
					String[] strColor = infos.split(",");
					skinColor = new int[3];
					skinColor[0] = Integer.parseInt(strColor[0]);
					skinColor[1] = Integer.parseInt(strColor[1]);
					skinColor[2] = Integer.parseInt(strColor[2]);

				} else if ("face".equals(column)) {
					faceBmp = ImgUtil.replaceColor(faceBmp, skinColor);
					bitmaps.add(faceBmp);
					pointBmp.add(new PointF(moveX, moveY));
				}
			} else {
				// The basePoint field is not used here; every part is centred on its point (type
				// 5).
				String[] info = infos.split(",");
				String ImgSrc = info[0];
				float pointX = Float.parseFloat(info[1]), pointY = Float
						.parseFloat(info[2]);
				Bitmap bitmap = BitmapFactory.decodeFile(ImgSrc);
				bitmap = ImgUtil.ImageViewZoomBitmap(context, bitmap, scale);
				bitmaps.add(bitmap);

				Point postion = ImgUtil.setLocal(bitmap, pointX, pointY,
						faceBmp.getWidth(), 5, scale);
				// If a part column comes before face, faceBmp is still the scaled face before
				// recolouring. It has the same size, so the positions match.
				pointBmp.add(new PointF(postion.x + moveX, postion.y + moveY));
			}
		}
		// Layers are drawn in column order, and getBitmap recycles each one, including the face.
		getBitmap(outBmp, bitmaps, pointBmp);

		Date date = new Date();
		String fileName = Constant.IMAGE_STORAGEPATH + "face";
		File file = new File(fileName);
		if (!file.exists()) {
			file.mkdirs();
		}
		fileName += "/" + date.getTime() + ".png";
		ImgUtil.saveBitmap(outBmp, fileName);

		MediaStore.Images.Media.insertImage(context.getContentResolver(),
				outBmp, "", "");
		ContentResolver contentResolver = context.getContentResolver();
		ContentValues contentValues = new ContentValues();
		contentValues.put(Media.DATE_TAKEN, System.currentTimeMillis());
		contentValues.put(Media.MIME_TYPE, "image/png");
		contentValues.put(Media.ORIENTATION, 0);
		contentValues.put(Media.DATA, fileName);
		contentResolver.insert(Media.EXTERNAL_CONTENT_URI, contentValues);
		if (outBmp != null && !outBmp.isRecycled())
			outBmp.recycle();
		faceDetailCursor.close();
		dbFaceDetail.close();
	}

	/**
	 * Like faceSave, but renders onto 290x290, also draws userBackground, and overwrites the
	 * single file Cache/FaceCache.png at 250x250. Nothing is added to MediaStore.
	 */
	public static void saveFaceForUpdate(Context context, String id) {
		int width = 290, heigh = 290;
		Bitmap outBmp = Bitmap.createBitmap(width, heigh, Config.ARGB_8888);
		DBFaceDetail dbFaceDetail = new DBFaceDetail(context);
		Cursor faceDetailCursor = dbFaceDetail.select(id);
		faceDetailCursor.moveToFirst();
		ArrayList<Bitmap> bitmaps = new ArrayList<Bitmap>();
		ArrayList<PointF> pointBmp = new ArrayList<PointF>();
		String faceSrc = faceDetailCursor.getString(
				faceDetailCursor.getColumnIndex("face")).split(",")[0];
		Bitmap faceBmp = BitmapFactory.decodeFile(faceSrc);
		float scale = 0.6f;
		faceBmp = ImgUtil.ImageViewZoomBitmap(context, faceBmp, scale);
		// Shifted left by 1/30 of the screen width, so WebUtil.screenWH must be set first.
		// Example: a 120-wide face on a 1080-wide screen gives 145 - 60 - 36 = 49.
		int moveX = (width / 2 - faceBmp.getWidth() / 2 - WebUtil.screenWH.x / 30), moveY = faceBmp
				.getHeight() / 3;
		int[] skinColor = null;
		String[] columns = faceDetailCursor.getColumnNames();
		for (String column : columns) {
			String infos = faceDetailCursor.getString(faceDetailCursor
					.getColumnIndex(column));
			if ("roleId".equals(column) || "gender".equals(column)
					|| "skinColor".equals(column) || "name".equals(column)
					|| "face".equals(column) || "islead".equals(column)
					|| "imgname".equals(column)
					|| "screenshot".equals(column)||"userBackground".equals(column)) {
				if ("skinColor".equals(column)) {
					String[] strColor = infos.split(",");
					skinColor = new int[3];
					skinColor[0] = Integer.parseInt(strColor[0]);
					skinColor[1] = Integer.parseInt(strColor[1]);
					skinColor[2] = Integer.parseInt(strColor[2]);

				} else if ("face".equals(column)) {
					faceBmp = ImgUtil.replaceColor(faceBmp, skinColor);
					bitmaps.add(faceBmp);
					pointBmp.add(new PointF(moveX, moveY));
				}else if("userBackground".equals(column)){
					// The background goes at (0,0) unscaled, at this column's place in the draw
					// order. Any layers queued before it are painted over. Its field still needs
					// three entries, because x and y are parsed even though they are not used.
					String[] info = infos.split(",");
					String ImgSrc = info[0];
					float pointX = Float.parseFloat(info[1]), pointY = Float
							.parseFloat(info[2]);
					Bitmap bitmap = BitmapFactory.decodeFile(ImgSrc);
					bitmaps.add(bitmap);
					pointBmp.add(new PointF(0, 0));
				}
			} else {
				String[] info = infos.split(",");
				String ImgSrc = info[0];
				float pointX = Float.parseFloat(info[1]), pointY = Float
						.parseFloat(info[2]);
				Bitmap bitmap = BitmapFactory.decodeFile(ImgSrc);
				bitmap = ImgUtil.ImageViewZoomBitmap(context, bitmap, scale);
				bitmaps.add(bitmap);
				Point postion = ImgUtil.setLocal(bitmap, pointX, pointY,
						faceBmp.getWidth(), 5, scale);
				pointBmp.add(new PointF(postion.x + moveX, postion.y + moveY));
			}
		}
		getBitmap(outBmp, bitmaps, pointBmp);
		String fileName = Constant.IMAGE_STORAGEPATH + "Cache";
		File file = new File(fileName);
		if (!file.exists()) {
			file.mkdirs();
		}
		fileName += "/FaceCache.png";
		// 290 to 250 is the same scale on both axes, so the aspect ratio is kept.
		Bitmap newBitmap = Bitmap.createScaledBitmap(outBmp, 250, 250, true);
		ImgUtil.saveBitmap(newBitmap, fileName);
		if (outBmp != null && !outBmp.isRecycled())
			outBmp.recycle();
		if (newBitmap != null && !newBitmap.isRecycled()) {
			newBitmap.recycle();
		}
		faceDetailCursor.close();
		dbFaceDetail.close();
	}

	/**
	 * PNG is lossless, so the quality argument of 0 has no effect. Errors are printed and not
	 * passed on. The caller still owns outBmp.
	 */
	public static void saveBitmap(Bitmap outBmp, String fileName) {
		try {
			FileOutputStream fos = new FileOutputStream(fileName);
			outBmp.compress(CompressFormat.PNG, 0, fos);
			fos.flush();
			fos.close();
		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	/**
	 * Fills output with white, then draws each non-null bitmap at the point with the same index,
	 * so later entries sit on top. The two lists must be parallel. Every drawn bitmap is recycled
	 * and its slot set to null, so the lists hold nulls after the call.
	 */
	public static void getBitmap(Bitmap output, ArrayList<Bitmap> bitmaps,
			ArrayList<PointF> pointBmp) {
		Canvas canvas = new Canvas(output);
		Paint paint = new Paint();
		canvas.drawARGB(0xff, 0xff, 0xff, 0xff);
		paint.setAntiAlias(true);
		paint.setColor(Color.WHITE);
		// SRC_OVER is normal alpha blending, the same as a Paint with no Xfermode.
		paint.setXfermode(new PorterDuffXfermode(PorterDuff.Mode.SRC_OVER));
		for (int i = 0, sum = bitmaps.size(); i < sum; i++) {
			if (bitmaps.get(i) == null)
				continue;
			canvas.drawBitmap(bitmaps.get(i), pointBmp.get(i).x,
					pointBmp.get(i).y, paint);
			if (!bitmaps.get(i).isRecycled()) {
				bitmaps.get(i).recycle();
				bitmaps.set(i, null);
				System.out.println("getBitmap(" + i + "):recycle!");
			}
			if (pointBmp.get(i) == null)
				continue;
			pointBmp.set(i, null);
		}
	}

	/**
	 * Swaps the body and head parts of role "2" in packageId for those of face-detail row id,
	 * updating the views in roleImgs keyed as InitElements keys them: the face under "13", eye,
	 * eyebrow and mouth under 35, 34 and 36, the rest by pid. If the package has no face element
	 * for that role, it returns without changing anything.
	 */
	public static void ReplaceBody(Context context, String packageId, String id,
			HashMap<String, ImageView> roleImgs, float scenescale) {
		// Works only on role "2". The face element (pid 200) gives the scale, rotation, face
		// anchor point and mirroring used for every part placed below.
		DBSceneElement dbSceneElement = new DBSceneElement(context);
		Cursor sceneCursor = dbSceneElement.select(new String[] { "packageId",
				"role", "pid" }, new String[] { packageId, "2",
				String.valueOf(200) });
		sceneCursor.moveToFirst();
		if (sceneCursor.getCount() == 0) {
			dbSceneElement.close();
			return;
		}
		String faceSid = sceneCursor.getString(sceneCursor
				.getColumnIndex("sid"));
		float scale = sceneCursor.getFloat(sceneCursor.getColumnIndex("scale"));
		// The row's scale is a percentage multiplied by the scene scale: 80 at scenescale 1.5
		// gives 1.2.
		scale = scenescale * scale / 100f;
		// The face element's own image is used only for its scaled width and height, which set the
		// anchor distances and the rotation centre.
		Bitmap faceBmp = BitmapFactory.decodeFile(ImgUtil.getImageFile(faceSid));
		faceBmp = ImgUtil.ImageViewZoomBitmap(context, faceBmp, scale);
		// The package must also have a body row (pid 301) for role 2. Otherwise getFloat on the
		// empty cursor throws.
		Cursor bodyCursor = dbSceneElement.select(new String[] { "packageId",
				"role", "pid" }, new String[] { packageId, "2",
				String.valueOf(301) });
		bodyCursor.moveToFirst();
		float bodyXaxis = bodyCursor.getFloat(bodyCursor
				.getColumnIndex("xaxis"));
		float bodyYaxis = bodyCursor.getFloat(bodyCursor
				.getColumnIndex("yaxis"));
		float bodyscale = bodyCursor.getFloat(bodyCursor
				.getColumnIndex("scale"));
		String bodySid = bodyCursor.getString(bodyCursor.getColumnIndex("sid"));
		Bitmap bodyBmp = BitmapFactory.decodeFile(ImgUtil.getImageFile(bodySid));
		bodyscale = (1 * bodyscale) * scenescale / 100f;
		bodyBmp = ImgUtil.ImageViewZoomBitmap(context, bodyBmp, bodyscale);

		DBFaceDetail dbFaceDetail = new DBFaceDetail(context);
		Cursor faceDetailCursor = dbFaceDetail.select(id);
		String[] columnNames = faceDetailCursor.getColumnNames();
		faceDetailCursor.moveToFirst();
		Float faceRotate = sceneCursor.getFloat(sceneCursor
				.getColumnIndex("rotate"));
		Float facePointX = sceneCursor.getFloat(sceneCursor
				.getColumnIndex("pointX"));
		Float facePointY = sceneCursor.getFloat(sceneCursor
				.getColumnIndex("pointY"));
		String isReflect = sceneCursor.getString(sceneCursor
				.getColumnIndex("reflect"));

		// The body is centred on its axis point, so its left edge is xaxis*scenescale minus half
		// its width, and the face point is added to that. Example: xaxis 200, scenescale 1.5, body
		// 100 wide, facePointX 10 gives 300 - 50 + 15 = 265.
		float moveX = bodyXaxis * scenescale - bodyBmp.getWidth() / 2 + facePointX
				* scenescale, moveY = bodyYaxis * scenescale
				- bodyBmp.getHeight() / 2 + facePointY * scenescale;
		int faceWidth = faceBmp.getWidth(), faceHeigh = faceBmp.getHeight();
		for (String colunmName : columnNames) {
			if ("roleId".equals(colunmName) || "name".equals(colunmName)
					|| "face".equals(colunmName)
					|| "skinColor".equals(colunmName)
					|| "gender".equals(colunmName) || "islead".equals(colunmName)
					|| "imgname".equals(colunmName)
					|| "overbody".equals(colunmName)
					|| "screenshot".equals(colunmName)
					|| "userBackground".equals(colunmName)) {
				// The face view "13" gets the new face recoloured with this row's skinColor. Its
				// position is not changed, so it keeps the translation it already had.
				if ("face".equals(colunmName)) {
					String pid = "13";
					String[] strSkingColor = faceDetailCursor.getString(
							faceDetailCursor.getColumnIndex("skinColor"))
							.split(",");
					int[] skinColor = new int[3];
					skinColor[0] = Integer.parseInt(strSkingColor[0]);
					skinColor[1] = Integer.parseInt(strSkingColor[1]);
					skinColor[2] = Integer.parseInt(strSkingColor[2]);
					Bitmap bitmap = BitmapFactory.decodeFile(faceDetailCursor
							.getString(
									faceDetailCursor.getColumnIndex(colunmName))
							.split(",")[0]);
					bitmap = replaceColor(bitmap, skinColor);
					bitmap = ImgUtil.ImageViewZoomBitmap(context, bitmap, scale);
					ImageView imgs = roleImgs.get(pid);
					imgs.setImageBitmap(bitmap);
				}
				if ("overbody".equals(colunmName)) {
					// The body file name without folder or extension is used as the parent sid:
					// "dir/512.png" gives "512". Each child part found for it (mSid, mPid)
					// replaces the image of the view keyed by mPid. It is scaled by that pid's own
					// scene scale, and a matching scene row must exist for each one.
					String bodySrc = faceDetailCursor.getString(faceDetailCursor
							.getColumnIndex("overbody")).split(",")[0],

					rolebodySid = bodySrc.substring(
							bodySrc.lastIndexOf("/") + 1,
							bodySrc.lastIndexOf("."));
					DBCharacter dbCharacter = new DBCharacter(context);
					Cursor characterCursor = dbCharacter.select(
							new String[] { "parentId" },
							new String[] { rolebodySid });
					characterCursor.moveToFirst();
					while (characterCursor.isAfterLast() != true) {
						String portSid = characterCursor
								.getString(characterCursor
										.getColumnIndex("mSid"));
						String portPid = characterCursor
								.getString(characterCursor
										.getColumnIndex("mPid"));

						Cursor bodySceneCursor = dbSceneElement.select(
								new String[] { "packageId", "role", "pid" },
								new String[] { packageId, "2", portPid });
						bodySceneCursor.moveToFirst();
						String portScale = bodySceneCursor
								.getString(bodySceneCursor
										.getColumnIndex("scale"));
						Bitmap portBmp = BitmapFactory.decodeFile(ImgUtil
								.getImageFile(portSid));
						portBmp = ImgUtil.ImageViewZoomBitmap(
								context,
								portBmp,
								Float.parseFloat(portScale) * scenescale / 100f);
						ImageView img = roleImgs.get(portPid);
						img.setImageBitmap(portBmp);
						characterCursor.moveToNext();
					}
					characterCursor.close();
					dbCharacter.close();
				}
				continue;
			}
			// Eye, eyebrow and mouth use the expression slot codes 35, 34 and 36. Other parts use
			// their code from NametoPid.
			String pid = ImgUtil.NametoPid.get(colunmName);
			if ("eye".equals(colunmName)) {
				pid = "35";
			} else if ("eyeBrown".equals(colunmName)) {
				pid = "34";
			} else if ("mouth".equals(colunmName)) {
				pid = "36";
			}
			String infos = faceDetailCursor.getString(faceDetailCursor
					.getColumnIndex(colunmName));
			String[] infos_split = infos.split(",");
			String bmpSrc = infos_split[0], bmpPointX = infos_split[1], bmpPointY = infos_split[2];
			Bitmap bitmap = BitmapFactory.decodeFile(bmpSrc);
			ImageView imgs = roleImgs.get(pid);
			// A part whose file does not decode hides its view and is skipped.
			if (bitmap == null) {
				if (imgs != null)
					imgs.setVisibility(View.INVISIBLE);
				continue;
			}
			bitmap = ImgUtil.ImageViewZoomBitmap(context, bitmap, scale);

			float leftTopX;
			// Mirrored faces measure x from the left edge; normal ones measure it from the right.
			// Example, not mirrored: faceWidth 120, pointX 20, scale 0.5, part 30 wide gives 120 -
			// 20 - 15 = 85.
			if ("1".equals(isReflect))
				leftTopX = Float.parseFloat(bmpPointX) * scale * 2
						- bitmap.getWidth() / 2;
			else
				leftTopX = faceWidth - Float.parseFloat(bmpPointX) * scale * 2
						- bitmap.getWidth() / 2;
			float leftTopY = Float.parseFloat(bmpPointY) * scale * 2
					- bitmap.getHeight() / 2;
			// First the part's top-left is rotated about the face centre. Then the part's own
			// top-left, rotated about its own centre, is subtracted. With that translation, a view
			// already turned by the same angle about its centre puts its visible top-left exactly
			// on the rotated anchor.
			Point leftTopPoint = ImgUtil.PointRotate(faceRotate, new Point(
					(int) leftTopX, (int) leftTopY), new Point(faceWidth / 2,
					faceHeigh / 2));
			Point imgLeftTopPoint = ImgUtil.PointRotate(faceRotate, new Point(
					0, 0), new Point(bitmap.getWidth() / 2,
					bitmap.getHeight() / 2));
			if (imgs == null) {
				System.out.println("----------------------" + pid
						+ "------------------------");
				continue;
			}
			float mX = leftTopPoint.x - imgLeftTopPoint.x + moveX, mY = leftTopPoint.y
					- imgLeftTopPoint.y + moveY;
			// Hair is drawn into a scene-sized bitmap that already holds the position, rotation
			// and mirroring. That is why its translation is not set here.
			if ("behindHair".equals(colunmName)
					|| "frontHair".equals(colunmName)) {
				bitmap = drawHair(bitmap, faceRotate, new PointF(mX, mY),
						Integer.parseInt(isReflect));
			} else {
				imgs.setTranslationX(mX);
				imgs.setTranslationY(mY);
			}

			imgs.setImageBitmap(bitmap);
			imgs.setVisibility(View.VISIBLE);
		}
		faceDetailCursor.close();
		dbFaceDetail.close();
		dbSceneElement.close();
	}

	public static void ReplaceExpression(Context context,
			HashMap<String, ImageView> expressionImgs, float scenescale,
			String packageId, String selectRole, String roleId,
			String expressionSid, HashMap<String, ImageView> receiveImg) {
		DBSceneElement dbSceneElement = new DBSceneElement(context);
		// The face element of selectRole gives the scale, rotation, anchor and mirroring. The
		// scale is a percentage times scenescale, as in ReplaceBody.
		Cursor faceScaleCursor = dbSceneElement.select(new String[] {
				"packageId", "pid", "role" }, new String[] { packageId,
				String.valueOf(200), selectRole });
		faceScaleCursor.moveToFirst();
		float faceScale = faceScaleCursor.getFloat(faceScaleCursor
				.getColumnIndex("scale"));
		faceScale = faceScale / 100f * scenescale;
		float faceRotate = faceScaleCursor.getFloat(faceScaleCursor
				.getColumnIndex("rotate"));
		Float facePointX = faceScaleCursor.getFloat(faceScaleCursor
				.getColumnIndex("pointX"));
		Float facePointY = faceScaleCursor.getFloat(faceScaleCursor
				.getColumnIndex("pointY"));
		String isReflect = faceScaleCursor.getString(faceScaleCursor
				.getColumnIndex("reflect"));
		Bitmap faceBitMap = null;
		// The bundled default face is used only for its scaled size, which sets the anchor
		// distances and rotation centre. If the asset fails to open it stays null, and the width
		// reads below throw.
		try {
			faceBitMap = BitmapFactory.decodeStream(context.getResources()
					.getAssets().open("defaultFace.png"));
			faceBitMap = ImgUtil.ImageViewZoomBitmap(context, faceBitMap,
					faceScale);
		} catch (IOException e) {
			e.printStackTrace();
		}
		Cursor bodyScaleCursor = dbSceneElement.select(new String[] {
				"packageId", "pid", "role" }, new String[] { packageId,
				String.valueOf(301), selectRole });
		bodyScaleCursor.moveToFirst();
		float bodyxaxis = bodyScaleCursor.getFloat(bodyScaleCursor
				.getColumnIndex("xaxis"));
		float bodyyaxis = bodyScaleCursor.getFloat(bodyScaleCursor
				.getColumnIndex("yaxis"));
		float bodyscale = bodyScaleCursor.getFloat(bodyScaleCursor
				.getColumnIndex("scale"));
		String bodySid = bodyScaleCursor.getString(bodyScaleCursor
				.getColumnIndex("sid"));
		Bitmap bodyBmp = BitmapFactory.decodeFile(ImgUtil.getImageFile(bodySid));
		bodyBmp = ImgUtil.ImageViewZoomBitmap(context, bodyBmp, 1f * bodyscale
				* scenescale / 100f);
		// Same body-relative origin as ReplaceBody: body centre minus half its size, plus the face
		// point.
		float moveX = bodyxaxis * scenescale - bodyBmp.getWidth() / 2
				+ facePointX * scenescale, moveY = bodyyaxis * scenescale
				- bodyBmp.getHeight() / 2 + facePointY * scenescale;
		DBCharacter dbCharacter = new DBCharacter(context);
		DBFaceDetail dbFaceDetail = new DBFaceDetail(context);
		Cursor faceDetailCursor = dbFaceDetail.select(roleId);
		faceDetailCursor.moveToFirst();
		String gender = faceDetailCursor.getString(faceDetailCursor
				.getColumnIndex("gender"));
		// The role's own eye, eyebrow and mouth fields ("file,x,y") give the anchor points in both
		// branches. Expression parts reuse those positions and change only the image.
		String[] eyeinfos = faceDetailCursor.getString(
				faceDetailCursor.getColumnIndex("eye")).split(",");
		String[] eyeBrowninfos = faceDetailCursor.getString(
				faceDetailCursor.getColumnIndex("eyeBrown")).split(",");
		String[] mouthinfos = faceDetailCursor.getString(
				faceDetailCursor.getColumnIndex("mouth")).split(",");
		// The loop assumes rows come in ascending mPid order, matching the 34, 35, 36 slot order.
		// The cursor advances only when a slot matches; once past its last row, the slots left
		// take the role's own parts.
		Cursor expressionCursor = dbCharacter.selectSubExpression(
				expressionSid, gender);
		expressionCursor.moveToFirst();
		List<String> expression = new ArrayList<String>() {
			{
				add("34");
				add("35");
				add("36");
			}
		};
		while (expression.size() > 0) {
			int mpid = Integer.parseInt(expression.remove(0));
			// An expression with no parts changes nothing and leaves at once.
			if (expressionCursor.getCount() == 0) {
				break;
			}
			// Past the last row, pid becomes 0, which matches no slot. So each slot left falls
			// back to the role's own part.
			int pid = expressionCursor.isAfterLast() ? 0 : expressionCursor.getInt(expressionCursor
					.getColumnIndex("mPid"));
			float bmpPointX = 0, bmpPointY = 0;
			int expressionPid = 0;
			Bitmap bitmap;
			if (mpid == pid) {
				if (35 == pid) {
					bmpPointX = Float.parseFloat(eyeinfos[1]);
					bmpPointY = Float.parseFloat(eyeinfos[2]);
					expressionPid = 35;
				} else if (34 == pid) {
					bmpPointX = Float.parseFloat(eyeBrowninfos[1]);
					bmpPointY = Float.parseFloat(eyeBrowninfos[2]);
					expressionPid = 34;
				} else if (36 == pid) {
					bmpPointX = Float.parseFloat(mouthinfos[1]);
					bmpPointY = Float.parseFloat(mouthinfos[2]);
					expressionPid = 36;
				}
				String sid = expressionCursor.getString(expressionCursor
						.getColumnIndex("mSid"));
				bitmap = BitmapFactory.decodeFile(ImgUtil.getImageFile(sid));
			} else {
				String src = "";
				if (35 == mpid) {
					src = eyeinfos[0];
					bmpPointX = Float.parseFloat(eyeinfos[1]);
					bmpPointY = Float.parseFloat(eyeinfos[2]);
					expressionPid = 35;
				} else if (34 == mpid) {
					src = eyeBrowninfos[0];
					bmpPointX = Float.parseFloat(eyeBrowninfos[1]);
					bmpPointY = Float.parseFloat(eyeBrowninfos[2]);
					expressionPid = 34;
				} else if (36 == mpid) {
					src = mouthinfos[0];
					bmpPointX = Float.parseFloat(mouthinfos[1]);
					bmpPointY = Float.parseFloat(mouthinfos[2]);
					expressionPid = 36;
				}
				bitmap = BitmapFactory.decodeFile(src);
			}
			// If the chosen file does not decode, bitmap is null here and the getWidth call below
			// throws.
			bitmap = ImgUtil.ImageViewZoomBitmap(context, bitmap, faceScale);
			float leftTopX;
			if ("1".equals(isReflect))
				leftTopX = bmpPointX * faceScale * 2 - bitmap.getWidth() / 2;
			else
				leftTopX = faceBitMap.getWidth() - bmpPointX * faceScale * 2
						- bitmap.getWidth() / 2;
			float leftTopY = bmpPointY * faceScale * 2 - bitmap.getHeight() / 2;
			Point leftTopPoint = ImgUtil.PointRotate(faceRotate, new Point(
					(int) leftTopX, (int) leftTopY), new Point(
					faceBitMap.getWidth() / 2, faceBitMap.getHeight() / 2));
			Point imgLeftTopPoint = ImgUtil.PointRotate(faceRotate, new Point(
					0, 0), new Point(bitmap.getWidth() / 2,
					bitmap.getHeight() / 2));
			System.out.println("-----------------------" + selectRole + "_"
					+ expressionPid + "--------------------");
			// Views are keyed "role_slot", such as "2_35", the way the view InitFace stores them.
			// A missing key gives null and setImageBitmap throws.
			ImageView img = expressionImgs.get(selectRole + "_" + expressionPid);
			if (receiveImg != null)
				receiveImg.put(selectRole + "_" + expressionPid, img);
			img.setImageBitmap(bitmap);
			img.setTranslationX(leftTopPoint.x - imgLeftTopPoint.x + moveX);
			img.setTranslationY(leftTopPoint.y - imgLeftTopPoint.y + moveY);
			if (mpid == pid)
				expressionCursor.moveToNext();
		}
		dbCharacter.close();
		dbFaceDetail.close();
		dbSceneElement.close();
	}

	public static void InitElements(Context context, String packageId,
			String packageSid, float scenescale,HashMap<String, String> changePort) {

		// The four lists are parallel: the bitmap, top-left, rotation and mirror flag for each
		// layer, drawn in list order.
		List<Bitmap> listBmps = new ArrayList<Bitmap>();
		List<PointF> listBmppoinfs = new ArrayList<PointF>();
		List<Float> listBmpRotate = new ArrayList<Float>();
		List<Boolean> listBmpIsReflect = new ArrayList<Boolean>();
		DBSceneElement dbSceneElement = new DBSceneElement(context);
		DBFaceDetail dbFaceDetail = new DBFaceDetail(context);

		HashMap<String, PointF> roleBody = new HashMap<String, PointF>();
		int reflect = 0;

		// First pass: for each role, the top-left of its body (pid 301) centred on its axis point.
		// Example: xaxis 320 and a 200-wide body give 220. The body size here uses the row scale
		// alone, without scenescale.
		Cursor bodyCursor = dbSceneElement.select(new String[] { "packageId",
				"pid" }, new String[] { packageId, String.valueOf(301) });
		bodyCursor.moveToFirst();
		while (bodyCursor.isAfterLast() != true) {
			String Sid = bodyCursor.getString(bodyCursor.getColumnIndex("sid"));
			float xaxis = bodyCursor.getFloat(bodyCursor.getColumnIndex("xaxis"));
			float yaxis = bodyCursor.getFloat(bodyCursor.getColumnIndex("yaxis"));
			String role = bodyCursor.getString(bodyCursor.getColumnIndex("role"));
			String bodyScale = bodyCursor.getString(bodyCursor.getColumnIndex("scale"));
			Bitmap bodyBmp = BitmapFactory.decodeFile(getImageFile(Sid));
			bodyBmp = ImgUtil.ImageViewZoomBitmap(context, bodyBmp, Float.parseFloat(bodyScale) / 100f);
			float moveX = xaxis * scenescale - bodyBmp.getWidth() / 2 ;
			float moveY = yaxis * scenescale - bodyBmp.getHeight() / 2;
			roleBody.put(role, new PointF(moveX, moveY));
			bodyCursor.moveToNext();
		}
		bodyCursor.close();
		// Parts are taken from the first face-detail row marked as lead ("islead" = "1").
		Cursor faceCursor = dbFaceDetail.select(new String[] { "islead" },
				new String[] { "1" });
		faceCursor.moveToFirst();
		Cursor sceneCursor = dbSceneElement.select(new String[] { "packageId" },
				new String[] { packageId });
		sceneCursor.moveToFirst();
		while (sceneCursor.isAfterLast() != true) {
			Bitmap imgbmp = null;
			String id = sceneCursor.getString(sceneCursor
					.getColumnIndex("id"));
			float pointX = sceneCursor.getFloat(sceneCursor
					.getColumnIndex("pointX"));
			float pointY = sceneCursor.getFloat(sceneCursor
					.getColumnIndex("pointY"));
			float portscale = sceneCursor.getFloat(sceneCursor
					.getColumnIndex("scale"));
			float portrotate = sceneCursor.getFloat(sceneCursor
					.getColumnIndex("rotate"));
			String sid = sceneCursor
					.getString(sceneCursor.getColumnIndex("sid"));
			String role = sceneCursor.getString(sceneCursor
					.getColumnIndex("role"));
			reflect = sceneCursor.getInt(sceneCursor
					.getColumnIndex("reflect"));
			int type = sceneCursor.getInt(sceneCursor.getColumnIndex("type"));
			String pid = sceneCursor.getString(sceneCursor
					.getColumnIndex("pid"));
			int hidden = sceneCursor.getInt(sceneCursor
					.getColumnIndex("hidden"));
			// These pids get no image here. Eye, eyebrow and mouth come from InitFace instead.
			if ("34".equals(pid) || "35".equals(pid) || "36".equals(pid)
					|| "8".equals(pid) || "9".equals(pid) || "11".equals(pid)||"10".equals(pid)) {
				sceneCursor.moveToNext();
				continue;
			}
			if (hidden == 1) {
				sceneCursor.moveToNext();
				continue;
			}
			// Unless changePort overrides them for this role, pids 28 and 29 always use the fixed
			// sids "208" and "201", even when there is no lead face.
			if ((pid.equals("28") || pid.equals("29"))
					&& !changePort.containsKey(role + "_" + pid)) {
				if (pid.equals("28")) {
					sid = "208";
				} else
					sid = "201";
				imgbmp = BitmapFactory.decodeFile(getImageFile(sid));
			} else if (faceCursor.getCount() == 0) {
				sceneCursor.moveToNext();
				continue;
			} else if (pid.equals("13") || pid.equals("8") || pid.equals("9")
					|| pid.equals("10") || pid.equals("11") || pid.equals("34")
					|| pid.equals("35") || pid.equals("36") || type == 1) {
				imgbmp = BitmapFactory.decodeFile(getImageFile(sid));
			} else {
				// Other parts are the lead body's child with the same mPid. If there is none,
				// imgbmp stays null and the draw loop skips that entry.
				String file = faceCursor.getString(
						faceCursor.getColumnIndex("overbody")).split(",")[0];
				String fileSid = (file.subSequence(file.lastIndexOf("/") + 1,
						file.lastIndexOf(".")).toString());
				DBCharacter dbCharacter = new DBCharacter(context);
				Cursor characterCursor = dbCharacter.select(new String[] {
						"parentId", "mPid" }, new String[] { fileSid, pid });
				characterCursor.moveToFirst();
				if (characterCursor.getCount() != 0)
					imgbmp = BitmapFactory.decodeFile(getImageFile(characterCursor
							.getString(characterCursor.getColumnIndex("mSid"))));
				characterCursor.close();
				dbCharacter.close();
			}
			// A scale of 0 leaves the image unscaled. Otherwise the percentage is multiplied by
			// scenescale.
			if (portscale != 0.0f)
				imgbmp = ImgUtil.ImageViewZoomBitmap(context, imgbmp, 1
						* portscale / 100 * scenescale);

			float imgMoveX = 0, imgMoveY = 0;

			// Role "0" elements are drawn only when they are type 1. They are centred on their own
			// axis point, not placed relative to a body.
			if (role.equals("0")) {
				if (type != 1) {
					sceneCursor.moveToNext();
					continue;
				}
				float portXaxis = sceneCursor.getFloat(sceneCursor
						.getColumnIndex("xaxis"));
				float portYaxis = sceneCursor.getFloat(sceneCursor
						.getColumnIndex("yaxis"));
				imgMoveX = portXaxis * scenescale - imgbmp.getWidth() / 2;
				imgMoveY = portYaxis * scenescale - imgbmp.getHeight() / 2;
				listBmps.add(imgbmp);
				listBmppoinfs.add(new PointF(imgMoveX, imgMoveY));
				listBmpRotate.add(portrotate);
				if (reflect == 1) {
					listBmpIsReflect.add(true);
				} else {
					listBmpIsReflect.add(false);
				}
				sceneCursor.moveToNext();
				continue;
			}

			if (pid.equals("13")) {
				// The face element hands off to InitFace with its scaled point shifted by the
				// role's body corner. A body row must exist for that role, or roleBody.get returns
				// null and the addition throws.
				InitFace(context, faceCursor, imgbmp, role, portrotate, 1
						* portscale * scenescale / 100f, pointX * scenescale + roleBody.get(role).x, pointY * scenescale+ roleBody.get(role).y, reflect, changePort,
						listBmps, listBmppoinfs, listBmpRotate, listBmpIsReflect);
				sceneCursor.moveToNext();
				continue;
			}

			// Type 0 elements sit relative to their role's body. Other types stay at (0,0).
			if (type == 0) {
				imgMoveX = pointX * scenescale + roleBody.get(role).x;
				imgMoveY = pointY * scenescale + roleBody.get(role).y;
			}

			if (reflect == 1) {
				listBmpIsReflect.add(true);
			} else {
				listBmpIsReflect.add(false);
			}
			listBmps.add(imgbmp);
			listBmppoinfs.add(new PointF(imgMoveX, imgMoveY));
			listBmpRotate.add(portrotate);
			sceneCursor.moveToNext();
		}
		sceneCursor.close();
		faceCursor.close();
		dbFaceDetail.close();
		dbSceneElement.close();
		Bitmap bitmapBg = null;
		Bitmap bitmap = Bitmap.createBitmap(640, 480, Config.ARGB_4444);
		Canvas canvas = new Canvas(bitmap);
		// The background is drawn unscaled at (0,0) and must decode, because drawBitmap is given
		// it with no null check.
		bitmapBg = BitmapFactory.decodeFile(getImageFile(packageSid));
		canvas.drawBitmap(bitmapBg, 0, 0, null);
		for (int i = 0,len = listBmps.size(); i < len; i++) {
			Bitmap bmp = listBmps.get(i);
			if (bmp == null)
				continue;
			PointF pointF = listBmppoinfs.get(i);
			float rotate = listBmpRotate.get(i);
			// save and restore keep each layer's rotation and mirroring from leaking into the
			// next. Mirroring is applied first, then rotation, both about the layer's centre. Each
			// layer is recycled after it is drawn.
			canvas.save();
			if (rotate != 0.0f) {
				canvas.rotate(rotate, pointF.x + bmp.getWidth() / 2, pointF.y
						+ bmp.getHeight() / 2);
			}
			if (listBmpIsReflect.get(i)) {
				canvas.scale(-1, 1, pointF.x + bmp.getWidth() / 2, pointF.y
						+ bmp.getHeight() / 2);
			}
			canvas.drawBitmap(bmp, pointF.x, pointF.y, null);
			listBmps.set(i, null);
			if (!bmp.isRecycled())
				bmp.recycle();
			canvas.restore();
		}

		String fileName = Constant.IMAGE_CREATEPATH + "sceneTemp";
		File file = new File(fileName);
		if (!file.exists()) {
			file.mkdirs();
		}
		// One render file per package, overwritten on each call.
		fileName += "/" + packageId + ".png";
		ImgUtil.saveBitmap(bitmap, fileName);
		if (bitmapBg != null && !bitmapBg.isRecycled())
			bitmapBg.recycle();
		if (bitmap != null && !bitmap.isRecycled())
			bitmap.recycle();
	}
	
	/**
	 * Draws the hair into a transparent bitmap the size of the 640x480 scene scaled to the screen
	 * width, so a 1080-wide screen gives 1080x810. The hair is placed at pointF and rotated and
	 * mirrored about its own centre, so the view showing it needs no transform of its own.
	 * WebUtil.screenWH must be set, and hairBmp is recycled.
	 */
	public static Bitmap drawHair(Bitmap hairBmp,float rotate,PointF pointF,int isReflect){
		float screenScale = WebUtil.screenWH.x * 1f / 640f;
		Bitmap bitmap = Bitmap.createBitmap((int)(640f*screenScale), (int)(480f*screenScale), Config.ARGB_4444);
		Canvas canvas = new Canvas(bitmap);
		canvas.save();
		if (rotate != 0.0f) {
			canvas.rotate(rotate, pointF.x + hairBmp.getWidth() / 2, pointF.y
					+ hairBmp.getHeight() / 2);
		}
		if (isReflect==1) {
			canvas.scale(-1, 1, pointF.x + hairBmp.getWidth() / 2, pointF.y
					+ hairBmp.getHeight() / 2);
		}
		canvas.drawBitmap(hairBmp, pointF.x, pointF.y, null);
		canvas.restore();
		recycleBmp(hairBmp);
		return bitmap;
		
	}
	
	/**
	 * Queues the lead face and its parts for the canvas render. faceBmp, the scene element's own
	 * image, is used only for its size as the anchor and rotation frame. Any exception is printed
	 * and stops the loop, so the layers queued up to that point stay in the lists.
	 */
	private static void InitFace(Context context, Cursor faceCursor,
			Bitmap faceBmp, String role, float facePortrotate, float scale,
			float moveX, float moveY, int reflect,
			HashMap<String, String> changePort, List<Bitmap> listBmps,
			List<PointF> listBmppoinfs, List<Float> listBmpRotate,
			List<Boolean> listBmpIsReflect) {
		try{
		// The face is always recoloured with this fixed colour, not with the row's skinColor.
		int[] colors = { 250, 222, 201 };
		Point leftTopPoint, imgLeftTopPoint;
		float leftTopX, leftTopY;
		faceCursor.moveToFirst();
		String[] columnNames = faceCursor.getColumnNames();
		for (String column : columnNames) {
			String infos = faceCursor.getString(faceCursor
					.getColumnIndex(column));
			Bitmap bmp;
			if ("roleId".equals(column) || "gender".equals(column)
					|| "skinColor".equals(column) || "overbody".equals(column)
					|| "name".equals(column) || "face".equals(column)
					|| "islead".equals(column) || "imgname".equals(column)
					|| "screenshot".equals(column) || "userBackground".equals(column)) {
				if ("face".equals(column)) {
					String[] info = infos.split(",");
					if (info != null && info.length > 0) {
						// Keeps the decoded, recoloured lead face in the shared field. The view
						// InitFace copies it later.
						leadfaceBmp = BitmapFactory.decodeFile(info[0]);
						leadfaceBmp = replaceColor(leadfaceBmp, colors);
					}
					bmp = leadfaceBmp.copy(leadfaceBmp.getConfig(), true);
					BitmapFactory.decodeFile(info[0]);
					bmp = ImageViewZoomBitmap(context, bmp, scale);
					listBmps.add(bmp);
					listBmppoinfs.add(new PointF(moveX, moveY));
					listBmpRotate.add(facePortrotate);
					if (reflect == 1) {
						listBmpIsReflect.add(true);
					} else {
						listBmpIsReflect.add(false);
					}
				}
				continue;
			}
			String[] info = infos.split(",");
			float pointX = Float.parseFloat(info[1]), pointY = Float
					.parseFloat(info[2]);
			String pid = ImgUtil.NametoPid.get(column);
			if ("eye".equals(column)) {
				pid = "35";
			} else if ("eyeBrown".equals(column)) {
				pid = "34";
			} else if ("mouth".equals(column)) {
				pid = "36";
			}
			// A replacement for all roles ("0_" + pid) wins over one for this role. The "1_"
			// prefix marks the pid as replaced.
			if (changePort.containsKey("0_" + pid)
					|| changePort.containsKey(role + "_" + pid)) {
				bmp = BitmapFactory
						.decodeFile(getImageFile(changePort.get("0_"
								+ pid) != null ? changePort.get("0_" + pid)
								: changePort.get(role + "_" + pid)));
				pid = "1_" + pid;
			} else
				bmp = BitmapFactory.decodeFile(info[0]);
			bmp = ImageViewZoomBitmap(context, bmp, scale);

			// Point offsets are doubled and scaled as in setLocal. Example: pointX 20 at scale 0.5
			// is 20 pixels. With a 120-wide face and a 30-wide part this gives 120 - 20 - 15 = 85,
			// or 20 - 15 = 5 when mirrored.
			pointX *= 2 * scale;
			pointY *= 2 * scale;
			if (reflect == 1)
				leftTopX = pointX - bmp.getWidth() / 2;
			else
				leftTopX = faceBmp.getWidth() - pointX - bmp.getWidth() / 2;
			leftTopY = pointY - bmp.getHeight() / 2;
			leftTopPoint = PointRotate(facePortrotate, new Point(
					(int) leftTopX, (int) leftTopY), new Point(
					faceBmp.getWidth() / 2, faceBmp.getHeight() / 2));
			imgLeftTopPoint = PointRotate(facePortrotate, new Point(0, 0),
					new Point(bmp.getWidth() / 2, bmp.getHeight() / 2));

			if (!"behindHair".equals(column)) {
				listBmps.add(bmp);
				listBmppoinfs
						.add(new PointF(leftTopPoint.x - imgLeftTopPoint.x
								+ moveX, leftTopPoint.y - imgLeftTopPoint.y
								+ moveY));
				listBmpRotate.add(facePortrotate);
				if (reflect == 1) {
					listBmpIsReflect.add(true);
				} else {
					listBmpIsReflect.add(false);
				}
			} else {
				// Back hair goes to index 0 of all four lists together, so it is drawn first,
				// beneath every layer queued so far.
				listBmps.add(0, bmp);
				listBmppoinfs
						.add(0,
								new PointF(leftTopPoint.x - imgLeftTopPoint.x
										+ moveX, leftTopPoint.y
										- imgLeftTopPoint.y + moveY));
				listBmpRotate.add(0, facePortrotate);
				if (reflect == 1) {
					listBmpIsReflect.add(0, true);
				} else {
					listBmpIsReflect.add(0, false);
				}

			}

		}
		}catch(Exception e){
			e.printStackTrace();
		}

	}

	/**
	 * View version of the scene build. It adds ImageViews to relativeLayout in scene row order
	 * instead of drawing a bitmap. imgs keeps the first view per pid for role "2", and
	 * expressionImgs gets the eye, eyebrow and mouth views keyed "role_slot".
	 */
	public static void InitElements(Context context, RelativeLayout relativeLayout,
			String packageId, float scenescale,HashMap<String, String> changePort,HashMap<String, ImageView> imgs,
			HashMap<String, ImageView> expressionImgs,HashMap<String, ImageView> receiveImg) {
		DBSceneElement dbSceneElement = new DBSceneElement(context);
		DBFaceDetail dbFaceDetail = new DBFaceDetail(context);
		List<ImageView> hairs = new ArrayList<ImageView>();
		HashMap<String, PointF> roleBody = new HashMap<String, PointF>();
		int reflect = 0;
		Cursor bodyCursor = dbSceneElement.select(new String[] { "packageId",
				"pid" }, new String[] { packageId, String.valueOf(301) });
		bodyCursor.moveToFirst();
		while (bodyCursor.isAfterLast() != true) {
			ImageView behindImg;
			String Sid = bodyCursor.getString(bodyCursor.getColumnIndex("sid"));
			float xaxis = bodyCursor.getFloat(bodyCursor.getColumnIndex("xaxis"));
			float yaxis = bodyCursor.getFloat(bodyCursor.getColumnIndex("yaxis"));
			String role = bodyCursor.getString(bodyCursor.getColumnIndex("role"));
			String bodyScale = bodyCursor.getString(bodyCursor.getColumnIndex("scale"));
			String imgPath = ImgUtil.getImageFile(Sid);
			Bitmap bodyBmp = BitmapFactory.decodeFile(imgPath);
			// Unlike the canvas version, the body size here includes scenescale.
			bodyBmp = ImgUtil.ImageViewZoomBitmap(context, bodyBmp, Float.parseFloat(bodyScale)
					* scenescale / 100f);
			float moveX = xaxis * scenescale - bodyBmp.getWidth() / 2;
			float moveY = yaxis * scenescale - bodyBmp.getHeight() / 2;
			roleBody.put(role, new PointF(moveX, moveY));
			// One empty placeholder is added per body row before any element, so it sits beneath
			// everything. InitFace later puts back hair into these placeholders in order, one for
			// each face element it meets.
			behindImg = new ImageView(context);
			hairs.add(behindImg);
			relativeLayout.addView(behindImg);
			bodyCursor.moveToNext();
		}
		bodyCursor.close();
		Cursor faceCursor = dbFaceDetail.select(new String[] { "islead" },
				new String[] { "1" });
		faceCursor.moveToFirst();
		Cursor sceneCursor = dbSceneElement.select(
				new String[] { "packageId" }, new String[] { packageId });
		sceneCursor.moveToFirst();
		while (sceneCursor.isAfterLast() != true) {
			ImageView imageView = new ImageView(context);
			Bitmap imgbmp = null;
			String id = sceneCursor.getString(sceneCursor.getColumnIndex("id"));
			float pointX = sceneCursor.getFloat(sceneCursor
					.getColumnIndex("pointX"));
			float pointY = sceneCursor.getFloat(sceneCursor
					.getColumnIndex("pointY"));
			float portscale = sceneCursor.getFloat(sceneCursor
					.getColumnIndex("scale"));
			float portrotate = sceneCursor.getFloat(sceneCursor
					.getColumnIndex("rotate"));
			String sid = sceneCursor
					.getString(sceneCursor.getColumnIndex("sid"));
			String role = sceneCursor.getString(sceneCursor
					.getColumnIndex("role"));
			reflect = sceneCursor.getInt(sceneCursor.getColumnIndex("reflect"));
			int type = sceneCursor.getInt(sceneCursor.getColumnIndex("type"));
			String pid = sceneCursor
					.getString(sceneCursor.getColumnIndex("pid"));
			int hidden = sceneCursor
					.getInt(sceneCursor.getColumnIndex("hidden"));
			// receiveImg keys each view by its scene element id before the skip checks. Skipped
			// elements therefore still get an entry, for a view that is never added to the layout.
			if(receiveImg!=null&&!pid.equals(String.valueOf(200)))receiveImg.put(id, imageView);
			if ("34".equals(pid) || "35".equals(pid) || "36".equals(pid)
					|| "8".equals(pid) || "9".equals(pid) || "11".equals(pid)) {
				sceneCursor.moveToNext();
				continue;
			}
			// Hidden elements are still built and added, just invisible, so they can be shown
			// later.
			if (hidden == 1) {
				imageView.setVisibility(View.INVISIBLE);
			}

			if ((pid.equals("28") || pid.equals("29"))
					&& !changePort.containsKey(role + "_" + pid)) {
				if (pid.equals("28")) {
					sid = "208";
				} else
					sid = "201";
				imgbmp = BitmapFactory.decodeFile(ImgUtil.getImageFile(sid));
				ImgUtil.getImageFile(sid);
			} else if (faceCursor.getCount() == 0) {
				sceneCursor.moveToNext();
				continue;
			} else if (pid.equals("13") || pid.equals("8") || pid.equals("9")
					|| pid.equals("10") || pid.equals("11") || pid.equals("34")
					|| pid.equals("35") || pid.equals("36") || type == 1) {
				imgbmp = BitmapFactory.decodeFile(ImgUtil.getImageFile(sid));
				ImgUtil.getImageFile(sid);
			} else {
				String file = faceCursor.getString(
						faceCursor.getColumnIndex("overbody")).split(",")[0];
				String fileSid = (file.subSequence(file.lastIndexOf("/") + 1,
						file.lastIndexOf(".")).toString());
				DBCharacter dbCharacter = new DBCharacter(context);
				Cursor characterCursor = dbCharacter.select(new String[] {
						"parentId", "mPid" }, new String[] { fileSid, pid });
				characterCursor.moveToFirst();
				if (characterCursor.getCount() != 0) {
					String subSid = characterCursor.getString(characterCursor
							.getColumnIndex("mSid"));
					imgbmp = BitmapFactory.decodeFile(ImgUtil.getImageFile(subSid));
					ImgUtil.getImageFile(subSid);
				}
				dbCharacter.close();
			}
			if (portscale != 0.0f)
				imgbmp = ImgUtil.ImageViewZoomBitmap(context, imgbmp, 1
						* portscale / 100 * scenescale);
			imageView.setImageBitmap(imgbmp);

			if (role.equals("0")) {
				if (type != 1){
					sceneCursor.moveToNext();
					continue;
				}
				float portXaxis = sceneCursor.getFloat(sceneCursor
						.getColumnIndex("xaxis"));
				float portYaxis = sceneCursor.getFloat(sceneCursor
						.getColumnIndex("yaxis"));
				// Rotation and mirroring use the view's properties, which act about its centre
				// pivot by default. That matches the canvas render.
				imageView.setTranslationX(portXaxis * scenescale - imgbmp.getWidth()/2);
				imageView.setTranslationY(portYaxis * scenescale - imgbmp.getHeight()/2);
				imageView.setRotation(portrotate);
				if (reflect == 1) {
					imageView.setScaleX(-1);
					imageView.setScaleY(1);
				}
				relativeLayout.addView(imageView);
				sceneCursor.moveToNext();
				continue;
			}

			if (pid.equals("13")) {
				// As in the canvas version, the role must have a body row, or roleBody.get returns
				// null.
				InitFace(context, faceCursor, relativeLayout, imgbmp, role, portrotate, 1
						* portscale * scenescale / 100f, pointX * scenescale + roleBody.get(role).x, pointY * scenescale+ roleBody.get(role).y, reflect, changePort,
						hairs,imgs,expressionImgs,receiveImg);
				sceneCursor.moveToNext();
				continue;
			}

			if (type == 0) {
				float imgX = pointX * scenescale + roleBody.get(role).x, imgY = pointY
						* scenescale+ roleBody.get(role).y;
				imageView.setTranslationX(imgX);
				imageView.setTranslationY(imgY);
			}
			imageView.setRotation(portrotate);
			if (reflect == 1) {
				imageView.setScaleX(-1);
				imageView.setScaleY(1);
			}
			// Only the first view per pid for role "2" is kept. ReplaceBody later finds its views
			// through this map.
			if(imgs!=null&&!imgs.containsKey(pid)&&role.equals("2"))imgs.put(pid, imageView);
			relativeLayout.addView(imageView);
			sceneCursor.moveToNext();
		}
		sceneCursor.close();
		faceCursor.close();
		dbFaceDetail.close();
		dbSceneElement.close();
	}

	/**
	 * Adds the lead face and its parts as views. receiveImg is written with no null check here, so
	 * callers must pass a map.
	 */
	private static void InitFace(Context context, Cursor faceCursor,RelativeLayout relativeLayout,
			Bitmap faceBmp, String role, float facePortrotate, float scale,
			float moveX, float moveY, int reflect,HashMap<String, String> changePort, List<ImageView> hairs,
			HashMap<String, ImageView> imgs,HashMap<String, ImageView> expressionImgs,HashMap<String, ImageView> receiveImg) {
		try{
		ImageView imageView;
		Point leftTopPoint, imgLeftTopPoint;
		float leftTopX, leftTopY;
		faceCursor.moveToFirst();
		String[] columnNames = faceCursor.getColumnNames();
		for (String column : columnNames) {
			String infos = faceCursor.getString(faceCursor
					.getColumnIndex(column));
			Bitmap bmp;
			if ("roleId".equals(column) || "gender".equals(column)
					|| "skinColor".equals(column) || "overbody".equals(column)
					|| "name".equals(column) || "face".equals(column)
					|| "islead".equals(column) || "imgname".equals(column)
					|| "screenshot".equals(column) || "userBackground".equals(column)) {
				if ("face".equals(column)) {
					infos.split(",");
					// leadfaceBmp must already be set by the canvas InitFace. Otherwise copy
					// throws, and the catch below ends the face build.
					bmp = leadfaceBmp.copy(leadfaceBmp.getConfig(), true);
					bmp = ImageViewZoomBitmap(context, bmp, scale);
					imageView = new ImageView(context);
					receiveImg.put(role + "_13", imageView);
					if (reflect == 1) {
						imageView.setScaleX(-1);
						imageView.setScaleY(1);
					}
					imageView.setImageBitmap(bmp);
					imageView.setRotation(facePortrotate);
					imageView.setTranslationX(moveX);
					imageView.setTranslationY(moveY);
					if(imgs!=null&&!imgs.containsKey("13")&&"2".equals(role))imgs.put("13", imageView);
					relativeLayout.addView(imageView);
				}
				continue;
			}
			String[] info = infos.split(",");
			float pointX = Float.parseFloat(info[1]), pointY = Float
					.parseFloat(info[2]);
			String pid = ImgUtil.NametoPid.get(column);
			if ("eye".equals(column)) {
				pid = "35";
			} else if ("eyeBrown".equals(column)) {
				pid = "34";
			} else if ("mouth".equals(column)) {
				pid = "36";
			}
			if (changePort.containsKey("0_" + pid)
					|| changePort.containsKey(role + "_" + pid)) {
				bmp = BitmapFactory
						.decodeFile(getImageFile(changePort.get("0_"
								+ pid) != null ? changePort.get("0_" + pid)
								: changePort.get(role + "_" + pid)));
				pid = "1_" + pid;
			} else{
				bmp = BitmapFactory.decodeFile(info[0]);
			}
			bmp = ImageViewZoomBitmap(context, bmp, scale);

			pointX *= 2 * scale;
			pointY *= 2 * scale;
			if (reflect == 1) {
				leftTopX = pointX - bmp.getWidth() / 2;
			} else {
				leftTopX = faceBmp.getWidth() - pointX - bmp.getWidth() / 2;
			}
			leftTopY = pointY - bmp.getHeight() / 2;
			leftTopPoint = PointRotate(facePortrotate, new Point(
					(int) leftTopX, (int) leftTopY), new Point(
					faceBmp.getWidth() / 2, faceBmp.getHeight() / 2));
			imgLeftTopPoint = PointRotate(facePortrotate, new Point(0, 0),
					new Point(bmp.getWidth() / 2, bmp.getHeight() / 2));
			// Back hair reuses the next body placeholder, so it stays behind the bodies and is not
			// added to the layout a second time.
			if(!"behindHair".equals(column))imageView = new ImageView(context);
			else {
				imageView = hairs.remove(0);
			}
			// Parts are keyed "role_" + file path, so two parts using the same file would share
			// one key.
			receiveImg.put(role + "_" + info[0], imageView);
			float MoveX = leftTopPoint.x - imgLeftTopPoint.x + moveX;
			float MoveY = leftTopPoint.y - imgLeftTopPoint.y + moveY;
			// Hair gets its transform baked in by drawHair, so the view keeps zero translation and
			// rotation. Every other part is moved and rotated as a view.
			if(!"behindHair".equals(column)&&!"frontHair".equals(column)){
				if (reflect == 1) {
					imageView.setScaleX(-1);
					imageView.setScaleY(1);
				}
				imageView.setRotation(facePortrotate);
				imageView.setTranslationX(MoveX);
				imageView.setTranslationY(MoveY);
			}else{
				bmp = drawHair(bmp, facePortrotate, new PointF(MoveX,MoveY), reflect);
			}
			imageView.setImageBitmap(bmp);
			if(!"behindHair".equals(column))relativeLayout.addView(imageView);
			if(imgs!=null&&!imgs.containsKey(pid)&&"2".equals(role)){imgs.put(pid, imageView);
			}
			// Replaced parts carry a "1_" prefix, which is removed so that "1_35" is still stored
			// as "role_35" like an unchanged eye.
			if(expressionImgs!=null&&(pid.contains("_")||pid.equals("34")||pid.equals("35")||pid.equals("36"))){
				if(pid.contains("_"))expressionImgs.put(role+"_"+pid.split("_")[1], imageView);
				else expressionImgs.put(role+"_"+pid, imageView);
			}
		}
		}catch(Exception e){
			e.printStackTrace();
		}

	}
	/**
	 * Does nothing for null or already-recycled bitmaps, so it is safe to call twice.
	 */
	public static void recycleBmp(Bitmap bitmap){
		if(bitmap!=null&&!bitmap.isRecycled())bitmap.recycle();
	}
	/**
	 * Renders one package's scene to a file at scene scale 1 and then records the package in
	 * DBSceneTemp. changePort maps "role_pid" to the sid of each changeable element; if two rows
	 * share a key, the later row wins.
	 */
	public static void InitScenePic(Activity activity,String packageId){
		DBSceneElement dbSceneElement = new DBSceneElement(activity.getApplicationContext());
		DBSceneTemp dbSceneTemp = new DBSceneTemp(activity.getApplicationContext());
		DBPackageMulti dbPackageMulti = new DBPackageMulti(activity.getApplicationContext());
		Cursor packageCursor = dbPackageMulti.select("id", new String[]{packageId});
		packageCursor.moveToFirst();
		String packageSid = packageCursor.getString(packageCursor.getColumnIndex("backgroundSid"));
		packageCursor.close();
		dbPackageMulti.close();
		HashMap<String, String> changePort = new HashMap<String, String>();
		Cursor changePortCursor = dbSceneElement.select(new String[] {
				"packageId", "changeable" }, new String[] { packageId, "1" });
		changePortCursor.moveToFirst();
		while (changePortCursor.isAfterLast() != true) {
			String role = changePortCursor.getString(changePortCursor
					.getColumnIndex("role"));
			String pid = changePortCursor.getString(changePortCursor
					.getColumnIndex("pid"));
			String sid = changePortCursor.getString(changePortCursor
					.getColumnIndex("sid"));
			changePort.put(role + "_" + pid, sid);
			changePortCursor.moveToNext();
		}
		changePortCursor.close();
		System.out.println("-------------------------packageId:"+packageId+"---------------------------");
		ImgUtil.InitElements(activity.getApplicationContext(), packageId,packageSid, 1f, changePort);
		dbSceneTemp.insert(packageId);
		dbSceneTemp.close();
		dbSceneElement.close();
			
	}
	/**
	 * Same as the single-package version for each entry of packageMulti in the half-open range
	 * [start, end), capped at the list size. If start is at or past end, nothing is rendered.
	 */
	public static void InitScenePic(Activity activity,int start,int end) {
		
		DBSceneElement dbSceneElement = new DBSceneElement(activity.getApplicationContext());
		DBSceneTemp dbSceneTemp = new DBSceneTemp(activity.getApplicationContext());
		for (int i = start; i < end&&i<packageMulti.size(); i++) {
			HashMap<String, String> changePort = new HashMap<String, String>();
			String packageId =  packageMulti.get(i)[0];
			String packageSid = packageMulti.get(i)[1];
			Cursor changePortCursor = dbSceneElement.select(new String[] {
					"packageId", "changeable" }, new String[] { packageId, "1" });
			changePortCursor.moveToFirst();
			while (changePortCursor.isAfterLast() != true) {
				String role = changePortCursor.getString(changePortCursor
						.getColumnIndex("role"));
				String pid = changePortCursor.getString(changePortCursor
						.getColumnIndex("pid"));
				String sid = changePortCursor.getString(changePortCursor
						.getColumnIndex("sid"));
				changePort.put(role + "_" + pid, sid);
				changePortCursor.moveToNext();
			}
			changePortCursor.close();
			ImgUtil.InitElements(activity.getApplicationContext(), packageId,packageSid, 1f, changePort);
			dbSceneTemp.insert(packageId);
		}
		dbSceneTemp.close();
		dbSceneElement.close();
	}
	/**
	 * Removes the top startPointY rows: a 100-tall bitmap cut at 12 becomes rows 12 to 99, 88
	 * tall. The source is recycled after the cut. If startPointY is larger than the height, the
	 * bitmap is returned unchanged.
	 */
	public static Bitmap cutHair(Bitmap bitmap,int startPointY){
		if(bitmap.getHeight()>=startPointY){
			Bitmap afterCut = Bitmap.createBitmap(bitmap, 0, startPointY, bitmap.getWidth(), bitmap.getHeight()-startPointY);
			if(!bitmap.isRecycled())bitmap.recycle();
			bitmap = afterCut;
		}
		return bitmap;
	}
	/**
	 * Width and height come from layout, so the view must already be laid out. RGB_565 has no
	 * alpha, so transparent areas come out black.
	 */
	public static Bitmap convertViewToBitmap(View view){
	     Bitmap bitmap = Bitmap.createBitmap(view.getWidth(),view.getHeight(),Config.RGB_565);
	     view.draw(new Canvas(bitmap));     
	     return bitmap;
	}
}
