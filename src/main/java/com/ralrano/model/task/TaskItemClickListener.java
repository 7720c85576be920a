/*
 * Handles a tap on one item of a task group. It reads the group JSON and the item at mChildPos,
 * and it can block the tap when an earlier item in an ordered group is unfinished. It then
 * branches on the item's "type" field. Exam items pass through a chain of checks (refresh in
 * progress, already passed, under review, expired, no attempts left) that ends in a result dialog,
 * an answer fetch through checkExamAnswerData, or the prompt from showExamStartDialog; an unpassed
 * exam with attempts left first re-fetches the plan from the server. Survey, apply-system and
 * live-course items open their pagers at once, while notice and newlivecourse items first load
 * data over the network through the shared mRequestHelper, with the single wait dialog mDialog
 * shown before a request and dismissed in its callbacks.
 */
package com.ralrano.model.task;

import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.text.TextUtils;
import android.util.Log;
import android.view.View;
import android.widget.Toast;

import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.ralrano.model.applysystem.TaskAttendPager;
import com.ralrano.model.exam.MPSExamAndSurveyPager;
import com.ralrano.model.livecourse.CoursVideoPager;
import com.ralrano.model.notice.ActionNoticePager;
import com.ralrano.modules.NoticeEntityNew;
import com.ralrano.oem.controller.AppConfig;
import com.ralrano.oem.controller.AppHttpUrls;
import com.ralrano.utils.AlertHelper;
import com.ralrano.utils.GKUtils;
import com.ralrano.utils.GeneralTools;
import com.ralrano.utils.JSONDataConverter;
import com.ralrano.utils.LogicUtils;
import com.ralrano.utils.Preferences;
import com.ralrano.utils.VolleyRequestHelper;
import com.google.gson.Gson;
import com.obnelor.talklive.easylive.config.HostSetting;
import com.quasaro.qclasssdk.activity.ClassroomActivity;

import ralrano.core.R;
import ralrano.core.component.MPSAlert1BDialog;
import ralrano.core.component.MPSAlert2BDialog;
import ralrano.core.component.MPSAlertInterface;
import ralrano.core.component.MPSWaitDialog;

import java.util.HashMap;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * 点击任务
 */
public final class TaskItemClickListener implements View.OnClickListener {
    /**
     * Context used for every string lookup, dialog, toast and startActivity call. It is captured
     * at construction and also used inside the asynchronous request callbacks, so it must still be
     * usable when a response arrives.
     */
    private Context mContext;
    /**
     * Id of the whole task. It is compared with MPSTaskFragment.mRefreshingTaskId, built into the
     * ongoing-plan URL, and forwarded to the opened pagers as single_task_id, task_id or
     * task_root_id. A null value throws at the equals call in the exam branch, and the outer catch
     * in onClick swallows it.
     */
    private String mTaskRootId;
    /**
     * Forwarded unchanged to the pagers, as fire_task or task_is_fire depending on the target. No
     * decision in this class reads it.
     */
    private boolean mIsFireTask;
    /**
     * The group JSON. Its "content" array holds the items, and order_control, status, task and
     * expired_time are also read from it. This class only reads it and never writes to it.
     */
    private JSONObject mGroupJsonObj;
    /**
     * Index of the tapped item in the group's content array. A value of 0 means the item has no
     * predecessor, so the order check is skipped. The same index also picks the item out of the
     * refreshed plan response.
     */
    private int mChildPos;
    /**
     * Shared helper that sends every request in this class. Its cancelRequest is called when the
     * wait dialog is cancelled.
     */
    private VolleyRequestHelper mRequestHelper;
    /**
     * One wait dialog is shared by all requests of this listener. Each flow shows it before
     * sending and dismisses it in the callbacks that end that flow.
     */
    private MPSWaitDialog mDialog;

    /**
     * Stores the arguments without checking them. A null context, group or root id only surfaces
     * later as an exception inside onClick, where the outer catch prints it.
     */
    public TaskItemClickListener(Context context, String taskRootId, boolean isFireTask, JSONObject groupJsonObj, int childPos, VolleyRequestHelper requestHelper) {
        mContext = context;
        mTaskRootId = taskRootId;
        mIsFireTask = isFireTask;
        mGroupJsonObj = groupJsonObj;
        mChildPos = childPos;
        mRequestHelper = requestHelper;
        // The wait dialog is built once per listener rather than once per request. Its cancel
        // callback cancels through the shared helper, so cancelling the dialog also drops
        // whichever request is in flight.
        this.mDialog = new MPSWaitDialog(context, R.string.aq_wait_msg, true, new MPSWaitDialog.OnDialogCancelListener() {

            @Override
            public void onCancel() {
                mRequestHelper.cancelRequest();
            }
        });


    }

