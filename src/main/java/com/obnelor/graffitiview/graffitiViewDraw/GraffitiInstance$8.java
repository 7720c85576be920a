/*
 * Listens to the graffiti view. When the view is ready, it is given the whiteboard details and the
 * saved drawing of the current file and page is restored. Line and text drawings held back for
 * another page are then replayed. Data the view produces is encoded and forwarded as whiteboard
 * data.
 */
package com.obnelor.graffitiview.graffitiViewDraw;

import android.text.TextUtils;

import com.obnelor.graffitiview.bean.GraffitiPaintmsgBean;
import com.obnelor.graffitiview.bean.GraffitiPathPage;
import com.obnelor.graffitiview.roomcommand.KeyEncoder;

import java.util.Iterator;

class GraffitiInstance$8 implements GraffitiListener {
    final GraffitiInstance this$0;


    GraffitiInstance$8(GraffitiInstance instance) {
        this.this$0 = instance;
    }

    @Override
    public void onReady() {
        this.this$0.isReady = true; // graffiti完成加载

        this.this$0.mWhiteBoardBean.setFiledir(this.this$0.mFileDir);
        this.this$0.mWhiteBoardBean.setFileid(this.this$0.mFileID);

        this.this$0.mGraffitiView.setWhiteBoardBeanInfo(this.this$0.mWhiteBoardBean);
        // Restoring needs a path page in the map under fileid-page; if no paint message matches
        // that key, an empty one is passed.
        if (this.this$0.mWhiteBoardBean != null && !TextUtils.isEmpty(this.this$0.mWhiteBoardBean.getFileid()) && this.this$0.mGraffitiPathPageMap.size() != 0) {
            String fileId = this.this$0.mWhiteBoardBean.getFileid();
            if (this.this$0.mGraffitiPathPageMap.containsKey(fileId + "-" + this.this$0.mCurrentPage)) {
                GraffitiPathPage pathPage = (GraffitiPathPage)this.this$0.mGraffitiPathPageMap.get(fileId + "-" + this.this$0.mCurrentPage);
                String paintMsg = "";
                Iterator iterator = this.this$0.mGraffitiPaintData.iterator();

                // The whole list is scanned, so when several entries share the key the last one
                // wins.
                while(iterator.hasNext()) {
                    GraffitiPaintmsgBean bean = (GraffitiPaintmsgBean)iterator.next();
                    if (bean.getFileId().equals(fileId + "-" + this.this$0.mCurrentPage)) {
                        paintMsg = bean.getPaintMsg();
                    }
                }

                this.this$0.mGraffitiView.restoreDrawPath(pathPage.getmPathMap(), paintMsg);
            }
        }

        // Each flag is cleared before its pending data is stored and drawn, so the held drawing is
        // replayed on this ready call only.
        if (this.this$0.differentPage) {
            this.this$0.differentPage = false;
            this.this$0.mGraffitiView.storeGraffitiLineData(this.this$0.whiteBoardBeanPaint);
            this.this$0.doPaintGraffiti(this.this$0.whiteBoardBeanPaint);
        }

        if (this.this$0.differentPageText) {
            this.this$0.differentPageText = false;
            this.this$0.mGraffitiView.storeGraffitiTextData(this.this$0.whiteBoardBeanTextPaint);
            this.this$0.doPaintTextGraffiti(this.this$0.whiteBoardBeanTextPaint);
        }

    }

    @Override
    public void onError(int code, String message) {
    }

    @Override
    public void onData(String data) {
        // Every piece of view data goes through KeyEncoder before it reaches the listener.
        String encoded = KeyEncoder.encode(data);
        this.this$0.mOnGraffitiHandleListener.onWhiteBoardData(encoded);
    }
}
