/*
 * Gson model whose JSON key r holds a list of MyRequests; the list is null until set or parsed.
 */
package com.eldefen.app.classes;

import com.google.gson.annotations.Expose;
import com.google.gson.annotations.SerializedName;

import java.util.List;

public class MiaRichiesta {

    @SerializedName("r")
    @Expose
    private List<MyRequests> r = null;

    public List<MyRequests> getR() {
        return r;
    }

    public void setR(List<MyRequests> r) {
        this.r = r;
    }

}
