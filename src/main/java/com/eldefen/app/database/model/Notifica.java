/*
 * Names the columns of the notifica table and builds its creation statement, in which title, body,
 * param and data are all required text columns beside the autoincrement key.
 */
package com.eldefen.app.database.model;

public class Notifica {
    public static final String NOTIFICA_TABLE = "notifica";
    public static final String ID = "ID";
    public static final String TITLE = "title";
    public static final String BODY = "body";
    public static final String PARAM = "param";
    public static final String DATA = "data";

    public static String createSql() {
        return "CREATE TABLE IF NOT EXISTS " + NOTIFICA_TABLE + " (" +
                ID + " integer primary key autoincrement, " +
                TITLE + " text not null," +
                BODY + " text not null," +
                PARAM + " text not null," +
                DATA + " text not null" +
                ");";
    }
}
