/*
 * Static shortcuts to the application instance from MusicPlayerApp, for resources, context,
 * main-thread dispatch and dp conversion.
 */
package com.pelnotra.bassbooster.util;

import android.content.Context;
import android.content.res.Resources;
import android.graphics.drawable.Drawable;

import com.pelnotra.bassbooster.MusicPlayerApp;

public class AppUtils {
    public static Resources getAppResources() {
        return MusicPlayerApp.getInstance().getResources();
    }

    public static Context getAppContext() {
        return MusicPlayerApp.getInstance();
    }

    public static void runOnUiThread(final Runnable runnable) {
        // On the main thread the runnable runs at once; on any other thread it is posted to the
        // app handler and runs later.
        if (android.os.Process.myTid() == MusicPlayerApp.getMainThreadId()) {
            runnable.run();
        } else {
            MusicPlayerApp.getHandler().post(runnable);
        }
    }

    public static Drawable getDrawable(int resid) {
        return getAppContext().getResources().getDrawable(resid);
    }

    public static int dpToPxInt(int dp) {
        // Adding 0.5 before the cast rounds to the nearest pixel: 3 dp at density 1.5 gives 5.0,
        // so 5.
        return (int) (dp * getAppResources().getDisplayMetrics().density + 0.5f);
    }

}
