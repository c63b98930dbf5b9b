/*
 * Adds no behaviour to TextView and has only the two-argument constructor, the one that layout
 * inflation calls.
 */
package com.android.dazhihui.ui.widget;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.TextView;

/**
 * A text view; its layout bounds its width (android:maxWidth).
 */
public class CustomMaxWidthTextView extends TextView {

    public CustomMaxWidthTextView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }
}
