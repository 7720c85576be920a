/*
 * Renders mixed home-search results (questions, notices, news and courses) as list rows, choosing
 * a layout per item from its "type" field. Course rows get one inflated sub-row per chapter, with
 * a progress icon and a tap handler that opens the chapter by its media type. A chapter opens as
 * an image document, as a plan task fetched through the shared request helper, or as a video that
 * plays a local copy when one exists under the media folder. The one wait dialog is shared by
 * every tap handler, and cancelling it cancels the helper's requests.
 */
package com.ralrano.adapters;

import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.os.Environment;
import android.preference.PreferenceManager;
import android.text.TextUtils;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.ralrano.model.media.MPSPDFImgPager;
import com.ralrano.model.media.MPSVideoPlayerPager;
import com.ralrano.model.media.PDFImageOpenHelper;
import com.ralrano.model.media.PDFOpenHelper;
import com.ralrano.model.mobiletask.MobileTaskNewPreviewPager;
import com.ralrano.model.task.OutlineInfoListener;
import com.ralrano.oem.controller.AppConfig;
import com.ralrano.utils.GKUtils;
import com.ralrano.utils.GeneralTools;
import com.ralrano.utils.LogicUtils;
import com.ralrano.utils.Preferences;
import com.ralrano.utils.VolleyRequestHelper;
import com.google.gson.Gson;

import gikoomlp.core.pdf.PDFGkp;

import ralrano.core.R;
import ralrano.core.component.MPSWaitDialog;

import java.io.File;
import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONObject;

public class HomeSearchListAdapter extends ArrayAdapter<JSONObject> {

  /**
   * The path is relative to the external storage root; the click handler and isMeidaExisted both
   * join it with a bare file name, so a downloaded chapter is found only if it sits directly in
   * this folder.
   */
  private static final String MEDIA_SAVE_PATH = "Android/data/" + AppConfig.getPackage() + "/files/media/";
  private Context mContext;
  private VolleyRequestHelper mRequestHelper;
  /**
   * The dialog is built once and reused by every row: it is passed to OutlineInfoListener and
   * PDFImageOpenHelper, shown by openPlanTask and dismissed by the network callbacks.
   */
  private MPSWaitDialog mDialog;

  public HomeSearchListAdapter(Context context, List<JSONObject> jsonList, VolleyRequestHelper requestHelper) {
    super(context, 0, jsonList);
    this.mContext = context;
    this.mRequestHelper = requestHelper;
    this.mDialog = new MPSWaitDialog(context, R.string.aq_wait_msg, true,
        new MPSWaitDialog.OnDialogCancelListener() {

          @Override
          public void onCancel() {
            // Cancelling the wait dialog cancels the pending request on the same helper the tap
            // handlers use, so no callback arrives after the user backs out.
            mRequestHelper.cancelRequest();
          }
        });
  }