    /**
     * Entry point for the tap. Everything up to sending a request runs synchronously on the
     * calling thread. Any exception thrown on that path, for example a NullPointerException when
     * an item has no "content" object, is caught by the outer catch and printed, and the tap then
     * simply does nothing. Exceptions thrown later inside request callbacks are outside this try.
     */
    @Override
    public void onClick(View v) {
        // When GKUtils.isFastDoubleClick reports a repeated tap, the method returns before any
        // dialog is built or any request is sent.
        if (GKUtils.isFastDoubleClick()) {
            return;
        }
        try {
            // optBoolean and optInt return false and 0 for missing keys. A group without
            // order_control therefore never enforces item order, and a group without status reads
            // as status 0.
            boolean sectionOrder = mGroupJsonObj.optBoolean("order_control");
            int task_status = mGroupJsonObj.optInt("status");

            // The previous item is checked only when all of these hold: order_control is true, the
            // item is not the first (mChildPos > 0), and the group status is neither 3 nor 4.
            // Example: order_control true, mChildPos 2 and group status 1 lead to item 1 being
            // inspected. Group status 3 skips the check regardless of position.
            if (!(!sectionOrder || mChildPos <= 0 || task_status == 3 || task_status == 4)) {
                // The index mChildPos - 1 is at least 0 here because the condition above required
                // mChildPos > 0. A missing previous item yields null, and the next line then
                // throws into the outer catch.
                JSONObject preObj = mGroupJsonObj.optJSONArray("content").optJSONObject(mChildPos - 1);
                int status = preObj.optInt("status");
                String message = mContext.getString(R.string.task_control_ture_worn);
                String title = null;
                // Course items keep their title one level deeper, in content.content.title. Every
                // other type reads content.name.
                if ("course".equals(preObj.optString("type"))) {
                    title = preObj.optJSONObject("content").optJSONObject("content").optString("title");
                } else {
                    title = preObj.optJSONObject("content").optString("name");
                }
                if (!GeneralTools.isEmpty(title)) {
                    // The title is appended only when GeneralTools.isEmpty says it is not empty.
                    // With a title "Intro" the message becomes the base text followed by
                    // ",《Intro》.", and with no title only the base text is shown.
                    message += ",《" + title + "》.";
                }
                // Only a previous item with status 3 lets the tap through. Any other status,
                // including a missing one read as 0, shows the one-button notice and returns
                // without opening the tapped item.
                if (3 != status) {
                    MPSAlert1BDialog.Builder builder = new MPSAlert1BDialog.Builder(mContext);
                    builder.setTitle(R.string.dialog_general_title);
                    builder.setMessage(message);
                    builder.setOnPositiveClickListener(R.string.dialog_btn_confirm, null);
                    builder.create().show();
                    return;
                }
            }
            // The tapped item. Its "type" string selects one of the branches below, and a type
            // that matches none of them leaves the tap without effect.
            final JSONObject jsonObj = mGroupJsonObj.optJSONArray("content").optJSONObject(mChildPos);
            final String type = jsonObj.optString("type");
            if ("exam".equals(type)) {
                // Logs the whole exam item through GeneralTools.dazhi before any decision is made.
                GeneralTools.dazhi("考试json————————》" + jsonObj);
                // If the task list is currently refreshing this same task id, only a toast is
                // shown and the exam is not opened. The comparison reads a static field of
                // MPSTaskFragment, so it reflects whatever that class set last.
                if(mTaskRootId.equals(MPSTaskFragment.mRefreshingTaskId)) {//还在刷新中
                    GeneralTools.showToast(mContext, R.string.exam_data_refresh);
                    return;
                }
                else if (jsonObj.optJSONObject("content").optBoolean("is_passed")) {// 判断当前的考试是否已经参加过了
                    // A passed exam gets a result dialog instead of the start prompt. Its form
                    // depends on whether AppConfig.getPackage() equals AppConfig.HOMEINNS_PACKAGE.
                    JSONObject contentJsonObject=jsonObj.optJSONObject("content");

                    int realScore = contentJsonObject.optInt("score");
                    // In this package variant the score is shown only when show_score is true and
                    // show_mark is 1. With show_score true and any other show_mark, a reviewing
                    // notice is shown; with show_score false, a no-answer notice is shown. Neither
                    // notice offers the answer button.
                    if(AppConfig.getPackage().equals(AppConfig.HOMEINNS_PACKAGE)){
                        if (contentJsonObject.optBoolean("show_score")){
                            int shMark = contentJsonObject.optInt("show_mark");//1分数
                            if(shMark == 1) {
                                String message  = mContext.getString(R.string.test_task_your_score) + realScore;
                                String title = mContext.getString(R.string.alert_title1);
                                // Two-button alert showing the score text under the alert_title1
                                // title. The button labelled test_result_answer dismisses the
                                // alert and then loads the answers through checkExamAnswerData,
                                // using this exam's id, exam_result and show_answer flag.
                                AlertHelper.show2BAlert(mContext, message, null,
                                        R.string.dialog_btn_confirm, new MPSAlertInterface.NegativeClickListener() {
                                            @Override
                                            public void onNegativeClick(Dialog dialog) {
                                                dialog.dismiss();
                                                String examId = jsonObj.optJSONObject("content").optString("id");
                                                String examResult = jsonObj.optJSONObject("content").optString("exam_result");
                                                boolean isAnswerEnable = jsonObj.optJSONObject("content").optBoolean("show_answer");
                                                checkExamAnswerData(examId, examResult,isAnswerEnable);
                                            }
                                        },R.string.test_result_answer, title);


                            }else{
                                showAlertDialog(R.string.history_exam_reviewing);
                            }
                        }else{
                            showAlertDialog(R.string.history_exam_no_answer);
                        }

                    }else{
                        // Other packages always offer the answer button. The message holds the
                        // pass mark line and the score line: with passmark 60 and score 80, the
                        // first line is formatted with 60 and the second with 80.
                        boolean showAnswer = jsonObj.optJSONObject("content").optBoolean("show_answer");
                        boolean show_pass = jsonObj.optJSONObject("content").optBoolean("show_pass");
                        boolean show_score = jsonObj.optJSONObject("content").optBoolean("show_score");
                        int passScore = jsonObj.optJSONObject("content").optInt("passmark");
                        int yourScore = jsonObj.optJSONObject("content").optInt("score");
                        String msg = mContext.getString(R.string.task_exam_tip_pass_score, passScore) + "\n" +
                                mContext.getString(R.string.task_exam_socre_new, yourScore);
                        // With show_score false the score line is replaced, so only the pass-mark
                        // line remains.
                        if(!show_score){
                            msg = mContext.getString(R.string.task_exam_tip_pass_score, passScore);
                        }

                        MPSAlert2BDialog.Builder builder = new MPSAlert2BDialog.Builder(mContext);
                        // show_pass picks the title: the exam_passed_alert_title resource when
                        // true, otherwise a fixed Chinese title string.
                        if(show_pass){
                            builder.setTitle(R.string.exam_passed_alert_title);
                        }else{
                            builder.setTitle("已完成该考试");
                        }

                        builder.setMessage(msg);
                        builder.setOnPositiveClickListener(R.string.dialog_btn_confirm, null);
                        // The answer button dismisses the dialog before starting the answer
                        // request. The showAnswer value captured here is read before the dialog is
                        // built.
                        builder.setOnNegativeClickListener(R.string.test_result_answer, new MPSAlertInterface.NegativeClickListener() {
                            @Override
                            public void onNegativeClick(Dialog dialog) {
                                dialog.dismiss();
                                String examId = jsonObj.optJSONObject("content").optString("id");
                                String examResult = jsonObj.optJSONObject("content").optString("exam_result");
                                checkExamAnswerData(examId, examResult, showAnswer);
                            }
                        });

                        builder.create().show();
                    }

                } else { // 还没参加过考试

                    // Unpassed exam. A content status of 1 shows the reviewing notice and stops
                    // before the expiry and attempts checks.
                    int status = jsonObj.optJSONObject("content").optInt("status");
                    if (status == 1) {
                        showAlertDialog(R.string.task_exam_reviewing);
                    } else {
                        // This reads the item's own status, not content.status. A value of 3 or 4
                        // hands the item to showExamFilterDialog, which decides between a result
                        // dialog and an expired notice.
                        int status1 = jsonObj.optInt("status");
                        if (status1 == 3 || status1 == 4) { // 判断时间是否过期
                            showExamFilterDialog(jsonObj);
                        } else {

                            //剩余考试次数
                            int left_spent_time = jsonObj.optJSONObject("content").optInt("left_spent_time");
                            // A left_spent_time of 0 blocks the exam with a message formatted from
                            // the score and the pass mark, for example score 40 and passmark 60. A
                            // missing key also reads as 0 through optInt, so it blocks the exam
                            // too.
                            if(left_spent_time == 0){
                                int score = jsonObj.optJSONObject("content").optInt("score");
                                int passScore = jsonObj.optJSONObject("content").optInt("passmark");
                                showAlertDialog(mContext.getString(R.string.task_exam_no_left_time, score, passScore));
                            } else { //有剩余考试机会
                                // With attempts left, the ongoing plan is fetched again before
                                // anything is shown. The checks below then run on server data
                                // rather than on the group JSON held by this listener.
                                mDialog.show();
                                Response.Listener<JSONObject> success = new Response.Listener<JSONObject>() {
                                    @Override
                                    public void onResponse(JSONObject response) {
                                        mDialog.dismiss();
                                        if(response != null) {
                                            //包装成列表结构后用 convertTaskAndHistoryJson 转换
                                            try {
                                                // The single plan object is wrapped as a one-entry
                                                // page, {count 1, next "null", previous "null",
                                                // results [response]}, because
                                                // convertTaskAndHistoryJson takes that list shape.
                                                // The first converted result is then taken back out
                                                // of "results".
                                                JSONObject tmpObj = new JSONObject();
                                                tmpObj.put("count", 1);
                                                tmpObj.put("next", "null");
                                                tmpObj.put("previous", "null");
                                                JSONArray jsonArr = new JSONArray();
                                                jsonArr.put(response);
                                                tmpObj.put("results", jsonArr);
                                                JSONObject newJsonObj = JSONDataConverter.convertTaskAndHistoryJson(tmpObj).optJSONArray("results").optJSONObject(0);
                                                // This local jsonObj hides the outer one inside the
                                                // callback. The item is matched by position only, so
                                                // the refreshed plan must list its items in the same
                                                // order as mGroupJsonObj for mChildPos to point at
                                                // the same exam.
                                                JSONObject jsonObj = newJsonObj.optJSONArray("content").optJSONObject(mChildPos);
                                                boolean isPassed = jsonObj.optJSONObject("content").optBoolean("is_passed");
                                                // From here the passed, reviewing, expired and
                                                // no-attempts checks repeat the branches above, but
                                                // on the refreshed item, so a result submitted since
                                                // the list was loaded is taken into account.
                                                if (isPassed) {
                                                    JSONObject contentJsonObject=jsonObj.optJSONObject("content");

                                                    int realScore = contentJsonObject.optInt("score");
                                                    // Same package split as for the cached data. The
                                                    // show_score and show_mark gates decide between the
                                                    // score alert, the reviewing notice and the
                                                    // no-answer notice.
                                                    if(AppConfig.getPackage().equals(AppConfig.HOMEINNS_PACKAGE)){
                                                        boolean isShowScore = contentJsonObject.optBoolean("show_score");
                                                        if (isShowScore){
                                                            int shMark = contentJsonObject.optInt("show_mark");//1分数
                                                            if(shMark == 1) {
                                                                String message  = mContext.getString(R.string.test_task_your_score) + realScore;
                                                                String title = mContext.getString(R.string.alert_title1);
                                                                AlertHelper.show2BAlert(mContext, message, null,
                                                                        R.string.dialog_btn_confirm, new MPSAlertInterface.NegativeClickListener() {
                                                                            @Override
                                                                            public void onNegativeClick(Dialog dialog) {
                                                                                dialog.dismiss();
                                                                                String examId = jsonObj.optJSONObject("content").optString("id");
                                                                                String examResult = jsonObj.optJSONObject("content").optString("exam_result");
                                                                                boolean isAnswerEnable = jsonObj.optJSONObject("content").optBoolean("show_answer");
                                                                                checkExamAnswerData(examId, examResult,isAnswerEnable);
                                                                            }
                                                                        },R.string.test_result_answer, title);
                                                            }else{
                                                                showAlertDialog(R.string.history_exam_reviewing);
                                                            }
                                                        }else{
                                                            showAlertDialog(R.string.history_exam_no_answer);
                                                        }

                                                    }else{
                                                        // Non-variant result dialog built from the refreshed
                                                        // values. A show_score of false drops the score line
                                                        // and a show_pass of false swaps in the fixed title,
                                                        // exactly as in the branch for the cached data.
                                                        boolean showAnswer = jsonObj.optJSONObject("content").optBoolean("show_answer");
                                                        boolean show_pass = jsonObj.optJSONObject("content").optBoolean("show_pass");
                                                        boolean show_score = jsonObj.optJSONObject("content").optBoolean("show_score");
                                                        int passScore = jsonObj.optJSONObject("content").optInt("passmark");
                                                        int yourScore = jsonObj.optJSONObject("content").optInt("score");
                                                        String msg = mContext.getString(R.string.task_exam_tip_pass_score, passScore) + "\n" +
                                                                mContext.getString(R.string.task_exam_socre_new, yourScore);
                                                        if(!show_score){
                                                            msg = mContext.getString(R.string.task_exam_tip_pass_score, passScore);
                                                        }

                                                        MPSAlert2BDialog.Builder builder = new MPSAlert2BDialog.Builder(mContext);
                                                        if(show_pass){
                                                            builder.setTitle(R.string.exam_passed_alert_title);
                                                        }else{
                                                            builder.setTitle("已完成该考试");
                                                        }

                                                        builder.setMessage(msg);
                                                        builder.setOnPositiveClickListener(R.string.dialog_btn_confirm, null);
                                                        builder.setOnNegativeClickListener(R.string.test_result_answer, new MPSAlertInterface.NegativeClickListener() {
                                                            @Override
                                                            public void onNegativeClick(Dialog dialog) {
                                                                dialog.dismiss();
                                                                String examId = jsonObj.optJSONObject("content").optString("id");
                                                                String examResult = jsonObj.optJSONObject("content").optString("exam_result");
                                                                checkExamAnswerData(examId, examResult, showAnswer);
                                                            }
                                                        });

                                                        builder.create().show();
                                                    }

                                                } else { // 还没参加过考试

                                                    // Content status 1 stops at the reviewing notice.
                                                    // Otherwise an item status of 3 or 4 goes to
                                                    // showExamFilterDialog, with the refreshed item as
                                                    // its argument.
                                                    int status = jsonObj.optJSONObject("content").optInt("status");
                                                    if (status == 1) {
                                                        showAlertDialog(R.string.task_exam_reviewing);
                                                    } else {
                                                        int status1 = jsonObj.optInt("status");
                                                        if (status1 == 3 || status1 == 4) { // 判断时间是否过期
                                                            showExamFilterDialog(jsonObj);
                                                        } else {

                                                            //剩余考试次数
                                                            int left_spent_time = jsonObj.optJSONObject("content").optInt("left_spent_time");
                                                            // The attempts count from the refreshed item. 0
                                                            // shows the no-attempts message, while any other
                                                            // value leads to the start prompt.
                                                            if(left_spent_time == 0){
                                                                int score = jsonObj.optJSONObject("content").optInt("score");
                                                                int passScore = jsonObj.optJSONObject("content").optInt("passmark");
                                                                showAlertDialog(mContext.getString(R.string.task_exam_no_left_time, score, passScore));
                                                            } else { //有剩余考试机会
                                                                // showExamStartDialog reads its counts and ids from
                                                                // mGroupJsonObj, not from this refreshed item. The
                                                                // prompt's attempt numbers therefore come from the
                                                                // group JSON the listener was built with.
                                                                showExamStartDialog();
                                                            }
                                                        }
                                                    }
                                                }
                                            } catch (Exception e) {
                                                // Any exception while wrapping, converting or
                                                // reading the response falls back to the start
                                                // prompt instead of showing an error. A null
                                                // response, handled below, ends there as well.
                                                e.printStackTrace();
                                                showExamStartDialog();
                                            }

                                        } else {
                                            //弹出开始考试对话框
                                            showExamStartDialog();
                                        }
                                    }
                                };
                                // A 401 or 403 status shows the token-expired alert from
                                // LogicUtils and stops. Every other failure, including one with no
                                // network response, falls back to the start prompt.
                                Response.ErrorListener error = new Response.ErrorListener() {
                                    @Override
                                    public void onErrorResponse(VolleyError error) {
                                        mDialog.dismiss();
                                        if (null != error && null != error.networkResponse) {
                                            int errorCode = error.networkResponse.statusCode;
                                            if (errorCode == 401 || errorCode == 403) {
                                                LogicUtils.getInstance().showAlertAfterTokenExpired(mContext);
                                                return;
                                            }
                                        }
                                        showExamStartDialog();
                                    }
                                };
                                // This is the only request built on AppConfig.getHostV2(). The
                                // root id fills the path segment between ongoing-plan/ and the
                                // trailing slash.
                                String getExamUrl = AppConfig.getHostV2() + "notification/learner/usertask/ongoing-plan/" + mTaskRootId + "/";
                                // Passes 180000 and true, the same values that the exam-answer and
                                // notice requests pass.
                                mRequestHelper.getJSONObject4Get(getExamUrl, 180000, true, success, error);

                            }
                        }
                    }

                }
            } else if ("survey".equals(type)) {
                // A ratio of 100 opens the survey pager with exam_filter_type 3. Any other ratio,
                // including a missing one read as 0, uses type 1. The fire flag, root id, survey
                // id and survey_result extras are the same in both cases.
                int ratio = jsonObj.optInt("ratio");
                if (ratio != 100) {
                    Intent intent = new Intent(mContext, MPSExamAndSurveyPager.class);
                    Bundle args = new Bundle();
                    args.putBoolean("fire_task", mIsFireTask);
                    args.putString("single_task_id", mTaskRootId);
                    args.putString("data_id", jsonObj.optJSONObject("content").optString("id"));
                    args.putString("result", jsonObj.optJSONObject("content").optString("survey_result"));
                    args.putInt("exam_filter_type", 1);
                    intent.putExtras(args);
                    mContext.startActivity(intent);
                } else {
                    Intent intent = new Intent(mContext, MPSExamAndSurveyPager.class);
                    Bundle args = new Bundle();
                    args.putBoolean("fire_task", mIsFireTask);
                    args.putString("single_task_id", mTaskRootId);
                    args.putString("data_id", jsonObj.optJSONObject("content").optString("id"));
                    args.putString("result", jsonObj.optJSONObject("content").optString("survey_result"));
                    args.putInt("exam_filter_type", 3);
                    intent.putExtras(args);
                    mContext.startActivity(intent);
                }
            } else if ("notice".equals(type)) {
                // The wait dialog is shown before the notice request is built and sent. Both
                // callbacks dismiss it first.
                mDialog.show();
                // submitRatioId is the item's own id, while noticeId is the notice's id inside
                // content. Both are forwarded to the notice pager under separate keys.
                final String submitRatioId = jsonObj.optString("id");
                final String sectionTask = mGroupJsonObj.optString("task");
                final String noticeId = jsonObj.optJSONObject("content").optString("id");
                final int courseRatio = jsonObj.optInt("ratio");
                final String noticeResult = jsonObj.optJSONObject("content").optString("notice_result");
                final int ratio = jsonObj.optInt("ratio");
                // The group's "task" value is sent as the task query parameter alongside the
                // notice id in the path.
                String getNoticeUrl = AppConfig.getHost() + "survey/notice/" + noticeId + "/?task=" + sectionTask;
                Response.Listener<JSONObject> success = new Response.Listener<JSONObject>() {
                    @Override
                    public void onResponse(JSONObject response) {
                        mDialog.dismiss();
                        // A null response only closes the wait dialog; nothing else is shown.
                        if (response != null) {
                            Log.v("tbp", "notice res:" + response);
                            // Gson parsing serves only as a check that the body maps to
                            // NoticeEntityNew. The pager receives the raw response string under
                            // notice_entity, not the parsed entity.
                            NoticeEntityNew noticeEntity = new Gson().fromJson(response.toString(), NoticeEntityNew.class);
                            if (null != noticeEntity) {
                                Intent intent = new Intent(mContext, ActionNoticePager.class);
                                Bundle bundle = new Bundle();
                                int status = response.optInt("status");
                                // The notice is editable only when the item ratio is not 100 and
                                // the fetched status is neither 3 nor 4. For example, ratio 50
                                // with status 1 is editable, ratio 50 with status 3 is read-only,
                                // and ratio 100 is read-only whatever the status.
                                if (courseRatio == 100 || status == 3||status == 4) {
                                    //已完成或已过期的任务只能查看，不能编辑
                                    bundle.putBoolean("notice_editable", false);
                                } else {
                                    bundle.putBoolean("notice_editable", true);
                                }
                                // The raw JSON, the result id, the notice and task ids, the ratio
                                // and the fire flag all go in one bundle. Both task_id and
                                // task_root_id carry mTaskRootId.
                                bundle.putString("notice_entity", response.toString());
                                bundle.putString("notice_result", noticeResult);
                                bundle.putString("notice_id", noticeId);
                                bundle.putString("notice_task", sectionTask);
                                bundle.putString("notice_submit_ratio_id", submitRatioId);
                                bundle.putString("task_id", mTaskRootId);
                                bundle.putInt("ratio", ratio);
                                bundle.putString("task_root_id", mTaskRootId);
                                bundle.putBoolean("task_is_fire", mIsFireTask);
                                intent.putExtras(bundle);
                                mContext.startActivity(intent);
                            } else {
                                showAlertDialog(R.string.learn_record_nodata_tip);
                            }
                        }
                    }
                };
                // A 401 or 403 status shows the token-expired alert. A 404 shows the
                // notice-deleted message. Any other failure, or one without a network response,
                // shows the generic data-failed notice.
                Response.ErrorListener error = new Response.ErrorListener() {
                    @Override
                    public void onErrorResponse(VolleyError error) {
                        mDialog.dismiss();
                        if (null != error && null != error.networkResponse) {
                            int errorCode = error.networkResponse.statusCode;
                            if (errorCode == 401 || errorCode == 403) {
                                LogicUtils.getInstance().showAlertAfterTokenExpired(mContext);
                                return;
                            } else if (errorCode == 404) {
                                showAlertDialog(R.string.act_notice_has_deleted);
                                return;
                            }
                        }
                        showAlertDialog(R.string.common_get_data_failed);

                    }
                };
                mRequestHelper.getJSONObject4Get(getNoticeUrl, 180000, true, success, error);
            } else if ("applysystem".equals(type)) {
                // No request is sent here. task_id is the item's own id and apply_system_id is the
                // id inside content.
                String taskId = jsonObj.optString("id");
                String applySystemId = jsonObj.optJSONObject("content").optString("id");
                Intent intent = new Intent(mContext, TaskAttendPager.class);
                Bundle bundle = new Bundle();
                bundle.putString("task_id", taskId);
                bundle.putString("task_root_id", mTaskRootId);
                bundle.putString("apply_system_id", applySystemId);
                bundle.putString("task_root_id", mTaskRootId);
                bundle.putBoolean("task_is_fire", mIsFireTask);
                intent.putExtras(bundle);
                mContext.startActivity(intent);
            } else if ("livecourse".equals(type)) {
                // No request is sent here. The pager receives the item id as task_id and the id
                // inside content as live_course_id.
                String taskId = jsonObj.optString("id");
                String liveCourseId = jsonObj.optJSONObject("content").optString("id");
                Intent intent = new Intent(mContext, CoursVideoPager.class);
                Bundle bundle = new Bundle();
                bundle.putString("task_id", taskId);
                bundle.putString("live_course_id", liveCourseId);
                bundle.putString("task_root_id", mTaskRootId);
                bundle.putBoolean("task_is_fire", mIsFireTask);
                intent.putExtras(bundle);
                mContext.startActivity(intent);
            } else if ("newlivecourse".equalsIgnoreCase(type)) {
                String url = AppConfig.getHost() + "livecourse/key/";

                mDialog.show();
                mRequestHelper.getJSONObject4Get(url, 180000, true, new Response.Listener<JSONObject>() {
                    @Override
                    public void onResponse(JSONObject response) {

                        try {
                            // The room title and id are read from the item's content.
                            // newlivecourse_id, not id, becomes RoomID.
                            String courseName = jsonObj.optJSONObject("content").optString("name");
                            String courseId = jsonObj.optJSONObject("content").optString("newlivecourse_id");
                            // The user id and display name come from Preferences and default to
                            // the empty string when unset.
                            String uID = Preferences.getString("u_id", "");
                            String real_name = Preferences.getString("real_name", "");
                            // When real_name is empty, the account name is used as the display
                            // name. If both are unset, an empty name is sent.
                            if (TextUtils.isEmpty(real_name)) {
                                real_name = Preferences.getString("account_name", "");
                            }

                            // getJSONObject and getString throw JSONException when detail or key
                            // is missing, and the catch below turns that into the failure toast.
                            // These are strict reads, unlike the opt reads used elsewhere.
                            final String key = response.getJSONObject("detail").getString("key");
                            // Form fields for the enter-room request. RoomID and RoomTitle come
                            // from the item, UserID and UserName from Preferences, and Key from
                            // the first response; the other values are fixed strings.
                            final Map<String, String> params = new HashMap<String, String>();
                            params.put("CertificateID", "YOUR_CERTIFICATE_ID");
                            params.put("Key", key);
                            params.put("RoomType", "3");
                            params.put("RoomID", courseId);
                            params.put("RoomTitle", courseName);
                            params.put("UserType", "2");
                            params.put("UserID", uID);
                            params.put("UserName", real_name);

                            // The target URL comes from HostSetting.url applied to
                            // AppHttpUrls.URL_ECLASS_ENTER_ROOM. This request passes false where
                            // every other request in the class passes true.
                            mRequestHelper.getString4PostWithForm(HostSetting.url(mContext, AppHttpUrls.URL_ECLASS_ENTER_ROOM), params, 180000, false, new Response.Listener<String>() {
                                @Override
                                public void onResponse(String response) {
                                    try {
                                        // The wait dialog is closed before the body is parsed, so
                                        // it is gone whether parsing succeeds or fails.
                                        mDialog.dismiss();

                                        // The body must be a JSON object with a "url" string,
                                        // which is handed to
                                        // ClassroomActivity.jumpToClassroomActivity. A body that
                                        // is not JSON or has no url ends in the failure toast.
                                        JSONObject courseObj = new JSONObject(response);
                                        String courseUrl = courseObj.getString("url");
                                        ClassroomActivity.jumpToClassroomActivity(mContext,courseUrl);
                                    } catch (JSONException e) {
                                        mDialog.dismiss();
                                        e.printStackTrace();
                                        Toast.makeText(mContext, "直播打开失败，请重新尝试", Toast.LENGTH_SHORT).show();
                                    }
                                }
                            }, new Response.ErrorListener() {
                                @Override
                                public void onErrorResponse(VolleyError error) {
                                    // A failed POST closes the dialog and shows the same failure
                                    // toast, with no status-code handling.
                                    mDialog.dismiss();
                                    Toast.makeText(mContext, "直播打开失败，请重新尝试", Toast.LENGTH_SHORT).show();
                                }
                            });
                        } catch (JSONException e) {

                            // Reached when the key response lacks detail or key. The second
                            // request is then never sent.
                            e.printStackTrace();
                            mDialog.dismiss();
                            Toast.makeText(mContext, "直播打开失败，请重新尝试", Toast.LENGTH_SHORT).show();
                        }
                    }
                }, new Response.ErrorListener() {
                    @Override
                    public void onErrorResponse(VolleyError error) {
                        // The key request has no 401 or 403 handling, unlike the exam and notice
                        // requests. Every failure shows the same toast.
                        mDialog.dismiss();
                        Toast.makeText(mContext, "直播打开失败，请重新尝试", Toast.LENGTH_SHORT).show();
                    }
                });

            }

        } catch (Exception e) {
            // Catches only what is thrown before onClick returns. Failures inside later callbacks
            // are handled by those callbacks.
            e.printStackTrace();
        }
    }

