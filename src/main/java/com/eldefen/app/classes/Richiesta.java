/*
 * Wraps the list of RichiestaDettaglio entries that Gson reads from the "r" key; the list stays
 * null when that key is absent.
 */
package com.eldefen.app.classes;

import com.google.gson.annotations.Expose;
import com.google.gson.annotations.SerializedName;

import java.util.List;

public class Richiesta {

    @SerializedName("r")
    @Expose
    private List<RichiestaDettaglio> r = null;

    public List<RichiestaDettaglio> getR() {
        return r;
    }

    public void setR(List<RichiestaDettaglio> r) {
        this.r = r;
    }

}
