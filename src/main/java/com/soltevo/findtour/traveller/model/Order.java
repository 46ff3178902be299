/*
 * Holds one order, filled by Gson from the server or built on the client, and passed between
 * screens as a Parcelable. writeToParcel writes the fourteen fields in a fixed order, and CREATOR
 * reads them back in that order. The traveller and guide go through writeValue, which writes each
 * nested object's class and then calls that object's own writeToParcel; readValue rebuilds it
 * through that class's CREATOR. The setters cover exactly the fields that createOrder in
 * HttpClientRequest reads: user, guide, address, the two dates and numpeple.
 */
package com.soltevo.findtour.traveller.model;

import android.os.Parcel;
import android.os.Parcelable;

import com.google.gson.annotations.Expose;
import com.google.gson.annotations.SerializedName;

/**
 * Order model filled by Gson and passed in Intents as a Parcelable, with its traveller and guide
 * nested. cdate and expire_time are "yyyy-MM-dd HH:mm:ss", fromdate and todate "yyyy-MM-dd".
 */
public class Order implements Parcelable {

    @Expose
    @SerializedName("id")
    public String id;
    @Expose
    @SerializedName("ordernum")
    public String ordernum;
    /**
     * A nested object in the JSON. createOrder reads its id and token, so an order sent to the
     * server needs it set.
     */
    @Expose
    @SerializedName("user")
    public User user;
    /**
     * createOrder reads only this guide's id.
     */
    @Expose
    @SerializedName("guide")
    public Guide guide;
    @Expose
    @SerializedName("status")
    public String status;
    @Expose
    @SerializedName("start_code")
    public String startCode;
    @Expose
    @SerializedName("end_code")
    public String endCode;
    @Expose
    @SerializedName("fromdate")
    public String fromdate;
    @Expose
    @SerializedName("todate")
    public String todate;
    @Expose
    @SerializedName("address")
    public String address;
    @Expose
    @SerializedName("price")
    public String price;
    @Expose
    @SerializedName("cdate")
    public String cdate;
    /**
     * The key is kept exactly as the server spells it; Gson matches keys character for character.
     */
    @Expose
    @SerializedName("numpeple")
    public String numpeple;
    @Expose
    @SerializedName("expire_time")
    public String expireTime;

    public static final Creator<Order> CREATOR = new Creator<Order>() {
        @Override
        public Order createFromParcel(Parcel in) {
            Order instance = new Order();
            // Read in exactly the order writeToParcel writes.
            instance.id = (String) in.readValue(String.class.getClassLoader());
            instance.ordernum = (String) in.readValue(String.class.getClassLoader());
            // User's class loader lets readValue find User.CREATOR by the class name written in
            // the parcel; a null user comes back as null.
            instance.user = (User) in.readValue(User.class.getClassLoader());
            instance.guide = (Guide) in.readValue(Guide.class.getClassLoader());
            instance.status = (String) in.readValue(String.class.getClassLoader());
            instance.startCode = (String) in.readValue(String.class.getClassLoader());
            instance.endCode = (String) in.readValue(String.class.getClassLoader());
            instance.fromdate = (String) in.readValue(String.class.getClassLoader());
            instance.todate = (String) in.readValue(String.class.getClassLoader());
            instance.address = (String) in.readValue(String.class.getClassLoader());
            instance.price = (String) in.readValue(String.class.getClassLoader());
            instance.cdate = (String) in.readValue(String.class.getClassLoader());
            instance.numpeple = (String) in.readValue(String.class.getClassLoader());
            instance.expireTime = (String) in.readValue(String.class.getClassLoader());
            return instance;
        }

        @Override
        public Order[] newArray(int size) {
            return new Order[size];
        }
    };

    public String getId() {
        return id;
    }

    public String getOrdernum() {
        return ordernum;
    }

    public User getUser() {
        return user;
    }

    /**
     * Set when the order is built on the client before createOrder, because that call dereferences
     * both user and guide.
     */
    public void setUser(User user) {
        this.user = user;
    }

    public Guide getGuide() {
        return guide;
    }

    public void setGuide(Guide guide) {
        this.guide = guide;
    }

    public String getStatus() {
        return status;
    }

    public String getStartCode() {
        return startCode;
    }

    public String getEndCode() {
        return endCode;
    }

    public String getFromdate() {
        return fromdate;
    }

    public void setFromdate(String fromdate) {
        this.fromdate = fromdate;
    }

    public String getTodate() {
        return todate;
    }

    public void setTodate(String todate) {
        this.todate = todate;
    }

    public String getAddress() {
        return address;
    }

    public void setAddress(String address) {
        this.address = address;
    }

    public String getPrice() {
        return price;
    }

    public String getCdate() {
        return cdate;
    }

    public String getNumpeple() {
        return numpeple;
    }

    public void setNumpeple(String numpeple) {
        this.numpeple = numpeple;
    }

    public String getExpireTime() {
        return expireTime;
    }

    /**
     * The write order here is the read order in CREATOR.
     */
    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeValue(id);
        dest.writeValue(ordernum);
        // The nested User is written whole, tokens included, inside this parcel.
        dest.writeValue(user);
        dest.writeValue(guide);
        dest.writeValue(status);
        dest.writeValue(startCode);
        dest.writeValue(endCode);
        dest.writeValue(fromdate);
        dest.writeValue(todate);
        dest.writeValue(address);
        dest.writeValue(price);
        dest.writeValue(cdate);
        dest.writeValue(numpeple);
        dest.writeValue(expireTime);
    }

    @Override
    public int describeContents() {
        // 0 because neither this order nor its nested objects write file descriptors.
        return 0;
    }
}
