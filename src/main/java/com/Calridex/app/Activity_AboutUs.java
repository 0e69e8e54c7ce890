/*
 * Shows the about screen from the about_us_lay layout under a title set by Tools.setTitle, and
 * wires three image views. One opens a dialog holding a single centered drawable. The other two
 * each fire an ACTION_VIEW intent for a fixed web address, so a browser or matching app opens it.
 * No state is kept between clicks; each tap builds its dialog or intent anew.
 */
package com.Calridex.app;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.widget.AbsListView;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.Calridex.Util.Tools;

public class Activity_AboutUs extends Activity{
    private TextView tvTitle;
    private Context context;
    private Activity activity;
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        activity = this;
        context = activity.getApplicationContext();
        super.onCreate(savedInstanceState);
        // Requesting no title must come before setContentView, because Android throws when window
        // features are changed after content is set.
        this.requestWindowFeature(Window.FEATURE_NO_TITLE);
        setContentView(R.layout.about_us_lay);
        Tools.setTitle(this, getResources().getString(R.string.about));
        ImageView weixinImg = (ImageView)findViewById(R.id.about_usWeixin);
        weixinImg.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                AlertDialog alertDialog = new AlertDialog.Builder(Activity_AboutUs.this).create();
                RelativeLayout relativeLayout = new RelativeLayout(getApplicationContext());
                ImageView img = new ImageView(getApplicationContext());
                img.setImageDrawable(getResources().getDrawable(R.drawable.weixintwowei));

                RelativeLayout.LayoutParams layoutParams = new RelativeLayout.LayoutParams(
                        ViewGroup.LayoutParams.WRAP_CONTENT,
                        ViewGroup.LayoutParams.WRAP_CONTENT
                );
                // CENTER_IN_PARENT keeps the wrap-content image centered inside the match-parent
                // layout the dialog is given below.
                layoutParams.addRule(RelativeLayout.CENTER_IN_PARENT);
                img.setLayoutParams(layoutParams);
                relativeLayout.addView(img);
                // show() comes first because an AlertDialog fills its window with its own layout
                // when it is first shown. Content set earlier would be replaced, so calling
                // setContentView after show is what makes the image appear.
                alertDialog.show();
                alertDialog.setContentView(relativeLayout, new AbsListView.LayoutParams(
                        ViewGroup.LayoutParams.MATCH_PARENT,
                        ViewGroup.LayoutParams.MATCH_PARENT
                ));
            }
        });

        ImageView calridexImg  = (ImageView)findViewById(R.id.about_usCalridex);
        calridexImg.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                Intent intent = new Intent();
                intent.setData(Uri.parse("http://blog.example-author.example"));
                // ACTION_VIEW with an http URI lets the system pick an app that handles web links,
                // and no result comes back to this activity.
                intent.setAction(Intent.ACTION_VIEW);
                startActivity(intent);
            }
        });

        ImageView weiboImg = (ImageView)findViewById(R.id.about_usWeibo);
        weiboImg.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                Intent intent = new Intent();
                intent.setData(Uri.parse("http://weibo.com/example-account"));
                intent.setAction(Intent.ACTION_VIEW);
                startActivity(intent);
            }
        });
    }
}
