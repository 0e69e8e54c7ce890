/*
 * Binds a linked list of home-feed items to recycled row views, each with a background image, a
 * role image, description, author, praise and comment counts, and share, praise and comment
 * buttons. getView fills a ViewHolder for each row, starts two image loads through the Volley
 * ImageLoader built in the constructor, and attaches click listeners that open other activities or
 * toggle praise on a worker thread. Praise results come back as messages to handlerPraise, which
 * edits the shared data list and calls notifyDataSetChanged so the rows redraw. When a role image
 * fails to load, addDataForHomeRole sends the package id and saved role info through Resource and
 * hands over handler, which loads that role image again for the position carried in the message.
 */
package com.Calridex.app.adapter;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Handler;
import android.os.Message;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.Calridex.Util.BitmapCache;
import com.Calridex.Util.Resource;
import com.Calridex.Util.Tools;
import com.Calridex.Util.WebUtil;
import com.Calridex.app.R;
import com.Calridex.app.activity.CommentsActivity;
import com.Calridex.app.activity.LoginActivity;
import com.Calridex.app.activity.ShareActivity;
import com.Calridex.app.item.HomeListItem;
import com.android.volley.RequestQueue;
import com.android.volley.toolbox.ImageLoader;
import com.umeng.analytics.MobclickAgent;

import java.util.HashMap;
import java.util.LinkedList;
import java.util.Map;

public class HomeListAdapter extends BaseAdapter
{
    /**
     * Used as the context for inflating rows, reading preferences, showing toasts and dialogs, and
     * starting activities, so it must stay valid while the list is shown.
     */
    private Activity activity;
    /**
     * The adapter works on the caller's list directly; the praise handler writes into these items,
     * so the caller sees the same changes.
     */
    private LinkedList<HomeListItem> data;
    private String homeImageUrl = "http://img3.package.example/";
    /**
     * Shared with Resource calls so that praise and role requests go through the same queue as the
     * image loads.
     */
    private RequestQueue mQueue;
    private ImageLoader mImageLoader;
    /**
     * Holds the holder of the row most recently bound by getView; each call overwrites it, so only
     * code running inside that call can rely on it.
     */
    private ViewHolder viewHolder;
    private ProgressBar progressBarprev;
    private ProgressBar progressBarCurrent;
    /**
     * Set to the position being bound at the start of every getView call.
     */
    private int currentPosition = 0;
    /**
     * Values for Message.what that handlerPraise handles; the praise request code is expected to
     * send one of them with the row position in arg1.
     */
    public static final int ADD_PRAISE_SUCCESS = 0;
    public static final int ADD_PRAISE_FAILE = 1;
    public static final int REMOVE_PRAISE_SUCCESS = 2;
    public static final int REMOVE_PRAISE_FAILE = 3;
    /**
     * Handles the reply from the role request made in addDataForHomeRole: msg.obj must be the
     * ViewHolder of the row and msg.arg1 its position in data.
     */
    Handler handler = new Handler()
    {

        @Override
        public void handleMessage(final Message msg)
        {
            // Same listener setup as in getView: a null bitmap shows the row's progress bar, a
            // loaded one hides it, and a load error shows the placeholder and asks for the role
            // data again.
            ImageLoader.ImageListener listenerRole = ImageLoader.getImageListener(
                    ((ViewHolder) msg.obj).imgSceneRole,
                    (ViewHolder) msg.obj, new ImageLoader.ImageNullListener()
                    {

                        @Override
                        public void handle(boolean bitmapIsNull, Object object)
                        {
                            if (bitmapIsNull)
                            {
                                ((ViewHolder) object).progressBarLoading.setVisibility(View.VISIBLE);
                            }
                            else if (!bitmapIsNull)
                            {
                                ((ViewHolder) object).progressBarLoading.setVisibility(View.GONE);
                            }
                        }
                    }, new ImageLoader.ImageErrorListener()
                    {
                        @Override
                        public void handle(Object object)
                        {
                            ((ViewHolder) object).imgSceneRole.setImageResource(R.drawable.none);
                            addDataForHomeRole(msg.arg1, ((ViewHolder) object));
                        }
                    });
            String roleUrl = null;
            // Type "1" uses only the lead role key and type "2" adds the support key, e.g. id "42"
            // with type "1" gives base + "42_" + Tools.MD5Leader + ".png" before the size suffix.
            if (data.get(msg.arg1).getType().equals("1"))
            {
                roleUrl = "http://img3.package.example/" + data.get(msg.arg1).getId() + "_" + Tools.MD5Leader + ".png";
            }
            else if (data.get(msg.arg1).getType().equals("2"))
            {
                roleUrl = "http://img3.package.example/" + data.get(msg.arg1).getId() + "_" + Tools.MD5Leader + "_" + Tools.MD5Support + ".png";
            }
            // The suffix from Tools.get7NImageSuffix is appended to the role URL and to the
            // background URL, so both requests carry the same suffix.
            mImageLoader.get(roleUrl + Tools.get7NImageSuffix(activity), listenerRole);
        }
    };

