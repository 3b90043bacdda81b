/*
 * Describes the persona table. Constants name its columns, createSql builds the statement that
 * creates it, and checkExitingColumn inspects the live table through MyDatabase.getAnagrafica to
 * see whether a column is there. That check matters for the constants the statement leaves out,
 * which a table built from createSql alone does not contain.
 */
package com.eldefen.app.database.model;

import android.database.Cursor;

import com.eldefen.app.database.MyDatabase;

public class Persona {
    public static final String PERSONA_TABLE = "persona";
    public static final String ID = "ID";
    public static final String NOME = "nome";
    public static final String COGNOME = "cognome";
    public static final String MAIL = "mail";
    public static final String RAGIONESOCIALE = "ragione_sociale";
    public static final String SKYPE = "skype";
    public static final String LINKEDIN = "linkedin";
    public static final String FACEBOOK = "facebook";
    public static final String GOOGLEPLUS = "google_plus";
    /**
     * The six causale values are separate text columns rather than a list, so each must be read
     * and written through its own constant.
     */
    public static final String CAUSALE1 = "causale1";
    public static final String CAUSALE2 = "causale2";
    public static final String CAUSALE3 = "causale3";
    public static final String CAUSALE4 = "causale4";
    public static final String CAUSALE5 = "causale5";
    public static final String CAUSALE6 = "causale6";
    public static final String BADGEBLUETOOTH = "badge_bluetooth";
    /**
     * The constants after AVATAR are not created by createSql. A table made from this schema
     * lacks them until they are added some other way, and checkExitingColumn can detect whether
     * they are present.
     */
    public static final String AVATAR = "avatar";
    public static final String IMMAGINE_PROFILO = "immagine_profilo";
    public static final String LAST_STATUS = "last_status";
    public static final String NOTE = "note";
    public static final String SESSO = "sesso";
    public static final String SINTESI_VOCALE = "sintesi_vocale";

    /**
     * Creates sixteen required text columns plus the key, ending with AVATAR, and every insert
     * must give a value to each of them.
     */
    public static String createSql() {
        return "CREATE TABLE IF NOT EXISTS " + PERSONA_TABLE + " (" +
                ID + " integer primary key autoincrement, " +
                NOME + " text not null," +
                COGNOME + " text not null," +
                MAIL + " text not null," +
                RAGIONESOCIALE + " text not null," +
                SKYPE + " text not null," +
                LINKEDIN + " text not null," +
                FACEBOOK + " text not null," +
                GOOGLEPLUS + " text not null," +
                CAUSALE1 + " text not null," +
                CAUSALE2 + " text not null," +
                CAUSALE3 + " text not null," +
                CAUSALE4 + " text not null," +
                CAUSALE5 + " text not null," +
                CAUSALE6 + " text not null," +
                BADGEBLUETOOTH + " text not null," +
                AVATAR + " text not null" +
                ");";
    }

    /**
     * Opens the cursor from db.getAnagrafica, takes the index of columnName, and closes the cursor
     * before answering. An index of -1 means the column is absent, so a table built only by
     * createSql yields false for SESSO.
     */
    public static boolean checkExitingColumn(MyDatabase db, String columnName) {
        Cursor cursor = db.getAnagrafica();
        int colIndex = cursor.getColumnIndex(columnName);
        cursor.close();
        if (colIndex >= 0) {
            return true;
        } else {
            return false;
        }
    }

}
