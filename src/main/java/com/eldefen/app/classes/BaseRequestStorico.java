/*
 * Holds a smaller request body than BaseRequest: the language from the device locale, plus
 * installation, email and code copied once from ConfigurationAPI at construction.
 */
package com.eldefen.app.classes;

import android.content.Context;

import com.google.gson.annotations.SerializedName;
import com.eldefen.app.api.ConfigurationAPI;

import java.util.Locale;

public class BaseRequestStorico {

    @SerializedName("Lingua")
    public String lingua = Locale.getDefault().toString().replace("_","-");

    @SerializedName("Installazione")
    public String installazione;

    @SerializedName("Email")
    public String email;

    @SerializedName("Codice")
    public String codice;

    public BaseRequestStorico(Context thisContext) {

        this.lingua = Locale.getDefault().toString().replace("_","-");
        // The impianto setting is sent under the JSON key Installazione.
        this.installazione = ConfigurationAPI.getInstance(thisContext).impianto;
        this.email = ConfigurationAPI.getInstance(thisContext).email;
        this.codice = ConfigurationAPI.getInstance(thisContext).codice_email;

    }

}
