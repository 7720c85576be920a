/*
 * Handles the GetContentDetails() reply when switching to a document through GraffitiInstance$26.
 * It keeps the file id, folder, page and action already held in GraffitiInstance and updates only
 * mPageNums, from TotalSlides. It then notifies the listener and builds an openweb message, which
 * a teacher or anchor broadcasts. After that it refreshes the page count of matching catalog
 * entries, sizes the WebView and posts a jump to the stored action. A null reply, a zero size or a
 * JSON error re-requests the details.
 */
package com.obnelor.graffitiview.graffitiViewDraw;

import android.webkit.ValueCallback;

import com.obnelor.graffitiview.bean.CatalogBean;
import com.obnelor.graffitiview.bean.OpenWebCommandBean;
import com.obnelor.graffitiview.util.Logger;
import com.obnelor.graffitiview.roomcommand.KeyEncoder;

import java.util.Iterator;

import org.json.JSONException;
import org.json.JSONObject;

class GraffitiInstance$26$1$1 implements ValueCallback {
    final GraffitiInstance$26$1 parent;

    GraffitiInstance$26$1$1(GraffitiInstance$26$1 parent) {
        this.parent = parent;
    }

    public void handleContentDetails(String jsonString) {
        Logger.errorTagged("js2", "contentDetails:" + jsonString);

        try {
            if (jsonString == null) {
                this.parent.run();
            } else {
                JSONObject contentInfo = new JSONObject(jsonString);
                // Written before the size check, so a zero-size retry has still updated it.
                this.parent.parent.instance.mPageNums = contentInfo.getInt("TotalSlides");
                int width = contentInfo.getInt("Width");
                int height = contentInfo.getInt("Height");
                if (width == 0 && height == 0) {
                    this.parent.run();
                    return;
                }

                // mFileID, mCurrentPage, mFileDir and mCurrentaction are read as they stand; this
                // handler never sets them, and mFileID must parse as an integer.
                this.parent.parent.instance.mOnGraffitiHandleListener.onPageNumberChange(Integer.parseInt(this.parent.parent.instance.mFileID), this.parent.parent.instance.mCurrentPage, this.parent.parent.instance.mPageNums);
                this.parent.parent.instance.mOnGraffitiHandleListener.onWhiteBoardUpLoad(this.parent.parent.instance.mFileID, this.parent.parent.fileName, this.parent.parent.instance.mFileDir, this.parent.parent.instance.mCurrentPage, this.parent.parent.instance.mPageNums);
                OpenWebCommandBean.MessageBean.WhiteboardBean instance = new OpenWebCommandBean.MessageBean.WhiteboardBean();
                instance.setFileid(Integer.parseInt(this.parent.parent.instance.mFileID));
                instance.setFiledir(this.parent.parent.instance.mFileDir);
                instance.setFilename(this.parent.parent.fileName);
                instance.setPagenum(this.parent.parent.instance.mPageNums);
                instance.setDocserver(ServerUrls.getBackupHost());
                // GraffitiInstance$25$1$1 sends 0 here, but this path sends the stored action.
                instance.setCurrentaction(this.parent.parent.instance.mCurrentaction);
                instance.setCurrentpage(this.parent.parent.instance.mCurrentPage);
                instance.setSubcommand("openweb");
                OpenWebCommandBean.MessageBean commandlists = new OpenWebCommandBean.MessageBean();
                commandlists.setType("whiteboard");
                commandlists.setWhiteboard(instance);
                if (this.parent.parent.instance.isTeacher() || this.parent.parent.instance.mAnchor) {
                    OpenWebCommandBean openWebCommandBean = new OpenWebCommandBean();
                    openWebCommandBean.setMessage(commandlists);
                    String gson = new com.c.a.j().a(openWebCommandBean);
                    String datas = KeyEncoder.encode(gson);
                    this.parent.parent.instance.mOnGraffitiHandleListener.onWhiteBoardData(datas);
                }

                // Each entry with this file id gets the new page count. No entry is added, so a
                // file missing from the list stays missing.
                Iterator iterator = this.parent.parent.instance.mH5CatlogLists.iterator();

                while (iterator.hasNext()) {

                    CatalogBean beans = (CatalogBean) iterator.next();
                    if (this.parent.parent.instance.mFileID.equals(beans.getFileId() + "")) {
                        beans.setPageNums(String.valueOf(this.parent.parent.instance.mPageNums));
                    }
                }

                Logger.errorTagged("openandshare", this.parent.parent.instance.mFileID);
                this.parent.parent.instance.mWebView.initData(Integer.parseInt(this.parent.parent.instance.mFileID), this.parent.parent.instance.mCurrentPage, width, height);
                // post runs the jump on the WebView's thread after this callback returns, with no
                // 200 ms delay, and after initData above.
                this.parent.parent.instance.mWebView.post(new GraffitiInstance$26$1$1$1(this));
            }
        } catch (JSONException e) {
            e.printStackTrace();
            // A JSON error retries the request, just as a null reply does.
            this.parent.run();
        }

    }

    public void onReceiveValue(Object o) {
        String s = (String) o;
        this.handleContentDetails(s);
    }
}
