/*
 * Body for MyRichieste: impianto, profilo and soggetto read from ConfigurationAPI right after
 * Refresh, with no other input.
 */
package com.eldefen.app.api.parameters;

import android.content.Context;

import com.google.gson.annotations.SerializedName;
import com.eldefen.app.api.ConfigurationAPI;

import okhttp3.Request;

public class PLHttpGetRichiesteParameters {
    @SerializedName("imp")
    public String impianto;

    @SerializedName("p")
    public String profilo;

    @SerializedName("s")
    public String soggetto;

    public PLHttpGetRichiesteParameters(Context context) {
        ConfigurationAPI.getInstance(context).Refresh();
        this.impianto = ConfigurationAPI.getInstance(context).impianto;
        this.profilo = ConfigurationAPI.getInstance(context).profilo;
        // Double quotes are stripped from the authorization code; if the code is null, this
        // constructor throws NullPointerException.
        this.soggetto = ConfigurationAPI.getInstance(context).codice_autorizzazione.replace("\"", "");
    }

    public Request.Builder Builder() {
        return null;
    }

}
