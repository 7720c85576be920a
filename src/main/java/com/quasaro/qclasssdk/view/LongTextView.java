/*
 * Single-line TextView that keeps its marquee scrolling by reporting itself as always focused and
 * by ignoring loss of focus.
 */
package com.quasaro.qclasssdk.view;

import android.content.Context;
import android.graphics.Rect;
import android.text.TextUtils;
import android.util.AttributeSet;
import android.view.ViewDebug;
import android.widget.TextView;

public class LongTextView extends TextView {
    public LongTextView(Context context) {
        this(context, null);
    }

    public LongTextView(Context context, AttributeSet attrs) {
        super(context, attrs);
        this.setSingleLine();
        this.setFocusable(true);
        this.setFocusableInTouchMode(true);
        this.setEllipsize(TextUtils.TruncateAt.MARQUEE);
    }

    @ViewDebug.ExportedProperty(category="focus")
    public boolean isFocused() {
        return true;
    }

    /**
     * Focus loss is not passed on to TextView, which would otherwise stop the marquee; window
     * focus loss below is swallowed the same way.
     */
    protected void onFocusChanged(boolean focused, int direction, Rect previouslyFocusedRect) {
        if (focused) {
            super.onFocusChanged(focused, direction, previouslyFocusedRect);
        }
    }

    public void onWindowFocusChanged(boolean focused) {
        if (focused) {
            super.onWindowFocusChanged(focused);
        }
    }
}
