/*
 * Gson wrapper whose single weatherinfo field holds the nested object of the response.
 */
package com.soltevo.findtour.traveller.model;

import com.google.gson.annotations.Expose;
import com.google.gson.annotations.SerializedName;

public class Weather {

    @Expose
    @SerializedName("weatherinfo")
    public Weatherinfo weatherinfo;
}
