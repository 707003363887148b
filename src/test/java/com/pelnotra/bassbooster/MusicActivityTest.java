/*
 * Checks how MusicActivity passes player broadcasts on to registered FragmentCallback listeners
 * and how it reacts to a song that cannot be played. setUp installs a one-song media store, runs
 * the activity through its full setup and idles the main looper. It then registers a listener that
 * writes each callback into heard, so a test can compare the exact order and count of callbacks as
 * one string.
 */
package com.pelnotra.bassbooster;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.os.Looper;

import com.pelnotra.bassbooster.activities.MusicActivity;
import com.pelnotra.bassbooster.callbacks.FragmentCallback;
import com.pelnotra.bassbooster.loaders.lists.RecentSongsLoader;
import com.pelnotra.bassbooster.testing.MediaStoreFixture;
import com.pelnotra.bassbooster.util.MusicUtils;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowToast;

import mediastore.MediaStoreProvider;

@RunWith(RobolectricTestRunner.class)
public class MusicActivityTest {

    /**
     * Kept so a test can load more songs into the same fake media store after setup.
     */
    private MediaStoreProvider provider;
    private ActivityController<MusicActivity> controller;
    private MusicActivity activity;
    /**
     * Each callback appends a token ending in ";". For example, onMetaChanged appends "meta
     * Alpha;", with the title read when the callback runs.
     */
    private final StringBuilder heard = new StringBuilder();

    @Before
    public void setUp() throws Exception {
        provider = MediaStoreFixture.install(MediaStoreFixture.songs("/music/a.mp3\tAlpha\tAnn\tFirst\t60000\t1"));
        controller = Robolectric.buildActivity(MusicActivity.class).setup();
        activity = controller.get();
        shadowOf(Looper.getMainLooper()).idle();
        // Registered after the startup idle, so callbacks caused by startup itself are not
        // recorded.
        activity.addListener(new FragmentCallback() {
            @Override
            public void onMetaChanged() {
                heard.append("meta ").append(MusicPlayer.getTitle()).append(';');
            }

            @Override
            public void onRefresh() {
                heard.append("refresh;");
            }

            @Override
            public void onPlaylistChanged() {
                heard.append("playlist;");
            }
        });
    }

    @Test
    public void metaChangedReachesTheListeners() {
        MusicPlayer.playAll(activity, new long[]{1}, 0, -1, MusicUtils.ListType.NA, false);
        MusicPlayer.refresh();
        // The callbacks are compared only after this idle has run the main looper's pending work.
        shadowOf(Looper.getMainLooper()).idle();
        // the play state change that follows the new song reaches the listeners as onMetaChanged too
        assertEquals("playlist;meta Alpha;meta Alpha;refresh;", heard.toString());
    }

    /** Back from another screen, each broadcast reaches the listeners once. */
    @Test
    public void aRestartPassesEachBroadcastOnOnce() {
        // After this stop and restart, the expected single "refresh;" shows that the listener is
        // not called twice for one broadcast.
        controller.pause().stop().restart().resume();
        // Clears anything recorded during the lifecycle steps, so only the refresh is counted.
        heard.setLength(0);
        MusicPlayer.refresh();
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals("refresh;", heard.toString());
    }

    @Test
    public void aBadPathEndsInTheTrackErrorToast() throws Exception {
        // Loads a song whose path is under /missing; the test then plays it by id 2.
        provider.loadSongs(MediaStoreFixture.songs("/missing/b.mp3\tBroken\tBob\tSecond\t1000\t1"));
        MusicPlayer.playAll(activity, new long[]{2}, 0, -1, MusicUtils.ListType.NA, false);
        shadowOf(Looper.getMainLooper()).idle();
        // The failure shows as a toast naming the song's title and playback stays stopped. The
        // recent list stays empty, since nothing else was played in this test.
        assertEquals("Cannot play Broken", ShadowToast.getTextOfLatestToast());
        assertFalse(MusicPlayer.isPlaying());
        assertTrue(new RecentSongsLoader().loadRecentSongs(0).isEmpty());
    }
}
