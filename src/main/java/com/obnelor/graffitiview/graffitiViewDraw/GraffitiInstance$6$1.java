/*
 * Parses the JSON status the web presentation returns and brings the instance in line with it. The
 * slide becomes the current page and the page change is reported. Catalog entries for the open
 * file record the slide and step, and the web view moves to that page. A teacher or anchor also
 * sends the encoded turn command as whiteboard data.
 */
package com.obnelor.graffitiview.graffitiViewDraw;

import android.webkit.ValueCallback;

import com.obnelor.graffitiview.bean.CatalogBean;
import com.obnelor.graffitiview.util.Logger;
import com.obnelor.graffitiview.roomcommand.KeyEncoder;

import org.json.JSONException;
import org.json.JSONObject;

class GraffitiInstance$6$1 implements ValueCallback{
    final GraffitiInstance$6 this$1;

    GraffitiInstance$6$1(GraffitiInstance$6 runnable) {
        this.this$1 = runnable;
    }

    public void handleStatus(String value) {
        try {
            JSONObject status = new JSONObject(value);
            // mCurrentPage is written before step is read, so a status without step leaves the
            // page updated but skips everything after it.
            this.this$1.this$0.mCurrentPage = status.getInt("slide");
            int step = status.getInt("step");
            this.this$1.this$0.mOnGraffitiHandleListener.onPageNumberChange(Integer.parseInt(this.this$1.this$0.mFileID), this.this$1.this$0.mCurrentPage, this.this$1.this$0.mPageNums);

            for (CatalogBean bean : this.this$1.this$0.mH5CatlogLists) {
                // The numeric file id is turned into text to compare with mFileID, and every
                // matching entry is updated.
                if (this.this$1.this$0.mFileID.equals("" + bean.getFileId())) {
                    bean.setCurrentaction(step);
                    bean.setCurrentpage(this.this$1.this$0.mCurrentPage);
                }
            }

            this.this$1.this$0.mWebView.changePage(Integer.parseInt(this.this$1.this$0.mFileID), this.this$1.this$0.mCurrentPage);
            if (this.this$1.this$0.isTeacher() || this.this$1.this$0.mAnchor) {
                String command = this.this$1.this$0.sendWebTurnCommand(Integer.valueOf(this.this$1.this$0.mFileID), this.this$1.this$0.mCurrentPage, step);
                String encoded = KeyEncoder.encode(command);
                Logger.errorTagged("webmsg", command);
                this.this$1.this$0.mOnGraffitiHandleListener.onWhiteBoardData(encoded);
            }
        } catch (JSONException e) {
            e.printStackTrace();
        }

    }

    @Override
    public void onReceiveValue(Object value) {
        // The web view delivers the result as a string; handleStatus does all the work.
        this.handleStatus((String)value);
    }
}
