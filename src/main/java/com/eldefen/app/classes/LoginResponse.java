package com.eldefen.app.classes;

import com.google.gson.annotations.Expose;
import com.google.gson.annotations.SerializedName;

import java.util.List;

/**
 * Gson response holder for the e-mail login (v2/Registrazione/Step1OnlyEmailForTimeMap), with the
 * short keys of LoginProfilo for the same data: the person, the plant, or the list of plants to
 * choose from when the e-mail belongs to several; each value stays null when its key is missing.
 */
public class LoginResponse {

    @SerializedName("n")
    @Expose
    private String nome = null;

    @SerializedName("c")
    @Expose
    private String cognome = null;

    @SerializedName("m")
    @Expose
    private String mail = null;

    @SerializedName("imp")
    @Expose
    private String impianto = null;

    @SerializedName("li")
    @Expose
    private List<LoginImpianto> listaImpianti = null;

    public String getNome() {
        return nome;
    }

    public String getCognome() {
        return cognome;
    }

    public String getMail() {
        return mail;
    }

    public String getImpianto() {
        return impianto;
    }

    public List<LoginImpianto> getListaImpianti() {
        return listaImpianti;
    }

}
