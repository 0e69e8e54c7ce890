/*
 * Runs off the main thread and turns the "replys" array of a comments reply into a list of
 * CommentsItem objects for the handler. The list goes in the message bundle under "data_comment",
 * and arg1 holds the number of replies. The message's what field keeps its default of 0, the same
 * value the listener sends for an error, so only the bundle and arg1 tell the two apart. Any
 * exception, such as a missing key or a wrong type, is only printed, and the handler then gets no
 * message.
 */
package com.Calridex.Util;

import android.os.Bundle;
import android.os.Handler;
import android.os.Message;

import com.Calridex.app.item.CommentsItem;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONObject;

class CommentsParseTask implements Runnable {
    private final CommentsListener outer;
    private final JSONObject jsonObject;
    private final Handler handler;

    CommentsParseTask(CommentsListener outer, JSONObject jsonObject, Handler handler) {
        this.outer = outer;
        this.jsonObject = jsonObject;
        this.handler = handler;
    }

    @Override
    public void run() {
        List<CommentsItem> list = new ArrayList<CommentsItem>();
        try {
            String jsonText = jsonObject.toString();
            jsonText = new String(jsonText.getBytes("utf-8"), "utf-8");
            // Parses a new JSONObject from the text, so the loop reads its own copy rather than
            // the object Volley delivered.
            JSONObject jsonObj = new JSONObject(jsonText);
            JSONArray array = jsonObj.getJSONArray("replys");
            for (int i = 0; i < array.length(); i++) {
                JSONObject jo = array.getJSONObject(i);
                CommentsItem item = new CommentsItem();
                item.setAvatarUrl(jo.getString("avatar"));
                // Read with getInt, so a create_at that cannot be turned into a number throws, and
                // the whole batch is dropped, not just this item.
                item.setCreateTime(jo.getInt("create_at"));
                item.setID(jo.getString("_id"));
                item.setNick(jo.getString("nick"));
                item.setUserID(jo.getString("userid"));
                item.setText(jo.getString("content"));
                list.add(item);
            }
            Message message = new Message();
            Bundle bundle = new Bundle();
            // The cast holds because the list is an ArrayList, which implements Serializable.
            bundle.putSerializable("data_comment", (Serializable) list);
            // An empty "replys" array still sends a message, with an empty list and arg1 equal to
            // 0.
            message.arg1 = array.length();
            message.setData(bundle);
            handler.sendMessage(message);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }
}
