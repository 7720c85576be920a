package com.ralrano.utils;

import org.junit.AfterClass;
import org.junit.BeforeClass;

import stubserver.rest.RestServer;

/** Runs the REST replacement for a test class; it is started before the Application reads its hosts. */
public abstract class WithRestServer {

    protected static RestServer server;

    @BeforeClass
    public static void startRestServer() throws Exception {
        server = RestServer.start(0);
    }

    @AfterClass
    public static void stopRestServer() {
        server.stop();
    }
}
