/*
 * Backs a grid of material thumbnails whose overlay clicks apply the chosen material to the
 * character views of the hosting activity. getView draws each cell's picture and, by comparing
 * with the stored focused position, a focus or unfocus overlay. ImgOnclick records the click as
 * the new focus and swaps the overlay pictures, then branches on mPid. For "201" it places every
 * child part found in the Material table. For "31" it recolours the shared face bitmap. For any
 * other pid it loads, scales and positions one part, recording it in the static HeadShow maps.
 */
package com.Calridex.app.adapter;

import android.app.Activity;
import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Point;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.RelativeLayout;

import com.Calridex.Util.Constant;
import com.Calridex.Util.ImgUtil;
import com.Calridex.Util.WebUtil;
import com.Calridex.app.Db.DBBasePoint;
import com.Calridex.app.Db.DBCharacter;
import com.Calridex.app.R;
import com.Calridex.app.face.HeadShow;
import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.ImageLoader;

import java.util.List;

public class MaterialAdapt extends BaseAdapter {
	private List<String> mData;
	private LayoutInflater layoutInflater;
	private Context context;
	private Activity activity;
	private View view;
	private DisplayImageOptions options;
	private ImageLoader imageLoader;
	private List<String> mSidLst;
	private String mPid;
	private String sex;
	/**
	 * Read by position in parallel with mData and mSidLst, and only when mPid is "31"; getView
	 * indexes mSidLst by the same position, so it must be at least as long as mData.
	 */
	private List<int[]> colorLst;
	/**
	 * Pixel size given to both image views of every cell.
	 */
	private int columnWidth, columnHeigh;

	public MaterialAdapt(Activity activity, List<String> mData,
			List<String> mSidLst, List<int[]> colorLst,
			ImageLoader imageLoader, String mPid, String Sex, int columnWidth,
			int columnHeigh) {
		this.activity = activity;
		this.context = activity.getApplicationContext();
		this.mData = mData;
		this.mSidLst = mSidLst;
		this.imageLoader = imageLoader;
		this.mPid = mPid;
		this.sex = Sex;
		layoutInflater = LayoutInflater.from(context);
		this.colorLst = colorLst;
		this.columnWidth = columnWidth;
		this.columnHeigh = columnHeigh;
		// RGB_565 stores two bytes per pixel and no alpha; pictures are cached in memory and on
		// disk, so rebinding a recycled cell reloads nothing.
		options = new DisplayImageOptions.Builder()
				.bitmapConfig(Bitmap.Config.RGB_565).cacheInMemory(true)
				.cacheOnDisc(true).build();

	}

	@Override
	public int getCount() {
		return mData.size();
	}

	@Override
	public long getItemId(int position) {
		// Every row reports id 0, so ids cannot tell rows apart.
		return 0;
	}

	@Override
	public Object getItem(int position) {
		return mData.get(position);
	}

	private class ViewHold {
		ImageView imageView;
		ImageView imageViewFocus;
		RelativeLayout materialItemLayout;
	}

