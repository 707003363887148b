/*
 * Checks the popups that act on whole groups of songs (playlists, albums, artists and folders),
 * the expanding artist list, and the state switching of a LoadingFragment. It runs over the
 * three-song fixture of LibraryTestBase, where Alpha, Beta and Gamma have ids 1, 2 and 3. Queue
 * checks use SongActionsTest.queueIs, which polls until MusicPlayer's queue equals the expected
 * ids in order.
 */
package com.pelnotra.bassbooster.library;

import static com.pelnotra.bassbooster.library.SongActionsTest.playlist;
import static com.pelnotra.bassbooster.library.SongActionsTest.queueIs;
import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;

import android.support.v4.app.DialogFragment;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.pelnotra.bassbooster.MusicPlayer;
import com.pelnotra.bassbooster.R;
import com.pelnotra.bassbooster.dataloaders.ArtistRepository;
import com.pelnotra.bassbooster.dataloaders.AlbumRepository;
import com.pelnotra.bassbooster.dataloaders.PlaylistLoader;
import com.pelnotra.bassbooster.loading.LoadingPage;
import com.pelnotra.bassbooster.models.Playlist;
import com.pelnotra.bassbooster.pages.LoadingFragment;
import com.pelnotra.bassbooster.popup.AlbumPopupMenu;
import com.pelnotra.bassbooster.popup.ArtistPopupMenu;
import com.pelnotra.bassbooster.popup.FolderPopupMenu;
import com.pelnotra.bassbooster.popup.PlayDeletePopup;
import com.pelnotra.bassbooster.provider.RecentSongsDatabase;
import com.pelnotra.bassbooster.provider.TopTracksDatabase;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.util.Arrays;
import java.util.List;
import java.util.concurrent.Callable;

@RunWith(RobolectricTestRunner.class)
public class GroupActionsTest extends LibraryTestBase {

    /** Play all plays each playlist row's own list, the three smart ones included; delete removes a playlist. */
    @Test
    public void playlistPopupPlaysAndDeletes() throws Exception {
        // Recent holds song 3, top tracks holds song 1, and the user playlist Road holds song 2.
        RecentSongsDatabase.getInstance(activity).addSongId(3);
        TopTracksDatabase.getInstance(activity).increasePlayCount(1);
        MusicPlayer.addToPlaylist(activity, new long[]{2}, MusicPlayer.createPlaylist(activity, "Road"));
        PlaylistFragment tab = host(new PlaylistFragment());
        tab.reloadPage();
        // Four rows: Last added, Recent, Top tracks, then Road.
        RecyclerView list = list(tab, 4);
        final List<Playlist> playlists = PlaylistLoader.getPlaylists(activity, true);
        // playing the first list makes song 1 the most recent
        long[][] queues = {{1, 2, 3}, {1, 3}, {1}, {2}};
        // The rows in turn give Last added {1,2,3}, Recent {1,3}, Top tracks {1} and Road {2}.
        for (int position = 0; position < 4; position++) {
            new PlayDeletePopup(activity, playlists, position, list.getAdapter()).findViewById(R.id.playAll).performClick();
            queueIs(queues[position]);
        }
        // Deletes Road, the row at index 3. The popup shrinks the same playlists list it was
        // given, which is why the condition polls that list until it holds 3 entries.
        new PlayDeletePopup(activity, playlists, 3, list.getAdapter()).findViewById(R.id.delete).performClick();
        waitFor(new Callable<Boolean>() {
            @Override
            public Boolean call() {
                return playlists.size() == 3;
            }
        });
        // -1 means the playlist lookup no longer finds a playlist named Road.
        assertEquals(-1, playlist("Road"));
    }

    /** The album, artist and folder menus play, queue and add their own songs. */
    @Test
    public void groupPopupsActOnTheirSongs() throws Exception {
        // Album 0 is Gold, with songs 1 and 2, so play replaces the queue with them. The artist at
        // index 1, Queen, then appends song 3.
        new AlbumPopupMenu(activity, AlbumRepository.getAll(activity).get(0), 0, null).findViewById(R.id.play).performClick();
        queueIs(1, 2);
        new ArtistPopupMenu(activity, ArtistRepository.getAll(activity).get(1), 1, null).findViewById(R.id.addToQueue).performClick();
        queueIs(1, 2, 3);
        FolderPopupMenu folder = new FolderPopupMenu(activity, new long[]{3});
        // Play next puts song 3 right after the current song, song 1 at index 0, so {1,2,3}
        // becomes {1,3,2,3}.
        folder.findViewById(R.id.play_next).performClick();
        queueIs(1, 3, 2, 3);
        folder.findViewById(R.id.addToPlaylist).performClick();
        // The add-to-playlist dialog is a fragment that needs looper time before the fragment
        // manager can find it by tag. It carries the folder's song ids in its songs argument.
        idle();
        DialogFragment add = (DialogFragment) activity.getSupportFragmentManager().findFragmentByTag("ADD_PLAYLIST");
        assertArrayEquals(new long[]{3}, add.getArguments().getLongArray("songs"));
    }

    /** A tap on an artist shows its albums below it; a second tap hides them. */
    @Test
    public void artistsExpandIntoTheirAlbums() throws Exception {
        ArtistsListFragment tab = host(new ArtistsListFragment());
        tab.reloadPage();
        // Tapping Abba grows the list from 2 rows to 3: Abba, its album Gold, then Queen. Tapping
        // Abba again shrinks it back to 2.
        row(list(tab, 2), 0).performClick();
        RecyclerView list = list(tab, 3);
        assertEquals("Gold", ((TextView) row(list, 1).findViewById(R.id.album_title)).getText().toString());
        row(list, 0).performClick();
        list(tab, 2);
    }

    /**
     * The smallest concrete LoadingFragment: a blank content view, and a state that comes from
     * resolveState on whatever the test puts in data.
     */
    public static class Page extends LoadingFragment {
        Object data;

        @Override
        public View createContentView() {
            return new View(getActivity());
        }

        @Override
        public LoadingPage.PageState loadState() {
            return resolveState(data);
        }
    }

    /**
     * Polls until child number child is the only visible child of the page's root view. In the
     * test below, children 0 to 3 show loading, error, empty and content.
     */
    static void shows(final Page page, final int child) throws Exception {
        waitFor(new Callable<Boolean>() {
            @Override
            public Boolean call() {
                ViewGroup views = (ViewGroup) page.getView();
                for (int i = 0; i < views.getChildCount(); i++) {
                    if ((views.getChildAt(i).getVisibility() == View.VISIBLE) != (i == child)) return false;
                }
                return true;
            }
        });
    }

    /** A page shows loading, then error for no data, whose retry reloads; empty for empty text; else the content, for an empty list too. */
    @Test
    public void loadingPageShowsEachState() throws Exception {
        Page page = host(new Page());
        // Before any reload the page shows loading. Reloading with data still null then gives
        // error.
        shows(page, 0);
        page.reloadPage();
        shows(page, 1);
        page.data = "";
        // The error view's page_bt button reloads, and an empty string now resolves to the empty
        // state.
        page.getView().findViewById(R.id.page_bt).performClick();
        shows(page, 2);
        // An empty list still resolves to content, not to empty.
        page.data = Arrays.asList();
        page.reloadPage();
        shows(page, 3);
    }
}
