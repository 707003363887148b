/*
 * Stand-in for the wetc.mylibrary helper library (not served): the broadcast action names the lists
 * listen for, the display figures the screens size themselves by, and the "exit_app" broadcast that
 * finishes every registered activity.
 */
package wetc.mylibrary;

import android.app.Activity;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.util.DisplayMetrics;

import java.util.Locale;

public class BroadcastActions {
    /** Every change to songs, playlists or the recent list reaches every list that can show it. */
    public static final String LIBRARY_CHANGED = "wetc.mylibrary.LIBRARY_CHANGED";
    public static final String ACTION_REFRESH = LIBRARY_CHANGED;
    public static final String ACTION_UPDATE = LIBRARY_CHANGED;
    public static final String RECENT_CHANGED = LIBRARY_CHANGED;
    public static final String PLAYLIST_CHANGED = LIBRARY_CHANGED;
    public static final String PLAYLIST_CREATED = LIBRARY_CHANGED;

    public static float density = 1f;
    public static int screenHeight;
    /** How far the queue panel slides down to hide: the screen's height. */
    public static int PLAYLIST_HEIGHT;
    public static boolean behindPageShowing;

    public static void register(final Activity activity) {
        DisplayMetrics metrics = activity.getResources().getDisplayMetrics();
        density = metrics.density;
        screenHeight = metrics.heightPixels;
        PLAYLIST_HEIGHT = screenHeight;
        activity.registerReceiver(new BroadcastReceiver() {
            @Override
            public void onReceive(Context context, Intent intent) {
                activity.unregisterReceiver(this);
                activity.finish();
            }
        }, new IntentFilter("exit_app"));
    }

    /** m:ss, or h:mm:ss from an hour on. */
    public static String formatTime(int seconds) {
        if (seconds >= 3600) {
            return String.format(Locale.US, "%d:%02d:%02d", seconds / 3600, seconds / 60 % 60, seconds % 60);
        }
        return String.format(Locale.US, "%d:%02d", seconds / 60, seconds % 60);
    }
}
