/*
 * Shows only the gender header for creating a character, with no preset grid, and hands the choice
 * to Create_Head marked as coming from the friend flow. initHeadPanel inflates the shared header
 * and wires both buttons to send sex, the incoming nick and from "friend". It then hides one
 * header text and appends the header to a LinearLayout in the activity layout.
 */
package com.Calridex.app;

import android.app.Activity;
import android.app.Fragment;
import android.content.Intent;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.ViewGroup;
import android.view.Window;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.Calridex.Util.Tools;
import com.umeng.analytics.MobclickAgent;

public class RoleCreateViewControlFriend extends Activity {
	private LinearLayout layout;
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		setContentView(R.layout.fragment_role_create_view_control_friend);
		Tools.setTitle(this,getString( R.string.create_Role));  
		initHeadPanel();
	}
	private void initHeadPanel(){
		LayoutInflater inflater = getLayoutInflater();
		View view=inflater.inflate(R.layout.creat_role_header, null);
		ImageView img_choiceBoy=(ImageView) view.findViewById(R.id.img_choiceBoy);
		ImageView img_choiceGirl=(ImageView) view.findViewById(R.id.img_choiceGirl);
		TextView textDefault=(TextView) view.findViewById(R.id.textView2);
		 getIntent().getStringExtra("description");
		// Same hand-off as the non-friend chooser, plus the from extra set to "friend" for
		// Create_Head; finish keeps Back from returning here.
		img_choiceBoy.setOnClickListener(new OnClickListener(){
			public void onClick(View v) {
				MobclickAgent.onEvent(RoleCreateViewControlFriend.this, "3_男选项");
				Intent intt=new Intent();
				intt.setClass(RoleCreateViewControlFriend.this, Create_Head.class);
				intt.putExtra("sex", "1");
				intt.putExtra("nick",getIntent().getStringExtra("nick"));
				intt.putExtra("from", "friend");
				MobclickAgent.onEvent(getApplicationContext(), "男");
				startActivity(intt);
				finish();
			}});
		img_choiceGirl.setOnClickListener(new OnClickListener(){
			public void onClick(View v) {
				MobclickAgent.onEvent(RoleCreateViewControlFriend.this, "3_女选项");
				Intent intt=new Intent();
				intt.setClass(RoleCreateViewControlFriend.this, Create_Head.class);
				intt.putExtra("sex", "0");
				intt.putExtra("nick",getIntent().getStringExtra("nick"));
				intt.putExtra("from", "friend");
				MobclickAgent.onEvent(getApplicationContext(), "女");
				startActivity(intt);
				finish();
			}});
		// The shared header's textView2 is hidden on this screen, which adds no preset grid under
		// the header.
		textDefault.setVisibility(View.GONE);
		// addView appends the header as the container's last child, after any children the layout
		// already declares.
		layout=(LinearLayout) findViewById(R.id.layout_create_role_header);
		layout.addView(view);
	}
	@Override
	protected void onResume() {
	    super.onResume();
	    // Paired Umeng session tracking, as in the other chooser.
	    MobclickAgent.onResume(getApplicationContext());
	}

	@Override
	protected void onPause() {
	    super.onPause();
	    MobclickAgent.onPause(getApplicationContext());
	}

	public static class PlaceholderFragment extends Fragment {
		@Override
		public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
			// attachToRoot is false so the fragment's container adds the view.
			return inflater.inflate(R.layout.fragment_role_create_view_control_friend,container, false);
		}
	}
}
