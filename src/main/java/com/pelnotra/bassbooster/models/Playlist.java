/*
 * One playlist: id, name, and song count, which is -1 for smart playlists.
 */
package com.pelnotra.bassbooster.models;

public class Playlist {

    public final long id;
    public final String name;
    public final int songCount;

    public Playlist(long id, String name, int songCount) {
        this.id = id;
        this.name = name;
        this.songCount = songCount;
    }
}
