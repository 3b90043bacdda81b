/*
 * Body for the two profile endpoints. The constructor refreshes ConfigurationAPI, fills language,
 * installation, profile and subject, and stamps today's year, month and day. It also decides
 * whether personal data must be included and which modification id to send. It reads and updates a
 * "first_time" SharedPreferences file, so building an instance has a lasting side effect.
 */
package com.eldefen.app.api.parameters;

import android.content.Context;
import android.content.SharedPreferences;

import com.google.gson.annotations.Expose;
import com.google.gson.annotations.SerializedName;
import com.eldefen.app.api.ConfigurationAPI;

import java.util.Calendar;
import java.util.Locale;

import okhttp3.Request;

public class PLHttpRequestParameters {

    @SerializedName("Profilo")
    public String profilo;

    @SerializedName("AggiungiDatiAnagrafici")
    public boolean aggiungi_dati_anagrafici;

    /**
     * Locale text with each underscore replaced by a hyphen, so it_IT becomes it-IT; the
     * constructor assigns the same value again.
     */
    @SerializedName("Lingua")
    public String lingua = Locale.getDefault().toString().replace("_","-");

    @SerializedName("Installazione")
    public String installazione;

    /**
     * Per-instance cache of the first-time flag; it starts null in each new object, so each
     * construction reads the preferences file once.
     */
    @Expose()
    private Boolean firstTime = null;

    @SerializedName("IdUltimaModifica")
    public String ultima_modifica;

    @SerializedName("Anno")
    public int anno;

    @SerializedName("Mese")
    public int mese;

    @SerializedName("Giorno")
    public int giorno;

    @SerializedName("Soggetto")
    public String soggetto;

    public PLHttpRequestParameters(Context context, boolean aggiorna_dati_anagrafici) {

        ConfigurationAPI.getInstance(context).Refresh();

        this.lingua = Locale.getDefault().toString().replace("_", "-");
        this.installazione = ConfigurationAPI.getInstance(context).impianto;
        this.profilo = ConfigurationAPI.getInstance(context).profilo;


        // isFirstTime is tested first, so it always runs and clears the stored flag; personal data
        // is requested on the first construction ever, on a forced refresh, or while
        // nomeAnagrafica is null.
        if (isFirstTime(context)){
            this.aggiungi_dati_anagrafici = true;
        }else if(aggiorna_dati_anagrafici){
            this.aggiungi_dati_anagrafici = true;
        }else if(ConfigurationAPI.getInstance(context).nomeAnagrafica == null){
            this.aggiungi_dati_anagrafici = true;
        }else{
            this.aggiungi_dati_anagrafici = false;
        }

        if (aggiorna_dati_anagrafici){
            // A forced refresh sends "1" in place of the stored idultimamodifica.
            this.ultima_modifica = "1";
        }else{
            this.ultima_modifica = ConfigurationAPI.getInstance(context).idultimamodifica;
        }

        Calendar calendar = Calendar.getInstance();
        int year = calendar.get(Calendar.YEAR);
        int month = calendar.get(Calendar.MONTH)+1;
        int day = calendar.get(Calendar.DAY_OF_MONTH);
        this.anno = year;
        this.mese = month;
        this.giorno = day;

        this.soggetto = ConfigurationAPI.getInstance(context).codice_autorizzazione.replace("\"", "");

    }

    private boolean isFirstTime(Context context) {
        if (firstTime == null) {
            SharedPreferences mPreferences = context.getSharedPreferences("first_time", Context.MODE_PRIVATE);
            firstTime = mPreferences.getBoolean("firstTime", true);
            // Only the first read on an install sees the default true; it writes false at once
            // with commit, which saves synchronously, so later instances read false.
            if (firstTime) {
                SharedPreferences.Editor editor = mPreferences.edit();
                editor.putBoolean("firstTime", false);
                editor.commit();
            }
        }
        return firstTime;
    }

    public Request.Builder Builder() {
        return null;
    }

}
