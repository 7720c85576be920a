/*
 * Builds JSON "pageturn" whiteboard commands in three overloads, reusing the AuthOpenFile bean
 * that the openfile command also uses. Each overload fills the whiteboard bean, wraps it in a
 * message typed "whiteboard" and serializes it with Gson. The first two overloads also log the
 * result.
 */
package com.obnelor.graffitiview.command;

import com.google.gson.Gson;
import com.obnelor.graffitiview.bean.AuthOpenFile;
import com.obnelor.graffitiview.util.Logger;

public class PageTurnCommand {
    //跳转翻页
    public static String pageTurn(int fileid, String filedir, int totalNum, int endNum) {
        AuthOpenFile mAuthOpenFile = new AuthOpenFile();
        AuthOpenFile.MessageBean messageBean = new AuthOpenFile.MessageBean();
        messageBean.setType("whiteboard");
        AuthOpenFile.MessageBean.WhiteboardBean whiteboard = new AuthOpenFile.MessageBean.WhiteboardBean();
        whiteboard.setSubcommand("pageturn");
        whiteboard.setFiledir(filedir);
        whiteboard.setFileid(fileid);
        whiteboard.setCurrentpage(totalNum);
        whiteboard.setPagenum(endNum);
        messageBean.setWhiteboard(whiteboard);
        mAuthOpenFile.setMessage(messageBean);
        Gson gson = new Gson();
        String str = gson.toJson(mAuthOpenFile);
        Logger.infoTagged("发送跳转翻页命令", str);
        return str;
    }


    /**
     * Sends current page 1 and page count 1 and never sets filedir. Integer.valueOf throws
     * NumberFormatException if fileid is not a decimal integer.
     */
    public static String pageTurn(String fileid) {
        AuthOpenFile mAuthOpenFile = new AuthOpenFile();
        AuthOpenFile.MessageBean messageBean = new AuthOpenFile.MessageBean();
        messageBean.setType("whiteboard");
        AuthOpenFile.MessageBean.WhiteboardBean whiteboard = new AuthOpenFile.MessageBean.WhiteboardBean();
        whiteboard.setSubcommand("pageturn");
        whiteboard.setFileid(Integer.valueOf(fileid));
        whiteboard.setCurrentpage(1);
        whiteboard.setPagenum(1);
        messageBean.setWhiteboard(whiteboard);
        mAuthOpenFile.setMessage(messageBean);
        Gson gson = new Gson();
        String str = gson.toJson(mAuthOpenFile);
        Logger.infoTagged("发送跳转翻页命令", str);
        return str;
    }

    /**
     * Maps currentPage and pageNum straight to the fields of the same name. Unlike the other
     * overloads, it does not log the JSON.
     */
    public static String pageTurn(String filedir,int fileId, int currentPage, int pageNum) {
        AuthOpenFile mAuthOpenFile = new AuthOpenFile();
        AuthOpenFile.MessageBean messageBean = new AuthOpenFile.MessageBean();
        messageBean.setType("whiteboard");
        AuthOpenFile.MessageBean.WhiteboardBean whiteboard = new AuthOpenFile.MessageBean.WhiteboardBean();
        whiteboard.setSubcommand("pageturn");
        whiteboard.setFiledir(filedir);
        whiteboard.setFileid(fileId);
        whiteboard.setCurrentpage(currentPage);
        whiteboard.setPagenum(pageNum);
        messageBean.setWhiteboard(whiteboard);
        mAuthOpenFile.setMessage(messageBean);
        Gson gson = new Gson();
        return gson.toJson(mAuthOpenFile);
    }
}
