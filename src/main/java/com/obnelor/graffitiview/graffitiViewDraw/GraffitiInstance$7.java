/*
 * Reacts to page-change and upload messages for a GraffitiInstance on the handler's thread. Code
 * 100 saves the drawing of the page being left under a file-and-page key, drops the graffiti view,
 * reports the page number and rebuilds the view through initCreatView. Code 101 only clears the
 * pending turn flag. Codes 10010 to 10012 cover upload success, progress and failure. Success and
 * failure switch a web-mode board to image mode, and a successful result is opened after a delay.
 */
package com.obnelor.graffitiview.graffitiViewDraw;

import android.os.Handler;
import android.os.Message;
import android.widget.Toast;

import com.obnelor.graffitiview.bean.GraffitiPaintmsgBean;
import com.obnelor.graffitiview.bean.GraffitiPathPage;
import com.obnelor.graffitiview.bean.UpLoadPhotoResult;
import com.obnelor.graffitiview.util.Logger;
import com.google.gson.Gson;

class GraffitiInstance$7 extends Handler {
    final GraffitiInstance instance;

    GraffitiInstance$7(GraffitiInstance instance) {
        this.instance = instance;
    }

    @Override
    public void handleMessage(Message message) {
        String json;
        switch(message.what) {
            case 100:
                if (this.instance.mGraffitiView != null) {
                    Logger.errorTagged("graffiti", "size:" + this.instance.mGraffitiView.mPathStackBackup.size());
                    GraffitiPathPage pathPage = this.instance.mGraffitiView.getGraffitiPathPage();
                    // The key has the form fileid-page, so file 12 on page 3 gives "12-3";
                    // GraffitiInstance$8 restores drawings under the same key.
                    String pageKey = pathPage.getFileid() + "-" + pathPage.getCurrentPage();

                    int i;
                    // Matching paint data and path page for this key are removed first, so the
                    // page is stored afresh from the view's current state.
                    for(i = 0; i < this.instance.mGraffitiPaintData.size(); ++i) {
                        if (this.instance.mGraffitiPaintData.get(i).getFileId().equals(pageKey)) {
                            this.instance.mGraffitiPaintData.remove(i);
                        }
                    }

                    if (this.instance.mGraffitiPathPageMap.containsKey(pageKey)) {
                        this.instance.mGraffitiPathPageMap.remove(pageKey);
                    }

                    if (this.instance.mGraffitiView.mPathStackBackup.size() > 0) {
                        // Order entries beyond the backup stack's size are cut from the end. With
                        // 10 order entries and 7 backed-up paths, the last 3 are removed before
                        // serialising.
                        i = this.instance.mGraffitiView.mGraffitiOrderData.size() - this.instance.mGraffitiView.mPathStackBackup.size();

                        for(int j = 0; j < i; ++j) {
                            this.instance.mGraffitiView.mGraffitiOrderData.remove(this.instance.mGraffitiView.mGraffitiOrderData.size() - 1);
                        }

                        json = (new Gson()).toJson(this.instance.mGraffitiView.mGraffitiOrderData);
                        // The page is saved only when it is the teacher's current page, the room
                        // type is 1, the user is the anchor, or the user is the host.
                        if (this.instance.mTeacherCurrentPage == this.instance.mCurrentPage || this.instance.mRoomType == 1 || this.instance.mAnchor || GraffitiInstance.mUserID == this.instance.mHostID) {
                            this.instance.mGraffitiPaintData.add(new GraffitiPaintmsgBean(pageKey, json));
                            this.instance.mGraffitiPathPageMap.put(pageKey, pathPage);
                        }
                    } else {
                        this.instance.mGraffitiPathPageMap.remove(pageKey);
                        this.instance.mGraffitiPaintData.remove(pageKey);
                    }

                    // Clearing the view and layout here lets initCreatView below build a fresh
                    // view for the new page.
                    this.instance.mGraffitiView = null;
                    this.instance.mGraffitiLayout.removeAllViews();
                }

                if (this.instance.isTurnPage && this.instance.mWhiteBoardBean != null) {
                    this.instance.mWhiteBoardBean.setCurrentpage(this.instance.mCurrentPage);
                    this.instance.isTurnPage = false;
                }

                // The listener takes the file id as an int, so a null id or the id "0" skips the
                // report.
                if (this.instance.mFileID != null && !this.instance.mFileID.equals("0")) {
                    Logger.errorTagged("pageturn", this.instance.mCurrentPage + "||" + this.instance.mPageNums);
                    this.instance.mOnGraffitiHandleListener.onPageNumberChange(Integer.parseInt(this.instance.mFileID), this.instance.mCurrentPage, this.instance.mPageNums);
                }

                this.instance.initCreatView();
                break;
            case 101:
                if (this.instance.isTurnPage) {
                    this.instance.isTurnPage = false;
                }
                break;
            case 10010:
                this.instance.mOnGraffitiHandleListener.onLoadingStatus(true);
                // With web mode on, an upload switches the board to image mode.
                if (this.instance.isWebModeEnable) {
                    this.instance.isWebViewShow = false;
                    this.instance.mOnWBModeChangedListener.onWhiteBoardModeChange("IMG");
                }
                json = (String)message.obj;
                UpLoadPhotoResult result = (new Gson()).fromJson(json, UpLoadPhotoResult.class);
                if (result.isResult()) {
                    // The image is opened 200 ms later through GraffitiInstance$7$1, and only when
                    // the result flag is set.
                    this.instance.uploadHandler.postDelayed(new GraffitiInstance$7$1(this, result), 200L);
                }
                break;
            case 10011:
                Logger.errorTagged("上传", "上传进度：" + message.arg1);
                int progress = message.arg1;
                this.instance.mOnGraffitiHandleListener.onLoadingStatus(false);
                break;
            case 10012:
                this.instance.mOnGraffitiHandleListener.onLoadingStatus(true);
                if (this.instance.isWebModeEnable) {
                    this.instance.isWebViewShow = false;
                    this.instance.mOnWBModeChangedListener.onWhiteBoardModeChange("IMG");
                }

                // Duration 0 is Toast.LENGTH_SHORT.
                Toast.makeText(this.instance.mContext, "Failed to upload", 0).show();
                break;
            default:
                break;
        }

    }
}
