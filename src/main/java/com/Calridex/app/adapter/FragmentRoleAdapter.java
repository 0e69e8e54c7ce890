/*
 * Backs a list of roles with one row per FragmentRoleItem, showing the role's screenshot, name and
 * a leader, girl or boy icon, with buttons to save the picture, edit the role, delete it or make
 * it the lead. getView binds each row and attaches the click handlers, which work on the shared
 * data list through the row's position and keep the database in step with it. Deleting plays a
 * short row animation, then removes the role from the database and the list. Making a role the
 * lead updates the database, then runs ReplaceLead in the background to sync with the server and
 * flag the new leader in the list.
 */
package com.Calridex.app.adapter;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.Dialog;
import android.app.ProgressDialog;
import android.content.ContentResolver;
import android.content.ContentValues;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Color;
import android.os.AsyncTask;
import android.provider.MediaStore;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.Animation;
import android.view.animation.Transformation;
import android.widget.BaseAdapter;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.Calridex.Util.Constant;
import com.Calridex.Util.FileUtil;
import com.Calridex.Util.ImgUtil;
import com.Calridex.Util.Resource;
import com.Calridex.Util.Tools;
import com.Calridex.Util.WebUtil;
import com.Calridex.app.Create_Head;
import com.Calridex.app.Db.DBFaceDetail;
import com.Calridex.app.R;
import com.Calridex.app.ShowPanle;
import com.Calridex.app.item.FragmentRoleItem;
import com.sina.weibo.sdk.auth.Oauth2AccessToken;
import com.umeng.analytics.MobclickAgent;

import java.io.File;
import java.io.FileNotFoundException;
import java.util.ArrayList;
import java.util.List;

import org.apache.http.message.BasicNameValuePair;

public class FragmentRoleAdapter extends BaseAdapter
{
	private Activity activity;
	
	/**
	 * Shared with the caller, and changed in place here: deletions remove from it and ReplaceLead
	 * rewrites each item's leader flag.
	 */
	private ArrayList<FragmentRoleItem> data;
	/**
	 * Stays null until initHeat runs; getView decodes the screenshots with it.
	 */
	private BitmapFactory.Options options;
	private float headBackHeigh;
	
	public FragmentRoleAdapter(Activity activity, ArrayList<FragmentRoleItem> data)
	{
		// Integer arithmetic is done before the float store, so for a screen height of 1920 it
		// gives 1920*77/960 = 154, then 154*3/2 = 231.
		headBackHeigh = WebUtil.screenWH.y*77/960 *3 / 2;
		this.activity = activity;
		this.data = data;
	}
	
	/**
	 * Sets decode options to RGB_565, two bytes per pixel, for the row screenshots; call it before
	 * the list is shown or getView decodes with platform defaults.
	 */
	public void initHeat()
	{
		options = new BitmapFactory.Options();
		options.inJustDecodeBounds = false;
		options.inPreferredConfig = Bitmap.Config.RGB_565;
	}

	public int getCount()
	{
		return data.size();
	}
	public FragmentRoleItem getItem(int position)
	{
		return data.get(position);
	}
	/**
	 * Ids are the positions, so they shift when a row above is deleted.
	 */
	public long getItemId(int position)
	{
		return position;
	}
	private class ViewHolder
	{
		public ImageView ivScreenshot;
		public Button editImg;
		public TextView tvName;
		public Button btnDelete, btnSetLeader;
		public ImageView imgSex;
		public TextView textView;
		public RelativeLayout relativeLayoutRole;
		public Button saveRoleImg;
		/**
		 * Set by deleteCell on the animated row, so getView inflates a fresh layout instead of
		 * reusing that view for another item.
		 */
		public boolean needInflate;
		
	}

