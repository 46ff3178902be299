package com.soltevo.findtour.traveller.model;

import com.google.gson.annotations.Expose;
import com.google.gson.annotations.SerializedName;

import java.util.List;

/**
 * One filter of the guide list: its name, the key sent, and its values (row 0 is "all").
 */
public class SearchGuide {

    @Expose
    @SerializedName("name")
    public String name;
    @Expose
    @SerializedName("key")
    public String key;
    @Expose
    @SerializedName("val")
    public List<Val> val;

    public String getName() {
        return name;
    }

    public String getKey() {
        return key;
    }

    public List<Val> getVal() {
        return val;
    }
}
