/*
 * Names the columns of the tessera table and builds its creation statement, in which every column
 * except the key is required.
 */
package com.eldefen.app.database.model;

public class Tessera {
    public static final String TESSERA_TABLE = "tessera";
    public static final String ID = "ID";
    public static final String ID_PERSONA = "IDpersona";
    /**
     * These _BIS constants hold the same column names as TIPO_TESSERA and NUMERO_TESSERA in
     * Timbratura.
     */
    public static final String TIPO_TESSERA_BIS = "tipo_tessera";
    public static final String NUMERO_TESSERA_BIS = "numero_tessera";
    public static final String INIZIO_VALIDITA = "inizio_valid";
    public static final String FINE_VALIDITA = "fine_valid";

    public static String createSql() {
        return "CREATE TABLE IF NOT EXISTS " + TESSERA_TABLE + " (" +
                ID + " integer primary key autoincrement, " +
                ID_PERSONA + " integer not null, " +
                TIPO_TESSERA_BIS + " integer not null, " +
                NUMERO_TESSERA_BIS + " text not null, " +
                INIZIO_VALIDITA + " text not null, " +
                FINE_VALIDITA + " text not null)";
    }
}
