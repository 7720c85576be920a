/*
 * Shows an action notice passed in as JSON in the intent extras, together with the user's earlier
 * reply, and loads its comments. Submitting a reply is a chain: POST the reply, then PUT progress
 * 100 to the ratio record. If the PUT fails, the ratio is queued with NetStateService and the
 * reply is still treated as done. Either way, onRatioDone makes the reply read-only and notifies
 * the task-list and mine listeners. Praise and comment requests update their counts in place. All
 * requests share one request helper and one wait dialog.
 */
package com.ralrano.model.notice;

import android.os.Bundle;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.ralrano.app.BaseActivity;
import com.ralrano.listeners.OnSingleTaskChangedListener;
import com.ralrano.model.task.MPSMineFragment;
import com.ralrano.model.task.MPSTaskFragment;
import com.ralrano.oem.controller.AppConfig;
import com.ralrano.oem.controller.AppHttpUrls;
import com.ralrano.phone.dayu.R;
import com.ralrano.services.NetStateService;
import com.ralrano.utils.GKUtils;
import com.ralrano.utils.GeneralTools;
import com.ralrano.utils.LogicUtils;
import com.ralrano.utils.VolleyRequestHelper;

import ralrano.core.component.MPSWaitDialog;

import java.util.HashMap;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONObject;

/**
 * 行动通知：显示通知内容，学员回复(确认)后提交进度100；可以评论和点赞
 */
public class ActionNoticePager extends BaseActivity implements View.OnClickListener {

    public static final String TAG = ActionNoticePager.class.getSimpleName();

    private TextView mBackBtn;
    private TextView mPraiseTv;
    private TextView mCommentCountTv;
    private TextView mResultTv;
    private EditText mAnswerEdit;
    private Button mSubmitBtn;
    private LinearLayout mCommentLayout;
    private EditText mCommentEdit;
    private Button mCommentSendBtn;

    private VolleyRequestHelper mRequestHelper;
    private MPSWaitDialog mDialog;

