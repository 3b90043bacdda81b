/*
 * Body for saving a request. It combines identity values from ConfigurationAPI, request keys
 * copied from a RichiestaDettaglio, and exactly one field value to upload. The optional note and
 * day range are set only when given, and the loading mode is passed through as an int.
 */
package com.eldefen.app.api.parameters;

import android.content.Context;

import com.google.gson.annotations.SerializedName;
import com.eldefen.app.api.ConfigurationAPI;
import com.eldefen.app.classes.RequestSaveValori;
import com.eldefen.app.classes.RichiestaDettaglio;

import java.util.ArrayList;
import java.util.List;

import okhttp3.Request;

public class PLHttpSaveRichiesteParameters {
    @SerializedName("imp")
    public String impianto;

    @SerializedName("p")
    public String profilo;

    @SerializedName("s")
    public String soggetto;

    @SerializedName("tp")
    public int TipoRichiesta;

    @SerializedName("cid")
    public String RichiestaIdCodice;

    @SerializedName("aid")
    public String RichiestaIdAzienda;

    @SerializedName("sid")
    public String RichiestaIdStorico;

    @SerializedName("n")
    public String Note;

    @SerializedName("gdal")
    public String GiornoDal;

    @SerializedName("gal")
    public String GiornoAl;

    /**
     * The constructor always fills this with a one-element list built from CodiceCampo, Valore,
     * pos and paramId.
     */
    @SerializedName("vc")
    public List<RequestSaveValori> ValoriDaCaricare;

    @SerializedName("m")
    public int ModalitaDiCaricamento;

    public PLHttpSaveRichiesteParameters(RichiestaDettaglio richiestaDettaglio,
                                         Context context,
                                         String CodiceCampo,
                                         String Valore,
                                         int ModalitaDiCaricamento,
                                         int pos,
                                         String giorno_dal,
                                         String giorno_al,
                                         String note,
                                         String paramId)  {
        ConfigurationAPI.getInstance(context).Refresh();

        this.impianto = ConfigurationAPI.getInstance(context).impianto;
        this.profilo = ConfigurationAPI.getInstance(context).profilo;
        this.soggetto = ConfigurationAPI.getInstance(context).codice_autorizzazione.replace("\"", "");

        // A null note, giorno_dal or giorno_al leaves the matching field at its default null, so
        // passing null and leaving the value out have the same effect here.
        if (note != null) this.Note = note;
        if (giorno_dal != null) this.GiornoDal = giorno_dal;
        if (giorno_al != null) this.GiornoAl = giorno_al;

        // A new list is created on every construction, so an instance never carries values from
        // another save.
        RequestSaveValori vd = new RequestSaveValori(CodiceCampo,Valore,pos,paramId);
        ValoriDaCaricare = new ArrayList<>();
        ValoriDaCaricare.add(vd);

        // richiestaDettaglio must be non-null; its tp, id, ida and ids are copied to the tp, cid,
        // aid and sid keys.
        this.TipoRichiesta = richiestaDettaglio.getTp();
        this.RichiestaIdCodice = richiestaDettaglio.getId();
        this.RichiestaIdAzienda = richiestaDettaglio.getIda();
        this.RichiestaIdStorico = richiestaDettaglio.getIds();

        this.ModalitaDiCaricamento = ModalitaDiCaricamento;

    }

    public Request.Builder Builder() {
        return null;
    }

}
