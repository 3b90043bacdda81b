/*
 * Wraps one SQLiteDatabase obtained through DbHelper and exposes fixed queries, inserts, updates
 * and deletes for the clocking, approval, notification, log, person and authorization tables.
 * open() must run before any other data method because it is the only place mDb is assigned;
 * close() releases it. Upload progress is kept per row in an integer upload_server column: the
 * update methods set it to 0, 1 or 2 or decrement it after a failure, and the to-upload queries
 * select rows by that value. The transaction methods are used as beginTransaction, then
 * commitTransaction once all writes succeed, then endTransaction in every case.
 */
package com.eldefen.app.database;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.util.Log;

import com.eldefen.app.database.model.Autorizzazione;
import com.eldefen.app.database.model.Persona;
import com.eldefen.app.database.model.Timbratura;
import com.eldefen.app.dto.LogActivityDTO;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;

import org.chalup.microorm.MicroOrm;

public class MyDatabase {

    /**
     * File name passed to DbHelper; a different name makes the helper create and use a separate
     * database file.
     */
    private static final String DB_NAME = "VirtualEldefen.sqlite";
    private static final String TAG = "DB_LOG";
    /**
     * Raising this number makes SQLiteOpenHelper call DbHelper.onUpgrade once, on the next open().
     */
    private static final int DB_VERSION = 31;

    DbHelper mDbHelper;
    /**
     * Null until open() runs; every query, insert and update dereferences it, so calling them
     * earlier throws a NullPointerException.
     */
    SQLiteDatabase mDb;
    Context mContext;

    /**
     * Building the helper neither creates nor opens the file; that happens on the first open().
     */
    public MyDatabase (Context context){

        mContext = context;
        mDbHelper = new DbHelper(context, DB_NAME, null, DB_VERSION);

    }

    /**
     * Opens the file, creating it or running onCreate/onUpgrade as needed; SQLiteOpenHelper hands
     * back the already opened database on the second call, so mDb ends up as the writable handle.
     */
    public void open (){
        mDb = mDbHelper.getWritableDatabase();
        mDb = mDbHelper.getReadableDatabase();
    }

    /**
     * Calls must be paired: every beginTransaction needs an endTransaction, and without
     * commitTransaction in between, the end call rolls the writes back.
     */
    public void beginTransaction (){
        mDb.beginTransaction();
    }

    /**
     * Only marks the transaction as successful; nothing is committed until endTransaction runs.
     */
    public void commitTransaction (){
        mDb.setTransactionSuccessful();
    }

    public void endTransaction (){
        mDb.endTransaction();
    }

    /**
     * After this, isDBOpen returns false, and open() must run again before any other data method
     * is used.
     */
    public void close (){
        mDb.close();
    }

    /**
     * Returns false both before open() has run and after close().
     */
    public boolean isDBOpen(){

        if (mDb != null){
            return mDb.isOpen();
        }

        return false;
    }

    /**
     * The returned cursor belongs to the caller, who must close it; with no orderBy, rows come in
     * SQLite's default order.
     */
    public Cursor getAllTimbrature(){
        return mDb.query("timbratura", null, null, null, null, null, null);
    }

    public Cursor getAllNotifiche(){
        // Sorted descending on the text stored in data, so the order is chronological only if the
        // stored time strings sort that way.
        return mDb.query("notifica", null, null, null, null, null, "data DESC");
    }

    /**
     * Selects rows never uploaded (0) and rows that updateTimbraturaNotUploadedFromID has
     * decremented below 0; uploaded (1) and value-2 rows are left out.
     */
    public Cursor getTimbratureToUpload (){
        return mDb.query("timbratura", null, "upload_server <= 0", null, null, null, null);
    }

    /**
     * Decrementing stops selecting an approval after 20 failures: a row inserted at 0 drops to -1,
     * -2 … -19 and is still returned, but at -20 the second condition fails and it no longer is.
     */
    public Cursor getApprovazioniToUpload (){
        return mDb.query("approvazione", null, "upload_server <= 0 and "
                        + "upload_server > -20", null, null, null, null);
    }

