/*
 * Records a shared file's directory and page count in SharedPrefs, then builds the JSON "openfile"
 * whiteboard command. That command opens the file at page 1, using the document server addresses
 * from ServerUrls. The command is logged and returned as a string for the caller to send.
 */
package com.obnelor.graffitiview.command;

import android.content.Context;

import com.google.gson.Gson;
import com.obnelor.graffitiview.bean.AuthOpenFile;
import com.obnelor.graffitiview.graffitiViewDraw.ServerUrls;
import com.obnelor.graffitiview.util.Logger;
import com.obnelor.graffitiview.util.SharedPrefs;

public class OpenFileCommand {
    //保存文件目录和页数，并生成打开共享文件的命令
    public static String openFile(Context mContext, String fileId, String fileName, String fileDir, int pageNum) {
        // Both preferences are written before fileId is parsed. A non-numeric fileId therefore
        // still leaves both entries stored when Integer.parseInt throws NumberFormatException.
        SharedPrefs.put(mContext, "filedir" + fileId, fileDir);
        // For fileId "12" the keys are "filedir12" (directory) and "12pagenum" (page count).
        SharedPrefs.put(mContext, fileId + "pagenum", pageNum);
        AuthOpenFile mAuthOpenFile = new AuthOpenFile();
        AuthOpenFile.MessageBean messageBean = new AuthOpenFile.MessageBean();
        messageBean.setType("whiteboard");
        AuthOpenFile.MessageBean.WhiteboardBean whiteboard = new AuthOpenFile.MessageBean.WhiteboardBean();
        whiteboard.setSubcommand("openfile");
        whiteboard.setFileid(Integer.parseInt(fileId));
        whiteboard.setFilename(fileName);
        whiteboard.setPagenum(pageNum);
        whiteboard.setCurrentpage(1);
        // Both server addresses are read from ServerUrls on every call.
        whiteboard.setDocserver(ServerUrls.getBasePortUrl());
        whiteboard.setDomain(ServerUrls.getBasePortUrlAlt());
        whiteboard.setFiledir(fileDir);
        messageBean.setWhiteboard(whiteboard);
        mAuthOpenFile.setMessage(messageBean);
        Gson gson = new Gson();
        String str = gson.toJson(mAuthOpenFile);
        Logger.infoTagged("发送打开共享的文件命令", str);
        return str;
    }
}
