/*
 * Shows the current user's score records as a paged list that can be filtered by score type, start
 * date and end date. After the views are built, it loads the score types into a drop-down list and
 * fetches page 1. A pull-to-refresh clears every filter and reloads page 1. The search button
 * reloads page 1 with the current filters, and a scroll that stops at the list bottom fetches the
 * next page while more rows remain. getScoreInfo, its two callbacks and the scroll listener share
 * mCurrentPage, hasMore, mIsLoading and mScoreList. The list adapter draws straight from
 * mScoreList, so rows appear only after that list changes and notifyDataSetChanged runs.
 */
package com.ralrano.model.score;

import android.content.Context;
import android.net.Uri;
import android.os.Bundle;
import android.support.annotation.NonNull;
import android.support.annotation.Nullable;
import android.support.v4.app.Fragment;
import android.text.TextUtils;
import android.text.format.DateUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AbsListView;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;

import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.ralrano.oem.controller.AppConfig;
import com.ralrano.phone.dayu.R;
import com.ralrano.utils.LogicUtils;
import com.ralrano.utils.Preferences;
import com.ralrano.utils.VolleyRequestHelper;
import com.ralrano.views.DatePickDialog;

import gikoomlp.core.pulltorefresh.library.PullToRefreshBase;
import gikoomlp.core.pulltorefresh.library.PullToRefreshListView;

import ralrano.core.component.MPSWaitDialog;

import java.text.DecimalFormat;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONObject;

/**
 * Handles clicks on the two date inputs, the type input and the search button itself, and item
 * clicks on the type drop-down.
 */
