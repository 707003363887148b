/*
 * Checks the song-level actions: tapping a row of the songs tab, the TrackPopup entries (play,
 * play next, queue, share, add to playlist, edit details, delete), and play next from
 * PlaylistItemPopup. popup hosts a new songs tab and fills the list and songs fields that later
 * steps use. The static helpers queueIs, playlist and songsOf are also used by GroupActionsTest.
 */
package com.pelnotra.bassbooster.library;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.net.Uri;
import android.support.v4.app.DialogFragment;
import android.support.v7.widget.RecyclerView;
import android.widget.EditText;

import com.afollestad.materialdialogs.DialogAction;
import com.afollestad.materialdialogs.MaterialDialog;
import com.pelnotra.bassbooster.MusicPlayer;
import com.pelnotra.bassbooster.R;
import com.pelnotra.bassbooster.dataloaders.PlaylistSongLoader;
import com.pelnotra.bassbooster.dataloaders.PlaylistLoader;
import com.pelnotra.bassbooster.dataloaders.SongLoader;
import com.pelnotra.bassbooster.models.Playlist;
import com.pelnotra.bassbooster.models.Song;
import com.pelnotra.bassbooster.popup.PlaylistItemPopup;
import com.pelnotra.bassbooster.popup.TrackPopup;
import com.pelnotra.bassbooster.util.MusicUtils;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import java.util.List;
import java.util.concurrent.Callable;

@RunWith(RobolectricTestRunner.class)
public class SongActionsTest extends LibraryTestBase {

    /**
     * Set by popup, so any test that reads them has to call popup first.
     */
    RecyclerView list;
    List<Song> songs;

    /** The songs tab, and the popup of its row. */
    TrackPopup popup(int position) throws Exception {
        SongListFragment tab = host(new SongListFragment());
        tab.reloadPage();
        list = list(tab, 3);
        songs = SongLoader.getAllSongs(activity);
        // The popup gets the loaded songs, the row position, the tab's adapter and the ids of all
        // songs. Position 1 is Beta, id 2.
        return new TrackPopup(activity, songs, position, list.getAdapter(), MusicUtils.getSongIds(songs));
    }

    static void queueIs(final long... ids) throws Exception {
        waitFor(new Callable<Boolean>() {
            @Override
            public Boolean call() {
                // The queue has to match exactly, with the same ids, the same order and the same
                // duplicates.
                return java.util.Arrays.equals(ids, MusicPlayer.getQueue());
            }
        });
    }

    MaterialDialog dialog(String tag) {
        // Idles first, because a dialog fragment can be found by its tag only after the pending
        // transaction has run.
        idle();
        return (MaterialDialog) ((DialogFragment) activity.getSupportFragmentManager().findFragmentByTag(tag)).getDialog();
    }

    static long playlist(String name) {
        // Returns the id of the first playlist with that exact name, or -1 when there is none.
        for (Playlist playlist : PlaylistLoader.getPlaylists(org.robolectric.RuntimeEnvironment.getApplication(), false)) {
            if (playlist.name.equals(name)) return playlist.id;
        }
        return -1;
    }

    static long[] songsOf(long playlistId) {
        return MusicUtils.getSongIds(PlaylistSongLoader.getSongs(org.robolectric.RuntimeEnvironment.getApplication(), playlistId));
    }

    /** A tap plays the list from the row; the popup's play too, play next and add to queue put the song in, share sends its file. */
    @Test
    public void trackPopupQueuesAndShares() throws Exception {
        TrackPopup popup = popup(1);
        // Tapping row 2 plays the whole list from Gamma, so the queue is {1,2,3} and the current
        // song is 3. The popup's play keeps that queue and moves the current song to 2.
        row(list, 2).performClick();
        queueIs(1, 2, 3);
        assertEquals(3, MusicPlayer.getCurrentSongId());
        row(list, 1).findViewById(R.id.popup_menu).performClick();
        popup.findViewById(R.id.play).performClick();
        queueIs(1, 2, 3);
        assertEquals(2, MusicPlayer.getCurrentSongId());
        // Play next puts 2 after the current index 1, giving {1,2,2,3}. Add to queue then appends
        // 2 at the end.
        popup.findViewById(R.id.play_next).performClick();
        queueIs(1, 2, 2, 3);
        popup.findViewById(R.id.addToQueue).performClick();
        queueIs(1, 2, 2, 3, 2);

        popup.findViewById(R.id.share).performClick();
        // The started intent wraps the send intent in EXTRA_INTENT. Its stream is a file URI built
        // from Beta's path.
        Intent share = shadowOf(activity).getNextStartedActivity().getParcelableExtra(Intent.EXTRA_INTENT);
        assertEquals(Intent.ACTION_SEND, share.getAction());
        assertEquals(Uri.parse("file:///music/Rock/beta.mp3"), share.getParcelableExtra(Intent.EXTRA_STREAM));
    }

