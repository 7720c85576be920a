/*
 * Fills a list or grid with emoji images, one ImageView per entry. Each entry is a map whose
 * "image" value is a drawable resource id, and the adapter holds a reference to the caller's list
 * rather than a copy.
 */
package com.quasaro.qclasssdk.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;

import com.quasaro.qclasssdk.R;

import java.util.List;
import java.util.Map;

public class EmojiAdapter extends BaseAdapter {
    private Context mContext;
    private List<Map<String,Object>> mEmojiLists;

    public EmojiAdapter(Context context,List<Map<String,Object>> emojiLists) {
        super();
        mContext = context;
        mEmojiLists = emojiLists;
    }

    @Override
    public int getCount() {
        return mEmojiLists != null ? mEmojiLists.size():0;
    }

    @Override
    public Object getItem(int position) {
        // Positions carry no item object or stable id, so callers must read entries from their own
        // list.
        return null;
    }

    @Override
    public long getItemId(int position) {
        return 0;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        ViewHolder holder;
        // The holder is created and tagged only for a new view; recycled views return the same
        // holder from getTag.
        if(convertView == null){
            convertView = LayoutInflater.from(mContext).inflate(R.layout.item_emoji,null);
            holder = new ViewHolder();
            holder.ivItemEmoji = (ImageView) convertView.findViewById(R.id.iv_item_emoji);
            convertView.setTag(holder);
        }
        holder = (ViewHolder) convertView.getTag();
        // Each map must hold an Integer under "image"; any other type fails the cast, and a
        // missing value fails when it is unboxed.
        holder.ivItemEmoji.setImageResource((Integer) mEmojiLists.get(position).get("image"));
        return convertView;
    }

    class ViewHolder{
        ImageView ivItemEmoji;
    }
}
