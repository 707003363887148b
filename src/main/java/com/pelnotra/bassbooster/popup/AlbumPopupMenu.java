/*
 * Loads an album's songs while the menu is built and hands their ids to FolderPopupMenu, whose
 * actions then apply to all of them.
 */
package com.pelnotra.bassbooster.popup;

import android.support.v7.app.AppCompatActivity;
import android.support.v7.widget.RecyclerView;

import com.pelnotra.bassbooster.dataloaders.AlbumSongRepository;
import com.pelnotra.bassbooster.models.Album;
import com.pelnotra.bassbooster.util.MusicUtils;

/**
 * The group popup menu over an album's songs.
 */
public class AlbumPopupMenu extends FolderPopupMenu {

    public AlbumPopupMenu(AppCompatActivity activity, Album album, int position, RecyclerView.Adapter adapter) {
        super(activity, MusicUtils.getSongIds(AlbumSongRepository.getSongs(activity, album.id)));
    }
}
