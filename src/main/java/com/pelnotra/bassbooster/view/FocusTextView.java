/*
 * Its constructors match TextView's, so it can be built in code or from layout XML, with or
 * without a default style. For the marquee to run, the text still needs marquee ellipsizing and a
 * single line.
 */
package com.pelnotra.bassbooster.view;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.TextView;

/**
 * A TextView that always reports itself focused, so its marquee keeps running while other views
 * hold the focus.
 */
public class FocusTextView extends TextView {

    public FocusTextView(Context context) {
        super(context);
    }

    public FocusTextView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public FocusTextView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
    }

    @Override
    public boolean isFocused() {
        return true;
    }
}