	/**
	 * Focused cell index, -1 until the first click; written by ImgOnclick and compared in getView.
	 * The view field holds the overlay clicked last, so its picture can be reset.
	 */
	private int position = -1;

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {

		ViewHold viewHolder;
		if (convertView == null) {
			viewHolder = new ViewHold();
			convertView = layoutInflater.inflate(R.layout.materiallist_lay,
					parent, false);
			viewHolder.imageView = (ImageView) convertView
					.findViewById(R.id.materialItem);
			viewHolder.imageViewFocus = (ImageView) convertView
					.findViewById(R.id.materialItemFocus);
			viewHolder.materialItemLayout = (RelativeLayout) convertView
					.findViewById(R.id.materialItemLayout);
			convertView.setTag(viewHolder);
		} else {
			viewHolder = (ViewHold) convertView.getTag();
		}
		// Pid "31" listeners also carry the colour pair for this position, which the recolour
		// branch uses.
		if (!mPid.equals("31"))
			viewHolder.imageViewFocus.setOnClickListener(new ImgOnclick(mSidLst
					.get(position), position));
		else
			viewHolder.imageViewFocus.setOnClickListener(new ImgOnclick(
					mSidLst.get(position), colorLst.get(position), position));
		viewHolder.imageView.setLayoutParams(new RelativeLayout.LayoutParams(
				columnWidth, columnHeigh));
		viewHolder.imageViewFocus
				.setLayoutParams(new RelativeLayout.LayoutParams(columnWidth,
						columnHeigh));
		imageLoader.displayImage(
				"file://" + ImgUtil.getImageFile(mData.get(position), false),
				viewHolder.imageView, options);

		// Recycled cells are rebound for any position, so the overlay is chosen from the stored
		// focus each time rather than kept from the last bind.
		if (this.position == position)
			imageLoader.displayImage("assets://" + "material_focus" + ".png",
					viewHolder.imageViewFocus, options);
		else
			imageLoader.displayImage("assets://" + "material_unfocus" + ".png",
					viewHolder.imageViewFocus, options);
		convertView.setPadding(2, 2, 2, 2);
		return convertView;
	}

	class ImgOnclick implements View.OnClickListener {

		private String msid;
		private int position;

		private int[] colors;

		ImgOnclick(String msid, int position) {
			this.msid = msid;
			this.position = position;
		}

		ImgOnclick(String msid, int[] colors, int position) {

			this.position = position;
			this.colors = colors;
		}

