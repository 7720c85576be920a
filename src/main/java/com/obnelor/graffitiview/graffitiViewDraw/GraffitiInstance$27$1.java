/*
 * Turns the reply of Presentation.CurrentStatus() into shared state and a whiteboard message. It
 * sets mCurrentPage from slide, takes the file id and folder from GraffitiInstance$27, and looks
 * up the page count in mH5CatlogLists. It then notifies the listener and, for a teacher or anchor,
 * sends an encoded openweb message whose current action is the step. Unlike the content-details
 * handlers it never retries; a malformed reply only prints the JSONException.
 */
package com.obnelor.graffitiview.graffitiViewDraw;

import android.webkit.ValueCallback;

import com.obnelor.graffitiview.bean.CatalogBean;
import com.obnelor.graffitiview.bean.OpenWebCommandBean;
import com.obnelor.graffitiview.roomcommand.KeyEncoder;

import java.util.Iterator;

import org.json.JSONException;
import org.json.JSONObject;

class GraffitiInstance$27$1 implements ValueCallback {
    final GraffitiInstance$27 parent;

    GraffitiInstance$27$1(GraffitiInstance$27 parent) {
        this.parent = parent;
    }

    public void handleCurrentStatus(String jsonString) {
        try {
            JSONObject contentInfo = new JSONObject(jsonString);
            this.parent.instance.mCurrentPage = contentInfo.getInt("slide");
            // step is not stored in GraffitiInstance; it only goes into the message as the current
            // action.
            int step = contentInfo.getInt("step");
            this.parent.instance.mFileID = String.valueOf(this.parent.fileId);
            this.parent.instance.mFileDir = this.parent.fileDir;
            Iterator iterator = this.parent.instance.mH5CatlogLists.iterator();

            // If several entries match, the last one with a non-null count wins. If none matches,
            // mPageNums keeps its earlier value.
            while (iterator.hasNext()) {
                CatalogBean beans = (CatalogBean) iterator.next();
                if (this.parent.instance.mFileID.equals(beans.getFileId() + "") && beans.getPageNums() != null) {
                    // The stored text must be a decimal integer, as written by String.valueOf
                    // where entries are created.
                    this.parent.instance.mPageNums = Integer.parseInt(beans.getPageNums());
                }
            }

            this.parent.instance.mOnGraffitiHandleListener.onPageNumberChange(Integer.parseInt(this.parent.instance.mFileID), this.parent.instance.mCurrentPage, this.parent.instance.mPageNums);
            OpenWebCommandBean.MessageBean.WhiteboardBean instance = new OpenWebCommandBean.MessageBean.WhiteboardBean();
            instance.setFileid(Integer.parseInt(this.parent.instance.mFileID));
            instance.setFiledir(this.parent.instance.mFileDir);
            instance.setFilename(this.parent.fileName);
            instance.setPagenum(this.parent.instance.mPageNums);
            instance.setDocserver(ServerUrls.getBackupHost());
            instance.setCurrentaction(step);
            instance.setCurrentpage(this.parent.instance.mCurrentPage);
            instance.setSubcommand("openweb");
            OpenWebCommandBean.MessageBean commandlists = new OpenWebCommandBean.MessageBean();
            commandlists.setType("whiteboard");
            commandlists.setWhiteboard(instance);
            // Only a teacher or anchor broadcasts the status; the listener call above runs for
            // every role.
            if (this.parent.instance.isTeacher() || this.parent.instance.mAnchor) {
                OpenWebCommandBean openWebCommandBean = new OpenWebCommandBean();
                openWebCommandBean.setMessage(commandlists);
                String gson = new com.c.a.j().a(openWebCommandBean);
                String datas = KeyEncoder.encode(gson);
                this.parent.instance.mOnGraffitiHandleListener.onWhiteBoardData(datas);
            }
        } catch (JSONException e) {
            e.printStackTrace();
        }

    }

    public void onReceiveValue(Object o) {
        String s = (String) o;
        this.handleCurrentStatus(s);
    }
}
