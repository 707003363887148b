/*
 * Lists the songs whose media store add time is later than a cutoff kept in SettingsPrefs, most
 * recently added first.
 */
package com.pelnotra.bassbooster.dataloaders;

import android.content.Context;
import android.provider.MediaStore;

import com.pelnotra.bassbooster.models.Song;
import com.pelnotra.bassbooster.util.SettingsPrefs;

import java.util.List;

/**
 * The songs added after the "last added" cutoff of the settings (in milliseconds), newest first.
 */
public class LastAddedLoader {

    public static List<Song> getSongs(Context context) {
        // DATE_ADDED counts seconds while the setting counts milliseconds, so 5,000,500 ms becomes
        // 5,000 s and the remainder is dropped.
        long cutoff = SettingsPrefs.getInstance(context).getLastAddedCutoff() / 1000;
        return SongLoader.readSongs(SongLoader.queryMediaStore(context, MediaStore.Audio.Media.DATE_ADDED + " > ?",
                new String[]{String.valueOf(cutoff)}, MediaStore.Audio.Media.DATE_ADDED + " DESC"));
    }
}
