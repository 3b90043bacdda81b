/*
 * Describes the timbratura table. Constants name its columns, createSql builds the statement that
 * creates it, and checkExitingColumn looks at the cursor from MyDatabase.getAllTimbrature to tell
 * whether a column exists. Several constants are not part of that statement, so the check is how
 * code can learn whether a given table holds them.
 */
package com.eldefen.app.database.model;

import android.database.Cursor;

import com.eldefen.app.database.MyDatabase;

public class Timbratura {
    public static final String TIMBRATURA_TABLE = "timbratura";
    public static final String ID = "ID";
    public static final String LINGUA = "lingua";
    public static final String INSTALLAZIONE = "installazione";
    public static final String CODICE_AUTORIZZAZIONE = "codice_autorizzazione";
    public static final String CODICE_EMAIL = "codice_email";
    /**
     * The date and time are kept in six separate integer columns, from year down to seconds,
     * rather than as one value.
     */
    public static final String ANNO = "anno";
    public static final String MESE = "mese";
    public static final String GIORNO = "giorno";
    public static final String ORA = "ora";
    public static final String MINUTI = "minuti";
    public static final String SECONDI = "secondi";
    public static final String GEOADDRESS = "geoaddress";
    public static final String QRCODE = "term_code";
    public static final String TIME_ZONE = "time_zone";
    public static final String TIME_ZONE_MIN = "time_zone_min";
    public static final String VERSO = "verso";
    public static final String VOCE = "voce";
    public static final String LONGITUDINE = "longitudine";
    public static final String LATITUDINE = "latitudine";
    public static final String ACCURATEZZA = "accuratezza";
    public static final String GEOLOC_DATETIME = "geoloc_datetime";
    public static final String UPLOAD_SERVER = "upload_server";
    public static final String ID_TRASFERTA = "id_trasferta";
    public static final String NOTE = "note";
    /**
     * CODICE_TERMINALE, NUMERO_TESSERA, TIPO_TESSERA, CAUSALE and VALORE_CAUSALE do not appear in
     * createSql, so a table made only from it lacks them.
     */
    public static final String CODICE_TERMINALE = "codice_terminale";
    public static final String NUMERO_TESSERA = "numero_tessera";
    public static final String TIPO_TESSERA = "tipo_tessera";
    public static final String CAUSALE = "causale";
    public static final String VALORE_CAUSALE = "valore_causale";

    /**
     * CODICE_EMAIL is the only column declared null, so it alone may be left empty in an insert.
     * LONGITUDINE, LATITUDINE and ACCURATEZZA are the only double columns, and UPLOAD_SERVER comes
     * last.
     */
    public static String createSql() {
        return "CREATE TABLE IF NOT EXISTS " + TIMBRATURA_TABLE + " (" +
                ID + " integer primary key autoincrement, " +
                LINGUA + " text not null," +
                INSTALLAZIONE + " text not null," +
                CODICE_AUTORIZZAZIONE + " text not null," +
                CODICE_EMAIL + " text null, " +
                ANNO + " integer not null," +
                MESE + " integer not null," +
                GIORNO + " integer not null," +
                ORA + " integer not null," +
                MINUTI + " integer not null," +
                SECONDI + " integer not null," +
                GEOADDRESS + " text not null," +
                QRCODE + " text not null," +
                TIME_ZONE + " integer not null," +
                TIME_ZONE_MIN + " integer not null," +
                VERSO + " text not null," +
                VOCE + " text not null," +
                GEOLOC_DATETIME + " text not null," +
                ID_TRASFERTA + " text not null," +
                NOTE + " text not null," +
                LONGITUDINE + " double not null, " +
                LATITUDINE + " double not null, " +
                ACCURATEZZA + " double not null, " +
                UPLOAD_SERVER + " integer not null" +
                ");";
    }

    /**
     * Returns true when getColumnIndex finds columnName, which it reports as 0 or more, and false
     * for -1. The cursor is closed first, since only the index is kept.
     */
    public static boolean checkExitingColumn(MyDatabase db, String columnName) {
        Cursor cursor = db.getAllTimbrature();
        int colIndex = cursor.getColumnIndex(columnName);
        cursor.close();
        if (colIndex >= 0) {
            return true;
        } else {
            return false;
        }
    }
}
