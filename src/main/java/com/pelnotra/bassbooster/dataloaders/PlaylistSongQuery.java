package com.pelnotra.bassbooster.dataloaders;

import android.content.Context;

import java.util.ArrayList;
import java.util.List;

import com.pelnotra.bassbooster.models.Song;

/**
 * 
 *         Reads the songs provided by a {@link PlaylistSongCursor}
 * 
 */
public class PlaylistSongQuery {


	private static PlaylistSongCursor cursor = null;

	/**
	 * @param context
	 *            The {@link Context} to use
	 * @return A list containing the songs of the cursor
	 */
	public static List<Song> queryPlaylist(Context context) {

		List<Song> playlistSongs = new ArrayList<>();

		// The cursor sits in a static field only for the length of this call. It is closed and
		// cleared before the list is returned.
		cursor = new PlaylistSongCursor(context);
		if (cursor != null && cursor.moveToFirst()) {
			do {
				final long id = cursor.getLong(0);
				final String name = cursor.getString(1);
				String artist = cursor.getString(2);
				long albumId = cursor.getLong(3);
				String album = cursor.getString(4);
				int duration = cursor.getInt(5);
				// Column 7 holds the artist ID and column 6 the track number. This order differs
				// from the SongLoader projection.
				long artistId = cursor.getInt(7);
				int trackNumber = cursor.getInt(6);
				String path = cursor.getString(8);

				// A null cursor or a cursor with no rows gives an empty list.
				playlistSongs.add(new Song(id, albumId, artistId, name, artist,
						album, duration, trackNumber, path));

			} while (cursor.moveToNext());
		}
		if (cursor != null) {
			cursor.close();
			cursor = null;
		}

		return playlistSongs;
	}
}
