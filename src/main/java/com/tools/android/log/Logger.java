/*
 * Writes debug, error and warning logs tagged with a class, method and line taken from
 * CallerTrace.getCaller() and formatted by buildTag. Each public method first checks its static
 * enable flag. It then passes the tag and message to callback if one is set, and to
 * android.util.Log otherwise, so a callback fully replaces Log output. The flags, tag prefix and
 * callback are public static fields shared by the whole process.
 */
package com.tools.android.log;

import android.text.TextUtils;
import android.util.Log;

public class Logger {

    /**
     * An optional prefix joined to every built tag with a colon; an empty string adds nothing.
     */
    public static String tag = "";

    public static LogCallback callback;

    /**
     * 是否打印debug级别以上的日志
     */
    public static boolean debugEnabled = true;

    /**
     * 是否打印error级别以上的日志
     */
    public static boolean errorEnabled = true;

    /**
     * 是否打印info级别以上的日志
     */
    public static boolean infoEnabled = true;

    /**
     * 是否打印trace级别以上的日志
     */
    public static boolean traceEnabled = true;

    /**
     * 是否打印warning级别以上的日志
     */
    public static boolean warnEnabled = true;
    
    /**
     * 是否打印fatal级别以上的日志
     */
    public static boolean fatalEnabled = true;

    public interface LogCallback {
        void debug(String tag, String message);

        void error(String tag, String message, Throwable t);

        void warn(String tag, Throwable t);

        void errorMessage(String tag, String message);
    }

    /**
     * 生成tag的规则是：className.methodName(L:lineNumber),
     * 例如：MainActivity.init(L:34)，可以快速导航所在代码行 </br>
     * class name:MainActivity </br>
     * method name:init </br>
     * line number:34 </br>
     *
     * @param element 调用堆栈的内存对象
     * @return tag
     */
    private static String buildTag(StackTraceElement element) {
        String className = element.getClassName();
        // Keeps the text after the last dot, so com.app.ui.Main$Inner becomes Main$Inner. A name
        // with no dot is kept whole, because lastIndexOf returns -1 and the substring starts at 0.
        String fileName = className.substring(className.lastIndexOf(".") + 1);
        String result = String.format("%s.%s(L:%d)", fileName, element.getMethodName(), element.getLineNumber());
        // With tag set to "App", the result becomes App:MainActivity.init(L:34).
        if (!TextUtils.isEmpty(tag)) {
            result = tag + ":" + result;
        }
        return result;
    }

    /**
     * 输出debug日志，只用于debug阶段的测试
     *
     * @param message
     */
    public static void debug(String message) {
        if(debugEnabled) {
            // This local tag shadows the static prefix field; buildTag still reads the static
            // field.
            String tag = buildTag(CallerTrace.getCaller());
            if (callback != null) callback.debug(tag, message);
            else Log.d(tag, message);
        }
    }

    /**
     * 输出error日志
     *
     * @param message
     */
    public static void error(String message, Throwable t) {
        if(errorEnabled) {
            String tag = buildTag(CallerTrace.getCaller());
            if (callback != null) callback.error(tag, message, t);
            else Log.e(tag, message, t);
        }
    }

    public static void warn(Throwable t) {
        if(warnEnabled) {
            String tag = buildTag(CallerTrace.getCaller());
            if (callback != null) callback.warn(tag, t);
            else Log.w(tag, t);
        }
    }

    /**
     * 打印自定义的错误日志
     */
    public static void errorMessage(String logMessage) {
        // errorMessage shares errorEnabled with error, so turning that flag off silences both.
        if(errorEnabled) {
            String tag = buildTag(CallerTrace.getCaller());
            if (callback != null) callback.errorMessage(tag, logMessage);
            else Log.e(tag, logMessage);
        }
    }
}
