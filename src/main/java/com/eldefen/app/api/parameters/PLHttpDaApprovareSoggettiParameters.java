/*
 * Builds the body for the DaApprovareSoggetti call from ConfigurationAPI, calling Refresh before
 * any value is read.
 */
package com.eldefen.app.api.parameters;

import android.content.Context;

import com.google.gson.annotations.SerializedName;
import com.eldefen.app.api.ConfigurationAPI;

import okhttp3.Request;

public class PLHttpDaApprovareSoggettiParameters {

    @SerializedName("p")
    public String profilo;

    @SerializedName("imp")
    public String impianto;

    @SerializedName("s")
    public String soggetto;


    public PLHttpDaApprovareSoggettiParameters(Context context)  {
        ConfigurationAPI.getInstance(context).Refresh();
        this.impianto = ConfigurationAPI.getInstance(context).impianto;
        this.profilo = ConfigurationAPI.getInstance(context).profilo;
        // Removes every double quote from codice_autorizzazione, so a stored "AB12" goes out as
        // AB12; a null code would throw NullPointerException.
        this.soggetto = ConfigurationAPI.getInstance(context).codice_autorizzazione.replace("\"", "");
     }

    public Request.Builder Builder() {
        return null;
    }
}
