/*
 * A plain EditText that has only the layout-inflation constructor, so it can be declared in XML
 * but not built from code.
 */
package com.quasaro.qclasssdk.view;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.EditText;

/**
 * The member filter's input field.
 */
public class ClearEditText extends EditText {
    public ClearEditText(Context context, AttributeSet attrs) {
        super(context, attrs);
    }
}
