/*
 * Body shared by the four approval operations: identity values from ConfigurationAPI plus the
 * request id, request type and note given by the caller.
 */
package com.eldefen.app.api.parameters;

import android.content.Context;

import com.google.gson.annotations.SerializedName;
import com.eldefen.app.api.ConfigurationAPI;

import okhttp3.Request;

public class PLHttpSaveApprovazioniParameters {

    @SerializedName("imp")
    public String impianto;

    @SerializedName("p")
    public String profilo;

    @SerializedName("s")
    public String soggetto;

    @SerializedName("rtp")
    public int TipoRichiesta;

    @SerializedName("rid")
    public String IdRichiesta;

    @SerializedName("n")
    public String Nota;

    public PLHttpSaveApprovazioniParameters(Context context, String idRichiesta, int tipoRichiesta, String nota) {
        ConfigurationAPI.getInstance(context).Refresh();
        this.impianto = ConfigurationAPI.getInstance(context).impianto;
        this.profilo = ConfigurationAPI.getInstance(context).profilo;
        this.soggetto = ConfigurationAPI.getInstance(context).codice_autorizzazione.replace("\"", "");
        // The caller's tipoRichiesta, idRichiesta and nota are stored unchanged under rtp, rid and
        // n; a null note is kept as null.
        this.TipoRichiesta = tipoRichiesta;
        this.IdRichiesta = idRichiesta;
        this.Nota = nota;
    }

    public Request.Builder Builder() {
        return null;
    }

}