    /**
     * Runs on the thread whose Looper was current when the adapter was created, so data is changed
     * and notifyDataSetChanged is called there rather than on the worker thread that sent the
     * request.
     */
    Handler handlerPraise = new Handler()
    {
        @Override
        public void handleMessage(Message msg)
        {
            switch (msg.what)
            {
                case ADD_PRAISE_SUCCESS:
                    // 赞
                    data.get(msg.arg1).setIsPraiseClick(HomeListItem.praiseClick);
                    // The count is kept as a string, so it is parsed, changed by one and stored
                    // back, e.g. "7" becomes "8"; it must be a decimal integer string or parseInt
                    // throws.
                    data.get(msg.arg1).setPraiseCount(String.valueOf(Integer.parseInt(getItem(msg.arg1).getPraiseCount()) + 1));
                    Toast.makeText(activity, R.string.success, Toast.LENGTH_SHORT).show();
                    // Redraws the list so the praise button background and count show the new
                    // state.
                    notifyDataSetChanged();
                    break;
                case ADD_PRAISE_FAILE:
                    Toast.makeText(activity, R.string.fail, Toast.LENGTH_SHORT).show();
                    break;
                case REMOVE_PRAISE_SUCCESS:
                    // 取消赞
                    data.get(msg.arg1).setIsPraiseClick(HomeListItem.praiseUnclick);
                    data.get(msg.arg1).setPraiseCount(String.valueOf(Integer.parseInt(getItem(msg.arg1).getPraiseCount()) - 1));
                    Toast.makeText(activity, R.string.success, Toast.LENGTH_SHORT).show();
                    notifyDataSetChanged();
                    break;
                case REMOVE_PRAISE_FAILE:
                    Toast.makeText(activity, R.string.fail, Toast.LENGTH_SHORT).show();
                    break;
            }
        }
    };

    /**
     * The request queue is shared with the ImageLoader created here, which caches bitmaps in a new
     * BitmapCache for this adapter.
     */
    public HomeListAdapter(Activity activity, LinkedList<HomeListItem> data,
                           RequestQueue requestQueue)
    {
        this.activity = activity;
        this.data = data;
        mQueue = requestQueue;
        mImageLoader = new ImageLoader(requestQueue, new BitmapCache());
    }

    @Override
    public int getCount()
    {
        return data.size();
    }

    @Override
    public HomeListItem getItem(int position)
    {
        return data.get(position);
    }

    @Override
    public long getItemId(int position)
    {
        // The position doubles as the id, so ids follow list order and change if items are
        // inserted or removed.
        return position;
    }

