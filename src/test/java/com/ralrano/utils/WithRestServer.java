package com.ralrano.utils;

import org.junit.AfterClass;
import org.junit.Before;
import org.junit.BeforeClass;

import java.lang.reflect.Field;

import stubserver.rest.RestServer;

/** Runs the REST replacement for a test class; it is started before the Application reads its hosts. */
public abstract class WithRestServer {

    protected static RestServer server;

    @BeforeClass
    public static void startRestServer() throws Exception {
        server = RestServer.start(0);
    }

    /** Each test starts with the screens' double-tap guard (GKUtils.isFastDoubleClick) clear of the test before's taps. */
    @Before
    public void clearTheTapGuard() throws Exception {
        Field lastClick = GKUtils.class.getDeclaredField("lastClickTime");
        lastClick.setAccessible(true);
        lastClick.setLong(null, 0L);
    }

    @AfterClass
    public static void stopRestServer() {
        server.stop();
    }
}