    /**
     * mNoticeTask goes into URLs and params, mSubmitRatioId names the ratio record and the queue
     * key in NetStateService, and mTaskRootId is passed to listeners for tasks that are not fire
     * tasks.
     */
    private String mNoticeId;
    private String mNoticeTask;
    private String mSubmitRatioId;
    private String mTaskRootId;
    private boolean mIsFireTask;
    /**
     * Together with mRatio, this decides whether the answer box and submit button are shown.
     */
    private boolean mEditable;
    private int mRatio;
    private int mPraiseCount;
    private int mCommentCount;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.v4_action_notice_pager);
        Bundle bundle = getIntent().getExtras();
        mNoticeId = bundle.getString("notice_id");
        mNoticeTask = bundle.getString("notice_task");
        mSubmitRatioId = bundle.getString("notice_submit_ratio_id");
        mTaskRootId = bundle.getString("task_root_id");
        mIsFireTask = bundle.getBoolean("task_is_fire", false);
        mEditable = bundle.getBoolean("notice_editable", false);
        mRatio = bundle.getInt("ratio");
        initViews();
        // If notice_entity is missing or not valid JSON, the exception is printed and showNotice
        // is skipped, so the counts stay 0 and the answer views keep their layout visibility;
        // comments still load.
        try {
            showNotice(new JSONObject(bundle.getString("notice_entity")), bundle.getString("notice_result"));
        } catch (Exception e) {
            e.printStackTrace();
        }
        getComments();
    }

    private void initViews() {
        mRequestHelper = AppConfig.getRequestHelper(TAG);
        mDialog = new MPSWaitDialog(this, ralrano.core.R.string.aq_wait_msg, true, new MPSWaitDialog.OnDialogCancelListener() {
            @Override
            public void onCancel() {
                mRequestHelper.cancelRequest();
            }
        });
        mBackBtn = (TextView) findViewById(R.id.notice_back_btn);
        mPraiseTv = (TextView) findViewById(R.id.notice_praise_tv);
        mCommentCountTv = (TextView) findViewById(R.id.notice_comment_count);
        mResultTv = (TextView) findViewById(R.id.notice_result_tv);
        mAnswerEdit = (EditText) findViewById(R.id.notice_answer_edit);
        mSubmitBtn = (Button) findViewById(R.id.notice_submit_btn);
        mCommentLayout = (LinearLayout) findViewById(R.id.notice_comment_layout);
        mCommentEdit = (EditText) findViewById(R.id.notice_comment_edit);
        mCommentSendBtn = (Button) findViewById(R.id.notice_comment_send);
        mBackBtn.setOnClickListener(this);
        mPraiseTv.setOnClickListener(this);
        mSubmitBtn.setOnClickListener(this);
        mCommentSendBtn.setOnClickListener(this);
    }

    /** 显示通知；已完成(进度100)或不可编辑时只显示回复，不能再提交 */
    private void showNotice(JSONObject notice, String result) {
        ((TextView) findViewById(R.id.notice_title)).setText(notice.optString("title"));
        ((TextView) findViewById(R.id.notice_time)).setText(notice.optString("create_time"));
        ((TextView) findViewById(R.id.notice_content)).setText(notice.optString("content"));
        // Missing counts become 0 through optInt.
        mPraiseCount = notice.optInt("praise_num");
        mCommentCount = notice.optInt("comment_num");
        mPraiseTv.setText(getString(R.string.act_notice_praise, mPraiseCount));
        mCommentCountTv.setText(getString(R.string.act_notice_comment_count, mCommentCount));
        showResult(result);
    }

    private void showResult(String result) {
        // For example, an editable notice at ratio 60 shows the answer box; ratio 100, or a notice
        // that is not editable, hides it.
        boolean canAnswer = mEditable && mRatio < 100;
        mAnswerEdit.setVisibility(canAnswer ? View.VISIBLE : View.GONE);
        mSubmitBtn.setVisibility(canAnswer ? View.VISIBLE : View.GONE);
        // An earlier reply is shown only when it is non-empty and not the text "null".
        if (!GeneralTools.isEmpty(result) && !"null".equals(result)) {
            mResultTv.setVisibility(View.VISIBLE);
            mResultTv.setText(getString(R.string.act_notice_my_result, result));
        } else {
            mResultTv.setVisibility(View.GONE);
        }
    }

    @Override
    public void onClick(View v) {
        // The fast-click filter applies to every button, including back.
        if (GKUtils.isFastDoubleClick()) {
            return;
        }
        if (v == mBackBtn) {
            finish();
        } else if (v == mPraiseTv) {
            praise();
        } else if (v == mSubmitBtn) {
            // The answer is trimmed, so blank input shows a toast instead of submitting.
            String answer = mAnswerEdit.getText().toString().trim();
            if (GeneralTools.isEmpty(answer)) {
                Toast.makeText(this, R.string.act_notice_answer_empty, Toast.LENGTH_SHORT).show();
            } else {
                submitAnswer(answer);
            }
        } else if (v == mCommentSendBtn) {
            String comment = mCommentEdit.getText().toString().trim();
            if (GeneralTools.isEmpty(comment)) {
                Toast.makeText(this, R.string.act_notice_comment_empty, Toast.LENGTH_SHORT).show();
            } else {
                addComment(comment);
            }
        }
    }

    /** 获取评论列表 */
    private void getComments() {
        // The dialog is not dismissed here, because addComment's own listener dismisses it before
        // calling this method.
        Response.Listener<JSONObject> success = new Response.Listener<JSONObject>() {
            @Override
            public void onResponse(JSONObject response) {
                if (response == null) {
                    return;
                }
                // Clears the old rows first, so reloading after a new comment does not duplicate
                // them.
                mCommentLayout.removeAllViews();
                JSONArray results = response.optJSONArray("results");
                // A missing results array adds no rows, but the count below is still refreshed.
                for (int i = 0; results != null && i < results.length(); i++) {
                    JSONObject comment = results.optJSONObject(i);
                    JSONObject user = comment.optJSONObject("user_info");
                    // Only real_name is used; a comment without user_info gets an empty name.
                    String name = user == null ? "" : user.optString("real_name");
                    View row = View.inflate(ActionNoticePager.this, R.layout.v4_action_notice_comment_item, null);
                    ((TextView) row.findViewById(R.id.comment_name)).setText(name);
                    ((TextView) row.findViewById(R.id.comment_time)).setText(comment.optString("create_time"));
                    ((TextView) row.findViewById(R.id.comment_content)).setText(comment.optString("content"));
                    mCommentLayout.addView(row);
                }
                // The server's total replaces the local count; if it is absent, the previous value
                // is kept.
                mCommentCount = response.optInt("count", mCommentCount);
                mCommentCountTv.setText(getString(R.string.act_notice_comment_count, mCommentCount));
            }
        };
        // count=1000 asks for up to 1000 comments in a single response; no further pages are
        // requested here.
        String url = AppConfig.getHost() + AppHttpUrls.URL_ACT_NOTICE_GET_COMMENT + "notice=" + mNoticeId
                + "&task=" + mNoticeTask + "&count=1000";
        // The shared error listener receives mDialog and a failure message.
        mRequestHelper.getJSONObject4Get(url, 180000, true, success, LogicUtils.getInstance().errorListener(ActionNoticePager.this, mDialog, ralrano.core.R.string.common_get_data_failed));
    }

    private void addComment(String content) {
        mDialog.show();
        Map<String, Object> params = new HashMap<String, Object>();
        params.put("notice", mNoticeId);
        params.put("content", content);
        Response.Listener<JSONObject> success = new Response.Listener<JSONObject>() {
            @Override
            public void onResponse(JSONObject response) {
                mDialog.dismiss();
                // After a successful post the input is cleared and the list reloaded, which also
                // updates the comment count.
                mCommentEdit.setText("");
                getComments();
            }
        };
        mRequestHelper.getJSONObject4PostWithJsonParam(AppConfig.getHost() + AppHttpUrls.URL_ACT_NOTICE_ADD_COMMENT + mNoticeTask,
                params, 180000, false, success, LogicUtils.getInstance().errorListener(ActionNoticePager.this, mDialog, R.string.act_notice_comment_failed));
    }

    private void praise() {
        Map<String, Object> params = new HashMap<String, Object>();
        params.put("notice", mNoticeId);
        params.put("task", mNoticeTask);
        Response.Listener<JSONObject> success = new Response.Listener<JSONObject>() {
            @Override
            public void onResponse(JSONObject response) {
                // A null response or a missing detail object leaves the praise count as it was.
                JSONObject detail = response == null ? null : response.optJSONObject("detail");
                if (detail != null) {
                    // Falls back to the current count if praise_num is absent.
                    mPraiseCount = detail.optInt("praise_num", mPraiseCount);
                    mPraiseTv.setText(getString(R.string.act_notice_praise, mPraiseCount));
                }
            }
        };
        mRequestHelper.getJSONObject4PostWithJsonParam(AppConfig.getHost() + AppHttpUrls.URL_ACT_NOTICE_PRAISE,
                params, 180000, false, success, LogicUtils.getInstance().errorListener(ActionNoticePager.this, mDialog, R.string.act_notice_praise_failed));
    }

    /** 提交回复，成功后再提交进度100 */
    private void submitAnswer(final String answer) {
        mDialog.show();
        Map<String, Object> params = new HashMap<String, Object>();
        params.put("notice", mNoticeId);
        params.put("task", mNoticeTask);
        params.put("notice_result", answer);
        Response.Listener<JSONObject> success = new Response.Listener<JSONObject>() {
            @Override
            public void onResponse(JSONObject response) {
                // The response is not inspected, and the dialog stays up through the progress
                // request until submitRatio's listeners dismiss it.
                submitRatio(answer);
            }
        };
        mRequestHelper.getJSONObject4PostWithJsonParam(AppConfig.getHost() + AppHttpUrls.URL_ACTION_NOTICE,
                params, 180000, false, success, LogicUtils.getInstance().errorListener(ActionNoticePager.this, mDialog, R.string.act_notice_answer_failed));
    }

    /** 提交进度，失败时交给NetStateService以后再提交(回复已保存) */
    private void submitRatio(final String answer) {
        Map<String, Object> params = new HashMap<String, Object>();
        // The ratio is sent as the string "100".
        params.put("ratio", "100");
        Response.Listener<JSONObject> success = new Response.Listener<JSONObject>() {
            @Override
            public void onResponse(JSONObject response) {
                mDialog.dismiss();
                // Removes any ratio queued earlier for this record, since the server now holds
                // 100.
                NetStateService.removePendingRatio(mSubmitRatioId);
                onRatioDone(answer, R.string.act_notice_answer_ok);
            }
        };
        Response.ErrorListener error = new Response.ErrorListener() {
            @Override
            public void onErrorResponse(VolleyError error) {
                mDialog.dismiss();
                // Queues 100 under this ratio id for NetStateService to send later; the user still
                // sees the reply as saved, but with a different toast.
                NetStateService.putPendingRatio(mSubmitRatioId, 100);
                onRatioDone(answer, R.string.act_notice_ratio_failed);
            }
        };
        // A PUT to URL_SUBMIT_RATIO + ratio id + "/".
        mRequestHelper.getJSONObject4Put(AppConfig.getHost() + AppHttpUrls.URL_SUBMIT_RATIO + mSubmitRatioId + "/",
                params, 180000, true, success, error);
    }

    /** 回复已提交：只读显示回复，并通知任务列表刷新这个任务 */
    private void onRatioDone(String answer, int msg) {
        // mRatio is set to 100 before showResult, so canAnswer is false and the answer box and
        // button are hidden.
        mRatio = 100;
        showResult(answer);
        Toast.makeText(this, msg, Toast.LENGTH_SHORT).show();
        // Both fragments' listeners are collected and each one is notified.
        OnSingleTaskChangedListener[] listeners = {MPSTaskFragment.listeners.<OnSingleTaskChangedListener>getListener(),
                MPSMineFragment.listeners.<OnSingleTaskChangedListener>getListener()};
        for (OnSingleTaskChangedListener listener : listeners) {
            // Fire tasks report a config change with ratio 100 and the ratio id; other tasks ask
            // for a reload by root task id.
            if (mIsFireTask) {
                listener.onSingleTaskConfigChanged(false, false, 100, mSubmitRatioId);
            } else {
                listener.onSingleTaskChanged(mTaskRootId);
            }
        }
    }

    @Override
    protected void onDestroy() {
        // Dismissing here keeps a showing dialog from outliving the activity.
        mDialog.dismiss();
        super.onDestroy();
    }
}
