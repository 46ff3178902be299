package com.soltevo.common.model;

import com.google.gson.annotations.Expose;
import com.google.gson.annotations.SerializedName;

/**
 * The JSON envelope of every server reply: {"code":1,"msg":"...","rs":...}.
 */
public class BaseModel {

    /**
     * code 1 is success (ResponseConstant.SUCESS); any other code is a failure explained by msg.
     * Used raw (rs then a Gson tree) when only the code matters.
     */
    public static class Base<T> {
        @Expose
        @SerializedName("code")
        private int code;
        @Expose
        @SerializedName("msg")
        private String msg;
        @Expose
        @SerializedName("rs")
        private T rs;

        public int getCode() {
            return code;
        }

        public String getMsg() {
            return msg;
        }

        public T getRs() {
            return rs;
        }
    }
}