    @Override
    public View getView(final int position, View convertView, ViewGroup parent)
    {
        currentPosition = position;
        // New row views are inflated once and keep their ViewHolder as the view tag; recycled
        // views reuse the holder found in that tag.
        if (convertView == null)
        {
            convertView = activity.getLayoutInflater().inflate(
                    R.layout.home_list_item, null);
            viewHolder = new ViewHolder();
            viewHolder.imgSceneBg = (ImageView) convertView
                    .findViewById(R.id.imgSceneBg);
            viewHolder.imgSceneRole = (ImageView) convertView
                    .findViewById(R.id.imgSceneRole);
            viewHolder.textDescription = (TextView) convertView
                    .findViewById(R.id.textDescription);
            viewHolder.textPraise = (TextView) convertView
                    .findViewById(R.id.textPraise);
            viewHolder.textComment = (TextView) convertView
                    .findViewById(R.id.textComment);
            viewHolder.btnShare = (RelativeLayout) convertView
                    .findViewById(R.id.shareBackground);
            viewHolder.btnComment = (RelativeLayout) convertView
                    .findViewById(R.id.commentBackground);
            viewHolder.btnPraise = (RelativeLayout) convertView
                    .findViewById(R.id.praiseBackground);
            viewHolder.imgAuthor = (ImageView) convertView
                    .findViewById(R.id.imageViewAuthor);
            viewHolder.tvAuthor = (TextView) convertView
                    .findViewById(R.id.textViewAuthor);
            viewHolder.progressBarLoading = (ProgressBar) convertView.findViewById(R.id.progressBarLoading);
            convertView.setTag(viewHolder);
        }
        else
        {
            viewHolder = (ViewHolder) convertView.getTag();
        }

        if (position == 0)
        {
            progressBarprev = viewHolder.progressBarLoading;
            progressBarCurrent = viewHolder.progressBarLoading;
        }
        // Every author gets the same icon drawable; the label is set to the author string.
        if (getItem(position).getAuthor().equals("Sample Studio"))
        {
            viewHolder.imgAuthor
                    .setBackgroundResource(R.drawable.paniticon);
            viewHolder.tvAuthor.setText("Sample Studio");
        }
        else
        {
            viewHolder.imgAuthor
                    .setBackgroundResource(R.drawable.paniticon);
            viewHolder.tvAuthor.setText(getItem(position).getAuthor());
        }

        // The description is only set when it is non-empty; "#" is replaced by the saved lead role
        // name and "*" by the support role name, so "# meets *" with names A and B shows "A meets
        // B".
        if (null != getItem(position).getDescription()
                && !"".equals(getItem(position).getDescription()))
        {
            viewHolder.textDescription.setText(getItem(position)
                    .getDescription()
                    .replace("#", Tools.readStringPeference(activity, "lead_role_info", "name"))
                    .replace("*", Tools.readStringPeference(activity, "support_role_info", "name"))
            );
        }
        if (null != getItem(position).getPraiseCount()
                && !"".equals(getItem(position).getPraiseCount()))
        {
            viewHolder.textPraise.setText(getItem(position).getPraiseCount());
        }
        if (null != getItem(position).getCommentCount()
                && !"".equals(getItem(position).getCommentCount()))
        {
            viewHolder.textComment
                    .setText(getItem(position).getCommentCount());
        }
        // The praise flag picks the button background and text color; a flag matching neither
        // constant leaves the row's current styling.
        if (getItem(position).getIsPraiseClick()
                .equals(HomeListItem.praiseClick))
        {
            viewHolder.btnPraise
                    .setBackgroundResource(R.drawable.image_praise_click);
            viewHolder.textPraise.setTextColor(activity.getResources()
                    .getColor(R.color.praise_clicked));
        }
        else if (getItem(position).getIsPraiseClick().equals(
                HomeListItem.praiseUnclick))
        {
            viewHolder.btnPraise.setBackgroundResource(R.drawable.image_praise_on);
            viewHolder.textPraise.setTextColor(activity.getResources()
                    .getColor(R.color.praise_unclicked));
        }

        // The listeners capture the final position, not the holder, so each click reads the item
        // from data at click time.
        viewHolder.btnShare.setOnClickListener(new View.OnClickListener()
        {
            @Override
            public void onClick(View v)
            {
                MobclickAgent.onEvent(activity, "1_1分享");
                // Sends the image URLs, the description with the same name replacements as the row
                // text, the package id and the type to ShareActivity.
                activity.startActivity(new Intent().setClass(activity,
                        ShareActivity.class).putExtra("bitmapPathBg",
                        data.get(position).getBackgroundUrl())
                        .putExtra("bitmapPath",
                                data.get(position).getRoleUrl())
                        .putExtra("description", data.get(position).getDescription()
                                .replace("#", Tools.readStringPeference(activity, "lead_role_info", "name"))
                                .replace("*", Tools.readStringPeference(activity, "support_role_info", "name")))
                        .putExtra("packageID", data.get(position).getId())
                        .putExtra("type", data.get(position).getType()));
            }
        });

        viewHolder.btnPraise.setOnClickListener(new View.OnClickListener()
        {
            @Override
            public void onClick(View v)
            {
                // The nested if has no braces, so the first else belongs to the login check and
                // the last else, the network error toast, runs only when no connection is
                // available.
                if (WebUtil.ConnectionIsAvailable(activity))
                    if (Tools
                            .readStringPeference(activity, "access_token", "userid")
                            .equals(""))
                    {
                        new AlertDialog.Builder(activity)
                                .setTitle(activity.getString(R.string.login_dialog_title))
                                .setMessage(activity.getString(R.string.login_dialog_message))
                                .setPositiveButton(activity.getString(R.string.login_dialog_pButton),
                                        new DialogInterface.OnClickListener()
                                        {
                                            @Override
                                            public void onClick(
                                                    DialogInterface dialog, int which)
                                            {
                                                activity.startActivity(new Intent().setClass(
                                                        activity, LoginActivity.class));
                                            }
                                        })
                                .setNegativeButton(activity.getString(R.string.cancel), null)
                                .show();
                    }
                    else
                    {
                        // Token refresh and the request setup run off the UI thread; the result
                        // returns through handlerPraise with this position.
                        new Thread(new Runnable()
                        {
                            @Override
                            public void run()
                            {
                                Tools.updateToken(activity);
                                Map<String, String> params = new HashMap<String, String>();
                                params.put("userid", Tools.readStringPeference(activity,
                                        "access_token", "userid"));
                                params.put("token", Tools.readStringPeference(activity,
                                        "access_token", "token"));
                                params.put("packageid", getItem(position).getId());
                                // The current flag decides the action: a praised item sends a
                                // remove request, an unpraised one sends an add request, and the
                                // handler flips the flag once the server reports success.
                                if (getItem(position).getIsPraiseClick()
                                        .equals(HomeListItem.praiseClick))
                                {
                                    Resource.removePackagePraise(mQueue, params,
                                            handlerPraise, position);
                                }
                                else if (getItem(position).getIsPraiseClick().equals(
                                        HomeListItem.praiseUnclick))
                                {
                                    MobclickAgent.onEvent(activity, "1_1点赞");
                                    Resource.addPackagePraise(mQueue, params,
                                            handlerPraise, position);
                                }
                            }
                        }).start();
                    }
                else
                {
                    Toast.makeText(activity, activity.getString(R.string.network_error), Toast.LENGTH_SHORT).show();
                }
            }
        });
        // Opens CommentsActivity with the package id and both image URLs of this row.
        viewHolder.btnComment.setOnClickListener(new View.OnClickListener()
        {
            @Override
            public void onClick(View v)
            {
                MobclickAgent.onEvent(activity, "1_1评论");
                activity.startActivity(new Intent().setClass(activity,
                        CommentsActivity.class).putExtra("packageid",
                        data.get(position).getId()).putExtra("bitmapPathBg",
                        data.get(position).getBackgroundUrl()).putExtra(
                        "bitmapPath", data.get(position).getRoleUrl()));
            }
        });
        // The background shows R.drawable.none while loading and R.drawable.nowifi when the load
        // fails.
        ImageLoader.ImageListener listenerBg = ImageLoader.getImageListener(
                viewHolder.imgSceneBg, R.drawable.none,
                R.drawable.nowifi);
        // The holder is passed as the listener's object, so the callbacks update the row that was
        // bound here even after viewHolder points to another row.
        ImageLoader.ImageListener listenerRole = ImageLoader.getImageListener(
                viewHolder.imgSceneRole, viewHolder, new ImageLoader.ImageNullListener()
                {
                    @Override
                    public void handle(boolean bitmapIsNull, Object object)
                    {
                        if (bitmapIsNull)
                        {
                            ((ViewHolder) object).progressBarLoading.setVisibility(View.VISIBLE);
                        }
                        else if (!bitmapIsNull)
                        {
                            ((ViewHolder) object).progressBarLoading.setVisibility(View.GONE);
                        }
                    }
                }, new ImageLoader.ImageErrorListener()
                {
                    @Override
                    public void handle(Object object)
                    {
                        ((ViewHolder) object).imgSceneRole.setImageResource(R.drawable.none);
                        // On error the role image is reset to the placeholder and
                        // addDataForHomeRole is called with this position, which leads to another
                        // load through handler.
                        addDataForHomeRole(position, (ViewHolder) object);
                    }
                });

        // Marks the role image with the position it is being loaded for.
        viewHolder.imgSceneRole.setTag(position);
        getItem(position);
        mImageLoader.get(getItem(position).getBackgroundUrl()
                + Tools.get7NImageSuffix(activity), listenerBg);

        String roleUrl = null;
        // Built the same way as in handler: type "1" uses the lead key, type "2" the lead and
        // support keys.
        if (getItem(position).getType().equals("1"))
        {
            roleUrl = "http://img3.package.example/" + getItem(position).getId() + "_" + Tools.MD5Leader + ".png";
        }
        else if (getItem(position).getType().equals("2"))
        {
            roleUrl = "http://img3.package.example/" + getItem(position).getId() + "_" + Tools.MD5Leader + "_" + Tools.MD5Support + ".png";
        }
        mImageLoader.get(roleUrl + Tools.get7NImageSuffix(activity), listenerRole);
        return convertView;
    }

