/*
 * Gson model whose JSON key s holds a list of SoggettoDaApprovare; the list stays null when the
 * key is absent.
 */
package com.eldefen.app.classes;

import com.google.gson.annotations.Expose;
import com.google.gson.annotations.SerializedName;

import java.util.List;

public class ListaSoggettiDaApprovare {

    @SerializedName("s")
    @Expose
    private List<SoggettoDaApprovare> s = null;

    public List<SoggettoDaApprovare> getS() {
        return s;
    }

    public void setS(List<SoggettoDaApprovare> s) {
        this.s = s;
    }

}
