/*
 * Runs a keyword search against the server's search/ endpoint and shows the mixed results
 * (notices, courses, news, Q&A) in a paged list. A tap on the search button, or an onTaskRefresh
 * call through the static listeners proxy, starts a first-page search that replaces the list.
 * Scrolling to the footer requests the page named by the last response's next field and appends
 * it. mSearchGeneration, mIsLoading and mNextUrl are shared by the scroll listener and both
 * response callbacks, so page loads don't stack and answers to an older search are dropped.
 * Tapping a row routes by its type field to a detail page, and notices first need a second
 * request.
 */
package com.ralrano.model.home;

import android.content.Intent;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.AbsListView;
import android.widget.AdapterView;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.TextView;
import android.widget.Toast;

import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.ralrano.adapters.HomeSearchListAdapter;
import com.ralrano.app.BaseActivity;
import com.ralrano.listeners.MPSMonitorProxy;
import com.ralrano.listeners.OnTaskRefreshListener;
import com.ralrano.model.main.MPSNewsPager;
import com.ralrano.model.notice.ActionNoticePager;
import com.ralrano.model.zhiliao.MPSZhiLiaoDetailPager;
import com.ralrano.oem.controller.AppConfig;
import com.ralrano.oem.controller.AppHttpUrls;
import com.ralrano.phone.dayu.R;
import com.ralrano.utils.GKUtils;
import com.ralrano.utils.GeneralTools;
import com.ralrano.utils.LogicUtils;
import com.ralrano.utils.VolleyRequestHelper;

import ralrano.core.component.MPSWaitDialog;

import java.net.URLEncoder;
import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONObject;

/**
 * 全局搜索：按关键字搜任务(通知)、课程、新闻和问答，结果由HomeSearchListAdapter显示，点击打开对应页面；
 * 列表到底部时按next加载下一页
 */
public class MPSHomeSearchPager extends BaseActivity implements View.OnClickListener, OnTaskRefreshListener {

    public static final String TAG = MPSHomeSearchPager.class.getSimpleName();

    /**
     * 学习页(PDF、视频、专题)提交进度后通过它通知本页重新搜索，以刷新课程进度
     */
    public static MPSMonitorProxy listeners = new MPSMonitorProxy(OnTaskRefreshListener.class);

    private TextView mBackBtn;
    private TextView mSearchBtn;
    private EditText mSearchEdit;
    private TextView mResultTv;
    private ListView mListView;
    private View mMoreView;

