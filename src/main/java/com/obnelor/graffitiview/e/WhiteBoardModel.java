/*
 * Turns one raw whiteboard JSON message into at most one WhiteBoardCallback call. parse reads the
 * "whiteboard" object, branches on its subcommand, deserializes the matching bean with Gson and
 * hands it to the callback. For openfile it stores each file's directory and page count in
 * SharedPrefs, so that a later pageturn can rebuild the page image URL. A pageturn whose object
 * has only three keys relies on those stored values. Every exception, including one thrown inside
 * a callback, is printed and swallowed, so an unknown subcommand or a malformed message simply
 * produces no callback.
 */
package com.obnelor.graffitiview.e;

import android.content.Context;
import android.media.MediaPlayer;
import android.text.TextUtils;

import com.google.gson.Gson;
import com.obnelor.graffitiview.bean.AddGraffitiBean;
import com.obnelor.graffitiview.bean.ChatMsgBody;
import com.obnelor.graffitiview.bean.LockBean;
import com.obnelor.graffitiview.bean.MusicOrderBean;
import com.obnelor.graffitiview.bean.OpenWebCommandBean;
import com.obnelor.graffitiview.bean.PositionXYBean;
import com.obnelor.graffitiview.bean.TextWhiteBoardBean;
import com.obnelor.graffitiview.bean.WebTurnCommandBean;
import com.obnelor.graffitiview.bean.WhiteBoardBean;
import com.obnelor.graffitiview.graffitiViewDraw.ServerUrls;
import com.obnelor.graffitiview.util.Logger;
import com.obnelor.graffitiview.util.SharedPrefs;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.json.JSONObject;

public class WhiteBoardModel implements CommandParser {
    private Context context;
    private Map<String, MediaPlayer> mediaPlayerMap;
    private Gson gson;
    private ArrayList<String> fileNames;
    private Map<String, MediaPlayer> musicPlayers;
    private List<ChatMsgBody> chatMessages;
    /**
     * Page number from the most recent openfile or pageturn message.
     */
    private int currentPage;
    /**
     * Directory of the most recent file. It falls back to the fixed directory name whenever the
     * message or the stored prefs give none.
     */
    private String fileDir;
    /**
     * Assigned only by the three-key pageturn branch; the other pageturn branch builds a local
     * variable of the same name.
     */
    private String pageUrl;

    public WhiteBoardModel(Context context) {
        this.context = context;
        mediaPlayerMap = new HashMap<>();
        gson = new Gson();
        fileNames = new ArrayList<>();
        musicPlayers = new HashMap<>();
        chatMessages = new ArrayList<>();
    }

