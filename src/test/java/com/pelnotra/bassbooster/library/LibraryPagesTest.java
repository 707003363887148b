/*
 * Checks that each library tab lists its own rows, that SongAdapter takes a list it is handed, and
 * that an artist row bound again to another artist never receives a late Glide load. It also
 * checks that album, folder and playlist rows open a detail page over the tab and that back
 * returns to the tab. The fixture and polling come from LibraryTestBase.
 */
package com.pelnotra.bassbooster.library;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;

import android.support.v4.app.Fragment;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.widget.ImageView;
import android.widget.TextView;

import com.chad.library.adapter.base.BaseViewHolder;
import com.chad.library.adapter.base.entity.MultiItemEntity;
import com.pelnotra.bassbooster.MusicPlayer;
import com.pelnotra.bassbooster.R;
import com.pelnotra.bassbooster.adapter.ExpandableArtistAdapter;
import com.pelnotra.bassbooster.adapter.SongAdapter;
import com.pelnotra.bassbooster.dataloaders.SongLoader;
import com.pelnotra.bassbooster.models.Artist;
import com.pelnotra.bassbooster.models.Song;
import com.pelnotra.bassbooster.pages.LoadingFragment;
import com.pelnotra.bassbooster.provider.RecentSongsDatabase;
import com.pelnotra.bassbooster.provider.TopTracksDatabase;
import com.pelnotra.bassbooster.view.recyclerview_fastscroll.views.FastScrollRecyclerView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

@RunWith(RobolectricTestRunner.class)
public class LibraryPagesTest extends LibraryTestBase {

    static String text(RecyclerView list, int position, int id) {
        return ((TextView) row(list, position).findViewById(id)).getText().toString();
    }

    /** Each of the six tabs loads and lists its own items, with their section letters. */
    @Test
    public void eachTabShowsItsItems() throws Exception {
        RecentSongsDatabase.getInstance(activity).addSongId(3);
        MusicPlayer.createPlaylist(activity, "Road");
        FrontPageFragment front = host(new FrontPageFragment());
        // In tab order the tabs are recent songs (only Gamma), all songs, artists, albums, folders
        // (Pop sorts before Rock) and playlists (three smart ones plus Road). Each first row's
        // first letter must match the fast-scroll section name.
        int[] rows = {1, 3, 2, 2, 2, 4};
        int[] ids = {R.id.song_title, R.id.song_title, R.id.artist_name, R.id.album_title, R.id.folder_title, R.id.play_list_title};
        String[] first = {"Gamma", "Alpha", "Abba", "Gold", "Pop", "Last added"};
        for (int tab = 0; tab < 6; tab++) {
            front.viewPager.setCurrentItem(tab);
            // The registry is cleared before each test, so this lookup by tab index finds only
            // this front page's fragments.
            RecyclerView list = list(FragmentRegistry.getFragment(tab), rows[tab]);
            assertEquals(first[tab], text(list, 0, ids[tab]));
            assertEquals(first[tab].substring(0, 1), ((FastScrollRecyclerView.SectionedAdapter) list.getAdapter()).getSectionName(0));
        }
        assertEquals(6, front.viewPager.getAdapter().getCount());
    }

    /** A song list handed the changed list shows its rows. */
    @Test
    public void songListTakesTheListItIsHanded() {
        // Starts empty; refreshSongIds with the fixture's three songs must leave three rows.
        SongAdapter adapter = new SongAdapter(activity, new ArrayList<Song>());
        adapter.refreshSongIds(SongLoader.getAllSongs(activity));
        assertEquals(3, adapter.getItemCount());
    }

    /** An artist row rebound to another artist before Abba's Last.fm lookup ends gets no image load for Abba. */
    @Test
    public void aLateArtistImageStaysOutOfAReboundRow() throws Exception {
        List<Artist> artists = Arrays.asList(new Artist(1, "Abba", 1, 2), new Artist(2, "<unknown>", 1, 1));
        ExpandableArtistAdapter adapter = new ExpandableArtistAdapter(activity, new ArrayList<MultiItemEntity>(artists), artists);
        RecyclerView list = new RecyclerView(activity);
        list.setLayoutManager(new LinearLayoutManager(activity));
        // One holder is bound to Abba, which the local Last.fm server knows, and at once bound
        // again to <unknown>. For about a second the polling checks that Abba's answer never
        // starts a load into the rebound view.
        BaseViewHolder row = adapter.createViewHolder(list, 0);
        adapter.bindViewHolder(row, 0);
        adapter.bindViewHolder(row, 1);
        ImageView art = row.getView(R.id.albumArt);
        for (int i = 0; i < 50; i++) {
            Thread.sleep(20);
            idle();
            assertNull(art.getTag()); // Glide keeps the request it loads into a view in its tag
        }
    }

    /** Tapping row position of a tab opens its detail page over the list, listing these songs; back closes it. Gives the page. */
    Fragment opens(LoadingFragment tab, int rows, int position, String... songs) throws Exception {
        // Every call hosts a new tab fragment in main_fragment. The tapped detail page then takes
        // that container, so findFragmentById returns the detail page until back restores the tab.
        host(tab).reloadPage();
        row(list(tab, rows), position).performClick();
        idle();
        Fragment detail = activity.getSupportFragmentManager().findFragmentById(R.id.main_fragment);
        RecyclerView list = list(detail, songs.length);
        for (int i = 0; i < songs.length; i++) {
            assertEquals(songs[i], text(list, i, R.id.song_title));
        }
        detail.getView().findViewById(R.id.back).performClick();
        idle();
        assertEquals(tab, activity.getSupportFragmentManager().findFragmentById(R.id.main_fragment));
        return detail;
    }

    /** Albums, folders, playlists and the three smart playlists open on their own songs. */
    @Test
    public void detailPagesShowTheirSongs() throws Exception {
        RecentSongsDatabase.getInstance(activity).addSongId(3);
        TopTracksDatabase.getInstance(activity).increasePlayCount(1);
        MusicPlayer.addToPlaylist(activity, new long[]{2}, MusicPlayer.createPlaylist(activity, "Road"));
        // Album row 0 is Gold. Folder row 1 is Rock, because Pop is row 0. Playlist row 3 is Road,
        // which holds only Beta, and row 0 is Last added.
        opens(new AlbumsListFragment(), 2, 0, "Alpha", "Beta");
        opens(new FoldersListFragment(), 2, 1, "Alpha", "Beta");
        opens(new PlaylistFragment(), 4, 3, "Beta");
        opens(new PlaylistFragment(), 4, 0, "Alpha", "Beta", "Gamma");
        // the tapped row's first song goes with it, not the last bound row's
        assertEquals(3, opens(new PlaylistFragment(), 4, 1, "Gamma").getArguments().getLong("album_id"));
        assertEquals(1, opens(new PlaylistFragment(), 4, 2, "Alpha").getArguments().getLong("album_id")); // top tracks, not recent
    }
}
