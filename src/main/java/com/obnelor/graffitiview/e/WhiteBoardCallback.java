/*
 * Receives each decoded whiteboard command as one typed call. WhiteBoardModel.parse picks one
 * method per subcommand and invokes it, and WhiteBoardPresenter implements every method by
 * forwarding the arguments to its WhiteBoardView.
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

public interface WhiteBoardCallback {
    void removeAll();

    void removeGraffiti(int fileid, int currentpage, int objid);

    void changeText(int objid, String text);

    void addGraffiti(AddGraffitiBean.MessageBean bean);

    void lock(LockBean lockBean);

    void playMusic(MusicOrderBean musicOrderBean);

    void openWeb(OpenWebCommandBean.MessageBean bean);

    void pointer(PositionXYBean position);

    void paintText(TextWhiteBoardBean.MessageBean bean);

    void webTurn(WebTurnCommandBean.MessageBean bean);

    void paintLine(WhiteBoardBean whiteBoardBean);

    /**
     * pageurl is the full page image address, pagenum the current page and pagetotal the page
     * count the model resolved. filedir already has the fallback directory applied.
     */
    void pageTurn(String pageurl, int pagenum,
                  int pagetotal, String filedir, WhiteBoardBean bean);

    void paintShape(WhiteBoardBean whiteBoardBean);

    /**
     * object is the JSON text of the message's whiteboard object, not a parsed id.
     */
    void removeObject(String object);

    void webConsole(String command);
}
