/*
 * Fills a ranking screen with one inflated row per ranking entry. When the view is created, it
 * shows the wait dialog and requests the ranking list. The success callback adds the rows around
 * the current user to one layout and the top list to another. The total user count shown in the
 * header comes from the fragment's "total_count" argument, not from the response. The inflater
 * saved in onCreateView is what the callback uses to build the rows.
 */
package com.ralrano.model.score;

import android.os.Bundle;
import android.support.annotation.Nullable;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.ralrano.oem.controller.AppConfig;
import com.ralrano.phone.dayu.R;
import com.ralrano.utils.LogicUtils;
import com.ralrano.utils.VolleyRequestHelper;

import ralrano.core.component.MPSWaitDialog;

import java.text.DecimalFormat;

import org.json.JSONArray;
import org.json.JSONObject;

public class GEIScoreRankFragment extends Fragment{
    public static final String TAG = GEIScoreRankFragment.class.getSimpleName();

    @Nullable
    @Override
    public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        // Saved so the response callback can inflate rank rows after onCreateView returns.
        mInflater = inflater;
        return inflater.inflate(R.layout.fragment_gei_score_rank, container, false);
    }
    private MPSWaitDialog mDialog;
    private TextView mUserCount;
    private VolleyRequestHelper mRequestHelper;

    private LinearLayout myRankLayout;
    private LinearLayout topRankLayout;
    private LayoutInflater mInflater;

    @Override
    public void onViewCreated(View view, @Nullable Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);

        mRequestHelper = AppConfig.getRequestHelper("MPSGEIPager");
        // Cancelling the wait dialog cancels pending requests through the helper.
        mDialog = new MPSWaitDialog(getActivity(), ralrano.core.R.string.aq_wait_msg, true, new MPSWaitDialog.OnDialogCancelListener() {
            @Override
            public void onCancel() {
                mRequestHelper.cancelRequest();
            }
        });

        mUserCount = (TextView) view.findViewById(R.id.all_user_count);
        myRankLayout = (LinearLayout) view.findViewById(R.id.gei_mine_layout);
        topRankLayout = (LinearLayout) view.findViewById(R.id.gei_top_layout);

        // The request is asynchronous, so the count label below is set before any rows arrive.
        getGeiRankDatas();

        Bundle bundle = getArguments();
        if (bundle != null) {
            // The label text is followed by the integer argument, which is 0 when "total_count" is
            // absent.
            mUserCount.setText(getString(R.string.goldfish_mine_gei_count) +bundle.getInt("total_count", 0));
        }
    }
    /**
     * Each call appends rows to both layouts without clearing rows added earlier.
     */
    private void  getGeiRankDatas(){
        mDialog.show();
        Response.Listener<JSONObject> success = new Response.Listener<JSONObject>() {
            @Override
            public void onResponse(JSONObject response) {
                mDialog.dismiss();

                if (response != null) {
                    try {
                        JSONArray mRankArray = response.optJSONArray("around_me");
                        JSONArray mRank30 = response.optJSONArray("rank_detail");
                        if (mRankArray != null && mRankArray.length() > 0) {
                            for (int i = 0; i < mRankArray.length(); i++) {
                                JSONObject item = mRankArray.optJSONObject(i);
                                View view = mInflater.inflate(R.layout.v5_gei_rank_item, null);
                                TextView name = (TextView) view.findViewById(R.id.tv_name);
                                TextView rankNum=(TextView) view.findViewById(R.id.tv_num);
                                TextView tv_score=(TextView) view.findViewById(R.id.tv_score);
                                // Rows around the user show the rank value given by the server.
                                rankNum.setText(item.optString("rank"));
                                name.setText(item.optString("user_name"));
                                // getDouble throws on a missing or non-numeric score. The catch
                                // below then ends all row building, so no later rows in either
                                // list are added.
                                double scores=item.getDouble("score");
                                // "0.00" always prints two decimals; for example, 7.5 gives
                                // "7.50", followed by the score unit string.
                                DecimalFormat df = new DecimalFormat("0.00");
                                tv_score.setText(df.format(scores)+getString(ralrano.core.R.string.gei_user_rank_score));
                                myRankLayout.addView(view);
                            }
                        }
                        if (mRank30 != null && mRank30.length() > 0) {
                            for (int i = 0; i < mRank30.length(); i++) {
                                JSONObject item = mRank30.optJSONObject(i);
                                View view = mInflater.inflate(R.layout.v5_gei_rank_item, null);
                                TextView name = (TextView) view.findViewById(R.id.tv_name);
                                TextView rankNum=(TextView) view.findViewById(R.id.tv_num);
                                TextView tv_score=(TextView) view.findViewById(R.id.tv_score);
                                // The top list's rank comes from the array position, so index 0
                                // shows "1".
                                rankNum.setText(i + 1 + "");
                                name.setText(item.optString("user_name"));
                                double scores=item.getDouble("score");
                                DecimalFormat df = new DecimalFormat("0.00");
                                tv_score.setText(df.format(scores)+getString(ralrano.core.R.string.gei_user_rank_score));
                                topRankLayout.addView(view);
                            }
                        }

                    }catch (Exception e) {
                    }
                }

            }
        };
        Response.ErrorListener error = new Response.ErrorListener() {
            @Override
            public void onErrorResponse(VolleyError error) {
                // 隐藏dialog
                mDialog.dismiss();
                if (error != null && error.networkResponse != null) {
                    int errorCode = error.networkResponse.statusCode;
                    // A 401 or 403 status shows the expired-token alert.
                    if (errorCode == 401 || errorCode == 403) {
                        // 返回状处理
                        LogicUtils.getInstance().showAlertAfterTokenExpired(getActivity());
                    }
                }
            }
        };

        String url = AppConfig.getHost() + "statistic/points/list/";

        mRequestHelper.getJSONObject4Get(url, 3 * 60 * 1000, true, success, error);
    }


}
