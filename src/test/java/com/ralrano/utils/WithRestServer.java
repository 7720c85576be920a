package com.ralrano.utils;

import com.android.volley.RequestQueue;
import com.ralrano.app.MPSApplication;

import org.junit.After;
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

    /** Requests still in flight when a test ends are dropped: no late reply reaches the next test's screens. */
    @After
    public void dropRequestsInFlight() throws Exception {
        Field queue = MPSApplication.class.getDeclaredField("volleyRequestQueue");
        queue.setAccessible(true);
        if (queue.get(null) != null) {
            ((RequestQueue) queue.get(null)).cancelAll(request -> true);
        }
    }

    @AfterClass
    public static void stopRestServer() {
        server.stop();
    }
}
