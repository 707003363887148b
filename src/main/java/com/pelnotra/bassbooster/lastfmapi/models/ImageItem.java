/*
 * Gson target for one image entry, holding the string stored under #text.
 */
package com.pelnotra.bassbooster.lastfmapi.models;

import com.google.gson.annotations.SerializedName;

public class ImageItem {

    @SerializedName("#text")
    public String text;
}
