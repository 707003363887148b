/*
 * Static fields filled by setup and setupDefaults and read by other classes, such as
 * TextIconDrawable for colorText. Both methods must run before anything reads these fields; until
 * then every value is 0 or false.
 */
package net.fenvaro.tool.visualizer.ui;

import android.app.Application;
import android.content.Context;
import android.content.res.Configuration;
import android.graphics.Color;
import android.util.DisplayMetrics;
import android.view.ContextMenu;
import android.view.Menu;

/**
 * The visualizer screen's shared state: the current visualizer index, text colours, the area a
 * visualizer may take and the orientation.
 */
public final class VisualizerUi {
    public static int visualizerIndex;
    public static int colorText, colorTextHighlight;
    public static int availableWidth, availableHeight;
    public static boolean landscape;
    // when non-zero, onCreateContextMenu calls applyChanges, which reads the display again and clears it
    public static int pendingChanges;

    private VisualizerUi() {
    }

    public static void setup(Context context) {
        DisplayMetrics metrics = context.getResources().getDisplayMetrics();
        // These are the whole display's size, not a view's, in the current orientation, so they go
        // stale after a rotation until setup runs again.
        availableWidth = metrics.widthPixels;
        availableHeight = metrics.heightPixels;
        landscape = (context.getResources().getConfiguration().orientation == Configuration.ORIENTATION_LANDSCAPE);
    }

    public static void setupDefaults() {
        colorText = Color.WHITE;
        colorTextHighlight = 0xffffc000;
    }

    public static void applyChanges(Application application) {
        setup(application);
        pendingChanges = 0;
    }

    public static void prepareContextMenu(Menu menu) {
        // Other Menu types are left untouched.
        if (menu instanceof ContextMenu) {
            ((ContextMenu) menu).setHeaderTitle("Visualizer");
        }
    }
}