	public View getView(final int position, View convertView, ViewGroup parent)
	{
		ViewHolder holder = null;
		if (convertView == null)
		{
			convertView = activity.getLayoutInflater().inflate(R.layout.role_list_item, parent, false);
			
			holder = new ViewHolder();
			holder.saveRoleImg = (Button) convertView.findViewById(R.id.saveRoleImg);;
			holder.relativeLayoutRole = (RelativeLayout) convertView.findViewById(R.id.relativeLayoutRole);
			holder.tvName = (TextView) convertView.findViewById(R.id.tv);
			holder.editImg = (Button) convertView.findViewById(R.id.editImg);
			holder.ivScreenshot = (ImageView) convertView.findViewById(R.id.ivScreenshot);
			holder.btnDelete = (Button) convertView.findViewById(R.id.deleteRoleImg);
			holder.btnSetLeader = (Button) convertView.findViewById(R.id.btnSetLeader);
			holder.imgSex = (ImageView) convertView.findViewById(R.id.imageView1);
			holder.textView = (TextView) convertView.findViewById(R.id.textbg);
			holder.needInflate = false;
			convertView.setTag(holder);
			
		}
		else
		{
			holder = (ViewHolder) convertView.getTag();
			// A view marked after a deletion is dropped here and replaced by a newly inflated row
			// with its own holder and tag.
			if(holder.needInflate)
			{
				convertView = activity.getLayoutInflater().inflate(R.layout.role_list_item, parent, false);
				holder = new ViewHolder();
				holder.saveRoleImg = (Button) convertView.findViewById(R.id.saveRoleImg);;
				holder.relativeLayoutRole = (RelativeLayout) convertView.findViewById(R.id.relativeLayoutRole);
				holder.tvName = (TextView) convertView.findViewById(R.id.tv);
				holder.editImg = (Button) convertView.findViewById(R.id.editImg);
				holder.ivScreenshot = (ImageView) convertView.findViewById(R.id.ivScreenshot);
				holder.btnDelete = (Button) convertView.findViewById(R.id.deleteRoleImg);
				holder.btnSetLeader = (Button) convertView.findViewById(R.id.btnSetLeader);
				holder.imgSex = (ImageView) convertView.findViewById(R.id.imageView1);
				holder.textView = (TextView) convertView.findViewById(R.id.textbg);
				holder.needInflate = false;
				convertView.setTag(holder);
			}
		}

		
		// Only a lone role gets a white label background; a view reused from another row keeps
		// whatever background it had.
		if(data.size() == 1)
		{
			holder.textView.setBackgroundColor(Color.WHITE);
		}
		
		// The listener captures this view, id, name and position at bind time;
		// notifyDataSetChanged after each change rebinds rows so these stay current.
		holder.btnDelete.setOnClickListener(new btnClick(convertView, getItem(position).getRoleID(), getItem(position).getName(), position));
		// The leader flag is stored as the string "1"; leaders get the leader icon and no
		// set-leader button, and other roles get an icon from gender, where "0" means girl.
		if (getItem(position).getIsLeader().equals("1"))
		{
			holder.imgSex.setImageResource(R.drawable.role_icon_leader);
			holder.btnSetLeader.setVisibility(View.GONE);
		}
		else
		{
			if(data.get(position).getGender().equals("0"))
				holder.imgSex.setImageResource(R.drawable.role_icon_girl);
			else
				holder.imgSex.setImageResource(R.drawable.role_icon_boy);
			holder.btnSetLeader.setVisibility(View.VISIBLE);
			final ViewHolder holder1 = holder;
			holder.btnSetLeader.setOnClickListener(new View.OnClickListener()
			{

				public void onClick(View arg0)
				{
					MobclickAgent.onEvent(activity, "3_设为主角");
					// The database is switched to the new leader before the background task
					// starts, and the leader and co-star names cached in WebUtil are read only
					// after that update.
					if (WebUtil.ConnectionIsAvailable(activity))
					{
						ProgressDialog progressDialog = ProgressDialog.show(activity, "Loading...", "",true);
						DBFaceDetail sql = new DBFaceDetail(activity);
						sql.updateLeadRole(data.get(position).getRoleID() + "");
						new ReplaceLead(progressDialog, holder1, data.get(position).getRoleID(), position).execute();
						String[] str = sql.getDescriptName("");
						WebUtil.leadRoleName = str[0];
						WebUtil.costarName = str[1];
						sql.close();
					}
					else
					{
						Toast.makeText(activity, "获取不到漫画信息，无法设置主角哦", Toast.LENGTH_SHORT).show();
					}
				}
			});
		}
		
		holder.saveRoleImg.setOnClickListener(new View.OnClickListener()
		{
			
			@Override
			public void onClick(View v)
			{
				MobclickAgent.onEvent(activity, "3_保存头像");
				// Each save copies the screenshot to a new time-stamped png in the face folder,
				// creating the folder first if needed, so earlier saves are not overwritten.
				String imageFullPath = Constant.IMAGE_STORAGEPATH+"face";
				File fl = new File(imageFullPath);
				if(!fl.exists())
					fl.mkdirs();
				String timetoSave = "face_"+System.currentTimeMillis()+".png";
				imageFullPath += "/face_"+System.currentTimeMillis()+".png";
				FileUtil.copyFile(data.get(position).getScreenshot(), imageFullPath);
				try
				{
					// Registers the copy with the gallery; a missing file is only printed, and the
					// direct insert below still adds a row pointing at the same path.
					MediaStore.Images.Media.insertImage(activity.getContentResolver(), imageFullPath, "", "");//保存文件
				} catch (FileNotFoundException e)
				{
					e.printStackTrace();
				}
				//重新描述文件
				ContentResolver localContentResolver = activity.getContentResolver();
				ContentValues localContentValues = new ContentValues();
				localContentValues.put("datetaken", Long.valueOf(System.currentTimeMillis()));
				localContentValues.put("mime_type", "image/png");
				localContentValues.put("orientation", Integer.valueOf(0));
				localContentValues.put("_data", imageFullPath);
				localContentResolver.insert(MediaStore.Images.Media.EXTERNAL_CONTENT_URI, localContentValues);
				ImgUtil.ShowDialog(activity, "保存成功", "确定");
			}
		});
		
		holder.editImg.setOnClickListener(new View.OnClickListener()
		{
			
			@Override
			public void onClick(View v)
			{
				MobclickAgent.onEvent(activity, "3_编辑人物");
				// Opens Create_Head with the role's name, id and leader flag as extras, which the
				// editor reads to load that role.
				DBFaceDetail sql = new DBFaceDetail(activity.getApplicationContext());
				sql.close();
				Intent intt = new Intent();
				intt.setClass(activity, Create_Head.class);
				intt.putExtra("name", getItem(position).getName());
				intt.putExtra("id", getItem(position).getRoleID());
				intt.putExtra("isLeader", getItem(position).getIsLeader());
				activity.startActivity(intt);
			}
		});
		holder.tvName.setText(getItem(position).getName());
		
		BitmapFactory.Options opt = new BitmapFactory.Options();
		opt.inJustDecodeBounds = false;
		opt.inPreferredConfig = Bitmap.Config.ARGB_4444;
		Bitmap bitmap = BitmapFactory.decodeFile(getItem(position).getScreenshot(), options);
		holder.ivScreenshot.setImageBitmap(bitmap);
		return convertView;
	}
	
