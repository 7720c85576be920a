/*
 * Shows one snapshot task and the works submitted for it. The task arrives as the "results" extra
 * and fills the header at once; getDetail then fetches the server's copy and replaces the title,
 * the description and the work list. Submitting opens the edit screen with request code 0, and a
 * RESULT_OK reply notifies the task-list listener and reloads the details. Tapping a work
 * downloads its config JSON and opens the page preview with it.
 */
package com.ralrano.model.mobiletask;

import android.content.Intent;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.ralrano.app.BaseActivity;
import com.ralrano.listeners.OnSingleTaskChangedListener;
import com.ralrano.model.task.MPSTaskFragment;
import com.ralrano.modules.LearnRecordEntity;
import com.ralrano.oem.controller.AppColorConfig;
import com.ralrano.oem.controller.AppConfig;
import com.ralrano.oem.controller.AppHttpUrls;
import com.ralrano.phone.dayu.R;
import com.ralrano.utils.GeneralTools;
import com.ralrano.utils.LogicUtils;
import com.ralrano.utils.MPSImageLoader;
import com.ralrano.utils.VolleyRequestHelper;

import ralrano.core.component.MPSWaitDialog;

import org.json.JSONArray;
import org.json.JSONObject;

/**
 * 随手拍任务详情：任务要求和已提交的作品。能编辑时（未过期、未失效）可提交新作品
 * (MobileTaskNewEditPager)；提交成功后重新读取详情，作品列表里就有了新作品。点一个作品，读它的
 * 配置文件后在 MobileTaskNewPreviewPager 里逐页查看。
 */
public class MPSMobileTaskDetailPager extends BaseActivity implements View.OnClickListener {

