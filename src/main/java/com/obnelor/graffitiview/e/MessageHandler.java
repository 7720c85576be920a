package com.obnelor.graffitiview.e;

/**
 * Takes one received whiteboard command.
 */
public interface MessageHandler {
    void dispatchMessage(String command);
}
