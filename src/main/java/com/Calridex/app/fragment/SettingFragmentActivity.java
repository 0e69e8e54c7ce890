/*
 * Settings screen with four actions: share a text to WeChat, open the feedback conversation, open
 * the about page, and log in or out. onCreate registers the WeChat API and prebuilds the share
 * request once, so every share click sends that same request. One listener instance serves all
 * four views and dispatches on view id. Login state is read as whether the userid stored in the
 * access_token preferences is empty, and onResume and the logout dialog keep the button's text and
 * background in step with it.
 */
package com.Calridex.app.fragment;

import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.LinearLayout;

import com.Calridex.Util.Tools;
import com.Calridex.app.Activity_AboutUs;
import com.Calridex.app.R;
import com.Calridex.app.activity.LoginActivity;
import com.tencent.mm.sdk.modelmsg.SendMessageToWX;
import com.tencent.mm.sdk.modelmsg.WXMediaMessage;
import com.tencent.mm.sdk.modelmsg.WXTextObject;
import com.tencent.mm.sdk.openapi.IWXAPI;
import com.tencent.mm.sdk.openapi.WXAPIFactory;
import com.umeng.analytics.MobclickAgent;
import com.umeng.fb.ConversationActivity;

public class SettingFragmentActivity extends Fragment {
	private View view;
	/**
	 * Single listener shared by all four clickable views; onClick picks the action from the view
	 * id.
	 */
	private clickListener click= new clickListener();
	private LinearLayout buttonShare; 
	private LinearLayout buttonFeedback;
	private LinearLayout buttonAbout;
	private Button btnLogout;
    private IWXAPI api;
    private SendMessageToWX.Req req;

	public SettingFragmentActivity() {
	}
	
	/**
	 * Creates the WeChat API with signature checking on and registers the app with the same id
	 * passed to createWXAPI.
	 */
	private void regToWx(){
        api = WXAPIFactory.createWXAPI(getActivity().getApplicationContext(), "YOUR_WECHAT_APP_ID", true);
        api.registerApp("YOUR_WECHAT_APP_ID");
	}
	
	private void initWX(){
        // The share text is used both as the message body and as its description.
        WXTextObject textObj = new WXTextObject();
        textObj.text = getResources().getString(R.string.share_sms_content);
        WXMediaMessage msg = new WXMediaMessage();
        msg.mediaObject = textObj;
        msg.description = getResources().getString(R.string.share_sms_content);
        req = new SendMessageToWX.Req();
        // The transaction is set once from the current milliseconds, so repeated shares reuse the
        // same value.
        req.transaction = String.valueOf(System.currentTimeMillis());
        req.message = msg;
	}
	
	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		
		// Both run before any view exists, so api and req are ready by the time the share button
		// can be clicked.
		regToWx();
		initWX();
	}

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {		
		// Unlike the list fragments, the layout is inflated anew on every call, so listeners are
		// reattached each time.
		view = inflater.inflate(R.layout.fragment_setting, container, false);
		buttonShare = (LinearLayout)view.findViewById(R.id.btnShare);
		buttonFeedback = (LinearLayout)view.findViewById(R.id.btnFeedback);
		buttonAbout = (LinearLayout)view.findViewById(R.id.btnAbout);
		btnLogout = (Button)view.findViewById(R.id.btn_logout);
		btnLogout.setOnClickListener(this.click);
		buttonAbout.setOnClickListener(this.click);
		buttonFeedback.setOnClickListener(this.click);
		buttonShare.setOnClickListener(this.click);
		return view;
	}
	@Override
	public void onResume() {
		super.onResume();
		// Checked on every resume, since a login started from this screen completes in another
		// activity and changes the stored userid.
		if(Tools.readStringPeference(getActivity().getApplicationContext(), "access_token", "userid").equals("")){
			btnLogout.setText(getResources().getString(R.string.login));
			btnLogout.setBackgroundResource(R.drawable.bg_button_green_circular_selector);
		}
		else {
			btnLogout.setText(getResources().getString(R.string.logout));
			btnLogout.setBackgroundResource(R.drawable.bg_button_sina_selector);
		}
	}
	class clickListener implements android.view.View.OnClickListener{
		@Override
		public void onClick(View v) {
			switch (v.getId()) {
				case R.id.btnShare:
					MobclickAgent.onEvent(getActivity(), "5_推荐给好友");	//统计点击
					// Sends the request built in initWX through the API registered in regToWx.
					api.sendReq(req);
					break;
	
				case R.id.btnFeedback:
					MobclickAgent.onEvent(getActivity(), "5_建议反馈");
					// The feedback activity is started with FLAG_ACTIVITY_NEW_TASK.
					startActivity(new Intent().setClass(getActivity(), ConversationActivity.class).setFlags(Intent.FLAG_ACTIVITY_NEW_TASK));
					break;
				case R.id.btnAbout:	
					startActivity(new Intent().setClass(getActivity(), Activity_AboutUs.class));
					break;
				case R.id.btn_logout:
					// An empty userid means logged out, so the same button opens the login screen;
					// otherwise it asks to confirm logout.
					if(Tools.readStringPeference(getActivity().getApplicationContext(), "access_token", "userid").equals("")){
						startActivity(new Intent().setClass(getActivity(), LoginActivity.class));
					}
					else{
						AlertDialog.Builder builder = new AlertDialog.Builder(getActivity());
						builder
						.setTitle("注销")
						.setMessage("注销之后将不能评论，也不能获取好友信息咯，确认注销吗？")
						.setPositiveButton("就是要注销", new DialogInterface.OnClickListener(){
							@Override
							public void onClick(DialogInterface dialog,int which) {
								MobclickAgent.onEvent(getActivity(), "5_退出登录");
								// Writing an empty userid is what marks the user as logged out for
								// the empty checks, and the button is switched back to its login
								// look at once.
								Tools.saveToPeference(getActivity().getApplicationContext(), "access_token", "", "userid");
								btnLogout.setText(getResources().getString(R.string.login));
								btnLogout.setBackgroundResource(R.drawable.bg_button_green_circular_selector);
							}
						})
						.setNegativeButton("我点错了", new DialogInterface.OnClickListener() {					
							@Override
							public void onClick(DialogInterface dialog, int which) {
							}
						});
						builder.show();
					}
					break;
				default:			
					break;
			}
		}
	}
}
