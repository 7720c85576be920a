/*
 * Builds an openweb whiteboard message for the first entry in mH5CatlogLists and passes it to
 * openWeb. The document opens at page 1 with action 0 and page count 0.
 */
package com.obnelor.graffitiview.graffitiViewDraw;

import com.obnelor.graffitiview.bean.CatalogBean;
import com.obnelor.graffitiview.bean.OpenWebCommandBean;

class GraffitiInstance$15 implements Runnable
{

    GraffitiInstance$15(GraffitiInstance paramSuperJs2WebView)
    {
        instance=paramSuperJs2WebView;
    }

   final  GraffitiInstance instance;
    @Override
    public void run()
    {
        OpenWebCommandBean.MessageBean messageBean = new OpenWebCommandBean.MessageBean();
        OpenWebCommandBean.MessageBean.WhiteboardBean whiteboardBean = new OpenWebCommandBean.MessageBean.WhiteboardBean();
        // mH5CatlogLists must hold at least one entry when this runs, or get(0) throws.
        whiteboardBean.setFilename(((CatalogBean)instance.mH5CatlogLists.get(0)).getFileName());
        whiteboardBean.setFiledir(((CatalogBean)instance.mH5CatlogLists.get(0)).getFileDir());
        // Read at run time, so this uses whatever backup host GraffitiInstance$1 has set if that
        // request finished first.
        whiteboardBean.setDocserver(ServerUrls.getBackupHost());
        whiteboardBean.setSubcommand("openweb");
        whiteboardBean.setCurrentpage(1);
        whiteboardBean.setCurrentaction(0);
        whiteboardBean.setPagenum(0);
        whiteboardBean.setFileid(((CatalogBean)instance.mH5CatlogLists.get(0)).getFileId());
        messageBean.setType("whiteboard");
        messageBean.setWhiteboard(whiteboardBean);
        instance. openWeb(messageBean);
    }
}
