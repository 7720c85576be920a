/*
 * Builds JSON whiteboard commands that erase drawing content: everything on a page, one object, or
 * one H5 stroke. Each method fills a whiteboard bean with a subcommand and location fields, wraps
 * it in a message bean typed "whiteboard", sets that on the outer bean and serializes the outer
 * bean with Gson. The methods share no state, so they can be called in any order.
 */
package com.obnelor.graffitiview.command;

import com.google.gson.Gson;
import com.obnelor.graffitiview.bean.ClearGraffitoBean;
import com.obnelor.graffitiview.bean.RevokeGraffitiBean;
import com.obnelor.graffitiview.bean.RevokeH5GraffitiBean;

import java.util.ArrayList;
import java.util.List;

public class GraffitiCommand {
    //清空画板所有内容
    public static String clearAll(int currentpage, int fileid, int pagenum) {
        ClearGraffitoBean clearGraffitoBean = new ClearGraffitoBean();
        ClearGraffitoBean.MessageBean message = new ClearGraffitoBean.MessageBean();
        ClearGraffitoBean.MessageBean.WhiteboardBean whiteboard = new ClearGraffitoBean.MessageBean.WhiteboardBean();

        whiteboard.setSubcommand("removeall");
        whiteboard.setCurrentpage(currentpage);
        whiteboard.setFileid(fileid);
        // The image URL is set to an empty string rather than left null, because Gson drops null
        // fields by default; this way the imageurl entry is still written.
        whiteboard.setImageurl("");
        whiteboard.setPagenum(pagenum);
        message.setType("whiteboard");
        message.setWhiteboard(whiteboard);
        clearGraffitoBean.setMessage(message);
        Gson gson = new Gson();
        return gson.toJson(clearGraffitoBean);
    }

    //清空画板上单个的对象
    public static String revokeObject(int currentpage, int fileid, int pagenum, int objid) {
        RevokeGraffitiBean revokeGraffitiBean = new RevokeGraffitiBean();
        RevokeGraffitiBean.MessageBean message = new RevokeGraffitiBean.MessageBean();
        RevokeGraffitiBean.MessageBean.WhiteboardBean whiteboard = new RevokeGraffitiBean.MessageBean.WhiteboardBean();
        // The single objid is wrapped in a one-element list, so it is serialized as a JSON array;
        // for example, objid 7 becomes [7].
        List<Integer> objids = new ArrayList<>();
        objids.add(objid);

        whiteboard.setSubcommand("removeobject");
        whiteboard.setCurrentpage(currentpage);
        whiteboard.setFileid(fileid);
        whiteboard.setImageurl("");
        whiteboard.setPagenum(pagenum);
        whiteboard.setObjid(objids);
        message.setType("whiteboard");
        message.setWhiteboard(whiteboard);
        revokeGraffitiBean.setMessage(message);
        Gson gson = new Gson();
        return gson.toJson(revokeGraffitiBean);
    }

    //H5撤销画笔
    public static String revokeH5Graffiti(int currentpage, int fileid, int objid) {
        RevokeH5GraffitiBean revokeH5GraffitiBean = new RevokeH5GraffitiBean();
        RevokeH5GraffitiBean.MessageBean message = new RevokeH5GraffitiBean.MessageBean();
        RevokeH5GraffitiBean.MessageBean.WhiteboardBean whiteboard = new RevokeH5GraffitiBean.MessageBean.WhiteboardBean();

        // Unlike the two methods above, this command carries no page count or image URL, and objid
        // is a single number rather than a list.
        whiteboard.setSubcommand("removegraffiti");
        whiteboard.setCurrentpage(currentpage);
        whiteboard.setFileid(fileid);
        whiteboard.setObjid(objid);
        message.setType("whiteboard");
        message.setWhiteboard(whiteboard);
        revokeH5GraffitiBean.setMessage(message);
        Gson gson = new Gson();
        return gson.toJson(revokeH5GraffitiBean);
    }
}
