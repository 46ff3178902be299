/*
 * Holds the traveller as Gson fills it from the server and carries it between screens as a
 * Parcelable. CREATOR reads the ten string fields back in the order writeToParcel writes them. id
 * and token go out as "uid" and "token" in editUser, and through a nested User in createOrder. The
 * five setters cover exactly the profile fields that editUser sends besides id and token.
 */
package com.soltevo.findtour.traveller.model;

import android.os.Parcel;
import android.os.Parcelable;

import com.google.gson.annotations.Expose;
import com.google.gson.annotations.SerializedName;

/**
 * Traveller model filled by Gson and passed in Intents as a Parcelable. The server sends every
 * field as a string, "" when empty, so the screens may call isEmpty() on them.
 */
public class User implements Parcelable {

    @Expose
    @SerializedName("id")
    public String id;
    @Expose
    @SerializedName("token")
    public String token;
    @Expose
    @SerializedName("rytoken")
    public String rytoken;
    @Expose
    @SerializedName("name")
    public String name;
    @Expose
    @SerializedName("sex")
    public String sex;
    @Expose
    @SerializedName("age")
    public String age;
    @Expose
    @SerializedName("mobile")
    public String mobile;
    @Expose
    @SerializedName("signature")
    public String signature;
    @Expose
    @SerializedName("portrait")
    public String portrait;
    @Expose
    @SerializedName("banner")
    public String banner;

    /**
     * Must stay public, static and named CREATOR for Android to unparcel a User, including one
     * nested in an Order.
     */
    public static final Creator<User> CREATOR = new Creator<User>() {
        @Override
        public User createFromParcel(Parcel in) {
            // Any field not read below stays null.
            User instance = new User();
            // Read in exactly the order writeToParcel writes.
            instance.id = (String) in.readValue(String.class.getClassLoader());
            instance.token = (String) in.readValue(String.class.getClassLoader());
            // readValue honours the type tag written by writeValue, so a null rytoken, or any
            // other null field, survives the round trip.
            instance.rytoken = (String) in.readValue(String.class.getClassLoader());
            instance.name = (String) in.readValue(String.class.getClassLoader());
            instance.sex = (String) in.readValue(String.class.getClassLoader());
            instance.age = (String) in.readValue(String.class.getClassLoader());
            instance.mobile = (String) in.readValue(String.class.getClassLoader());
            instance.signature = (String) in.readValue(String.class.getClassLoader());
            instance.portrait = (String) in.readValue(String.class.getClassLoader());
            instance.banner = (String) in.readValue(String.class.getClassLoader());
            return instance;
        }

        @Override
        public User[] newArray(int size) {
            return new User[size];
        }
    };

    public String getId() {
        return id;
    }

    public String getToken() {
        return token;
    }

    public String getRytoken() {
        return rytoken;
    }

    public String getName() {
        return name;
    }

    /**
     * Changes only this object; nothing reaches the server until editUser posts it.
     */
    public void setName(String name) {
        this.name = name;
    }

    public String getSex() {
        return sex;
    }

    public void setSex(String sex) {
        this.sex = sex;
    }

    public String getAge() {
        return age;
    }

    public void setAge(String age) {
        this.age = age;
    }

    public String getMobile() {
        return mobile;
    }

    public void setMobile(String mobile) {
        this.mobile = mobile;
    }

    public String getSignature() {
        return signature;
    }

    public void setSignature(String signature) {
        this.signature = signature;
    }

    public String getPortrait() {
        return portrait;
    }

    public String getBanner() {
        return banner;
    }

    /**
     * The write order here is the read order in CREATOR.
     */
    @Override
    public void writeToParcel(Parcel dest, int flags) {
        // A new field needs a write here and a read at the same position in CREATOR. When a User
        // is nested in an Order, a mismatch also shifts every Order field read after it, from
        // guide onwards.
        dest.writeValue(id);
        dest.writeValue(token);
        dest.writeValue(rytoken);
        dest.writeValue(name);
        dest.writeValue(sex);
        dest.writeValue(age);
        dest.writeValue(mobile);
        dest.writeValue(signature);
        dest.writeValue(portrait);
        dest.writeValue(banner);
    }

    @Override
    public int describeContents() {
        // 0 because the parcel holds only strings, no file descriptors.
        return 0;
    }
}
