/*
 * An immutable record of one song's media store fields: the song, album and artist ids, the tags,
 * the duration, the track number and the file path.
 */
package com.pelnotra.bassbooster.models;

/**
 * One song of the media store.
 */
public class Song {

    public final long id;
    public final long albumId;
    public final long artistId;
    public final String title;
    public final String artist;
    public final String album;
    public final int duration;
    public final int trackNumber;
    public final String path;

    /**
     * Every field is final, so an edited tag means building a new Song; the argument order puts
     * the three ids before the text fields.
     */
    public Song(long id, long albumId, long artistId, String title, String artist, String album,
                int duration, int trackNumber, String path) {
        this.id = id;
        this.albumId = albumId;
        this.artistId = artistId;
        this.title = title;
        this.artist = artist;
        this.album = album;
        this.duration = duration;
        this.trackNumber = trackNumber;
        this.path = path;
    }
}