  /**
   * Reuses a recycled row through its ViewHolder tag, then resets each field for the item's type,
   * because a recycled row still holds the last item's content and chapter sub-rows.
   */
  @Override
  public View getView(int position, View convertView, ViewGroup parent) {
    final JSONObject jsonObj = this.getItem(position);
    ViewHolder viewHolder;
    if (convertView == null) {
      viewHolder = new ViewHolder();
      convertView = View.inflate(mContext, com.ralrano.phone.dayu.R.layout.v4_home_search_list_item, null);
      viewHolder.typeIcon = (ImageView) convertView.findViewById(com.ralrano.phone.dayu.R.id.item_type_icon);
      viewHolder.title = (TextView) convertView.findViewById(com.ralrano.phone.dayu.R.id.item_title_text);
      viewHolder.courseLayout = (LinearLayout) convertView.findViewById(com.ralrano.phone.dayu.R.id.item_course_layout);
      viewHolder.answerLayout = (LinearLayout) convertView.findViewById(com.ralrano.phone.dayu.R.id.reply_layout);
      viewHolder.courseIcon = (ImageView) convertView.findViewById(com.ralrano.phone.dayu.R.id.img_course_icon);
      viewHolder.replayNum = (TextView) convertView.findViewById(com.ralrano.phone.dayu.R.id.reply_num);
      viewHolder.collectNum = (TextView) convertView.findViewById(com.ralrano.phone.dayu.R.id.att_num);
      viewHolder.itemTime = (TextView) convertView.findViewById(com.ralrano.phone.dayu.R.id.tv_search_time);
      convertView.setTag(viewHolder);
    } else {
      viewHolder = (ViewHolder) convertView.getTag();
    }
    if (jsonObj != null) {
      try {
        // Only "plane", "notice", "news" and "course" are handled; a row of any other type gets no
        // field updates.
        String type = jsonObj.optString("type");

        if ("plane".equals(type)) {
          viewHolder.courseLayout.setVisibility(View.GONE);
          viewHolder.courseIcon.setVisibility(View.GONE);
          viewHolder.answerLayout.setVisibility(View.VISIBLE);
          // The chapter container is emptied even though it is hidden, so a row recycled from a
          // course does not keep its old chapter views.
          viewHolder.courseLayout.removeAllViews();
          viewHolder.typeIcon.setBackgroundResource(com.ralrano.phone.dayu.R.drawable.ic_v5_qa_icon);
          viewHolder.title.setText(jsonObj.optString("title"));
          viewHolder.replayNum.setText(jsonObj.optString("discuss_count"));
          viewHolder.collectNum.setText(jsonObj.optString("concern_count"));
          // Only the first 10 characters are shown; a 19-character timestamp is cut to 10, while a
          // value of 10 or fewer characters shows as empty.
          String time = jsonObj.optString("create_time");
          if (!TextUtils.isEmpty(time) && time.length() > 10) {
            viewHolder.itemTime.setText(time.substring(0, 10));
          } else {
            viewHolder.itemTime.setText("");
          }

        } else if ("notice".equals(type)) {
          viewHolder.courseIcon.setVisibility(View.GONE);
          viewHolder.courseLayout.setVisibility(View.GONE);
          viewHolder.courseLayout.removeAllViews();
          viewHolder.answerLayout.setVisibility(View.GONE);
          viewHolder.title.setText(jsonObj.optString("name"));
          viewHolder.typeIcon.setBackgroundResource(com.ralrano.phone.dayu.R.drawable.ic_v5_notice_icon);
          String time = jsonObj.optString("expired_time");
          if (!TextUtils.isEmpty(time) && time.length() > 10) {
            viewHolder.itemTime.setText(time.substring(0, 10));
          } else {
            viewHolder.itemTime.setText("");
          }
        } else if ("news".equals(type)) {
          viewHolder.courseIcon.setVisibility(View.GONE);
          viewHolder.courseLayout.setVisibility(View.GONE);
          viewHolder.courseLayout.removeAllViews();
          viewHolder.answerLayout.setVisibility(View.GONE);
          viewHolder.title.setText(jsonObj.optString("name"));
          viewHolder.typeIcon.setBackgroundResource(com.ralrano.phone.dayu.R.drawable.ic_v5_news_icon);
          String time = jsonObj.optString("create_time");
          if (!TextUtils.isEmpty(time) && time.length() > 10) {
            viewHolder.itemTime.setText(time.substring(0, 10));
          } else {
            viewHolder.itemTime.setText("");
          }
        } else if ("course".equals(type)) {
          // Old chapter rows must be removed before new ones are added below, or a recycled course
          // row would keep the previous course's chapters plus the new ones.
          viewHolder.courseLayout.removeAllViews();
          viewHolder.courseLayout.setVisibility(View.VISIBLE);
          viewHolder.courseIcon.setVisibility(View.VISIBLE);
          viewHolder.answerLayout.setVisibility(View.GONE);
          viewHolder.typeIcon.setBackgroundResource(com.ralrano.phone.dayu.R.drawable.ic_v5_course_icon);
          viewHolder.title.setText(jsonObj.optString("name"));
          // A tap on the course icon goes to OutlineInfoListener with the course image and id,
          // sharing this adapter's dialog and request helper.
          viewHolder.courseIcon.setOnClickListener(new OutlineInfoListener(mContext, mDialog, mRequestHelper, jsonObj.optString("image"), jsonObj.optString("id")));
          String time = jsonObj.optString("expired_time");
          if (!TextUtils.isEmpty(time) && time.length() > 10) {
            viewHolder.itemTime.setText(time.substring(0, 10));
          } else {
            viewHolder.itemTime.setText("");
          }
          // The course image is captured here and later passed to the video player as its cover.
          final String mCourseThumb = jsonObj.optString("image");
          final JSONArray courseArray = jsonObj.optJSONArray("content");
          // The list keeps each chapter row in index order so the expand/collapse handler can show
          // or hide them after getView returns.
          final List<View> itemViews = new ArrayList<View>();
          if (courseArray != null && courseArray.length() > 0) {
            for (int i = 0; i < courseArray.length(); i++) {
              View itemView = View.inflate(mContext, com.ralrano.phone.dayu.R.layout.v4_main_search_course_list_item, null);
              viewHolder.courseLayout.addView(itemView);
              itemViews.add(itemView);
              // Only the first three chapters start visible: with 5 chapters, indexes 0 to 2 show
              // and 3 and 4 are hidden until expanded.
              if (i > 2) {
                itemView.setVisibility(View.GONE);
              }

              final int chapterRatio = courseArray.optJSONObject(i).optInt("ratio");
              final int chapterType = courseArray.optJSONObject(i).optInt("media_type");
              final String chapterUrl = courseArray.optJSONObject(i).optString("url");
              final String mUserTaskId = courseArray.optJSONObject(i).optString("usertask_id");
              final String mParentUserTaskId = jsonObj.optString("id");
              // The playback id joins the course id and the chapter's usertask id with a
              // semicolon, e.g. course "12" and chapter "34" give "12;34".
              final String mVideoHistoryPointId = mParentUserTaskId + ";" + mUserTaskId;

              ImageView imageView = (ImageView) itemView.findViewById(com.ralrano.phone.dayu.R.id.chapter_ratio);
              TextView tView = (TextView) itemView.findViewById(com.ralrano.phone.dayu.R.id.chapter_title);
              // Chapter titles are numbered from 1, so index 0 reads "1." before its title.
              tView.setText(i + 1 + "." + courseArray.optJSONObject(i).optString("title"));
              // The ratio picks a progress icon by range: 0 or less, below 40, below 60, below 80,
              // below 100, and 100 or more; a ratio of 45 gets the 40–60 icon.
              if (chapterRatio <= 0) {
                imageView.setImageResource(com.ralrano.phone.dayu.R.drawable.ic_v4_ratio_0);
              } else if (chapterRatio < 40) {
                imageView.setImageResource(com.ralrano.phone.dayu.R.drawable.ic_v4_ratio_0_40);
              } else if (chapterRatio < 60) {
                imageView.setImageResource(com.ralrano.phone.dayu.R.drawable.ic_v4_ratio_40_60);
              } else if (chapterRatio < 80) {
                imageView.setImageResource(com.ralrano.phone.dayu.R.drawable.ic_v4_ratio_60_80);
              } else if (chapterRatio < 100) {
                imageView.setImageResource(com.ralrano.phone.dayu.R.drawable.ic_v4_ratio_80_99);
              } else {
                imageView.setImageResource(com.ralrano.phone.dayu.R.drawable.ic_v4_ratio_100);
              }

              itemView.setOnClickListener(new View.OnClickListener() {

                @Override
                public void onClick(View view) {
                  // The double-tap guard keeps one tap from opening the same chapter twice.
                  if (!GKUtils.isFastDoubleClick()) {
                    // media_type 1 opens an image document, 100 opens a plan task, and every other
                    // value is treated as a video.
                    if (1 == chapterType) {
                      PDFImageOpenHelper.openIMGDocument(mContext, mDialog, mRequestHelper, jsonObj.optString("id"), false,
                              mUserTaskId, chapterUrl, chapterRatio, true);
                    } else if (100 == chapterType) {
                      openPlanTask(mUserTaskId, chapterUrl, chapterRatio);
                    } else {
                      // The name is the text after the last '/', so a url ending in "/b.mp4" gives
                      // "b.mp4".
                      final String fileName = getDownloadFileName(chapterUrl);
                      // A local copy with that name plays with play type "local"; otherwise the
                      // url streams with "network".
                      if (isMeidaExisted(fileName)) {
                        File file = new File(Environment.getExternalStorageDirectory(), MEDIA_SAVE_PATH + fileName);
                        String path = file.getAbsolutePath();
                        openVideo(mVideoHistoryPointId, path, mCourseThumb, "local", chapterRatio);
                      } else {
                        openVideo(mVideoHistoryPointId, chapterUrl, mCourseThumb, "network", chapterRatio);
                      }
                    }
                  }
                }
              });
            }

            // The expand/collapse footer is added only for more than three chapters, which
            // guarantees that itemViews has an element at index 3.
            if (courseArray.length() > 3) {
              final View bottomView = View.inflate(mContext, com.ralrano.phone.dayu.R.layout.v4_search_course_list_bottom, null);
              viewHolder.courseLayout.addView(bottomView);
              // The holder is copied to a final local so the click handler can reach the chapter
              // container.
              final ViewHolder holder = viewHolder;
              bottomView.setOnClickListener(new View.OnClickListener() {

                @Override
                public void onClick(View view) {
                  if (!GKUtils.isFastDoubleClick()) {
                    // The fourth chapter's visibility stands for the whole state: hidden means
                    // collapsed, so the tap expands all chapters and switches the footer text and
                    // arrow.
                    if (itemViews.get(3).getVisibility() == View.GONE) {
                      for (int i = 0; i < itemViews.size(); i++) {
                        itemViews.get(i).setVisibility(View.VISIBLE);
                      }
                      TextView text = (TextView) bottomView.findViewById(com.ralrano.phone.dayu.R.id.tv_title);
                      text.setText(R.string.mps_content_collapse);
                      ImageView img = (ImageView) bottomView.findViewById(com.ralrano.phone.dayu.R.id.img_arrow);
                      img.setImageResource(com.ralrano.phone.dayu.R.drawable.ic_v4_bottom_up);
                      holder.courseLayout.postInvalidate();
                    } else {
                      // Collapsing goes back to the starting view: the first three chapters shown
                      // and the rest hidden.
                      for (int i = 0; i < itemViews.size(); i++) {
                        if (i < 3) {
                          itemViews.get(i).setVisibility(View.VISIBLE);
                        } else {
                          itemViews.get(i).setVisibility(View.GONE);
                        }
                      }
                      TextView text = (TextView) bottomView.findViewById(com.ralrano.phone.dayu.R.id.tv_title);
                      text.setText(R.string.mps_content_expand);
                      ImageView img = (ImageView) bottomView.findViewById(com.ralrano.phone.dayu.R.id.img_arrow);
                      img.setImageResource(com.ralrano.phone.dayu.R.drawable.ic_v4_bottom_down);
                      holder.courseLayout.postInvalidate();
                    }
                  }
                }
              });
            }
          }
        }

      } catch (Exception e) {
        // Any exception while filling the row is printed and swallowed, and the row is returned as
        // far as it was filled.
        e.printStackTrace();
      }
    }
    return convertView;
  }

