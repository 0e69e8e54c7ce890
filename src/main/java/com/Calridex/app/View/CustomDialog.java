/*
 * Shows an ad dialog whose download button fetches an APK through the system DownloadManager, then
 * starts the package installer when that download finishes. onCreate wires the close and download
 * buttons and registers CompleteReceiver on the dialog's context. The download click stores the
 * enqueued id in downloadId, and the inner receiver compares that id against each completion
 * broadcast. The receiver rebuilds the saved file's path from the same folder and file constants
 * used for the request and passes it to install.
 */
package com.Calridex.app.View;

import android.annotation.SuppressLint;
import android.app.Dialog;
import android.app.DownloadManager;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.net.Uri;
import android.os.Bundle;
import android.os.Environment;
import android.view.View;
import android.widget.ImageButton;

import com.Calridex.app.R;

import java.io.File;

@SuppressLint("NewApi")
public class CustomDialog extends Dialog {
	private Context context;
	long downloadId;
	DownloadManager downloadManager;
	String url="https://download.example/app/update.apk";
	/**
	 * Both constants feed the download destination and the path the receiver rebuilds, so they
	 * must change together.
	 */
	public final static String DOWNLOAD_FOLDER_NAME = "Calridex/app";
	public final static String DOWNLOAD_FILE_NAME = "Zhezhe.apk";

	public CustomDialog(Context context) {

		super(context);
		this.context = context;

	}

	public CustomDialog(Context context, int theme) {
		super(context, theme);
		this.context = context;
	}

	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);

		setContentView(R.layout.dialog_ad);
		ImageButton btnClose = (ImageButton) findViewById(R.id.btn_close_ad);
		btnClose.setOnClickListener(new android.view.View.OnClickListener() {

			@Override
			public void onClick(View v) {
				dismiss();
			}
		});
		ImageButton btnDownload=(ImageButton) findViewById(R.id.btn_download_facecover);
		btnDownload.setOnClickListener(new android.view.View.OnClickListener() {

			@Override
			public void onClick(View v) {
            	downloadManager = (DownloadManager) getContext().getSystemService(Context.DOWNLOAD_SERVICE);
                Uri uri = Uri.parse(url);
                DownloadManager.Request request = new DownloadManager.Request(uri);
                request.setDestinationInExternalPublicDir(DOWNLOAD_FOLDER_NAME,DOWNLOAD_FILE_NAME);
                request.setNotificationVisibility(DownloadManager.Request.VISIBILITY_VISIBLE_NOTIFY_COMPLETED);
                // Restricted to Wi-Fi, so on other networks the download waits and no completion
                // broadcast arrives.
                request.setAllowedNetworkTypes(DownloadManager.Request.NETWORK_WIFI);
                request.setTitle(context.getApplicationInfo().loadLabel(context.getPackageManager()));
                request.setDescription("遮遮");
                dismiss();
                // dismiss runs before enqueue, but the receiver is registered on the context
                // rather than the dialog, so it still hears the completion.
                downloadId = downloadManager.enqueue(request);
			}

		});
		completeReceiver=new CompleteReceiver();
		context.registerReceiver(completeReceiver,new IntentFilter(DownloadManager.ACTION_DOWNLOAD_COMPLETE)); 
	}
		public class CompleteReceiver extends BroadcastReceiver {
			CompleteReceiver() {}

			@Override
            public void onReceive(Context context, Intent intent) {
                    long completeDownloadId =
                            intent.getLongExtra(DownloadManager.EXTRA_DOWNLOAD_ID, -1);
                    // Broadcasts for other downloads are ignored; a missing extra yields -1, which
                    // does not match an enqueued id.
                    if (completeDownloadId == downloadId) {
                        StringBuilder builder = new StringBuilder(Environment.getExternalStorageDirectory().getAbsolutePath())
            			.append(File.separator).append(DOWNLOAD_FOLDER_NAME)
            			.append(File.separator).append(DOWNLOAD_FILE_NAME);
            			final String currAppPath = builder.toString();
            			install(context, currAppPath);
                    }
                }
                    
                  
        }
	    
	    
	 public static boolean install(Context context, String filePath) {

	     	Intent i = new Intent(Intent.ACTION_VIEW);
	     	File file = new File(filePath);
	     	// Returns false without launching anything when the file is missing, empty or not a
	     	// regular file.
	     	if (file == null || file.length() <= 0 || !file.exists() || !file.isFile()) {
	     		return false;
	     	}
	     	
	     	i.setDataAndType(Uri.parse("file://" + filePath), "application/vnd.android.package-archive");
	     	// Needed because the context here can be the receiver's context, which is not an
	     	// activity.
	     	i.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
	     	context.startActivity(i);
	     	return true;
	     			
	     }
	    public CompleteReceiver completeReceiver;

	}
