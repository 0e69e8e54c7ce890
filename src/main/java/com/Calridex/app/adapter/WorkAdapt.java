/*
 * Lists shared works, each a String array whose index 0 is an image file path, index 1 the key
 * passed to DBSceneShare.delete and index 2 a description, and gives every row a share button and
 * a delete button. Deleting asks for confirmation, then shrinks the row with a height animation.
 * When the animation ends, the record is removed from the database, from mData and from the
 * parallel sidLsy list, and the adapter refreshes. The collapsed view is flagged so getView
 * inflates a new row in its place, and rlNull is shown once no works remain.
 */
package com.Calridex.app.adapter;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.Animation;
import android.view.animation.Transformation;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.Calridex.app.Db.DBSceneShare;
import com.Calridex.app.R;
import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.umeng.analytics.MobclickAgent;

import java.util.List;

public class WorkAdapt  extends BaseAdapter {
	private LayoutInflater layoutInflater;
	private List<String[]> mData;
	private ImageLoader imageLoader;
	private DisplayImageOptions options;
	private LinearLayout miniLinearLayout;
	private RelativeLayout rlNull;
	private List<String> sidLsy;
	private Context context;
	private Activity activity;
	/**
	 * data and sidLsy are held by reference and shrink together on each deletion, so their
	 * positions must line up and callers see the removals.
	 */
	public WorkAdapt(Context context,Activity activity,List<String[]> data,ImageLoader imageLoader,RelativeLayout rlNull,List<String> sidLsy){
			  this.layoutInflater=LayoutInflater.from(context);	
			  this.activity = activity;
			  this.context = context;
			  this.mData = data;	 
			  this.imageLoader=imageLoader;
			  this.rlNull = rlNull;
			  this.sidLsy = sidLsy;
			  // Images decode as RGB_565 to halve memory per pixel, cached in memory and on disk.
			  options=new DisplayImageOptions.Builder()
		                .bitmapConfig(Bitmap.Config.RGB_565)
		                .cacheInMemory(true)
		                .cacheOnDisc(true)
		                .build();
	}
	@Override
	public Object getItem(int position) {
		return null;
	}
	@Override
	public int getCount() {
		// The count reads mData directly, so removing an entry before notifyDataSetChanged keeps
		// the count and the rows consistent.
		return mData.size();
	}
	@Override
	public long getItemId(int position) {
		return 0;
	}
	
