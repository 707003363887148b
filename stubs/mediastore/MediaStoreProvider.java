/*
 * Stand-in for Android's media store (the "media" content provider), which Robolectric lacks.
 * An in-memory SQLite database answers the URIs, columns and selections the app uses:
 *
 *   content://media/external/audio/media[/#]            songs: _id, _data, title, title_key,
 *                                                        artist, artist_id, artist_key, album,
 *                                                        album_id, album_key, duration, track,
 *                                                        is_music, date_added
 *   content://media/external/audio/albums                _id, album, album_key, artist, numsongs
 *   content://media/external/audio/artists               _id, artist, artist_key,
 *                                                        number_of_albums, number_of_tracks
 *   content://media/external/audio/artists/#/albums      that artist's albums (as albums)
 *   content://media/external/audio/playlists[/#]        _id, name, date_added
 *   content://media/external/audio/playlists/#/members  _id, playlist_id, audio_id, play_order
 *                                                        and the song's columns
 *
 * Songs come from a songs file, one song a line, six fields separated by tabs:
 *
 *   path <TAB> title <TAB> artist <TAB> album <TAB> duration in ms <TAB> track number
 *
 * Blank lines and lines starting with # are skipped. Songs with the same album (or artist)
 * name share one album (artist) id. loadSongs(File) loads a songs file.
 * This class uses no Robolectric: runs and tests register it under the authority "media".
 */
package mediastore;

import android.content.ContentProvider;
import android.content.ContentUris;
import android.content.ContentValues;
import android.content.UriMatcher;
import android.database.Cursor;
import android.database.DatabaseUtils;
import android.database.sqlite.SQLiteDatabase;
import android.net.Uri;

import java.io.BufferedReader;
import java.io.File;
import java.io.FileReader;
import java.io.IOException;

public class MediaStoreProvider extends ContentProvider {

    private static final int AUDIO = 1;
    private static final int AUDIO_ID = 2;
    private static final int ALBUMS = 3;
    private static final int ARTISTS = 4;
    private static final int ARTIST_ALBUMS = 5;
    private static final int PLAYLISTS = 6;
    private static final int PLAYLIST_ID = 7;
    private static final int MEMBERS = 8;

    private static final UriMatcher MATCHER = new UriMatcher(UriMatcher.NO_MATCH);

    static {
        MATCHER.addURI("media", "external/audio/media", AUDIO);
        MATCHER.addURI("media", "external/audio/media/#", AUDIO_ID);
        MATCHER.addURI("media", "external/audio/albums", ALBUMS);
        MATCHER.addURI("media", "external/audio/artists", ARTISTS);
        MATCHER.addURI("media", "external/audio/artists/#/albums", ARTIST_ALBUMS);
        MATCHER.addURI("media", "external/audio/playlists", PLAYLISTS);
        MATCHER.addURI("media", "external/audio/playlists/#", PLAYLIST_ID);
        MATCHER.addURI("media", "external/audio/playlists/#/members", MEMBERS);
    }

    private SQLiteDatabase db;

