/*
 * Shows the courses of one category, given by the "id" and "name" intent extras, as a paged list
 * loaded as JSON over HTTP. onCreate builds the views and then requests page 1 with a wait dialog;
 * scrolling to the last row requests the next-page URL that the previous response returned, and
 * appends its rows. Each row is kept twice at the same index, once as a parsed entity for the
 * adapter and once as raw JSON that is handed to the detail screen on tap. onPause cancels
 * requests and onResume restarts whichever load was cut off. Calls through the shared listener
 * proxy reload page 1 via onTaskRefresh.
 */
package com.ralrano.model.openclass;

import android.content.Intent;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.AbsListView;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;

import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.ralrano.app.BaseActivity;
import com.ralrano.listeners.MPSMonitorProxy;
import com.ralrano.listeners.OnTaskRefreshListener;
import com.ralrano.modules.SBCollectEntity;
import com.ralrano.oem.controller.AppConfig;
import com.ralrano.phone.dayu.R;
import com.ralrano.utils.GeneralTools;
import com.ralrano.utils.LogicUtils;
import com.ralrano.utils.VolleyRequestHelper;

import ralrano.core.component.MPSWaitDialog;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONObject;

public class SBCategoryPager extends BaseActivity implements View.OnClickListener, OnTaskRefreshListener {
    public static final String TAG = SBCategoryPager.class.getSimpleName();
    /**
     * Shared by every instance of this class; this activity registers itself in initViews and
     * calls removeAllListeners on it in onDestroy.
     */
    public static MPSMonitorProxy listeners = new MPSMonitorProxy(OnTaskRefreshListener.class);
    /**
     * Next-page URL from the latest response; an empty value or the text "null" means there are no
     * more pages, which onScroll checks before loading.
     */
    private String mNextUrl = "";
    private VolleyRequestHelper mRequestHelper;
    private MPSWaitDialog mDialog;
    private TextView mTitle;
    private LinearLayout mEmptyView, mFooterView;

    private View mRootView;
    private ImageView mBackImg;
    private Button mRefresh;
    private ListView mSearchList;
    private SBCollectEntity sbCollectEntity;
    private List<SBCollectEntity.CollectResults> mSearchListDatas;
    private SBCourseListAdapter mSearchAdapter;
    /**
     * Total result count from the server, shown in brackets after the category name in the title.
     */
    private int mCount;

    private String mCategoryId = "";
    private String mCategoryName = "";

    /**
     * Raw JSON for each row, kept in the same order as mSearchListDatas so that position pos means
     * the same course in both lists.
     */
    private List<JSONObject> mJsonObjects = new ArrayList<JSONObject>();

