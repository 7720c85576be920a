/*
 * Connects the message source to the view. dispatchMessage hands each raw command to its own
 * WhiteBoardModel, which parses it and calls back into this presenter. Every callback then
 * forwards its arguments to the matching WhiteBoardView method. The presenter holds no state
 * beyond the view, the model and the context.
 */
package com.obnelor.graffitiview.e;

import android.content.Context;

import com.obnelor.graffitiview.bean.AddGraffitiBean;
import com.obnelor.graffitiview.bean.LockBean;
import com.obnelor.graffitiview.bean.MusicOrderBean;
import com.obnelor.graffitiview.bean.OpenWebCommandBean;
import com.obnelor.graffitiview.bean.PositionXYBean;
import com.obnelor.graffitiview.bean.TextWhiteBoardBean;
import com.obnelor.graffitiview.bean.WebTurnCommandBean;
import com.obnelor.graffitiview.bean.WhiteBoardBean;
import com.obnelor.graffitiview.util.Logger;

public class WhiteBoardPresenter implements MessageHandler,WhiteBoardCallback {

    private WhiteBoardView view;
    private CommandParser model;
    private Context context;
    /**
     * Builds a private model with the same context; the model uses that context for its
     * SharedPrefs reads and writes.
     */
    public WhiteBoardPresenter(Context context, WhiteBoardView view){
        this.view = view;
        this.context = context;
        model = new WhiteBoardModel(context);
    }

    @Override
    public void removeAll() {
        view.doRemoveAll();
    }

    @Override
    public void removeGraffiti(int fileid, int currentpage, int objid) {
        view.removeGraffiti(fileid,currentpage,objid);
    }

    @Override
    public void changeText(int objid, String text) {
        Logger.info("----paintChangeText----");
        view.doPaintTextChange(objid,text);
    }

    @Override
    public void addGraffiti(AddGraffitiBean.MessageBean bean) {
        view.addGraffiti(bean);
    }

    @Override
    public void lock(LockBean lockBean) {
        view.doLock(lockBean);
    }

    @Override
    public void playMusic(MusicOrderBean musicOrderBean) {
        view.doMusic(musicOrderBean);
    }

    @Override
    public void openWeb(OpenWebCommandBean.MessageBean bean) {
        view.openWeb(bean);
    }

    @Override
    public void pointer(PositionXYBean position) {
        view.doPointer(position);
    }

    @Override
    public void paintText(TextWhiteBoardBean.MessageBean bean) {
        view.doPaintText(bean);
    }

    @Override
    public void webTurn(WebTurnCommandBean.MessageBean bean) {
        view.webTurn(bean);
    }

    /**
     * 黑板上绘制涂鸦
     */
    @Override
    public void paintLine(WhiteBoardBean whiteBoardBean) {
        view.doPaintLine(whiteBoardBean);
    }

    @Override
    public void dispatchMessage(String command) {
        // parse is synchronous and receives this presenter as the callback. As a result, any view
        // method it triggers runs on the caller's thread before dispatchMessage returns.
        model.parse(command,this);
    }

    @Override
    public void pageTurn(String url, int pagenum, int pagetotal, String filedir, WhiteBoardBean bean) {
        Logger.info("----Pageturn----");
        view.doPageturn(pagenum,pagetotal,filedir,bean);
    }

    @Override
    public void paintShape(WhiteBoardBean bean) {
        view.doPaintShape(bean);
    }

    @Override
    public void removeObject(String object) {
        // object is the raw JSON text of the whiteboard object, as the model passes it.
        view.doRemoveobject(object);
    }

    @Override
    public void webConsole(String data) {
        view.webConsole(data);
    }
}
