/*
 * Signs a user in through Weibo single sign-on, then fetches the Weibo profile and passes it to
 * Resource.getUserBySns together with the local lead role's id, gender and face image. Control
 * runs from the Weibo button to SsoHandler, back through onActivityResult to AuthListener, then
 * through UsersAPI to mListener, whose background thread makes the server call. handler turns
 * status codes into UI: HAS_LOGINED asks whether to pull the cloud role copy, and any other code
 * closes the progress dialog and finishes the activity.
 */
package com.Calridex.app.activity;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.ProgressDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.text.TextUtils;
import android.view.View;
import android.view.Window;
import android.widget.Toast;

import com.Calridex.Util.Constant;
import com.Calridex.Util.ImgUtil;
import com.Calridex.Util.Resource;
import com.Calridex.Util.Tools;
import com.Calridex.app.Db.DBFaceDetail;
import com.Calridex.app.R;
import com.android.volley.RequestQueue;
import com.android.volley.toolbox.Volley;
import com.sina.weibo.sdk.auth.Oauth2AccessToken;
import com.sina.weibo.sdk.auth.WeiboAuth;
import com.sina.weibo.sdk.auth.WeiboAuthListener;
import com.sina.weibo.sdk.auth.sso.SsoHandler;
import com.sina.weibo.sdk.exception.WeiboException;
import com.sina.weibo.sdk.net.RequestListener;
import com.sina.weibo.sdk.openapi.UsersAPI;
import com.sina.weibo.sdk.openapi.models.ErrorInfo;
import com.sina.weibo.sdk.openapi.models.User;
import com.umeng.analytics.MobclickAgent;

public class LoginActivity extends Activity {
	
	/** 微博 Web 授权类，提供登陆等功能  */
    private WeiboAuth mWeiboAuth;
    /** 注意：SsoHandler 仅当 SDK 支持 SSO 时有效  */
    private SsoHandler mSsoHandler;
    /** 获取当前已保存过的 Token  */
    private Oauth2AccessToken mAccessToken;
    /** 用于获取用户信息的接口  */
    private UsersAPI mUsersAPI;
    /**
     * Created in AuthListener.onComplete only when null, and dismissed and nulled only in handler,
     * so a repeated successful authorization reuses a dialog that is still showing.
     */
    private ProgressDialog progressDialog = null;
    
