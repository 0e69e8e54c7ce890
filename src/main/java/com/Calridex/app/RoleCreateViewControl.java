/*
 * Lets the user start a new character in one of two ways. Picking a gender hands off to
 * Create_Head with that choice and the incoming nick. Tapping one of 24 preset portraits copies
 * that preset's stored face rows into the face-detail table. onCreate sets up the window and then
 * calls initHeadPanel, which puts the gender header on top of a HeaderGridView filled from
 * dataDefaultRoleImage. A grid tap looks up the preset name in the default_role_name string array,
 * copies the preset through copyDBToDefault, and then asks whether to leave the screen.
 */
package com.Calridex.app;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.Fragment;
import android.content.DialogInterface;
import android.content.Intent;
import android.database.Cursor;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.ViewGroup;
import android.view.Window;
import android.widget.AdapterView;
import android.widget.AdapterView.OnItemClickListener;
import android.widget.ImageView;

import com.Calridex.Util.Tools;
import com.Calridex.app.Db.DBDefaultRole;
import com.Calridex.app.Db.DBFaceDetail;
import com.Calridex.app.Db.FaceDetail_Entity;
import com.Calridex.app.View.HeaderGridView;
import com.Calridex.app.adapter.DefaultRoleGridAdapter;
import com.umeng.analytics.MobclickAgent;

public class RoleCreateViewControl extends Activity {
	private HeaderGridView  gv;
	/**
	 * Grid thumbnails in display order, passed to DefaultRoleGridAdapter; a tapped cell's name
	 * comes from default_role_name at the same offset, so both must list the presets in the same
	 * order.
	 */
	private int[] dataDefaultRoleImage= new int[]{
		R.drawable.default1,R.drawable.default2,
		R.drawable.default3,R.drawable.default4,
		R.drawable.default5,R.drawable.default6,
		R.drawable.default7,R.drawable.default8,
		
		R.drawable.default9,R.drawable.default10,
		R.drawable.default11,R.drawable.default12,
		R.drawable.default13,R.drawable.default14,
		R.drawable.default15,R.drawable.default16,
		
		R.drawable.default17,R.drawable.default18,
		R.drawable.default19,R.drawable.default20,
		R.drawable.default21,R.drawable.default22,
		R.drawable.default23,R.drawable.default24
	};
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// requestWindowFeature has to run before setContentView, or the platform throws once
		// content has been added.
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		setContentView(R.layout.fragment_role_create_view_control);
        Tools.setTitle(this,getString( R.string.create_Role));  
        
