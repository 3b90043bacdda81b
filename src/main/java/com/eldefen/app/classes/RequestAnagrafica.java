/*
 * Builds a request body with the subject code and the last-change id, both read from the stored
 * configuration. The date fields are not set here, so they stay at 0 unless a caller assigns them.
 */
package com.eldefen.app.classes;

import android.content.Context;

import com.google.gson.annotations.SerializedName;
import com.eldefen.app.api.ConfigurationAPI;

public class RequestAnagrafica extends BaseRequest {

    @SerializedName("Soggetto") public String soggetto;
    @SerializedName("IdUltimaModifica") public String ultima_modifica;

    @SerializedName("Anno") public int anno;
    @SerializedName("Mese") public int mese;
    @SerializedName("Giorno") public int giorno;

    public RequestAnagrafica(Context context) {
        super(context);
        this.soggetto = ConfigurationAPI.getInstance(context).codice_autorizzazione.replace("\"", "");
        // String.valueOf renders the stored id as text, whatever its declared type.
        this.ultima_modifica = String.valueOf(ConfigurationAPI.getInstance(context).idultimamodifica);
    }
}
