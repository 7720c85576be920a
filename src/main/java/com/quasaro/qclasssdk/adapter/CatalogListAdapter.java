/*
 * Shows each catalog entry's file name as a plain text row in a list, and reports zero rows when
 * the list is null.
 */
package com.quasaro.qclasssdk.adapter;

import android.content.Context;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import com.obnelor.graffitiview.bean.CatalogBean;

import java.util.List;

 public class CatalogListAdapter extends BaseAdapter{
        private Context mContext;
        private List<CatalogBean> mCatalogLists;

        /**
         * The list is kept by reference, not copied; later changes to it show once
         * notifyDataSetChanged is called.
         */
        public CatalogListAdapter(Context mContext,List<CatalogBean> catalogBeanList) {
            this.mContext = mContext;
            this.mCatalogLists = catalogBeanList;
        }

    @Override
    public int getCount() {
        return mCatalogLists!=null?mCatalogLists.size():0;
    }

    @Override
    public Object getItem(int i) {
        // Returns null rather than the bean, so code that needs an entry reads it from the list it
        // passed in.
        return null;
    }

    @Override
    public long getItemId(int i) {
        // Every row reports id 0, so ids cannot tell rows apart.
        return 0;
    }

    @Override
    public View getView(int i, View view, ViewGroup viewGroup) {
        // A new TextView is built for every row; the recycled view is not reused.
        TextView textView = new TextView(mContext);
        // Size 18 is in scaled pixels, the TextView default unit; padding is 5 pixels on every
        // side.
        textView.setTextSize(18);
        textView.setGravity(Gravity.CENTER_VERTICAL);
        textView.setPadding(5,5,5,5);
        //每个item的值
        textView.setText(mCatalogLists.get(i).getFileName());
        return textView;
    }
}
