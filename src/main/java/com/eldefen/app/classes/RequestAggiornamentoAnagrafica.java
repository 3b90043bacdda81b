/*
 * Builds a request body whose fields Gson writes under the annotated key names, filled at
 * construction from the stored configuration, the device clock and the build version name. Unlike
 * RequestAnagrafica, the last-change id is sent as an empty string and the date is set to today.
 */
package com.eldefen.app.classes;

import android.content.Context;

import com.google.gson.annotations.SerializedName;
import com.eldefen.app.BuildConfig;
import com.eldefen.app.api.ConfigurationAPI;

import java.util.Calendar;

public class RequestAggiornamentoAnagrafica extends BaseRequest {

    @SerializedName("Soggetto") public String soggetto;
    @SerializedName("IdUltimaModifica") public String ultima_modifica;

    @SerializedName("Anno") public int anno;
    @SerializedName("Mese") public int mese;
    @SerializedName("Giorno") public int giorno;

    @SerializedName("App") public String app;
    @SerializedName("AggiungiDatiAnagrafici") public boolean aggiungi_dati_anagrafici;

    public RequestAggiornamentoAnagrafica(Context context) {
        super(context);
        // Every double-quote character is stripped from the stored authorization code before it is
        // sent.
        this.soggetto = ConfigurationAPI.getInstance(context).codice_autorizzazione.replace("\"", "");
        this.ultima_modifica = "";
        Calendar calendar = Calendar.getInstance();
        int year = calendar.get(Calendar.YEAR);
        // Calendar.MONTH counts from zero, so adding one gives 1 for January through 12 for
        // December.
        int month = calendar.get(Calendar.MONTH)+1;
        int day = calendar.get(Calendar.DAY_OF_MONTH);
        this.anno = year;
        this.mese = month;
        this.giorno = day;

        this.app = BuildConfig.VERSION_NAME;
        // Always true for requests built by this constructor.
        this.aggiungi_dati_anagrafici = true;
    }
}
