package com.soltevo.findtour.traveller.model;

import com.google.gson.annotations.Expose;
import com.google.gson.annotations.SerializedName;

/**
 * A photo or video of a guide or traveller; path is the URL the server serves it at.
 */
public class Media {

    @Expose
    @SerializedName("path")
    public String path;

    public String getPath() {
        return path;
    }
}
