/*
 * Drives MusicPlayer through queue, transport, seek, repeat and shuffle operations against a fake
 * media store of three songs. The songs have ids 1 to 3 and durations of 60, 90 and 30 seconds.
 * setUp starts MusicActivity and idles the main looper before each test. Tests then advance the
 * looper's clock to let playback time pass and songs reach their end. Queue contents are read back
 * through PlaylistSongQuery as a space-joined list of titles.
 */
package com.pelnotra.bassbooster;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.os.Looper;

import com.pelnotra.bassbooster.activities.MusicActivity;
import com.pelnotra.bassbooster.dataloaders.PlaylistSongQuery;
import com.pelnotra.bassbooster.models.Song;
import com.pelnotra.bassbooster.testing.MediaStoreFixture;
import com.pelnotra.bassbooster.util.MusicUtils;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.time.Duration;

@RunWith(RobolectricTestRunner.class)
public class PlaybackTest {

    @Before
    public void setUp() throws Exception {
        MediaStoreFixture.install(MediaStoreFixture.songs(
                "/music/a.mp3\tAlpha\tAnn\tFirst\t60000\t1",
                "/music/b.mp3\tBravo\tBob\tSecond\t90000\t2",
                "/music/c.mp3\tCharlie\tAnn\tFirst\t30000\t3"));
        Robolectric.buildActivity(MusicActivity.class).setup();
        shadowOf(Looper.getMainLooper()).idle();
    }

    @Test
    public void playAllNextPreviousSeekAndModes() {
        // Starting at position 1 plays Bravo, whose 90000 ms duration comes from its fixture row.
        MusicPlayer.playAll(null, new long[]{1, 2, 3}, 1, -1, MusicUtils.ListType.NA, false);
        assertEquals("Bravo", MusicPlayer.getTitle());
        assertTrue(MusicPlayer.isPlaying());
        assertEquals(90000, MusicPlayer.getDuration());
        // Advancing the looper clock by five seconds moves the reported position from 0 to 5000
        // ms, so position follows the looper's clock.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(5));
        assertEquals(5000, MusicPlayer.getPosition());
        MusicPlayer.seekTo(40000);
        // The seek is checked only after the looper has run.
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals(40000, MusicPlayer.getPosition());

        MusicPlayer.next();
        assertEquals(3, MusicPlayer.getCurrentSongId());
        assertEquals(2, MusicPlayer.getQueuePosition());
        MusicPlayer.next(); // the user's next wraps round
        assertEquals("Alpha", MusicPlayer.getTitle());
        // previous with true goes from Alpha at position 0 back to Charlie at position 2.
        MusicPlayer.previous(null, true);
        assertEquals("Charlie", MusicPlayer.getTitle());

        // Three repeat toggles cycle the mode 0, 2, 1, 0. Shuffle is switched to 1 while repeat is
        // 2, and it drops back to 0 when repeat becomes 1.
        MusicPlayer.toggleRepeat();
        assertEquals(2, MusicPlayer.getRepeatMode());
        MusicPlayer.toggleShuffle();
        assertEquals(1, MusicPlayer.getShuffleMode());
        MusicPlayer.toggleRepeat(); // repeating one song stops shuffling
        assertEquals(1, MusicPlayer.getRepeatMode());
        assertEquals(0, MusicPlayer.getShuffleMode());
        MusicPlayer.toggleRepeat();
        assertEquals(0, MusicPlayer.getRepeatMode());

        MusicPlayer.pause();
        assertFalse(MusicPlayer.isPlaying());

        // a queue change forgets where shuffling has been: previous takes no stale position
        MusicPlayer.playAll(null, new long[]{1, 2}, 1, -1, MusicUtils.ListType.NA, false);
        MusicPlayer.toggleShuffle();
        MusicPlayer.next(); // of two songs, the other one
        // Charlie is inserted after the current song, which changes the queue. The following
        // previous must still land on Bravo, the song played before.
        MusicPlayer.playNext(null, new long[]{3}, -1, MusicUtils.ListType.NA);
        MusicPlayer.previous(null, true);
        assertEquals("Bravo", MusicPlayer.getTitle());
    }

    /**
     * Titles of the stored queue, in order, joined by single spaces.
     */
    private static String queue() {
        StringBuilder titles = new StringBuilder();
        for (Song song : PlaylistSongQuery.queryPlaylist(RuntimeEnvironment.getApplication())) {
            titles.append(song.title).append(' ');
        }
        return titles.toString().trim();
    }

    @Test
    public void queueEditsAndTheEndOfASong() {
        MusicPlayer.playAll(null, new long[]{1}, 0, -1, MusicUtils.ListType.NA, false);
        // addToQueue appends Bravo and then Alpha after the playing Alpha. playNext puts Charlie
        // straight after the current song, which gives Alpha Charlie Bravo Alpha.
        MusicPlayer.addToQueue(null, new long[]{2, 1}, -1, MusicUtils.ListType.NA);
        MusicPlayer.playNext(null, new long[]{3}, -1, MusicUtils.ListType.NA);
        assertEquals("Alpha Charlie Bravo Alpha", queue()); // a song queued twice shows twice
        // Moving the playing item from 0 to 3 shifts the others up by one, and the queue position
        // follows the playing song to 3.
        MusicPlayer.moveQueueItem(0, 3);
        assertEquals("Charlie Bravo Alpha Alpha", queue());
        assertEquals(3, MusicPlayer.getQueuePosition());
        // With these arguments only the first entry, Charlie, is removed, and the current title is
        // still Alpha.
        MusicPlayer.removeFromQueue(1, 0);
        assertEquals("Bravo Alpha Alpha", queue());
        assertEquals("Alpha", MusicPlayer.getTitle());

        // at the end of the last song nothing repeats: playing stops; with repeat all it wraps
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(61));
        assertFalse(MusicPlayer.isPlaying());
        // From repeat mode 0 one toggle gives mode 2, as in the first test. In that mode the end
        // of the last item, at position 2, wraps to the first item, Bravo.
        MusicPlayer.toggleRepeat();
        MusicPlayer.playQueueItem(2);
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(61));
        assertEquals("Bravo", MusicPlayer.getTitle());
        assertTrue(MusicPlayer.isPlaying());
    }
}
