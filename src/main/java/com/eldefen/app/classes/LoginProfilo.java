/*
 * Gson model for a JSON object with ten string fields. Each field is bound by @SerializedName to a
 * key equal to its field name and marked @Expose, so it is kept when Gson is set to honour only
 * exposed fields. Every field starts null and stays null when its key is missing from the input.
 * The getters and setters only read and write the matching field, with no conversion or checks, so
 * each value keeps exactly the text the JSON carried or the caller set.
 */
package com.eldefen.app.classes;

import com.google.gson.annotations.Expose;
import com.google.gson.annotations.SerializedName;

public class LoginProfilo {

    @SerializedName("m")
    @Expose
    private String m = null;

    @SerializedName("imp")
    @Expose
    private String imp = null;

    @SerializedName("c")
    @Expose
    private String c = null;

    @SerializedName("n")
    @Expose
    private String n = null;

    @SerializedName("rfp")
    @Expose
    private String rfp = null;

    @SerializedName("rfs")
    @Expose
    private String rfs = null;

    @SerializedName("avt")
    @Expose
    private String avt = null;

    @SerializedName("tzi")
    @Expose
    private String tzi = null;

    @SerializedName("tzp")
    @Expose
    private String tzp = null;

    @SerializedName("att")
    @Expose
    private String att = null;

    public String getM() {
        return m;
    }

    public void setM(String m) {
        this.m = m;
    }

    public String getImp() {
        return imp;
    }

    public void setImp(String imp) {
        this.imp = imp;
    }

    public String getC() {
        return c;
    }

    public void setC(String c) {
        this.c = c;
    }

    public String getN() {
        return n;
    }

    public void setN(String n) {
        this.n = n;
    }

    public String getRfp() {
        return rfp;
    }

    public void setRfp(String rfp) {
        this.rfp = rfp;
    }

    public String getRfs() {
        return rfs;
    }

    public void setRfs(String rfs) {
        this.rfs = rfs;
    }

    public String getAvt() {
        return avt;
    }

    public void setAvt(String avt) {
        this.avt = avt;
    }

    public String getTzi() {
        return tzi;
    }

    public void setTzi(String tzi) {
        this.tzi = tzi;
    }

    public String getTzp() {
        return tzp;
    }

    public void setTzp(String tzp) {
        this.tzp = tzp;
    }

    public String getAtt() {
        return att;
    }

    public void setAtt(String att) {
        this.att = att;
    }

}
