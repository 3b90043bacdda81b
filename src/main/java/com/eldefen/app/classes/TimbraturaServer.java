/*
 * Describes one clock record sent to the server, each public field written by Gson under the key
 * in its annotation. The date and the time are carried as separate int parts, and the time zone by
 * the two int fields offset and offset_min.
 */
package com.eldefen.app.classes;

import com.google.gson.annotations.SerializedName;

public class TimbraturaServer {

    @SerializedName("Soggetto") public String soggetto;

    @SerializedName("Anno") public int anno;
    @SerializedName("Mese") public int mese;
    @SerializedName("Giorno") public int giorno;

    @SerializedName("Ora") public int ora;
    @SerializedName("Minuti") public int minuti;
    @SerializedName("Secondi") public int secondi;

    @SerializedName("Profilo") public String profilo;
    @SerializedName("Lingua") public String lingua;
    @SerializedName("TermCode") public String termcode;
    @SerializedName("Installazione") public String installazione;
    @SerializedName("Nota") public String nota;
    @SerializedName("Verso") public String verso;
    @SerializedName("Voce") public String voce;
    @SerializedName("IdTrasferta") public String trasferta;

    @SerializedName("DtGeoLocIso") public String geoloc_datetime;
    /**
     * Latitude, longitude and accuracy are boxed, so they can be left null when no position is
     * set; Gson then leaves them out of the JSON unless it is configured to serialize nulls.
     */
    @SerializedName("Latitudine") public Double lat;
    @SerializedName("Longitudine") public Double lng;
    @SerializedName("Accuratezza") public Float acc;
    @SerializedName("Codice") public String codice;

    /**
     * These two offsets are primitive ints, so they are always written, as 0 when unset.
     */
    @SerializedName("TimeZoneOffset") public int offset;
    @SerializedName("TimeZoneMinuteOffset") public int offset_min;
    @SerializedName("GeoAddress") public String geoaddress;
}
