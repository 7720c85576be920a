/*
 * Supplies a ViewPager with one page per NewsEntity, each showing the entity's big cover image.
 * Tapping a page passes that page's entity to the optional listener. The list is kept by
 * reference, so the owner changes it and then calls notifyDataSetChanged.
 */
package com.ralrano.model.news;

import android.app.Activity;
import android.support.v4.view.PagerAdapter;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;

import com.ralrano.modules.NewsEntity;
import com.ralrano.phone.dayu.R;
import com.ralrano.utils.MPSImageLoader;

import java.util.List;

/**
 * 头条轮播图适配器：每页显示一条头条新闻的封面，点击交给OnHeadItemClickListener
 */
public class NewsHeaderAdapter extends PagerAdapter {

    public interface OnHeadItemClickListener {
        void onHeadItemClick(NewsEntity entity);
    }

    private Activity mContext;
    private List<NewsEntity> mDatas;
    private OnHeadItemClickListener mListener;

    public NewsHeaderAdapter(Activity context, List<NewsEntity> datas, OnHeadItemClickListener listener) {
        mContext = context;
        mDatas = datas;
        mListener = listener;
    }

    @Override
    public int getCount() {
        // A null list counts as zero pages.
        return mDatas == null ? 0 : mDatas.size();
    }

    @Override
    public boolean isViewFromObject(View view, Object object) {
        return view == object;
    }

    // 数据源整体替换后让所有页面重建
    @Override
    public int getItemPosition(Object object) {
        // Returning POSITION_NONE for every object makes the pager destroy and re-instantiate each
        // page on notifyDataSetChanged.
        return POSITION_NONE;
    }

    @Override
    public Object instantiateItem(ViewGroup container, int position) {
        // The entity is final so the click listener captures this page's own item.
        final NewsEntity entity = mDatas.get(position);
        View view = View.inflate(mContext, R.layout.v4_news_header_item, null);
        ImageView cover = (ImageView) view.findViewById(R.id.header_item_cover);
        MPSImageLoader.showHttpImage(entity.getBigCover(), cover);
        view.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (mListener != null) {
                    mListener.onHeadItemClick(entity);
                }
            }
        });
        // The page must be attached to the container here; the returned view is also the key that
        // destroyItem later removes.
        container.addView(view);
        return view;
    }

    @Override
    public void destroyItem(ViewGroup container, int position, Object object) {
        container.removeView((View) object);
    }
}
