/*
 * Keeps three ARGB colours in mutable statics; init, which must run before they are read, replaces
 * all three only when AppConfig reports the FORNET package.
 */
package com.ralrano.oem.controller;

public class AppColorConfig {

    public static int TEXT_COLOR        = 0xFFE70934;
    public static int PROGRESS_COLOR_BG = 0x30E70934;
    public static int MOBILE_TEXT_BG    = 0xFFFA5E2B;

    public static void init () {
        if (AppConfig.getPackage().equals(AppConfig.FORNET_PACKAGE)) {
            TEXT_COLOR        = 0xFF009098;
            PROGRESS_COLOR_BG = 0x30009098;
            MOBILE_TEXT_BG    = 0xFF009098;
        }
    }
}
