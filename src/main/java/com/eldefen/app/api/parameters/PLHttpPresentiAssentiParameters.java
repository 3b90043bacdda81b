/*
 * Body for PresentiAssenti: identity values from ConfigurationAPI plus the caller's selected uo
 * ids, date-time text and mode, sent under uo, dt and md.
 */
package com.eldefen.app.api.parameters;

import android.content.Context;

import com.google.gson.annotations.SerializedName;
import com.eldefen.app.api.ConfigurationAPI;

import java.util.List;

import okhttp3.Request;

public class PLHttpPresentiAssentiParameters {
    @SerializedName("p")
    public String profilo;

    @SerializedName("imp")
    public String impianto;

    @SerializedName("s")
    public String soggetto;

    @SerializedName("dt")
    public String datetime;

    @SerializedName("md")
    public String modalita;

    @SerializedName("uo")
    public List<String> selectedID;

    public PLHttpPresentiAssentiParameters(Context context, List<String> uo_ids, String datetime, String mode)  {
        ConfigurationAPI.getInstance(context).Refresh();
        // The list reference is kept, not copied, so changes the caller makes before the body is
        // serialized appear in it; a null list is stored as is.
        this.selectedID = uo_ids;
        this.datetime = datetime;
        this.modalita = mode;
        this.impianto = ConfigurationAPI.getInstance(context).impianto;
        this.profilo = ConfigurationAPI.getInstance(context).profilo;
        this.soggetto = ConfigurationAPI.getInstance(context).codice_autorizzazione.replace("\"", "");

    }

    public Request.Builder Builder() {
        return null;
    }
}
