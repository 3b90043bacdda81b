/*
 * Builds a history query with the subject code and the profile from the stored configuration. The
 * Dal and Al fields stay null until a caller sets them.
 */
package com.eldefen.app.classes;

import android.content.Context;

import com.google.gson.annotations.SerializedName;
import com.eldefen.app.api.ConfigurationAPI;

public class RequestStorico extends BaseRequestStorico {

    @SerializedName("Soggetto") public String soggetto;
    @SerializedName("Dal") public String dal;
    @SerializedName("Al") public String al;
    @SerializedName("Profilo") public String profilo;

    public RequestStorico(Context context) {
        super(context);
        // Quote characters are removed from the stored code, as in the other request builders.
        this.soggetto = ConfigurationAPI.getInstance(context).codice_autorizzazione.replace("\"", "");

        // QUI AGGIUNGO IL PROFILO
        this.profilo = ConfigurationAPI.getInstance(context).profilo;
    }
}
