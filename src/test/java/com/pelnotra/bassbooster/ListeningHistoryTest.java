/*
 * Checks that songs played through MusicPlayer are recorded in the recent and top tracks lists,
 * and that deleting a song removes it from both lists and from the play queue. The test installs a
 * fake media store of three songs with ids 1 to 3 and starts MusicActivity. It idles the main
 * looper before any MusicPlayer call, so work the activity posted at startup has run. Both lists
 * are read as space-joined id strings.
 */
package com.pelnotra.bassbooster;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.os.Looper;

import com.pelnotra.bassbooster.activities.MusicActivity;
import com.pelnotra.bassbooster.loaders.lists.PlaylistNavigator;
import com.pelnotra.bassbooster.loaders.lists.RecentSongsLoader;
import com.pelnotra.bassbooster.models.Song;
import com.pelnotra.bassbooster.testing.MediaStoreFixture;
import com.pelnotra.bassbooster.util.MusicUtils;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.util.List;

@RunWith(RobolectricTestRunner.class)
public class ListeningHistoryTest {

    /**
     * Joins song ids with single spaces, so a list compares as a string such as "1 2"; an empty
     * list gives "".
     */
    private static String ids(List<Song> songs) {
        StringBuilder ids = new StringBuilder();
        for (Song song : songs) {
            ids.append(song.id).append(' ');
        }
        return ids.toString().trim();
    }

    @Test
    public void playedSongsShowInRecentAndTopTracks() throws Exception {
        MediaStoreFixture.install(MediaStoreFixture.songs(
                "/music/a.mp3\tAlpha\tAnn\tFirst\t60000\t1",
                "/music/b.mp3\tBravo\tBob\tSecond\t90000\t1",
                "/music/c.mp3\tCharlie\tAnn\tFirst\t30000\t2"));
        Robolectric.buildActivity(MusicActivity.class).setup();
        shadowOf(Looper.getMainLooper()).idle();

        // Position 0 starts song 1, next plays song 2, and playQueueItem(0) returns to song 1.
        // Song 1 was played twice and most recently, which fits its lead in both lists. Song 3 was
        // never started, so it appears in neither list.
        MusicPlayer.playAll(null, new long[]{1, 2, 3}, 0, -1, MusicUtils.ListType.NA, false);
        MusicPlayer.next();
        MusicPlayer.playQueueItem(0);
        assertEquals("1 2", ids(new RecentSongsLoader().loadRecentSongs(0)));
        assertEquals("1 2", ids(new PlaylistNavigator().loadList(0, "navigate_playlist_toptracks", 0)));

        // a deleted song leaves the queue and both lists
        MusicUtils.deleteSongs(RuntimeEnvironment.getApplication(), new long[]{1});
        // After song 1 is deleted, the queue shrinks from three entries to two and the current
        // title becomes Bravo, song 2.
        assertEquals("2", ids(new PlaylistNavigator().loadList(0, "navigate_playlist_recent", 0)));
        assertEquals("2", ids(new PlaylistNavigator().loadList(0, "navigate_playlist_toptracks", 0)));
        assertEquals(2, MusicPlayer.getQueue().length);
        assertEquals("Bravo", MusicPlayer.getTitle());
    }
}
