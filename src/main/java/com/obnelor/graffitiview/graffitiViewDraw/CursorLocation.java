package com.obnelor.graffitiview.graffitiViewDraw;

/**
 * Where the pointer marker stands, in view pixels.
 */
public class CursorLocation {
    public int x;
    public int y;

    public CursorLocation(int x, int y) {
        this.x = x;
        this.y = y;
    }
}
