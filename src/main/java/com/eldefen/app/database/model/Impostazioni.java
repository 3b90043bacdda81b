/*
 * Names the columns of the impostazioni table and builds its creation statement from the same
 * constants, so code that reads or writes these values through the constants matches the schema.
 * The table mixes text and integer columns, and the type of each is fixed only in createSql.
 */
package com.eldefen.app.database.model;

public class Impostazioni {

    public static final String SETTINGS_TABLE = "impostazioni";

    public static final String ID = "ID";
    public static final String SERVER_HOST = "server_host";
    public static final String SERVER_NTP = "server_ntp";
    public static final String LEGGI_NOTE = "leggi_note";
    public static final String APP_ESTERNE = "external_app";
    /**
     * The three timer columns, like the later server timers, are declared integer, so their values
     * are stored as whole numbers.
     */
    public static final String TIMER_LUMINOSITA = "timer_lum";
    public static final String TIMER_TIMBRATURA = "timer_timb";
    public static final String TIMER_RESET = "timer_reset";
    public static final String OROLOGIO = "orologio";
    public static final String PASSWORD_ADMIN = "password_admin";
    public static final String BANNER = "banner";
    /**
     * MODALITA_TIMBRATURA is declared here, but in the statement it comes right after TIMER_RESET,
     * and OROLOGIO comes after PASSWORD_ADMIN. Column order in the table therefore does not follow
     * the order of these constants.
     */
    public static final String MODALITA_TIMBRATURA = "modalita_timbratura";
    public static final String TIMER_POSTTOSERVER = "timer_posttoserver";
    public static final String TIMER_GETFROMSERVER = "timer_getfromserver";
    public static final String METODO_NFC = "metodo_nfc";
    public static final String POS_INIZ_NFC = "pos_iniz_nfc";
    public static final String POS_FINE_NFC = "pos_fine_nfc";
    public static final String PASSWORD_NFC = "password_nfc";
    public static final String BLOCCO_LETTURA = "blocco_lettura";
    public static final String SETTORE_LETTURA = "settore_lettura";
    public static final String LAST_UPDATE = "last_update";
    public static final String CODICE_TERMINALE = "codice_terminale";
    public static final String TIPO_DISPOSITIVO = "tipo_disp";
    public static final String LAUNCHER = "launcher";

    /**
     * Unlike the other tables, this statement ends without a trailing semicolon. Every column is
     * not null, so an insert must supply each value. PASSWORD_NFC is declared as text, and
     * LAUNCHER is the last column. IF NOT EXISTS leaves an existing table unchanged.
     */
    public static String createSql() {
        // Each comma is followed by a space, so the pieces join as "name type not null, next". The
        // key is the only column an insert may leave out, since autoincrement fills it.
        return "CREATE TABLE IF NOT EXISTS " + SETTINGS_TABLE + " (" +
                ID + " integer primary key autoincrement, " +
                SERVER_HOST + " text not null, " +
                SERVER_NTP + " text not null, " +
                LEGGI_NOTE + " integer not null, " +
                APP_ESTERNE + " integer not null, " +
                TIMER_LUMINOSITA + " integer not null, " +
                TIMER_TIMBRATURA + " integer not null, " +
                TIMER_RESET + " integer not null, " +
                MODALITA_TIMBRATURA + " text not null, " +
                PASSWORD_ADMIN + " text not null, " +
                OROLOGIO + " text not null, " +
                BANNER + " text not null, " +
                TIMER_POSTTOSERVER + " integer not null, " +
                TIMER_GETFROMSERVER + " integer not null, " +
                METODO_NFC + " integer not null, " +
                POS_INIZ_NFC + " integer not null, " +
                POS_FINE_NFC + " integer not null, " +
                PASSWORD_NFC + " text not null, " +
                BLOCCO_LETTURA + " integer not null, " +
                SETTORE_LETTURA + " integer not null, " +
                LAST_UPDATE + " integer not null, " +
                CODICE_TERMINALE + " text not null, " +
                TIPO_DISPOSITIVO + " text not null, " +
                LAUNCHER + " integer not null)";
    }
}
