/*
 * Checks that MusicPlayer's playlist helpers write through to the media store's playlist tables.
 * It covers creating a named playlist, refusing a duplicate name, appending members with rising
 * play order, and deleting the playlist together with its members. Every read goes through the
 * ContentResolver, so the test checks stored rows rather than anything the player holds.
 */
package com.pelnotra.bassbooster;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.content.Context;
import android.database.Cursor;
import android.provider.MediaStore;

import com.pelnotra.bassbooster.testing.MediaStoreFixture;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

@RunWith(RobolectricTestRunner.class)
public class PlaylistEditsTest {

    /**
     * Returns one column of every row, space-joined in the given sort order; no rows gives "". The
     * cursor is closed after the loop.
     */
    private static String rows(Context context, android.net.Uri uri, String column, String order) {
        StringBuilder rows = new StringBuilder();
        Cursor cursor = context.getContentResolver().query(uri, new String[]{column}, null, null, order);
        while (cursor.moveToNext()) {
            rows.append(cursor.getString(0)).append(' ');
        }
        cursor.close();
        return rows.toString().trim();
    }

    @Test
    public void createAddToAndDeletePlaylistChangeTheMediaStore() throws Exception {
        MediaStoreFixture.install(MediaStoreFixture.songs(
                "/music/a.mp3\tAlpha\tAnn\tFirst\t60000\t1",
                "/music/b.mp3\tBravo\tBob\tSecond\t90000\t1"));
        Context context = RuntimeEnvironment.getApplication();
        long id = MusicPlayer.createPlaylist(context, "Road");
        assertTrue(id > 0);
        // A second create with the same name returns -1 and adds no row, as the single "Road"
        // below shows.
        assertEquals(-1, MusicPlayer.createPlaylist(context, "Road"));
        assertEquals("Road", rows(context, MediaStore.Audio.Playlists.EXTERNAL_CONTENT_URI, "name", null));

        android.net.Uri members = MediaStore.Audio.Playlists.Members.getContentUri("external", id);
        // The two calls append rather than replace, and the same song may appear twice. Play
        // orders run 0, 1, 2 across both calls.
        MusicPlayer.addToPlaylist(context, new long[]{2}, id);
        MusicPlayer.addToPlaylist(context, new long[]{1, 2}, id);
        assertEquals("2 1 2", rows(context, members, "audio_id", "play_order"));
        assertEquals("0 1 2", rows(context, members, "play_order", "play_order"));

        MusicPlayer.deletePlaylist(context, "Road");
        assertEquals("", rows(context, MediaStore.Audio.Playlists.EXTERNAL_CONTENT_URI, "name", null));
        // Deleting by name also removes the member rows.
        assertEquals("", rows(context, members, "audio_id", null));
    }
}
