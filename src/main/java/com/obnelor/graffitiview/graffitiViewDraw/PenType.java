package com.obnelor.graffitiview.graffitiViewDraw;

/**
 * HAND paints with the pen colour, COPY paints pixels of the base image from the copy anchor,
 * ERASER paints the base image back.
 */
public enum PenType {
    HAND, COPY, ERASER
}