  /**
   * The name is cut after the last '/' again; for a bare name such as "b.mp4", lastIndexOf gives
   * -1, so the substring starts at 0 and the whole name is kept.
   */
  public boolean isMeidaExisted(String mediaUrl) {
    String name = mediaUrl.substring(mediaUrl.lastIndexOf("/") + 1);
    File file = new File(Environment.getExternalStorageDirectory(), MEDIA_SAVE_PATH + name);
    return file.exists();
  }

  /**
   * Returns the text after the last '/'; it stays null only if the substring call throws, such as
   * on a null url.
   */
  private String getDownloadFileName(String mediaUrl) {
    String fileName = null;
    try {
      fileName = mediaUrl.substring(mediaUrl.lastIndexOf("/") + 1);
    } catch (Exception e) {
      e.printStackTrace();
    }
    return fileName;
  }

  /**
   * Caches the row's child views in the row's tag so recycled rows skip repeated findViewById
   * lookups.
   */
  private class ViewHolder {

    ImageView typeIcon;
    TextView title;
    LinearLayout courseLayout;
    LinearLayout answerLayout;
    ImageView courseIcon;
    TextView replayNum;
    TextView collectNum;
    TextView itemTime;
  }

  /**
   * Shows the missing-parameters dialog when the url or the id is empty; otherwise loads the
   * document through openIMGDocument.
   */
  private void openPDFDocument(final String pdfId, final String baseUrl,
                               final int currentRatio) {
    if (GeneralTools.isAnyEmpty(baseUrl, pdfId)) {
      PDFOpenHelper.showDialog(mContext, R.string.pdf_params_null);
    } else {
      openIMGDocument(pdfId, baseUrl, currentRatio);
    }
  }

