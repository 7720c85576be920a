/*
 * Shows one live course fetched from livecourse/<id>/?task=<task> and opens its replay in
 * MPSVideoPlayerPager. onCreate reads the task and course ids from the intent extras and starts
 * the fetch. A successful answer fills the cover, name, time and description views and is kept in
 * mCourse. The play button needs mCourse, so until that answer arrives, or if it fails, play taps
 * do nothing.
 */
package com.ralrano.model.livecourse;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.ralrano.app.BaseActivity;
import com.ralrano.model.media.MPSVideoPlayerPager;
import com.ralrano.oem.controller.AppConfig;
import com.ralrano.phone.dayu.R;
import com.ralrano.utils.GKUtils;
import com.ralrano.utils.GeneralTools;
import com.ralrano.utils.LogicUtils;
import com.ralrano.utils.MPSImageLoader;
import com.ralrano.utils.VolleyRequestHelper;

import ralrano.core.component.MPSWaitDialog;

import org.json.JSONObject;

/**
 * 直播课回放：显示直播课(封面、名称、时间、介绍)，点击播放在视频播放页看回放，进度由播放页提交
 */
public class CoursVideoPager extends BaseActivity implements View.OnClickListener {

    public static final String TAG = CoursVideoPager.class.getSimpleName();

    private TextView mBackBtn;
    private View mPlayBtn;

    private VolleyRequestHelper mRequestHelper;
    private MPSWaitDialog mDialog;

    /**
     * task_id selects the course in the request URL and is later sent to the player as
     * user_task_id; mTaskRootId is sent to the player as task_id.
     */
    private String mTaskId;
    private String mTaskRootId;
    private String mLiveCourseId;
    private boolean mIsFireTask;
    /**
     * Null until the course request succeeds; onClick reads replay_url, ratio and big_cover from
     * it.
     */
    private JSONObject mCourse;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.v4_cours_video_pager);
        Bundle bundle = getIntent().getExtras();
        mTaskId = bundle.getString("task_id");
        mTaskRootId = bundle.getString("task_root_id");
        mLiveCourseId = bundle.getString("live_course_id");
        mIsFireTask = bundle.getBoolean("task_is_fire", false);

        mRequestHelper = AppConfig.getRequestHelper(TAG);
        mDialog = new MPSWaitDialog(this, ralrano.core.R.string.aq_wait_msg, true, new MPSWaitDialog.OnDialogCancelListener() {
            @Override
            public void onCancel() {
                // Cancel aborts the fetch; mCourse then stays null, so the play button stays inert
                // for this page.
                mRequestHelper.cancelRequest();
            }
        });
        mBackBtn = (TextView) findViewById(R.id.cours_video_back_btn);
        mPlayBtn = findViewById(R.id.cours_video_play_btn);
        mBackBtn.setOnClickListener(this);
        mPlayBtn.setOnClickListener(this);
        getCourseInfo();
    }

    /** 获取直播课信息 */
    private void getCourseInfo() {
        mDialog.show();
        Response.Listener<JSONObject> success = new Response.Listener<JSONObject>() {
            @Override
            public void onResponse(JSONObject response) {
                mDialog.dismiss();
                if (response != null) {
                    mCourse = response;
                    // The display views are looked up per answer; only the back and play buttons
                    // are kept in fields.
                    MPSImageLoader.showHttpImage(response.optString("big_cover"), (ImageView) findViewById(R.id.cours_video_cover));
                    ((TextView) findViewById(R.id.cours_video_name)).setText(response.optString("name"));
                    ((TextView) findViewById(R.id.cours_video_time)).setText(response.optString("start_time"));
                    ((TextView) findViewById(R.id.cours_video_desc)).setText(response.optString("description"));
                }
            }
        };
        Response.ErrorListener error = new Response.ErrorListener() {
            @Override
            public void onErrorResponse(VolleyError error) {
                mDialog.dismiss();
                if (error != null && error.networkResponse != null) {
                    int statusCode = error.networkResponse.statusCode;
                    // 401 or 403 shows the token-expired alert; every other failure shows the
                    // generic toast.
                    if (statusCode == 401 || statusCode == 403) {
                        LogicUtils.getInstance().showAlertAfterTokenExpired(CoursVideoPager.this);
                        return;
                    }
                }
                Toast.makeText(CoursVideoPager.this, ralrano.core.R.string.common_get_data_failed, Toast.LENGTH_SHORT).show();
            }
        };
        // Example: live course 12 with task 5 gives the host followed by livecourse/12/?task=5.
        String url = AppConfig.getHost() + "livecourse/" + mLiveCourseId + "/?task=" + mTaskId;
        mRequestHelper.getJSONObject4Get(url, 180000, true, success, error);
    }

    @Override
    public void onClick(View v) {
        // The guard comes first so a quick double tap can neither finish twice nor start two
        // players.
        if (GKUtils.isFastDoubleClick()) {
            return;
        }
        if (v == mBackBtn) {
            finish();
        } else if (v == mPlayBtn && mCourse != null) {
            String replayUrl = mCourse.optString("replay_url");
            // A course with an empty or absent replay_url gets a toast instead of opening the
            // player.
            if (GeneralTools.isEmpty(replayUrl)) {
                Toast.makeText(this, R.string.cours_video_no_replay, Toast.LENGTH_SHORT).show();
                return;
            }
            // 播放回放，进度按子任务提交
            Intent intent = new Intent(this, MPSVideoPlayerPager.class);
            Bundle bundle = new Bundle();
            bundle.putString("video_url", replayUrl);
            bundle.putString("play_type", "network");
            // The player's task_id is the root task, while this page's task_id goes in
            // user_task_id; update_ratio_able true and the course's ratio are passed for the
            // progress the player submits.
            bundle.putString("task_id", mTaskRootId);
            bundle.putBoolean("task_is_fire", mIsFireTask);
            bundle.putString("user_task_id", mTaskId);
            bundle.putInt("current_ratio", mCourse.optInt("ratio"));
            bundle.putString("big_cover", mCourse.optString("big_cover"));
            bundle.putBoolean("update_ratio_able", true);
            intent.putExtras(bundle);
            startActivity(intent);
        }
    }

    @Override
    protected void onDestroy() {
        // Dismissed before super.onDestroy so the dialog doesn't outlive the page.
        mDialog.dismiss();
        super.onDestroy();
    }
}