    /**
     * Filled in place and followed by notifyDataSetChanged; onItemClick indexes it by list
     * position, which works because the only extra row is the footer after the data.
     */
    private List<JSONObject> mDatas = new ArrayList<JSONObject>();
    private HomeSearchListAdapter mAdapter;
    private VolleyRequestHelper mRequestHelper;
    private MPSWaitDialog mDialog;
    /**
     * URL of the next page, taken from the last response's next field; empty or the literal "null"
     * (what optString gives for a JSON null) means there is no further page.
     */
    private String mNextUrl;
    /**
     * True from the moment search() sends a request until its current-generation answer arrives or
     * the wait dialog is cancelled; the scroll listener reads it so repeated onScroll calls at the
     * bottom don't send the same page twice.
     */
    private boolean mIsLoading;
    /**
     * Incremented only by first-page searches, and each request's callbacks return early once it
     * has moved on. Example: search A runs as generation 1, search B makes it 2, and A's late
     * answer (generation 1) is ignored instead of overwriting B's list. Next-page requests reuse
     * the current value, so a new search also discards pending next pages.
     */
    private int mSearchGeneration;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.v4_home_search_pager);
        listeners.addListener(this);
        mRequestHelper = AppConfig.getRequestHelper(TAG);
        // Cancelling the wait dialog aborts the request and clears mIsLoading so the scroll
        // listener can request pages again.
        mDialog = new MPSWaitDialog(this, ralrano.core.R.string.aq_wait_msg, true, new MPSWaitDialog.OnDialogCancelListener() {
            @Override
            public void onCancel() {
                mRequestHelper.cancelRequest();
                mIsLoading = false;
            }
        });
        mBackBtn = (TextView) findViewById(R.id.search_back_btn);
        mSearchBtn = (TextView) findViewById(R.id.search_btn);
        mSearchEdit = (EditText) findViewById(R.id.search_input);
        mResultTv = (TextView) findViewById(R.id.search_result_tv);
        mListView = (ListView) findViewById(R.id.search_list);
        mBackBtn.setOnClickListener(this);
        mSearchBtn.setOnClickListener(this);

        // The footer is the next-page loading indicator; it stays hidden until a load starts, and
        // isSelectable false keeps it out of item clicks.
        mMoreView = LayoutInflater.from(this).inflate(ralrano.core.R.layout.mps_list_footer, null);
        mMoreView.setVisibility(View.GONE);
        mListView.addFooterView(mMoreView, null, false);
        mAdapter = new HomeSearchListAdapter(this, mDatas, mRequestHelper);
        mListView.setAdapter(mAdapter);
        mListView.setOnScrollListener(new AbsListView.OnScrollListener() {
            @Override
            public void onScrollStateChanged(AbsListView view, int scrollState) {
            }

            @Override
            public void onScroll(AbsListView view, int firstVisibleItem, int visibleItemCount, int totalItemCount) {
                // 显示到底部(含footer)时加载下一页；next为空或"null"表示没有下一页
                if (totalItemCount > 0 && firstVisibleItem + visibleItemCount >= totalItemCount && !mIsLoading
                        && !GeneralTools.isEmpty(mNextUrl) && !"null".equals(mNextUrl)) {
                    // Example: 20 results plus the footer give totalItemCount 21; with
                    // firstVisibleItem 12 and 9 rows visible, 12 + 9 = 21 starts the load.
                    mMoreView.setVisibility(View.VISIBLE);
                    search(mNextUrl, false);
                }
            }
        });
        mListView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                // The position check drops the footer row, whose position equals mDatas.size();
                // the double-click guard stops a row from opening its page twice.
                if (!GKUtils.isFastDoubleClick() && position < mDatas.size()) {
                    openItem(mDatas.get(position));
                }
            }
        });
    }

    @Override
    public void onClick(View v) {
        if (v == mBackBtn) {
            finish();
            // Same exit animation as onBackPressed.
            overridePendingTransition(R.anim.v4_anim_zoomin_100p_3s, R.anim.v4_anim_right_out_3s);
        } else if (v == mSearchBtn) {
            String text = mSearchEdit.getText().toString().trim();
            // Empty or whitespace-only input shows a toast and sends nothing.
            if (GeneralTools.isEmpty(text)) {
                Toast.makeText(this, R.string.home_search_empty, Toast.LENGTH_SHORT).show();
            } else {
                search(searchUrl(text), true);
            }
        }
    }

    /**
     * Builds a first-page URL asking for 20 results per page; the keyword is URL-encoded as UTF-8,
     * e.g. "a b" becomes q=a+b. If encoding throws, the raw text goes into the URL.
     */
    private String searchUrl(String text) {
        try {
            text = URLEncoder.encode(text, "UTF-8");
        } catch (Exception e) {
            e.printStackTrace();
        }
        return AppConfig.getHost() + "search/?count=20&q=" + text;
    }

    /**
     * 搜索或加载下一页
     *
     * @param firstPage 是第一页时替换结果并显示结果条数，否则追加
     */
    private void search(String url, final boolean firstPage) {
        // Set before sending so the scroll listener cannot start another page while this one is in
        // flight.
        mIsLoading = true;
        if (firstPage) {
            mSearchGeneration++;
            // Only first-page searches show the blocking dialog; next pages show the footer
            // instead.
            mDialog.show();
        }
        final int generation = mSearchGeneration;
        Response.Listener<JSONObject> success = new Response.Listener<JSONObject>() {
            @Override
            public void onResponse(JSONObject response) {
                // Answer to a superseded search: the newer request owns the list and flags, so
                // nothing is touched.
                if (generation != mSearchGeneration) {
                    return;
                }
                mIsLoading = false;
                mDialog.dismiss();
                mMoreView.setVisibility(View.GONE);
                if (response == null) {
                    return;
                }
                // Stored before the list is filled so the next scroll to the bottom continues from
                // this page; a missing field gives an empty string, which stops paging.
                mNextUrl = response.optString("next");
                if (firstPage) {
                    // Cleared only now, on a successful first-page answer, so a failed new search
                    // leaves the previous results on screen.
                    mDatas.clear();
                    mResultTv.setVisibility(View.VISIBLE);
                    // The result line shows the response's count field.
                    mResultTv.setText(getString(R.string.home_search_result, response.optInt("count")));
                }
                JSONArray results = response.optJSONArray("results");
                // A missing results array adds nothing but still refreshes the list.
                for (int i = 0; results != null && i < results.length(); i++) {
                    mDatas.add(results.optJSONObject(i));
                }
                mAdapter.notifyDataSetChanged();
            }
        };
        Response.ErrorListener error = new Response.ErrorListener() {
            @Override
            public void onErrorResponse(VolleyError error) {
                if (generation != mSearchGeneration) {
                    return;
                }
                mIsLoading = false;
                mDialog.dismiss();
                mMoreView.setVisibility(View.GONE);
                if (error != null && error.networkResponse != null) {
                    int statusCode = error.networkResponse.statusCode;
                    // 401 or 403 shows the token-expired alert instead of the generic failure
                    // toast.
                    if (statusCode == 401 || statusCode == 403) {
                        LogicUtils.getInstance().showAlertAfterTokenExpired(MPSHomeSearchPager.this);
                        return;
                    }
                }
                Toast.makeText(MPSHomeSearchPager.this, ralrano.core.R.string.common_get_data_failed, Toast.LENGTH_SHORT).show();
            }
        };
        // Timeout of 180000 ms (three minutes).
        mRequestHelper.getJSONObject4Get(url, 180000, true, success, error);
    }

    /** 问答打开详情，新闻打开新闻详情，通知打开行动通知；课程的章节在行内点击 */
    private void openItem(JSONObject item) {
        // type picks the target page; unknown types, courses included, return before the
        // transition animation.
        String type = item.optString("type");
        if ("plane".equals(type)) {
            Intent intent = new Intent(this, MPSZhiLiaoDetailPager.class);
            intent.putExtra(MPSZhiLiaoDetailPager.RECEIVE_ID, item.optInt("id"));
            startActivity(intent);
        } else if ("news".equals(type)) {
            Intent intent = new Intent(this, MPSNewsPager.class);
            intent.putExtra(MPSNewsPager.OPEN_DETAIL, true);
            intent.putExtra(MPSNewsPager.OPEN_NEWS_ID, item.optInt("id"));
            intent.putExtra(MPSNewsPager.OPEN_NEWS_COMMENT_COUNT, item.optInt("comment_num"));
            startActivity(intent);
        } else if ("notice".equals(type)) {
            openNotice(item);
        } else {
            return;
        }
        // For notice rows this runs while the notice request is still pending, before
        // ActionNoticePager opens.
        overridePendingTransition(R.anim.v4_anim_right_in_3s, R.anim.v4_anim_zoomout_95p_3s);
    }

    /** 获取通知内容后打开；已完成或已过期、失效的任务只能查看 */
    private void openNotice(final JSONObject item) {
        mDialog.show();
        // id and task from the search row form the request URL, e.g. id 7 and task 3 give the
        // notice path followed by 7/?task=3.
        final String noticeId = item.optString("id");
        final String task = item.optString("task");
        Response.Listener<JSONObject> success = new Response.Listener<JSONObject>() {
            @Override
            public void onResponse(JSONObject response) {
                mDialog.dismiss();
                if (response != null) {
                    int ratio = item.optInt("ratio");
                    int status = item.optInt("status");
                    Intent intent = new Intent(MPSHomeSearchPager.this, ActionNoticePager.class);
                    Bundle bundle = new Bundle();
                    // Editable only while ratio is below 100 and status is neither 3 nor 4; e.g.
                    // ratio 100 with status 1 opens read-only.
                    bundle.putBoolean("notice_editable", !(ratio == 100 || status == 3 || status == 4));
                    // The fetched notice is passed on as JSON text; the other values come from the
                    // search row itself.
                    bundle.putString("notice_entity", response.toString());
                    bundle.putString("notice_result", item.optString("notice_result"));
                    bundle.putString("notice_id", noticeId);
                    bundle.putString("notice_task", task);
                    bundle.putString("notice_submit_ratio_id", item.optString("usertask_id"));
                    bundle.putString("task_id", item.optString("task_id"));
                    bundle.putInt("ratio", ratio);
                    // The row's task_id is sent under both task_id and task_root_id.
                    bundle.putString("task_root_id", item.optString("task_id"));
                    bundle.putBoolean("task_is_fire", item.optInt("plan_type") == 10);
                    intent.putExtras(bundle);
                    startActivity(intent);
                }
            }
        };
        Response.ErrorListener error = new Response.ErrorListener() {
            @Override
            public void onErrorResponse(VolleyError error) {
                mDialog.dismiss();
                if (error != null && error.networkResponse != null) {
                    int statusCode = error.networkResponse.statusCode;
                    if (statusCode == 401 || statusCode == 403) {
                        LogicUtils.getInstance().showAlertAfterTokenExpired(MPSHomeSearchPager.this);
                        return;
                    } else if (statusCode == 404) {
                        // 404 gets its own toast saying the notice was deleted, distinct from the
                        // generic failure.
                        Toast.makeText(MPSHomeSearchPager.this, ralrano.core.R.string.act_notice_has_deleted, Toast.LENGTH_SHORT).show();
                        return;
                    }
                }
                Toast.makeText(MPSHomeSearchPager.this, ralrano.core.R.string.common_get_data_failed, Toast.LENGTH_SHORT).show();
            }
        };
        mRequestHelper.getJSONObject4Get(AppConfig.getHost() + AppHttpUrls.URL_ACTION_NOTICE + noticeId + "/?task=" + task,
                180000, true, success, error);
    }

    @Override
    public void onTaskRefresh() {
        // Re-runs the current keyword as a first-page search so course progress shown in the list
        // refreshes; with an empty box nothing is sent.
        String text = mSearchEdit.getText().toString().trim();
        if (!GeneralTools.isEmpty(text)) {
            search(searchUrl(text), true);
        }
    }

    @Override
    public void onBackPressed() {
        super.onBackPressed();
        overridePendingTransition(R.anim.v4_anim_zoomin_100p_3s, R.anim.v4_anim_right_out_3s);
    }

    @Override
    protected void onDestroy() {
        // The dialog is dismissed before super.onDestroy so it doesn't outlive the page;
        // unregistering pairs with addListener in onCreate.
        mDialog.dismiss();
        listeners.removeListener(this);
        super.onDestroy();
    }
}
