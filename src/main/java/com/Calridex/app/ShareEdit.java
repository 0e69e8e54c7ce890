/*
 * Builds a scene for editing. It reads the package's changeable elements, draws the scaled
 * background with the scene elements over it, and swaps in the selected role's body when the scene
 * has two roles. Below the scene it lists expression thumbnails. Three view maps are handed to
 * ImgUtil.InitElements and later to ReplaceBody and ReplaceExpression. Tapping a thumbnail
 * replaces the lead's expression. receiveImg holds the image views whose bitmaps onDestroyView
 * recycles.
 */
package com.Calridex.app;

import android.app.Activity;
import android.app.Fragment;
import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Color;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.GridView;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;

import com.Calridex.Util.ImgUtil;
import com.Calridex.Util.WebUtil;
import com.Calridex.app.Db.DBCharacter;
import com.Calridex.app.Db.DBFaceDetail;
import com.Calridex.app.Db.DBSceneElement;
import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.ImageLoader;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;

/**
 * Fragment form of SceneEditActivity, opened from SceneShareFragment: the scene with the chosen
 * role in place of role "2", and below it the expression grid. Tapping an expression puts it on
 * the lead (scene role "1") with ImgUtil.ReplaceExpression.
 */
public class ShareEdit extends Fragment {
	private Context context;
	/**
	 * Read back from the arguments in onAttach when the system recreates the fragment through the
	 * empty constructor.
	 */
	private String packageId, packageSid, selectRole;
	private float scenescale;
	private HashMap<String, ImageView> roleImgs, expressionImgs, receiveImg;
	private List<String> mData;
	/**
	 * Cell size in pixels, set by initExpressionList from the first thumbnail; stays 0 when there
	 * are no expressions.
	 */
	private int columnWidth, columnHeigh;
	private ImageLoader imageLoader;
	private DisplayImageOptions options;

	public ShareEdit() {
	}

	/**
	 * The values are kept in the arguments too, which an instance the system recreates through the
	 * empty constructor gets back in onAttach.
	 * @param selectRole faceDetail roleId of the role shown as role "2" in a two-role scene
	 */
	public ShareEdit(Activity activity, String packageId, String packageSid,
			float scenescale, String selectRole) {
		this.context = activity.getApplicationContext();
		this.packageId = packageId;
		this.packageSid = packageSid;
		this.scenescale = scenescale;
		this.selectRole = selectRole;
		Bundle args = new Bundle();
		args.putString("packageId", packageId);
		args.putString("packageSid", packageSid);
		args.putFloat("scenescale", scenescale);
		args.putString("selectRole", selectRole);
		setArguments(args);
	}

	@Override
	public void onAttach(Activity activity) {
		super.onAttach(activity);
		// A null context means the constructor that takes values did not run, so the fields come
		// back from the arguments.
		if (context == null) {
			context = activity.getApplicationContext();
			packageId = getArguments().getString("packageId");
			packageSid = getArguments().getString("packageSid");
			scenescale = getArguments().getFloat("scenescale");
			selectRole = getArguments().getString("selectRole");
		}
	}

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {
		imageLoader = ImageLoader.getInstance();
		options = new DisplayImageOptions.Builder()
				.bitmapConfig(Bitmap.Config.RGB_565).cacheInMemory(true)
				.cacheOnDisc(true).build();
		roleImgs = new HashMap<String, ImageView>();
		expressionImgs = new HashMap<String, ImageView>();
		receiveImg = new HashMap<String, ImageView>();

		// "role_pid" -> sid of the package's changeable elements, as SceneEditActivity builds it
		HashMap<String, String> changePort = new HashMap<String, String>();
		DBSceneElement dbSceneElement = new DBSceneElement(context);
		Cursor cursor = dbSceneElement.select(new String[] { "packageId", "changeable" },
				new String[] { packageId, "1" });
		cursor.moveToFirst();
		while (!cursor.isAfterLast()) {
			// Keys join role and pid, for example "1_12"; a later row with the same key replaces
			// the earlier one.
			changePort.put(cursor.getString(cursor.getColumnIndex("role")) + "_"
					+ cursor.getString(cursor.getColumnIndex("pid")),
					cursor.getString(cursor.getColumnIndex("sid")));
			cursor.moveToNext();
		}
		cursor.close();
		// The role count is read before the helper is closed; it decides below whether the
		// selected role's body goes in.
		int roleCount = dbSceneElement.getSceneRoleCount(packageId);
		dbSceneElement.close();

		LinearLayout linearLayout = new LinearLayout(context);
		linearLayout.setOrientation(LinearLayout.VERTICAL);
		linearLayout.setBackgroundColor(Color.WHITE);

		RelativeLayout relativeLayout = new RelativeLayout(context);
		Bitmap bmpBg = BitmapFactory.decodeFile(ImgUtil.getImageFile(packageSid));
		bmpBg = ImgUtil.ImageViewZoomBitmap(context, bmpBg, scenescale);
		ImageView imgBg = new ImageView(context);
		imgBg.setImageBitmap(bmpBg);
		relativeLayout.addView(imgBg);
		receiveImg.put("imgBg", imgBg);
		RelativeLayout scenerel = new RelativeLayout(context);
		// the scene area is 4:3 of the scaled background width
		scenerel.setLayoutParams(new RelativeLayout.LayoutParams(bmpBg.getWidth(),
				bmpBg.getWidth() * 3 / 4));
		ImgUtil.InitElements(context, scenerel, packageId, scenescale, changePort,
				roleImgs, expressionImgs, receiveImg);
		relativeLayout.addView(scenerel);
		// Only a two-role scene gets the selected role's body; otherwise the scene keeps its own
		// roles.
		if (roleCount == 2) {
			ImgUtil.ReplaceBody(context, packageId, selectRole, roleImgs, scenescale);
		}
		// The scene part is exactly as tall as the background. The grid gets height 0 with weight
		// 1, so it fills the rest of the page.
		linearLayout.addView(relativeLayout, new LinearLayout.LayoutParams(
				ViewGroup.LayoutParams.MATCH_PARENT, bmpBg.getHeight()));
		linearLayout.addView(initExpressionList(), new LinearLayout.LayoutParams(
				ViewGroup.LayoutParams.MATCH_PARENT, 0, 1f));
		return linearLayout;
	}

