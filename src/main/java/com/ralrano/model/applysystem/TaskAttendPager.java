/*
 * Shows an event task's name, time, address and description along with the user's check-in state,
 * and lets the user check in once unless the screen was opened from history. onCreate reads the
 * ids from the intent and loads the details through getAttendInfo. A successful check-in in attend
 * leads to submitRatio, which sends progress 100. submitRatio then calls onRatioDone whether that
 * request succeeds or fails, so the task lists refresh either way. A failed progress request is
 * left with NetStateService as pending, and a successful one clears any pending entry. One
 * cancelable wait dialog covers the requests, and cancelling it cancels the helper's requests.
 */
package com.ralrano.model.applysystem;

import android.os.Bundle;
import android.view.View;
import android.widget.Button;
import android.widget.TextView;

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
import com.ralrano.utils.LogicUtils;
import com.ralrano.utils.VolleyRequestHelper;

import ralrano.core.component.MPSWaitDialog;

import java.util.HashMap;
import java.util.Map;

import org.json.JSONObject;

/**
 * 报名签到任务：显示活动(时间、地点、介绍)，学员签到后提交进度100；从历史进入时只能查看
 */
public class TaskAttendPager extends BaseActivity implements View.OnClickListener {

    public static final String TAG = TaskAttendPager.class.getSimpleName();

    private TextView mBackBtn;
    private TextView mStatusTv;
    private Button mAttendBtn;

    private VolleyRequestHelper mRequestHelper;
    private MPSWaitDialog mDialog;

