/*
 * Builds the JSON member command that raises or lowers a user's hand, and logs it before returning
 * it.
 */
package com.obnelor.graffitiview.command;

import com.google.gson.Gson;
import com.obnelor.graffitiview.bean.RaiseHandBean;
import com.obnelor.graffitiview.util.Logger;

public class RaiseHandCommand {
    public static String raiseHand(boolean isTrue, String userName, int useid) {
        RaiseHandBean mRaiseHandBean = new RaiseHandBean();
        RaiseHandBean.MessageBean message = new RaiseHandBean.MessageBean();

        // When isTrue is true the subcommand is "handup", otherwise "cancelhandup". The message is
        // typed "member" and carries no nested whiteboard bean.
        if (isTrue) {
            message.setSubcommand("handup");
        } else {
            message.setSubcommand("cancelhandup");
        }
        message.setType("member");
        message.setUseracount(userName);
        message.setUserid(useid);
        mRaiseHandBean.setMessage(message);
        Gson gson = new Gson();
        String result = gson.toJson(mRaiseHandBean);

        Logger.infoTagged("举手发言/取消举手发言", result);
        return result;
    }
}