	/**
	 * Grid of the scene expressions (Material rows with mPid 33 for both sexes), three a row.
	 */
	private GridView initExpressionList() {
		GridView gridView = new GridView(context);
		gridView.setNumColumns(3);
		mData = new ArrayList<String>();
		DBCharacter dbCharacter = new DBCharacter(context);
		SQLiteDatabase sdb = dbCharacter.getReadableDatabase();
		Cursor cursor = sdb.query("Material", new String[] { "mSid" },
				"mPid=? and mGender=?", new String[] { "33", "3" }, null, null, null);
		cursor.moveToFirst();
		while (!cursor.isAfterLast()) {
			mData.add(cursor.getString(cursor.getColumnIndex("mSid")));
			cursor.moveToNext();
		}
		cursor.close();
		dbCharacter.close();
		// With no expressions no thumbnail is decoded, the cell size stays 0 and the grid is
		// empty.
		if (mData.size() > 0) {
			// a cell is a third of the screen width less 8 px, in the thumbnails' proportions
			Bitmap tempBmp = BitmapFactory.decodeFile(ImgUtil.getImageFile(mData.get(0), false));
			// Example: a 1080 px screen gives (1080 - 8) / 3 = 357 px, and a 200 by 240 thumbnail
			// then gives 357 * 240 / 200 = 428 px; multiplying before dividing keeps precision.
			columnWidth = (WebUtil.screenWH.x - 8) / 3;
			columnHeigh = columnWidth * tempBmp.getHeight() / tempBmp.getWidth();
			ImgUtil.recycleBmp(tempBmp);
		}
		gridView.setAdapter(new ExpressionAdapt());
		return gridView;
	}

	@Override
	public void onDestroyView() {
		// Each view is emptied before its bitmap is recycled, so it never draws a recycled bitmap.
		Iterator<String> keys = receiveImg.keySet().iterator();
		while (keys.hasNext()) {
			ImageView img = receiveImg.get(keys.next());
			if (img != null) {
				Bitmap bmp = ImgUtil.getBmpFromImg(img);
				img.setImageBitmap(null);
				ImgUtil.recycleBmp(bmp);
			}
		}
		receiveImg.clear();
		super.onDestroyView();
	}

	private class ExpressionAdapt extends BaseAdapter {
		private LayoutInflater layoutInflater = LayoutInflater.from(context);

		@Override
		public int getCount() {
			return mData.size();
		}

		@Override
		public Object getItem(int position) {
			return mData.get(position);
		}

		@Override
		public long getItemId(int position) {
			return position;
		}

		@Override
		public View getView(int position, View convertView, ViewGroup root) {
			// Cells are reused, so size, image and click listener are set again on every bind and
			// never keep another position's values.
			if (convertView == null) {
				convertView = layoutInflater.inflate(R.layout.materiallist_lay, root, false);
			}
			ImageView imageView = (ImageView) convertView.findViewById(R.id.materialItem);
			imageView.setLayoutParams(new RelativeLayout.LayoutParams(columnWidth, columnHeigh));
			imageLoader.displayImage("file://" + ImgUtil.getImageFile(mData.get(position), false),
					imageView, options);
			final String expressionSid = mData.get(position);
			imageView.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					DBFaceDetail dbFaceDetail = new DBFaceDetail(context);
					// The lead's id is read again on each tap, and the helper is closed right
					// after.
					String leadId = String.valueOf(dbFaceDetail.getLeadId());
					dbFaceDetail.close();
					// Role "1" is the lead's place in the scene; receiveImg is the same map that
					// onDestroyView empties.
					ImgUtil.ReplaceExpression(context, expressionImgs, scenescale, packageId,
							"1", leadId, expressionSid, receiveImg);
				}
			});
			convertView.setPadding(2, 2, 2, 2);
			return convertView;
		}
	}
}
