/*
 * Gson target for a record whose numeric identifiers use boxed Integer, so a key missing from the
 * JSON leaves the field null rather than 0. type, path and cdnpath stay strings. Unlike Comment,
 * it is not Parcelable.
 */
package com.soltevo.findtour.traveller.model;

import com.google.gson.annotations.Expose;
import com.google.gson.annotations.SerializedName;

public class Source{

    @Expose
    @SerializedName("id")
    public Integer id;
    @Expose
    @SerializedName("uid")
    public Integer uid;
    @Expose
    @SerializedName("cid")
    public Integer cid;
    @Expose
    @SerializedName("type")
    public String type;
    @Expose
    @SerializedName("path")
    public String path;
    @Expose
    @SerializedName("cdnpath")
    public String cdnpath;
    @Expose
    @SerializedName("gid")
    public Integer gid;
    @Expose
    @SerializedName("footid")
    public Integer footid;
}