    /**
     * 消息解析
     */
    @Override
    public void parse(String whiteBoardMsg, WhiteBoardCallback whiteBoardCallback) {
        if (gson == null) {
            gson = new Gson();
        }
        try {
            JSONObject allObj = new JSONObject(whiteBoardMsg);
            Logger.info("白板消息:" + whiteBoardMsg);
            // getJSONObject and getString throw if "whiteboard" or its subcommand is missing, and
            // the catch below then ends parsing with no callback.
            JSONObject jsonObject = allObj.getJSONObject("whiteboard");
            String subcommand = jsonObject.getString("subcommand");
            //加载文件指令
            if (subcommand.equals("openfile")) {
                WhiteBoardBean whiteBoardBean = gson.fromJson(jsonObject.toString(), WhiteBoardBean.class);
                String docserver = whiteBoardBean.getDocserver();
                String fileid = whiteBoardBean.getFileid();
                int pageNum;
                // File id "1" is handled specially: the page count is fixed at 10 and the fixed
                // directory is used, ignoring any pagenum or filedir in the message.
                if (fileid.equals("1")) {
                    pageNum = 10;
                    fileDir = "IdHYwoLGnCVXctW";
                } else {
                    pageNum = whiteBoardBean.getPagenum();
                    fileDir = whiteBoardBean.getFiledir();
                    if (TextUtils.isEmpty(fileDir)) {
                        fileDir = "IdHYwoLGnCVXctW";
                    }
                }
                currentPage = whiteBoardBean.getCurrentpage();
                // Stored under "filedir" + file id and file id + "pagenum", e.g. id "7" uses keys "filedir7" and
                // "7pagenum".
                SharedPrefs.put(context, "filedir" + fileid, fileDir);
                SharedPrefs.put(context, fileid+ "pagenum", pageNum);
                // No separator is inserted between docserver and the directory. For example,
                // directory "d" at page 3 gives docserver + "d/3.jpg".
                String imgUrl = docserver + fileDir + "/" + currentPage + ".jpg";
                Logger.info("openfile " + imgUrl);
                whiteBoardCallback.pageTurn(imgUrl, currentPage, pageNum, fileDir, whiteBoardBean);
            } else if (subcommand.equals("pageturn")) {
                // Page images for pageturn come from the base URL in ServerUrls, not from the
                // docserver field that openfile uses.
                String pageServorUrl = ServerUrls.getBasePortUrl();
                // A pageturn object with exactly three keys takes its directory from the value
                // openfile stored under "filedir" + id. Any other size reads the directory from
                // the message itself.
                if (jsonObject.length() == 3) {
                    WhiteBoardBean whiteBoardBean = gson.fromJson(jsonObject.toString(), WhiteBoardBean.class);
                    // A non-numeric file id makes Integer.valueOf throw, so no page turn is
                    // delivered.
                    int filed = Integer.valueOf(whiteBoardBean.getFileid());
                    if (filed == 1) {
                        whiteBoardBean.setFiledir("IdHYwoLGnCVXctW");
                        fileDir = "IdHYwoLGnCVXctW";
                    } else {
                        // The default "" for a file never opened is empty, which triggers the
                        // fixed-directory fallback below.
                        fileDir = SharedPrefs.get(context, "filedir" + filed, "").toString();
                        if (TextUtils.isEmpty(fileDir)) {
                            fileDir = "IdHYwoLGnCVXctW";
                        }
                    }
                    // Writes the resolved directory back into the bean so the view receives it
                    // there as well.
                    whiteBoardBean.setFiledir(fileDir);
                    currentPage = whiteBoardBean.getCurrentpage();
                    // The stored page count defaults to 1 when openfile never ran for this id. The
                    // message's pagenum overrides it only when it is neither 0 nor 1. For example,
                    // with 12 stored, a pagenum of 0 or 1 gives 12 and a pagenum of 20 gives 20.
                    int pageNum = ((int) SharedPrefs.get(context, filed+ "pagenum", 1));
                    if (whiteBoardBean.getPagenum() != 0 && whiteBoardBean.getPagenum() != 1) {
                        pageNum = whiteBoardBean.getPagenum();
                    }
                    pageUrl = pageServorUrl + fileDir + "/" + currentPage + ".jpg";
                    Logger.info("ModelImpl切换教材pageturn指令 " + pageUrl);
                    whiteBoardCallback.pageTurn(pageUrl, currentPage, pageNum, fileDir, whiteBoardBean);
                } else {
                    // In this branch the directory comes from the message's own filedir field, and
                    // SharedPrefs is neither read for the directory nor updated.
                    WhiteBoardBean whiteBoardBean = gson.fromJson(jsonObject.toString(), WhiteBoardBean.class);
                    int filed = Integer.valueOf(whiteBoardBean.getFileid());
                    if (filed == 1) {
                        whiteBoardBean.setFiledir("IdHYwoLGnCVXctW");
                        fileDir = "IdHYwoLGnCVXctW";
                    } else {
                        fileDir = whiteBoardBean.getFiledir();
                        if (TextUtils.isEmpty(fileDir)) {
                            fileDir = "IdHYwoLGnCVXctW";
                        }
                    }
                    currentPage = whiteBoardBean.getCurrentpage();
                    int pageNum = ((int) SharedPrefs.get(context, filed+ "pagenum", 1));
                    if (whiteBoardBean.getPagenum() != 0 && whiteBoardBean.getPagenum() != 1) {
                        pageNum = whiteBoardBean.getPagenum();
                    }
                    String pageUrl = pageServorUrl + fileDir + "/" + currentPage + ".jpg";
                    Logger.info("ModelImpl收到翻页指令 RUL - " + pageUrl);
                    Logger.info("ModelImpl收到翻页指令 page - " + currentPage + "||" + pageNum);
                    whiteBoardCallback.pageTurn(pageUrl, currentPage, pageNum, fileDir, whiteBoardBean);
                }
            } else if (subcommand.equals("removeall")) {
                whiteBoardCallback.removeAll();
            } else if (subcommand.equals("lock")) {
                LockBean lockBean = gson.fromJson(jsonObject.toString(), LockBean.class);
                whiteBoardCallback.lock(lockBean);
            } else if (subcommand.equals("audio")) {
                MusicOrderBean musicOrderBean = gson.fromJson(jsonObject.toString(), MusicOrderBean.class);
                whiteBoardCallback.playMusic(musicOrderBean);
            } else if (subcommand.equals("addobject")) {
                String objtype = jsonObject.getString("objtype");
                // pen and shape deserialize the inner object, while text deserializes the whole
                // message into its wrapper bean. Any other objtype produces no callback.
                if (objtype.equals("pen")) {
                    WhiteBoardBean bean = gson.fromJson(jsonObject.toString(), WhiteBoardBean.class);
                    whiteBoardCallback.paintLine(bean);
                } else if (objtype.equals("text")) {
                    Logger.info("输入文字 -" + whiteBoardMsg);
                    // The whole message is parsed, so the bean wraps the whiteboard object; a null
                    // result is dropped.
                    TextWhiteBoardBean.MessageBean bean = gson.fromJson(whiteBoardMsg, TextWhiteBoardBean.MessageBean.class);
                    if (null != bean) {
                        whiteBoardCallback.paintText(bean);
                    }
                } else if(objtype.equals("shape")){
                    WhiteBoardBean bean = gson.fromJson(jsonObject.toString(), WhiteBoardBean.class);
                    whiteBoardCallback.paintShape(bean);
                }
            } else if (subcommand.equals("removeobject")) {
                // The inner object is passed on as JSON text for the view to interpret.
                whiteBoardCallback.removeObject(jsonObject.toString());
            } else if (subcommand.equals("textchanged")) {
                Logger.info("文字修改 -" + whiteBoardMsg);
                TextWhiteBoardBean.MessageBean bean = gson.fromJson(whiteBoardMsg, TextWhiteBoardBean.MessageBean.class);
                // The object id and new string are read through whiteboard.objdata. If either part
                // is missing, a NullPointerException is thrown and swallowed by the catch, and no
                // change is delivered.
                int objid = bean.getWhiteboard().getObjid();
                int size = bean.getWhiteboard().getObjdata().getFontsize();
                String text = bean.getWhiteboard().getObjdata().getString();
                whiteBoardCallback.changeText(objid, text);
            } else if (subcommand.equals("pointer")) {
                // Re-reads the whiteboard value as text and deserializes it into the position
                // bean.
                String pos = allObj.getString("whiteboard");
                PositionXYBean position = gson.fromJson(pos, PositionXYBean.class);
                whiteBoardCallback.pointer(position);
            } else if (subcommand.equals("openweb")) {
                // openweb, webturn and addgraffiti each deserialize the whole message, not just
                // the inner object.
                OpenWebCommandBean.MessageBean bean = gson.fromJson(whiteBoardMsg, OpenWebCommandBean.MessageBean.class);
                whiteBoardCallback.openWeb(bean);
            } else if (subcommand.equals("webturn")) {
                Logger.errorTagged("webturn", whiteBoardMsg);
                WebTurnCommandBean.MessageBean bean = gson.fromJson(whiteBoardMsg, WebTurnCommandBean.MessageBean.class);
                whiteBoardCallback.webTurn(bean);
            } else if (subcommand.equals("addgraffiti")) {
                AddGraffitiBean.MessageBean bean = gson.fromJson(whiteBoardMsg, AddGraffitiBean.MessageBean.class);
                whiteBoardCallback.addGraffiti(bean);
            } else if (subcommand.equals("removegraffiti")) {
                // getInt throws if any of the three keys is missing or non-numeric, and no removal
                // is sent.
                int fileid = jsonObject.getInt("fileid");
                int page = jsonObject.getInt("currentpage");
                int objid = jsonObject.getInt("objid");
                whiteBoardCallback.removeGraffiti(fileid, page, objid);
            } else if (subcommand.equals("webconsole")) {
                whiteBoardCallback.webConsole(jsonObject.toString());
            }
        } catch (Exception e) {
            // Because of this catch, parse never lets an Exception reach its caller.
            e.printStackTrace();
        }
    }
}
