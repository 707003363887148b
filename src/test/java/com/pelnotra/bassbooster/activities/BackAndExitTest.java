/*
 * Covers how the main screen handles back, its close, settings and store buttons, and exit. It
 * uses MainScreenTestBase's start, startPlaying, click and idle helpers and its activity and
 * controller fields. Back first closes open panels and pages, then shows an exit dialog whose
 * positive button finishes the activity. The sleep timer is checked on the service itself after
 * the screen is gone. Long-pressing close calls System.exit, which the test catches with a
 * SecurityManager.
 */
package com.pelnotra.bassbooster.activities;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.DialogInterface;
import android.content.Intent;
import android.os.Looper;

import com.pelnotra.bassbooster.ITimberService;
import com.pelnotra.bassbooster.MusicPlayer;
import com.pelnotra.bassbooster.R;
import com.pelnotra.bassbooster.library.FrontPageFragment;
import com.pelnotra.bassbooster.pages.behind.BehindPageFragment;
import com.pelnotra.bassbooster.testing.MediaStoreFixture;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowAlertDialog;

import java.security.Permission;
import java.time.Duration;

@RunWith(RobolectricTestRunner.class)
public class BackAndExitTest extends MainScreenTestBase {

    @Test
    public void backClosesTheOpenPagesThenAsksBeforeExiting() throws Exception {
        startPlaying();
        // Tapping the title puts BehindPageFragment into main_fragment as one back stack entry.
        click(R.id.title);
        BehindPageFragment page = (BehindPageFragment) activity.getSupportFragmentManager().findFragmentById(R.id.main_fragment);
        // Opens the page's queue panel, so back has two layers to close.
        page.getView().findViewById(R.id.ivPlaylist).performClick();
        activity.onBackPressed(); // first the page's queue panel
        assertFalse(BehindPageFragment.isPlaylistVisible);
        assertEquals(1, activity.getSupportFragmentManager().getBackStackEntryCount());
        activity.onBackPressed(); // then the page
        idle();
        assertEquals(0, activity.getSupportFragmentManager().getBackStackEntryCount());
        // No dialog yet, because the two backs only closed the panel and the page.
        assertEquals(null, ShadowAlertDialog.getLatestAlertDialog());

        click(R.id.close_btn); // the close button is back: the exit dialog
        ShadowAlertDialog.getLatestAlertDialog().getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        idle();
        assertTrue(activity.isFinishing());
    }

    /** Closed (left or turned) while a library tab's first load runs, the main screen lets that load end without a crash. */
    @Test
    public void closedWhileItsPagesLoad() throws Exception {
        start(true);
        ((FrontPageFragment) activity.getSupportFragmentManager().findFragmentById(R.id.main_fragment)).viewPager.setCurrentItem(2);
        controller.pause().stop().destroy();
        // Fifty rounds of a 20 ms sleep and an idle give the background load time to finish and
        // post to the destroyed screen. The test passes if nothing throws.
        for (int i = 0; i < 50; i++) {
            Thread.sleep(20);
            idle();
        }
    }

    /** The sleep timer set in Settings pauses the playing service at its end, also after Exit closed the main screen. */
    @Test
    public void sleepTimerPausesPlaybackAfterExit() throws Exception {
        startPlaying();
        MusicPlayer.toggleRepeat(); // the queue plays round
        click(R.id.settings_btn);
        ActivityController<SettingActivity> settings = Robolectric.buildActivity(SettingActivity.class, shadowOf(activity).getNextStartedActivity()).setup();
        // Picks option 1 through SettingActivityTest's helper. By the checks below, playback is
        // still on after 14 minutes of looper time and paused by 15.
        SettingActivityTest.chooseSleepTime(settings.get(), 1);
        settings.get().onBackPressed();
        settings.pause().stop().destroy();
        controller.resume();
        activity.onBackPressed();
        ShadowAlertDialog.getLatestAlertDialog().getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        idle();
        assertTrue(activity.isFinishing());
        controller.pause().stop().destroy();
        // The service is reached through its binder, since the activity is destroyed by now.
        ITimberService service = (ITimberService) MediaStoreFixture.service.onBind(null);
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMinutes(14));
        assertTrue(service.isPlaying());
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMinutes(1));
        assertFalse(service.isPlaying());
    }

    @Test
    public void moreAppsOpensTheStoreAndLongPressOnCloseExits() throws Exception {
        startPlaying();
        click(R.id.ad_btn);
        Intent store = shadowOf(activity).getNextStartedActivity();
        assertEquals(Intent.ACTION_VIEW, store.getAction());
        assertEquals("market://search?q=pub:com.pelnotra.bassbooster", store.getDataString());

        // The current security manager is kept and restored in finally, so later tests run without
        // the override.
        SecurityManager kept = System.getSecurityManager();
        // checkPermission allows everything, so only exit is blocked. checkExit throws, which
        // turns System.exit into an exception carrying the status, here 0.
        System.setSecurityManager(new SecurityManager() {
            @Override
            public void checkPermission(Permission perm) {
            }

            @Override
            public void checkExit(int status) {
                throw new SecurityException("exit " + status);
            }
        });
        try {
            activity.findViewById(R.id.close_btn).performLongClick();
        } catch (SecurityException expected) {
            assertEquals("exit 0", expected.getMessage());
        } finally {
            System.setSecurityManager(kept);
        }
        // The idle runs the broadcast to the screen that was sent before the exit call. After it,
        // playback is stopped and the activity is finishing.
        idle();
        assertFalse(MusicPlayer.isPlaying());
        assertTrue(activity.isFinishing()); // the exit_app broadcast
    }
}
