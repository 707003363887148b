/*
 * Tests the settings page: its toolbar, the single settings list of a rebuilt page, and the sleep
 * timer, whose countdown shows in the sleep timer preference's summary and pauses playback at its
 * end. setUp installs one song of 7200000 ms, two hours, so the song outlives every countdown. It
 * then builds MusicActivity and SettingActivity and starts that song. Sleep times are picked
 * through chooseSleepTime, which fires the preference's click listener and answers the dialog this
 * opens.
 */
package com.pelnotra.bassbooster.activities;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.os.Looper;
import android.support.v7.widget.Toolbar;
import android.view.ViewGroup;

import com.afollestad.materialdialogs.DialogAction;
import com.afollestad.materialdialogs.MaterialDialog;
import com.pelnotra.bassbooster.MusicPlayer;
import com.pelnotra.bassbooster.R;
import com.pelnotra.bassbooster.dialogs.SleepTimerDialog;
import com.pelnotra.bassbooster.pages.settings.SettingsFragment;
import com.pelnotra.bassbooster.testing.MediaStoreFixture;
import com.pelnotra.bassbooster.util.MusicUtils;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;

import java.time.Duration;

@RunWith(RobolectricTestRunner.class)
public class SettingActivityTest {
    private SettingActivity activity;

    @Before
    public void setUp() throws Exception {
        MediaStoreFixture.install(MediaStoreFixture.songs("/music/long.mp3\tLong\tAnn\tFirst\t7200000\t1"));
        Robolectric.buildActivity(MusicActivity.class).setup();
        activity = Robolectric.buildActivity(SettingActivity.class).setup().get();
        shadowOf(Looper.getMainLooper()).idle();
        MusicPlayer.playAll(activity, new long[]{1}, 0, -1, MusicUtils.ListType.NA, false);
    }

    private void chooseSleepTime(int item) {
        chooseSleepTime(activity, item);
    }

    /** Opens the sleep timer from the settings page and picks the item: 0 is off, 1 is 15 minutes. */
    static void chooseSleepTime(SettingActivity activity, int item) {
        // The listener is called directly on the static preference; the idle lets the dialog
        // fragment tagged sleep_timer be added before it is looked up.
        SettingsFragment.sleepTimerPreference.getOnPreferenceClickListener()
                .onPreferenceClick(SettingsFragment.sleepTimerPreference);
        shadowOf(Looper.getMainLooper()).idle();
        SleepTimerDialog dialogFragment = (SleepTimerDialog) activity.getSupportFragmentManager()
                .findFragmentByTag("sleep_timer");
        MaterialDialog dialog = (MaterialDialog) dialogFragment.getDialog();
        // Selecting the index and pressing the positive button confirm the choice, and the idle
        // runs what that posts.
        dialog.setSelectedIndex(item);
        dialog.getActionButton(DialogAction.POSITIVE).performClick();
        shadowOf(Looper.getMainLooper()).idle();
    }

    @Test
    public void toolbarTitleAndBack() {
        Toolbar toolbar = (Toolbar) activity.findViewById(R.id.toolbar);
        assertEquals(activity.getString(R.string.bass_music), toolbar.getTitle());
        toolbar.getChildAt(1).performClick(); // the navigation (up) button
        assertTrue(activity.isFinishing());
    }

    /** Turned, the page shows its settings once. */
    @Test
    public void aRecreatedPageShowsOneSettingsList() {
        ActivityController<SettingActivity> controller = Robolectric.buildActivity(SettingActivity.class).setup();
        // After recreate, the fragment container must hold one child and not one per creation.
        controller.recreate();
        assertEquals(1, ((ViewGroup) controller.get().findViewById(R.id.settting_fragment)).getChildCount());
    }

    @Test
    public void sleepTimerCountsDownThenPauses() {
        // With 15 minutes picked, one minute of looper time leaves 14:00 in the first five
        // characters of the summary, and the song is still playing.
        chooseSleepTime(1);
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(60));
        assertEquals("14:00", SettingsFragment.sleepTimerPreference.getSummary().toString().substring(0, 5));
        assertTrue(MusicPlayer.isPlaying());
        // Fifteen more minutes pass the end, so playback pauses and the summary returns to the
        // start tip.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMinutes(15));
        assertFalse(MusicPlayer.isPlaying());
        assertEquals(activity.getString(R.string.sleep_timer_start_tip), SettingsFragment.sleepTimerPreference.getSummary());
    }

    @Test
    public void offCancelsTheCountdown() {
        chooseSleepTime(1);
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(5));
        // Choosing off after 5 s restores the tip at once, and 20 minutes later the song is still
        // playing.
        chooseSleepTime(0);
        assertEquals(activity.getString(R.string.sleep_timer_start_tip), SettingsFragment.sleepTimerPreference.getSummary());
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMinutes(20));
        assertTrue(MusicPlayer.isPlaying());
    }
}