    /**
     * Codes double as Message.what values for handler; only HAS_LOGINED keeps the activity open.
     */
    public static final int HAS_LOGINED = 0;   //已经登录成功
    public static final int FIRST_LOGIN = 1;   //第一次登录成功
    public static final int LOGIN_ERROR = 2;   //登录失败
    public static final int LOGIN_END   = 3;   //其它情况
    private int loginStatus = LOGIN_ERROR;
    /**
     * Built with the no-argument constructor during field initialization on the main thread, so
     * messages sent from the background thread in mListener are handled on the UI thread.
     */
    private Handler handler = new Handler() {
    	public void handleMessage(Message msg) {
    		if(msg.what == HAS_LOGINED) {
    			new AlertDialog.Builder(LoginActivity.this)
    			    .setTitle("是否同步云端角色信息")
    			    .setMessage("登录成功，检测到您的角色信息已在云端备份，是否同步到本地？")
    			    .setPositiveButton("同步", new DialogInterface.OnClickListener() {

						@Override
						public void onClick(DialogInterface dialog, int which) {
							// Reads the stored user id and token from the "access_token"
							// preference file before asking Resource for the role data.
							String userid = Tools.readStringPeference(LoginActivity.this, "access_token", "userid");
							String token = Tools.readStringPeference(LoginActivity.this, "access_token", "token");
			                Resource.getRoleByUser(LoginActivity.this, userid, token, LoginActivity.this.handler);
						}
					})
					.setNegativeButton("取消", new DialogInterface.OnClickListener() {

						@Override
						public void onClick(DialogInterface dialog, int which) {
							// Declining sends LOGIN_END, which takes the else branch: dismiss the
							// dialog and finish without a toast.
							handler.sendEmptyMessage(LOGIN_END);
						}
					})
					.setOnCancelListener(new DialogInterface.OnCancelListener() {

						@Override
						public void onCancel(DialogInterface dialog) {
							// Back or a tap outside declines as 取消 does.
							handler.sendEmptyMessage(LOGIN_END);
						}
					}).show();
    		} else {
    			// Only LOGIN_ERROR shows a failure toast; FIRST_LOGIN and LOGIN_END close
    			// silently.
    			if(msg.what == LOGIN_ERROR) {
    				Toast.makeText(LoginActivity.this, "登录失败", Toast.LENGTH_SHORT).show();
    			}
    			
    			// Handles the case where no dialog exists; nulling the field lets AuthListener
    			// create a fresh one next time.
    			if(progressDialog != null && progressDialog.isShowing()) {
    				progressDialog.dismiss();
    				progressDialog = null;
    			}
    			
    			finish();
    		}
    	}
    };
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);		
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		setContentView(R.layout.activity_login);
		queue = Volley.newRequestQueue(this);
		Tools.setTitle(this, this.getResources().getString(R.string.login));
		findViewById(R.id.btn_weixin_login).setOnClickListener(new View.OnClickListener(){

			@Override
			public void onClick(View v) {
			}
			
		});
		
		// Each click builds a new SsoHandler from mWeiboAuth, which onCreate assigns after this
		// listener; that works because clicks arrive only once onCreate has returned.
		findViewById(R.id.btn_weibo_login).setOnClickListener(new View.OnClickListener() {//微博sdk登录
		            @Override
		            public void onClick(View v) {
		            	MobclickAgent.onEvent(LoginActivity.this, "1_1登录");
	            	    // SSO 授权, 仅客户端
	            	    mSsoHandler = new SsoHandler(LoginActivity.this, mWeiboAuth);
	            	    mSsoHandler.authorize(new AuthListener());// 用于接收 SSO 回调
		            }
		});
		/**
         * 创建当前应用的授权信息实例。
         * 参数1:Activity;
         * 参数2:应用的APP_KEY;
         * 参数3:应用的回调页;
         * 参数4:应用申请的高级权限。
         */
        mWeiboAuth = new WeiboAuth(this, "YOUR_WEIBO_APP_KEY",
                "http://www.sina.com", "email,direct_messages_read,direct_messages_write,friendships_groups_read,friendships_groups_write,statuses_to_me_read,follow_app_official_microblog,invitation_write");		
	}
    /**
     * @see {@link Activity#onActivityResult}
     */
    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // The SSO result comes back through this callback, and only forwarding it to
        // authorizeCallBack reaches AuthListener; mSsoHandler is still null if the button was
        // never pressed.
        if (mSsoHandler != null) {
            mSsoHandler.authorizeCallBack(requestCode, resultCode, data);
        }    
    }
	//微博sdk的回调
    class AuthListener implements WeiboAuthListener {
        
        @Override
        public void onComplete(Bundle values) {
            // 从 Bundle 中解析 Token
            mAccessToken = Oauth2AccessToken.parseAccessToken(values);
            // A valid session shows the dialog, persists the token, then requests the profile; the
            // uid must be numeric text for Long.parseLong.
            if (mAccessToken.isSessionValid()) {
            	if(progressDialog == null) {
		            progressDialog = ProgressDialog.show(LoginActivity.this,
		            		"数据同步", "正在同步数据，请稍候...");
            	}
            	
            	Tools.saveSinaAccessToken(LoginActivity.this, mAccessToken);
                Toast.makeText(LoginActivity.this, R.string.weibosdk_demo_toast_auth_success, Toast.LENGTH_SHORT).show();    
                mUsersAPI = new UsersAPI(mAccessToken);
                long uid = Long.parseLong(mAccessToken.getUid());
                mUsersAPI.show(uid, mListener);
            } else {
                // An invalid session toasts, adding the bundle's "code" when present, and sends no
                // handler message, so the activity stays open.
                String code = values.getString("code");
                String message = getString(R.string.weibosdk_demo_toast_auth_failed);
                if (!TextUtils.isEmpty(code)) {
                    message = message + "\nObtained the code: " + code;
                }
                Toast.makeText(LoginActivity.this, message, Toast.LENGTH_LONG).show();
            }
        }

        @Override
        public void onCancel() {
            // Cancel and SDK errors also only toast.
            Toast.makeText(LoginActivity.this, 
                    R.string.weibosdk_demo_toast_auth_canceled, Toast.LENGTH_LONG).show();
        }

        @Override
        public void onWeiboException(WeiboException e) {
            Toast.makeText(LoginActivity.this, 
                    "Auth exception : " + e.getMessage(), Toast.LENGTH_LONG).show();
        }
    }
    
    private RequestQueue queue;
    
    /**
     * 微博 OpenAPI 回调接口。
     */
    private RequestListener mListener = new RequestListener() {
    	
        @Override
        public void onComplete(String response) {
            if (!TextUtils.isEmpty(response)) {                
                // When User.parse yields null, the raw response is toasted and LOGIN_END closes
                // the activity.
                User user = User.parse(response);
                if(user != null){ //获取用户信息接口
                	Tools.saveToPeference(LoginActivity.this, "sina_access_token", user.screen_name, "screen_name");//保存微博名字
    		        // The database read, image save and server call run off the UI thread; the
    		        // database helper is closed before the network work starts.
    		        new Thread(new Runnable() {
    					
    					@Override
    					public void run() {
    						DBFaceDetail  dbFaceDetail = new DBFaceDetail(LoginActivity.this);
    						// Index 0 goes to ImgUtil.saveFaceForUpdate and index 1 becomes the
    						// gender argument, so the array needs at least two entries.
    						int[] lead_Id_Gender = dbFaceDetail.getLeadIdGender();
    						dbFaceDetail.close();
    						
    						ImgUtil.saveFaceForUpdate(LoginActivity.this, String.valueOf(lead_Id_Gender[0]));
    						
    		                // The expiry time is divided by 1000, milliseconds to seconds, e.g.
    		                // 1500000000000 becomes "1500000000"; the image path is
    		                // Constant.IMAGE_STORAGEPATH plus "Cache/FaceCache.png".
    		                Resource.getUserBySns(LoginActivity.this, mAccessToken.getToken(), mAccessToken.getUid(), "1", Constant.IMAGE_STORAGEPATH + "Cache/FaceCache.png", user.screen_name, String.valueOf(lead_Id_Gender[1]), String.valueOf(mAccessToken.getExpiresTime() / 1000), handler);
    					}
    				}).start();
                } else {        	
        	    	Toast.makeText(LoginActivity.this, response, Toast.LENGTH_LONG).show();
        	    	handler.sendEmptyMessage(LOGIN_END);
                }
            } else {
            	handler.sendEmptyMessage(LOGIN_END);
            }
        }

        @Override
        public void onWeiboException(WeiboException e) {
            // The exception message is parsed as an error body for the toast, then LOGIN_END
            // closes the activity.
            ErrorInfo info = ErrorInfo.parse(e.getMessage());
            Toast.makeText(LoginActivity.this, info.toString(), Toast.LENGTH_LONG).show();
            handler.sendEmptyMessage(LOGIN_END);
        }
    };
}