    /**
     * One-button alert with the general title and a message resource. The confirm button is given
     * a null listener.
     */
    private void showAlertDialog(int messageResId) {
        MPSAlert1BDialog.Builder builder = new MPSAlert1BDialog.Builder(mContext);
        builder.setTitle(R.string.dialog_general_title);
        builder.setMessage(messageResId);
        builder.setOnPositiveClickListener(R.string.dialog_btn_confirm, null);
        builder.create().show();
    }

    /**
     * Same alert for a message that is already formatted, such as the no-attempts text built from
     * the score and pass mark.
     */
    private void showAlertDialog(String msg) {
        MPSAlert1BDialog.Builder builder = new MPSAlert1BDialog.Builder(mContext);
        builder.setTitle(R.string.dialog_general_title);
        builder.setMessage(msg);
        builder.setOnPositiveClickListener(R.string.dialog_btn_confirm, null);
        builder.create().show();
    }

    /**
     * 显示已过期考试的对话框
     *
     * @param jsonObj
     */
    private void showExamFilterDialog(final JSONObject jsonObj) {

        // Called only when the exam item's status is 3 or 4. Status 3 shows a result dialog built
        // from the item. Status 4 shows results only when the item's ratio is 100 and the group
        // holds more than one item, and otherwise shows the expired notice.
        GeneralTools.dazhi("考试json————————》"+jsonObj);

        int status = jsonObj.optInt("status");
        // Status 3 always leads to some result dialog or notice, regardless of ratio or group
        // size.
        if (status == 3) { // 过期
            JSONObject contentJsonObject=jsonObj.optJSONObject("content");

            int realScore = contentJsonObject.optInt("score");
            // The package split matches the passed-exam branch of onClick: the score alert when
            // show_score is true and show_mark is 1, the reviewing notice for any other show_mark,
            // and the no-answer notice when show_score is false.
            if(AppConfig.getPackage().equals(AppConfig.HOMEINNS_PACKAGE)){
                if (contentJsonObject.optBoolean("show_score")){
                    int shMark = contentJsonObject.optInt("show_mark");//1分数
                    if(shMark == 1) {
                        String message  = mContext.getString(R.string.test_task_your_score) + realScore;
                        String title = mContext.getString(R.string.alert_title1);
                        AlertHelper.show2BAlert(mContext, message, null,
                                R.string.dialog_btn_confirm, new MPSAlertInterface.NegativeClickListener() {
                                    @Override
                                    public void onNegativeClick(Dialog dialog) {
                                        dialog.dismiss();
                                        String examId = jsonObj.optJSONObject("content").optString("id");
                                        String examResult = jsonObj.optJSONObject("content").optString("exam_result");
                                        boolean isAnswerEnable = jsonObj.optJSONObject("content").optBoolean("show_answer");
                                        checkExamAnswerData(examId, examResult,isAnswerEnable);
                                    }
                                },R.string.test_result_answer, title);
                    }else{
                        showAlertDialog(R.string.history_exam_reviewing);
                    }
                }else{
                    showAlertDialog(R.string.history_exam_no_answer);
                }

            }else{
                // The title starts as the passed text, switches to the unpassed text when
                // is_passed is false, and is finally replaced by the fixed completed title when
                // show_pass is false, which overrides both. For example, is_passed false with
                // show_pass true gives the unpassed title.
                int  passScore =  contentJsonObject.optInt("passmark");
                boolean isPassed =  contentJsonObject.optBoolean("is_passed");
                String alertTitle = mContext.getString(R.string.test_task_passed);
                boolean isAnswerEnable =  contentJsonObject.optBoolean("show_answer");
                if(!isPassed) {
                    alertTitle = mContext.getString(R.string.test_task_un_passed);
                }

                boolean show_pass = jsonObj.optJSONObject("content").optBoolean("show_pass");
                boolean show_score = jsonObj.optJSONObject("content").optBoolean("show_score");
                int yourScore = jsonObj.optJSONObject("content").optInt("score");
                // Pass mark line plus score line. With show_score false only the pass mark line is
                // kept, as in the other result dialogs.
                String alertMsg = mContext.getString(R.string.task_exam_tip_pass_score, passScore) + "\n" +
                        mContext.getString(R.string.task_exam_socre_new, yourScore);
                if(!show_score){
                    alertMsg = mContext.getString(R.string.task_exam_tip_pass_score, passScore);
                }
                if(!show_pass){
                    alertTitle = "已完成该考试";
                }

                MPSAlert2BDialog.Builder builder = new MPSAlert2BDialog.Builder(mContext);
                builder.setTitle(alertTitle);
                builder.setMessage(alertMsg);
                builder.setOnPositiveClickListener(R.string.dialog_btn_confirm, null);
                builder.setOnNegativeClickListener(R.string.test_result_answer, new MPSAlertInterface.NegativeClickListener() {
                    @Override
                    public void onNegativeClick(Dialog dialog) {
                        dialog.dismiss();
                        String examId = jsonObj.optJSONObject("content").optString("id");
                        String examResult = jsonObj.optJSONObject("content").optString("exam_result");
                        // isAnswerEnable is read from show_answer before the dialog is built and
                        // is captured by this listener.
                        checkExamAnswerData(examId, examResult,isAnswerEnable);
                    }
                });
                builder.create().show();}

        } else if (status == 4) { // 强制过期
            // For status 4, the result dialog needs ratio exactly 100. Any other ratio goes
            // straight to the expired notice.
            int ratio = jsonObj.optInt("ratio");
            if(ratio ==100){ //完成
                JSONArray temp = mGroupJsonObj.optJSONArray("content");
                boolean isMixed = false;

                // isMixed is true when the group's content array has two or more items. For
                // example, a group containing only this exam (length 1) shows the expired notice
                // even at ratio 100.
                if (temp.length() > 1){
                    isMixed = true;
                }else{
                    isMixed = false;
                }

                if(isMixed){
                    // The same package split as for status 3, applied to a finished item in a
                    // multi-item group.
                    JSONObject contentJsonObject=jsonObj.optJSONObject("content");

                    int realScore = contentJsonObject.optInt("score");
                    if(AppConfig.getPackage().equals(AppConfig.HOMEINNS_PACKAGE)){
                        boolean isShowScore = contentJsonObject.optBoolean("show_score");
                        if (isShowScore){
                            int shMark = contentJsonObject.optInt("show_mark");//1分数
                            if(shMark == 1) {
                                String message  = mContext.getString(R.string.test_task_your_score) + realScore;
                                String title = mContext.getString(R.string.alert_title1);
                                AlertHelper.show2BAlert(mContext, message, null,
                                        R.string.dialog_btn_confirm, new MPSAlertInterface.NegativeClickListener() {
                                            @Override
                                            public void onNegativeClick(Dialog dialog) {
                                                dialog.dismiss();
                                                String examId = jsonObj.optJSONObject("content").optString("id");
                                                String examResult = jsonObj.optJSONObject("content").optString("exam_result");
                                                boolean isAnswerEnable = jsonObj.optJSONObject("content").optBoolean("show_answer");
                                                checkExamAnswerData(examId, examResult,isAnswerEnable);
                                            }
                                        },R.string.test_result_answer, title);
                            }else{
                                showAlertDialog(R.string.history_exam_reviewing);
                            }
                        }else{
                            showAlertDialog(R.string.history_exam_no_answer);
                        }

                    }else{
                        int  passScore =  contentJsonObject.optInt("passmark");
                        boolean isPassed =  contentJsonObject.optBoolean("is_passed");
                        String alertTitle = mContext.getString(R.string.test_task_passed);
                        // This message is built by concatenating test_task_passed_score with the
                        // pass mark and test_task_your_score with the score. It does not consult
                        // show_score or show_pass, unlike the status-3 branch.
                        String alertMsg =  mContext.getString(R.string.test_task_passed_score) + passScore + "\n"+ mContext.getString(R.string.test_task_your_score) + realScore;
                        boolean isAnswerEnable =  contentJsonObject.optBoolean("show_answer");
                        // The title switches from the passed text to the unpassed text when
                        // is_passed is false. No fixed completed title is used on this path.
                        if(!isPassed) {
                            alertTitle = mContext.getString(R.string.test_task_un_passed);
                        }

                        MPSAlert2BDialog.Builder builder = new MPSAlert2BDialog.Builder(mContext);
                        builder.setTitle(alertTitle);
                        builder.setMessage(alertMsg);
                        builder.setOnPositiveClickListener(R.string.dialog_btn_confirm, null);
                        builder.setOnNegativeClickListener(R.string.test_result_answer, new MPSAlertInterface.NegativeClickListener() {
                            @Override
                            public void onNegativeClick(Dialog dialog) {
                                dialog.dismiss();
                                String examId = jsonObj.optJSONObject("content").optString("id");
                                String examResult = jsonObj.optJSONObject("content").optString("exam_result");
                                checkExamAnswerData(examId, examResult,isAnswerEnable);
                            }
                        });
                        builder.create().show();
                    }


                }else{
                    // Single-item group at ratio 100. It shows the expired title and reason with
                    // one button, and no answer option.
                    String alertTitle = mContext.getString(R.string.test_task_expired);
                    String alertMsg =  mContext.getString(R.string.test_task_expired_reason);
                    MPSAlert1BDialog.Builder builder = new MPSAlert1BDialog.Builder(mContext);
                    builder.setTitle(alertTitle);
                    builder.setMessage(alertMsg);
                    builder.setOnPositiveClickListener(R.string.dialog_btn_confirm, null);
                    builder.create().show();
                }
            }else{
                // Status 4 with a ratio other than 100 shows the same expired notice as the
                // single-item case.
                String alertTitle = mContext.getString(R.string.test_task_expired);
                String alertMsg =  mContext.getString(R.string.test_task_expired_reason);
                MPSAlert1BDialog.Builder builder = new MPSAlert1BDialog.Builder(mContext);
                builder.setTitle(alertTitle);
                builder.setMessage(alertMsg);
                builder.setOnPositiveClickListener(R.string.dialog_btn_confirm, null);
                builder.create().show();
            }


        }
    }