    private static final String TAG = MPSMobileTaskDetailPager.class.getSimpleName();
    private VolleyRequestHelper mRequestHelper;
    private MPSWaitDialog mDialog;
    private ImageView mBack;
    private TextView mTitle, mDescription, mExpired;
    private Button mSubmit;
    private ListView mWorkList;
    private WorkAdapter mAdapter;
    /**
     * Replaced as a whole on each successful load, never merged, so the adapter shows the last
     * response.
     */
    private JSONArray mWorks = new JSONArray();
    private LearnRecordEntity.Results mResults;
    private LearnRecordEntity.Item mItem;
    /**
     * Id of this task in the task list; passed to the edit screen and used for the change
     * notification.
     */
    private String mRatioTaskId;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.mobiletask_detail_pager);
        mRequestHelper = AppConfig.getRequestHelper(TAG);
        mDialog = new MPSWaitDialog(this, ralrano.core.R.string.aq_wait_msg, false, new MPSWaitDialog.OnDialogCancelListener() {
            @Override
            public void onCancel() {
                // Cancelling the wait dialog cancels the pending request through the helper.
                mRequestHelper.cancelRequest();
            }
        });
        // Must be present: the lines below read it without a null check.
        mResults = (LearnRecordEntity.Results) getIntent().getSerializableExtra("results");
        mRatioTaskId = getIntent().getStringExtra("ratio_task_id");
        // 随手拍任务只有一项：它的 content 就是随手拍本身
        mItem = mResults.getContent().get(0);

        mBack = (ImageView) findViewById(R.id.plan_back);
        mTitle = (TextView) findViewById(R.id.mobile_title);
        mDescription = (TextView) findViewById(R.id.mobile_description);
        mExpired = (TextView) findViewById(R.id.mobile_expired);
        mSubmit = (Button) findViewById(R.id.mobile_submit_btn);
        mWorkList = (ListView) findViewById(R.id.mobile_work_list);
        mWorkList.setEmptyView(findViewById(R.id.mobile_work_empty));
        mSubmit.setBackgroundColor(AppColorConfig.MOBILE_TEXT_BG);
        // Without the "mCanEdit" extra the submit button stays hidden and the screen is read-only.
        mSubmit.setVisibility(getIntent().getBooleanExtra("mCanEdit", false) ? View.VISIBLE : View.GONE);
        mBack.setOnClickListener(this);
        mSubmit.setOnClickListener(this);

        mTitle.setText(mItem.getContent().getTitle());
        mDescription.setText(mItem.getContent().getDescription());
        // Values from the extra are shown at once and are overwritten by getDetail when its
        // request succeeds.
        mExpired.setText(getString(R.string.mobiletask_expired_time, mResults.getExpired_time()));

        mAdapter = new WorkAdapter();
        mWorkList.setAdapter(mAdapter);
        mWorkList.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                // The work's "url" field is handed to openWork as the config address.
                openWork(mWorks.optJSONObject(position).optString("url"));
            }
        });
        getDetail();
    }

    /** 读取任务详情和已提交的作品（新的在前） */
    private void getDetail() {
        mDialog.show();
        Response.Listener<JSONObject> success = new Response.Listener<JSONObject>() {
            @Override
            public void onResponse(JSONObject response) {
                mDialog.dismiss();
                if (response != null) {
                    mTitle.setText(response.optString("title"));
                    mDescription.setText(response.optString("description"));
                    JSONArray works = response.optJSONArray("works");
                    // A response without "works" clears the list instead of keeping the old one.
                    mWorks = works == null ? new JSONArray() : works;
                    mAdapter.notifyDataSetChanged();
                }
            }
        };
        Response.ErrorListener error = new Response.ErrorListener() {
            @Override
            public void onErrorResponse(VolleyError error) {
                mDialog.dismiss();
                if (error != null && error.networkResponse != null) {
                    int statusCode = error.networkResponse.statusCode;
                    // On 401 or 403 the token-expired alert is shown in place of the failure
                    // toast.
                    if (statusCode == 401 || statusCode == 403) {
                        LogicUtils.getInstance().showAlertAfterTokenExpired(MPSMobileTaskDetailPager.this);
                        return;
                    }
                }
                GeneralTools.showToast(MPSMobileTaskDetailPager.this, R.string.mobiletask_load_failed);
            }
        };
        // The URL ends with the task content id and a slash; 3 * 60 * 1000 gives a 180000 ms
        // timeout.
        mRequestHelper.getJSONObject4Get(AppConfig.getHost() + AppHttpUrls.URL_PLAN_TASK_DETAIL
                + mItem.getContent().getId() + "/", 3 * 60 * 1000, true, success, error);
    }

    /** 读作品的配置文件，逐页查看 */
    private void openWork(String confUrl) {
        mDialog.show();
        Response.Listener<String> success = new Response.Listener<String>() {
            @Override
            public void onResponse(String response) {
                mDialog.dismiss();
                int totalCount = 0;
                try {
                    // Counts the entries in "result" to get the page total. If parsing fails, the
                    // total stays 0 but the preview still opens with the raw text.
                    totalCount = new JSONObject(response).optJSONArray("result").length();
                } catch (Exception e) {
                    e.printStackTrace();
                }
                Intent intent = new Intent(MPSMobileTaskDetailPager.this, MobileTaskNewPreviewPager.class);
                intent.putExtra("title_res_id", ralrano.core.R.string.plantask_see_title);
                // The preview receives the full config text, not a parsed object.
                intent.putExtra("net_conf", response);
                intent.putExtra("total_page", totalCount);
                startActivity(intent);
            }
        };
        Response.ErrorListener error = new Response.ErrorListener() {
            @Override
            public void onErrorResponse(VolleyError error) {
                mDialog.dismiss();
                GeneralTools.showToast(MPSMobileTaskDetailPager.this, ralrano.core.R.string.plantask_comment_conf_invalid);
            }
        };
        // Uses the same 180000 ms timeout as the detail request.
        mRequestHelper.getStringObject4Get(confUrl, 3 * 60 * 1000, false, success, error);
    }

    @Override
    public void onClick(View v) {
        if (v == mBack) {
            finish();
        } else if (v == mSubmit) {
            Intent intent = new Intent(this, MobileTaskNewEditPager.class);
            intent.putExtra("ratio_task_id", mRatioTaskId);
            intent.putExtra("description", mItem.getContent().getDescription());
            // Both ids are sent as strings, built from the content id and the item id.
            intent.putExtra("taskId", String.valueOf(mItem.getContent().getId()));
            intent.putExtra("usertask", mResults.getTask());
            intent.putExtra("usertaskId", String.valueOf(mItem.getId()));
            // Request code 0 is the value onActivityResult checks for.
            startActivityForResult(intent, 0);
            overridePendingTransition(R.anim.v4_anim_right_in_3s, R.anim.v4_anim_zoomout_95p_3s);
        }
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Cancelled or other results leave the screen as it was.
        if (requestCode == 0 && resultCode == RESULT_OK) {
            // 作品已提交：任务列表里这条任务的进度跟着变
            OnSingleTaskChangedListener listener = MPSTaskFragment.listeners.getListener();
            // Nothing is sent when no listener is registered or the task id extra was missing.
            if (listener != null && !GeneralTools.isEmpty(mRatioTaskId)) {
                listener.onSingleTaskChanged(mRatioTaskId);
            }
            // Reloads so that the new work appears in the list.
            getDetail();
        }
    }

    class WorkAdapter extends BaseAdapter {

        @Override
        public int getCount() {
            // Backed directly by mWorks, so notifyDataSetChanged after replacing it is enough.
            return mWorks.length();
        }

        @Override
        public Object getItem(int position) {
            return mWorks.optJSONObject(position);
        }

        @Override
        public long getItemId(int position) {
            return position;
        }

        @Override
        public View getView(int position, View convertView, ViewGroup parent) {
            // Rows are inflated once and then reused; every field is set again below, so no old
            // values remain.
            if (convertView == null) {
                convertView = LayoutInflater.from(MPSMobileTaskDetailPager.this).inflate(R.layout.mobiletask_work_item, parent, false);
            }
            JSONObject work = mWorks.optJSONObject(position);
            // Missing fields show as empty strings through optString.
            MPSImageLoader.showHttpImage(work.optString("big_cover"), (ImageView) convertView.findViewById(R.id.work_cover));
            ((TextView) convertView.findViewById(R.id.work_user)).setText(work.optString("user_name"));
            ((TextView) convertView.findViewById(R.id.work_time)).setText(work.optString("create_time"));
            return convertView;
        }
    }
}
