/*
 * Performs the on-screen work for whiteboard commands, one method per command the presenter
 * forwards. Each method is called synchronously from WhiteBoardModel.parse through the presenter,
 * with the arguments exactly as parsed.
 */
package com.obnelor.graffitiview.e;

import com.obnelor.graffitiview.bean.AddGraffitiBean;
import com.obnelor.graffitiview.bean.LockBean;
import com.obnelor.graffitiview.bean.MusicOrderBean;
import com.obnelor.graffitiview.bean.OpenWebCommandBean;
import com.obnelor.graffitiview.bean.PositionXYBean;
import com.obnelor.graffitiview.bean.TextWhiteBoardBean;
import com.obnelor.graffitiview.bean.WebTurnCommandBean;
import com.obnelor.graffitiview.bean.WhiteBoardBean;

public interface WhiteBoardView {
    void doRemoveAll();

    void removeGraffiti(int fileid, int currentpage, int objid);

    /**
     * pagenum is the current page and pagetotal the page count resolved by the model. filedir
     * already has the fallback applied.
     */
    void doPageturn(int pagenum, int pagetotal, String filedir, WhiteBoardBean bean);

    void doPaintTextChange(int objid, String text);

    void addGraffiti(AddGraffitiBean.MessageBean bean);

    void doLock(LockBean lockBean);

    void doMusic(MusicOrderBean musicOrderBean);

    void openWeb(OpenWebCommandBean.MessageBean bean);

    void doPointer(PositionXYBean position);

    void doPaintText(TextWhiteBoardBean.MessageBean bean);

    void webTurn(WebTurnCommandBean.MessageBean bean);

    void doPaintLine(WhiteBoardBean whiteBoardBean);

    void doPaintShape(WhiteBoardBean whiteBoardBean);

    /**
     * object is the JSON text of the command's whiteboard object.
     */
    void doRemoveobject(String object);

    /**
     * 收到webconsole指令
     */
    void webConsole(String message);
}
