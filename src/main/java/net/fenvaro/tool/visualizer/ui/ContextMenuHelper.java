/*
 * The listener is set before showContextMenu because the menu is built from it during that call.
 * It replaces any earlier listener on the view.
 */
package net.fenvaro.tool.visualizer.ui;

import android.view.View;

/**
 * Opens a context menu on a view, built by the given listener.
 */
public final class ContextMenuHelper {
    private ContextMenuHelper() {
    }

    public static void open(View view, View.OnCreateContextMenuListener listener) {
        view.setOnCreateContextMenuListener(listener);
        view.showContextMenu();
    }
}
