/*
 * Gson model with two string fields bound to JSON keys c and rs; each stays null until set or
 * present in parsed JSON.
 */
package com.eldefen.app.classes;

import com.google.gson.annotations.Expose;
import com.google.gson.annotations.SerializedName;

public class LoginImpianto {

    @SerializedName("c")
    @Expose
    private String c = null;

    @SerializedName("rs")
    @Expose
    private String rs = null;

    public String getC() {
        return c;
    }

    public void setC(String c) {
        this.c = c;
    }

    public String getRs() {
        return rs;
    }

    public void setRs(String rs) {
        this.rs = rs;
    }

}
