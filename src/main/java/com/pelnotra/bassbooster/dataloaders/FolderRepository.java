/*
 * Derives the music folders from the paths of the songs in the media store, and lists the songs of
 * one folder with a path pattern that leaves out its subfolders.
 */
package com.pelnotra.bassbooster.dataloaders;

import android.content.Context;
import android.database.Cursor;
import android.provider.MediaStore;

import com.pelnotra.bassbooster.models.Song;

import java.io.File;
import java.util.ArrayList;
import java.util.List;
import java.util.TreeSet;

/**
 * The folders that hold music, and the songs of one folder.
 */
public class FolderRepository {

    /**
     * The folder paths of the songs, each once, in alphabetical order.
     */
    public static List<String> getAll(Context context) {
        // The TreeSet drops repeats, so a folder with many songs appears once, and sorts in String
        // order, in which uppercase letters come before lowercase.
        TreeSet<String> folders = new TreeSet<>();
        Cursor cursor = SongLoader.queryMediaStore(context, null, null, null);
        if (cursor != null) {
            while (cursor.moveToNext()) {
                // Column 8 of the SongLoader cursor is read as the song's file path; its parent
                // directory is the folder.
                folders.add(new File(cursor.getString(8)).getParent());
            }
            cursor.close();
        }
        return new ArrayList<>(folders);
    }

    /**
     * The songs directly in folderPath, not in its subfolders.
     */
    public static List<Song> getSongs(Context context, String folderPath) {
        // For folderPath /music, the first pattern matches /music/a.mp3 and /music/sub/b.mp3, and
        // the second, with one more slash, takes /music/sub/b.mp3 back out.
        return SongLoader.readSongs(SongLoader.querySongs(context,
                MediaStore.Audio.Media.DATA + " LIKE ? AND " + MediaStore.Audio.Media.DATA + " NOT LIKE ?",
                new String[]{folderPath + "/%", folderPath + "/%/%"}));
    }
}