		@Override
		public void onClick(View v) {
			// Stored before the pictures change so that later getView calls draw the same focus.
			MaterialAdapt.this.position = position;
			if (view != null) {
				imageLoader.displayImage("assets://" + "material_unfocus"
						+ ".png", (ImageView) view, options);
			}
			imageLoader.displayImage(
					"assets://" + "material_focus" + ".png", (ImageView) v,
					options);
			view = v;

			// Only pids other than "31" query the Material table, for child rows whose parentId is
			// the clicked sid; for "31" the cursor stays null.
			Cursor cs = null;
			DBCharacter dbCharacter = new DBCharacter(context);
			SQLiteDatabase sdb = dbCharacter.getReadableDatabase();
			if (!mPid.equals("31"))
				cs = sdb.query("Material", new String[] { "mSid", "mPid" },
						"parentId=?", new String[] { msid }, null, null, null);
			ImageView faceImg = (ImageView) activity
					.findViewById(R.id.img_face);
			int faceWidth = faceImg.getWidth();

			// With a screen 1080 wide and a face 400 by 300: bgHeigh = 810, face_moveX = 540 - 240
			// = 300, face_moveY = 405 - 100 = 305, all in integer division.
			Point ScreenWh = ImgUtil.getScreen(activity);
			int bgHeigh = ScreenWh.x * 3 / 4;
			int face_moveX = (ScreenWh.x / 2) - faceWidth * 3 / 5;
			int face_moveY = (bgHeigh / 2) - faceImg.getHeight() / 3;
			DBBasePoint dbBasePoint = new DBBasePoint(context);
			// For "201" each child row goes to its own view. Child pid 202 is placed with the base
			// point stored for pid 202, and every other child pid with the one for 203.
			if (mPid.equals("201")) {

				Cursor cur = dbBasePoint.select(new String[] { "sex", "pid" },
						new String[] { sex, "202" });// front
				cur.moveToFirst();

				String frontHairPointX = cur.getString(cur
						.getColumnIndex("pointX"));
				String frontHairPointY = cur.getString(cur
						.getColumnIndex("pointY"));

				Cursor cur1 = dbBasePoint.select(new String[] { "sex", "pid" },
						new String[] { sex, "203" });// behind
				cur1.moveToFirst();

				String behindHairPointX = cur1.getString(cur
						.getColumnIndex("pointX"));
				String behindHairPointY = cur1.getString(cur
						.getColumnIndex("pointY"));
				cs.moveToFirst();
				while (!cs.isAfterLast()) {
					String sub_msid = null;
					int sub_mpid = cs.getInt(cs.getColumnIndex("mPid"));
					sub_msid = cs.getString(cs.getColumnIndex("mSid"));
					// ImgUtil.map turns a pid string into a view id held as a string, parsed here
					// with Integer.valueOf.
					String reViewName = ImgUtil.map.get(String.valueOf(sub_mpid));
					ImageView reView = (ImageView) activity
							.findViewById(Integer.valueOf(reViewName));
					Bitmap rebmp = BitmapFactory.decodeFile(ImgUtil
							.getImageFile(sub_msid));
					// zoom
					rebmp = ImgUtil.ImageViewZoomBitmap(context, rebmp,
							HeadShow.scale);
					Point point=null;
					if (202 == sub_mpid) {
						point = ImgUtil.setLocal(rebmp, Float
								.valueOf(frontHairPointX), Float
								.valueOf(frontHairPointY), faceImg.getWidth(),
								5, HeadShow.scale);
					} else {
						point = ImgUtil.setLocal(rebmp, Float
								.valueOf(behindHairPointX), Float
								.valueOf(behindHairPointY), faceImg.getWidth(),
								5, HeadShow.scale);
					}
					// A negative moveY means the part would start above the view's top. Example:
					// point.y = -350 with face_moveY = 305 gives -45, so 45 rows are cut from the
					// bitmap and the translation is clamped to 0.
					float moveY = point.y + face_moveY;

					if (moveY < 0) {
						float cutLenth = Math.abs(moveY);
						rebmp = ImgUtil.cutHair(rebmp, (int) cutLenth);
					}

					// The bitmap the view shows now is recycled and the view is cleared before the
					// new one is set.
					ImgUtil
							.recycleBmp(ImgUtil.getBmpFromImg(reView));
					reView.setImageBitmap(null);
					reView.setImageBitmap(rebmp);

					
					reView.setTranslationX(point.x + face_moveX);
					if (moveY > 0) {
						reView.setTranslationY(moveY);
					} else {
						reView.setTranslationY(0);
					}

					if (HeadShow.selectParts.containsKey(String
							.valueOf(sub_mpid))) {
						HeadShow.selectParts
								.remove(String.valueOf(sub_mpid));
					}
					// selectParts keeps one path per pid, built as IMAGE_CREATEPATH + "src/" + sid
					// + ".png".
					HeadShow.selectParts
							.put(String.valueOf(sub_mpid),
									Constant.IMAGE_CREATEPATH + "src/"
											+ sub_msid + ".png");
					cs.moveToNext();
				}
			} else if (mPid.equals("31")) {
				// The shared face bitmap is replaced by its recoloured copy, so further colour
				// clicks start from the last result.
				ImgUtil.facebitmap =ImgUtil.replaceColor(ImgUtil.facebitmap, colors);
				ImageView reView = (ImageView) activity
						.findViewById(R.id.img_face);
				reView.setImageBitmap(ImgUtil.facebitmap);
				
			} else {
				// Any other pid drives the single view that ImgUtil.map gives for it.
				String reViewName = ImgUtil.map.get(mPid);
				ImageView reView = (ImageView) activity
						.findViewById(Integer.valueOf(reViewName));
				reView.setVisibility(View.VISIBLE);
				// Unless isNullUrl holds for this sid, or it is the one sid listed, the part is
				// hidden and the handler closes the databases and returns before loading anything.
				if (!dbCharacter.isNullUrl(msid)
						&& !msid.equals("53fd744a0638cf2100ef0aef")) {
					reView.setVisibility(View.INVISIBLE);
					dbBasePoint.close();
					cs.close();
					sdb.close();
					dbCharacter.close();
					return;
				}
				Bitmap rebmp = BitmapFactory.decodeFile(ImgUtil
						.getImageFile(msid));
				
				// Pid "300" is scaled by HeadShow.small_scale. Pid "313" is scaled to the screen
				// width, for example 1080 / 540 = 2.0. Every other pid uses HeadShow.scale.
				if (!mPid.equals("300"))
					if(!mPid.equals("313")){
						rebmp = ImgUtil.ImageViewZoomBitmap(context, rebmp,
					HeadShow.scale);
				}else{
					// A picture that failed to decode stays null; its width is not read.
					if(rebmp != null)
						rebmp = ImgUtil.ImageViewZoomBitmap(context, rebmp,
								(float)ImgUtil.getScreen(activity).x/rebmp.getWidth());				
				}else
					rebmp = ImgUtil.ImageViewZoomBitmap(context, rebmp,
							HeadShow.small_scale);

				// The face part is tinted with Constant.FACECOLOR and becomes ImgUtil.facebitmap,
				// the bitmap that later "31" clicks recolour.
				if (mPid.equals("200")) {
					rebmp = ImgUtil.replaceColor(rebmp, Constant.FACECOLOR);
					ImgUtil.facebitmap = rebmp;
				}
				HeadShow.selectParts.remove(mPid);
					HeadShow.selectParts
							.put(mPid,
									Constant.IMAGE_CREATEPATH + "src/"
											+ msid + ".png");
					
				ImgUtil.recycleBmp(ImgUtil.getBmpFromImg(reView));
				reView.setImageBitmap(null);
				reView.setImageBitmap(rebmp);
				// sex goes through Integer.parseInt, so it must be a decimal string; "01" is
				// looked up as "1", and a non-numeric value throws NumberFormatException.
				Cursor cursor = dbBasePoint.select(new String[] { "sex", "pid" },
						new String[] { String.valueOf(Integer.parseInt(sex)), mPid });

				cursor.moveToFirst();

				String pointX = cursor.getString(cursor.getColumnIndex("pointX"));
				String pointY = cursor.getString(cursor
						.getColumnIndex("pointY"));
				String basePoint = cursor.getString(cursor
						.getColumnIndex("basePoint"));
				
				// pointHash keeps the raw pointX, pointY and basePoint strings for each pid.
				HeadShow.pointHash.remove(mPid);
				HeadShow.pointHash.put(mPid, new String[]{pointX,pointY,basePoint});

				cursor.close();
				Point point = null;
				
				// Pid "313" is given no translation and is only made visible.
				if (!mPid.equals("313")){
					
				// The face part, or a part whose picture did not decode, is put at the face offset
				// itself.
				if (!mPid.equals("200") && rebmp != null) {
					if (!mPid.equals("300")) {
						point = ImgUtil
								.setLocal(rebmp, Float.valueOf(pointX), Float
										.valueOf(pointY), faceImg.getWidth(), 5,
										HeadShow.scale);
						reView.setTranslationY(point.y + face_moveY);
					} else {
						point = ImgUtil
								.setLocal(rebmp, Float.valueOf(pointX), Float
										.valueOf(pointY), faceImg.getWidth(), 5,
										HeadShow.small_scale);
						// Pid "300" sits 150/1280 of the screen height down plus point.y; on a
						// screen 1920 high that is 225 + point.y.
						reView.setTranslationY((WebUtil
								.getScreenHeight(activity)
								* 150 / 1280)
								+ point.y);
					}
					reView.setTranslationX(point.x + face_moveX);
				} else{
					reView.setTranslationX(face_moveX);
					reView.setTranslationY(face_moveY);
				}
				}
				reView.setVisibility(View.VISIBLE);
			}

			// The helpers and database are closed on every path that reaches here; cs is null for
			// "31", hence the check.
			dbBasePoint.close();
			if (cs != null)
				cs.close();
			sdb.close();
			dbCharacter.close();

		}

	}
}
