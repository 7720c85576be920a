/*
 * Lists the stroke kinds a PathItem can carry: freehand writing, the shapes ShapeDrawer draws, and
 * a text box.
 */
package com.obnelor.graffitiview.graffitiViewDraw;

public enum ShapeType {
    HAND_WRITE, LINE, HOLLOW_RECT, HOLLOW_OVAL, HOLLOW_CIRCLE, FILL_CIRCLE, FILL_RECT, ARROW, TEXT_BOX
}
