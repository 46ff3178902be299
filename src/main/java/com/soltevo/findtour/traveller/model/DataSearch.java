/*
 * Gson target for a response that holds a version string and a list of SearchGuide entries,
 * reached through plain getters and setters. searchGuide stays null when the JSON lacks that key.
 * getSearchGuide returns the stored list itself rather than a copy, so changes made through it
 * affect this object.
 */
package com.soltevo.findtour.traveller.model;

import com.google.gson.annotations.Expose;
import com.google.gson.annotations.SerializedName;

import java.util.List;

public class DataSearch {

    @Expose
    @SerializedName("version")
    private String version;
    @Expose
    @SerializedName("searchGuide")
    private List<SearchGuide> searchGuide = null;

    /**
     *
     * @return version
     * The version
     */
    public String getVersion() {
        return version;
    }

    /**
     *
     * @param version
     * The version
     */
    public void setVersion(String version) {
        this.version = version;
    }

    /**
     *
     * @return searchGuide
     * The searchGuide
     */
    public List<SearchGuide> getSearchGuide() {
        return searchGuide;
    }

    /**
     *
     * @param searchGuide
     * The searchGuide
     */
    public void setSearchGuide(List<SearchGuide> searchGuide) {
        this.searchGuide = searchGuide;
    }

}
