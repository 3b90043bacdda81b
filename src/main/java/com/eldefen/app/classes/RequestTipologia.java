/*
 * Builds a request body with the subject code from the stored configuration, quotes removed. Year,
 * month and day stay at 0 for the caller to set before sending.
 */
package com.eldefen.app.classes;

import android.content.Context;

import com.google.gson.annotations.SerializedName;
import com.eldefen.app.api.ConfigurationAPI;

public class RequestTipologia extends BaseRequest {

    @SerializedName("Soggetto") public String soggetto;
    @SerializedName("Anno") public int anno;
    @SerializedName("Mese") public int mese;
    @SerializedName("Giorno") public int giorno;

    public RequestTipologia(Context context) {
        super(context);
        this.soggetto = ConfigurationAPI.getInstance(context).codice_autorizzazione.replace("\"", "");
    }
}
