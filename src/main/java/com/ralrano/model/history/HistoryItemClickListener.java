/*
 * Handles a tap on one child of an expired task group, taking the child at mChildPos from the
 * group's content array and dispatching on its type. Attempted exams open a score dialog whose
 * second button starts answer review, surveys open the review page directly, apply and live-course
 * children open their own pages, and notices are fetched first and then opened read-only. Exams
 * never attempted and unknown types show a one-button alert instead. The request helper comes from
 * the caller, and cancelling the wait dialog cancels its requests.
 */
package com.ralrano.model.history;

import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;

import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.ralrano.model.applysystem.TaskAttendPager;
import com.ralrano.model.exam.MPSExamAndSurveyPager;
import com.ralrano.model.livecourse.CoursVideoPager;
import com.ralrano.model.notice.ActionNoticePager;
import com.ralrano.oem.controller.AppConfig;
import com.ralrano.oem.controller.AppHttpUrls;
import com.ralrano.utils.GKUtils;
import com.ralrano.utils.GeneralTools;
import com.ralrano.utils.LogicUtils;
import com.ralrano.utils.VolleyRequestHelper;

import ralrano.core.R;
import ralrano.core.component.MPSAlert1BDialog;
import ralrano.core.component.MPSAlert2BDialog;
import ralrano.core.component.MPSAlertInterface;
import ralrano.core.component.MPSWaitDialog;

import org.json.JSONObject;

/**
 * 点击已过期任务的子项：只能查看，不能再做(考试看成绩和答案，问卷和通知只读，报名看记录，直播看回放)
 */
public final class HistoryItemClickListener implements View.OnClickListener {
    private Context mContext;
    /**
     * The task group: its id serves as the task root id and its content array holds the children.
     */
    private JSONObject mGroupJsonObj;
    /**
     * Index of the tapped child within the group's content array.
     */
    private int mChildPos;
    private VolleyRequestHelper mRequestHelper;
    private MPSWaitDialog mDialog;

    public HistoryItemClickListener(Context context, JSONObject groupJsonObj, int childPos, VolleyRequestHelper requestHelper) {
        mContext = context;
        mGroupJsonObj = groupJsonObj;
        mChildPos = childPos;
        mRequestHelper = requestHelper;
        // Cancelling the wait dialog cancels requests on the shared helper, which stops a pending
        // notice fetch.
        mDialog = new MPSWaitDialog(context, R.string.aq_wait_msg, true, new MPSWaitDialog.OnDialogCancelListener() {
            @Override
            public void onCancel() {
                mRequestHelper.cancelRequest();
            }
        });
    }

