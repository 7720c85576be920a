package com.obnelor.graffitiview.graffitiViewDraw;

import android.graphics.Matrix;
import android.graphics.Path;

/**
 * One stroke as drawn: a freehand path, or a shape between a start and an end point (with text
 * and its text size for a text box).
 */
public class PathItem {
    public PenType penType;
    public ShapeType shapeType;
    public float strokeWidth;
    public PaintFill fill;
    public Path path;
    public Matrix matrix;
    public float startX, startY, endX, endY;
    public String text;
    public float textSize;

    public static PathItem create(PenType pen, ShapeType shape, float size, PaintFill fill, Path path, Matrix matrix) {
        PathItem item = new PathItem();
        item.penType = pen;
        item.shapeType = shape;
        item.strokeWidth = size;
        item.fill = fill;
        item.path = path;
        item.matrix = matrix;
        return item;
    }

    public static PathItem create(PenType pen, ShapeType shape, float size, PaintFill fill,
                                  float startX, float startY, float endX, float endY, Matrix matrix, String text) {
        PathItem item = new PathItem();
        item.penType = pen;
        item.shapeType = shape;
        item.strokeWidth = size;
        item.fill = fill;
        item.startX = startX;
        item.startY = startY;
        item.endX = endX;
        item.endY = endY;
        item.matrix = matrix;
        item.text = text;
        return item;
    }
}
