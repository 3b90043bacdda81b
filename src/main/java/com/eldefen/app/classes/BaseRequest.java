/*
 * Builds the shared JSON body of outgoing requests: the Gson annotations give each field its key,
 * the language comes from the device locale, and the other values are copied once, at
 * construction, from the ConfigurationAPI singleton.
 */
package com.eldefen.app.classes;

import android.content.Context;

import com.google.gson.annotations.SerializedName;
import com.eldefen.app.api.ConfigurationAPI;

import java.util.Locale;

public class BaseRequest {

    @SerializedName("Lingua")
    public String lingua = Locale.getDefault().toString().replace("_","-");

    @SerializedName("Impianto")
    public String impianto;

    @SerializedName("Email")
    public String email;

    @SerializedName("Codice")
    public String codice;

    @SerializedName("Profilo")
    public String profilo;

    @SerializedName("Soggetto")
    public String soggetto;

    public BaseRequest(Context thisContext) {

        this.impianto = ConfigurationAPI.getInstance(thisContext).impianto;
        this.email = ConfigurationAPI.getInstance(thisContext).email;
        this.codice = ConfigurationAPI.getInstance(thisContext).codice_email;
        this.profilo = ConfigurationAPI.getInstance(thisContext).profilo;
        // Double quotes are removed, so a stored value "7" with its quotes is sent as 7.
        this.soggetto = ConfigurationAPI.getInstance(thisContext).codice_autorizzazione.replace("\"","");

    }

}
