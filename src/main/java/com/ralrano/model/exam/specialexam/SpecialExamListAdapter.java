/*
 * Adapts the activity's list of exam-task JSON objects into rows. Each row reads the nested
 * exam_task_info object and shows the task name, the exam name, and the begin and end times
 * formatted by GKUtils.getFormatDate, each time followed by a suffix. Row views are reused through
 * a ViewHolder kept in the view's tag.
 */
package com.ralrano.model.exam.specialexam;

import android.content.Context;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.TextView;

import com.ralrano.phone.dayu.R;
import com.ralrano.utils.GKUtils;

import java.util.List;

import org.json.JSONObject;

public class SpecialExamListAdapter extends ArrayAdapter<JSONObject> {
    private Context mContext;

    public SpecialExamListAdapter(Context context, List<JSONObject> objects) {
        // The resource id is 0 because getView is overridden and inflates its own layout, so
        // ArrayAdapter's default row creation is never used.
        super(context, 0 , objects);
        mContext = context;
    }

    @Override
    public View getView (int position, View convertView, ViewGroup parent) {
        final JSONObject jsonObj = getItem(position);
        ViewHolder viewHolder;
        // A new row inflates the layout once and caches its four TextViews in the tag. A recycled
        // row takes them back from the tag without looking them up again.
        if (convertView == null) {
            viewHolder = new ViewHolder();
            convertView = View.inflate(mContext, R.layout.v5_special_exam_list_item, null);
            viewHolder.task_name = (TextView) convertView.findViewById(R.id.exam_task_title);
            viewHolder.exam_name = (TextView) convertView.findViewById(R.id.exam_name);
            viewHolder.start_time = (TextView) convertView.findViewById(R.id.exam_start_time);
            viewHolder.exprice_time = (TextView) convertView.findViewById(R.id.exam_expired_time);
            convertView.setTag(viewHolder);
        } else {
            viewHolder = (ViewHolder) convertView.getTag();
        }

        if (jsonObj != null) {
            // If "exam_task_info" is absent, task_info is null and the exception is caught here.
            // The row then shows empty text instead of whatever the recycled view held.
            viewHolder.task_name.setText("");
            viewHolder.exam_name.setText("");
            viewHolder.start_time.setText("");
            viewHolder.exprice_time.setText("");
            try {
                JSONObject task_info = jsonObj.optJSONObject("exam_task_info");
                viewHolder.task_name.setText(task_info.optString("name"));
                viewHolder.exam_name.setText(task_info.optString("exam_name"));
                // Both times are read as strings. The begin time gets "开考" appended, and the end
                // time gets a string resource appended.
                String formatDate = GKUtils.getFormatDate(mContext, task_info.optString("exam_begin_time"));
                String formatDate2 = GKUtils.getFormatDate(mContext, task_info.optString("exam_end_time"));
                viewHolder.start_time.setText(formatDate + "开考");
                viewHolder.exprice_time.setText(formatDate2 + mContext.getString(ralrano.core.R.string.learn_record_course_expried));

            } catch (Exception e) {
                e.printStackTrace();
            }
        }
        return convertView;
    }

    /**
     * Holds the row's four TextViews so that a recycled view is not searched again.
     */
    private class ViewHolder {
        TextView task_name;
        TextView exam_name;
        TextView start_time;
        TextView exprice_time;
    }
}