    @Override
    public boolean onCreate() {
        db = SQLiteDatabase.create(null);
        db.execSQL("CREATE TABLE audio (_id INTEGER PRIMARY KEY AUTOINCREMENT, _data TEXT, title TEXT,"
                + " title_key TEXT, artist TEXT, artist_id INTEGER, artist_key TEXT, album TEXT,"
                + " album_id INTEGER, album_key TEXT, duration INTEGER, track INTEGER,"
                + " is_music INTEGER DEFAULT 1, date_added INTEGER)");
        db.execSQL("CREATE TABLE playlists (_id INTEGER PRIMARY KEY AUTOINCREMENT, name TEXT, date_added INTEGER)");
        db.execSQL("CREATE TABLE playlist_members (_id INTEGER PRIMARY KEY AUTOINCREMENT,"
                + " playlist_id INTEGER, audio_id INTEGER, play_order INTEGER)");
        db.execSQL("CREATE VIEW albums AS SELECT album_id AS _id, album, album_key, MIN(artist) AS artist,"
                + " COUNT(*) AS numsongs FROM audio WHERE is_music = 1 GROUP BY album_id");
        db.execSQL("CREATE VIEW artists AS SELECT artist_id AS _id, artist, artist_key,"
                + " COUNT(DISTINCT album_id) AS number_of_albums, COUNT(*) AS number_of_tracks"
                + " FROM audio WHERE is_music = 1 GROUP BY artist_id");
        db.execSQL("CREATE VIEW artist_albums AS SELECT album_id AS _id, album_id, album, album_key,"
                + " artist, artist_id, COUNT(*) AS numsongs FROM audio WHERE is_music = 1"
                + " GROUP BY artist_id, album_id");
        db.execSQL("CREATE VIEW members AS SELECT m._id AS _id, m.playlist_id, m.audio_id, m.play_order,"
                + " a._data, a.title, a.title_key, a.artist, a.artist_id, a.artist_key, a.album,"
                + " a.album_id, a.album_key, a.duration, a.track, a.is_music, a.date_added"
                + " FROM playlist_members m JOIN audio a ON a._id = m.audio_id");
        return true;
    }

    /**
     * Adds the songs of a songs file (see the top of this file).
     */
    public void loadSongs(File songsFile) {
        long now = System.currentTimeMillis() / 1000;
        try (BufferedReader reader = new BufferedReader(new FileReader(songsFile))) {
            String line;
            while ((line = reader.readLine()) != null) {
                if (line.trim().isEmpty() || line.startsWith("#")) {
                    continue;
                }
                String[] fields = line.split("\t");
                ContentValues values = new ContentValues();
                values.put("_data", fields[0]);
                values.put("title", fields[1]);
                // Keys here are just the lowercased name. The platform builds them with
                // MediaStore.Audio.keyFor, which drops leading articles such as "the" and most
                // punctuation and yields a collation key, so orders sorted by a key column can
                // differ from a device.
                values.put("title_key", fields[1].toLowerCase());
                values.put("artist", fields[2]);
                values.put("artist_id", idFor("artist", fields[2]));
                values.put("artist_key", fields[2].toLowerCase());
                values.put("album", fields[3]);
                values.put("album_id", idFor("album", fields[3]));
                values.put("album_key", fields[3].toLowerCase());
                values.put("duration", Long.parseLong(fields[4]));
                values.put("track", Integer.parseInt(fields[5]));
                values.put("date_added", now);
                db.insert("audio", null, values);
            }
        } catch (IOException e) {
            throw new IllegalArgumentException("cannot read " + songsFile, e);
        }
    }

    /** The id the songs named so already have, else one more than the largest. */
    private long idFor(String column, String name) {
        Cursor c = db.rawQuery("SELECT " + column + "_id FROM audio WHERE " + column + " = ?"
                + " UNION ALL SELECT IFNULL(MAX(" + column + "_id), 0) + 1 FROM audio", new String[]{name});
        c.moveToFirst();
        long id = c.getLong(0);
        c.close();
        return id;
    }

    @Override
    public Cursor query(Uri uri, String[] projection, String selection, String[] selectionArgs, String sortOrder) {
        String table;
        String idColumn = null;
        switch (MATCHER.match(uri)) {
            case AUDIO:
                table = "audio";
                break;
            case AUDIO_ID:
                table = "audio";
                idColumn = "_id";
                break;
            case ALBUMS:
                table = "albums";
                break;
            case ARTISTS:
                table = "artists";
                break;
            case ARTIST_ALBUMS:
                table = "artist_albums";
                idColumn = "artist_id";
                break;
            case PLAYLISTS:
                table = "playlists";
                break;
            case PLAYLIST_ID:
                table = "playlists";
                idColumn = "_id";
                break;
            case MEMBERS:
                table = "members";
                idColumn = "playlist_id";
                break;
            default:
                return null;
        }
        if (idColumn != null) {
            selection = DatabaseUtils.concatenateWhere(selection, idColumn + " = ?");
            selectionArgs = DatabaseUtils.appendSelectionArgs(selectionArgs, new String[]{idOf(uri)});
        }
        Cursor cursor = db.query(table, projection, selection, selectionArgs, null, null, sortOrder);
        cursor.setNotificationUri(getContext().getContentResolver(), uri);
        return cursor;
    }

