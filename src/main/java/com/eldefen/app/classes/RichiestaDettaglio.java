/*
 * Holds one detail entry read from JSON by Gson, each field bound to the key in its annotation and
 * exposed through getters and setters that store and return values unchanged. Every field has an
 * object type, including Boolean and Integer, so any key absent from the JSON leaves its field
 * null rather than false or 0. Richiesta holds a list of these entries under its "r" key.
 */
package com.eldefen.app.classes;

import com.google.gson.annotations.Expose;
import com.google.gson.annotations.SerializedName;

import java.util.List;

public class RichiestaDettaglio {

    @SerializedName("id")
    @Expose
    private String id;
    @SerializedName("c")
    @Expose
    private String c;
    @SerializedName("d")
    @Expose
    private String d;
    /**
     * Boxed Boolean: a caller testing it directly in a condition unboxes it, which throws
     * NullPointerException when the key was missing.
     */
    @SerializedName("no")
    @Expose
    private Boolean no;
    @SerializedName("tp")
    @Expose
    private Integer tp;
    @SerializedName("ids")
    @Expose
    private String ids;
    @SerializedName("ida")
    @Expose
    private String ida;
    @SerializedName("cl")
    @Expose
    private String cl;
    @SerializedName("dvd")
    @Expose
    private String dvd;
    @SerializedName("tdvd")
    @Expose
    private Integer tdvd;
    @SerializedName("ivd")
    @Expose
    private String ivd;
    @SerializedName("fvd")
    @Expose
    private String fvd;
    /**
     * Both Integer lists start null and are replaced by whatever list Gson builds; an empty JSON
     * array yields an empty list, not null.
     */
    @SerializedName("lmc")
    @Expose
    private List<Integer> lmc = null;
    @SerializedName("ltd")
    @Expose
    private List<Integer> ltd = null;
    /**
     * These Integer values are null when missing; compare them with equals after a null check,
     * because == on Integer compares references, which differ for values outside the small cached
     * range of -128 to 127, e.g. two separate 1000 values.
     */
    @SerializedName("dmingg")
    @Expose
    private Integer dmingg;
    @SerializedName("dmaxgg")
    @Expose
    private Integer dmaxgg;
    @SerializedName("tmin")
    @Expose
    private Integer tmin;
    @SerializedName("tmax")
    @Expose
    private Integer tmax;
    @SerializedName("tsuc")
    @Expose
    private Integer tsuc;

    public String getId() {
        return id;
    }

    public void setId(String id) {
        this.id = id;
    }

    public Integer getTp() {
        return tp;
    }

    public void setTp(Integer tp) {
        this.tp = tp;
    }

    public String getC() {
        return c;
    }

    public void setC(String c) {
        this.c = c;
    }

    public String getD() {
        return d;
    }

    public void setD(String d) {
        this.d = d;
    }

    public String getIds() {
        return ids;
    }

    public void setIds(String ids) {
        this.ids = ids;
    }

    public String getIda() {
        return ida;
    }

    public void setIda(String ida) {
        this.ida = ida;
    }

    public String getCl() {
        return cl;
    }

    public void setCl(String cl) {
        this.cl = cl;
    }

    public String getDvd() {
        return dvd;
    }

    public void setDvd(String dvd) {
        this.dvd = dvd;
    }

    public Integer getTdvd() {
        return tdvd;
    }

    public void setTdvd(Integer tdvd) {
        this.tdvd = tdvd;
    }

    public String getIvd() {
        return ivd;
    }

    public void setIvd(String ivd) {
        this.ivd = ivd;
    }

    public String getFvd() {
        return fvd;
    }

    public void setFvd(String fvd) {
        this.fvd = fvd;
    }

    /**
     * Returns the stored list itself, so additions or removals made by the caller show up in this
     * object.
     */
    public List<Integer> getLmc() {
        return lmc;
    }

    public void setLmc(List<Integer> lmc) {
        this.lmc = lmc;
    }

    public List<Integer> getLtd() {
        return ltd;
    }

    public void setLtd(List<Integer> ltd) {
        this.ltd = ltd;
    }

    public Integer getDmingg() {
        return dmingg;
    }

    public void setDmingg(Integer dmingg) {
        this.dmingg = dmingg;
    }

    public Integer getDmaxgg() {
        return dmaxgg;
    }

    public void setDmaxgg(Integer dmaxgg) {
        this.dmaxgg = dmaxgg;
    }

    public Integer getTmin() {
        return tmin;
    }

    public void setTmin(Integer tmin) {
        this.tmin = tmin;
    }

    public Integer getTmax() {
        return tmax;
    }

    public void setTmax(Integer tmax) {
        this.tmax = tmax;
    }

    public Integer getTsuc() {
        return tsuc;
    }

    public void setTsuc(Integer tsuc) {
        this.tsuc = tsuc;
    }

    public Boolean getNo() {
        return no;
    }

    public void setNo(Boolean no) {
        this.no = no;
    }
}
