/*
 * Draws the board's shapes onto a canvas with the caller's paint, each shape taken from a start
 * and an end point, except the circle, which takes a centre and a radius. The text and arrow
 * helpers switch the paint to FILL for their part and restore the paint's style afterwards.
 */
package com.obnelor.graffitiview.graffitiViewDraw;

import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.Path;
import android.graphics.RectF;

/**
 * Draws the board's shapes between a start and an end point.
 */
public class ShapeDrawer {
    public static void drawLine(Canvas canvas, float sx, float sy, float dx, float dy, Paint paint) {
        canvas.drawLine(sx, sy, dx, dy, paint);
    }

    public static void drawRect(Canvas canvas, float sx, float sy, float dx, float dy, Paint paint) {
        // Ordering the corners with min and max lets a drag go in any direction: a drag from
        // (50,80) to (10,20) draws the rectangle (10,20)-(50,80).
        canvas.drawRect(Math.min(sx, dx), Math.min(sy, dy), Math.max(sx, dx), Math.max(sy, dy), paint);
    }

    public static void drawOval(Canvas canvas, float sx, float sy, float dx, float dy, Paint paint) {
        canvas.drawOval(new RectF(Math.min(sx, dx), Math.min(sy, dy), Math.max(sx, dx), Math.max(sy, dy)), paint);
    }

    /**
     * Unlike the other helpers, this takes a centre and a radius rather than two corner points.
     */
    public static void drawCircle(Canvas canvas, float cx, float cy, float radius, Paint paint) {
        canvas.drawCircle(cx, cy, radius, paint);
    }

    public static void drawText(Canvas canvas, float x, float y, String text, Paint paint) {
        // The caller's style is saved and restored so the same paint can keep drawing outlines
        // afterwards.
        Paint.Style style = paint.getStyle();
        // FILL makes the glyphs solid rather than outlined.
        paint.setStyle(Paint.Style.FILL);
        // A null text draws nothing instead of throwing.
        canvas.drawText(text == null ? "" : text, x, y, paint);
        paint.setStyle(style);
    }

    /**
     * A line from the start point with a filled triangular head at the end point.
     */
    public static void drawArrow(Canvas canvas, float sx, float sy, float dx, float dy, Paint paint) {
        float len = (float) Math.hypot(dx - sx, dy - sy);
        // Start and end points that coincide have no direction, and dividing by zero would give
        // NaN coordinates.
        if (len == 0) {
            return;
        }
        // The head is three stroke widths long but at least 10: a stroke of 2 gives 10, a stroke
        // of 5 gives 15.
        float head = Math.max(paint.getStrokeWidth() * 3, 10);
        // The unit vector along the shaft, used both to step back from the tip and, turned 90
        // degrees, to spread the head.
        float ux = (dx - sx) / len, uy = (dy - sy) / len;
        float bx = dx - ux * head, by = dy - uy * head;
        float half = head / 2;
        // The shaft ends at the base of the head, not at the tip, so the line does not stick out
        // through the point.
        canvas.drawLine(sx, sy, bx, by, paint);
        Path path = new Path();
        path.moveTo(dx, dy);
        // The two base corners lie half the head length to each side along (-uy, ux); from (0,0)
        // to (100,0) with a stroke of 2, the base is (90,0) and the corners are (90,5) and
        // (90,-5).
        path.lineTo(bx - uy * half, by + ux * half);
        path.lineTo(bx + uy * half, by - ux * half);
        path.close();
        Paint.Style style = paint.getStyle();
        paint.setStyle(Paint.Style.FILL);
        canvas.drawPath(path, paint);
        paint.setStyle(style);
    }
}