    /** The id a URI names: the path segment after external/audio/media, playlists or artists. */
    private static String idOf(Uri uri) {
        return uri.getPathSegments().get(3);
    }

    @Override
    public Uri insert(Uri uri, ContentValues values) {
        long id;
        switch (MATCHER.match(uri)) {
            case AUDIO:
                id = db.insert("audio", null, values);
                break;
            case PLAYLISTS:
                values.put("date_added", System.currentTimeMillis() / 1000);
                id = db.insert("playlists", null, values);
                break;
            case MEMBERS:
                values.put("playlist_id", Long.parseLong(idOf(uri)));
                id = db.insert("playlist_members", null, values);
                break;
            default:
                return null;
        }
        if (id < 0) {
            return null;
        }
        changed(uri);
        return ContentUris.withAppendedId(uri, id);
    }

    @Override
    public int delete(Uri uri, String selection, String[] selectionArgs) {
        int count;
        switch (MATCHER.match(uri)) {
            case AUDIO:
                db.execSQL("DELETE FROM playlist_members WHERE audio_id IN (SELECT _id FROM audio WHERE "
                        + (selection != null ? selection : "1") + ")", selectionArgs != null ? selectionArgs : new Object[0]);
                count = db.delete("audio", selection, selectionArgs);
                break;
            case PLAYLISTS:
                db.execSQL("DELETE FROM playlist_members WHERE playlist_id IN (SELECT _id FROM playlists WHERE "
                        + (selection != null ? selection : "1") + ")", selectionArgs != null ? selectionArgs : new Object[0]);
                count = db.delete("playlists", selection, selectionArgs);
                break;
            case MEMBERS:
                count = db.delete("playlist_members", DatabaseUtils.concatenateWhere(selection, "playlist_id = ?"),
                        DatabaseUtils.appendSelectionArgs(selectionArgs, new String[]{idOf(uri)}));
                break;
            default:
                // Single-row URIs such as external/audio/media/# or playlists/# delete nothing
                // here and return 0, while the platform's media store removes that song or
                // playlist.
                return 0;
        }
        changed(uri);
        return count;
    }

    @Override
    public int update(Uri uri, ContentValues values, String selection, String[] selectionArgs) {
        switch (MATCHER.match(uri)) {
            case AUDIO:
                break;
            case AUDIO_ID:
                selection = DatabaseUtils.concatenateWhere(selection, "_id = ?");
                selectionArgs = DatabaseUtils.appendSelectionArgs(selectionArgs, new String[]{idOf(uri)});
                break;
            default:
                // Only songs can be updated here. The platform also takes updates on a playlist
                // URI, as when renaming one, and on members, which
                // MediaStore.Audio.Playlists.Members.moveItem uses to reorder them.
                return 0;
        }
        if (values.containsKey("title")) {
            values.put("title_key", values.getAsString("title").toLowerCase());
        }
        if (values.containsKey("album")) {
            values.put("album_key", values.getAsString("album").toLowerCase());
        }
        if (values.containsKey("artist")) {
            values.put("artist_key", values.getAsString("artist").toLowerCase());
        }
        int count = db.update("audio", values, selection, selectionArgs);
        changed(uri);
        return count;
    }

    private void changed(Uri uri) {
        getContext().getContentResolver().notifyChange(uri, null);
    }

    @Override
    public String getType(Uri uri) {
        // The platform answers MIME types such as vnd.android.cursor.dir/audio for these URIs, but
        // here every URI has type null.
        return null;
    }
}
