/*
 * Binds comment entries to rows that show the author's nick, the text, a relative age and an
 * avatar loaded by Volley. The age comes from getTimeInterval, which turns a creation time in
 * seconds into a coarse label. Once the comment is over two days old it falls back instead to a
 * yyyy-MM-dd date from getTimeFromTimeMillis.
 */
package com.Calridex.app.adapter;

import android.app.Activity;
import android.content.Context;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.Calridex.Util.BitmapCache;
import com.Calridex.app.R;
import com.Calridex.app.item.CommentsItem;
import com.android.volley.RequestQueue;
import com.android.volley.toolbox.ImageLoader;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.Locale;

public class CommentsAdapter extends BaseAdapter {

    private Context context;
    private ArrayList<CommentsItem> list;
    private ViewHolder viewHolder;
    private ImageLoader imageLoader;
    private RequestQueue mQueue;
    private Activity activity;

    public CommentsAdapter(Context context, Activity activity, ArrayList<CommentsItem> list,
                           RequestQueue mQueue) {
        this.context = context;
        this.list = list;
        this.mQueue = mQueue;
        this.activity = activity;
        imageLoader = new ImageLoader(mQueue, new BitmapCache());
    }

    @Override
    public int getCount() {
        // A null or empty list reports no rows, so getView is never called with it.
        return list != null && list.size() > 0 ? list.size() : 0;
    }

    @Override
    public Object getItem(int position) {
        return list.get(position);
    }

    @Override
    public long getItemId(int position) {
        return position;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        if (convertView == null) {
            convertView = activity.getLayoutInflater().inflate(R.layout.comment_item, null);
            viewHolder = new ViewHolder();

            viewHolder.imgHeat = (ImageView) convertView.findViewById(R.id.imageCommentHeat);
            viewHolder.tvName = (TextView) convertView.findViewById(R.id.tvCommentName);
            viewHolder.tvText = (TextView) convertView.findViewById(R.id.tvCommentContent);
            viewHolder.tvTime = (TextView) convertView.findViewById(R.id.tvCommentTime);

            convertView.setTag(viewHolder);
        } else {
            viewHolder = (ViewHolder) convertView.getTag();
        }

        viewHolder.tvName.setText(list.get(position).getNick());
        viewHolder.tvText.setText(list.get(position).getText());
        viewHolder.tvTime.setText(getTimeInterval(list.get(position).getCreateTime()));

        ImageLoader.ImageListener listener = ImageLoader.getImageListener(viewHolder.imgHeat,
                R.drawable.a, R.drawable.a);

        // R.drawable.a is shown while the avatar loads and if the request fails.
        imageLoader.get(list.get(position).getAvatarUrl(), listener);

        return convertView;
    }

    private class ViewHolder {
        ImageView imgHeat;
        TextView tvName, tvText, tvTime;
    }

    /**
     * 根据时间戳（秒）返回相对时间描述，超过两天则显示日期
     */
    private String getTimeInterval(int serverTime) {
        long time = serverTime;
        long lcurrent = System.currentTimeMillis();
        // Age in seconds, with the clock converted from milliseconds; a creation time in the
        // future gives a negative age and falls through to "刚刚".
        long ltemp = lcurrent / 1000 - time;// 秒前
        // Each bucket is a strict lower bound and labels round down: 3 h 20 min (12000 s) passes
        // 10800 but not 14400, giving "3小时前"; 7 h gives "6小时前"; exactly 172800 s still gives
        // "1天前".
        if (ltemp > 2 * 24 * 60 * 60) {
            return getTimeFromTimeMillis(time);
        } else if (ltemp > 24 * 60 * 60) {
            return "1天前";
        } else if (ltemp > 12 * 60 * 60) {
            return "12小时前";
        } else if (ltemp > 6 * 60 * 60) {
            return "6小时前";
        } else if (ltemp > 5 * 60 * 60) {
            return "5小时前";
        } else if (ltemp > 4 * 60 * 60) {
            return "4小时前";
        } else if (ltemp > 3 * 60 * 60) {
            return "3小时前";
        } else if (ltemp > 2 * 60 * 60) {
            return "2小时前";
        } else if (ltemp > 60 * 60) {
            return "1小时前";
        } else if (ltemp > 10 * 60) {
            return "10分钟前";
        } else if (ltemp > 5 * 60) {
            return "5分钟前";
        } else if (ltemp > 60) {
            return "1分钟前";
        } else {
            return "刚刚";
        }
    }

    /**
     * 根据时间戳（秒）返回日期
     */
    private String getTimeFromTimeMillis(long timeMillis) {
        // Only the day is kept, and it is formatted in the device's default time zone.
        Date date = new Date(timeMillis * 1000); // 参数是毫秒，java根据一个时间毫秒值来生成一个时间
        // 参数是转换的格式，MM表示月，HH表示24小时，hh12小时
        SimpleDateFormat sdf = new SimpleDateFormat("yyyy-MM-dd", Locale.getDefault());
        return sdf.format(date);
    }
}
