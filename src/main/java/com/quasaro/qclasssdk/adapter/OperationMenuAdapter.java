/*
 * Backs a list of the host's member operations with a plain centered text row per entry.
 */
package com.quasaro.qclasssdk.adapter;

import android.content.Context;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

/**
 * The host's operations on one member: the first count entries of items, one row each.
 */
public class OperationMenuAdapter extends BaseAdapter {
    private Context mContext;
    private String[] mItems;
    /**
     * Rows shown, set apart from the array so a caller can show only a prefix: items of four with
     * count 2 shows the first two; count must not exceed items.length, as getItem and getView
     * index the array.
     */
    private int mCount;

    public OperationMenuAdapter(Context context, String[] items, int count) {
        mContext = context;
        mItems = items;
        mCount = count;
    }

    @Override
    public int getCount() {
        return mCount;
    }

    @Override
    public Object getItem(int position) {
        return mItems[position];
    }

    @Override
    public long getItemId(int position) {
        return position;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        // convertView is ignored, so each call builds a new TextView.
        TextView textView = new TextView(mContext);
        textView.setTextSize(16);
        textView.setGravity(Gravity.CENTER);
        textView.setPadding(10, 20, 10, 20);
        textView.setText(mItems[position]);
        return textView;
    }
}
