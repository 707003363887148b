/*
 * Gson target that collects a JSON image array into ImageItem objects.
 */
package com.pelnotra.bassbooster.lastfmapi.models;

import com.google.gson.annotations.SerializedName;

import java.util.List;

public class ImageList {

    @SerializedName("image")
    public List<ImageItem> images;
}
