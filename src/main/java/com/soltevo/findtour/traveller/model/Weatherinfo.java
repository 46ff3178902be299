/*
 * Gson target for the weatherinfo object. Every field, temp1 and temp2 included, is a String kept
 * exactly as delivered, so any numeric or time use needs parsing by the caller.
 */
package com.soltevo.findtour.traveller.model;

import com.google.gson.annotations.Expose;
import com.google.gson.annotations.SerializedName;

public class Weatherinfo {

    @Expose
    @SerializedName("city")
    public String city;
    @Expose
    @SerializedName("cityid")
    public String cityid;
    @Expose
    @SerializedName("temp1")
    public String temp1;
    @Expose
    @SerializedName("temp2")
    public String temp2;
    @Expose
    @SerializedName("weather")
    public String weather;
    @Expose
    @SerializedName("img1")
    public String img1;
    @Expose
    @SerializedName("img2")
    public String img2;
    @Expose
    @SerializedName("ptime")
    public String ptime;
}
