/*
 * Turns JSON record objects into list rows. Each row shows a title, a formatted start time, the
 * creator, a finished/total count, a status banner and a completion rate, and exam records also
 * show a pass rate and an average score. getView reuses recycled rows through a holder stored in
 * the view tag, so every view that varies by record has to be set again on each call. The item's
 * status picks the banner text, and child_info.child_type picks the icon, the label and which
 * extra columns are shown. Rates are rounded down, capped at 100, and shown as "<1" when above
 * zero but below one percent.
 */
package com.ralrano.adapters;

import android.content.Context;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.ralrano.phone.dayu.R;
import com.ralrano.utils.GKUtils;

import java.util.List;

import org.json.JSONObject;

public class MPSSuperRecordAdapter extends ArrayAdapter<JSONObject> {

    /**
     * Used to inflate rows, format start times and resolve label strings.
     */
    private Context mContext;

    public MPSSuperRecordAdapter(Context context, List<JSONObject> datas) {
        super(context, R.layout.v4_super_history_item, datas);
        mContext = context;
    }

    /**
     * Cached in the row's tag so the findViewById lookups run only once for each inflated row.
     */
    private class ViewHolder {
        ImageView typeIcon;
        TextView title;
        TextView time;
        TextView creator;

        TextView already1;
        TextView peoNum;// 完成人数/总人数

        TextView percent1;// 完成率
        TextView percent2;
        TextView percent3;

        /**
         * Holds the "<" placed before percent1, and tv_xiaoyu2 does the same before percent2; each
         * is visible only when its rate is above zero and below 1%.
         */
        TextView tv_xiaoyu;// <1 提示
        TextView tv_xiaoyu2;

        TextView tv_error;

        ImageView line1;
        ImageView line2;

        /**
         * per2 wraps the pass rate and per3 the average score; non-exam rows make them INVISIBLE
         * rather than GONE, so they still take their space in the row.
         */
        LinearLayout per2; //考试独有

        LinearLayout per3;

        LinearLayout error_layout;
    }

