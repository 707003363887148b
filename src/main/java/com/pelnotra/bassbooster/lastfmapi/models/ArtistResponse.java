/*
 * Gson target whose artist object is read only for its image list.
 */
package com.pelnotra.bassbooster.lastfmapi.models;

import com.google.gson.annotations.SerializedName;

public class ArtistResponse {

    @SerializedName("artist")
    public ImageList artist;
}