    /**
     * Same rows as getTimbratureToUpload plus those set to 2 by
     * updateTimbraturaScartoUploadedFromID; SQLite treats == as =.
     */
    public Cursor getTimbratureToUploadAndMissed (){
        return mDb.query("timbratura", null, "upload_server <= 0 OR "
                + "upload_server == 2", null, null, null, null);
    }

    /**
     * Returns every row unfiltered; populateFirstTimeAutorizzazione adds one per call and
     * cancelAllAutorizzazione removes them all.
     */
    public Cursor getAutorizzazione (){
        return mDb.query("autorizzazione", null, null, null, null, null, null);
    }

    public Cursor getAnagrafica (){
        return mDb.query("persona", null, null, null, null, null, null);
    }

    public Cursor getApprovazioni (){
        return mDb.query("approvazione", null, null, null, null, null, null);
    }

    /**
     * Each row is mapped to a DTO by column name; the cursor is closed once all are read.
     */
    public ArrayList<LogActivityDTO> getLogActivity (){
        // Unfiltered and unordered, so every log row is loaded into the list at once.
        Cursor cursor = mDb.query("logactivity", null, null, null, null, null, null);

        MicroOrm microOrm = new MicroOrm();
        ArrayList<LogActivityDTO> logActivities = new ArrayList<>();

        // The cursor starts before the first row, so an empty table gives an empty list, never
        // null.
        while (cursor.moveToNext()){
            logActivities.add(microOrm.fromCursor(cursor, LogActivityDTO.class));
        }
        cursor.close();

        return logActivities;
    }

    /**
     * Sets 1, which takes the row out of both clocking to-upload queries; an ID that matches no
     * row changes nothing.
     */
    public void updateTimbraturaUploadedFromID (String ID){

        mDb.execSQL("UPDATE timbratura"
                        + " SET upload_server = 1"
                        + " WHERE ID = ?"
                , new String[] { ID });

    }

    /**
     * Resets to 0, putting the row back into the pending queries and restarting its decrement
     * count.
     */
    public void updateTimbraturaToUploadFromID (String ID){

        mDb.execSQL("UPDATE timbratura"
                        + " SET upload_server = 0"
                        + " WHERE ID = ?"
                , new String[] { ID });

    }

    /**
     * Value 2 is skipped by getTimbratureToUpload but returned by getTimbratureToUploadAndMissed,
     * and updateTimbraturaFirstOpening later rewrites it to -8.
     */
    public void updateTimbraturaScartoUploadedFromID (String ID){

        mDb.execSQL("UPDATE timbratura"
                        + " SET upload_server = 2"
                        + " WHERE ID = ?"
                , new String[] { ID });
    }

    /**
     * Decrements instead of assigning, so failures add up: 0 becomes -1, then -2, and each stays
     * pending because the query accepts anything at or below 0; a row already at 1 would drop to
     * 0.
     */
    public void updateTimbraturaNotUploadedFromID (String ID){

        mDb.execSQL("UPDATE timbratura"
                        + " SET upload_server = upload_server - 1"
                        + " WHERE ID = ?"
                , new String[] { ID });

    }

    /**
     * Each failed attempt lowers the counter by one; starting from 0, the twentieth call reaches
     * -20, where getApprovazioniToUpload stops returning the row.
     */
    public void updateApprovazioneNotUploadedFromID (String ID){

        mDb.execSQL("UPDATE approvazione"
                        + " SET upload_server = upload_server - 1"
                        + " WHERE ID = ?"
                , new String[] { ID });
    }

    /**
     * Sets 1, outside the 0 to -19 range getApprovazioniToUpload selects, so the approval is not
     * sent again.
     */
    public void updateApprovazioneWasUploadedFromID (String ID){

        mDb.execSQL("UPDATE approvazione"
                        + " SET upload_server = 1"
                        + " WHERE ID = ?"
                , new String[] { ID });

    }

    /**
     * Every row at 2 moves to -8, which is at or below 0, so getTimbratureToUpload picks those
     * rows up again.
     */
    public void updateTimbraturaFirstOpening (){

        mDb.execSQL("UPDATE timbratura"
                + " SET upload_server = -8"
                + " WHERE upload_server = 2");

    }