    @Override
    public void onClick(View v) {
        // When the utility reports a fast repeat tap, the tap is ignored so a page is not opened
        // twice.
        if (GKUtils.isFastDoubleClick()) {
            return;
        }
        // Any exception while reading the group or starting a page is printed, and the tap does
        // nothing more.
        try {
            final String taskRootId = mGroupJsonObj.optString("id");
            final JSONObject jsonObj = mGroupJsonObj.optJSONArray("content").optJSONObject(mChildPos);
            final JSONObject content = jsonObj.optJSONObject("content");
            String type = jsonObj.optString("type");
            Bundle bundle = new Bundle();
            if ("exam".equals(type)) {
                // An exam counts as attempted if it is passed or has an exam_result id; only
                // attempted exams reach the score dialog.
                if (!content.optBoolean("is_passed") && GeneralTools.isEmpty(content.optString("exam_result"))) {
                    // 没参加过的考试
                    showAlert(mContext.getString(R.string.test_task_expired), mContext.getString(R.string.test_task_expired_reason));
                    return;
                }
                String msg = mContext.getString(R.string.task_exam_tip_pass_score, content.optInt("passmark"));
                // The score line is appended only when show_score is set; e.g. passmark 60 and
                // score 72 give the pass-score line followed by the score line.
                if (content.optBoolean("show_score")) {
                    msg += "\n" + mContext.getString(R.string.task_exam_socre_new, content.optInt("score"));
                }
                MPSAlert2BDialog.Builder builder = new MPSAlert2BDialog.Builder(mContext);
                builder.setTitle(R.string.test_task_expired);
                builder.setMessage(msg);
                builder.setOnPositiveClickListener(R.string.dialog_btn_confirm, null);
                builder.setOnNegativeClickListener(R.string.test_result_answer, new MPSAlertInterface.NegativeClickListener() {
                    @Override
                    public void onNegativeClick(Dialog dialog) {
                        dialog.dismiss();
                        // Review opens only from the dialog's second button, passing the group id
                        // as single_task_id and the attempt's exam_result as result.
                        Intent intent = new Intent(mContext, MPSExamAndSurveyPager.class);
                        Bundle args = new Bundle();
                        args.putString("single_task_id", taskRootId);
                        args.putString("data_id", content.optString("id"));
                        args.putString("result", content.optString("exam_result"));
                        args.putInt("exam_filter_type", 2);
                        args.putBoolean("exam_filter_is_show_answer", content.optBoolean("show_answer"));
                        intent.putExtras(args);
                        mContext.startActivity(intent);
                    }
                });
                builder.create().show();
            } else if ("survey".equals(type)) {
                // 只看问卷
                Intent intent = new Intent(mContext, MPSExamAndSurveyPager.class);
                // Surveys go straight to the pager with filter type 3 and the survey_result id,
                // with no dialog first.
                bundle.putString("single_task_id", taskRootId);
                bundle.putString("data_id", content.optString("id"));
                bundle.putString("result", content.optString("survey_result"));
                bundle.putInt("exam_filter_type", 3);
                intent.putExtras(bundle);
                mContext.startActivity(intent);
            } else if ("notice".equals(type)) {
                openNotice(taskRootId, jsonObj);
            } else if ("applysystem".equals(type)) {
                Intent intent = new Intent(mContext, TaskAttendPager.class);
                // apply_from_history is set to true here; the child's own id is sent as task_id
                // and the group id as task_root_id.
                bundle.putBoolean("apply_from_history", true);
                bundle.putString("task_id", jsonObj.optString("id"));
                bundle.putString("task_root_id", taskRootId);
                bundle.putString("apply_system_id", content.optString("id"));
                intent.putExtras(bundle);
                mContext.startActivity(intent);
            } else if ("livecourse".equals(type)) {
                Intent intent = new Intent(mContext, CoursVideoPager.class);
                bundle.putString("task_id", jsonObj.optString("id"));
                bundle.putString("live_course_id", content.optString("id"));
                bundle.putString("task_root_id", taskRootId);
                intent.putExtras(bundle);
                mContext.startActivity(intent);
            } else {
                // 直播已结束
                showAlert(mContext.getString(R.string.dialog_general_title), mContext.getString(R.string.task_has_invalid));
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /** 获取通知后以只读方式打开 */
    private void openNotice(final String taskRootId, final JSONObject jsonObj) {
        // Fetches the notice by id with the group's task as a query parameter, then passes the raw
        // reply, the child's ids and its ratio to the notice page with editing turned off.
        mDialog.show();
        final String task = mGroupJsonObj.optString("task");
        final String noticeId = jsonObj.optJSONObject("content").optString("id");
        Response.Listener<JSONObject> success = new Response.Listener<JSONObject>() {
            @Override
            public void onResponse(JSONObject response) {
                mDialog.dismiss();
                // A null reply only dismisses the dialog, with no page and no message.
                if (response != null) {
                    Intent intent = new Intent(mContext, ActionNoticePager.class);
                    Bundle bundle = new Bundle();
                    bundle.putBoolean("notice_editable", false);
                    bundle.putString("notice_entity", response.toString());
                    bundle.putString("notice_result", jsonObj.optJSONObject("content").optString("notice_result"));
                    bundle.putString("notice_id", noticeId);
                    bundle.putString("notice_task", task);
                    // The child's own id goes in as notice_submit_ratio_id, while the group id
                    // fills both task_id and task_root_id.
                    bundle.putString("notice_submit_ratio_id", jsonObj.optString("id"));
                    bundle.putString("task_id", taskRootId);
                    bundle.putInt("ratio", jsonObj.optInt("ratio"));
                    bundle.putString("task_root_id", taskRootId);
                    intent.putExtras(bundle);
                    mContext.startActivity(intent);
                }
            }
        };
        Response.ErrorListener error = new Response.ErrorListener() {
            @Override
            public void onErrorResponse(VolleyError error) {
                mDialog.dismiss();
                if (error != null && error.networkResponse != null) {
                    int statusCode = error.networkResponse.statusCode;
                    // 401 or 403 defer to the token-expiry alert and 404 shows the deleted-notice
                    // message; every other failure, including one without a network response,
                    // shows the generic load error.
                    if (statusCode == 401 || statusCode == 403) {
                        LogicUtils.getInstance().showAlertAfterTokenExpired(mContext);
                        return;
                    } else if (statusCode == 404) {
                        showAlert(mContext.getString(R.string.dialog_general_title), mContext.getString(R.string.act_notice_has_deleted));
                        return;
                    }
                }
                showAlert(mContext.getString(R.string.dialog_general_title), mContext.getString(R.string.common_get_data_failed));
            }
        };
        String url = AppConfig.getHost() + AppHttpUrls.URL_ACTION_NOTICE + noticeId + "/?task=" + task;
        // Uses the same 180-second timeout as the exam requests.
        mRequestHelper.getJSONObject4Get(url, 180000, true, success, error);
    }

    private void showAlert(String title, String msg) {
        // One-button alert whose confirm button gets a null click listener.
        MPSAlert1BDialog.Builder builder = new MPSAlert1BDialog.Builder(mContext);
        builder.setTitle(title);
        builder.setMessage(msg);
        builder.setOnPositiveClickListener(R.string.dialog_btn_confirm, null);
        builder.create().show();
    }
}