  /**
   * Fetches the document descriptor at baseUrl with ".gkp" appended and opens the image pager with
   * it; an empty url only shows a toast.
   */
  private void openIMGDocument(final String pdfId, final String baseUrl,
                               final int currentRatio) {
    if (GeneralTools.isEmpty(baseUrl)) {
      Toast.makeText(mContext, R.string.invalid_url,
          Toast.LENGTH_SHORT).show();
      return;
    }
    Response.Listener<JSONObject> success = new Response.Listener<JSONObject>() {

      @Override
      public void onResponse(JSONObject response) {
        mDialog.dismiss();
        SharedPreferences pdfPref = PreferenceManager
            .getDefaultSharedPreferences(mContext);
        if (response != null) {
          // Each good response is stored in default preferences under the document id, which the
          // null-response branch below reads back.
          pdfPref.edit().putString(pdfId, response.toString()).commit();
          PDFGkp pdfGkp = new Gson().fromJson(response.toString(),
              PDFGkp.class);
          Intent intent = new Intent(mContext, MPSPDFImgPager.class);
          intent.putExtra("pdf_id", pdfId);
          intent.putExtra("pdf_gkp", pdfGkp);
          intent.putExtra("pdf_update_ratio_flag", true);
          intent.putExtra("pdf_current_ratio", currentRatio);
          intent.putExtra("pdf_water_mark", Preferences.getString("account_name", ""));
          mContext.startActivity(intent);
        } else {
          // With no response body, the last stored descriptor for this id is used; if none was
          // stored, an invalid-url toast is shown.
          String cache = pdfPref.getString(pdfId, "");
          if (!TextUtils.isEmpty(cache)) {
            PDFGkp pdfGkp = new Gson()
                .fromJson(cache, PDFGkp.class);
            Intent intent = new Intent(mContext, MPSPDFImgPager.class);
            intent.putExtra("pdf_id", pdfId);
            intent.putExtra("pdf_gkp", pdfGkp);
            intent.putExtra("pdf_update_ratio_flag", true);
            intent.putExtra("pdf_current_ratio", currentRatio);
            intent.putExtra("pdf_water_mark", Preferences.getString("account_name", ""));
            mContext.startActivity(intent);
          } else {
            GeneralTools.showToast(mContext, R.string.invalid_url);
          }
        }
      }
    };

    Response.ErrorListener error = new Response.ErrorListener() {

      @Override
      public void onErrorResponse(VolleyError error) {
        mDialog.dismiss();
        if (error == null || error.networkResponse == null) {
          PDFOpenHelper.showDialog(mContext, R.string.invalid_url);
        } else {
          // 401 and 403 bring up the expired-token alert, 404 shows the missing-parameters dialog,
          // and any other status shows the invalid-url dialog.
          int statusCode = error.networkResponse.statusCode;
          if (statusCode == 401 || statusCode == 403) {
            LogicUtils.getInstance().showAlertAfterTokenExpired(mContext);
          } else if (statusCode == 404) {
            PDFOpenHelper.showDialog(mContext,
                R.string.pdf_params_null);
          } else {
            PDFOpenHelper
                .showDialog(mContext, R.string.invalid_url);
          }
        }
      }
    };

    mRequestHelper.getJSONObject4Get(baseUrl + ".gkp", 180000, false,
        success, error);

  }