		initHeadPanel();
	}
	private void initHeadPanel(){
		LayoutInflater inflater = getLayoutInflater();
		// Inflated with no parent, so its buttons can be wired here before the view is given to
		// the grid as a header row.
		View view=inflater.inflate(R.layout.creat_role_header, null);
		ImageView img_choiceBoy=(ImageView) view.findViewById(R.id.img_choiceBoy);
		ImageView img_choiceGirl=(ImageView) view.findViewById(R.id.img_choiceGirl);
		 getIntent().getStringExtra("description");
		 
		// Each gender button sends sex as the string "1" for the boy image or "0" for the girl
		// image and forwards the incoming nick (null if the caller set none); finish keeps Back
		// from returning to this chooser.
		img_choiceBoy.setOnClickListener(new OnClickListener(){
			public void onClick(View v) {
				MobclickAgent.onEvent(RoleCreateViewControl.this, "3_男选项");
				Intent intt=new Intent();
				intt.setClass(RoleCreateViewControl.this, Create_Head.class);
				intt.putExtra("sex", "1");
				intt.putExtra("nick",getIntent().getStringExtra("nick"));
				MobclickAgent.onEvent(getApplicationContext(), "男");
				startActivity(intt);
				finish();
			}});
		img_choiceGirl.setOnClickListener(new OnClickListener(){
			public void onClick(View v) {
				MobclickAgent.onEvent(RoleCreateViewControl.this, "3_女选项");
				Intent intt=new Intent();
				intt.setClass(RoleCreateViewControl.this, Create_Head.class);
				intt.putExtra("sex", "0");
				intt.putExtra("nick",getIntent().getStringExtra("nick"));
				MobclickAgent.onEvent(getApplicationContext(), "女");
				startActivity(intt);
				finish();
			}});
		
		// Looked up in the activity layout, not in the inflated header view.
		gv = (HeaderGridView) findViewById(R.id.gridViewDefaultRole);
		gv.addHeaderView(view);
		DefaultRoleGridAdapter  adapter = new DefaultRoleGridAdapter(this,dataDefaultRoleImage);
		gv.setAdapter(adapter);
		gv.setOnItemClickListener(new OnItemClickListener(){
			@Override
			public void onItemClick(AdapterView<?> arg0, View view,int position, long arg3) {
				MobclickAgent.onEvent(RoleCreateViewControl.this, "3_添加默认人物");
				// the header row takes the first three grid positions
				copyDBToDefault(getResources().getStringArray(R.array.default_role_name)[position-3]);
				// The copy has already run before the dialog appears, so cancel keeps the new role
				// and stays here for another pick, while OK closes this activity.
				new AlertDialog.Builder(RoleCreateViewControl.this)
				.setTitle("创建成功").setMessage(getResources().getStringArray(R.array.default_role_name)[position-3]+"已经创建成功，是否立刻去查看")
				.setPositiveButton(getString(R.string.ok),
					new DialogInterface.OnClickListener() {
						public void onClick(DialogInterface arg0, int arg1) {
							finish();
						}
					})
				.setNegativeButton(getString(R.string.cancel), null).show();	
			}
		});
	}
	
	/**
	 * Copies every default-role row whose name column equals name into the face-detail table, one
	 * new FaceDetail_Entity per row, column by column. With no match the cursor is empty,
	 * isAfterLast is already true, and nothing is inserted.
	 */
	private void copyDBToDefault(String name){
		DBFaceDetail dbFaceDetail = new DBFaceDetail(this);
		FaceDetail_Entity faceDetail_entity;
		DBDefaultRole dbDefaultRole = new DBDefaultRole(this);
		Cursor c = dbDefaultRole.query(new String[]{"name"},new String[]{name});
		c.moveToFirst();
		
		while(!c.isAfterLast()){
			faceDetail_entity = new FaceDetail_Entity();
			faceDetail_entity.setFrontHair(c.getString(c.getColumnIndex("frontHair")));
			faceDetail_entity.setGlass(c.getString(c.getColumnIndex("glass")));
			faceDetail_entity.setEyeBrown(c.getString(c.getColumnIndex("eyeBrown")));
			faceDetail_entity.setEye(c.getString(c.getColumnIndex("eye")));
			faceDetail_entity.setNose(c.getString(c.getColumnIndex("nose")));
			faceDetail_entity.setMouth(c.getString(c.getColumnIndex("mouth")));
			faceDetail_entity.setFace(c.getString(c.getColumnIndex("face")));
			faceDetail_entity.setExpression(c.getString(c.getColumnIndex("expression")));
			faceDetail_entity.setBehindHair(c.getString(c.getColumnIndex("behindHair")));
			faceDetail_entity.setOverbody(c.getString(c.getColumnIndex("overbody")));
			faceDetail_entity.setHeadWear(c.getString(c.getColumnIndex("headWear")));
			faceDetail_entity.setUserBackground(c.getString(c.getColumnIndex("userBackground")));
			faceDetail_entity.setGender(c.getString(c.getColumnIndex("gender")));
			faceDetail_entity.setName(c.getString(c.getColumnIndex("name")));
			faceDetail_entity.setSkinColor(c.getString(c.getColumnIndex("skinColor")));
			faceDetail_entity.setScreenshot(c.getString(c.getColumnIndex("screenshot")));
			faceDetail_entity.setImgName(c.getString(c.getColumnIndex("imgname")));
			// Copied presets are always stored with islead 0, whatever the source row holds.
			faceDetail_entity.setIslead(0);
			dbFaceDetail.insert(faceDetail_entity);
			c.moveToNext();
		}
		// Closed only after the loop, since the cursor reads through dbDefaultRole.
		c.close();
		dbDefaultRole.close();
	}
	
	@Override
	protected void onResume() {
	    super.onResume();
	    // Umeng times sessions from onResume and onPause calls paired for each activity.
	    MobclickAgent.onResume(getApplicationContext());
	}

	@Override
	protected void onPause() {
	    super.onPause();
	    MobclickAgent.onPause(getApplicationContext());
	}

	/**
	 * Inflates the same layout as the activity, with attachToRoot false so the fragment's
	 * container adds the view itself.
	 */
	public static class PlaceholderFragment extends Fragment {
		@Override
		public View onCreateView(LayoutInflater inflater, ViewGroup container,
				Bundle savedInstanceState) {
			return inflater.inflate(R.layout.fragment_role_create_view_control,
					container, false);
		}
	}
}
