/*
 * Logout body: profilo, impianto and soggetto come from ConfigurationAPI after Refresh, and dt
 * holds the local time at construction, cut to the minute.
 */
package com.eldefen.app.api.parameters;

import android.content.Context;

import com.google.gson.annotations.SerializedName;
import com.eldefen.app.api.ConfigurationAPI;

import java.util.Calendar;

import okhttp3.Request;

public class PLHttpGenericsParameters {

    @SerializedName("p")
    public String profilo;

    @SerializedName("imp")
    public String impianto;

    @SerializedName("s")
    public String soggetto;

    @SerializedName("dt")
    public String dt;

    public PLHttpGenericsParameters(Context context) {
        ConfigurationAPI.getInstance(context).Refresh();
        this.impianto = ConfigurationAPI.getInstance(context).impianto;
        this.profilo = ConfigurationAPI.getInstance(context).profilo;
        this.soggetto = ConfigurationAPI.getInstance(context).codice_autorizzazione.replace("\"", "");

        Calendar c = Calendar.getInstance();
        // Calendar months are 0-based, hence the +1; no field is zero-padded and seconds are
        // always 00, so day 5 of month 3 at 9:07 ends in -3-5T9:7:00.000.
        this.dt = ""+ c.get(Calendar.YEAR)+"-"+(c.get(Calendar.MONTH)+1)+"-"+c.get(Calendar.DAY_OF_MONTH)+"T"+c.get(Calendar.HOUR_OF_DAY)+":"+c.get(Calendar.MINUTE)+":00.000";
    }

    public Request.Builder Builder() {
        return null;
    }
}