  /**
   * Loads the plan task's configuration text from confUrl and opens the preview pager with it,
   * passing the usertask id and current ratio so progress can be updated.
   */
  private void openPlanTask(final String userTaskId, String confUrl,
                            final int currentRatio) {
    // The dialog is shown before the request; both callbacks dismiss it first, whatever the
    // outcome.
    mDialog.show();
    Response.Listener<String> success = new Response.Listener<String>() {

      @Override
      public void onResponse(String response) {
        mDialog.dismiss();
        if (response != null) {

          // The page count is the length of the "result" array; if the text is not JSON or has no
          // such array, the exception is swallowed, the count stays 0 and the pager still opens.
          int totalCount = 0;
          try {
            JSONObject yourJsonObject = new JSONObject(response);
            JSONArray jsonArray = yourJsonObject.optJSONArray("result");
            totalCount = jsonArray.length();
          } catch (Exception jsonException) {
            jsonException.printStackTrace();
          }
          Intent intent = new Intent(mContext, MobileTaskNewPreviewPager.class);
          intent.putExtra("title_res_id", R.string.plantask_see_title);
          // The raw response is passed as well, so the pager gets the configuration as received.
          intent.putExtra("net_conf", response);
          intent.putExtra("update_ratio_able", true);
          intent.putExtra("usertask_id", userTaskId);
          intent.putExtra("current_ratio", currentRatio);
          intent.putExtra("total_page", totalCount);
          mContext.startActivity(intent);
        } else {
          GeneralTools.showToast(mContext, R.string.plantask_comment_conf_invalid);
        }
      }
    };

    Response.ErrorListener error = new Response.ErrorListener() {

      @Override
      public void onErrorResponse(VolleyError error) {
        mDialog.dismiss();
        if (error == null || error.networkResponse == null) {
          GeneralTools.showToast(mContext, R.string.plantask_comment_conf_invalid);
        } else {
          int statusCode = error.networkResponse.statusCode;
          // Only 401 and 403 get a response, the expired-token alert; any other HTTP status just
          // closes the dialog silently.
          if (statusCode == 401 || statusCode == 403) {
            LogicUtils.getInstance()
                .showAlertAfterTokenExpired(mContext);
          }
        }
      }
    };
    mRequestHelper.getStringObject4Get(confUrl, 180000, false, success, error);
  }

  /**
   * Starts the video player with the url, play type ("local" or "network", chosen by the caller),
   * playback id, cover and ratio, with ratio updates turned on.
   */
  private void openVideo(String userTaskId, String videoUrl, String bigCover, String location, int currentRatio) {
    Intent intent = new Intent();
    Bundle bundle = new Bundle();
    bundle.putString("video_url", videoUrl);
    bundle.putString("play_type", location);
    bundle.putString("user_task_id", userTaskId);
    bundle.putInt("current_ratio", currentRatio);
    bundle.putString("big_cover", bigCover);
    bundle.putBoolean("update_ratio_able", true);
    intent.putExtras(bundle);
    intent.setClass(mContext, MPSVideoPlayerPager.class);
    mContext.startActivity(intent);
  }

}
