/*
 * Binds NewsEntity items to list rows showing the cover, title, abstract, category and browse,
 * praise and comment counts. Each row's lookups are cached in a ViewHolder stored in the view tag.
 * An entity with an empty name is drawn as an invisible row that keeps its space.
 */
package com.ralrano.model.news;

import android.app.Activity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.ralrano.modules.NewsEntity;
import com.ralrano.phone.dayu.R;
import com.ralrano.utils.GeneralTools;
import com.ralrano.utils.MPSImageLoader;

import java.util.List;

/**
 * 资讯列表适配器：封面、标题、摘要、分类和阅读/点赞/评论数；不可评论的资讯不显示点赞和评论数。
 * 列表用来占位的空资讯（没有标题）显示为空行
 */
public class NewsListAdapter extends ArrayAdapter<NewsEntity> {

    private Activity mContext;

    public NewsListAdapter(Activity context, List<NewsEntity> list) {
        super(context, 0, list);
        mContext = context;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        ViewHolder holder;
        // The holder is built once per inflated row and kept in the tag, so recycled rows skip the
        // findViewById calls.
        if (convertView == null) {
            holder = new ViewHolder();
            convertView = View.inflate(mContext, R.layout.v4_news_list_item, null);
            holder.cover = (ImageView) convertView.findViewById(R.id.news_item_cover);
            holder.title = (TextView) convertView.findViewById(R.id.news_item_title);
            holder.summary = (TextView) convertView.findViewById(R.id.news_item_abstract);
            holder.label = (TextView) convertView.findViewById(R.id.news_item_label);
            holder.browseCount = (TextView) convertView.findViewById(R.id.news_item_browse_count);
            holder.praiseCount = (TextView) convertView.findViewById(R.id.news_item_praise_count);
            holder.commentCount = (TextView) convertView.findViewById(R.id.news_item_comment_count);
            convertView.setTag(holder);
        } else {
            holder = (ViewHolder) convertView.getTag();
        }

        NewsEntity entity = getItem(position);
        if (GeneralTools.isEmpty(entity.getName())) {
            // INVISIBLE rather than GONE keeps the row's height, and the early return skips
            // binding for the blank entry.
            convertView.setVisibility(View.INVISIBLE);
            return convertView;
        }
        // Must be reset on each bind, because a recycled row may have been hidden by a blank
        // entry.
        convertView.setVisibility(View.VISIBLE);
        holder.title.setText(entity.getName());
        holder.summary.setText(entity.getNewsAbstract());
        holder.label.setText(entity.getCategoryName());
        holder.browseCount.setText(mContext.getString(R.string.news_browse_count, entity.getBrowseCount()));
        holder.praiseCount.setText(mContext.getString(R.string.news_praise_count, entity.getPraiseCount()));
        holder.commentCount.setText(mContext.getString(R.string.news_comment_count, entity.getCommentCount()));
        // The praise and comment counts appear only for commentable news; the browse count is
        // always shown.
        int visibility = entity.isComment() ? View.VISIBLE : View.GONE;
        holder.praiseCount.setVisibility(visibility);
        holder.commentCount.setVisibility(visibility);
        String cover = entity.getBigCover();
        // An empty or "null" cover shows the default image, which also replaces any image left on
        // a recycled row.
        if (!GeneralTools.isEmpty(cover) && !"null".equals(cover)) {
            MPSImageLoader.showHttpImageNotAnim(cover, holder.cover);
        } else {
            holder.cover.setImageResource(R.drawable.image_default);
        }
        return convertView;
    }

    private class ViewHolder {
        ImageView cover;
        TextView title, summary, label, browseCount, praiseCount, commentCount;
    }
}