	/**
	 * Confirms and starts a row deletion, keeping the row view and role details it was created
	 * with in getView.
	 */
	class btnClick implements View.OnClickListener
	{
		private View view;
		private String roleID;
		private String roleName;
		private int position;
		public btnClick(View v, String id, String name, int p)
		{
			view = v;
			roleID = id;
			roleName = name;
			position = p;
		}
		
		@Override
		public void onClick(View v)
		{
			
			DBFaceDetail sql = new DBFaceDetail(activity);
			// The lead is checked against the database rather than the item's flag; the leader
			// cannot be deleted and gets a refusal dialog with no buttons.
			String leadid = sql.getLeadIdString();
			sql.close();
			AlertDialog alterdialog;
			if (!leadid.equals(roleID))
			{
				alterdialog = new AlertDialog.Builder(activity)
				.setTitle("删除角色")
				.setMessage("是否删除" + roleName + "?")
				.setPositiveButton("确定", new DialogInterface.OnClickListener()
				{
					
					@Override
					public void onClick(DialogInterface dialog, int which)
					{
						MobclickAgent.onEvent(activity, "3_删除角色");
						deleteCell(view, position, roleID);
					}
				})
				.setNegativeButton("取消", new DialogInterface.OnClickListener()
				{
					
					@Override
					public void onClick(DialogInterface dialog, int which)
					{
					}
				}).create();

			}
			else
			{
				alterdialog = new AlertDialog.Builder(activity).setTitle("主角不能删除").create();
			}
			
			alterdialog.show();
		}
	}
	
