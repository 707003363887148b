/*
 * Holds one artist name, which Gson reads and writes under the JSON key artist.
 */
package com.pelnotra.bassbooster.lastfmapi.models;

import com.google.gson.annotations.SerializedName;

public class ArtistRef {

    @SerializedName("artist")
    public String artistName;

    public ArtistRef(String artistName) {
        this.artistName = artistName;
    }
}
