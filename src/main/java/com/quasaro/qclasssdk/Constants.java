/*
 * Holds shared integer codes and string keys; the error code and the click operation code share
 * the value 10000.
 */
package com.quasaro.qclasssdk;

public class Constants {

    public static final int IMREGISTERERROR = 10000;
    public static final int WHITEBOARDOPERATION_CLICK = 10000;
    public static final int WHITEBOARDOPERATION_MUSIC = 10001;

    public static final String MECHANISM_ID = "YOUR_MECHANISM_ID";
    public static final String ENTER_CLASSROOM_GUIDE = "enter_classroom_guide";
}
