/*
 * A ColorStateList takes the first state set that matches, so the empty set must come last as the
 * fallback to the normal colour.
 */
package net.fenvaro.tool.visualizer.ui;

import android.content.res.ColorStateList;

/**
 * Text colours for a button: the highlight colour while pressed or focused, the normal one
 * otherwise.
 */
public class TextColorList extends ColorStateList {
    public TextColorList(int color, int highlightColor) {
        super(new int[][] { { android.R.attr.state_pressed }, { android.R.attr.state_focused }, {} },
                new int[] { highlightColor, highlightColor, color });
    }
}