    /**
     * key is joined into the SQL as a column name because column names cannot be bound, so it must
     * name an existing autorizzazione column; only value and ID are bound as parameters.
     */
    public void updateAutorizzazioneWithValueAndKey (String key, String value, String ID){

        String sql = "UPDATE autorizzazione"
                + " SET " + key + " = ?"
                + " WHERE ID = ?";

        mDb.execSQL(sql, new String[] { value, ID });

    }

    /**
     * Unlike the autorizzazione variant, a null value skips the statement, so the column keeps its
     * previous content.
     */
    public void updateAnagraficaWithValueAndKey (String key, String value, String ID){

        String sql = "UPDATE persona"
                + " SET " + key + " = ?"
                + " WHERE ID = ?";

        if (value != null){
            mDb.execSQL(sql, new String[] { value, ID });
        }

    }

    /**
     * Inserts a default authorization row with empty texts, richiesta 0 and confermata -1; the
     * flag values equal the ALTER defaults in updateDBWithMissingColumns except geo_allowed,
     * written here as an empty string rather than 1. Each call inserts another row, and nothing
     * checks for an existing one.
     */
    public void populateFirstTimeAutorizzazione (){

        ContentValues values = new ContentValues();
        values.put("email", "");
        values.put("lingua", "");
        values.put("impianto", "");
        values.put("richiesta", 0);
        values.put("confermata", -1);
        values.put("codice_email", "");
        values.put("codice_autorizzazione", "");
        values.put("profilo", "");
        values.put("nome", "");
        values.put("id_ultima_modifica", "1");
        values.put("geo_allowed", "");
        values.put("geo_ignore", 0);
        values.put("qr_obb", 0);
        values.put("presenti_assenti", 0);
        values.put("permetti_export_mail", 1);
        values.put("permetti_logout", 1);
        values.put("obblig_selez_causale", 0);
        values.put("timb_qr_code", 0);
        values.put("cognome", "");
        values.put("show_clockings", 1);
        values.put("show_local_clockings", 1);
        values.put("send_local_clockings", 1);
        values.put("abilitato", 1);
        values.put("allow_update_note", 1);
        values.put("show_insert_request", 1);
        values.put("can_approve", 0);

        mDb.insert("autorizzazione", null, values);
    }

    /**
     * nome and cognome receive the literal text "null", not SQL NULL, while every other column
     * gets an empty string; each call adds another row.
     */
    public void populateFirstTimeAnagrafica (){

        ContentValues values = new ContentValues();
        values.put("nome", "null");
        values.put("cognome", "null");
        values.put("mail", "");
        values.put("ragione_sociale", "");
        values.put("skype", "");
        values.put("linkedin", "");
        values.put("google_plus", "");
        values.put("avatar", "");
        values.put("facebook", "");
        values.put("causale1", "");
        values.put("causale2", "");
        values.put("causale3", "");
        values.put("causale4", "");
        values.put("causale5", "");
        values.put("causale6", "");
        values.put("badge_bluetooth", "");

        mDb.insert("persona", null, values);

    }


    /**
     * The date and time are stored as separate integer parts, with the time-zone offset as hours
     * plus minutes, and no part is range-checked. upload_server comes from the caller, so a row
     * can start pending at 0 or already uploaded at 1.
     */
    public void insertTimbraturaToDB(String lingua, String impianto, String cod_autoriz, String cod_mail,
                                     int anno, int mese, int giorno, int ora, int minuti, int secondi, String verso, String id_trasferta,
                                     String note, double long_geo, double lat_geo, double prec, int upload_server, int time_zone, int time_zone_min,
                                     String geoaddress, String voce, String term_code, String geoloc_datetime){

        ContentValues values = new ContentValues();
        values.put("lingua", lingua);
        values.put("installazione", impianto);
        values.put("codice_autorizzazione", cod_autoriz);
        values.put("codice_email", cod_mail);
        values.put("anno", anno);
        values.put("mese", mese);
        values.put("giorno", giorno);
        values.put("ora", ora);
        values.put("minuti", minuti);
        values.put("secondi", secondi);
        values.put("verso", verso);
        values.put("id_trasferta", id_trasferta);
        values.put("note", note);
        values.put("longitudine", long_geo);
        values.put("latitudine", lat_geo);
        values.put("accuratezza", prec);
        values.put("upload_server", upload_server);
        values.put("geoaddress", geoaddress);
        values.put("time_zone", time_zone);
        values.put("time_zone_min", time_zone_min);
        // A clocking without a trip stores an empty string: the column is NOT NULL.
        if (id_trasferta == null) values.put("id_trasferta", "");
        values.put("voce", voce);
        values.put("geoloc_datetime", geoloc_datetime);

        // A null terminal code becomes an empty string, because putting null would write SQL NULL
        // instead.
        if (term_code != null){
            values.put("term_code", term_code);
        }
        else {
            values.put("term_code", "");
        }

        // SQLiteDatabase.insert returns -1 when a row cannot be written, and that value is not
        // checked here.
        mDb.insert("timbratura", null, values);
    }

