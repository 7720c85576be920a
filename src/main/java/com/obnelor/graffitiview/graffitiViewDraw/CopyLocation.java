package com.obnelor.graffitiview.graffitiViewDraw;

import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;

/**
 * The marker of the copy pen: the anchor is where copying starts in the base image, the location
 * is where the marker stands; it can be dragged.
 */
public class CopyLocation {
    public boolean dragging;
    public boolean anchored;
    public float anchorX, anchorY;
    public float locX, locY;
    private final float radius;
    private final Paint paint = new Paint(Paint.ANTI_ALIAS_FLAG);

    public CopyLocation(float x, float y, float size) {
        locX = anchorX = x;
        locY = anchorY = y;
        radius = size * 4;
        paint.setStyle(Paint.Style.STROKE);
        paint.setStrokeWidth(size);
        paint.setColor(Color.GRAY);
    }

    public boolean contains(float x, float y) {
        return (x - locX) * (x - locX) + (y - locY) * (y - locY) <= radius * radius;
    }

    public void setAnchor(float x, float y) {
        anchorX = x;
        anchorY = y;
    }

    public void setLocation(float x, float y) {
        locX = x;
        locY = y;
    }

    public void draw(Canvas canvas) {
        canvas.drawCircle(locX, locY, radius, paint);
    }
}