	/**
	 * The row is removed only when the 500 ms animation ends, so the list and database change
	 * after the row has finished animating.
	 */
	private void deleteCell(final View v, final int position, final String roleID)
	{
		final Animation.AnimationListener al = new Animation.AnimationListener()
		{
			@Override
			public void onAnimationStart(Animation arg0)
			{
			}
			
			@Override
			public void onAnimationRepeat(Animation animation)
			{
			}
			
			@Override
			public void onAnimationEnd(Animation animation)
			{
				DBFaceDetail sql = new DBFaceDetail(activity);
				// The role's name must be read before the delete below, since after it the
				// database no longer holds that id.
				Tools.saveToPeference(activity, "friend_added", "0", sql.selectNameByID(roleID + ""));
				sql.delete(roleID + "");
				sql.close();
				// Removes by the position captured at bind time, then marks this view so getView
				// will not reuse it.
				data.remove(position);
				ViewHolder holder = (ViewHolder) v.getTag();
				holder.needInflate = true;
				notifyDataSetChanged();
			}
		};
		
		// 开始删除动画
		v.getMeasuredHeight();
		
		// The transformation is empty, so the animation only delays the removal while it reports
		// that it changes bounds.
		Animation delAnim = new Animation()
		{
			@Override
			protected void applyTransformation(float interpolatedTime, Transformation t)
			{
			}
			
			@Override
			public boolean willChangeBounds()
			{
				return true;
			}
		};
		
		if (al != null)
		{
			delAnim.setAnimationListener(al);
		}
		delAnim.setDuration(500);
		v.startAnimation(delAnim);
		System.out.println("------------------------->>delete");
	}
	
	/**
	 * Runs the server update and leader bookkeeping off the main thread while the progress dialog
	 * shown by the click handler stays up.
	 */
	public class ReplaceLead extends AsyncTask<Void, Void, String[]>
	{
		private ViewHolder viewHolder;
		private String roleID;
		private ProgressDialog progressDialog;
		private int position;
		public ReplaceLead(ProgressDialog pd, ViewHolder vh, String id, int p) {
			progressDialog = pd;
			viewHolder = vh;
			roleID = id;
			position = p;
		}
	
		@Override
		protected String[] doInBackground(Void... arg0)
		{
			// The server is contacted only when online and a user id is stored; the face is saved
			// before the user record is posted with the stored token and snstoken.
			if(WebUtil.ConnectionIsAvailable(activity) && !Tools.readStringPeference(activity, "access_token", "userid").equals(""))
			{
				//先保存头像
				ImgUtil.saveFaceForUpdate(activity, roleID+"");
				//在更新主角信息
				List<BasicNameValuePair> params = new ArrayList<BasicNameValuePair>();
				Oauth2AccessToken oauth2AccessToken = Tools.readSinaAccessToken(activity.getApplicationContext());
				String tempUserID = Tools.readStringPeference(activity, "access_token", "userid");
				params.add(new BasicNameValuePair("token", Tools.readStringPeference(activity, "access_token", "token")));
				params.add(new BasicNameValuePair("snstoken", Tools.readStringPeference(activity, "access_token", "snstoken")));
				Resource.addUser(activity.getApplicationContext(), oauth2AccessToken.getUid(), "1", params, "user/"+tempUserID, null);
			}
			// Exactly one item ends up flagged "1", the one at the captured position, and every
			// other item is set to "0".
			for(int i=0; i < data.size(); i++)
			{
				if(i == position)
				{
					data.get(i).setIsLeader("1");
				}
				else
				{
					data.get(i).setIsLeader("0");
				}
			}
			Tools.saveRoleForNetwork(activity, "lead_role_info", roleID+"");
			//保存背景更新背景
			ImgUtil.InitScenePic(activity, 0, 3);
			// The result carries nothing; onPostExecute only needs to know the work finished.
			return new String[] {};
		}
		
		@Override
		protected void onPostExecute(String[] result)
		{
			super.onPostExecute(result);
			// If the progress dialog is already gone, the role refresh, the notice and the list
			// redraw are all skipped.
			if (progressDialog != null && progressDialog.isShowing())
			{
				viewHolder.btnSetLeader.setVisibility(View.VISIBLE);
				if (progressDialog != null && progressDialog.isShowing())
				{
					Tools.updateRole(activity);
					// The "去看看" button casts the activity to ShowPanle to switch from the role tab
					// to the home tab, so this adapter needs that activity when it is pressed.
					Dialog dialog = new AlertDialog.Builder(activity).setTitle("所有漫画主角已更改")
					.setNegativeButton("取消", null).setNeutralButton("去看看", new DialogInterface.OnClickListener()
					{
						
						@Override
						public void onClick(DialogInterface dialog, int which)
						{
							Tools.leaderChange = true;
							((ShowPanle)activity).changeState(R.id.layout_tab_role, R.id.layout_tab_home);
						}
					}).create();
					dialog.show();
					// Rebinds the rows so the new leader's row drops its set-leader button and the
					// old leader gets it back.
					notifyDataSetChanged();
					progressDialog.dismiss();
				}
			}
		}
	}
	
}
