/*
 * Shows search results as one flat list of friend rows, in which the first searchHasPhoto.size()
 * positions of searchAll count as entries with a photo and the rest as entries without. Each row's
 * button either starts an add request through Resource.getRoleByFriend or opens
 * RoleCreateViewControlFriend for the nick. Its label follows from that split and from the
 * "friend_added" preference for the nick. Clicks record the button in view, and the shared handler
 * later restyles that button and closes any progress dialog.
 */
package com.Calridex.app.adapter;

import android.app.Activity;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.Intent;
import android.os.Handler;
import android.os.Message;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.TextView;

import com.Calridex.Util.BitmapCache;
import com.Calridex.Util.Resource;
import com.Calridex.Util.Tools;
import com.Calridex.app.R;
import com.Calridex.app.RoleCreateViewControlFriend;
import com.Calridex.app.item.AddFriendItem;
import com.android.volley.RequestQueue;
import com.android.volley.toolbox.ImageLoader;

import java.util.ArrayList;

public class AddFriendSearchAdapter extends BaseAdapter {
    private Context context;
    private Activity activity;
    private ArrayList<AddFriendItem> searchHasPhoto;
    /**
     * Holds every row; of searchHasPhoto only the size is used, as the split point.
     */
    private ArrayList<AddFriendItem> searchAll;
    private ViewHolder viewHolder = null;
    private ImageLoader mImageLoader;
    private RequestQueue mQueue;
    private ProgressDialog progressDialog = null;
    private Button view;

    public AddFriendSearchAdapter(Context context, Activity activity, ArrayList<AddFriendItem> searchHasPhoto,
                                  ArrayList<AddFriendItem> searchAll, RequestQueue mQueue) {
        this.context = context;
        this.searchHasPhoto = searchHasPhoto;
        this.activity = activity;
        this.searchAll = searchAll;
        this.mQueue = mQueue;
        mImageLoader = new ImageLoader(mQueue, new BitmapCache());
    }

    @Override
    public int getCount() {
        return searchAll.size();
    }

    @Override
    public Object getItem(int position) {
        return searchAll.get(position);
    }

    @Override
    public long getItemId(int position) {
        return position;
    }

    @Override
    public View getView(final int position, View convertView, ViewGroup parent) {
        if (convertView == null) {
            convertView = activity.getLayoutInflater().inflate(R.layout.add_friend_list_item, null);
            viewHolder = new ViewHolder();
            viewHolder.imgPhoto = (ImageView) convertView.findViewById(R.id.add_friend_item_image);
            viewHolder.tvName = (TextView) convertView.findViewById(R.id.add_friend_item_name);
            viewHolder.tvButton = (Button) convertView.findViewById(R.id.add_friend_item_button);
            convertView.setTag(viewHolder);
        } else {
            viewHolder = (ViewHolder) convertView.getTag();
        }

        viewHolder.tvName.setText(searchAll.get(position).getNick());
        // The photo split is by position, not by the entry's avatar: with 2 photo entries,
        // positions 0 to 1 get add labels and positions from 2 on get create labels.
        if (position < searchHasPhoto.size()) {
            isHasHeat = true;
        } else {
            isHasHeat = false;
        }

        // A stored value that is neither empty nor "0" means the entry is handled: the button is
        // greyed and disabled, with the label matching the row kind.
        if (!Tools.readStringPeference(context, "friend_added", searchAll.get(position).getNick()).equals("") &&
                !Tools.readStringPeference(context, "friend_added", searchAll.get(position).getNick()).equals("0")) {
            if (isHasHeat) {
                viewHolder.tvButton.setText(context.getString(R.string.has_added));
            } else {
                viewHolder.tvButton.setText(context.getString(R.string.has_made_head_for_him));
            }
            viewHolder.tvButton.setBackground(context.getResources().getDrawable(R.drawable.button_grey));
            viewHolder.tvButton.setEnabled(false);
        } else {
            if (isHasHeat) {
                viewHolder.tvButton.setText(context.getString(R.string.add_to_local));
            } else {
                viewHolder.tvButton.setText(context.getString(R.string.make_head_for_him));
            }
            viewHolder.tvButton.setBackground(context.getResources().getDrawable(R.drawable.bg_button_single_selector));
            // A recycled row may have been disabled for a handled entry.
            viewHolder.tvButton.setEnabled(true);
        }

        viewHolder.tvButton.setVisibility(View.VISIBLE);
        viewHolder.tvButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                view = (Button) v;
                // Tests the split again at click time with the captured final position rather than
                // reading isHasHeat, which holds only the value for the row bound last.
                if (position < searchHasPhoto.size()) {
                    if (progressDialog == null)
                        progressDialog = ProgressDialog.show(activity, "正在添加", "添加中，请稍候");
                    Resource.getRoleByFriend(context, activity, mQueue, searchAll.get(position).getNick(), searchAll.get(position).getUserID(), handler);
                } else {
                    activity.startActivity(new Intent().setClass(activity, RoleCreateViewControlFriend.class).putExtra("nick", searchAll.get(position).getNick()));
                    nick = searchAll.get(position).getNick();
                    // Queued, so handleMessage checks the preference for nick after this click
                    // returns and greys the button only if the value is already set.
                    handler.sendEmptyMessage(2);
                }
            }
        });

        // Every row loads its avatar, with R.drawable.a shown while loading and on failure.
        ImageLoader.ImageListener listener = ImageLoader.getImageListener(viewHolder.imgPhoto, R.drawable.a, R.drawable.a);
        imgUrls = searchAll.get(position).getAvatar().split("/");
        mImageLoader.get(searchAll.get(position).getAvatar(), listener);
        return convertView;
    }

    private class ViewHolder {
        // 头像
        ImageView imgPhoto;
        // 昵称
        TextView tvName;
        Button tvButton;
    }

    private String nick = "";
    /**
     * Scratch flag for the label choice in getView, set for each row before it is read.
     */
    private boolean isHasHeat = true;

    /**
     * Bound to the constructing thread's looper. Codes 1 and 2 act on the button in view only once
     * a row holder exists; there is no branch for ADD_FRIEND_ERROR, so any other code only closes
     * the dialog.
     */
    private Handler handler = new Handler() {
        public void handleMessage(Message msg) {
            if (msg.what == 1 && viewHolder != null) {
                view.setText(context.getString(R.string.has_added));
                view.setBackground(context.getResources().getDrawable(R.drawable.button_grey));
                view.setEnabled(false);
            } else if (msg.what == 2 && viewHolder != null) {
                if (!Tools.readStringPeference(context, "friend_added", nick).equals("") &&
                        !Tools.readStringPeference(context, "friend_added", nick).equals("0")) {
                    view.setText(context.getString(R.string.has_made_head_for_him));
                    view.setBackground(context.getResources().getDrawable(R.drawable.button_grey));
                    view.setEnabled(false);
                }
            }

            if (progressDialog != null && progressDialog.isShowing()) {
                progressDialog.dismiss();
                progressDialog = null;
            }
        }
    };

    private String[] imgUrls = null;

}
