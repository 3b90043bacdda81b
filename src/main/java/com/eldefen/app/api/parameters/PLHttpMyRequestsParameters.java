/*
 * Body for GetShowMyRichieste: the three ConfigurationAPI identity values plus two caller strings
 * sent under the keys dd and da.
 */
package com.eldefen.app.api.parameters;

import android.content.Context;

import com.google.gson.annotations.SerializedName;
import com.eldefen.app.api.ConfigurationAPI;

import okhttp3.Request;

public class PLHttpMyRequestsParameters {
    @SerializedName("p")
    public String profilo;

    @SerializedName("imp")
    public String impianto;

    @SerializedName("s")
    public String soggetto;

    @SerializedName("da")
    public String da;

    @SerializedName("dd")
    public String dd;

    /**
     * The arguments come as dd, then da, and each is assigned to the field of the same name, so a
     * caller who swaps them swaps the JSON values; neither is validated.
     */
    public PLHttpMyRequestsParameters(Context context, String dd, String da)  {
        ConfigurationAPI.getInstance(context).Refresh();
        this.impianto = ConfigurationAPI.getInstance(context).impianto;
        this.profilo = ConfigurationAPI.getInstance(context).profilo;
        this.soggetto = ConfigurationAPI.getInstance(context).codice_autorizzazione.replace("\"", "");
        this.da= da;
        this.dd=dd;
    }

    public Request.Builder Builder() {
        return null;
    }
}
