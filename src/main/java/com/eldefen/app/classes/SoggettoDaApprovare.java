package com.eldefen.app.classes;

import com.google.gson.annotations.Expose;
import com.google.gson.annotations.SerializedName;

import java.util.ArrayList;
import java.util.List;

/**
 * JSON model of one person whose requests wait for this approver, an item of
 * ListaSoggettiDaApprovare's "s" list.
 */
public class SoggettoDaApprovare {

    @SerializedName("sn")
    @Expose
    private String sn;
    /**
     * Stays an empty list when "r" is missing from the JSON.
     */
    @SerializedName("r")
    @Expose
    private List<RichiestaDaApprovare> r = new ArrayList<>();

    public String getSn() {
        return sn;
    }

    public List<RichiestaDaApprovare> getR() {
        return r;
    }
}