    /** Add to playlist adds to a chosen playlist or one created by name; a song already there or a taken name is refused. */
    @Test
    public void trackPopupAddsToPlaylists() throws Exception {
        long road = MusicPlayer.createPlaylist(activity, "Road");
        TrackPopup popup = popup(1);
        popup.findViewById(R.id.addToPlaylist).performClick();
        MaterialDialog choose = dialog("ADD_PLAYLIST");
        // Item 0 is the create-new entry and item 1 is Road.
        assertEquals("Road", choose.getItems().get(1).toString());
        choose.onItemSelected(choose, list, 1, "Road", false);
        assertArrayEquals(new long[]{2}, songsOf(road));
        popup.findViewById(R.id.addToPlaylist).performClick();
        choose = dialog("ADD_PLAYLIST");
        // Choosing Road again, for a song already there, shows the already_exists toast.
        choose.onItemSelected(choose, list, 1, "Road", false);
        assertEquals(activity.getString(R.string.already_exists), ShadowToast.getTextOfLatestToast());

        // The first round creates Mix and has no toast to check. The second round asks for Mix
        // again, and the taken name is refused with the unable-to-create toast.
        for (String expected : new String[]{null, "Unable to create playlist"}) {
            popup.findViewById(R.id.addToPlaylist).performClick();
            choose = dialog("ADD_PLAYLIST");
            choose.onItemSelected(choose, list, 0, "Create new playlist", false);
            MaterialDialog create = dialog("CREATE_PLAYLIST");
            create.getInputEditText().setText("Mix");
            create.getActionButton(DialogAction.POSITIVE).performClick();
            idle();
            if (expected != null) assertEquals(expected, ShadowToast.getTextOfLatestToast());
        }
        // Mix ends up holding Beta exactly once, from the first round.
        assertArrayEquals(new long[]{2}, songsOf(playlist("Mix")));
    }

    /** Details open the editor: empty or 60-character fields are refused, good ones are written to the media store. */
    @Test
    public void trackPopupEditsDetails() throws Exception {
        TrackPopup popup = popup(1);
        popup.findViewById(R.id.detail).performClick();
        ShadowDialog.getLatestDialog().findViewById(R.id.info_edit).performClick();
        android.app.Dialog edit = ShadowDialog.getLatestDialog();
        // In order: an empty title, an artist of exactly 60 characters, and a valid set of fields.
        // Each is matched to its toast below.
        String[][] cases = {{"", "Gold", "Abba"}, {"Beta", "Gold", "012345678901234567890123456789012345678901234567890123456789"}, {"Beta 2", "Gold", "Abba"}};
        int[] toasts = {R.string.music_name_not_null, R.string.name_limit, R.string.success_update_name};
        for (int i = 0; i < 3; i++) {
            ((EditText) edit.findViewById(R.id.edit_title)).setText(cases[i][0]);
            ((EditText) edit.findViewById(R.id.edit_album)).setText(cases[i][1]);
            ((EditText) edit.findViewById(R.id.edit_artist)).setText(cases[i][2]);
            edit.findViewById(R.id.edit_save).performClick();
            assertEquals(activity.getString(toasts[i]), ShadowToast.getTextOfLatestToast());
        }
        assertEquals("Beta 2", SongLoader.getAllSongs(activity).get(1).title);
    }

    /** Delete asks first, then takes the song out of the media store, and the list reloads without it. */
    @Test
    public void trackPopupDeletesAfterConfirmation() throws Exception {
        TrackPopup popup = popup(1);
        // Delete first asks for confirmation, so all three songs are still in the media store
        // until the positive button is pressed.
        popup.findViewById(R.id.delete).performClick();
        assertEquals(3, SongLoader.getAllSongs(activity).size());
        ((MaterialDialog) ShadowDialog.getLatestDialog()).getActionButton(DialogAction.POSITIVE).performClick();
        // Beta is gone, leaving Alpha and then Gamma. The songs tab still in main_fragment reloads
        // to 2 rows.
        assertEquals("Alpha Gamma", SongLoader.getAllSongs(activity).get(0).title + " " + SongLoader.getAllSongs(activity).get(1).title);
        list(activity.getSupportFragmentManager().findFragmentById(R.id.main_fragment), 2);
    }

    /** The queue popup plays its song next (its remove is driven from the queue panel in MainScreenTest). */
    @Test
    public void queuePopupPlaysNext() throws Exception {
        // Playing row 0 makes song 1 current in queue {1,2,3}. Play next on Gamma from the queue
        // popup then inserts 3 after it.
        popup(0).findViewById(R.id.play).performClick();
        queueIs(1, 2, 3);
        new PlaylistItemPopup(activity, songs, 2, list.getAdapter()).findViewById(R.id.play_next).performClick();
        queueIs(1, 3, 2, 3);
    }
}
