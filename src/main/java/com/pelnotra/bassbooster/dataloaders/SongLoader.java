/*
 * Queries music rows from the external media store and turns cursors into Song lists or ID arrays.
 * querySongs applies the sort order from settings and delegates to queryMediaStore, which always
 * restricts to music with a non-empty title and ANDs any extra selection onto that. readSongs
 * depends on the column order of that projection. Both readers close the cursor they are given, so
 * callers must not use it afterwards.
 */
package com.pelnotra.bassbooster.dataloaders;

import android.content.Context;
import android.database.Cursor;
import android.provider.MediaStore;
import android.text.TextUtils;
import android.util.Log;

import java.util.ArrayList;

import com.pelnotra.bassbooster.models.Song;
import com.pelnotra.bassbooster.util.SettingsPrefs;

public class SongLoader {
	/**
	 * Column indices 0 to 8 follow queryMediaStore's projection: ID, title, artist, album,
	 * duration, track, artist ID, album ID, data path; the cursor must come from that projection.
	 */
	public static ArrayList<Song> readSongs(Cursor cursor) {
		ArrayList<Song> songs = new ArrayList<Song>();
		if (cursor != null && cursor.moveToFirst()) {
			do {
				long id = cursor.getLong(0);
				String title = cursor.getString(1);
				String artist = cursor.getString(2);
				String album = cursor.getString(3);
				int duration = cursor.getInt(4);
				int trackNumber = cursor.getInt(5);
				long artistId = cursor.getInt(6);
				long albumId = cursor.getLong(7);
				String url=cursor.getString(8);

				Log.e("path", "" + url);

				songs.add(new Song(id, albumId, artistId, title, artist, album, 
						duration, trackNumber,url));

			} while (cursor.moveToNext());
		}
		if (cursor != null) {
			cursor.close();
		}
		return songs;
	}

	/**
	 * A shared empty result for a null cursor, so no new array is made per call.
	 */
	private static final long[] NO_IDS = new long[] {};

	public static final long[] readSongIds(Cursor cursor) {
		if (cursor == null) {
			return NO_IDS;
		}
		long[] indexes = new long[cursor.getCount()];
		cursor.moveToFirst();
		int columnIndex;
		try {
			// Playlist member cursors carry the song ID in AUDIO_ID; plain media cursors lack that
			// column, so the fallback reads _ID instead.
			columnIndex = cursor.getColumnIndexOrThrow(MediaStore.Audio.Playlists.Members.AUDIO_ID);
		} catch (IllegalArgumentException ex) {
			columnIndex = cursor.getColumnIndexOrThrow(MediaStore.Audio.Media._ID);
		}
		// Rows are read by counting up to getCount rather than by checking moveToNext, so an empty
		// cursor yields an empty array.
		for (int i = 0; i < indexes.length; i++) {
			indexes[i] = cursor.getLong(columnIndex);
			cursor.moveToNext();
		}
		cursor.close();
		
		return indexes;
	}
	
	public static ArrayList<Song> getAllSongs(Context context) {
		return readSongs(querySongs(context, null, null));
	}
	
	/**
	 * 总是要去掉没有名字的音乐
	 * @param selection 可以增加额外的查询条件
	 */
	public static Cursor querySongs(Context context, final String selection, final String[] selectionValues) {
		String sortOrder = SettingsPrefs.getInstance(context).getSongSortOrder();
		return queryMediaStore(context, selection, selectionValues, sortOrder);
	}
	
	public static Cursor queryMediaStore(Context context, final String selection, final String[] values, final String sortOrder) {
        String baseSelection = MediaStore.Audio.AudioColumns.IS_MUSIC + "=1"
                + " AND " + MediaStore.Audio.Media.TITLE + " != ''";
        
        // For example, selection "_id IN (5,9)" is appended to the base condition with AND; an
        // empty or null selection leaves the base condition alone.
        String selections = (TextUtils.isEmpty(selection) ? baseSelection : baseSelection
                + " AND " + selection);
        return context.getContentResolver().query(
                MediaStore.Audio.Media.EXTERNAL_CONTENT_URI,
                new String[] { MediaStore.Audio.Media._ID, MediaStore.Audio.Media.TITLE,
                        MediaStore.Audio.Media.ARTIST, MediaStore.Audio.Media.ALBUM,
                        MediaStore.Audio.Media.DURATION, MediaStore.Audio.Media.TRACK,
                        MediaStore.Audio.Media.ARTIST_ID, MediaStore.Audio.Media.ALBUM_ID ,MediaStore.Audio.Media.DATA},
                selections, values, sortOrder);
    }
	
}
