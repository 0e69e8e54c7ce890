/*
 * Shows two groups of friend entries in one list view: entries from friendsHasPhoto first, then
 * entries from friendsNoPhoto, with the first entry of each group drawn as its group header. Rows
 * of the first group offer an add button that calls Resource.getRoleByFriend with the shared
 * handler. Rows of the second group open RoleCreateViewControlFriend for the friend's nick. The
 * handler restyles whichever button was clicked last, held in the view field, and closes the
 * progress dialog an add click opened. Whether an entry counts as handled is read from the
 * "friend_added" preferences keyed by nick.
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
import android.widget.Toast;

import com.Calridex.Util.BitmapCache;
import com.Calridex.Util.Resource;
import com.Calridex.Util.Tools;
import com.Calridex.app.R;
import com.Calridex.app.RoleCreateViewControlFriend;
import com.Calridex.app.item.AddFriendItem;
import com.android.volley.RequestQueue;
import com.android.volley.toolbox.ImageLoader;
import com.umeng.analytics.MobclickAgent;

import java.util.List;

public class AddFriendAdapter extends BaseAdapter {
    private Context context;
    private Activity activity;
    private List<AddFriendItem> friendsHasPhoto;
    private List<AddFriendItem> friendsNoPhoto;
    /**
     * Holds the row bound most recently, since getView reassigns it for every item row; the
     * handler only checks that it is non-null, that is, that at least one item row has been built.
     */
    private ViewHolder viewHolder = null;
    private ImageLoader mImageLoader;
    private RequestQueue mQueue;
    /**
     * At most one dialog exists at a time: an add click creates it only when this is null, and
     * every message the handler receives dismisses and clears it.
     */
    private ProgressDialog progressDialog = null;
    /**
     * The button last clicked in any row; the handler restyles this button, so handling a message
     * affects whichever row was clicked most recently.
     */
    private Button view;

    public AddFriendAdapter(Context context, Activity activity, List<AddFriendItem> friendsHasPhoto,
                            List<AddFriendItem> friendsNoPhoto, RequestQueue mQueue) {
        this.context = context;
        this.friendsHasPhoto = friendsHasPhoto;
        this.friendsNoPhoto = friendsNoPhoto;
        this.activity = activity;
        this.mQueue = mQueue;
        mImageLoader = new ImageLoader(mQueue, new BitmapCache());
    }

    @Override
    public int getCount() {
        // Header rows take list slots of their own, because the first entry of each list is shown
        // as its group header, so the count is simply the two sizes added.
        return friendsHasPhoto.size() + friendsNoPhoto.size();
    }

    @Override
    public Object getItem(int position) {
        // Positions run through friendsHasPhoto, then friendsNoPhoto; with sizes 3 and 4, position
        // 5 returns friendsNoPhoto.get(2).
        if (position >= friendsHasPhoto.size()) {
            return friendsNoPhoto.get(position - friendsHasPhoto.size());
        } else {
            return friendsHasPhoto.get(position);
        }
    }

    @Override
    public long getItemId(int position) {
        return position;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        // Type 0 is an entry with a photo, 1 a group header, 2 an entry without a photo, as
        // decided by getItemViewType.
        int type = getItemViewType(position);
        if (convertView == null) {
            // Header rows use a separate layout with no holder, so only item types store and read
            // a ViewHolder tag; because getViewTypeCount is overridden, the list view recycles a
            // convertView only into a row of the same type, which keeps the tag cast valid.
            if (type == 0 || type == 2) {
                convertView = activity.getLayoutInflater().inflate(R.layout.add_friend_list_item, null);
                viewHolder = new ViewHolder();
                viewHolder.imgPhoto = (ImageView) convertView.findViewById(R.id.add_friend_item_image);
                viewHolder.tvName = (TextView) convertView.findViewById(R.id.add_friend_item_name);
                viewHolder.tvButton = (Button) convertView.findViewById(R.id.add_friend_item_button);
                convertView.setTag(viewHolder);
            } else if (type == 1) {
                convertView = activity.getLayoutInflater().inflate(R.layout.add_friend_list_group, null);
            }
        } else {
            if (type == 0 || type == 2) {
                viewHolder = (ViewHolder) convertView.getTag();
            }
        }

        // Type 1 has no case: header rows are shown as inflated and carry no data from their
        // position.
        switch (type) {
            case 0:
                viewHolder.tvName.setText(friendsHasPhoto.get(position).getNick());
                // Only entries with a non-empty avatar get a button and a remote image.
                if (friendsHasPhoto.get(position).getAvatar() != null && !friendsHasPhoto.get(position).getAvatar().equals("")) {

                    // An entry counts as already added when its stored "friend_added" value for
                    // the nick is neither empty nor "0"; the button is then greyed and disabled.
                    if (!Tools.readStringPeference(context, "friend_added", friendsHasPhoto.get(position).getNick()).equals("") &&
                            !Tools.readStringPeference(context, "friend_added", friendsHasPhoto.get(position).getNick()).equals("0")) {
                        viewHolder.tvButton.setText(context.getString(R.string.has_added));
                        viewHolder.tvButton.setBackground(context.getResources().getDrawable(R.drawable.button_grey));
                        viewHolder.tvButton.setEnabled(false);
                    } else {
                        viewHolder.tvButton.setText(context.getString(R.string.add_to_local));
                        viewHolder.tvButton.setBackground(context.getResources().getDrawable(R.drawable.bg_button_single_selector));
                        // A recycled row may have been disabled for an added friend.
                        viewHolder.tvButton.setEnabled(true);
                    }

                    viewHolder.tvButton.setVisibility(View.VISIBLE);
                    viewHolder.tvButton.setOnClickListener(new View.OnClickListener() {
                        @Override
                        public void onClick(View v) {
                            MobclickAgent.onEvent(activity, "3_添加好友");
                            // Reuses a dialog that is still open, so repeated clicks before the
                            // handler runs do not stack dialogs.
                            if (progressDialog == null)
                                progressDialog = ProgressDialog.show(context, "正在添加", "添加中，请稍候");
                            view = (Button) v;
                            // Passes the shared handler along; handleMessage greys the button in
                            // view on code 1, shows a failure toast on ADD_FRIEND_ERROR, and
                            // closes the dialog on any code.
                            Resource.getRoleByFriend(context, activity, mQueue, friendsHasPhoto.get(position).getNick(), friendsHasPhoto.get(position).getUserID(), handler);
                        }
                    });

                    // Volley shows R.drawable.a while loading and on failure, then puts the
                    // downloaded bitmap into imgPhoto.
                    ImageLoader.ImageListener listener = ImageLoader.getImageListener(viewHolder.imgPhoto, R.drawable.a, R.drawable.a);
                    imgUrls = friendsHasPhoto.get(position).getAvatar().split("/");
                    mImageLoader.get(friendsHasPhoto.get(position).getAvatar(), listener);
                } else {
                    // Photo rows with an empty avatar get no button, and the default picture in
                    // place of a recycled row's avatar.
                    viewHolder.tvButton.setVisibility(View.GONE);
                    viewHolder.imgPhoto.setImageResource(R.drawable.a);
                }
                break;
            case 2:
                // Offset by the first group's size: with 3 photo entries, position 5 binds
                // friendsNoPhoto.get(2).
                viewHolder.tvName.setText(friendsNoPhoto.get(position - friendsHasPhoto.size()).getNick());
                // Re-enables the button first, so a recycled disabled row becomes clickable again
                // unless the check below disables it.
                viewHolder.tvButton.setEnabled(true);
                if (!Tools.readStringPeference(context, "friend_added", friendsNoPhoto.get(position - friendsHasPhoto.size()).getNick()).equals("") &&
                        !Tools.readStringPeference(context, "friend_added", friendsNoPhoto.get(position - friendsHasPhoto.size()).getNick()).equals("0")) {
                    viewHolder.tvButton.setText(context.getString(R.string.has_made_head_for_him));
                    viewHolder.tvButton.setBackground(context.getResources().getDrawable(R.drawable.button_grey));
                    viewHolder.tvButton.setEnabled(false);
                } else {
                    viewHolder.tvButton.setText(context.getString(R.string.make_head_for_him));
                    viewHolder.tvButton.setBackground(context.getResources().getDrawable(R.drawable.bg_button_single_selector));
                }

                viewHolder.tvButton.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        MobclickAgent.onEvent(activity, "3_为他创建");
                        view = (Button) v;
                        context.startActivity(new Intent().setClass(activity, RoleCreateViewControlFriend.class).putExtra("nick", friendsNoPhoto.get(position - friendsHasPhoto.size()).getNick()));
                        // Stored so the handler can look up this entry's preference when it
                        // handles code 2.
                        nick = friendsNoPhoto.get(position - friendsHasPhoto.size()).getNick();
                        // The message is queued on the handler's thread and handled after this
                        // click returns; it greys the button only if "friend_added" for nick is by
                        // then neither empty nor "0".
                        handler.sendEmptyMessage(2);
                    }
                });

                if (friendsNoPhoto.get(position - friendsHasPhoto.size()).getAvatar() != null && !friendsNoPhoto.get(position - friendsHasPhoto.size()).getAvatar().equals("")) {
                    ImageLoader.ImageListener listener = ImageLoader.getImageListener(viewHolder.imgPhoto, R.drawable.a, R.drawable.a);
                    mImageLoader.get(friendsNoPhoto.get(position - friendsHasPhoto.size()).getAvatar(), listener);
                } else {
                    // The default picture, not the avatar of the friend a recycled row showed.
                    viewHolder.imgPhoto.setImageResource(R.drawable.a);
                }
                break;
        }
        return convertView;
    }

    @Override
    public int getViewTypeCount() {
        return 3;
    }

    @Override
    public int getItemViewType(int position) {
        // Position 0 and the position equal to friendsHasPhoto.size() are headers. With sizes 3
        // and 4, positions 0 and 3 are headers, 1 to 2 are type 0, and 4 to 6 are type 2. With no
        // photo entries both rules fall on 0, so position 1 is made a header as well.
        if (position == 0 || position == friendsHasPhoto.size() || (friendsHasPhoto.size() == 0 && position == 1)) {
            return 1;
        } else if (position < friendsHasPhoto.size()) {
            return 0;
        } else {
            return 2;
        }
    }

    private class ViewHolder {

        // 头像
        ImageView imgPhoto;
        // 昵称
        TextView tvName;

        Button tvButton;

    }

    /**
     * Nick of the entry whose create button was clicked last, read by the handler for code 2.
     */
    private String nick = "";
    private String openID = "0";

    public static final int ADD_FRIEND_ERROR = 0;

    /**
     * Created without a Looper argument, so it is bound to the looper of the thread that
     * constructs the adapter; every code ends by closing the progress dialog if one is showing.
     */
    private Handler handler = new Handler() {
        public void handleMessage(Message msg) {
            // Both button codes act on view and need viewHolder to be set: code 1 marks the button
            // added unconditionally, while code 2 first checks the preference.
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
            } else if (msg.what == ADD_FRIEND_ERROR) {
                Toast.makeText(context, "添加好友失败..", Toast.LENGTH_SHORT).show();
            }

            if (progressDialog != null && progressDialog.isShowing()) {
                progressDialog.dismiss();
                progressDialog = null;
            }
        }
    };

    private String[] imgUrls = null;
}
