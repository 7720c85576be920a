/*
 * Item click handler for the file catalog dialog. It pauses any playing audio, picks the display
 * mode from the chosen file's extension, stores the file's directory, page and ID on the activity,
 * updates the page label, shares the selection through the graffiti instance and closes the
 * dialog.
 */
package com.quasaro.qclasssdk.activity;

import android.os.Environment;
import android.support.v7.app.AlertDialog;
import android.view.View;
import android.widget.AdapterView;

import com.obnelor.graffitiview.bean.CatalogBean;
import com.quasaro.qclasssdk.R;

class ClassroomActivity$67 implements AdapterView.OnItemClickListener {
    final ClassroomActivity activity;
    final AlertDialog dialog;

    ClassroomActivity$67(ClassroomActivity activity, AlertDialog dialog) {
  this.activity = activity;
        this.dialog = dialog;
 }

 public void onItemClick(AdapterView<?> parent, View view, int position,
                   long id) {
        CatalogBean catalogBean = activity.mCatalogLists.get(position);
                /*
                 * 根据当前点击的文件设置按钮的显示即时跟新数据
                 */
        if (activity.IsPlaying) {
            activity.IsPlaying = false;
            String fileName = "";
            for (CatalogBean bean : activity.mCatalogLists) {
                if (bean.getFileId() == activity.mFileId) {
                    fileName = bean.getFileName();
                }
            }
            String musicPath = Environment.getExternalStorageDirectory().getAbsolutePath() + "/download/" + fileName;
            activity.mGraffitiInstance.musicPause(musicPath);
            activity.mIvMusicPlayPause.setImageResource(R.drawable.selector_music_play);
        }
        String fileName = catalogBean.getFileName();
        // Extensions are matched with contains, so any name holding ".mp3" anywhere counts as
        // audio, and ".ppt" already covers ".pptx".
        if (fileName.contains(".mp3") || fileName.contains(".wav") || fileName.contains(".wma")) {
            activity.startWebMode(false);
            activity.mGraffitiContainer.setVisibility(View.GONE);
            activity.mRlMusic.setVisibility(View.VISIBLE);
            activity.mLlMusicControl.setVisibility(View.VISIBLE);
            activity.mArrowRight.setVisibility(View.GONE);
            activity.mArrowLeft.setVisibility(View.GONE);
            activity.mMusicFileName = catalogBean.getFileName();
            activity.mTvMusicName.setText(activity.mMusicFileName);
        } else if (fileName.contains(".ppt") || fileName.contains(".pptx") || catalogBean.getFileName().contains(".ppsx")) {
            activity.startWebMode(true);
        } else {
            activity.startWebMode(false);
            activity.mRlMusic.setVisibility(View.GONE);
            activity.mGraffitiContainer.setVisibility(View.VISIBLE);
            // Arrows follow the page: page 1 shows only right, even for a one-page file because
            // this test comes first; page 5 of 5 shows only left; any middle page shows both.
            if (catalogBean.getCurrentpage() == 1) {
                activity.mArrowLeft.setVisibility(View.GONE);
                activity.mArrowRight.setVisibility(View.VISIBLE);
            } else if (catalogBean.getCurrentpage() == (catalogBean.getPageNums().equals("") ? 0 : Integer
                    .parseInt(catalogBean.getPageNums()))) {
                activity.mArrowLeft.setVisibility(View.VISIBLE);
                activity.mArrowRight.setVisibility(View.GONE);
            } else {
                activity.mArrowLeft.setVisibility(View.VISIBLE);
                activity.mArrowRight.setVisibility(View.VISIBLE);
            }
        }

        activity.mFileDir = catalogBean.getFileDir();//文件目录
        activity.mCurrentPage = catalogBean.getCurrentpage();
        activity.mFileId = catalogBean.getFileId();
        // An empty page count becomes 0; any other value must parse as an int or this throws.
        if (catalogBean.getPageNums().equals("")) {
            activity.mPageNums = 0;
        } else {
            activity.mPageNums = Integer.parseInt(catalogBean.getPageNums());
        }
        // For example page 2 of 7 passes 2 and 7 into the pageTextString format.
        String pageNumsText = String.format(activity.getResources().getString(R.string.pageTextString), activity.mCurrentPage, activity.mPageNums);
        activity.mPageText.setText(pageNumsText);
        // isWebView decides how the choice is shared: web files go by ID, directory and name,
        // others by directory, ID, page and page count.
        if (activity.isWebView) {
            activity.mGraffitiInstance.switchAndShareWeb(String.valueOf(activity.mFileId), activity.mFileDir, fileName);
        } else {
            activity.mGraffitiInstance.doSendCurrentFilePage(activity.mFileDir, activity.mFileId, activity.mCurrentPage,
                    activity.mPageNums);
        }
        // The dialog is closed only after the share call, then isOperationMenuDialog is cleared.
        dialog.dismiss();
        activity.isOperationMenuDialog = false;
    }
}