    /**
     * New approvals start at upload_server 0, so getApprovazioniToUpload returns them right away.
     */
    public void insertApprovazioneRichiestaToDb(String id_rda, int tipo_rda, String nota_rda
                                    , int ia_rda, String azione_rda){

        ContentValues values = new ContentValues();
        values.put("id_rda", id_rda);
        values.put("tipo_rda", tipo_rda);
        values.put("nota_rda", nota_rda);
        values.put("upload_server", 0);
        values.put("ia_rda", ia_rda);
        values.put("azione_rda", azione_rda);

        mDb.insert("approvazione", null, values);

    }

    /**
     * type goes into the param column, and time is stored as given in data, which getAllNotifiche
     * sorts as text.
     */
    public void insertNotificationToDb (String body, String title, String time, String type){

        ContentValues values = new ContentValues();
        values.put("param", type);
        values.put("body", body);
        values.put("title", title);
        values.put("data", time);

        mDb.insert("notifica", null, values);

    }

    /**
     * The timestamp is the current local time to the minute: year-month-day, a literal T, then
     * 24-hour hours and minutes, with no seconds or zone, so two entries in the same minute share
     * one value. Rows start at upload_server 0.
     */
    public void insertLogActivityToDb (String errore, String causale, String errore2, String type){

        Date date = new Date();
        SimpleDateFormat formatDate = new SimpleDateFormat("yyyy-MM-dd'T'HH:mm");

        ContentValues values = new ContentValues();
        values.put("type", type);
        values.put("description", errore);
        values.put("timestamp", formatDate.format(date));
        values.put("upload_server", 0);

        mDb.insert("logactivity", null, values);
    }

    /**
     * Removes every row but keeps the table, so populateFirstTimeAnagrafica can insert a fresh
     * default row afterwards.
     */
    public void cancelAllAnagrafica (){
        mDb.delete("persona", null, null);
    }

    public void cancelAllTimbrature(){
        mDb.delete("timbratura", null, null);
    }

    public void cancelAllNotifiche(){
        mDb.delete("notifica", null, null);
    }

    /**
     * ID is bound as a parameter; if no row matches, nothing is deleted.
     */
    public void cancelNotificaFromID (String ID){
        mDb.delete("notifica", "ID = ?", new String[]{ID});
    }

    public void cancelApprovazioneFromID (String ID){
        mDb.delete("approvazione", "ID = ?", new String[]{ID});
    }

    public void cancelAllAutorizzazione(){
        mDb.delete("autorizzazione", null, null);
    }

    public void cancelAllApprovazione(){
        mDb.delete("approvazione", null, null);
    }

