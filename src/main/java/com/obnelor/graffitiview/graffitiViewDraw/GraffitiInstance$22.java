/*
 * Turns each finished stroke into an addgraffiti whiteboard message for the current file and page.
 * The message is serialized, logged and passed through KeyEncoder.encrypt, then sent through
 * onWhiteBoardData when this user may share it.
 */
package com.obnelor.graffitiview.graffitiViewDraw;

import com.obnelor.graffitiview.bean.AddGraffitiBean;
import com.obnelor.graffitiview.bean.GraffitiInfo;
import com.obnelor.graffitiview.interfaces.OnDrawTouchListener;
import com.obnelor.graffitiview.util.Logger;
import com.obnelor.graffitiview.roomcommand.KeyEncoder;

class GraffitiInstance$22 implements OnDrawTouchListener
{

    GraffitiInstance$22(GraffitiInstance paramSuperJs2WebView)
    {
        instance=paramSuperJs2WebView;
    }

   final  GraffitiInstance instance;
    @Override
    public void onDrawData(GraffitiInfo.GraffitiPageBean.GraffitiDataBean paramGraffitiDataBean)
    {

        AddGraffitiBean addGraffitiBean = new AddGraffitiBean();
        AddGraffitiBean.MessageBean messageBean = new AddGraffitiBean.MessageBean();
        AddGraffitiBean.MessageBean.WhiteboardBean whiteboardBean = new AddGraffitiBean.MessageBean.WhiteboardBean();
        whiteboardBean.setCurrentpage(instance.mCurrentPage);
        whiteboardBean.setSubcommand("addgraffiti");
        // mFileID must parse as an integer; otherwise NumberFormatException leaves this method and
        // nothing is sent.
        whiteboardBean.setFileid(Integer.parseInt(instance.mFileID));
        whiteboardBean.setObjid(paramGraffitiDataBean.getGraffitiId());
        // Type and colour are fixed for every stroke; only the id and coordinates come from the
        // drawn data.
        whiteboardBean.setObjtype("pen");
        whiteboardBean.setColour("0XFF9000");
        whiteboardBean.setObjdata(paramGraffitiDataBean.getCoordinates());

        messageBean.setType("whiteboard");
        messageBean.setWhiteboard(whiteboardBean);
        addGraffitiBean.setMessage(messageBean);
        String str = new com.c.a.j().a( addGraffitiBean);
        Logger.errorTagged("touchdata", str);
        String crypt=KeyEncoder.encrypt(str);
        // Sent only if the static mUserID equals mHostID, if mAnchor is set, or if
        // mTeacherCurrentPage equals mCurrentPage. A non-anchor user drawing on page 5 while
        // mTeacherCurrentPage is 3 builds the message but never sends it.
        if ((GraffitiInstance.mUserID == instance.mHostID) || (instance.mAnchor) || (instance.mTeacherCurrentPage == instance.mCurrentPage))
        {
            instance.mOnGraffitiHandleListener.onWhiteBoardData(crypt);
        }
    }
}