public class GEIScoreDetailFragment extends Fragment implements View.OnClickListener, AdapterView.OnItemClickListener {
    public static final String TAG = GEIScoreDetailFragment.class.getSimpleName();
    @Nullable
    @Override
    public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        // attachToRoot is false because the fragment manager adds the returned view to the
        // container itself.
        return inflater.inflate(R.layout.fragment_gei_score_detail, container, false);
    }

    private MPSWaitDialog mDialog;
    private VolleyRequestHelper mRequestHelper;

    private PullToRefreshListView mPullRefreshView;
    private ListView mListView;

    private LinearLayout mFooterView;
    /**
     * Backing list of the list adapter: a refresh clears it, and each page load appends that
     * page's result objects.
     */
    private List<JSONObject> mScoreList = new ArrayList<>();
    private ScoreListAdapter mAdapter;
    private ImageView mEmptyViewIcon;
    private TextView mEmptyViewDes;
    private View mEmptyRootView;
    /**
     * True only while the server's total count is larger than the number of rows held in
     * mScoreList.
     */
    private boolean hasMore = false;
    /**
     * Recomputed on every onScroll call and read when scrolling stops.
     */
    private boolean mLastItemVisible; // 标记listview 是否最后

    private TextView mStartTimeInput;
    private TextView mEndTimeInput;
    private TextView mTypeInput;
    private ImageView mTypeInputIndicator;
    private View mSearchBtn;
    private ListView mScoreTypeListView;
    private ScoreTypeAdapter mScoreTypeAdapter;
    /**
     * Entry 0 is always the "all" option with an empty id, added in init before the type request
     * is sent.
     */
    private List<HashMap<String, String>> mScoreTypeList = new ArrayList<>();

    /**
     * Date bounds in the "%04d-%02d-%02d" form built by showDatePicker; null means no bound is
     * sent.
     */
    private String mStartDate;
    private String mEndDate;
    /**
     * A null or empty value (the "all" entry's id) means no type parameter is added to the
     * request.
     */
    private String mScoreType;// 筛选的分数类型
    private boolean mIsLoading; // 标记是否处于数据加载阶段
    /**
     * One-based page number sent with each request; it is reset to 1 on refresh and moved back
     * after a failed next-page load.
     */
    private int mCurrentPage;

    @Override
    public void onViewCreated(View view, @Nullable Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);

        // init must run first because both loads use mRequestHelper, mDialog, the adapters and the
        // footer it creates.
        init(view);

        getScoreType();
        getScoreInfo(true);
    }

    private void init(View view) {
        mRequestHelper = AppConfig.getRequestHelper(TAG);
        // The wait dialog is shown only for page-1 loads; cancelling it cancels pending requests
        // through the helper.
        mDialog = new MPSWaitDialog(getActivity(), ralrano.core.R.string.aq_wait_msg, true, new MPSWaitDialog.OnDialogCancelListener() {
            @Override
            public void onCancel() {
                mRequestHelper.cancelRequest();
            }
        });

        mStartTimeInput = (TextView) view.findViewById(R.id.score_start_date_input);
        mEndTimeInput = (TextView) view.findViewById(R.id.score_end_date_input);
        mTypeInput = (TextView) view.findViewById(R.id.score_type_input);
        mTypeInputIndicator = (ImageView) view.findViewById(R.id.score_type_indicator);
        mSearchBtn = view.findViewById(R.id.score_search_btn);
        mScoreTypeListView = (ListView) view.findViewById(R.id.score_type_list);

        mStartTimeInput.setOnClickListener(this);
        mEndTimeInput.setOnClickListener(this);
        mTypeInput.setOnClickListener(this);
        mSearchBtn.setOnClickListener(this);
        mScoreTypeListView.setOnItemClickListener(this);
        mEmptyRootView = view.findViewById(R.id.layout_empty_layout);
        // Inflated with no parent and kept hidden until a page load reports that more rows remain.
        mFooterView = (LinearLayout) getActivity().getLayoutInflater().inflate(ralrano.core.R.layout.mps_list_footer, null);
        mFooterView.setVisibility(View.GONE);

        mEmptyViewIcon = (ImageView) view.findViewById(R.id.emptyViewIcon);
        mEmptyViewDes = (TextView) view.findViewById(R.id.emptyViewDes);
        mPullRefreshView = (PullToRefreshListView) view.findViewById(R.id.pull_refresh_listview);
        mListView = mPullRefreshView.getRefreshableView();
        mListView.setEmptyView(mEmptyRootView);
        mPullRefreshView.setOnRefreshListener(new PullToRefreshBase.OnRefreshListener<ListView>() {
            @Override
            public void onRefresh(PullToRefreshBase<ListView> refreshView) {
                // A pull made while a load is running is ignored here; the running request's
                // callbacks end the refresh animation.
                if (!mIsLoading) {
                    // Update the LastUpdatedLabel
                    String label = DateUtils.formatDateTime(getActivity(), System.currentTimeMillis(),
                            DateUtils.FORMAT_SHOW_TIME | DateUtils.FORMAT_SHOW_DATE
                                    | DateUtils.FORMAT_ABBREV_ALL);
                    mPullRefreshView.getLoadingLayoutProxy().setLastUpdatedLabel(label);
                    // reset all input
                    mStartTimeInput.setText(R.string.score_start_date);
                    mEndTimeInput.setText(R.string.score_end_date);
                    mStartDate = null;
                    mEndDate = null;
                    mTypeInput.setText(R.string.score_type_all);
                    mScoreType = null;
                    mScoreTypeListView.setSelection(0);
                    getScoreInfo(true);

                }
            }
        });
        mListView.setOnScrollListener(new AbsListView.OnScrollListener() {


            @Override
            public void onScrollStateChanged(AbsListView absListView, int scrollState) {
                switch (scrollState) {
                    // 0 is AbsListView.SCROLL_STATE_IDLE, so the next page is requested only once
                    // scrolling has stopped.
                    case 0:
                        // scrolling stopped at the bottom: load the next page
                        if ((GEIScoreDetailFragment.this.mLastItemVisible) && (GEIScoreDetailFragment.this.hasMore)
                                && !GEIScoreDetailFragment.this.mIsLoading) {
                            getScoreInfo(false);
                        }
                        break;
                    default:
                        break;
                }
            }

            @Override
            public void onScroll(AbsListView view, int firstVisibleItem,
                                 int visibleItemCount, int totalItemCount) {
                // totalItemCount includes the footer. For example, with 10 visible items from
                // position 12 and 22 in total, 12 + 10 >= 22 marks the end as reached.
                mLastItemVisible = (totalItemCount > 0) && (firstVisibleItem + visibleItemCount >= totalItemCount);
            }
        });
        mAdapter = new ScoreListAdapter(getActivity(), mScoreList);
        mListView.setAdapter(mAdapter);

        // The footer is part of the list, so it shows under the last row whenever it is set
        // visible.
        mListView.addFooterView(mFooterView);

        {
            // Seeds the "all" option with an empty id, so picking it clears the type filter
            // through the TextUtils.isEmpty check in getScoreInfo.
            mScoreTypeList.clear();
            HashMap<String, String> allType = new HashMap<>();
            allType.put("id", "");
            allType.put("name", getString(R.string.score_type_all));
            mScoreTypeList.add(allType);

            mScoreTypeAdapter = new ScoreTypeAdapter(getActivity(), mScoreTypeList);
            mScoreTypeListView.setAdapter(mScoreTypeAdapter);
        }

    }

    private void getScoreType() {
        String url = AppConfig.getHost() + "statistic/points/type/";
        // Each key of the response becomes one type entry appended after "all", with the key as
        // the id and its string value as the name. Because no error listener is passed, a failed
        // request leaves only the "all" entry.
        mRequestHelper.getJSONObject4Get(url, 3 * 60 * 1000, true, new Response.Listener<JSONObject>() {
            @Override
            public void onResponse(JSONObject response) {
                if (response != null) {
                    Iterator<String> keys = response.keys();
                    while (keys.hasNext()) {
                        String key = keys.next();
                        String value = response.optString(key);

                        HashMap<String, String> item = new HashMap<>();
                        item.put("id", key);
                        item.put("name", value);

                        mScoreTypeList.add(item);
                    }
                }
                mScoreTypeAdapter.notifyDataSetChanged();
            }
        }, null);
    }

    /**
     * With isRefresh true, loads page 1 and replaces the list; otherwise it moves to the next page
     * and appends to it.
     */
    private void getScoreInfo(final boolean isRefresh) {

        Response.Listener<JSONObject> success = new Response.Listener<JSONObject>() {
            @Override
            public void onResponse(JSONObject response) {
                // The flag is cleared first so the scroll listener can request another page once
                // this one is shown.
                mIsLoading = false;
                if (isRefresh) {
                    mDialog.dismiss();
                }
                mPullRefreshView.onRefreshComplete();
                try {
                    if (isRefresh) {
                        mScoreList.clear();
                    }
                    // Reset before parsing, so a null response or a zero count leaves no further
                    // pages.
                    hasMore = false;
                    if (response != null) {
                        // count is the server's total number of matching records, not the size of
                        // this page. For example, with count 45 and 20 rows held, hasMore becomes
                        // true and the footer shows; once 45 rows are held, it becomes false.
                        int count = response.optInt("count");

                        // A zero count shows the smile empty view with the no-data text; rows from
                        // earlier pages stay only when this was not a refresh.
                        if (count == 0) {
                            setMineSuccessEmptyView();
                        } else {
                            JSONArray jsonArr = response.optJSONArray("results");
                            if ((jsonArr != null) && (jsonArr.length() > 0)) {
                                for (int i = 0; i < jsonArr.length(); i++) {
                                    JSONObject jsonObj = jsonArr.optJSONObject(i);
                                    mScoreList.add(jsonObj);
                                }
                            }
                            if (count <= mScoreList.size()) {
                                hasMore = false;
                                mFooterView.setVisibility(View.GONE);
                            } else {
                                hasMore = true;
                                mFooterView.setVisibility(View.VISIBLE);
                            }
                        }
                    }
                    // The empty view is hidden only when rows exist; otherwise it keeps the state
                    // set above or by an earlier call.
                    if (mScoreList.size() > 0) {
                        mEmptyRootView.setVisibility(View.GONE);
                    }
                    mAdapter.notifyDataSetChanged();
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }
        };
        Response.ErrorListener error = new Response.ErrorListener() {
            @Override
            public void onErrorResponse(VolleyError error) {
                // 隐藏dialog
                mIsLoading = false;
                if (isRefresh) {
                    mDialog.dismiss();
                } else {
                    // Undoes the increment made before the request, so the next bottom scroll asks
                    // for the same page again.
                    mCurrentPage--;
                }
                mPullRefreshView.onRefreshComplete();
                // The network-error empty view is set whatever the status code, before the token
                // check below.
                setMineFailedEmptyView();
                if (error != null && error.networkResponse != null) {
                    int errorCode = error.networkResponse.statusCode;
                    // A 401 or 403 status shows the expired-token alert.
                    if (errorCode == 401 || errorCode == 403) {
                        // 返回状处理
                        LogicUtils.getInstance().showAlertAfterTokenExpired(
                                getActivity());
                    }
                }
            }
        };
        // User id read from preferences; it is an empty string when none is stored.
        String userId = Preferences.getString("u_id", "");
        String url = AppConfig.getHost() + "statistic/points/detail/?count=20&user=" + userId;

        if (!TextUtils.isEmpty(mScoreType)) {
            // The type id is URL-encoded; the dates are appended as they are, since they hold only
            // digits and dashes.
            url += "&type=" + Uri.encode(mScoreType);
        }

        // The date is also skipped when it equals the placeholder label text, so an unpicked input
        // never becomes a bound.
        if (!TextUtils.isEmpty(mStartDate) && !getString(R.string.score_start_date).equals(mStartDate)) {
            url += "&create_time_start=" + mStartDate;
        }

        if (!TextUtils.isEmpty(mEndDate) && !getString(R.string.score_end_date).equals(mEndDate)) {
            url += "&create_time_end=" + mEndDate;
        }


        // The page number is set before the request so the callbacks can undo it on failure.
        if (isRefresh) {
            mCurrentPage = 1;
            mDialog.show();
        } else {
            mCurrentPage++;
        }

        // Pages after the first are requested only while hasMore is true; otherwise the footer is
        // hidden and nothing is sent.
        if (mCurrentPage == 1 || hasMore) {
            mIsLoading = true;

            // The page parameter goes last, after the filters.
            url += "&page=" + mCurrentPage;
            mRequestHelper.getJSONObject4Get(url, 3 * 60 * 1000, true, success, error);
        } else {
            mFooterView.setVisibility(View.GONE);
        }
    }

    /**
     * Empty view for a successful load with no records.
     */
    private void setMineSuccessEmptyView() {
        mEmptyRootView.setVisibility(View.VISIBLE);
        mEmptyViewIcon.setImageResource(R.drawable.ic_v4_task_smile);
        mEmptyViewDes.setText(R.string.score_no_data);
    }

    /**
     * Empty view for a failed load.
     */
    private void setMineFailedEmptyView() {
        mEmptyRootView.setVisibility(View.VISIBLE);
        mEmptyViewIcon.setImageResource(R.drawable.ic_v4_task_sad);
        mEmptyViewDes.setText(ralrano.core.R.string.task_network_error);
    }


    @Override
    public void onClick(View v) {
        // Search reloads page 1 with whatever filters are currently set.
        if (v == mSearchBtn) {
            getScoreInfo(true);
        } else if (v == mStartTimeInput) {
            // A picked date only updates the filter and its label; nothing loads until search or
            // refresh.
            showDatePicker(new OnDatePickListener() {
                @Override
                public void onResult(String dateStr) {
                    mStartDate = dateStr;
                    mStartTimeInput.setText(dateStr);
                }
            });
        } else if (v == mEndTimeInput) {
            showDatePicker(new OnDatePickListener() {
                @Override
                public void onResult(String dateStr) {
                    mEndDate = dateStr;
                    mEndTimeInput.setText(dateStr);

                }
            });
        } else if (v == mTypeInput) {
            // Toggles the type drop-down and flips the arrow icon to match its state.
            if (mScoreTypeListView.getVisibility() == View.VISIBLE) {
                mTypeInputIndicator.setImageResource(R.drawable.ic_v4_arrow_fill_down_red);
                mScoreTypeListView.setVisibility(View.GONE);
            } else {
                mTypeInputIndicator.setImageResource(R.drawable.ic_v4_arrow_fill_up_red);
                mScoreTypeListView.setVisibility(View.VISIBLE);
            }
        }
    }

    @Override
    public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
        // Position 0 is the "all" entry, whose empty id turns the type filter off.
        HashMap<String, String> data = (HashMap<String, String>) mScoreTypeAdapter.getItem(position);
        mScoreType = data.get("id");
        mTypeInput.setText(data.get("name"));
        mTypeInputIndicator.setImageResource(R.drawable.ic_v4_arrow_fill_down_red);
        mScoreTypeListView.setVisibility(View.GONE);
    }

    private void showDatePicker(final OnDatePickListener listener) {
        new DatePickDialog(getActivity(), new DatePickDialog.DatePickDialogListener() {
            @Override
            public void cancel() {
            }

            @Override
            public void confirm(int year, int monthOfYear, int dayOfMonth) {
                if (listener != null) {
                    // Zero-pads the picked values; for example, month 3 and day 7 give "-03-07"
                    // after the four-digit year.
                    listener.onResult(String.format("%04d-%02d-%02d", year, monthOfYear, dayOfMonth));
                }
            }
        }).show();
    }

    /**
     * Receives the date string that showDatePicker builds.
     */
    public interface OnDatePickListener {
        void onResult(String dateStr);
    }

    /**
     * Draws one score record per row from the JSON objects in mScoreList.
     */
    private static class ScoreListAdapter extends ArrayAdapter<JSONObject> {
        private Context mContext;
        /**
         * Positive values get a plus sign, negative values a minus, and at most two decimals; for
         * example, 2.5 gives "+2.5", -3 gives "-3" and 1.236 gives "+1.24".
         */
        private DecimalFormat mScoreFormat = new DecimalFormat("+#.##;-#.##");

        public ScoreListAdapter(Context context, List<JSONObject> list) {
            super(context, 0, list);

            mContext = context;
        }

        @Override
        public View getView(int position, View convertView, ViewGroup parent) {
            JSONObject data = getItem(position);

            final ViewHolder viewHolder;
            // A new row caches its three text views in a ViewHolder tag, so a recycled row skips
            // findViewById.
            if (convertView == null) {
                viewHolder = new ViewHolder();
                convertView = View.inflate(mContext, R.layout.layout_score_list_item, null);

                viewHolder.title = (TextView) convertView.findViewById(R.id.score_title_tv);
                viewHolder.value = (TextView) convertView.findViewById(R.id.score_value_tv);
                viewHolder.time = (TextView) convertView.findViewById(R.id.score_time_tv);

                convertView.setTag(viewHolder);
            } else {
                viewHolder = (ViewHolder) convertView.getTag();
            }

            if (data != null) {
                try {
                    String title;

                    String type = data.optString("type");
                    String detail = data.optString("detail");
                    // The title is the type alone, or "type(detail)" when detail is not empty; for
                    // example, type "sign" with detail "daily" gives "sign(daily)".
                    if (TextUtils.isEmpty(detail)) {
                        title = type;
                    } else {
                        title = String.format("%s(%s)", type, detail);
                    }

                    viewHolder.title.setText(title);
                    viewHolder.value.setText(formatScoreValue(data.optDouble("point")));
                    viewHolder.time.setText(data.optString("create_time"));
                } catch (Exception e) {
                    e.printStackTrace();
                }

            }

            return convertView;
        }

        private String formatScoreValue(double scoreValue) {

            return mScoreFormat.format(scoreValue);
        }

        private static class ViewHolder {
            TextView title;
            TextView value;
            TextView time;
        }
    }

    /**
     * Draws one row per score type, showing its "name" value.
     */
    private static class ScoreTypeAdapter extends ArrayAdapter<HashMap<String, String>> {
        public ScoreTypeAdapter(@NonNull Context context, @NonNull List<HashMap<String, String>> objects) {
            super(context, 0, objects);
        }

        @NonNull
        @Override
        public View getView(int position, @Nullable View convertView, @NonNull ViewGroup parent) {
            TextView labelView;
            if (convertView == null) {
                convertView = View.inflate(getContext(), R.layout.layout_score_type_list_item, null);

                labelView = (TextView) convertView.findViewById(R.id.name_tv);
                // The label TextView itself is stored as the tag, so a recycled row reuses it
                // without a lookup.
                convertView.setTag(labelView);
            } else {
                labelView = (TextView) convertView.getTag();
            }

            HashMap<String, String> task = getItem(position);

            labelView.setText(task.get("name"));

            return convertView;
        }
    }
}
