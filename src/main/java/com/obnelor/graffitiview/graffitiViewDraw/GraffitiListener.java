package com.obnelor.graffitiview.graffitiViewDraw;

/**
 * Events of a GraffitiView: its first layout is done, and a finished stroke's "addobject" command.
 */
public interface GraffitiListener {
    void onReady();

    void onDataReady(String data);
}
