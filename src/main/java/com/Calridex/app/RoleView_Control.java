/*
 * Builds a simple role panel as a plain LinearLayout: a 250 px title row holding the change and
 * save images, then a centered column with the role image, the name and a button image. The
 * constructor stores the resource ids and name and builds everything at once; callers take the
 * result from getView().
 */
package com.Calridex.app;

import android.app.Activity;
import android.content.Context;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

public class RoleView_Control {

	private int ids;

	private ViewGroup vg;

	private Activity activity;

	private Context context;

	private int imageViewSrc;

	private int imageButtonSrc;

	private LinearLayout view;

	private ImageView changeExpression;

	private ImageView saveExpression;

	private String name;

	 /**
	  * The image ids must be drawable resources, since they are resolved with getDrawable.
	  */
	 public RoleView_Control(Context context,Activity activity
			,ViewGroup vg,int id,int imageViewSrc,int imageButtonSrc,String text) {
		 this.ids=id;
		 this.activity = activity;
		 this.name=text;
		 this.imageViewSrc = imageViewSrc;
		 this.imageButtonSrc = imageButtonSrc;
		 this.vg = vg;
		 // Child views are built with the application context; the outer view below uses the
		 // passed-in context, because the parameter shadows the field there.
		 this.context = activity.getApplicationContext();
		 this.view = new LinearLayout(context);
		 initPanel();
	}

	 public void initPanel()
	 {
		 LinearLayout linearLayout =new LinearLayout(context);
		 linearLayout.setOrientation(LinearLayout.VERTICAL);
		 linearLayout.setLayoutParams(new ViewGroup.LayoutParams(ViewGroup.LayoutParams.FILL_PARENT,ViewGroup.LayoutParams.WRAP_CONTENT));

		 // Order matters: the title row is added before the image panel, so it appears on top.
		 initTitlePanel(linearLayout);
		 initImagePanle(linearLayout);
		 view.addView(linearLayout);

	 }

	 /*
	  * 头部标题
	  */
	 public void initTitlePanel(final LinearLayout head_linearLayout)
	 {
		 LinearLayout linearLayout =new LinearLayout(context);
		 linearLayout.setOrientation(LinearLayout.HORIZONTAL);
		 linearLayout.setGravity(Gravity.CENTER);
		 // Both images are 80 px high, inside a centered horizontal row 250 px high.
		 linearLayout.setLayoutParams(new ViewGroup.LayoutParams(ViewGroup.LayoutParams.FILL_PARENT,250));

		 ImageView image_RoleChage = new ImageView(context);
		 image_RoleChage.setImageDrawable(activity.getResources().getDrawable(R.drawable.role_change));
		 image_RoleChage.setLayoutParams(new ViewGroup.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT,80));

		 ImageView image_RoleSave = new ImageView(context);
		 image_RoleSave.setImageDrawable(activity.getResources().getDrawable(R.drawable.role_save));
		 image_RoleSave.setLayoutParams(new ViewGroup.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT,80));

		 linearLayout.addView(image_RoleChage);
		 linearLayout.addView(image_RoleSave);
		 head_linearLayout.addView(linearLayout);

	 }

	 /*
	  * 图片
	  */
	 public void initImagePanle(final LinearLayout head_linearLayout)
	 {
		 LinearLayout linearLayout =new LinearLayout(context);
		 // The 30 px top padding separates the image panel from the title row.
		 linearLayout.setPadding(0, 30, 0, 0);
		 linearLayout.setLayoutParams(new ViewGroup.LayoutParams(ViewGroup.LayoutParams.FILL_PARENT,ViewGroup.LayoutParams.FILL_PARENT));
		 linearLayout.setGravity(Gravity.CENTER);
		 linearLayout.setOrientation(LinearLayout.VERTICAL);

		 LinearLayout subL = new LinearLayout(context);

		 ImageView img_role = new ImageView(context);
		 img_role.setImageDrawable(activity.getResources().getDrawable(this.imageViewSrc));
		 img_role.setLayoutParams(new ViewGroup.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT,ViewGroup.LayoutParams.WRAP_CONTENT));
		 subL.addView(img_role);

		 linearLayout.addView(subL);

		 TextView text_Name = new TextView(context);
		 text_Name.setText(this.name);
		 text_Name.setLayoutParams(new ViewGroup.LayoutParams(ViewGroup.LayoutParams.FILL_PARENT,ViewGroup.LayoutParams.FILL_PARENT));
		 // 40 dip, scaled by screen density rather than font size settings.
		 text_Name.setTextSize(TypedValue.COMPLEX_UNIT_DIP, 40);

		 ImageView imageBtn = new ImageView(context);
		 // The -30 px top padding moves the button image up toward the name above it.
		 imageBtn.setPadding(0, -30, 0, 0);
		 imageBtn.setImageDrawable(activity.getResources().getDrawable(this.imageButtonSrc));
		 imageBtn.setLayoutParams(new ViewGroup.LayoutParams(ViewGroup.LayoutParams.FILL_PARENT,ViewGroup.LayoutParams.WRAP_CONTENT));

		 linearLayout.addView(text_Name);
		 linearLayout.addView(imageBtn);
		 head_linearLayout.addView(linearLayout);
	 }

	/**
	 * Returns the same view on every call; the panel is built once, in the constructor.
	 */
	public LinearLayout getView() {
		return view;
	}
	 
	 
}
