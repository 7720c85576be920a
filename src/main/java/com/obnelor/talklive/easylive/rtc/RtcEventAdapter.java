package com.obnelor.talklive.easylive.rtc;

import io.agora.rtc.IRtcEngineEventHandler;

/**
 * The engine's event handler; subclasses override the events they use.
 */
public abstract class RtcEventAdapter extends IRtcEngineEventHandler {
}
