/*
 * Describes the autorizzazione table. Constants give each column name, createSql joins them into
 * the statement that creates the table, and checkExitingColumn asks the live table whether a given
 * column exists. The check relies on MyDatabase.getAutorizzazione returning a cursor over this
 * table, so it can only run once the database is open and the table has been created.
 */
package com.eldefen.app.database.model;

import android.database.Cursor;

import com.eldefen.app.database.MyDatabase;

public class Autorizzazione {
    public static final String AUTORIZZAZIONE_TABLE = "autorizzazione";
    public static final String ID = "ID";
    public static final String CODICE_AUTORIZZAZIONE = "codice_autorizzazione";
    public static final String EMAIL = "email";
    public static final String IMPIANTO = "impianto";
    public static final String LINGUA = "lingua";
    public static final String CONFERMATA = "confermata";
    public static final String PROFILO = "profilo";
    public static final String CODICE_EMAIL = "codice_email";
    public static final String NOME = "nome";
    public static final String COGNOME = "cognome";
    public static final String IDULTIMAMODIFICA = "id_ultima_modifica";
    public static final String GEO_ALLOWED = "geo_allowed";
    public static final String GEO_IGNORE = "geo_ignore";
    public static final String SHOW_CLOCKINGS = "show_clockings";
    public static final String SHOW_LOCAL_CLOCKINGS = "show_local_clockings";
    public static final String SEND_LOCAL_CLOCKINGS = "send_local_clockings";
    public static final String ABILITATO = "abilitato";
    public static final String UPDATE_NOTE = "allow_update_note";
    public static final String INSERT_REQUEST = "show_insert_request";
    public static final String CAN_APPROVE = "can_approve";
    public static final String QR_OBB = "qr_obb";
    public static final String PRESENTIASSENTI = "presenti_assenti";
    public static final String CAN_EXPORT_MAIL = "permetti_export_mail";
    public static final String CAN_LOGOUT = "permetti_logout";
    public static final String OBBLIG_SELEZ_CAUSALE = "obblig_selez_causale";
    public static final String TIMB_QR_CODE = "timb_qr_code";
    public static final String RICHIESTA = "richiesta";

    /**
     * Every column except the key is not null, so each insert must supply all of them. EMAIL comes
     * before CODICE_AUTORIZZAZIONE here, unlike the order of the constants above. IF NOT EXISTS
     * leaves a table created earlier untouched, so columns added to this list do not reach it.
     */
    public static String createSql() {
        return "CREATE TABLE IF NOT EXISTS " + AUTORIZZAZIONE_TABLE + " (" +
                ID + " integer primary key autoincrement, " +
                EMAIL + " text not null," +
                IMPIANTO + " text not null," +
                LINGUA + " text not null," +
                CONFERMATA + " integer not null," +
                CODICE_AUTORIZZAZIONE + " text not null," +
                PROFILO + " text not null," +
                CODICE_EMAIL + " text not null," +
                NOME + " text not null," +
                COGNOME + " text not null," +
                IDULTIMAMODIFICA + " text not null," +
                GEO_ALLOWED + " integer not null," +
                GEO_IGNORE + " integer not null," +
                SHOW_CLOCKINGS + " integer not null," +
                SHOW_LOCAL_CLOCKINGS + " integer not null," +
                SEND_LOCAL_CLOCKINGS + " integer not null," +
                ABILITATO + " integer not null," +
                UPDATE_NOTE + " integer not null," +
                INSERT_REQUEST + " integer not null," +
                CAN_APPROVE + " integer not null," +
                QR_OBB + " integer not null," +
                PRESENTIASSENTI + " integer not null," +
                CAN_EXPORT_MAIL + " integer not null," +
                CAN_LOGOUT + " integer not null," +
                OBBLIG_SELEZ_CAUSALE + " integer not null," +
                TIMB_QR_CODE + " integer not null," +
                RICHIESTA + " integer not null" +
                ");";
    }


    /**
     * Reads the column list from the cursor returned by db.getAutorizzazione and reports whether
     * columnName is among them. getColumnIndex gives -1 for an unknown name, so any index of 0 or
     * more means the column is present.
     */
    public static boolean checkExitingColumn(MyDatabase db, String columnName) {
        Cursor cursor = db.getAutorizzazione();
        int colIndex = cursor.getColumnIndex(columnName);
        // The cursor is closed before the test because only the index is needed, which keeps it
        // from staying open on either return path.
        cursor.close();
        if (colIndex >= 0) {
            return true;
        } else {
            return false;
        }
    }
}