	/**
	 * position is the index the row had when it was bound, and the same index is removed from
	 * mData and sidLsy.
	 */
	private void deleteCell(final View view , final int position){
	    Animation.AnimationListener al = new Animation.AnimationListener(){  
	        @Override  
	        public void onAnimationEnd(Animation arg0) {
	        	// Removal from the database and the lists waits until the animation ends, so the
	        	// row keeps its content while it shrinks.
	        	DBSceneShare db = new DBSceneShare(context);
	        	db.delete(mData.get(position)[1]);
	        	mData.remove(position);
	        	sidLsy.remove(position);
	        	db.close();
	        	// The view now has zero height and is gone, so it is marked to be replaced rather
	        	// than recycled.
	        	ViewHold hold=(ViewHold) view.getTag();
	        	hold.needInflate = true; 
	        	notifyDataSetChanged();
	        	if(mData.size()<=0){
	        		rlNull.setVisibility(View.VISIBLE);
	        	}
	        }    
	        @Override  
	        public void onAnimationRepeat(Animation animation) {
	        	
	        }  
	        @Override  
	        public void onAnimationStart(Animation animation) {
	        }      
	    };  
	  
	    // Height is read once before the animation starts, so every frame scales from the full
	    // size.
	    final int initialHeight = view.getMeasuredHeight();  
	  
	    // collapses the row from its measured height down to nothing
	    Animation anim = new Animation()  
	    {  
	        @Override  
	        protected void applyTransformation(float interpolatedTime, Transformation t)  
	        {  
	            // At the last frame the view is hidden instead of laid out at zero height; before
	            // that, with initialHeight 120 at interpolatedTime 0.25, the height becomes 120 -
	            // 30 = 90.
	            if (interpolatedTime == 1)  
	            {  
	                view.setVisibility(View.GONE);  
	            }  
	            else  
	            {  
	                view.getLayoutParams().height = initialHeight - (int) (initialHeight * interpolatedTime);  
	                view.requestLayout();  
	            }  
	        }  
	  
	        @Override  
	        public boolean willChangeBounds() {  
	            return true;  
	        }  
	    };  
	  
	    if(al!=null){  
	        anim.setAnimationListener(al);  
	    }  
	    anim.setDuration(500);  
	    view.startAnimation(anim);  
	    System.out.println("------------------------->>delete");
	}  
	
	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		 
	   	View view=convertView;
	   if(view==null){
		   view=layoutInflater.inflate(R.layout.worklist_lay, parent,false);
	    	ViewHold viewHold = new ViewHold();
	    	viewHold.sceneShareBg = (ImageView) view.findViewById(R.id.sceneShareBg);
	    	viewHold.shareImg=(ImageView) view.findViewById(R.id.shareImg);
	    	viewHold.shareDescription = (TextView) view.findViewById(R.id.shareDescript);
	    	viewHold.rightShareBtn = (RelativeLayout) view.findViewById(R.id.rightShareBtn);
	    	viewHold.leftDeleteBtn = (RelativeLayout) view.findViewById(R.id.leftDeleteBtn);
	    	viewHold.rlItem = (RelativeLayout) view.findViewById(R.id.rlItem);
	    	viewHold.needInflate = false;
	    	view.setTag(viewHold);
	    }else{
	    	// a row collapsed by deleteCell can't be reused and is inflated anew
	    	boolean needInflate = ((ViewHold)view.getTag()).needInflate;
	    	// The flag was set by deleteCell; a new view and holder replace it, and the new holder
	    	// starts with the flag cleared.
	    	if(needInflate){
	    		view = layoutInflater.inflate(R.layout.worklist_lay,parent,false);
		    	ViewHold viewHold = new ViewHold();
		    	viewHold.sceneShareBg = (ImageView) view.findViewById(R.id.sceneShareBg);
		    	viewHold.shareImg=(ImageView) view.findViewById(R.id.shareImg);
		    	viewHold.shareDescription = (TextView) view.findViewById(R.id.shareDescript);
		    	viewHold.rightShareBtn = (RelativeLayout) view.findViewById(R.id.rightShareBtn);
		    	viewHold.leftDeleteBtn = (RelativeLayout) view.findViewById(R.id.leftDeleteBtn);
		    	viewHold.rlItem = (RelativeLayout) view.findViewById(R.id.rlItem);
		    	viewHold.needInflate = false;
		    	view.setTag(viewHold);
	    	}
		}
	   	// Rows are filled only when the first entry's image path is non-empty; otherwise the
	   	// inflated view is returned unfilled.
	   	if(!mData.get(0)[0].equals("")){
		    ViewHold hold=(ViewHold) view.getTag();
		    hold.shareDescription.setTextColor(activity.getResources().getColor(R.color.text_color));
			hold.shareDescription.setTextSize(14);
			String src=mData.get(position)[0];
			imageLoader.displayImage("file://"+src,hold.shareImg,options); 
			hold.shareDescription.setText(mData.get(position)[2]);
			hold.rightShareBtn.setOnClickListener(new ShareBtnClick(src,""));
			
			// Captured as final so the dialog's listener animates this exact row.
			final View cellView = view;
			hold.leftDeleteBtn.setOnClickListener(new View.OnClickListener(){
				@Override
				public void onClick(View v) {
					new AlertDialog.Builder(activity)
					.setTitle("确认删除")
					.setMessage("将要删除您分享过的作品，确认吗？")
					.setPositiveButton(R.string.ok,new DialogInterface.OnClickListener(){
						@Override
						public void onClick(DialogInterface arg0, int arg1) {
							// The analytics event is logged before the deletion animation starts.
							MobclickAgent.onEvent(activity, "4_作品删除");
							deleteCell(cellView, position);
						}
					})
					.setNegativeButton(R.string.cancel, null)
					.show();
				}
			});		
			hold.rlItem.setVisibility(View.VISIBLE);
	   	}
		return view;
	}
	
	private class ViewHold{
		ImageView sceneShareBg;
		ImageView shareImg;
		TextView shareDescription;
		RelativeLayout rightShareBtn;
		RelativeLayout leftDeleteBtn;
		RelativeLayout rlItem;
		boolean needInflate;
	}
	
	private class ViewNullHold{
		RelativeLayout linearLayout;
		boolean isShow;
		{
			isShow=false;
		}
	}
	
	/**
	 * Bound per row to that row's image path; on click it decodes the file into a Bitmap and
	 * passes it, with the description, to the app-wide share helper.
	 */
	private class ShareBtnClick implements View.OnClickListener{
		private String shareImgPath;
		private String description;
		
		private ShareBtnClick(String shareImgPath , String description){
			this.shareImgPath = shareImgPath;
			this.description = description;
		}
		@Override
		public void onClick(View arg0) {
			MobclickAgent.onEvent(activity, "4_作品分享");
			// The image is decoded only at click time, so no bitmap is held between clicks.
			Bitmap bmp = BitmapFactory.decodeFile(shareImgPath);
			com.Calridex.app.ShareBtnClick.getInstance()
			.setActivity(WorkAdapt.this.activity)
			.setSnsPostListener(null)
			.Share(description,bmp);
		}
	}
}
