/*
 * Holds one saved entry with start and end times, a numeric type and a direction, which Gson
 * writes under one-letter keys. The constructor stores the values as given, except the direction,
 * which it maps to a short code.
 */
package com.eldefen.app.classes;

import com.google.gson.annotations.SerializedName;

public class RequestSaveValori {

    @SerializedName("d")
    public String DalleHhmm;
    @SerializedName("a")
    public String AlleHhmm;
    @SerializedName("t")
    public int TipologiaPerDurata;
    @SerializedName("v")
    public String VersoPerTimbratura;

    public RequestSaveValori(String DalleHhmm, String AlleHhmm, int TipologiaPerDurata, String VersoPerTimbratura) {
        this.DalleHhmm = DalleHhmm;
        this.AlleHhmm = AlleHhmm;
        this.TipologiaPerDurata = TipologiaPerDurata;

        // "ENTRATA" becomes "E", "USCITA" becomes "U", and any other text becomes an empty string;
        // the match is case-sensitive, and a null argument throws NullPointerException from the
        // string switch.
        switch(VersoPerTimbratura) {
            case "ENTRATA":
                this.VersoPerTimbratura = "E";
                break;
            case "USCITA":
                this.VersoPerTimbratura = "U";
                break;
            default:
                this.VersoPerTimbratura = "";
                break;
        }
    }
}
