/*
 * Drives SplashActivity under Robolectric and moves the paused main looper forward by set amounts
 * to pin down when the splash hands over to MainActivity. On a first open the bottom panel stays
 * visible, and the splash waits with no time limit until the privacy box is ticked and start is
 * tapped. Once is_first_open is false in the default shared preferences, the panel is hidden and
 * the splash moves on by itself after a delay the tests place between 2.4 and 2.6 seconds. Every
 * handover is checked the same way by assertWentToMain.
 */
package com.pelnotra.bassbooster.activities;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.os.Looper;
import android.preference.PreferenceManager;
import android.view.View;
import android.widget.CheckBox;

import com.google.android.gms.ads.InterstitialAd;
import com.pelnotra.bassbooster.R;
import com.pelnotra.bassbooster.ads.AdManager;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.util.ReflectionHelpers;

import java.time.Duration;

import wetc.mylibrary.activity.PrivacyActivity;

@RunWith(RobolectricTestRunner.class)
public class SplashActivityTest {

    private void assertWentToMain(SplashActivity splash) {
        // getNextStartedActivity removes the intent it returns, so this helper uses up the
        // handover. A null read right after it therefore proves there was no second start.
        Intent next = shadowOf(splash).getNextStartedActivity();
        assertEquals(MainActivity.class.getName(), next.getComponent().getClassName());
        assertTrue(next.getBooleanExtra("splash_to_main", false));
        assertTrue(splash.isFinishing());
    }

    @Test
    public void firstOpenWaitsForTheTickedBoxThenStarts() {
        SplashActivity splash = Robolectric.buildActivity(SplashActivity.class).setup().get();
        View start = splash.findViewById(R.id.btn_start);
        CheckBox box = (CheckBox) splash.findViewById(R.id.cb_privacy);
        assertEquals(View.VISIBLE, splash.findViewById(R.id.rl_bottom).getVisibility());
        // Five seconds pass with no start, which shows a first open never moves on by a timer,
        // unlike later opens at about 2.5 s.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(5));
        assertNull(shadowOf(splash).getNextStartedActivity());
        // Start stays disabled until the box is ticked. Ticking it enables the button at once,
        // with no other step.
        assertFalse(start.isEnabled());
        box.setChecked(true);
        assertTrue(start.isEnabled());
        start.performClick();
        // The click stores false, so the next launch takes the timed path that
        // laterOpensGoOnByThemselves checks.
        assertFalse(PreferenceManager.getDefaultSharedPreferences(splash).getBoolean("is_first_open", true));
        assertWentToMain(splash);
    }

    @Test
    public void startGoesThroughALoadedAd() {
        SplashActivity splash = Robolectric.buildActivity(SplashActivity.class).setup().get();
        // Reads AdManager's private interstitialAd field by reflection. After fill the ad reports
        // as loaded, so the start tap has an ad to show.
        InterstitialAd ad = ReflectionHelpers.getField(AdManager.getInstance(), "interstitialAd");
        ad.fill();
        ((CheckBox) splash.findViewById(R.id.cb_privacy)).setChecked(true);
        splash.findViewById(R.id.btn_start).performClick();
        assertFalse(ad.isLoaded()); // shown, then closed
        assertWentToMain(splash);
    }

    @Test
    public void privacyLinkOpensThePolicy() {
        SplashActivity splash = Robolectric.buildActivity(SplashActivity.class).setup().get();
        splash.findViewById(R.id.tv_privacy_policy).performClick();
        Intent next = shadowOf(splash).getNextStartedActivity();
        assertEquals(PrivacyActivity.class.getName(), next.getComponent().getClassName());
        assertTrue(next.getStringExtra("privacy_url").endsWith("PrivacyPolicy.txt"));
    }

    @Test
    public void laterOpensGoOnByThemselvesAfterTwoAndAHalfSeconds() {
        // commit writes synchronously, so the flag is already stored when the activity below is
        // created and reads it.
        PreferenceManager.getDefaultSharedPreferences(RuntimeEnvironment.getApplication()).edit()
                .putBoolean("is_first_open", false).commit();
        SplashActivity splash = Robolectric.buildActivity(SplashActivity.class).setup().get();
        assertEquals(View.GONE, splash.findViewById(R.id.rl_bottom).getVisibility());
        // 2400 ms with no start, then 2600 ms in total with a start, places the delay between
        // those two values.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(2400));
        assertNull(shadowOf(splash).getNextStartedActivity());
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(200));
        assertWentToMain(splash);
    }

    /** A splash recreated (turned) within the 2.5 s opens the main screen once, from its new instance. */
    @Test
    public void aRecreatedSplashGoesOnOnce() {
        PreferenceManager.getDefaultSharedPreferences(RuntimeEnvironment.getApplication()).edit()
                .putBoolean("is_first_open", false).commit();
        ActivityController<SplashActivity> controller = Robolectric.buildActivity(SplashActivity.class).setup();
        // Recreates 1000 ms in. After a further 2000 ms, 3000 ms have passed since first creation
        // but only 2000 ms since recreation, and nothing has started yet. The start comes 2600 ms
        // after recreation, on the new instance.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(1000));
        controller.recreate();
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(2000));
        assertNull(shadowOf(controller.get()).getNextStartedActivity());
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(600));
        assertWentToMain(controller.get());
        // A second null read, after assertWentToMain has used up the first intent, proves the main
        // screen opened only once.
        assertNull(shadowOf(controller.get()).getNextStartedActivity());
    }
}
