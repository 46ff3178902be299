/*
 * Holds a single code string from a JSON response and lets it travel inside an Intent or Bundle as
 * a Parcelable, with writeToParcel and CREATOR mirroring each other over one value.
 */
package com.soltevo.findtour.traveller.model;

import android.os.Parcel;
import android.os.Parcelable;

import com.google.gson.annotations.Expose;
import com.google.gson.annotations.SerializedName;

public class Code implements Parcelable {

    @Expose
    @SerializedName("code")
    public String code;

    public static final Creator<Code> CREATOR = new Creator<Code>() {
        @Override
        public Code createFromParcel(Parcel in) {
            Code instance = new Code();
            // readValue restores whatever writeValue stored, so a null code comes back as null.
            instance.code = (String) in.readValue(String.class.getClassLoader());
            return instance;
        }

        @Override
        public Code[] newArray(int size) {
            return new Code[size];
        }
    };

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeValue(code);
    }

    @Override
    public int describeContents() {
        return 0;
    }
}