    /**
     * Saves role info for the given preference file only when its stored gender is empty, so the
     * role strings read in addDataForHomeRole come from saved data.
     */
    private void checkXml(String xmlType)
    {
        if (Tools.readStringPeference(activity.getApplicationContext(), xmlType, "gender").equals(""))
        {
            Tools.saveRoleForNetwork(activity.getApplicationContext(), xmlType, null);
        }
    }

    /**
     * Does nothing for a position outside 0 to data.size() - 1, which can happen if the list has
     * shrunk since the load began.
     */
    private void addDataForHomeRole(int position, ViewHolder viewHolder)
    {
        System.out.println(position);
        if (position < data.size() && position >= 0)
        {
            Map<String, String> map = new HashMap<String, String>();
            map.put("packageid", data.get(position).getId());

            String role = null;
            // Type "1" sends a one-element JSON array with the lead role string; any other type
            // sends a two-element array with lead then support, e.g. ["L","S"].
            if (data.get(position).getType().equals("1"))
            {
                checkXml("lead_role_info");
                role = "[\"" + Tools.getRoleInfo(activity.getApplicationContext(), "lead_role_info") + "\"]";

            }
            else
            {
                checkXml("lead_role_info");
                checkXml("support_role_info");
                role = "[\"" + Tools.getRoleInfo(activity.getApplicationContext(), "lead_role_info") + "\",\""
                        + Tools.getRoleInfo(activity.getApplicationContext(), "support_role_info") + "\"]";
            }
            map.put("role", role);
            // handler is passed together with the holder, the position and the role image view, so
            // the reply can name the row to reload.
            Resource.addDataForHomeRole(mQueue, map, handler, viewHolder, position, viewHolder.imgSceneRole, -1);
        }
    }

    /**
     * Caches the child views of one row so getView does not call findViewById again when a row
     * view is recycled.
     */
    private class ViewHolder
    {
        public ImageView imgSceneRole;
        public ImageView imgSceneBg;
        public TextView textDescription, textPraise, textComment, textToday;
        public RelativeLayout btnShare, btnPraise, btnComment;
        public ImageView imgAuthor;
        public TextView tvAuthor;
        public ProgressBar progressBarLoading;
    }

}
