/*
 * Names the columns of the logactivity table and builds its creation statement, and LogActivityDTO
 * maps the same column names onto its fields.
 */
package com.eldefen.app.database.model;

public class LogActivity {
    public static final String LOG_TABLE = "logactivity";
    public static final String ID = "ID";
    public static final String TYPE = "type";
    public static final String DESCRIPTION = "description";
    public static final String TIMESTAMP = "timestamp";
    /**
     * This column is declared integer here, but LogActivityDTO reads it into a String field.
     */
    public static final String UPLOAD_SERVER = "upload_server";

    public static String createSql() {
        return "CREATE TABLE IF NOT EXISTS " + LOG_TABLE + " (" +
                ID + " integer primary key autoincrement, " +
                TYPE + " integer not null," +
                DESCRIPTION + " text not null," +
                TIMESTAMP + " text not null," +
                UPLOAD_SERVER + " integer not null" +
                ");";
    }
}
