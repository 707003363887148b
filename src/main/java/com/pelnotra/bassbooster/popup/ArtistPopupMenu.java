/*
 * Collects an artist's songs by loading the artist's albums and then each album's songs, and hands
 * their ids to FolderPopupMenu.
 */
package com.pelnotra.bassbooster.popup;

import android.content.Context;
import android.support.v7.app.AppCompatActivity;
import android.support.v7.widget.RecyclerView;

import com.pelnotra.bassbooster.data.ArtistAlbumLoader;
import com.pelnotra.bassbooster.dataloaders.AlbumSongRepository;
import com.pelnotra.bassbooster.models.Album;
import com.pelnotra.bassbooster.models.Artist;
import com.pelnotra.bassbooster.models.Song;
import com.pelnotra.bassbooster.util.MusicUtils;

import java.util.ArrayList;
import java.util.List;

/**
 * The group popup menu over an artist's songs, album by album.
 */
public class ArtistPopupMenu extends FolderPopupMenu {

    public ArtistPopupMenu(AppCompatActivity activity, Artist artist, int position, RecyclerView.Adapter adapter) {
        super(activity, getArtistSongIds(activity, artist.id));
    }

    /**
     * Runs inside the constructor, so all these queries finish before the menu can be shown. Songs
     * keep the album order and, within an album, the order AlbumSongRepository returns. An artist
     * with no albums passes an empty list to getSongIds.
     */
    private static long[] getArtistSongIds(Context context, long artistId) {
        List<Song> songs = new ArrayList<>();
        for (Album album : ArtistAlbumLoader.getAlbumsForArtist(context, artistId)) {
            songs.addAll(AlbumSongRepository.getSongs(context, album.id));
        }
        return MusicUtils.getSongIds(songs);
    }
}