    @Override
    public View getView(final int position, View convertView,
            ViewGroup parent) {
        ViewHolder viewHolder = null;
        final JSONObject item = getItem(position);
        if (convertView == null) {
            viewHolder = new ViewHolder();
            convertView = LayoutInflater.from(
                    mContext).inflate(
                            R.layout.v4_super_history_item, null);
            viewHolder.typeIcon = (ImageView) convertView
                    .findViewById(R.id.type_icon);

            viewHolder.line1 = (ImageView) convertView
                    .findViewById(R.id.line1);
            viewHolder.line2 = (ImageView) convertView
                    .findViewById(R.id.line2);
            viewHolder.title = (TextView) convertView
                    .findViewById(R.id.tv_title);
            viewHolder.time = (TextView) convertView
                    .findViewById(R.id.tv_time);
            viewHolder.creator = (TextView) convertView
                    .findViewById(R.id.tv_creator);
            viewHolder.peoNum = (TextView) convertView
                    .findViewById(R.id.tv_hasnum);

            viewHolder.percent1 = (TextView) convertView
                    .findViewById(R.id.tv_per1);
            viewHolder.percent2 = (TextView) convertView
                    .findViewById(R.id.tv_per2);
            viewHolder.percent3 = (TextView) convertView
                    .findViewById(R.id.tv_per3);

            viewHolder.already1 = (TextView) convertView
                    .findViewById(R.id.tv_already1);

            viewHolder.tv_xiaoyu = (TextView) convertView
                    .findViewById(R.id.tv_xiaoyu1);
            viewHolder.tv_xiaoyu2 = (TextView) convertView
                    .findViewById(R.id.tv_xiaoyu2);
            viewHolder.tv_error = (TextView) convertView
                    .findViewById(R.id.tv_error);

            viewHolder.per2 = (LinearLayout) convertView
                    .findViewById(R.id.per2);
            viewHolder.per3 = (LinearLayout) convertView
                    .findViewById(R.id.per3);
            
            viewHolder.error_layout = (LinearLayout) convertView
                    .findViewById(R.id.error_layout);

            // Stores the holder so the else branch can get it back from a recycled convertView.
            convertView.setTag(viewHolder);
        } else {
            viewHolder = (ViewHolder) convertView.getTag();
        }
        
        // Status 0, 1 and 257 show the banner with the transcoding, waiting and failed text; any
        // other value hides it, which clears a banner left on a recycled row.
        int staus = item.optInt("status");
        if(staus == 0){
            viewHolder.error_layout.setVisibility(View.VISIBLE);
            viewHolder.tv_error.setText(ralrano.core.R.string.admin_record_tip_transcoding);
        }else if(staus == 1){
            viewHolder.error_layout.setVisibility(View.VISIBLE);
            viewHolder.tv_error.setText(ralrano.core.R.string.admin_record_tip_waiting);
        }else if(staus == 257){
            viewHolder.error_layout.setVisibility(View.VISIBLE);
            viewHolder.tv_error.setText(ralrano.core.R.string.admin_record_tip_failed);
        }else{
            viewHolder.error_layout.setVisibility(View.GONE);
        }

        viewHolder.title.setText(item.optString("name"));
        viewHolder.time.setText(GKUtils.getFormatDate(mContext, item
                .optString("start_time")));
        // extra and child_info are expected on every item, because optJSONObject returns null for
        // a missing key and the calls below would then throw.
        JSONObject extra = item.optJSONObject("extra");
        viewHolder.peoNum.setText(extra.optString("finish") + "/" + extra.optString("total"));

        JSONObject childInfo = item.optJSONObject("child_info");
        String child_type = childInfo.optString("child_type");
        viewHolder.creator.setText(item.optString("creater"));

        // Set on every bind; the rate logic below only toggles visibility.
        viewHolder.tv_xiaoyu.setText("<");
        viewHolder.tv_xiaoyu2.setText("<");

        // Exam records show all three columns and both divider lines; every other type goes to the
        // else branch.
        if ("newexam".equals(child_type)) {
            //考试
            viewHolder.typeIcon
                    .setImageResource(R.drawable.ic_v4_super_record_test);
            viewHolder.already1.setText(mContext.getString(ralrano.core.R.string.super_record_finished));
            viewHolder.percent3.setText(extra.optString("aver_score"));
            viewHolder.per2.setVisibility(View.VISIBLE);
            viewHolder.per3.setVisibility(View.VISIBLE);

            viewHolder.line1.setVisibility(View.VISIBLE);
            viewHolder.line2.setVisibility(View.VISIBLE);

            // optInt gives 0 for missing keys, so an absent finish or exam_passed takes the "0"
            // path.
            int finish = extra.optInt("finish");
            int total = extra.optInt("total");
            int exam_passed = extra.optInt("exam_passed");
            int exam_total = extra.optInt("exam_total");

            // 完成率
            if (finish == 0) {
                viewHolder.percent1.setText("0");
                viewHolder.tv_xiaoyu.setVisibility(View.GONE);
            } else {
                // Example: finish 37, total 40 gives 92.5, shown as "92"; finish 3, total 400
                // gives 0.75, shown as "<1". If total is 0 while finish is not, the float division
                // gives Infinity, which is above 100 and shows "100".
                float pre = ((float) finish / (float) total) * 100;
                if (pre >= 1) {
                    viewHolder.tv_xiaoyu.setVisibility(View.GONE);
                    if (pre > 100) {
                        viewHolder.percent1.setText("100");
                    } else {
                        viewHolder.percent1.setText((int) pre + "");
                    }
                } else {
                    viewHolder.tv_xiaoyu.setVisibility(View.VISIBLE);
                    viewHolder.percent1.setText("1");
                }
            }

            // 及格率
            if (exam_passed == 0) {
                viewHolder.percent2.setText("0");
                viewHolder.tv_xiaoyu2.setVisibility(View.GONE);
            } else {
                // Applies the same rounding, cap and "<1" rule to exam_passed over exam_total.
                float pre = ((float) exam_passed / (float) exam_total) * 100;
                if (pre >= 1) {
                    viewHolder.tv_xiaoyu2.setVisibility(View.GONE);
                    if (pre > 100) {
                        viewHolder.percent2.setText("100");
                    } else {
                        viewHolder.percent2.setText((int) pre + "");
                    }
                } else {
                    viewHolder.tv_xiaoyu2.setVisibility(View.VISIBLE);
                    viewHolder.percent2.setText("1");
                }
            }

        } else {
            // Hides the exam-only columns and lines that a recycled exam row may still show.
            viewHolder.per2.setVisibility(View.INVISIBLE);
            viewHolder.per3.setVisibility(View.INVISIBLE);
            
            viewHolder.line1.setVisibility(View.INVISIBLE);
            viewHolder.line2.setVisibility(View.INVISIBLE);

            // Uses the same completion-rate rule as the exam branch; total is read only when
            // finish is non-zero.
            int finish = extra.optInt("finish");
            if (finish == 0) {
                viewHolder.percent1.setText("0");
                viewHolder.tv_xiaoyu.setVisibility(View.GONE);
            } else {
                int total = extra.optInt("total");
                float pre = ((float) finish / (float) total) * 100;
                if (pre >= 1) {
                    viewHolder.tv_xiaoyu.setVisibility(View.GONE);
                    if (pre > 100) {
                        viewHolder.percent1.setText("100");
                    } else {
                        viewHolder.percent1.setText((int) pre + "");
                    }
                } else {
                    viewHolder.tv_xiaoyu.setVisibility(View.VISIBLE);
                    viewHolder.percent1.setText("1");
                }
            }

            // Picks the icon and label by type: mobiletask, survey, course and an empty type use
            // the "finished" string, lightapp uses "read", and notice has its own string.
            if ("mobiletask".equals(child_type)) {
                // 随堂测
                viewHolder.typeIcon
                        .setImageResource(R.drawable.ic_v4_super_record_mobile);
                viewHolder.already1.setText(mContext.getString(ralrano.core.R.string.super_record_finished));
            } else if ("lightapp".equals(child_type)) {
                // 轻应用
                viewHolder.already1.setText(mContext.getString(ralrano.core.R.string.super_record_read));
                viewHolder.typeIcon
                        .setImageResource(R.drawable.ic_v4_record_light_app);
            } else if ("notice".equals(child_type)) {
                // 通知
                viewHolder.already1.setText(mContext.getString(ralrano.core.R.string.super_record_notice_pass));
                viewHolder.typeIcon
                        .setImageResource(R.drawable.ic_v4_super_record_notice);
            } else if ("survey".equals(child_type)) {
                // 调查问卷
                viewHolder.already1.setText(mContext.getString(ralrano.core.R.string.super_record_finished));
                viewHolder.typeIcon
                        .setImageResource(R.drawable.ic_v4_super_record_servey);
            } else if ("course".equals(child_type)) {
                // 课程
                viewHolder.already1.setText(mContext.getString(ralrano.core.R.string.super_record_finished));
                viewHolder.typeIcon
                        .setImageResource(R.drawable.ic_v4_super_record_course);
            } else if (TextUtils.isEmpty(child_type)) {
                // 不分类
                viewHolder.already1.setText(mContext.getString(ralrano.core.R.string.super_record_finished));
                viewHolder.typeIcon
                        .setImageResource(R.drawable.ic_v4_super_record_all);
            }
        }

        return convertView;
    }

}
