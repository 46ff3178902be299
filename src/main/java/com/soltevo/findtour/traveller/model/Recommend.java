/*
 * Holds a person's profile as the server sends it: account identifiers and tokens, contact and
 * profile text, ratings and praise counts, money totals, and one nested Comment. Gson fills the
 * fields from their JSON keys. writeToParcel and CREATOR move the same 37 values through a Parcel
 * so the object can ride in an Intent or Bundle. Values are matched to fields only by position, so
 * both methods must list the fields in the same order.
 */
package com.soltevo.findtour.traveller.model;

import android.os.Parcel;
import android.os.Parcelable;

import com.google.gson.annotations.Expose;
import com.google.gson.annotations.SerializedName;

/**
 * 推荐人model.
 */
public class Recommend implements Parcelable {

    /**
     * Every field is a String, including counts and amounts such as price, likesNum and
     * totalBalance. Gson stores a JSON number in them as text, so any arithmetic needs explicit
     * parsing.
     */
    @Expose
    @SerializedName("id")
    public String id;
    /**
     * The tokens are parcelled along with the rest of the profile, so any Intent that carries this
     * object also carries them.
     */
    @Expose
    @SerializedName("token")
    public String token;
    @Expose
    @SerializedName("wxopenid")
    public String wxopenid;
    @Expose
    @SerializedName("weibouid")
    public String weibouid;
    @Expose
    @SerializedName("rytoken")
    public String rytoken;
    @Expose
    @SerializedName("mobile")
    public String mobile;
    @Expose
    @SerializedName("name")
    public String name;
    @Expose
    @SerializedName("sex")
    public String sex;
    @Expose
    @SerializedName("price")
    public String price;
    @Expose
    @SerializedName("experience")
    public String experience;
    @Expose
    @SerializedName("banner")
    public String banner;
    @Expose
    @SerializedName("portrait")
    public String portrait;
    @Expose
    @SerializedName("star")
    public String star;
    @Expose
    @SerializedName("signature")
    public String signature;
    /**
     * The Java name differs from the JSON key likes_num and SerializedName maps the two; the same
     * holds for certPic, certNumber, totalBalance, alipayAccount and lastLogin.
     */
    @Expose
    @SerializedName("likes_num")
    public String likesNum;
    @Expose
    @SerializedName("recommend")
    public String recommend;
    @Expose
    @SerializedName("urrentaddress")
    public String urrentaddress;
    @Expose
    @SerializedName("recommendlanguage")
    public String recommendlanguage;
    @Expose
    @SerializedName("tag")
    public String tag;
    @Expose
    @SerializedName("address")
    public String address;
    @Expose
    @SerializedName("age")
    public String age;
    @Expose
    @SerializedName("cert_pic")
    public String certPic;
    @Expose
    @SerializedName("cert_number")
    public String certNumber;
    @Expose
    @SerializedName("card")
    public String card;
    @Expose
    @SerializedName("level")
    public String level;
    @Expose
    @SerializedName("status")
    public String status;
    @Expose
    @SerializedName("sort")
    public String sort;
    @Expose
    @SerializedName("praise")
    public String praise;
    @Expose
    @SerializedName("praiseno")
    public String praiseno;
    @Expose
    @SerializedName("volume")
    public String volume;
    @Expose
    @SerializedName("income")
    public String income;
    @Expose
    @SerializedName("deposit")
    public String deposit;
    @Expose
    @SerializedName("total_balance")
    public String totalBalance;
    @Expose
    @SerializedName("alipay_account")
    public String alipayAccount;
    @Expose
    @SerializedName("cdate")
    public String cdate;
    @Expose
    @SerializedName("last_login")
    public String lastLogin;
    /**
     * Nested Parcelable that writeToParcel stores with writeValue, which records its class name
     * before its fields so that readValue can find Comment.CREATOR.
     */
    @Expose
    @SerializedName("comment")
    public Comment comment;

