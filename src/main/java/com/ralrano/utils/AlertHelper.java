/*
 * Wraps the core library's one- and two-button dialog builders so that each call builds and shows
 * an alert at once. Shorter overloads fill in defaults and pass on to a fuller one: resource ids
 * are turned into text with context.getString, and the general title and confirm button stand in
 * where the caller gives none.
 */
package com.ralrano.utils;

import android.content.Context;

import ralrano.core.R;
import ralrano.core.component.MPSAlert1BDialog;
import ralrano.core.component.MPSAlert2BDialog;
import ralrano.core.component.MPSAlertInterface;

/**
 * The app's one- and two-button alerts in one call. Without a title the general one is shown; a
 * button without a listener just closes the alert.
 */
public class AlertHelper {

    public static void show1BAlert(Context context, int messageId) {
        // Resolves the message text here and shows it with no listener.
        show1BAlert(context, context.getString(messageId), null);
    }

    public static void show1BAlert(Context context, String message) {
        show1BAlert(context, message, null);
    }

    /**
     * Every simpler one-button overload ends here; title and button label are fixed.
     */
    public static void show1BAlert(Context context, String message, MPSAlertInterface.PositiveClickListener listener) {
        new MPSAlert1BDialog.Builder(context).setTitle(R.string.dialog_general_title).setMessage(message)
                .setOnPositiveClickListener(R.string.dialog_btn_confirm, listener).create().show();
    }

    /**
     * Builds directly from resource ids for title, message and button, skipping the general
     * defaults.
     */
    public static void show1BAlert(Context context, int messageId, MPSAlertInterface.PositiveClickListener listener,
            int buttonId, int titleId) {
        new MPSAlert1BDialog.Builder(context).setTitle(titleId).setMessage(messageId)
                .setOnPositiveClickListener(buttonId, listener).create().show();
    }

    public static void show2BAlert(Context context, String message, MPSAlertInterface.PositiveClickListener positive,
            int positiveId, int negativeId) {
        // Gives the negative button no listener and uses the general title.
        show2BAlert(context, message, positive, positiveId, null, negativeId,
                context.getString(R.string.dialog_general_title));
    }

    public static void show2BAlert(Context context, int messageId, MPSAlertInterface.PositiveClickListener positive,
            int positiveId, MPSAlertInterface.NegativeClickListener negative, int negativeId, int titleId) {
        // Resolves the message and title ids to text before delegating.
        show2BAlert(context, context.getString(messageId), positive, positiveId, negative, negativeId,
                context.getString(titleId));
    }

    public static void show2BAlert(Context context, String message, MPSAlertInterface.PositiveClickListener positive,
            int positiveId, MPSAlertInterface.NegativeClickListener negative, int negativeId, String title) {
        // Every two-button overload ends here; both button labels stay resource ids.
        new MPSAlert2BDialog.Builder(context).setTitle(title).setMessage(message)
                .setOnPositiveClickListener(positiveId, positive).setOnNegativeClickListener(negativeId, negative)
                .create().show();
    }
}
