/*
 * Holds one guide as Gson fills it from the server's JSON and carries it between screens as a
 * Parcelable. Parceling is the only logic: writeToParcel writes the seventeen string fields one by
 * one, and CREATOR reads them back into a fresh Guide in the same order. The position of each
 * value in the parcel is therefore its only label. Order nests a Guide and parcels it through
 * these same two methods.
 */
package com.soltevo.findtour.traveller.model;

import android.os.Parcel;
import android.os.Parcelable;

import com.google.gson.annotations.Expose;
import com.google.gson.annotations.SerializedName;

/**
 * Guide model filled by Gson and passed in Intents as a Parcelable. Every field is a string
 * ("" when empty); price is the daily price. token is the guide's IM id.
 */
public class Guide implements Parcelable {

    @Expose
    @SerializedName("id")
    public String id;
    @Expose
    @SerializedName("token")
    public String token;
    @Expose
    @SerializedName("name")
    public String name;
    @Expose
    @SerializedName("portrait")
    public String portrait;
    @Expose
    @SerializedName("banner")
    public String banner;
    @Expose
    @SerializedName("volume")
    public String volume;
    @Expose
    @SerializedName("experience")
    public String experience;
    @Expose
    @SerializedName("praise")
    public String praise;
    @Expose
    @SerializedName("praiseno")
    public String praiseno;
    /**
     * The key must match the server's JSON key character for character; Gson leaves the field null
     * when the key is absent.
     */
    @Expose
    @SerializedName("urrentaddress")
    public String urrentaddress;
    @Expose
    @SerializedName("price")
    public String price;
    @Expose
    @SerializedName("recommendlanguage")
    public String recommendlanguage;
    @Expose
    @SerializedName("signature")
    public String signature;
    @Expose
    @SerializedName("mobile")
    public String mobile;
    /**
     * SerializedName maps the JSON key cert_pic onto the Java name certPic, so renaming the field
     * is harmless but changing the annotation is not.
     */
    @Expose
    @SerializedName("cert_pic")
    public String certPic;
    @Expose
    @SerializedName("tag")
    public String tag;
    @Expose
    @SerializedName("age")
    public String age;

    /**
     * Android looks this field up by the name CREATOR when unparceling, so it must stay public,
     * static and named so.
     */
    public static final Creator<Guide> CREATOR = new Creator<Guide>() {
        @Override
        public Guide createFromParcel(Parcel in) {
            // Starts from the no-argument constructor, so any field left out of the reads below
            // stays null.
            Guide instance = new Guide();
            // Read in exactly the order writeToParcel writes.
            instance.id = (String) in.readValue(String.class.getClassLoader());
            // readValue reads the type tag that writeValue put before each value, so a null field
            // comes back as null instead of failing.
            instance.token = (String) in.readValue(String.class.getClassLoader());
            instance.name = (String) in.readValue(String.class.getClassLoader());
            instance.portrait = (String) in.readValue(String.class.getClassLoader());
            instance.banner = (String) in.readValue(String.class.getClassLoader());
            instance.volume = (String) in.readValue(String.class.getClassLoader());
            instance.experience = (String) in.readValue(String.class.getClassLoader());
            instance.praise = (String) in.readValue(String.class.getClassLoader());
            instance.praiseno = (String) in.readValue(String.class.getClassLoader());
            instance.urrentaddress = (String) in.readValue(String.class.getClassLoader());
            instance.price = (String) in.readValue(String.class.getClassLoader());
            instance.recommendlanguage = (String) in.readValue(String.class.getClassLoader());
            instance.signature = (String) in.readValue(String.class.getClassLoader());
            instance.mobile = (String) in.readValue(String.class.getClassLoader());
            instance.certPic = (String) in.readValue(String.class.getClassLoader());
            instance.tag = (String) in.readValue(String.class.getClassLoader());
            instance.age = (String) in.readValue(String.class.getClassLoader());
            return instance;
        }

        @Override
        public Guide[] newArray(int size) {
            return new Guide[size];
        }
    };

    public String getId() {
        return id;
    }

    public String getToken() {
        return token;
    }

    public String getName() {
        return name;
    }

    public String getPortrait() {
        return portrait;
    }

    public String getBanner() {
        return banner;
    }

    public String getVolume() {
        return volume;
    }

    public String getExperience() {
        return experience;
    }

    public String getPraise() {
        return praise;
    }

    public String getPraiseno() {
        return praiseno;
    }

    public String getUrrentaddress() {
        return urrentaddress;
    }

    public String getPrice() {
        return price;
    }

    public String getRecommendlanguage() {
        return recommendlanguage;
    }

    public String getSignature() {
        return signature;
    }

    public String getMobile() {
        return mobile;
    }

    public String getCertPic() {
        return certPic;
    }

    public String getTag() {
        return tag;
    }

    public String getAge() {
        return age;
    }

    /**
     * The write order here is the read order in CREATOR.
     */
    @Override
    public void writeToParcel(Parcel dest, int flags) {
        // Adding a field means a write here and a read at the same position in CREATOR. Writing a
        // new field second but reading it last would put its value into token and shift each later
        // field by one.
        dest.writeValue(id);
        dest.writeValue(token);
        dest.writeValue(name);
        dest.writeValue(portrait);
        dest.writeValue(banner);
        dest.writeValue(volume);
        dest.writeValue(experience);
        dest.writeValue(praise);
        dest.writeValue(praiseno);
        dest.writeValue(urrentaddress);
        dest.writeValue(price);
        dest.writeValue(recommendlanguage);
        dest.writeValue(signature);
        dest.writeValue(mobile);
        dest.writeValue(certPic);
        dest.writeValue(tag);
        dest.writeValue(age);
    }

    @Override
    public int describeContents() {
        // 0 because the parcel carries only strings, no file descriptors.
        return 0;
    }
}
