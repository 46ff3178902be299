package com.soltevo.findtour.traveller.model;

import com.google.gson.annotations.Expose;
import com.google.gson.annotations.SerializedName;

/**
 * WeChat pre-pay info of an order, handed to the WeChat SDK as a PayReq. "package" is a Java
 * keyword, hence the field name packageValue.
 */
public class Pay {

    @Expose
    @SerializedName("appid")
    public String appid;
    @Expose
    @SerializedName("partnerid")
    public String partnerid;
    @Expose
    @SerializedName("prepayid")
    public String prepayid;
    @Expose
    @SerializedName("package")
    public String packageValue;
    @Expose
    @SerializedName("noncestr")
    public String noncestr;
    @Expose
    @SerializedName("timestamp")
    public String timestamp;
    @Expose
    @SerializedName("sign")
    public String sign;

    public String getAppid() {
        return appid;
    }

    public String getPartnerid() {
        return partnerid;
    }

    public String getPrepayid() {
        return prepayid;
    }

    public String getPackage() {
        return packageValue;
    }

    public String getNoncestr() {
        return noncestr;
    }

    public String getTimestamp() {
        return timestamp;
    }

    public String getSign() {
        return sign;
    }
}
