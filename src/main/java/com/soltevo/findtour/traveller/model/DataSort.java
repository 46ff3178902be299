/*
 * Gson target for a response that holds a version string and a list of SortGuide entries, reached
 * through plain getters and setters. sortGuide stays null when the JSON lacks that key.
 * getSortGuide returns the stored list itself rather than a copy, so changes made through it
 * affect this object.
 */
package com.soltevo.findtour.traveller.model;

import com.google.gson.annotations.Expose;
import com.google.gson.annotations.SerializedName;

import java.util.List;

public class DataSort {

    @Expose
    @SerializedName("version")
    private String version;
    @Expose
    @SerializedName("sortGuide")
    private List<SortGuide> sortGuide = null;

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
     * @return sortGuide
     * The sortGuide
     */
    public List<SortGuide> getSortGuide() {
        return sortGuide;
    }

    /**
     *
     * @param sortGuide
     * The sortGuide
     */
    public void setSortGuide(List<SortGuide> sortGuide) {
        this.sortGuide = sortGuide;
    }

}
