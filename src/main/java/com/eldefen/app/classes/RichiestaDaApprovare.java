/*
 * Holds one entry that Gson maps from the JSON keys named in each annotation, exposed through
 * getters and setters that store and return values unchanged. Object fields such as the Integer tp
 * and the String array rnd stay null when their key is missing, while the three boolean flags fall
 * back to false. The getters return the stored references, so a caller that changes the returned
 * array changes this object's array too.
 */
package com.eldefen.app.classes;

import com.google.gson.annotations.Expose;
import com.google.gson.annotations.SerializedName;

public class RichiestaDaApprovare {

    @SerializedName("rid")
    @Expose
    private String rid;
    /**
     * Boxed Integer, so a missing or JSON null "tp" gives null, and unboxing that into an int
     * throws NullPointerException.
     */
    @SerializedName("tp")
    @Expose
    private Integer tp;
    @SerializedName("rc")
    @Expose
    private String rc;
    @SerializedName("rd")
    @Expose
    private String rd;
    @SerializedName("rtm")
    @Expose
    private String rtm;
    @SerializedName("dal")
    @Expose
    private String dal;
    @SerializedName("al")
    @Expose
    private String al;
    @SerializedName("d")
    @Expose
    private String d;
    @SerializedName("st")
    @Expose
    private String st;
    /**
     * Stays null when "rnd" is absent; an empty JSON array gives a zero-length array instead.
     */
    @SerializedName("rnd")
    @Expose
    private String[] rnd;
    @SerializedName("isa")
    @Expose
    private boolean isa;
    @SerializedName("isnro")
    @Expose
    private boolean isnro;
    @SerializedName("isbo")
    @Expose
    private boolean isbo;


    public String getRid() {
        return rid;
    }

    public void setRid(String rid) {
        this.rid = rid;
    }

    public Integer getTp() {
        return tp;
    }

    public void setTp(Integer tp) {
        this.tp = tp;
    }

    public String getRc() {
        return rc;
    }

    public void setRc(String rc) {
        this.rc = rc;
    }

    public String getRd() {
        return rd;
    }

    public void setRd(String rd) {
        this.rd = rd;
    }

    public String getRtm() {
        return rtm;
    }

    public void setRtm(String rtm) {
        this.rtm = rtm;
    }

    public String getDal() {
        return dal;
    }

    public void setDal(String dal) {
        this.dal = dal;
    }

    public String getAl() {
        return al;
    }

    public void setAl(String al) {
        this.al = al;
    }

    public String getD() {
        return d;
    }

    public void setD(String d) {
        this.d = d;
    }

    public String getSt() {
        return st;
    }

    public void setSt(String st) {
        this.st = st;
    }

    public String[] getRnd() {
        return rnd;
    }

    public void setRnd(String[] rnd) {
        this.rnd = rnd;
    }

    /**
     * These boolean getters use the field name itself, e.g. isa() for the "isa" key, with no extra
     * "is" prefix.
     */
    public boolean isa() {
        return isa;
    }

    public void setIsa(boolean isa) {
        this.isa = isa;
    }

    public boolean isnro() {
        return isnro;
    }

    public void setIsnro(boolean isnro) {
        this.isnro = isnro;
    }

    public boolean isbo() {
        return isbo;
    }

    public void setIsbo(boolean isbo) {
        this.isbo = isbo;
    }
}
