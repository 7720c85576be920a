/*
 * Builds the rows of a list of collected courses from an ArrayAdapter of collect results, reusing
 * row views through a view holder kept in the view's tag. Each row shows the title, the cover
 * image, the view count and a progress text chosen from the section ratios. The check mark
 * reflects each item's checked state but is visible only in edit mode, which callers switch
 * through notifyDataSetChanged(boolean).
 */
package com.ralrano.model.openclass;

import android.content.Context;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.ralrano.modules.SBCollectEntity;
import com.ralrano.phone.dayu.R;
import com.ralrano.utils.GeneralTools;
import com.ralrano.utils.MPSImageLoader;

import java.util.List;

public class SBCollectListAdapter extends ArrayAdapter<SBCollectEntity.CollectResults> {
    /**
     * Edit mode, read by getView to show or hide the check mark on every row.
     */
    private boolean isEdit = false;
    private Context mContext;
    public SBCollectListAdapter(Context context, List<SBCollectEntity.CollectResults> list) {
        super(context, 0, list);
        mContext=context;
    }

    /**
     * Sets the mode and redraws all rows, so the check marks appear or vanish together.
     */
    public void notifyDataSetChanged(boolean isEdit) {
        this.isEdit = isEdit;
        super.notifyDataSetChanged();
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        SBCollectEntity.CollectResults results = getItem(position);

        ViewHolder viewHolder = null;
        if (convertView == null) {
            viewHolder = new ViewHolder();

            convertView = View.inflate(mContext, R.layout.sb_collect_list_item, null);

            viewHolder.title = (TextView) convertView.findViewById(R.id.tv_title);
            viewHolder.course = (TextView) convertView.findViewById(R.id.tv_course);
            viewHolder.headPhoto = (ImageView) convertView.findViewById(R.id.img_icon);
            viewHolder.img_check = (ImageView) convertView.findViewById(R.id.img_check);

            viewHolder.view_count = (TextView)convertView.findViewById(R.id.tv_view_count);

            convertView.setTag(viewHolder);
        } else {
            viewHolder = (ViewHolder) convertView.getTag();
        }

        // A failure in any row is printed, and the row is returned as filled so far.
        try {

            viewHolder.title.setText(results.getName());

            String bigCover = results.getBigCover();
            // The cover is loaded over HTTP without animation when one is given; otherwise the
            // default image is set, so a recycled row does not keep an old cover.
            if (!GeneralTools.isEmpty(bigCover) && !"null".endsWith(bigCover)) {
                MPSImageLoader.showHttpImageNotAnim(bigCover, viewHolder.headPhoto);
            } else {
                viewHolder.headPhoto.setImageResource(R.drawable.image_default);
            }

            SBCollectEntity.SectionInfo section_info = results.getSectionInfo();
            // Missing section info counts as zero ratios, which selects the plain "ongoing" text.
            int all_ratio = section_info != null ? section_info.getAll_ratio() : 0;
            int last_ratio = section_info != null ? section_info.getLast_ratio() : 0;
            int order = section_info != null ? section_info.getLast_order() : 0;

            // Examples: all 0 and last 0 gives ongoing; all 96 and last 97 gives finished; all 40,
            // last 97 and order 2 gives chapter 3 finished; all 40, last 50 and order 2 gives
            // chapter 3 ongoing, since the order is shown counted from one.
            if (all_ratio == 0 && last_ratio == 0) {
                viewHolder.course.setText(ralrano.core.R.string.sb_task_ongoing);
            } else if (all_ratio >= 95 && last_ratio >= 95) {
                viewHolder.course.setText(ralrano.core.R.string.sb_task_finish);
            } else if (last_ratio >= 95) {
                viewHolder.course.setText(mContext.getString(ralrano.core.R.string.sb_task_finish_chapter, order + 1));
            } else {
                viewHolder.course.setText(mContext.getString(ralrano.core.R.string.sb_task_ongoing_chapter, order + 1));
            }

            // The checked image is set even outside edit mode, so it is already correct when edit
            // mode turns on.
            if (results.getIsCheck()) {
                viewHolder.img_check.setImageResource(R.drawable.v4_sb_check_true);
            } else {
                viewHolder.img_check.setImageResource(R.drawable.v4_sb_check_false);
            }

            if (isEdit) {
                viewHolder.img_check.setVisibility(View.VISIBLE);
            } else {
                viewHolder.img_check.setVisibility(View.GONE);
            }

            // Joined to an empty string so it becomes text; passing the int directly would select
            // setText's string-resource overload.
            viewHolder.view_count.setText(""+ results.getViewCount());


        } catch (Exception e) {
            e.printStackTrace();
        }
        return convertView;
    }

    /**
     * Caches the row's child views in its tag, so recycled rows skip findViewById.
     */
    private class ViewHolder {
        TextView title, course, view_count;
        ImageView headPhoto;
        ImageView img_check;
    }


}
