/*
 * Holds one comment record that Gson maps from JSON and carries it between components as a
 * Parcelable. writeToParcel emits sixteen values and CREATOR reads them back in exactly the same
 * order. Only that order links a written value to its field, so adding or moving a field means
 * changing both methods at the same position. Recommend embeds this class and parcels it through
 * writeValue.
 */
package com.soltevo.findtour.traveller.model;

import android.os.Parcel;
import android.os.Parcelable;

import com.google.gson.annotations.Expose;
import com.google.gson.annotations.SerializedName;

import java.util.ArrayList;
import java.util.List;

public class Comment implements Parcelable{

    @Expose
    @SerializedName("id")
    public String id;
    @Expose
    @SerializedName("uid")
    public String uid;
    @Expose
    @SerializedName("gid")
    public String gid;
    @Expose
    @SerializedName("oid")
    public String oid;
    @Expose
    @SerializedName("fid")
    public String fid;
    @Expose
    @SerializedName("content")
    public String content;
    @Expose
    @SerializedName("type")
    public String type;
    @Expose
    @SerializedName("recommendcomment")
    public String recommendcomment;
    @Expose
    @SerializedName("pointno")
    public String pointno;
    @Expose
    @SerializedName("cdate")
    public String cdate;
    /**
     * All fields are String, so Gson stores a numeric JSON value as its text: 4.5 becomes "4.5",
     * and callers must parse it themselves.
     */
    @Expose
    @SerializedName("star")
    public String star;
    @Expose
    @SerializedName("banner")
    public String banner;
    @Expose
    @SerializedName("name")
    public String name;
    @Expose
    @SerializedName("grade")
    public String grade;
    /**
     * Elements are typed Object, so Gson fills them with whatever the JSON holds, such as strings,
     * numbers as Double or objects as maps. writeToParcel succeeds only if each element is a type
     * Parcel.writeValue accepts.
     */
    @Expose
    @SerializedName("medias")
    public List<Object> medias  = null;
    @Expose
    @SerializedName("orderaddress")
    public String orderaddress;

    public static final Creator<Comment> CREATOR = new Creator<Comment>() {
        @Override
        public Comment createFromParcel(Parcel in) {
            Comment instance = new Comment();
            instance.id = (String) in.readValue(String.class.getClassLoader());
            instance.uid = (String) in.readValue(String.class.getClassLoader());
            instance.gid = (String) in.readValue(String.class.getClassLoader());
            instance.oid = (String) in.readValue(String.class.getClassLoader());
            instance.fid = (String) in.readValue(String.class.getClassLoader());
            instance.content = (String) in.readValue(String.class.getClassLoader());
            instance.type = (String) in.readValue(String.class.getClassLoader());
            instance.recommendcomment = (String) in.readValue(String.class.getClassLoader());
            instance.pointno = (String) in.readValue(String.class.getClassLoader());
            instance.cdate = (String) in.readValue(String.class.getClassLoader());
            instance.star = (String) in.readValue(String.class.getClassLoader());
            instance.banner = (String) in.readValue(String.class.getClassLoader());
            instance.name = (String) in.readValue(String.class.getClassLoader());
            instance.grade = (String) in.readValue(String.class.getClassLoader());
            // readList fills an existing list, so it must not be null
            instance.medias = new ArrayList<Object>();
            // Maps come back from the parcel as HashMap, so an element Gson built may change its
            // concrete Map type after a round trip. A null medias is written with a negative
            // length and reads back as an empty list.
            in.readList(instance.medias,Object.class.getClassLoader());
            instance.orderaddress = (String) in.readValue(String.class.getClassLoader());
            return instance;
        }

        @Override
        public Comment[] newArray(int size) {
            return new Comment[size];
        }
    };

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeValue(id);
        dest.writeValue(uid);
        dest.writeValue(gid);
        dest.writeValue(oid);
        dest.writeValue(fid);
        dest.writeValue(content);
        dest.writeValue(type);
        dest.writeValue(recommendcomment);
        dest.writeValue(pointno);
        dest.writeValue(cdate);
        dest.writeValue(star);
        dest.writeValue(banner);
        dest.writeValue(name);
        dest.writeValue(grade);
        // The list must stay between grade and orderaddress to match the read order in
        // createFromParcel.
        dest.writeList(medias);
        dest.writeValue(orderaddress);
    }

    @Override
    public int describeContents() {
        // Zero because no file descriptors are written.
        return 0;
    }
}
