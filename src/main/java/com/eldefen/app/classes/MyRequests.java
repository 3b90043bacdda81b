/*
 * Read-only Gson model of one request row: the fields are filled from short JSON keys and exposed
 * only through getters. A key missing from the JSON leaves a String or array null and an int 0, so
 * a request without stId reads as pending.
 */
package com.eldefen.app.classes;

import com.google.gson.annotations.Expose;
import com.google.gson.annotations.SerializedName;

/**
 * JSON model of one of the user's requests, an item of MiaRichiesta's "r" list.
 */
public class MyRequests {

    @SerializedName("rd")
    @Expose
    private String rd;
    @SerializedName("n")
    @Expose
    private String[] n;
    @SerializedName("d")
    @Expose
    private String d;
    @SerializedName("dal")
    @Expose
    private String dal;
    @SerializedName("al")
    @Expose
    private String al;
    /**
     * Like stId, tp is 0 when its key is missing.
     */
    @SerializedName("tp")
    @Expose
    private int tp;
    @SerializedName("st")
    @Expose
    private String st;
    /**
     * 0 pending, 1 approved, 2 cancelled, 3 refused.
     */
    @SerializedName("stId")
    @Expose
    private int stId;

    public String getRd() {
        return rd;
    }

    public String[] getN() {
        return n;
    }

    public String getD() {
        return d;
    }

    public String getDal() {
        return dal;
    }

    public String getAl() {
        return al;
    }

    public int getTp() {
        return tp;
    }

    public String getSt() {
        return st;
    }

    public int getStId() {
        return stId;
    }
}
