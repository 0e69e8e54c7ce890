/*
 * Feeds a list widget with plain strings, one TextView row each, taken from either an array or a
 * list given at construction. getCount and getItem both try the array first and fall back to the
 * list, so they always answer from the same source. getView inflates a row only when no recycled
 * view is offered, and otherwise reuses the holder stored in the view's tag.
 */
package com.Calridex.app.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import com.Calridex.app.R;

import java.util.List;

public class SimpleTextAdapter extends BaseAdapter {
    private LayoutInflater mInflater;
    private Context context;
    private List<String> dataList;
    private String[] dataStringArray;

    /**
     * Each constructor sets only one source; the other stays null, and the counting and lookup
     * methods tell them apart by that.
     */
    public SimpleTextAdapter(Context context, String[] dataStringArray) {
        this.context = context;
        this.dataStringArray = dataStringArray;
        mInflater = (LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
    }

    public SimpleTextAdapter(Context context, List<String> dataList) {
        this.context = context;
        this.dataList = dataList;
        mInflater = (LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
    }
    @Override
    public int getCount() {
        // A non-empty array wins; an empty or null array defers to the list, and with neither
        // source holding data the adapter reports zero rows.
        if (dataStringArray != null && dataStringArray.length > 0)
            return dataStringArray.length;
        else if (dataList != null && dataList.size() > 0)
            return dataList.size();
        else
            return 0;
    }
    @Override
    public String getItem(int position) {
        // Uses the same precedence as getCount, so position indexes the source that was counted;
        // null comes back only when both sources are empty.
        if (dataStringArray != null && dataStringArray.length > 0)
            return dataStringArray[position];
        else if (dataList != null && dataList.size() > 0)
            return dataList.get(position);
        else
            return null;

    }

    @Override
    public long getItemId(int position) {
        // Strings carry no id of their own, so the position serves as one.
        return position;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
       ViewHolder holder;
        if (convertView == null) {
            convertView = mInflater.inflate(R.layout.simple_adapter_text_item,
                    parent, false);
            holder = new ViewHolder();
            holder.textView = (TextView) convertView.findViewById(R.id.textViewSimpleAdapter);
            convertView.setTag(holder);
        } else {
            // A recycled view already holds its TextView in the tag, so findViewById is skipped.
            holder = (ViewHolder) convertView.getTag();

        }
        holder.textView.setText(getItem(position));
        return convertView;
    }
    /**
     * Caches the row's TextView between bindings.
     */
    private class ViewHolder {
        public TextView textView;
    }
}
