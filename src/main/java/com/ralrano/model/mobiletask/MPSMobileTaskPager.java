/*
 * Lists the user's snapshot tasks page by page. getTasks loads one page and appends it to mTasks.
 * The scroll listener requests the "next" URL when the last row shows, and mLoading keeps only one
 * request in flight. A tapped task is converted back to LearnRecordEntity.Results with Gson and
 * opened in the detail screen, which is editable unless the task's status is 3 or 4.
 */
package com.ralrano.model.mobiletask;

import android.content.Intent;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AbsListView;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.google.gson.Gson;
import com.ralrano.app.BaseActivity;
import com.ralrano.modules.LearnRecordEntity;
import com.ralrano.oem.controller.AppConfig;
import com.ralrano.oem.controller.AppHttpUrls;
import com.ralrano.phone.dayu.R;
import com.ralrano.utils.GeneralTools;
import com.ralrano.utils.LogicUtils;
import com.ralrano.utils.VolleyRequestHelper;

import ralrano.core.component.MPSWaitDialog;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONObject;

/**
 * 我的随手拍任务（从“我”进入）：分页列出，滑到底读下一页；点一条进入任务详情。
 */
public class MPSMobileTaskPager extends BaseActivity implements View.OnClickListener {

    private static final String TAG = MPSMobileTaskPager.class.getSimpleName();
    private VolleyRequestHelper mRequestHelper;
    private MPSWaitDialog mDialog;
    private ImageView mBack;
    private ListView mListView;
    private TaskAdapter mAdapter;
    /**
     * Grows with each loaded page; rows are never removed.
     */
    private List<JSONObject> mTasks = new ArrayList<JSONObject>();
    /**
     * URL of the next page; null or empty once the server reports no more pages.
     */
    private String mNextUrl;
    /**
     * True from sending a request until either callback runs, so scrolling does not start a second
     * request.
     */
    private boolean mLoading;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.mobiletask_list_pager);
        mRequestHelper = AppConfig.getRequestHelper(TAG);
        mDialog = new MPSWaitDialog(this, ralrano.core.R.string.aq_wait_msg, false, new MPSWaitDialog.OnDialogCancelListener() {
            @Override
            public void onCancel() {
                mRequestHelper.cancelRequest();
            }
        });
        mBack = (ImageView) findViewById(R.id.plan_back);
        mBack.setOnClickListener(this);
        mListView = (ListView) findViewById(R.id.mobile_task_list);
        mListView.setEmptyView(findViewById(R.id.mobile_task_empty));
        mAdapter = new TaskAdapter();
        mListView.setAdapter(mAdapter);
        mListView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                openTask(mTasks.get(position));
            }
        });
        mListView.setOnScrollListener(new AbsListView.OnScrollListener() {
            @Override
            public void onScrollStateChanged(AbsListView view, int scrollState) {
            }

            @Override
            public void onScroll(AbsListView view, int firstVisibleItem, int visibleItemCount, int totalItemCount) {
                // 最后一条露出来时读下一页
                if (totalItemCount > 0 && firstVisibleItem + visibleItemCount >= totalItemCount
                        && !GeneralTools.isEmpty(mNextUrl) && !mLoading) {
                    // For example, with 20 rows, the first visible at 14 and 6 visible, 14 + 6 >=
                    // 20 loads the next page.
                    getTasks(mNextUrl);
                }
            }
        });
        // The wait dialog appears only for the first page; later pages load behind the list.
        mDialog.show();
        // The first page asks for 20 tasks; later pages use the server's next URL as given.
        getTasks(AppConfig.getHost() + AppHttpUrls.URL_PLAN_TASK + "&count=20");
    }

    private void getTasks(String url) {
        // Set before the request, so scroll events during it are ignored.
        mLoading = true;
        Response.Listener<JSONObject> success = new Response.Listener<JSONObject>() {
            @Override
            public void onResponse(JSONObject response) {
                mDialog.dismiss();
                mLoading = false;
                if (response != null) {
                    String next = response.optString("next");
                    // A JSON null "next" reads as the string "null" and marks the last page. A
                    // missing key gives an empty string, which the scroll check also treats as no
                    // more pages.
                    mNextUrl = "null".equals(next) ? null : next;
                    JSONArray results = response.optJSONArray("results");
                    // Appends in server order; a missing "results" adds nothing but still
                    // refreshes the list.
                    for (int i = 0; results != null && i < results.length(); i++) {
                        mTasks.add(results.optJSONObject(i));
                    }
                    mAdapter.notifyDataSetChanged();
                }
            }
        };
        Response.ErrorListener error = new Response.ErrorListener() {
            @Override
            public void onErrorResponse(VolleyError error) {
                mDialog.dismiss();
                // Cleared on failure too, so the next scroll to the end requests the same URL
                // again.
                mLoading = false;
                if (error != null && error.networkResponse != null) {
                    int statusCode = error.networkResponse.statusCode;
                    // On 401 or 403 the token-expired alert is shown in place of the failure
                    // toast.
                    if (statusCode == 401 || statusCode == 403) {
                        LogicUtils.getInstance().showAlertAfterTokenExpired(MPSMobileTaskPager.this);
                        return;
                    }
                }
                GeneralTools.showToast(MPSMobileTaskPager.this, R.string.mobiletask_load_failed);
            }
        };
        mRequestHelper.getJSONObject4Get(url, 3 * 60 * 1000, true, success, error);
    }

    /** 和任务中心打开随手拍任务一样：过期或失效（状态 3、4）的只能看 */
    private void openTask(JSONObject task) {
        int status = task.optInt("status");
        Intent intent = new Intent(this, MPSMobileTaskDetailPager.class);
        // Status 3 or 4 opens the task read-only; any other value, including a missing one read as
        // 0, allows submitting.
        intent.putExtra("mCanEdit", status != 3 && status != 4);
        // The task's own id becomes the detail screen's ratio_task_id.
        intent.putExtra("ratio_task_id", task.optString("id"));
        // Gson maps the row's JSON fields onto a Results object, which is passed as the "results"
        // extra.
        intent.putExtra("results", new Gson().fromJson(task.toString(), LearnRecordEntity.Results.class));
        startActivity(intent);
        overridePendingTransition(R.anim.v4_anim_right_in_3s, R.anim.v4_anim_zoomout_95p_3s);
    }

    @Override
    public void onClick(View v) {
        if (v == mBack) {
            finish();
        }
    }

    class TaskAdapter extends BaseAdapter {

        @Override
        public int getCount() {
            return mTasks.size();
        }

        @Override
        public Object getItem(int position) {
            return mTasks.get(position);
        }

        @Override
        public long getItemId(int position) {
            return position;
        }

        @Override
        public View getView(int position, View convertView, ViewGroup parent) {
            if (convertView == null) {
                convertView = LayoutInflater.from(MPSMobileTaskPager.this).inflate(R.layout.mobiletask_task_item, parent, false);
            }
            JSONObject task = mTasks.get(position);
            // Statuses 1 to 4 index the status labels, so status 3 shows states[2]; any other
            // value shows nothing.
            String[] states = getResources().getStringArray(R.array.mobiletask_status);
            int status = task.optInt("status");
            ((TextView) convertView.findViewById(R.id.task_title)).setText(task.optString("title"));
            ((TextView) convertView.findViewById(R.id.task_status)).setText(status >= 1 && status <= 4 ? states[status - 1] : "");
            ((TextView) convertView.findViewById(R.id.task_time)).setText(getString(R.string.mobiletask_expired_time, task.optString("expired_time")));
            return convertView;
        }
    }
}
