package com.tools.android.log;

/**
 * Finds the stack frame of the code that called into {@link Logger}.
 */
class CallerTrace {

    /**
     * @return the first frame outside this class and Logger, or the last frame when there is none
     */
    static StackTraceElement getCaller() {
        StackTraceElement[] stack = new Throwable().getStackTrace();
        for (StackTraceElement element : stack) {
            String className = element.getClassName();
            if (!className.equals(CallerTrace.class.getName()) && !className.equals(Logger.class.getName())) {
                return element;
            }
        }
        return stack[stack.length - 1];
    }
}
