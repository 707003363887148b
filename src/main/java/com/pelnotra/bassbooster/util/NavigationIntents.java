/*
 * Builds an explicit intent to MainActivity tagged with the "navigate_nowplaying" action string,
 * created fresh on each call.
 */
package com.pelnotra.bassbooster.util;

import android.content.Context;
import android.content.Intent;

import com.pelnotra.bassbooster.activities.MainActivity;

public class NavigationIntents {

    public static Intent createNowPlayingIntent(Context context) {
        Intent intent = new Intent(context, MainActivity.class);
        intent.setAction("navigate_nowplaying");
        return intent;
    }
}
