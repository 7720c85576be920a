/*
 * Shows the learner's special exam tasks in a pull-to-refresh list that pages through results.
 * onCreate builds the views and loads the first page behind a wait dialog. onResume and a
 * pull-down both reload the first page and replace the rows. Reaching the last row follows the
 * server's "next" URL and adds the rows it returns. Both loaders change the same mListDatas that
 * the adapter displays, and mIsLoading keeps a load-more from overlapping another load-more or a
 * pull refresh. Tapping a row opens the exam only when both the task status and the learner's own
 * status are 1.
 */
package com.ralrano.model.exam.specialexam;

import android.content.Intent;
import android.os.Bundle;
import android.text.format.DateUtils;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;

import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.ralrano.app.BaseActivity;
import com.ralrano.model.exam.MPSExamAndSurveyPager;
import com.ralrano.oem.controller.AppConfig;
import com.ralrano.phone.dayu.R;
import com.ralrano.utils.GeneralTools;
import com.ralrano.utils.LogicUtils;
import com.ralrano.utils.VolleyRequestHelper;

import gikoomlp.core.pulltorefresh.library.PullToRefreshBase;
import gikoomlp.core.pulltorefresh.library.PullToRefreshListView;

import ralrano.core.component.MPSWaitDialog;

import java.util.ArrayList;

import org.json.JSONArray;
import org.json.JSONObject;

public class MPSSpecialExamListPager extends BaseActivity {

    public static final String TAG = MPSSpecialExamListPager.class.getSimpleName();

    private PullToRefreshListView mRefreshList;     // 下拉刷新Listview控件
    private LinearLayout mFooterView;               // 全局刷新加载更多
    private View mEmptyRootView;

    /**
     * True only while a load-more request is in flight. The last-item listener sets it and both
     * load-more callbacks clear it; getDatas never touches it.
     */
    private boolean mIsLoading;

    /**
     * Holds the "next" value of the latest response. An empty string, or the text "null" that
     * optString gives for a JSON null, means there are no more pages.
     */
    private String mNextUrl;
    private TextView mEmptyViewDes;
    private ImageView mEmptyViewIcon;

    private VolleyRequestHelper mRequestHelper;

    private ListView mListView;

    /**
     * The backing list given to the adapter. Both loaders change it in place and then call
     * notifyDataSetChanged, so it must never be swapped for a new list.
     */
    private ArrayList<JSONObject> mListDatas;
    private SpecialExamListAdapter mListAdapter;

