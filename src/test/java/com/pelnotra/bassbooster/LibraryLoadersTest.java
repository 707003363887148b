/*
 * Builds a three-song library, each row tab-separated as path, title, artist, album, length and
 * track number, and checks every list loader against it in one test. It covers songs, albums,
 * artists, folders, a playlist made through MusicPlayer and the playlist navigator. The rows are
 * given out of title order, so the results show which loaders sort and which keep their own order.
 */
package com.pelnotra.bassbooster;

import static org.junit.Assert.assertEquals;

import android.content.Context;

import com.pelnotra.bassbooster.data.ArtistAlbumLoader;
import com.pelnotra.bassbooster.dataloaders.PlaylistSongLoader;
import com.pelnotra.bassbooster.loaders.lists.ArtistListLoader;
import com.pelnotra.bassbooster.loaders.lists.AllSongsLoader;
import com.pelnotra.bassbooster.loaders.lists.AlbumListLoader;
import com.pelnotra.bassbooster.loaders.lists.PlaylistListLoader;
import com.pelnotra.bassbooster.loaders.lists.FolderListLoader;
import com.pelnotra.bassbooster.loaders.lists.PlaylistNavigator;
import com.pelnotra.bassbooster.loaders.lists.SongListByIdLoader;
import com.pelnotra.bassbooster.loaders.lists.SongListByKeyLoader;
import com.pelnotra.bassbooster.models.Album;
import com.pelnotra.bassbooster.models.Artist;
import com.pelnotra.bassbooster.models.Playlist;
import com.pelnotra.bassbooster.models.Song;
import com.pelnotra.bassbooster.testing.MediaStoreFixture;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

@RunWith(RobolectricTestRunner.class)
public class LibraryLoadersTest {

    /**
     * Turns loader results into titles so whole lists can be compared in order.
     */
    private static List<String> titles(List<Song> songs) {
        List<String> titles = new ArrayList<>();
        for (Song song : songs) {
            titles.add(song.title);
        }
        return titles;
    }

    @Test
    public void loadersReturnTheLibrary() throws Exception {
        MediaStoreFixture.install(MediaStoreFixture.songs(
                "/music/rock/b.mp3\tBravo\tBob\tSecond\t90000\t1",
                "/music/a.mp3\tAlpha\tAnn\tFirst\t60000\t2",
                "/music/c.mp3\tCharlie\tAnn\tFirst\t30000\t1"));
        Context context = RuntimeEnvironment.getApplication();

        List<Song> songs = new AllSongsLoader().loadAllSongs(0);
        // The rows were given as Bravo, Alpha, Charlie, so this order shows the list is sorted by
        // title.
        assertEquals(Arrays.asList("Alpha", "Bravo", "Charlie"), titles(songs));
        assertEquals("/music/a.mp3", songs.get(0).path);
        assertEquals(60000, songs.get(0).duration);

        List<Album> albums = new AlbumListLoader().loadAlbums(0);
        // Alpha and Charlie share album First, so three songs make two albums, with First at index
        // 0 holding two songs.
        assertEquals(2, albums.size());
        assertEquals("First", albums.get(0).title);
        assertEquals(2, albums.get(0).songCount);
        // an album's songs come in track order
        assertEquals(Arrays.asList("Charlie", "Alpha"), titles(new SongListByIdLoader().loadSongsById(0, albums.get(0).id)));

        List<Artist> artists = new ArtistListLoader().loadArtists(0);
        // Ann has two songs on one album; index 1 is Bob, whose only album is Second.
        assertEquals("Ann", artists.get(0).name);
        assertEquals(1, artists.get(0).albumCount);
        assertEquals(2, artists.get(0).songCount);
        assertEquals("Second", ArtistAlbumLoader.getAlbumsForArtist(context, artists.get(1).id).get(0).title);

        // Each folder is listed once even though two songs share /music. A folder key holds only
        // its direct files: /music gives Alpha and Charlie, not Bravo from /music/rock.
        assertEquals(Arrays.asList("/music", "/music/rock"), new FolderListLoader().loadFolders(0));
        assertEquals(Arrays.asList("Alpha", "Charlie"), titles(new SongListByKeyLoader().loadSongsByKey(0, "/music")));

        long id = MusicPlayer.createPlaylist(context, "Mix");
        // In the title-sorted list, songs.get(2) is Charlie and songs.get(0) is Alpha; the
        // playlist keeps this adding order, not title order.
        MusicPlayer.addToPlaylist(context, new long[]{songs.get(2).id, songs.get(0).id}, id);
        List<Playlist> playlists = new PlaylistListLoader().loadPlaylists(0);
        // Three entries, two of them with negative ids, come before Mix, which sits at index 3
        // holding the two added songs.
        assertEquals(4, playlists.size());
        assertEquals(-1, playlists.get(0).id);
        assertEquals("Recently played", playlists.get(1).name);
        assertEquals(-3, playlists.get(2).id);
        assertEquals("Mix", playlists.get(3).name);
        assertEquals(2, playlists.get(3).songCount);
        assertEquals(Arrays.asList("Charlie", "Alpha"), titles(PlaylistSongLoader.getSongs(context, id)));

        PlaylistNavigator navigator = new PlaylistNavigator();
        // The last-added list holds all three songs. The playlist key with Mix's id gives the same
        // order as PlaylistSongLoader.
        assertEquals(3, navigator.loadList(0, "navigate_playlist_lastadded", 0).size());
        assertEquals(Arrays.asList("Charlie", "Alpha"), titles(navigator.loadList(0, "navigate_playlist", id)));
    }
}
