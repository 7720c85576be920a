/*
 * Click handler that fetches one course's outline and shows it in a one-button dialog with the
 * cover, name, description and a line per section. The context, wait dialog and request helper all
 * come from the caller; the wait dialog is shown for the request and dismissed in both callbacks.
 * An expired login shows the alert, and any other failure shows a get-data-failed toast.
 */
package com.ralrano.model.task;

import android.content.Context;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.ralrano.oem.controller.AppConfig;
import com.ralrano.oem.controller.AppHttpUrls;
import com.ralrano.phone.dayu.R;
import com.ralrano.utils.GKUtils;
import com.ralrano.utils.GeneralTools;
import com.ralrano.utils.LogicUtils;
import com.ralrano.utils.MPSImageLoader;
import com.ralrano.utils.VolleyRequestHelper;

import ralrano.core.component.MPSCustom1BDialog;
import ralrano.core.component.MPSWaitDialog;

import org.json.JSONArray;
import org.json.JSONObject;

/**
 * 点击课程详情：获取课程大纲(GET {hostV2}course/id/)，在对话框中显示封面、名称、介绍和章节
 */
public class OutlineInfoListener implements View.OnClickListener {
    private Context mContext;
    private MPSWaitDialog mDialog;
    private VolleyRequestHelper mRequestHelper;
    /**
     * Cover URL given by the caller; the outline response is not used for the image.
     */
    private String mThumb;
    private String mCourseId;

    public OutlineInfoListener(Context context, MPSWaitDialog dialog, VolleyRequestHelper requestHelper,
            String thumb, String courseId) {
        mContext = context;
        mDialog = dialog;
        mRequestHelper = requestHelper;
        mThumb = thumb;
        mCourseId = courseId;
    }

    @Override
    public void onClick(View v) {
        // Quick repeated taps are ignored, so only one request and one dialog result.
        if (GKUtils.isFastDoubleClick()) {
            return;
        }
        mDialog.show();
        Response.Listener<JSONObject> success = new Response.Listener<JSONObject>() {
            @Override
            public void onResponse(JSONObject response) {
                mDialog.dismiss();
                if (response != null) {
                    showOutline(response);
                }
            }
        };
        Response.ErrorListener error = new Response.ErrorListener() {
            @Override
            public void onErrorResponse(VolleyError error) {
                mDialog.dismiss();
                if (error != null && error.networkResponse != null) {
                    int statusCode = error.networkResponse.statusCode;
                    // 401 and 403 mean an expired login and return before the generic failure
                    // toast.
                    if (statusCode == 401 || statusCode == 403) {
                        LogicUtils.getInstance().showAlertAfterTokenExpired(mContext);
                        return;
                    }
                }
                GeneralTools.showToast(mContext, ralrano.core.R.string.common_get_data_failed);
            }
        };
        // For a course id of "7" the URL is the V2 host, the outline path, then "7/".
        String url = AppConfig.getHostV2() + AppHttpUrls.URL_TASK_OUTLINE + mCourseId + "/";
        mRequestHelper.getJSONObject4Get(url, 180000, true, success, error);
    }

    /** 大纲对话框：章节按顺序一行一个，"第N章 标题" */
    private void showOutline(JSONObject response) {
        View view = View.inflate(mContext, R.layout.v4_task_outline_dialog, null);
        MPSImageLoader.showHttpImage(mThumb, (ImageView) view.findViewById(R.id.outline_thumb));
        ((TextView) view.findViewById(R.id.outline_name)).setText(response.optString("name"));
        ((TextView) view.findViewById(R.id.outline_desc)).setText(response.optString("description"));
        StringBuilder sections = new StringBuilder();
        JSONArray array = response.optJSONArray("sections");
        // The null check in the loop condition shows no sections when the array is missing.
        for (int i = 0; array != null && i < array.length(); i++) {
            JSONObject section = array.optJSONObject(i);
            // A newline goes only between lines, so the text has no trailing blank line.
            if (sections.length() > 0) {
                sections.append("\n");
            }
            // order counts from 0, so a section with order 2 and title "A" becomes "第3章  A".
            sections.append("第").append(section.optInt("order") + 1).append("章  ").append(section.optString("title"));
        }
        ((TextView) view.findViewById(R.id.outline_sections)).setText(sections);
        MPSCustom1BDialog.Builder builder = new MPSCustom1BDialog.Builder(mContext);
        builder.setTitle(R.string.task_outline_title);
        builder.setCustomView(view);
        builder.setOnPositiveClickListener(ralrano.core.R.string.dialog_btn_know, null);
        builder.create().show();
    }
}
