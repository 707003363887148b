/*
 * Only setIcon adds to Button. It puts a TextIconDrawable at the left of the text, sized to its
 * intrinsic 24 dp square, replacing any earlier left drawable and clearing the other three sides.
 */
package net.fenvaro.tool.visualizer.ui;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.Button;

/**
 * A borderless button of the visualizer panel: its word from the layout, with a text icon before
 * it. setTextColor(TextColorList) is Button's own setTextColor(ColorStateList).
 */
public class BgButton extends Button {
    public BgButton(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public void setIcon(String icon) {
        setCompoundDrawablesWithIntrinsicBounds(new TextIconDrawable(icon), null, null, null);
    }
}
