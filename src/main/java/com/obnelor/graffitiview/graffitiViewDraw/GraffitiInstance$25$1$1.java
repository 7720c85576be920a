/*
 * Handles the GetContentDetails() reply after a document is opened through GraffitiInstance$25.
 * Here the file id, folder, name and page count come from the values given to that WebViewClient,
 * and the page starts at 1. An openweb whiteboard message is built; for a teacher or anchor it is
 * serialized, encoded with KeyEncoder and sent through onWhiteBoardData. The handler then appends
 * a catalog entry and sizes the WebView. A null reply, a zero size or a JSON error re-requests the
 * details through parent.run().
 */
package com.obnelor.graffitiview.graffitiViewDraw;

import android.webkit.ValueCallback;

import com.obnelor.graffitiview.bean.CatalogBean;
import com.obnelor.graffitiview.bean.OpenWebCommandBean;
import com.obnelor.graffitiview.util.Logger;
import com.obnelor.graffitiview.roomcommand.KeyEncoder;

import org.json.JSONException;
import org.json.JSONObject;

class GraffitiInstance$25$1$1 implements ValueCallback {
    final GraffitiInstance$25$1 parent;

    GraffitiInstance$25$1$1(GraffitiInstance$25$1 parent) {
        this.parent = parent;
    }

    public void handleContentDetails(String jsonString) {
        Logger.errorTagged("js2", "contentDetails:" + jsonString);

        try {
            if (jsonString == null) {
                this.parent.run();
            } else {
                JSONObject contentInfo = new JSONObject(jsonString);
                // TotalSlides is stored here, but below it is replaced by the pageNums passed in,
                // so the count reported is the caller's value.
                this.parent.parent.instance.mPageNums = contentInfo.getInt("TotalSlides");
                int width = contentInfo.getInt("Width");
                int height = contentInfo.getInt("Height");
                // Both dimensions zero means the page is not ready, so the request is repeated.
                if (width == 0 && height == 0) {
                    this.parent.run();
                    return;
                }

                OpenWebCommandBean.MessageBean.WhiteboardBean instance = new OpenWebCommandBean.MessageBean.WhiteboardBean();
                this.parent.parent.instance.mFileID = this.parent.parent.fileId;
                this.parent.parent.instance.mFileDir = this.parent.parent.fileDir;
                // A fresh open always starts on page 1, and the saved teacher page copies that 1.
                this.parent.parent.instance.mCurrentPage = 1;
                // 保存老师的当前页
                this.parent.parent.instance.mTeacherCurrentPage = this.parent.parent.instance.mCurrentPage;

                this.parent.parent.instance.mPageNums = this.parent.parent.pageNums;
                instance.setFileid(Integer.parseInt(this.parent.parent.instance.mFileID));
                instance.setFiledir(this.parent.parent.instance.mFileDir);
                instance.setFilename(this.parent.parent.fileName);
                instance.setPagenum(this.parent.parent.instance.mPageNums);
                // The doc server is whatever ServerUrls.getBackupHost() returns.
                instance.setDocserver(ServerUrls.getBackupHost());
                instance.setCurrentaction(0);
                instance.setCurrentpage(this.parent.parent.instance.mCurrentPage);
                instance.setSubcommand("openweb");
                OpenWebCommandBean.MessageBean commandlists = new OpenWebCommandBean.MessageBean();
                commandlists.setType("whiteboard");
                commandlists.setWhiteboard(instance);
                // The listener hears of every open, whatever the role; only the broadcast below
                // depends on the role.
                this.parent.parent.instance.mOnGraffitiHandleListener.onWhiteBoardUpLoad(this.parent.parent.instance.mFileID, this.parent.parent.fileName, this.parent.parent.instance.mFileDir, this.parent.parent.instance.mCurrentPage, this.parent.parent.instance.mPageNums);
                // Only a teacher or anchor sends the open message to others.
                if (this.parent.parent.instance.isTeacher() || this.parent.parent.instance.mAnchor) {
                    OpenWebCommandBean openWebCommandBean = new OpenWebCommandBean();
                    openWebCommandBean.setMessage(commandlists);
                    // The string returned here is passed through KeyEncoder.encode before it goes
                    // to the listener.
                    String gson = new com.c.a.j().a(openWebCommandBean);
                    String datas = KeyEncoder.encode(gson);
                    this.parent.parent.instance.mOnGraffitiHandleListener.onWhiteBoardData(datas);
                }

                // The entry is appended without checking for an existing one with the same file
                // id, so reopening a file adds another entry for it.
                CatalogBean beans = new CatalogBean();
                beans.setCurrentaction(0);
                beans.setFileId(Integer.parseInt(this.parent.parent.instance.mFileID));
                beans.setPageNums(String.valueOf(this.parent.parent.instance.mPageNums));
                beans.setCurrentpage(this.parent.parent.instance.mCurrentPage);
                this.parent.parent.instance.mH5CatlogLists.add(beans);
                this.parent.parent.instance.mWebView.initData(Integer.parseInt(this.parent.parent.instance.mFileID), this.parent.parent.instance.mCurrentPage, width, height);
            }
        } catch (JSONException e) {
            e.printStackTrace();
            // Unlike GraffitiInstance$23$1$1, a JSON error here also retries.
            this.parent.run();
        }

    }

    public void onReceiveValue(Object o) {
        String s = (String) o;
        this.handleContentDetails(s);
    }
}