    /**
     * updates the columns if a new column has been introduced
     */
    public void updateDBWithMissingColumns() {

        // Opens mDb itself, so it works without a prior open(); that call also runs DbHelper's
        // onCreate or onUpgrade first when they are due.
        open();

        /* Table Timbrature */
        if (!Timbratura.checkExitingColumn(this, "geoaddress")) {
            // Each block asks the model's checkExitingColumn whether the column exists and runs
            // ALTER only when it is missing, so a database that is already current is left
            // unchanged, and new columns are appended in the order of these blocks.
            try {
                mDb.execSQL("ALTER TABLE timbratura ADD COLUMN "
                        + "geoaddress text");
            } catch (Exception ex) {
                // Failures are logged under DB_LOG at debug level and not rethrown, so the
                // remaining columns are still attempted.
                Log.d(TAG, ex.toString());
            }
        }

        if (!Timbratura.checkExitingColumn(this, "term_code")) {
            try {
                mDb.execSQL("ALTER TABLE timbratura ADD COLUMN "
                        + "term_code text");
            } catch (Exception ex) {
                Log.d(TAG, ex.toString());
            }
        }

        if (!Timbratura.checkExitingColumn(this, "id_trasferta")) {
            try {
                mDb.execSQL("ALTER TABLE timbratura ADD COLUMN "
                        + "id_trasferta text");
            } catch (Exception ex) {
                Log.d(TAG, ex.toString());
            }
        }

        if (!Timbratura.checkExitingColumn(this, "voce")) {
            try {
                mDb.execSQL("ALTER TABLE timbratura ADD COLUMN "
                        + "voce text");
            } catch (Exception ex) {
                Log.d(TAG, ex.toString());
            }
        }

        if(!Timbratura.checkExitingColumn(this, "geoloc_datetime")) {
            try {
                mDb.execSQL("ALTER TABLE timbratura ADD COLUMN "
                        + "geoloc_datetime text");
            } catch (Exception ex) {
                Log.d(TAG, ex.toString());
            }
        }

        if(!Timbratura.checkExitingColumn(this, "time_zone")) {
            // These time-zone columns are integers, unlike the text columns above; rows that
            // existed before the ALTER get NULL in them.
            try {
                mDb.execSQL("ALTER TABLE timbratura ADD COLUMN "
                        + "time_zone integer");
            } catch (Exception ex) {
                Log.d(TAG, ex.toString());
            }
        }

        if(!Timbratura.checkExitingColumn(this, "time_zone_min")) {
            try {
                mDb.execSQL("ALTER TABLE timbratura ADD COLUMN "
                        + "time_zone_min integer");
            } catch (Exception ex) {
                Log.d(TAG, ex.toString());
            }
        }

        /* Table Autorizzazione */
        if(!Autorizzazione.checkExitingColumn(this, "id_ultima_modifica")) {
            try {
                // A column added with a DEFAULT gives that value to rows already present, so an
                // older authorization row reads id_ultima_modifica as 1.
                mDb.execSQL("ALTER TABLE autorizzazione ADD COLUMN "
                        + "id_ultima_modifica text DEFAULT 1");
            } catch (Exception ex) {
                Log.d(TAG, ex.toString());
            }
        }

        if(!Autorizzazione.checkExitingColumn(this, "profilo")) {
            try {
                mDb.execSQL("ALTER TABLE autorizzazione ADD COLUMN "
                        + "profilo text");
            } catch (Exception ex) {
                Log.d(TAG, ex.toString());
            }
        }

        if(!Autorizzazione.checkExitingColumn(this, "geo_allowed")) {
            try {
                // Existing rows get 1 here, while populateFirstTimeAutorizzazione writes an empty
                // string to the same column in new rows.
                mDb.execSQL("ALTER TABLE autorizzazione ADD COLUMN "
                        + "geo_allowed integer DEFAULT 1");
            } catch (Exception ex) {
                Log.d(TAG, ex.toString());
            }
        }

        if(!Autorizzazione.checkExitingColumn(this, "geo_ignore")) {
            try {
                mDb.execSQL("ALTER TABLE autorizzazione ADD COLUMN "
                        + "geo_ignore integer DEFAULT 0");
            } catch (Exception ex) {
                Log.d(TAG, ex.toString());
            }
        }

        if(!Autorizzazione.checkExitingColumn(this, "qr_obb")) {
            try {
                mDb.execSQL("ALTER TABLE autorizzazione ADD COLUMN "
                        + "qr_obb integer DEFAULT 0");
            } catch (Exception ex) {
                Log.d(TAG, ex.toString());
            }
        }

        if(!Autorizzazione.checkExitingColumn(this, "presenti_assenti")) {
            try {
                mDb.execSQL("ALTER TABLE autorizzazione ADD COLUMN "
                        + "presenti_assenti integer DEFAULT 0");
            } catch (Exception ex) {
                Log.d(TAG, ex.toString());
            }
        }

        if(!Autorizzazione.checkExitingColumn(this, "permetti_export_mail")) {
            try {
                mDb.execSQL("ALTER TABLE autorizzazione ADD COLUMN "
                        + "permetti_export_mail integer DEFAULT 1");
            } catch (Exception ex) {
                Log.d(TAG, ex.toString());
            }
        }

        if(!Autorizzazione.checkExitingColumn(this, "timb_qr_code")) {
            try {
                mDb.execSQL("ALTER TABLE autorizzazione ADD COLUMN "
                        + "timb_qr_code integer DEFAULT 0");
            } catch (Exception ex) {
                Log.d(TAG, ex.toString());
            }
        }

        if(!Autorizzazione.checkExitingColumn(this, "obblig_selez_causale")) {
            try {
                mDb.execSQL("ALTER TABLE autorizzazione ADD COLUMN "
                        + "obblig_selez_causale integer DEFAULT 0");
            } catch (Exception ex) {
                Log.d(TAG, ex.toString());
            }
        }

        if(!Autorizzazione.checkExitingColumn(this, "permetti_logout")) {
            try {
                mDb.execSQL("ALTER TABLE autorizzazione ADD COLUMN "
                        + "permetti_logout integer DEFAULT 1");
            } catch (Exception ex) {
                Log.d(TAG, ex.toString());
            }
        }

        if(!Autorizzazione.checkExitingColumn(this, "show_clockings")) {
            try {
                mDb.execSQL("ALTER TABLE autorizzazione ADD COLUMN "
                        + "show_clockings integer DEFAULT 1");
            } catch (Exception ex) {
                Log.d(TAG, ex.toString());
            }
        }

        if(!Autorizzazione.checkExitingColumn(this, "show_local_clockings")) {
            try {
                mDb.execSQL("ALTER TABLE autorizzazione ADD COLUMN "
                        + "show_local_clockings integer DEFAULT 1");
            } catch (Exception ex) {
                Log.d(TAG, ex.toString());
            }
        }

        if(!Autorizzazione.checkExitingColumn(this, "send_local_clockings")) {
            try {
                mDb.execSQL("ALTER TABLE autorizzazione ADD COLUMN "
                        + "send_local_clockings integer DEFAULT 1");
            } catch (Exception ex) {
                Log.d(TAG, ex.toString());
            }
        }

        if(!Autorizzazione.checkExitingColumn(this, "abilitato")) {
            try {
                mDb.execSQL("ALTER TABLE autorizzazione ADD COLUMN "
                        + "abilitato integer DEFAULT 1");
            } catch (Exception ex) {
                Log.d(TAG, ex.toString());
            }
        }

        if(!Autorizzazione.checkExitingColumn(this, "allow_update_note")) {
            try {
                mDb.execSQL("ALTER TABLE autorizzazione ADD COLUMN "
                        + "allow_update_note integer DEFAULT 1");
            } catch (Exception ex) {
                Log.d(TAG, ex.toString());
            }
        }

        if(!Autorizzazione.checkExitingColumn(this, "show_insert_request")) {
            try {
                mDb.execSQL("ALTER TABLE autorizzazione ADD COLUMN "
                        + "show_insert_request integer DEFAULT 1");
            } catch (Exception ex) {
                Log.d(TAG, ex.toString());
            }
        }

        if(!Autorizzazione.checkExitingColumn(this, "can_approve")) {
            try {
                // Authorization rows that predate this column get 0.
                mDb.execSQL("ALTER TABLE autorizzazione ADD COLUMN "
                        + "can_approve integer DEFAULT 0");
            } catch (Exception ex) {
                Log.d(TAG, ex.toString());
            }
        }

        /* Table Persona */
        if(!Persona.checkExitingColumn(this, "nome")) {
            // Persona columns are added without defaults, so person rows already present get NULL
            // in each, not the empty strings populateFirstTimeAnagrafica writes.
            try {
                mDb.execSQL("ALTER TABLE persona ADD COLUMN "
                        + "nome text");
            } catch (Exception ex) {
                Log.d(TAG, ex.toString());
            }
        }

        if(!Persona.checkExitingColumn(this, "cognome")) {
            try {
                mDb.execSQL("ALTER TABLE persona ADD COLUMN "
                        + "cognome text");
            } catch (Exception ex) {
                Log.d(TAG, ex.toString());
            }
        }

        if(!Persona.checkExitingColumn(this, "mail")) {
            try {
                mDb.execSQL("ALTER TABLE persona ADD COLUMN "
                        + "mail text");
            } catch (Exception ex) {
                Log.d(TAG, ex.toString());
            }
        }

        if(!Persona.checkExitingColumn(this, "ragione_sociale")) {
            try {
                mDb.execSQL("ALTER TABLE persona ADD COLUMN "
                        + "ragione_sociale text");
            } catch (Exception ex) {
                Log.d(TAG, ex.toString());
            }
        }

        if(!Persona.checkExitingColumn(this, "google_plus")) {
            try {
                mDb.execSQL("ALTER TABLE persona ADD COLUMN "
                        + "google_plus text");
            } catch (Exception ex) {
                Log.d(TAG, ex.toString());
            }
        }

        if(!Persona.checkExitingColumn(this, "facebook")) {
            try {
                mDb.execSQL("ALTER TABLE persona ADD COLUMN "
                        + "facebook text");
            } catch (Exception ex) {
                Log.d(TAG, ex.toString());
            }
        }

        if(!Persona.checkExitingColumn(this, "skype")) {
            try {
                mDb.execSQL("ALTER TABLE persona ADD COLUMN "
                        + "skype text");
            } catch (Exception ex) {
                Log.d(TAG, ex.toString());
            }
        }

        if(!Persona.checkExitingColumn(this, "linkedin")) {
            try {
                mDb.execSQL("ALTER TABLE persona ADD COLUMN "
                        + "linkedin text");
            } catch (Exception ex) {
                Log.d(TAG, ex.toString());
            }
        }

        if(!Persona.checkExitingColumn(this, "avatar")) {
            try {
                mDb.execSQL("ALTER TABLE persona ADD COLUMN "
                        + "avatar text");
            } catch (Exception ex) {
                Log.d(TAG, ex.toString());
            }
        }

        if(!Persona.checkExitingColumn(this, "causale1")) {
            try {
                mDb.execSQL("ALTER TABLE persona ADD COLUMN "
                        + "causale1 text");
            } catch (Exception ex) {
                Log.d(TAG, ex.toString());
            }
        }

        if(!Persona.checkExitingColumn(this, "causale2")) {
            try {
                mDb.execSQL("ALTER TABLE persona ADD COLUMN "
                        + "causale2 text");
            } catch (Exception ex) {
                Log.d(TAG, ex.toString());
            }
        }

        if(!Persona.checkExitingColumn(this, "causale3")) {
            try {
                mDb.execSQL("ALTER TABLE persona ADD COLUMN "
                        + "causale3 text");
            } catch (Exception ex) {
                Log.d(TAG, ex.toString());
            }
        }

        if(!Persona.checkExitingColumn(this, "causale4")) {
            try {
                mDb.execSQL("ALTER TABLE persona ADD COLUMN "
                        + "causale4 text");
            } catch (Exception ex) {
                Log.d(TAG, ex.toString());
            }
        }

        if(!Persona.checkExitingColumn(this, "causale5")) {
            try {
                mDb.execSQL("ALTER TABLE persona ADD COLUMN "
                        + "causale5 text");
            } catch (Exception ex) {
                Log.d(TAG, ex.toString());
            }
        }

        if(!Persona.checkExitingColumn(this, "causale6")) {
            try {
                mDb.execSQL("ALTER TABLE persona ADD COLUMN "
                        + "causale6 text");
            } catch (Exception ex) {
                Log.d(TAG, ex.toString());
            }
        }

        if(!Persona.checkExitingColumn(this, "badge_bluetooth")) {
            try {
                // This is the last column checked; mDb is still open when the method returns, so
                // the caller has to close it.
                mDb.execSQL("ALTER TABLE persona ADD COLUMN "
                        + "badge_bluetooth text");
            } catch (Exception ex) {
                Log.d(TAG, ex.toString());
            }
        }
    }
}