    /**
     * Reads exactly 37 values in the order writeToParcel wrote them. Because nearly all are
     * String, a mismatch does not fail but silently shifts values: swapping token and wxopenid in
     * one method would store each in the other's field.
     */
    public static final Creator<Recommend> CREATOR = new Creator<Recommend>() {
        @Override
        public Recommend createFromParcel(Parcel in) {
            Recommend instance = new Recommend();
            // For String values the class loader argument is not used; it matters only for the
            // Comment read at the end.
            instance.id = (String) in.readValue((String.class.getClassLoader()));
            instance.token = (String) in.readValue(String.class.getClassLoader());
            instance.wxopenid = (String) in.readValue(String.class.getClassLoader());
            instance.weibouid = (String) in.readValue(String.class.getClassLoader());
            instance.rytoken = (String) in.readValue(String.class.getClassLoader());
            instance.mobile = (String) in.readValue(String.class.getClassLoader());
            instance.name = (String) in.readValue(String.class.getClassLoader());
            instance.sex = (String) in.readValue(String.class.getClassLoader());
            instance.price = (String) in.readValue(String.class.getClassLoader());
            instance.experience = (String) in.readValue(String.class.getClassLoader());
            instance.banner = (String) in.readValue(String.class.getClassLoader());
            instance.portrait = (String) in.readValue(String.class.getClassLoader());
            instance.star = (String) in.readValue(String.class.getClassLoader());
            instance.signature = (String) in.readValue(String.class.getClassLoader());
            instance.likesNum = (String) in.readValue(String.class.getClassLoader());
            instance.recommend = (String) in.readValue(String.class.getClassLoader());
            instance.urrentaddress = (String) in.readValue(String.class.getClassLoader());
            instance.recommendlanguage = (String) in.readValue(String.class.getClassLoader());
            instance.tag = (String) in.readValue(String.class.getClassLoader());
            instance.address = (String) in.readValue(String.class.getClassLoader());
            instance.age = (String) in.readValue(String.class.getClassLoader());
            instance.certPic = (String) in.readValue(String.class.getClassLoader());
            instance.certNumber = (String) in.readValue(String.class.getClassLoader());
            instance.card = (String) in.readValue(String.class.getClassLoader());
            instance.level = (String) in.readValue(String.class.getClassLoader());
            instance.status = (String) in.readValue(String.class.getClassLoader());
            instance.sort = (String) in.readValue(String.class.getClassLoader());
            instance.praise = (String) in.readValue(String.class.getClassLoader());
            instance.praiseno = (String) in.readValue(String.class.getClassLoader());
            instance.volume = (String) in.readValue(String.class.getClassLoader());
            instance.income = (String) in.readValue(String.class.getClassLoader());
            instance.deposit = (String) in.readValue(String.class.getClassLoader());
            instance.totalBalance = (String) in.readValue(String.class.getClassLoader());
            instance.alipayAccount = (String) in.readValue(String.class.getClassLoader());
            instance.cdate = (String) in.readValue(String.class.getClassLoader());
            instance.lastLogin = (String) in.readValue(String.class.getClassLoader());
            // Comment's own loader is passed so the Parcelable class recorded by writeValue can be
            // resolved. A null comment was written as a null marker and reads back as null.
            instance.comment = (Comment) in.readValue(Comment.class.getClassLoader());
            return instance;
        }

        @Override
        public Recommend[] newArray(int size) {
            return new Recommend[size];
        }
    };

    /**
     * The count and order here define the parcel layout: 36 strings followed by the comment,
     * matching createFromParcel value for value.
     */
    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeValue(id);
        dest.writeValue(token);
        dest.writeValue(wxopenid);
        dest.writeValue(weibouid);
        dest.writeValue(rytoken);
        dest.writeValue(mobile);
        dest.writeValue(name);
        dest.writeValue(sex);
        dest.writeValue(price);
        dest.writeValue(experience);
        dest.writeValue(banner);
        dest.writeValue(portrait);
        dest.writeValue(star);
        dest.writeValue(signature);
        dest.writeValue(likesNum);
        dest.writeValue(recommend);
        dest.writeValue(urrentaddress);
        dest.writeValue(recommendlanguage);
        dest.writeValue(tag);
        dest.writeValue(address);
        dest.writeValue(age);
        dest.writeValue(certPic);
        dest.writeValue(certNumber);
        dest.writeValue(card);
        dest.writeValue(level);
        dest.writeValue(status);
        dest.writeValue(sort);
        dest.writeValue(praise);
        dest.writeValue(praiseno);
        dest.writeValue(volume);
        dest.writeValue(income);
        dest.writeValue(deposit);
        dest.writeValue(totalBalance);
        dest.writeValue(alipayAccount);
        dest.writeValue(cdate);
        dest.writeValue(lastLogin);
        // When comment is not null, its writeToParcel runs nested inside this one and writes its
        // sixteen values before control returns.
        dest.writeValue(comment);
    }

    @Override
    public int describeContents() {
        // Zero because no file descriptors are written, including by the nested Comment.
        return 0;
    }
}
