/*
 * Names the columns of the approvazione table and builds its CREATE TABLE statement from the same
 * constants, so code that reads or writes rows can refer to columns without repeating literals.
 */
package com.eldefen.app.database.model;

public class Approvazione {
    public static final String APPROVAZIONE_TABLE = "approvazione";
    public static final String ID = "ID";
    public static final String ID_RDA = "id_rda";
    public static final String TIPO_RDA = "tipo_rda";
    public static final String NOTA_RDA = "nota_rda";
    /**
     * The constant name differs from its column name ia_rda, so lookups must go through the
     * constant.
     */
    public static final String IS_ANNULLAMENTO = "ia_rda";
    public static final String AZIONE = "azione_rda";
    public static final String UPLOAD_SERVER = "upload_server";

    public static String createSql() {
        return "CREATE TABLE IF NOT EXISTS " + APPROVAZIONE_TABLE + " (" +
                ID + " integer primary key autoincrement, " +
                ID_RDA + " text not null," +
                TIPO_RDA + " integer not null," +
                NOTA_RDA + " text not null," +
                IS_ANNULLAMENTO + " integer not null," +
                AZIONE + " text not null," +
                UPLOAD_SERVER + " integer not null" +
                ");";
    }
}