    private String mTaskId;
    private String mTaskRootId;
    private String mApplySystemId;
    /**
     * Chooses how onRatioDone tells the lists about the change: by task id and ratio when true,
     * otherwise by mTaskRootId.
     */
    private boolean mIsFireTask;
    private boolean mFromHistory;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.v4_task_attend_pager);
        Bundle bundle = getIntent().getExtras();
        mTaskId = bundle.getString("task_id");
        mTaskRootId = bundle.getString("task_root_id");
        mApplySystemId = bundle.getString("apply_system_id");
        mIsFireTask = bundle.getBoolean("task_is_fire", false);
        mFromHistory = bundle.getBoolean("apply_from_history", false);

        mRequestHelper = AppConfig.getRequestHelper(TAG);
        // Cancelable; cancelling drops the pending requests, so no response reaches the screen
        // afterwards.
        mDialog = new MPSWaitDialog(this, ralrano.core.R.string.aq_wait_msg, true, new MPSWaitDialog.OnDialogCancelListener() {
            @Override
            public void onCancel() {
                mRequestHelper.cancelRequest();
            }
        });
        mBackBtn = (TextView) findViewById(R.id.attend_back_btn);
        mStatusTv = (TextView) findViewById(R.id.attend_status);
        mAttendBtn = (Button) findViewById(R.id.attend_btn);
        mBackBtn.setOnClickListener(this);
        mAttendBtn.setOnClickListener(this);
        // Hidden until the attendance state is known; showStatus decides whether it appears.
        mAttendBtn.setVisibility(View.GONE);
        getAttendInfo();
    }

    /** 获取活动和本人的签到状态 */
    private void getAttendInfo() {
        mDialog.show();
        Response.Listener<JSONObject> success = new Response.Listener<JSONObject>() {
            @Override
            public void onResponse(JSONObject response) {
                mDialog.dismiss();
                // A null response leaves the detail fields and status as laid out.
                if (response != null) {
                    ((TextView) findViewById(R.id.attend_name)).setText(response.optString("name"));
                    ((TextView) findViewById(R.id.attend_time)).setText(getString(R.string.task_attend_time,
                            response.optString("start_time"), response.optString("end_time")));
                    ((TextView) findViewById(R.id.attend_address)).setText(getString(R.string.task_attend_address,
                            response.optString("address")));
                    ((TextView) findViewById(R.id.attend_desc)).setText(response.optString("description"));
                    showStatus(response.optBoolean("is_attend"), response.optString("attend_time"));
                }
            }
        };
        // For example, an apply system id "7" and task id "12" give host +
        // "applysystem/7/?task=12".
        String url = AppConfig.getHost() + "applysystem/" + mApplySystemId + "/?task=" + mTaskId;
        mRequestHelper.getJSONObject4Get(url, 180000, true, success, LogicUtils.getInstance().errorListener(TaskAttendPager.this, mDialog, ralrano.core.R.string.common_get_data_failed));
    }

    private void showStatus(boolean attended, String attendTime) {
        if (attended) {
            mStatusTv.setText(getString(R.string.task_attend_done, attendTime));
            mAttendBtn.setVisibility(View.GONE);
        } else {
            // If the user has not checked in, history mode shows the missed text with no button;
            // otherwise it shows the not-yet text and offers the button.
            mStatusTv.setText(mFromHistory ? R.string.task_attend_missed : R.string.task_attend_not_yet);
            mAttendBtn.setVisibility(mFromHistory ? View.GONE : View.VISIBLE);
        }
    }

    @Override
    public void onClick(View v) {
        if (GKUtils.isFastDoubleClick()) {
            return;
        }
        if (v == mBackBtn) {
            finish();
        } else if (v == mAttendBtn) {
            attend();
        }
    }

    /** 签到，成功后提交进度100 */
    private void attend() {
        mDialog.show();
        Map<String, Object> params = new HashMap<String, Object>();
        params.put("applysystem", mApplySystemId);
        params.put("task", mTaskId);
        Response.Listener<JSONObject> success = new Response.Listener<JSONObject>() {
            @Override
            public void onResponse(JSONObject response) {
                // The check-in time is read from the "detail" object; without it the status shows
                // an empty time.
                JSONObject detail = response == null ? null : response.optJSONObject("detail");
                mDialog.dismiss();
                // The status switches to checked in as soon as the check-in succeeds, before
                // progress is sent, so the button cannot be pressed twice.
                showStatus(true, detail == null ? "" : detail.optString("attend_time"));
                submitRatio();
            }
        };
        mRequestHelper.getJSONObject4PostWithJsonParam(AppConfig.getHost() + "applysystem/attend/", params, 180000,
                false, success, LogicUtils.getInstance().errorListener(TaskAttendPager.this, mDialog, R.string.task_attend_failed));
    }

    /** 提交进度，失败时交给NetStateService以后再提交；然后通知任务列表刷新这个任务 */
    private void submitRatio() {
        Map<String, Object> params = new HashMap<String, Object>();
        // Sent as the text "100", while the pending entry saved on failure holds the number 100.
        params.put("ratio", "100");
        Response.Listener<JSONObject> success = new Response.Listener<JSONObject>() {
            @Override
            public void onResponse(JSONObject response) {
                mDialog.dismiss();
                // Clears any earlier pending progress for this task so NetStateService does not
                // send it again.
                NetStateService.removePendingRatio(mTaskId);
                onRatioDone();
            }
        };
        Response.ErrorListener error = new Response.ErrorListener() {
            @Override
            public void onErrorResponse(VolleyError error) {
                mDialog.dismiss();
                NetStateService.putPendingRatio(mTaskId, 100);
                // The lists are still told to refresh, since the check-in itself succeeded and the
                // progress will be sent later.
                onRatioDone();
            }
        };
        mRequestHelper.getJSONObject4Put(AppConfig.getHost() + AppHttpUrls.URL_SUBMIT_RATIO + mTaskId + "/",
                params, 180000, true, success, error);
    }

    private void onRatioDone() {
        // Both task lists, the task tab and the mine tab, get the same notification.
        OnSingleTaskChangedListener[] listeners = {MPSTaskFragment.listeners.<OnSingleTaskChangedListener>getListener(),
                MPSMineFragment.listeners.<OnSingleTaskChangedListener>getListener()};
        for (OnSingleTaskChangedListener listener : listeners) {
            if (mIsFireTask) {
                // Fire tasks are updated in place with ratio 100; other tasks are reloaded through
                // their root task id.
                listener.onSingleTaskConfigChanged(false, false, 100, mTaskId);
            } else {
                listener.onSingleTaskChanged(mTaskRootId);
            }
        }
    }

    @Override
    protected void onDestroy() {
        // Dismissed here so the dialog's window is not left behind if the screen closes while a
        // request is running.
        mDialog.dismiss();
        super.onDestroy();
    }
}
