/*
 * Shows a scene preview image with its description and a button below it. Tapping the button shows
 * a progress dialog and waits 300 ms on a worker thread; then, on the handler's thread, it starts
 * SceneActivity with the package extras, dismisses the dialog and finishes the host activity. The
 * preview is loaded by packageId from the sceneTemp folder under Constant.IMAGE_CREATEPATH, and
 * the layout offsets are fixed pixel values built around a 701 x 632 image.
 */
package com.Calridex.app;

import android.app.Activity;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Color;
import android.graphics.Point;
import android.os.Handler;
import android.os.Message;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.Calridex.Util.Constant;
import com.Calridex.Util.ImgUtil;
import com.nostra13.universalimageloader.core.ImageLoader;

import java.io.IOException;

public class SceneLinear extends LinearLayout {

	private ProgressDialog progressDialog; //正在加载dialog
	private ImageLoader imageLoader;
	private String packageId;
	private String packageSid,description;
	private Context context;
	private Activity activity;
	private Point screenWH;
	public SceneLinear(Context context, Activity activity,String packageId,String packageSid,String description) {
		super(context);
		this.context=context;
		this.activity=activity;
		this.packageId=packageId;
		this.packageSid=packageSid;
		this.description=description;
		screenWH = ImgUtil.getScreen(activity);
		LayoutParams sceneLay=new LayoutParams(new ViewGroup.LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT));
		sceneLay.gravity=Gravity.CENTER;
		setLayoutParams(sceneLay);
		InitScene();
	}
	
	/**
	 * 场景部分
	 */
	private void InitScene(){
		LinearLayout linScene=new LinearLayout(context);
		linScene.setOrientation(LinearLayout.VERTICAL);
		linScene.setLayoutParams(new ViewGroup.LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.WRAP_CONTENT));
		linScene.setBackgroundColor(Color.WHITE);
		RelativeLayout relativeLayout = new RelativeLayout(context);
		ImageView imageView = new ImageView(context);
		imageView.setLayoutParams(new ViewGroup.LayoutParams(701,632));
		Bitmap bitmap = BitmapFactory.decodeFile(Constant.IMAGE_CREATEPATH + "sceneTemp/"+ packageId + ".png");
		imageView.setImageBitmap(bitmap);
		relativeLayout.addView(imageView);
		
		ImageView imgBtn = new ImageView(context); 
		Bitmap bmp=null;
		try {
			bmp=BitmapFactory.decodeStream(getResources().getAssets().open("table_xia.png"));
			imgBtn.setImageBitmap(bmp);

		} catch (IOException e) {
			e.printStackTrace();
		}
		imgBtn.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				// The dialog is shown before the thread starts; the handler below dismisses it.
				progressDialog=ProgressDialog.show(activity, "Loading...", "", true);
				new Thread() {  
					  
                    @Override  
                    public void run() {  
                        try {  
                                                        
                           sleep(300);  
                        } catch (Exception e) {  
                            e.printStackTrace();  
                        }             
                        // 稍等片刻后跳转到场景页面  
                        handler.post(new Runnable() {  
  
                            @Override  
                            public void run() {  
                            	Intent intt = new Intent();
                				intt.setClass(activity, SceneActivity.class);
                				intt.putExtra("packageId", packageId);
                				intt.putExtra("packageSid", packageSid);
                				intt.putExtra("description", description);
                				activity.startActivity(intt);
								// The empty message is queued behind this Runnable, so the dialog
								// is dismissed only after startActivity and finish have been
								// called.
								handler.sendEmptyMessage(0);
								activity.finish();
                            }  
                        });  
                    }  
                                  
                }.start();  
			}
		});
		TextView tv=new TextView(context);
		tv.setText(description);
		tv.setTextColor(Color.BLACK);
		tv.setTextSize(15);
		RelativeLayout.LayoutParams tvLay=new RelativeLayout.LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT);
		tvLay.addRule(RelativeLayout.CENTER_HORIZONTAL);
		tv.setLayoutParams(tvLay);
		// The text sits one button-height above the image's bottom, and the button starts at 632,
		// just below the image. For example, an 80 px button puts the text at 552 and makes the
		// container 712 px tall.
		tv.setTranslationY(632-bmp.getHeight());
		relativeLayout.addView(tv);
		imgBtn.setTranslationY(632);
		relativeLayout.addView(imgBtn);
		LayoutParams relayLay=new LayoutParams(LayoutParams.WRAP_CONTENT, 632+bmp.getHeight());
		relayLay.gravity=Gravity.CENTER;
		relativeLayout.setLayoutParams(relayLay);
	
		linScene.addView(relativeLayout);
		addView(linScene);
	}

	/**
	 * Dismisses the progress dialog on any message while it is showing. Field initialisers run
	 * before the constructor body, so the handler exists before InitScene attaches the click
	 * listener.
	 */
	private Handler handler = new Handler() {
		public void handleMessage(Message msg) {
			if (progressDialog != null && progressDialog.isShowing()) {
				progressDialog.dismiss();
			}
		}
	};
}
