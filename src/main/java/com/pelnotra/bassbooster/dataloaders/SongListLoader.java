/*
 * Loads the songs of the top-tracks or recent-songs store as a cursor ordered like the stored ID
 * list. It also prunes stored IDs whose songs the media store no longer returns. The constructor
 * sets the static context and source type that the static loadSelected reads, so an instance must
 * be created before loadSelected is called, and the last constructed instance wins. Each source
 * query yields song IDs, and buildOrderedCursor turns them into one media-store selection and
 * wraps the result in an OrderedCursor.
 */
package com.pelnotra.bassbooster.dataloaders;

import android.content.Context;
import android.database.Cursor;
import android.provider.MediaStore;

import java.util.ArrayList;

import com.pelnotra.bassbooster.provider.RecentSongsDatabase;
import com.pelnotra.bassbooster.provider.TopTracksDatabase;

public class SongListLoader extends SongLoader {
	
	public static enum SourceType {
		TopTracks,RecentSongs
	}
	
	private static Context context;
	
	protected static SourceType sourceType;
	
	public SongListLoader(Context cnt,SourceType type) {
		context = cnt;
		sourceType = type;
	}

	/**
	 * Returns null when no source type is set, the source has no rows, or the media-store query
	 * gives no cursor.
	 */
	public static Cursor loadSelected() {
		Cursor cursor = null;
		if(sourceType==SourceType.TopTracks) {
			cursor = getTopTracks(context);
		}else if(sourceType==SourceType.RecentSongs) {
			cursor = getRecentSongs(context);
		}
		if(cursor!=null) {
			// Drop stored IDs whose songs are no longer in the media store
			final ArrayList<Long> ids = ((OrderedCursor) cursor).getIds();
			if(ids!=null&&ids.size()>0) {
				for(final long id:ids) {
					if(sourceType==SourceType.TopTracks) {
						TopTracksDatabase.getInstance(context).remove(id);
					}else if(sourceType==SourceType.RecentSongs) {
						RecentSongsDatabase.getInstance(context).remove(id);
					}
				}
			}
			return cursor;
		}
		return null;
	}

	public static final OrderedCursor getTopTracks(final Context context) {
		final Cursor c = TopTracksDatabase.getInstance(context).query(99);
		try {
			// buildOrderedCursor reads every ID before returning, and the returned cursor wraps a
			// separate media-store query, so closing the source cursor in finally does not affect
			// it.
			return buildOrderedCursor(context, c, c.getColumnIndex("songid"));
		} finally {
			if (c != null) {
				c.close();
			}
		}
	}

	public static final OrderedCursor getRecentSongs(final Context context) {
		final Cursor c = RecentSongsDatabase.getInstance(context).query(null);
		try {
			return buildOrderedCursor(context, c, c.getColumnIndex("songid"));
		} finally {
			if (c != null) {
				c.close();
			}
		}
	}

	public static final OrderedCursor buildOrderedCursor(final Context context, final Cursor c, final int idIndex) {
		OrderedCursor trackCursor = null;
		if (c != null) {
			if (c.moveToFirst()) {
				final StringBuilder where = new StringBuilder();
				where.append(MediaStore.Audio.Media._ID);
				where.append(" IN (");
				// list holds the IDs in the source's row order. For example, rows 5, 9, 2 give
				// list [5, 9, 2] and the selection _id IN (5,9,2); the media store returns them in
				// its sort order, and OrderedCursor restores 5, 9, 2.
				final long[] list = new long[c.getCount()];
				long id = c.getLong(idIndex);
				list[c.getPosition()] = id;
				where.append(id);
				while (c.moveToNext()) {
					where.append(",");
					id = c.getLong(idIndex);
					list[c.getPosition()] = id;
					where.append(id);
				}
				where.append(")");
				final Cursor newCursor = SongLoader.querySongs(context, where.toString(), null);
				if (newCursor != null) {
					trackCursor = new OrderedCursor(newCursor, list, MediaStore.Audio.Media._ID, null);
				}
			}
		}
		return trackCursor;
	}

}
