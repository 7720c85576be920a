/*
 * Checks that Logger.debug hands its callback a tag built from the set prefix, the calling class
 * and method, and the source line, and that clearing debugEnabled stops the call. Logger's
 * settings are static, so they are put back after each test.
 */
package com.tools.android.log;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;

import android.app.Application;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;

@RunWith(RobolectricTestRunner.class)
@Config(application = Application.class)
public class LoggerTest {
    /**
     * seen[0] holds the last tag and seen[1] the last message passed to the debug callback; no
     * other callback method writes here.
     */
    private final String[] seen = new String[2];

    @After
    public void reset() {
        // These fields are static and outlive the test, so a callback left set would keep writing
        // into an old test's array.
        Logger.callback = null;
        Logger.tag = "";
        Logger.debugEnabled = true;
    }

    @Test
    public void tagNamesTheCallingMethodAndLine() {
        Logger.callback = new Logger.LogCallback() {
            public void debug(String tag, String message) { seen[0] = tag; seen[1] = message; }
            public void error(String tag, String message, Throwable t) { }
            public void warn(String tag, Throwable t) { }
            public void errorMessage(String tag, String message) { }
        };
        Logger.tag = "App";
        // getStackTrace()[0] is the frame of this statement, so its line plus one is the line of
        // the debug call below. Keep the two adjacent, or the expected tag no longer matches.
        int line = new Throwable().getStackTrace()[0].getLineNumber() + 1;
        Logger.debug("hello");
        assertEquals("App:LoggerTest.tagNamesTheCallingMethodAndLine(L:" + line + ")", seen[0]);
        assertEquals("hello", seen[1]);

        // seen[0] is cleared first, so a null afterwards proves the disabled call never reached
        // the callback.
        seen[0] = null;
        Logger.debugEnabled = false;
        Logger.debug("quiet");
        assertNull(seen[0]);
    }
}
