/*
 * Shows a three-column grid of selectable materials for one part id, mPid. onCreate reads the
 * entries once: for "31" it reads colour rows with RGB values, and for any other id the Material
 * rows matching the role gender, ordered by orderId descending. The first entry's image sets the
 * cell size passed to MaterialAdapt. onAttach, which runs before onCreate, supplies the
 * Create_Head image loader the adapter receives. The grid is built once and reattached on each
 * onCreateView.
 */
package com.Calridex.app.face;

import android.app.Activity;
import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.GridView;
import android.widget.ImageView;

import com.Calridex.Util.ImgUtil;
import com.Calridex.Util.WebUtil;
import com.Calridex.app.Create_Head;
import com.Calridex.app.Db.DBCharacter;
import com.Calridex.app.Db.DBColor;
import com.Calridex.app.Db.DBFaceDetail;
import com.Calridex.app.adapter.MaterialAdapt;
import com.nostra13.universalimageloader.core.ImageLoader;

import java.util.ArrayList;
import java.util.List;

public class HeadMaterial extends Fragment{
	
	private GridView gv;
	private DBCharacter dbCharacter;
	private DBColor dbColor;
	private ImageLoader imageLoader;
	private String mPid;
	private ArrayList<ImageView> imgArrays;
	/**
	 * mData and mSidLst receive the same ids in cursor order. colorLst is filled only for "31",
	 * and its entries line up with them index by index.
	 */
	private List<String> mData;
	private List<String> mSidLst;
	private List<int[]> colorLst;
	private MaterialAdapt materialAdapt;
	
	public HeadMaterial(){}
	/**
	 * Must be created through this constructor, because onCreate dereferences mPid. An instance
	 * the system recreates through the empty one gets mPid back from its saved state.
	 */
	public HeadMaterial(String mPid){
		this.mPid = mPid;
	}
	
	/**
	 * Takes the "sex" extra, or reads the gender of the role row named by "id" when editing; that
	 * row must exist.
	 */
	private String getSex(Context context){
		String sex = getActivity().getIntent().getStringExtra("sex");
		if(sex == null){
			String id = getActivity().getIntent().getStringExtra("id");
			DBFaceDetail dbFaceDetail = new DBFaceDetail(context);
			Cursor faceDetail = dbFaceDetail.select(String.valueOf(id));
			faceDetail.moveToFirst();
			sex = faceDetail.getString(faceDetail.getColumnIndex("gender"));
			faceDetail.close();
			dbFaceDetail.close();
		}
		return sex;
	}
	
	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		if(savedInstanceState != null){
			mPid = savedInstanceState.getString("mPid");
		}
		gv = new GridView(getActivity().getApplicationContext());
		
		mData = new ArrayList<String>();
		mSidLst = new ArrayList<String>();
		colorLst = new ArrayList<int[]>();
		
		String sex = getSex(getActivity().getApplicationContext());
		dbCharacter = new DBCharacter(getActivity().getApplicationContext());
		dbColor = new DBColor(getActivity().getApplicationContext());
		SQLiteDatabase sdb = dbCharacter.getReadableDatabase();
		SQLiteDatabase colordb = dbColor.getReadableDatabase();
		Cursor cs;
		
		//"31"为肤色，从颜色表读取
		if(!mPid.equals("31")){
			// Matches rows of this part whose mGender equals the role gender or equals 2.
			cs = sdb.query("Material", 
					new String[] {"mSid",  
							"mThumbnail"},
						"mPid=? and (mGender =? or mGender =2)",   
						new String[] {mPid,sex},  
						null,     
						null,     
						"orderId DESC");   
		}else{
			cs = colordb.query("color", 
					new String[] {"picName",  
							"colorGreen",
							"colorBlue",
							"colorRed"},
						null,   
						null,  
						null,     
						null,     
						null);   
		}
		cs.moveToFirst();
		while(!cs.isAfterLast()){
			String msid;
			if(!mPid.equals("31")){
				msid = cs.getString(cs.getColumnIndex("mSid"));
				cs.getString(cs.getColumnIndex("mThumbnail"));
				
				mSidLst.add(msid);
				mData.add(msid);
			} else {
				int red = cs.getInt(cs.getColumnIndex("colorRed"));
				int blue = cs.getInt(cs.getColumnIndex("colorBlue"));
				int green = cs.getInt(cs.getColumnIndex("colorGreen"));
				// Stored in red, green, blue order, not in the order the columns were queried.
				int[] colors = {red,green,blue};
				colorLst.add(colors);
				msid = cs.getString(cs.getColumnIndex("picName"));
				mSidLst.add(msid);
				mData.add(msid);
			}
			cs.moveToNext();
		}
		
		cs.close();
		sdb.close();
		dbCharacter.close();
		dbColor.close();
		colordb.close();
		
		// At least one row is required, since item 0 sizes every cell. The scale fits three cells
		// across the width minus 8: for a width of 1080 and an image 200 wide, 1072/3/200 ≈ 1.79.
		Bitmap bitmap = BitmapFactory.decodeFile(ImgUtil.getImageFile(mData.get(0),false));
		float scale = (WebUtil.screenWH.x-8)*1.0f/3/bitmap.getWidth();
		bitmap =  ImgUtil.ImageViewZoomBitmap(getActivity().getApplicationContext(),bitmap, scale);
		int bitmapWidh = bitmap.getWidth();
		int bitmapHeigh = bitmap.getHeight();
		materialAdapt = new MaterialAdapt(getActivity(), mData , mSidLst, colorLst, imageLoader, mPid,sex,bitmapWidh,bitmapHeigh);
		//释放内存
		ImgUtil.recycleBmp(bitmap);
		gv.setNumColumns(3);
		gv.setAdapter(materialAdapt);
	}
	/**
	 * Keeps mPid for a recreated instance. The state is then never empty, which the pager's
	 * support library needs to save a page that is not shown.
	 */
	@Override
	public void onSaveInstanceState(Bundle outState) {
		super.onSaveInstanceState(outState);
		outState.putString("mPid", mPid);
	}

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {
		// The same grid is reused across view recreations, and a view can have only one parent, so
		// it is detached first.
		if(gv.getParent() != null){
			((ViewGroup)gv.getParent()).removeView(gv);
		}
		return gv;
	}
	
	
	@Override
	public void onAttach(Activity activity) {
		super.onAttach(activity);
		// The host must be Create_Head. Because this runs before onCreate, the loader is ready
		// when the adapter is built.
		imageLoader = ((Create_Head)activity).getImageLoader();
	}
	
	@Override
	public void onDestroy() {
		super.onDestroy();
		imageLoader = null;
	}
}
