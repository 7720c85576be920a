package com.obnelor.graffitiview.e;

/**
 * Parses one whiteboard command and calls the matching callback method.
 */
public interface CommandParser {
    void parse(String whiteBoardMsg, WhiteBoardCallback whiteBoardCallback);
}
