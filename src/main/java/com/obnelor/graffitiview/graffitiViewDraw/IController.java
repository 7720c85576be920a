package com.obnelor.graffitiview.graffitiViewDraw;

import com.obnelor.graffitiview.interfaces.OnDrawTouchListener;
import com.obnelor.graffitiview.view.DrawableWebView;

/**
 * What the board tells the H5 page's touch handling: its mode, the smallest shape size and whether
 * a shape may be drawn; it also takes the strokes drawn on the page.
 */
public interface IController extends OnDrawTouchListener {
    DrawableWebView.Mode GetMode();

    int GetMinimumWidth();

    int GetMinimumHeight();

    boolean CheckPermission(boolean isFull, float left, float top, float width, float height);
}