    /**
     * True from the start of getSearchListDatas until either of its callbacks runs; onPause copies
     * it into mReloadOnResume.
     */
    private boolean mFirstPageLoading;
    private boolean mReloadOnResume;


    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_sb_category);

        mCategoryId = getIntent().getStringExtra("id");
        mCategoryName = getIntent().getStringExtra("name");

        // Must come before the first load, because the load callbacks use the dialog, views and
        // adapter that initViews creates.
        initViews();

        getSearchListDatas(true);
    }

    private void initViews() {
        listeners.addListener(this);

        mRequestHelper = AppConfig.getRequestHelper(TAG);
        // Cancelling the wait dialog also cancels the pending request through the helper, which
        // was obtained with this class's TAG.
        mDialog = new MPSWaitDialog(this, ralrano.core.R.string.aq_wait_msg, true,
                new MPSWaitDialog.OnDialogCancelListener() {
                    @Override
                    public void onCancel() {
                        mRequestHelper.cancelRequest();
                    }
                });

        mRootView = findViewById(R.id.root_view);

        mTitle = (TextView) findViewById(R.id.tv_title);
        mTitle.setText(mCategoryName);

        mBackImg = (ImageView) findViewById(R.id.img_back_img);
        mBackImg.setOnClickListener(this);

        mEmptyView = (LinearLayout) findViewById(R.id.ll_empty);
        mRefresh = (Button) findViewById(R.id.btn_refresh);
        mRefresh.setOnClickListener(this);

        mSearchList = (ListView) findViewById(R.id.lv_search);
        mFooterView = (LinearLayout) LayoutInflater.from(this).inflate(R.layout.sb_list_footer, null);
        mFooterView.setVisibility(View.GONE);
        mSearchList.setOnScrollListener(new AbsListView.OnScrollListener() {
            @Override
            public void onScrollStateChanged(AbsListView view, int scrollState) {
            }

            @Override
            public void onScroll(AbsListView view, int firstVisibleItem, int visibleItemCount, int totalItemCount) {
                // The footer counts as a row, so the end is reached when that row is visible: for
                // example, with 8 courses plus the footer, firstVisibleItem 3 and visibleItemCount
                // 6 give 9, which equals totalItemCount.
                if ((visibleItemCount + firstVisibleItem) == totalItemCount) {
                    if (GeneralTools.isEmpty(mNextUrl) || "null".equals(mNextUrl)) {
                        mFooterView.setVisibility(View.GONE);
                    } else if (mFooterView.getVisibility() != View.VISIBLE) {
                        // The footer shows while a page loads (both callbacks hide it), so the
                        // scroll events meanwhile send no second request for the same page.
                        mFooterView.setVisibility(View.VISIBLE);
                        loadMoreSearchDatas();
                    }
                }
            }
        });

        mSearchList.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent,
                                    View view, int pos, long id) {
                // Positions at or past the data size belong to the footer row; with 8 courses, a
                // tap on the footer at position 8 is ignored.
                if (pos >= mSearchListDatas.size()) {
                    return;
                }

                Intent intent = new Intent(SBCategoryPager.this, SBCourseDetailPager.class);
                // The detail screen receives the raw JSON text of the tapped course, taken from
                // the list that runs in parallel to the adapter data.
                intent.putExtra("data", mJsonObjects.get(pos).toString());
                startActivity(intent);

                overridePendingTransition(R.anim.v4_anim_right_in_3s, R.anim.v4_anim_zoomout_95p_3s);

                // The view count is raised only on the local copy, and the row is redrawn so the
                // new number shows at once.
                SBCollectEntity.CollectResults bean = mSearchListDatas.get(pos);
                int num = bean.getViewCount();
                bean.setViewCount(num + 1);
                mSearchAdapter.notifyDataSetChanged();
            }
        });
        // Added before setAdapter below, so the footer is in place when the list first gets its
        // adapter.
        mSearchList.addFooterView(mFooterView);

        mSearchListDatas = new ArrayList<SBCollectEntity.CollectResults>();
        mSearchAdapter = new SBCourseListAdapter(this, mSearchListDatas);
        mSearchList.setAdapter(mSearchAdapter);
    }


    /**
     * Loads page 1 and replaces all rows. isShow decides whether the wait dialog appears: the
     * refresh button passes true, while onResume and onTaskRefresh reload without it.
     */
    private void getSearchListDatas(boolean isShow) {
        mFirstPageLoading = true;
        if (isShow) {
            mDialog.show();
        }
        // 寻找搜索列表
        Response.Listener<JSONObject> success = new Response.Listener<JSONObject>() {
            @Override
            public void onResponse(JSONObject response) {
                mDialog.dismiss();
                mFirstPageLoading = false;
                if (response != null) {
                    sbCollectEntity = GeneralTools.convertJsonToObject(response.toString(), SBCollectEntity.class);
                    mCount = sbCollectEntity.getCount();

                    // For example, a name "Design" with a count of 23 gives the title
                    // "Design(23)".
                    mTitle.setText(mCategoryName + "(" + mCount + ")");

                    // Cleared together with mSearchListDatas below, so that a reload does not
                    // shift the JSON indexes against the adapter rows.
                    mJsonObjects.clear();

                    mEmptyView.setVisibility(View.GONE);
                    mNextUrl = sbCollectEntity.getNext();

                    mFooterView.setVisibility(View.GONE);

                    mSearchListDatas.clear();
                    mSearchListDatas.addAll(sbCollectEntity.getResults());
                    mCount = 0;
                    mSearchAdapter.notifyDataSetChanged();

                    // Copies the raw rows in server order, so index i here matches index i of the
                    // parsed results just added.
                    JSONArray jsonArr = response.optJSONArray("results");
                    if (jsonArr.length() > 0) {
                        for (int i = 0; i < jsonArr.length(); i++) {
                            JSONObject jsonObj = jsonArr.optJSONObject(i);
                            mJsonObjects.add(jsonObj);
                        }
                    }
                } else {
                    // A null response is treated as an empty result.
                    mEmptyView.setVisibility(View.VISIBLE);
                }
            }
        };

        Response.ErrorListener error = new Response.ErrorListener() {
            @Override
            public void onErrorResponse(VolleyError error) {
                mDialog.dismiss();
                mFirstPageLoading = false;
                mFooterView.setVisibility(View.GONE);
                mEmptyView.setVisibility(View.VISIBLE);
                if (error != null && error.networkResponse != null) {
                    int statusCode = error.networkResponse.statusCode;
                    // A 401 or 403 status is taken as an expired login token and shows the alert
                    // for it; other errors leave only the empty view.
                    if (statusCode == 401 || statusCode == 403) {
                        LogicUtils.getInstance().showAlertAfterTokenExpired(SBCategoryPager.this);
                    }
                }
            }
        };

        // Only the first page is built here, 8 rows per page; later pages use the URL that the
        // server sends back in its next field.
        String url = AppConfig.getCustomHost() + "course/starbucks/class/?page=1&count=8&category=" + mCategoryId;

        // The 180000 ms timeout is three minutes.
        mRequestHelper.getJSONObject4Get(url, 180000, true, success, error);
    }

    /**
     * Appends the page at mNextUrl. It is called from onScroll after the footer is shown, and from
     * onResume while the footer is still visible.
     */
    private void loadMoreSearchDatas() {
        // 寻找搜索列表
        Response.Listener<JSONObject> success = new Response.Listener<JSONObject>() {
            @Override
            public void onResponse(JSONObject response) {
                if (response != null) {
                    sbCollectEntity = GeneralTools.convertJsonToObject(response.toString(), SBCollectEntity.class);
                    mNextUrl = sbCollectEntity.getNext();

                    mFooterView.setVisibility(View.GONE);
                    // Appended rather than replaced, and the raw JSON below is appended in the
                    // same order, which keeps the two lists aligned.
                    mSearchListDatas.addAll(sbCollectEntity.getResults());
                    mCount = sbCollectEntity.getCount();
                    mTitle.setText(mCategoryName + "(" + mCount + ")");
                    mSearchAdapter.notifyDataSetChanged();

                    JSONArray jsonArr = response.optJSONArray("results");

                    if (jsonArr.length() > 0) {
                        for (int i = 0; i < jsonArr.length(); i++) {
                            JSONObject jsonObj = jsonArr.optJSONObject(i);
                            mJsonObjects.add(jsonObj);
                        }
                    }
                }
            }
        };

        Response.ErrorListener error = new Response.ErrorListener() {
            @Override
            public void onErrorResponse(VolleyError error) {
                // mNextUrl is left unchanged on failure, and hiding the footer lets the next
                // scroll to the end retry the same page.
                mFooterView.setVisibility(View.GONE);
                if (error != null && error.networkResponse != null) {
                    int statusCode = error.networkResponse.statusCode;
                    if (statusCode == 401 || statusCode == 403) {
                        LogicUtils.getInstance().showAlertAfterTokenExpired(SBCategoryPager.this);
                    }
                }
            }
        };
        mRequestHelper.getJSONObject4Get(mNextUrl, 180000, true, success, error);
    }


    @Override
    public void onClick(View v) {
        // The back icon and the system back key close the screen with the same animation pair.
        if (v == mBackImg) {
            finish();
            overridePendingTransition(R.anim.v4_anim_zoomin_100p_3s, R.anim.v4_anim_right_out_3s);
        } else if (v == mRefresh) {
            getSearchListDatas(true);
        }
    }

    @Override
    public void onBackPressed() {
        super.onBackPressed();
        finish();
        overridePendingTransition(R.anim.v4_anim_zoomin_100p_3s, R.anim.v4_anim_right_out_3s);
    }

    @Override
    protected void onResume() {
        super.onResume();
        // A cut-off first-page load is repeated without the dialog; otherwise a visible footer
        // means a next-page load was cut off, so that page is requested again.
        if (mReloadOnResume) {
            mReloadOnResume = false;
            getSearchListDatas(false);
        } else if (mFooterView.getVisibility() == View.VISIBLE) {
            loadMoreSearchDatas();
        }
    }

    @Override
    protected void onPause() {
        // Recorded before the requests are cancelled, so that onResume knows whether page 1 was
        // still loading.
        mReloadOnResume = mFirstPageLoading;
        mRequestHelper.cancelRequest();
        super.onPause();
    }

    @Override
    protected void onDestroy() {
        listeners.removeAllListeners();
        super.onDestroy();
    }

    @Override
    public void onTaskRefresh() {
        getSearchListDatas(false);
    }

}
