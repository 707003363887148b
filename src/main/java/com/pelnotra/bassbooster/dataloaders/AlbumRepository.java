/*
 * Lists every album in the external media store, sorted by the album sort order from
 * SettingsPrefs, using ArtistAlbumLoader's projection and reader.
 */
package com.pelnotra.bassbooster.dataloaders;

import android.content.Context;
import android.provider.MediaStore;

import com.pelnotra.bassbooster.data.ArtistAlbumLoader;
import com.pelnotra.bassbooster.models.Album;
import com.pelnotra.bassbooster.util.SettingsPrefs;

import java.util.List;

/**
 * The albums of the media store, in the album sort order of the settings.
 */
public class AlbumRepository {

    public static List<Album> getAll(Context context) {
        // Using PROJECTION keeps the column order that readAlbums reads by index; readAlbums also
        // closes the cursor and turns a null one into an empty list.
        return ArtistAlbumLoader.readAlbums(context.getContentResolver().query(MediaStore.Audio.Albums.EXTERNAL_CONTENT_URI,
                ArtistAlbumLoader.PROJECTION, null, null, SettingsPrefs.getInstance(context).getAlbumSortOrder()));
    }
}