    /**
     * 获取考试答案并打开答案页面
     *  @param examId
     * @param examResult
     * @param isShowAnswer
     */
    protected void checkExamAnswerData(final String examId, final String examResult, final boolean isShowAnswer) {
        // Fetches the answers of a finished exam and, on success, opens the pager with
        // exam_filter_type 2. The wait dialog is shown first and dismissed at the start of both
        // callbacks.
        mDialog.show();
        Response.Listener<JSONObject> success = new Response.Listener<JSONObject>() {
            @Override
            public void onResponse(JSONObject response) {
                mDialog.dismiss();
                if(response != null) {
                    // A successful HTTP response can still carry a "code" field. Five specific
                    // codes each show their own notice, and any other value, including a missing
                    // code read as 0, opens the answer pager.
                    int code = response.optInt("code");
                    if (code == 40606) {
                        showAlertDialog(R.string.test_failed_answer);
                    } else if (code == 40607) {
                        showAlertDialog(R.string.test_failed_answer_has_left);
                    } else if (code == 40610) {
                        showAlertDialog(R.string.test_failed_select_error);
                    } else if (code == 40616) {
                        showAlertDialog(R.string.test_failed_save_error);
                    } else if (code == 40618) {
                        showAlertDialog(R.string.test_failed_unsubmit_error);
                    } else {
                        Intent intent = new Intent(mContext, MPSExamAndSurveyPager.class);
                        Bundle args = new Bundle();
                        args.putBoolean("fire_task", mIsFireTask);
                        args.putString("single_task_id", mTaskRootId);
                        args.putString("data_id", examId);
                        args.putString("result", examResult);
                        args.putInt("exam_filter_type", 2);
                        // The caller's show_answer flag is forwarded under
                        // exam_filter_is_show_answer, next to the exam id and result id.
                        args.putBoolean("exam_filter_is_show_answer", isShowAnswer);
                        intent.putExtras(args);
                        mContext.startActivity(intent);
                    }
                } else {
                    // A null response shows the generic answer-failure notice.
                    showAlertDialog(R.string.test_failed_getanswer_error);
                    return;
                }
            }
        };
        Response.ErrorListener error = new Response.ErrorListener() {
            @Override
            public void onErrorResponse(VolleyError error) {
                mDialog.dismiss();
                // A 401 or 403 status with a non-null context shows the token-expired alert. Every
                // other failure, including one without a network response, shows the generic
                // answer-failure notice.
                if (null != error && null != error.networkResponse) {
                    int errorCode = error.networkResponse.statusCode;
                    if ((errorCode == 401 || errorCode == 403) && mContext != null) {
                        LogicUtils.getInstance().showAlertAfterTokenExpired(mContext);
                        return;
                    }
                }
                showAlertDialog(R.string.test_failed_getanswer_error);
                return;
            }
        };
        // examId fills the path segment and examResult the exam_result query value, both appended
        // as given. my_answer=1 and omit=1 are fixed.
        String getExamAnswerUrl = AppConfig.getHost() + "quiz/learner/exam/answer/" + examId + "/?exam_result=" + examResult + "&my_answer=1&omit=1";
        mRequestHelper.getJSONObject4Get(getExamAnswerUrl, 180000, true, success, error);
    }