    /**
     * A cancellable wait dialog; cancelling it cancels the helper's pending requests.
     */
    private MPSWaitDialog mDialog;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.v5_exam_special_pager);

        initViews();
        getDatas(true);
    }

    private void initViews() {
        // The helper is tagged with TAG and cancelled both from the dialog and in onDestroy.
        mRequestHelper = AppConfig.getRequestHelper(TAG);

        mDialog = new MPSWaitDialog(this, ralrano.core.R.string.aq_wait_msg, true, new MPSWaitDialog.OnDialogCancelListener() {
            @Override
            public void onCancel() {
                mRequestHelper.cancelRequest();
            }
        });

        mRefreshList = (PullToRefreshListView) findViewById(R.id.mine_refresh_listview);

        // The footer stays hidden except while a load-more request is running.
        mFooterView = (LinearLayout) getLayoutInflater().inflate(ralrano.core.R.layout.mps_list_footer, null);
        mFooterView.setVisibility(View.GONE);

        mEmptyRootView = getLayoutInflater().inflate(R.layout.v4_empty_view, null);
        mEmptyViewIcon = (ImageView) mEmptyRootView.findViewById(R.id.emptyViewIcon);
        mEmptyViewDes = (TextView) mEmptyRootView.findViewById(R.id.emptyViewDes);
        mEmptyViewIcon.setVisibility(View.GONE);

        mListDatas = new ArrayList<JSONObject>();
        mListAdapter = new SpecialExamListAdapter(this, mListDatas);

        mListView = mRefreshList.getRefreshableView();
        // The footer is added before setAdapter, the order older ListView versions require for
        // footers.
        mListView.addFooterView(mFooterView);
        mListView.setEmptyView(mEmptyRootView);
        mListView.setAdapter(mListAdapter);

        // 返回监听
        findViewById(R.id.red_back).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                finish();
            }
        });

        mRefreshList.setOnRefreshListener(new PullToRefreshBase.OnRefreshListener<ListView>() {
            @Override
            public void onRefresh(PullToRefreshBase<ListView> refreshView) {
                // While a load-more is running, a pull-down ends at once, so the two loads never
                // change the list together.
                if (mIsLoading) {
                    mRefreshList.onRefreshComplete();
                } else {
                    // Shows the abbreviated date and time of this refresh as the "last updated"
                    // label.
                    String label = DateUtils.formatDateTime(
                            MPSSpecialExamListPager.this,
                            System.currentTimeMillis(),
                            DateUtils.FORMAT_SHOW_TIME | DateUtils.FORMAT_SHOW_DATE | DateUtils.FORMAT_ABBREV_ALL);
                    mRefreshList.getLoadingLayoutProxy().setLastUpdatedLabel(label);
                    getDatas(false);
                }
            }
        });

        mRefreshList.setOnLastItemVisibleListener(new PullToRefreshBase.OnLastItemVisibleListener() {
            @Override
            public void onLastItemVisible() {
                // There is no further page, so the footer stays hidden and no request is sent.
                if (GeneralTools.isEmpty(mNextUrl) || "null".equals(mNextUrl)) {
                    mFooterView.setVisibility(View.GONE);
                } else {
                    // The flag is set before the request so that repeated last-item callbacks
                    // cannot send the same page twice.
                    if (!mIsLoading) {
                        mIsLoading = true;
                        mFooterView.setVisibility(View.VISIBLE);
                        loadMoreMineDatas();
                    }
                }
            }
        });

        mListView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                // A click on the footer returns its null data, which clickItem ignores.
                JSONObject jsonObj = (JSONObject) parent.getItemAtPosition(position);
                clickItem(jsonObj);
            }
        });

        // Sets the "no exams" text at the start, so an empty list shows that text until a load
        // fails.
        setSuccessEmptyView();
    }

    private void clickItem(JSONObject jsonObj) {
        if (jsonObj != null) {
            JSONObject taskInfo = jsonObj.optJSONObject("exam_task_info");
            // 考试任务进行中且本人可参加时进入考试
            if (taskInfo.optInt("status") == 1 && jsonObj.optInt("status") == 1) {
                // Opens the exam screen with the task's exam_id. Any other combination of status
                // values does nothing.
                Intent intent = new Intent(this, MPSExamAndSurveyPager.class);
                intent.putExtra(MPSExamAndSurveyPager.ExamFilter.DATA_ID, taskInfo.optString("exam_id"));
                intent.putExtra(MPSExamAndSurveyPager.ExamFilter.TYPE, MPSExamAndSurveyPager.ExamFilter.Type.EXAM);
                startActivity(intent);
            }
        }
    }

    /**
     * 获取特殊考试列表
     */
    private void getDatas(boolean isPreDialog) {
        // Closes any dialog that is still showing, so a refresh without a dialog does not leave an
        // earlier one on screen.
        if (mDialog.isShowing()) {
            mDialog.dismiss();
        }
        if (isPreDialog) {
            mDialog.show();
        }

        Response.Listener<JSONObject> responseListener = new Response.Listener<JSONObject>() {
            @Override
            public void onResponse(JSONObject response) {
                // Both the dialog and the pull indicator are closed whatever started this load.
                mDialog.dismiss();
                mRefreshList.onRefreshComplete();
                GeneralTools.dazhi("特殊考试列表---》" + response);
                if (response != null) {
                    int count = response.optInt("count");
                    mNextUrl = response.optString("next");
                    // The old rows are cleared before refilling, so a refresh replaces the list
                    // and also resets paging to the new "next" link.
                    mListDatas.clear();
                    if (0 == count) {
                        setSuccessEmptyView();
                    } else {
                        JSONArray jsonArr = response.optJSONArray("results");
                        for (int i = 0; i < jsonArr.length(); i++) {
                            JSONObject jsonObj = jsonArr.optJSONObject(i);
                            mListDatas.add(jsonObj);
                        }
                    }
                    // Runs in both branches, so a list that was just emptied shows its empty view.
                    mListAdapter.notifyDataSetChanged();
                } else {
                    setFailedEmptyView();
                }
            }
        };

        Response.ErrorListener errorListener = new Response.ErrorListener() {
            @Override
            public void onErrorResponse(VolleyError error) {
                mDialog.dismiss();
                mRefreshList.onRefreshComplete();
                // A failed reload keeps the rows already shown and changes only the empty-view
                // text.
                setFailedEmptyView();
                if (error != null) {
                    if (error.networkResponse != null) {
                        int statusCode = error.networkResponse.statusCode;
                        // 401 and 403 are treated as an expired token, and the user is alerted.
                        if (statusCode == 401 || statusCode == 403) {
                            LogicUtils.getInstance().showAlertAfterTokenExpired(MPSSpecialExamListPager.this);
                        }
                    }
                }
            }
        };

        String url = AppConfig.getHost() + "massive_exam/learner/exam_task/list/";
        // The second argument works out to 180000, which is three minutes counted in milliseconds.
        mRequestHelper.getJSONObject4Get(url, 1 * 3 * 60 * 1000, true, responseListener, errorListener);
    }

    private void loadMoreMineDatas() {
        Response.Listener<JSONObject> responseListener = new Response.Listener<JSONObject>() {
            @Override
            public void onResponse(JSONObject response) {
                // The flag and the footer are reset on success and on failure alike, so the next
                // time the last row shows, loading can start again.
                mIsLoading = false;
                mFooterView.setVisibility(View.GONE);
                if (response != null) {
                    // Paging stops once this link turns empty or "null".
                    mNextUrl = response.optString("next");
                    JSONArray jsonArr = response.optJSONArray("results");
                    for (int i = 0; i < jsonArr.length(); i++) {
                        JSONObject jsonObj = jsonArr.optJSONObject(i);
                        mListDatas.add(jsonObj);
                    }
                    mListAdapter.notifyDataSetChanged();
                }
            }
        };

        Response.ErrorListener errorListener = new Response.ErrorListener() {
            @Override
            public void onErrorResponse(VolleyError error) {
                mIsLoading = false;
                mFooterView.setVisibility(View.GONE);
                // mNextUrl is left unchanged on failure, so reaching the last row again retries
                // the same page.
                if (error != null) {
                    if (error.networkResponse != null) {
                        int statusCode = error.networkResponse.statusCode;
                        if (statusCode == 401 || statusCode == 403) {
                            LogicUtils.getInstance().showAlertAfterTokenExpired(MPSSpecialExamListPager.this);
                        }
                    }
                }
            }
        };

        // Requests the server's "next" link exactly as it was sent.
        mRequestHelper.getJSONObject4Get(mNextUrl, 1 * 3 * 60 * 1000, true, responseListener, errorListener);
    }

    /**
     * Sets only the icon and text; the ListView itself decides when the empty view shows, which is
     * when the adapter has no rows.
     */
    private void setSuccessEmptyView () {
        mEmptyViewIcon.setImageResource(R.drawable.ic_v4_task_smile);
        mEmptyViewDes.setText("暂无重要考试");
    }

    private void setFailedEmptyView () {
        mEmptyViewIcon.setImageResource(R.drawable.ic_v4_task_sad);
        mEmptyViewDes.setText(ralrano.core.R.string.task_network_error);
    }

    @Override
    public void onResume() {
        super.onResume();
        // Reloads the first page on every resume. On first start this runs right after onCreate,
        // and getDatas(false) then closes the dialog onCreate showed and sends a second request.
        mFooterView.setVisibility(View.GONE);
        getDatas(false);
    }

    @Override
    public void onDestroy() {
        // Cancels pending requests through the helper before the activity is torn down.
        mRequestHelper.cancelRequest();
        super.onDestroy();
    }
}
