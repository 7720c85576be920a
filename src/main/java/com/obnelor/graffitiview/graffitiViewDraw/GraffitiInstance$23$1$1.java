/*
 * Applies the reply of Presentation.GetContentDetails() to the shared GraffitiInstance after a
 * whiteboard open command has loaded its page. The slide total and page size come from the reply's
 * JSON, while file id, folder, current page and action come from the command's whiteboard bean. It
 * then schedules a JumpToAnim call, tells the listener the page count and upload, records the file
 * in mH5CatlogLists if it is absent, and sizes the WebView through initData. A null reply, or a
 * width and height that are both zero, makes it call parent.run() again, which asks the page for
 * the details once more.
 */
package com.obnelor.graffitiview.graffitiViewDraw;

import android.webkit.ValueCallback;

import com.obnelor.graffitiview.bean.CatalogBean;
import com.obnelor.graffitiview.util.Logger;

import java.util.Iterator;

import org.json.JSONException;
import org.json.JSONObject;

class GraffitiInstance$23$1$1 implements ValueCallback {
    final GraffitiInstance$23$1 parent;

    GraffitiInstance$23$1$1(GraffitiInstance$23$1 parent) {
        this.parent = parent;
    }

    /**
     * The reply must carry integer keys TotalSlides, Width and Height. A missing key throws
     * JSONException, which is only printed; mPageNums may already have been overwritten by then.
     */
    public void handleContentDetails(String jsonString) {
        Logger.errorTagged("openweb", "contentDetails:" + jsonString);

        try {
            // A null reply retries at once with no delay, because parent.run() issues a fresh
            // evaluateJavascript with a new callback.
            if (jsonString == null) {
                this.parent.run();
            } else {
                JSONObject contentInfo = new JSONObject(jsonString);
                this.parent.parent.instance.mPageNums = contentInfo.getInt("TotalSlides");
                int width = contentInfo.getInt("Width");
                int height = contentInfo.getInt("Height");
                // A zero size is treated as not ready yet. mPageNums has already been set from
                // TotalSlides before this retry.
                if (width == 0 && height == 0) {
                    this.parent.run();
                    return;
                }

                this.parent.parent.message.getWhiteboard().setPagenum(this.parent.parent.instance.mPageNums);
                this.parent.parent.instance.mFileID = String.valueOf(this.parent.parent.message.getWhiteboard().getFileid());
                this.parent.parent.instance.mCurrentPage = this.parent.parent.message.getWhiteboard().getCurrentpage();
                // 保存老师的当前页
                this.parent.parent.instance.mTeacherCurrentPage = this.parent.parent.instance.mCurrentPage;

                this.parent.parent.instance.mFileDir = this.parent.parent.message.getWhiteboard().getFiledir();
                // Kept final so the delayed Runnable below can capture it.
                final int currentaction = this.parent.parent.message.getWhiteboard().getCurrentaction();
                Logger.errorTagged("openjs", "currentaction:" + currentaction + "currentPage" + this.parent.parent.instance.mCurrentPage);
                // The jump runs 200 ms later and reads mCurrentPage at that time. For example,
                // action 2 and page 3 give JumpToAnim(2,3,1).
                this.parent.parent.instance.mWebView.postDelayed(new Runnable() {
                    public void run() {
                        parent.parent.instance.mWebView.loadUrl("javascript:Presentation.JumpToAnim(" + currentaction + "," + parent.parent.instance.mCurrentPage + ",1)");
                    }
                }, 200L);
                // mFileID came from getFileid() through String.valueOf, so parseInt turns it back
                // into the same int.
                this.parent.parent.instance.mOnGraffitiHandleListener.onPageNumberChange(Integer.parseInt(this.parent.parent.instance.mFileID), this.parent.parent.instance.mCurrentPage, this.parent.parent.instance.mPageNums);
                this.parent.parent.instance.mOnGraffitiHandleListener.onWhiteBoardUpLoad(this.parent.parent.instance.mFileID, this.parent.parent.message.getWhiteboard().getFilename(), this.parent.parent.instance.mFileDir, this.parent.parent.instance.mCurrentPage, this.parent.parent.instance.mPageNums);

                // canAdd ends true when some entry already has this file id, compared as strings.
                // Only when none matches is a new entry added, so this path never adds a second
                // entry for a file already listed.
                boolean canAdd = false;
                Iterator iterator = this.parent.parent.instance.mH5CatlogLists.iterator();

                while (iterator.hasNext()) {
                    CatalogBean lists = (CatalogBean) iterator.next();
                    if (this.parent.parent.instance.mFileID.equals(lists.getFileId() + "")) {
                        canAdd = true;
                    }
                }

                if (!canAdd) {
                    CatalogBean beans = new CatalogBean();
                    // New entries start at action 0 and store the page count as text.
                    beans.setCurrentaction(0);
                    beans.setFileId(Integer.parseInt(this.parent.parent.instance.mFileID));
                    beans.setPageNums(String.valueOf(this.parent.parent.instance.mPageNums));
                    beans.setCurrentpage(this.parent.parent.instance.mCurrentPage);
                    this.parent.parent.instance.mH5CatlogLists.add(beans);
                }

                // The WebView is sized last, after the listener calls and the catalog update.
                this.parent.parent.instance.mWebView.initData(Integer.parseInt(this.parent.parent.instance.mFileID), this.parent.parent.instance.mCurrentPage, width, height);
            }
        } catch (JSONException e) {
            e.printStackTrace();
        }

    }

    public void onReceiveValue(Object o) {
        String s = (String) o;
        this.handleContentDetails(s);
    }
}