    /**
     * 显示开始考试对话框
     *
     */
    protected void showExamStartDialog() {
        // Builds the start prompt from the tapped item in mGroupJsonObj. The start button opens
        // the pager with exam_filter_type 0, passing the remaining attempts, the remaining abandon
        // count and the group's expiry. Missing counts read as 0 through optInt.
        final JSONObject jsonObj = mGroupJsonObj.optJSONArray("content").optJSONObject(mChildPos);
        int examLeftTime = jsonObj.optJSONObject("content").optInt("left_spent_time");// 剩余考试次数
        int examLeftAbandonTime = jsonObj.optJSONObject("content").optInt("left_allow_error");// 剩余弃题数
        int score = jsonObj.optJSONObject("content").optInt("score");// 分数
        int passScore = jsonObj.optJSONObject("content").optInt("passmark");// 及格分数

        int max_times = jsonObj.optJSONObject("content").optInt("max_times");// 最大考试次数
        // The expiry comes from the group, not the item, and is forwarded as expired_date.
        final String expiredTime = mGroupJsonObj.optString("expired_time");// 过期时间
        String message = "";
        // The first branch runs when max_times equals left_spent_time, that is, when no attempt
        // has been counted yet; for finite exams its message has no score line. The else branch
        // adds a score line for finite exams when show_score is true. Example: max 3, left 3 gives
        // the pass-mark line plus chance_time with 3; max 3, left 2, score 55 gives the pass-mark
        // line, score 55 and chance_time_left with 2.
        if (max_times == examLeftTime) {
            // A left_spent_time of 255 takes the unlimited text instead of an attempt count. For
            // example, max 255 and left 255 use task_exam_unlimited.
            if (255 == examLeftTime)  // 无限次数考试
            {
                // A score of 0 or below leaves out the score line, so a score of 0 gives only the
                // pass mark and the unlimited text.
                if (score <= 0) { // 0分不显示分数
                    // In this package variant only the attempts or unlimited text is shown,
                    // without the pass mark or score lines.
                    if(AppConfig.getPackage().equals(AppConfig.HOMEINNS_PACKAGE)){
                        message = mContext.getString(R.string.task_exam_unlimited);
                    }else{
                        message = mContext.getString(R.string.task_exam_tip_pass_score, passScore) + "\n" + mContext.getString(R.string.task_exam_unlimited);
                    }
                } else {
                    if(AppConfig.getPackage().equals(AppConfig.HOMEINNS_PACKAGE)) {
                        message = mContext.getString(R.string.task_exam_unlimited);
                    }else {
                        // Pass mark, score and unlimited text, one per line. With passmark 60 and
                        // score 70 the first two lines are formatted with 60 and 70.
                        message = mContext.getString(R.string.task_exam_tip_pass_score, passScore) + "\n" +
                                mContext.getString(R.string.task_exam_socre_new, score) + "\n" +
                                mContext.getString(R.string.task_exam_unlimited);
                        // show_score false rebuilds the message without the score line.
                        boolean show_score = jsonObj.optJSONObject("content").optBoolean("show_score");
                        if(!show_score){
                            message = mContext.getString(R.string.task_exam_tip_pass_score, passScore) + "\n" +
                                    mContext.getString(R.string.task_exam_unlimited);;
                        }
                    }
                }
            } else {// 有限次数考试
                // Finite exam with no attempt used. It uses task_exam_chance_time with the
                // remaining count, e.g. 3, and the other packages put the pass-mark line above it.
                if(AppConfig.getPackage().equals(AppConfig.HOMEINNS_PACKAGE)) {
                    message = mContext.getString(R.string.task_exam_chance_time, examLeftTime);
                }else{
                    message = mContext.getString(R.string.task_exam_tip_pass_score, passScore) + "\n"
                            + mContext.getString(R.string.task_exam_chance_time, examLeftTime);
                }

            }
        } else {// 还剩余考试机会
            // Unlimited case after attempts have been counted. The text is built exactly as in the
            // unlimited case above.
            if (255 == examLeftTime)  // 无限次数考试
            {
                if (score <= 0) { // 0分不显示分数
                    if(AppConfig.getPackage().equals(AppConfig.HOMEINNS_PACKAGE)) {
                        message = mContext.getString(R.string.task_exam_unlimited);
                    }else {
                        message = mContext.getString(R.string.task_exam_tip_pass_score, passScore) + "\n" + mContext.getString(R.string.task_exam_unlimited);
                    }
                } else {
                    if(AppConfig.getPackage().equals(AppConfig.HOMEINNS_PACKAGE)) {
                        message = mContext.getString(R.string.task_exam_unlimited);
                    }else {
                        message = mContext.getString(R.string.task_exam_tip_pass_score, passScore) + "\n" +
                                mContext.getString(R.string.task_exam_socre_new, score) + "\n" +
                                mContext.getString(R.string.task_exam_unlimited);
                        boolean show_score = jsonObj.optJSONObject("content").optBoolean("show_score");
                        if(!show_score){
                            message = mContext.getString(R.string.task_exam_tip_pass_score, passScore) + "\n" +
                                    mContext.getString(R.string.task_exam_unlimited);
                        }
                    }

                }
            } else {// 有限次数考试
                // Finite exam with attempts already used. It switches to
                // task_exam_chance_time_left with the remaining count, e.g. 2.
                if(AppConfig.getPackage().equals(AppConfig.HOMEINNS_PACKAGE)) {
                    message = mContext.getString(R.string.task_exam_chance_time_left, examLeftTime);
                }else {
                    // Pass mark, score and remaining attempts. show_score false drops the middle
                    // line.
                    message = mContext.getString(R.string.task_exam_tip_pass_score, passScore) + "\n" +
                            mContext.getString(R.string.task_exam_socre_new, score) + "\n" +
                            mContext.getString(R.string.task_exam_chance_time_left, examLeftTime);
                    boolean show_score = jsonObj.optJSONObject("content").optBoolean("show_score");
                    if(!show_score){
                        message = mContext.getString(R.string.task_exam_tip_pass_score, passScore) + "\n" +
                                mContext.getString(R.string.task_exam_chance_time_left, examLeftTime);
                    }
                }
            }
        }

        MPSAlert2BDialog.Builder builder = new MPSAlert2BDialog.Builder(mContext);
        builder.setTitle(R.string.task_exam_tip);
        builder.setMessage(message);
        // Final copies so the click listener below can read the counts.
        final int finalExamLeftTime = examLeftTime;
        final int finalExamLeftAbandonTime = examLeftAbandonTime;
        // The start button dismisses the prompt and opens the exam pager with the exam id, the
        // exam_result id, both remaining counts, the expiry and exam_filter_type 0.
        builder.setOnPositiveClickListener(R.string.dialog_btn_start_exam, new MPSAlertInterface.PositiveClickListener() {

            @Override
            public void onPositiveClick(Dialog dialog) {
                dialog.dismiss();
                Intent intent = new Intent(mContext, MPSExamAndSurveyPager.class);
                Bundle args = new Bundle();
                args.putBoolean("fire_task", mIsFireTask);
                args.putString("single_task_id", mTaskRootId);
                args.putString("data_id", jsonObj.optJSONObject("content").optString("id"));
                args.putString("result", jsonObj.optJSONObject("content").optString("exam_result"));
                args.putInt("left_spent_time", finalExamLeftTime);
                args.putInt("left_abandon_time", finalExamLeftAbandonTime);
                args.putString("expired_date", expiredTime);
                args.putInt("exam_filter_type", 0);
                intent.putExtras(args);
                mContext.startActivity(intent);
            }
        });
        // Cancel only dismisses the prompt. No request or navigation follows.
        builder.setOnNegativeClickListener(R.string.dialog_btn_cancel, new MPSAlertInterface.NegativeClickListener() {

            @Override
            public void onNegativeClick(Dialog dialog) {
                dialog.dismiss();
            }
        });
        builder.create().show();

    }

}
