/*
 * Mirrors a profile record between the local database and memory. The constructor opens
 * MyDatabase, reads the first anagrafica row and the first authorization row into the public
 * fields, turning integer flags into booleans and the confermata code into the OnLine and OffLine
 * pair, then closes everything. Callers may then change the public fields and call
 * synchronizeProfilo, which writes them back column by column, keyed by IDs held in
 * ConfigurationAPI. The two halves must agree on column names and encodings, since each value
 * written is later read back by the constructor.
 */
package com.eldefen.app.classes;

import android.content.Context;
import android.database.Cursor;

import com.eldefen.app.api.ConfigurationAPI;
import com.eldefen.app.database.MyDatabase;

public class ProfiloComplete {
    
    public String[] Beacons;
    public String IdUltimaModifica;
    public boolean Complete;
    /**
     * Set on load from GeoIgnore being non-zero; only this flag is persisted, so code that changes
     * GeoIgnore alone loses the change on the next synchronizeProfilo and reload.
     */
    public boolean IngoreAutGeo;    
    public boolean NotaQrCodeObb;
    public boolean PresentiAssenti;    
    public boolean PermettiLogout;
    public boolean ObbligSelezioneCausale;
    public boolean TimbraturaTramiteQrCode;
    public boolean PermettiInvioMailTimbLocali;
    public int GeoIgnore;    
    /**
     * After a load this holds 0, 1, 2 or -2 when the stored code is one of those, and stays 0
     * otherwise; synchronizeProfilo does not read it and derives the code from OnLine and OffLine
     * instead.
     */
    public int Confermata;
    public boolean SendLocalClockings;
    public boolean ShowLocalClockings;
    public boolean ShowClockings;
    public boolean Abilitato;
    public boolean CanApproveRequest;
    public boolean ShowInsertRequest;
    public boolean AllowUpdateNoteAtConfirm;
    
    /**
     * OnLine and OffLine encode confermata as a pair: 1 is online only, 0 offline only, 2 both and
     * -2 neither; both stay false when the stored code is anything else.
     */
    public boolean OnLine;
    public boolean OffLine;    
    public boolean HasProfile; 
    
    public String Lingua;   
    public String Nome;
    public String Cognome;
    public String Mail;
    public String RagioneSociale;
    public String Avatar;
    public String Skype;
    public String Linkedin;
    public String GooglePlus;
    public String Facebook;
    public String Causale1;
    public String Causale2;
    public String Causale3;
    public String Causale4;
    public String Causale5;
    public String Causale6;
    public String BadgeBlueTooth;   
    public String Profilo;

    /**
     * Exceptions raised inside the try are caught, and the object keeps the values assigned before
     * them, the rest staying false, 0 or null. An instance built when the database is not open, or
     * with no authorization row, has every field at those defaults.
     */
    public ProfiloComplete(Context thisContext) {

        MyDatabase myDatabase = new MyDatabase(thisContext);
        myDatabase.open();
        // Both cursors start null so the finally block can tell which ones were actually obtained.
        Cursor cursor = null;
        Cursor autorizzazioneCursor = null;
    
        try {
            
            // When open did not succeed the object is left with all fields at their defaults.
            if (!myDatabase.isDBOpen())
                return;

                cursor = myDatabase.getAnagrafica();
                // Positions on the first anagrafica row; if that table is empty the getString
                // calls below throw, so loading stops after the flags and confermata, and the
                // names, Profilo and IdUltimaModifica stay null.
                cursor.moveToFirst();

                autorizzazioneCursor = myDatabase.getAutorizzazione();

                // Reads only the first authorization row; with no row nothing is read.
                if (autorizzazioneCursor.moveToNext()) {

                    // Each flag column is read as an integer and any non-zero value counts as
                    // true, so 1, 2 or -1 all give true; synchronizeProfilo writes them back as 0
                    // or 1.
                    NotaQrCodeObb = autorizzazioneCursor.getInt(autorizzazioneCursor.getColumnIndex("qr_obb")) != 0;
                    PresentiAssenti = autorizzazioneCursor.getInt(autorizzazioneCursor.getColumnIndex("presenti_assenti")) != 0;                  
                    PermettiLogout= autorizzazioneCursor.getInt(autorizzazioneCursor.getColumnIndex("permetti_logout")) != 0;
                    ObbligSelezioneCausale= autorizzazioneCursor.getInt(autorizzazioneCursor.getColumnIndex("obblig_selez_causale")) != 0;
                    TimbraturaTramiteQrCode= autorizzazioneCursor.getInt(autorizzazioneCursor.getColumnIndex("timb_qr_code")) != 0;
                    PermettiInvioMailTimbLocali = autorizzazioneCursor.getInt(autorizzazioneCursor.getColumnIndex("permetti_export_mail")) != 0;                    
                    // GeoIgnore keeps the raw integer, while synchronizeProfilo writes geo_ignore
                    // from IngoreAutGeo as 0 or 1, so IngoreAutGeo is loaded from it too.
                    GeoIgnore = autorizzazioneCursor.getInt(autorizzazioneCursor.getColumnIndex("geo_ignore"));
                    IngoreAutGeo = GeoIgnore != 0;
                    SendLocalClockings = autorizzazioneCursor.getInt(autorizzazioneCursor.getColumnIndex("send_local_clockings")) != 0;
                    ShowLocalClockings = autorizzazioneCursor.getInt(autorizzazioneCursor.getColumnIndex("show_local_clockings")) != 0;
                    ShowClockings = autorizzazioneCursor.getInt(autorizzazioneCursor.getColumnIndex("show_clockings")) != 0;
                    Abilitato = autorizzazioneCursor.getInt(autorizzazioneCursor.getColumnIndex("abilitato")) != 0;                    
                    CanApproveRequest= autorizzazioneCursor.getInt(autorizzazioneCursor.getColumnIndex("can_approve")) != 0;
                    ShowInsertRequest = autorizzazioneCursor.getInt(autorizzazioneCursor.getColumnIndex("show_insert_request")) != 0;                    
                    AllowUpdateNoteAtConfirm = autorizzazioneCursor.getInt(autorizzazioneCursor.getColumnIndex("allow_update_note")) != 0;
                    
                    // The confermata code is read again in each else-if; a code outside 0, 1, 2
                    // and -2 matches no branch, leaving Confermata 0 and both OnLine and OffLine
                    // false, which synchronizeProfilo then stores as -2. For example a stored 3
                    // becomes -2 after one load and sync.
                    if (autorizzazioneCursor.getInt(autorizzazioneCursor.getColumnIndex("confermata")) == 0) {
                        
                        this.Confermata = 0;
                        this.OnLine = false;
                        this.OffLine = true;                        
                        
                    } else if (autorizzazioneCursor.getInt(autorizzazioneCursor.getColumnIndex("confermata")) == 1) {
                        
                        this.Confermata = 1;
                        this.OnLine = true;
                        this.OffLine = false;
                        
                    } else if (autorizzazioneCursor.getInt(autorizzazioneCursor.getColumnIndex("confermata"))  == 2) {

                        this.Confermata = 2;
                        this.OnLine = true;
                        this.OffLine = true;
                    } else if (autorizzazioneCursor.getInt(autorizzazioneCursor.getColumnIndex("confermata"))  == -2) {

                        this.Confermata = -2;
                        this.OnLine = false;
                        this.OffLine = false;
                    }
                    
                    // Text columns are copied as stored, null included, from the anagrafica cursor
                    // positioned above.
                    Nome = cursor.getString(cursor.getColumnIndex("nome"));
                    Cognome = cursor.getString(cursor.getColumnIndex("cognome"));
                    Mail = cursor.getString(cursor.getColumnIndex("mail"));
                    RagioneSociale = cursor.getString(cursor.getColumnIndex("ragione_sociale"));
                    Avatar = cursor.getString(cursor.getColumnIndex("avatar"));
                    Skype = cursor.getString(cursor.getColumnIndex("skype"));
                    Linkedin = cursor.getString(cursor.getColumnIndex("linkedin"));
                    GooglePlus = cursor.getString(cursor.getColumnIndex("google_plus"));
                    Facebook = cursor.getString(cursor.getColumnIndex("facebook"));
                    Causale1 = cursor.getString(cursor.getColumnIndex("causale1"));
                    Causale2 = cursor.getString(cursor.getColumnIndex("causale2"));
                    Causale3 = cursor.getString(cursor.getColumnIndex("causale3"));
                    Causale4 = cursor.getString(cursor.getColumnIndex("causale4"));
                    Causale5 = cursor.getString(cursor.getColumnIndex("causale5"));
                    Causale6 = cursor.getString(cursor.getColumnIndex("causale6"));
                    BadgeBlueTooth = cursor.getString(cursor.getColumnIndex("badge_bluetooth"));                    
                    // Profilo and IdUltimaModifica come from the authorization row, not from the
                    // anagrafica row.
                    Profilo = autorizzazioneCursor.getString(autorizzazioneCursor.getColumnIndex("profilo"));
                    IdUltimaModifica = autorizzazioneCursor.getString(autorizzazioneCursor.getColumnIndex("id_ultima_modifica"));
                }
            
        } catch (Exception ex) {

        } finally {
            // The database, and each cursor opened, are closed on every path, including the early
            // return when the database is not open.
            if (cursor != null) cursor.close();
            if (autorizzazioneCursor != null) autorizzazioneCursor.close();
            myDatabase.close();
        }
        
    }

    /**
     * Writes back the sixteen anagrafica text columns and the fourteen authorization flags that
     * the constructor reads, plus profilo, id_ultima_modifica and the confermata code, each as a
     * single-column update. Unlike the constructor it catches nothing: an update that throws skips
     * the remaining ones and propagates to the caller, while the finally block still closes the
     * database and refreshes ConfigurationAPI.
     */
    public void synchronizeProfilo(Context thisContext) {

        // Refreshed before ID, IDAnagrafica and confermata are read below, since all three come
        // from this singleton.
        ConfigurationAPI.getInstance(thisContext).Refresh();
        
        MyDatabase myDatabase = new MyDatabase(thisContext);
        // open is called outside the try, so if it throws neither close nor the second Refresh
        // runs.
        myDatabase.open();
        
        try {
        
            // ID keys the authorization row and IDAnagrafica the anagrafica row; both are passed
            // as decimal strings, for example 42 becomes "42".
            int thisConfID = ConfigurationAPI.getInstance(thisContext).ID;
            int thisAnagrID = ConfigurationAPI.getInstance(thisContext).IDAnagrafica;
        
            // One update per column, all keyed by the same anagrafica ID.
            myDatabase.updateAnagraficaWithValueAndKey("nome", Nome, String.valueOf(thisAnagrID));        
            myDatabase.updateAnagraficaWithValueAndKey("cognome", Cognome, String.valueOf(thisAnagrID));
            myDatabase.updateAnagraficaWithValueAndKey("mail", Mail, String.valueOf(thisAnagrID));
            myDatabase.updateAnagraficaWithValueAndKey("ragione_sociale", RagioneSociale, String.valueOf(thisAnagrID));
            myDatabase.updateAnagraficaWithValueAndKey("linkedin", Linkedin, String.valueOf(thisAnagrID));
            myDatabase.updateAnagraficaWithValueAndKey("google_plus", GooglePlus, String.valueOf(thisAnagrID));
            myDatabase.updateAnagraficaWithValueAndKey("facebook", Facebook, String.valueOf(thisAnagrID));            
            myDatabase.updateAnagraficaWithValueAndKey("avatar", Avatar, String.valueOf(thisAnagrID));
            myDatabase.updateAnagraficaWithValueAndKey("skype", Skype, String.valueOf(thisAnagrID));
            // Only the six causale values turn null into an empty string; the other text fields,
            // and Profilo and IdUltimaModifica, are passed on as they are, null included.
            myDatabase.updateAnagraficaWithValueAndKey("causale1", Causale1 == null ? "" : Causale1, String.valueOf(thisAnagrID));
            myDatabase.updateAnagraficaWithValueAndKey("causale2", Causale2 == null ? "" : Causale2, String.valueOf(thisAnagrID));
            myDatabase.updateAnagraficaWithValueAndKey("causale3", Causale3 == null ? "" : Causale3, String.valueOf(thisAnagrID));
            myDatabase.updateAnagraficaWithValueAndKey("causale4", Causale4 == null ? "" : Causale4, String.valueOf(thisAnagrID));
            myDatabase.updateAnagraficaWithValueAndKey("causale5", Causale5 == null ? "" : Causale5, String.valueOf(thisAnagrID));
            myDatabase.updateAnagraficaWithValueAndKey("causale6", Causale6 == null ? "" : Causale6, String.valueOf(thisAnagrID));
            myDatabase.updateAnagraficaWithValueAndKey("badge_bluetooth", BadgeBlueTooth, String.valueOf(thisAnagrID));                       
            
            myDatabase.updateAutorizzazioneWithValueAndKey("profilo", Profilo, String.valueOf(thisConfID));
            
            myDatabase.updateAutorizzazioneWithValueAndKey("id_ultima_modifica", IdUltimaModifica, String.valueOf(thisConfID));
            // Flags are written as the strings 1 and 0, keyed by the configuration ID; a stored 2
            // that loaded as true is therefore stored as 1 here.
            if (!AllowUpdateNoteAtConfirm)
                myDatabase.updateAutorizzazioneWithValueAndKey("allow_update_note", "0", String.valueOf(thisConfID));
            else
                myDatabase.updateAutorizzazioneWithValueAndKey("allow_update_note", "1", String.valueOf(thisConfID));

            if (!ShowInsertRequest)
                myDatabase.updateAutorizzazioneWithValueAndKey("show_insert_request", "0", String.valueOf(thisConfID));
            else
                myDatabase.updateAutorizzazioneWithValueAndKey("show_insert_request", "1", String.valueOf(thisConfID));

            if (!CanApproveRequest)
                myDatabase.updateAutorizzazioneWithValueAndKey("can_approve", "0", String.valueOf(thisConfID));
            else
                myDatabase.updateAutorizzazioneWithValueAndKey("can_approve", "1", String.valueOf(thisConfID));

            if (!Abilitato)
                myDatabase.updateAutorizzazioneWithValueAndKey("abilitato", "0", String.valueOf(thisConfID));
            else
                myDatabase.updateAutorizzazioneWithValueAndKey("abilitato", "1", String.valueOf(thisConfID));

            if (!ShowClockings)
                myDatabase.updateAutorizzazioneWithValueAndKey("show_clockings", "0", String.valueOf(thisConfID));
            else
                myDatabase.updateAutorizzazioneWithValueAndKey("show_clockings", "1", String.valueOf(thisConfID));

            if (!ShowLocalClockings)
                myDatabase.updateAutorizzazioneWithValueAndKey("show_local_clockings", "0", String.valueOf(thisConfID));
            else
                myDatabase.updateAutorizzazioneWithValueAndKey("show_local_clockings", "1", String.valueOf(thisConfID));

            if (!SendLocalClockings)
                myDatabase.updateAutorizzazioneWithValueAndKey("send_local_clockings", "0", String.valueOf(thisConfID));
            else
                myDatabase.updateAutorizzazioneWithValueAndKey("send_local_clockings", "1", String.valueOf(thisConfID));
            
            if (!IngoreAutGeo)
                myDatabase.updateAutorizzazioneWithValueAndKey("geo_ignore", "0", String.valueOf(thisConfID));
            else
                myDatabase.updateAutorizzazioneWithValueAndKey("geo_ignore", "1", String.valueOf(thisConfID));    
            
            if (!NotaQrCodeObb)
                myDatabase.updateAutorizzazioneWithValueAndKey("qr_obb", "0", String.valueOf(thisConfID));
            else
                myDatabase.updateAutorizzazioneWithValueAndKey("qr_obb", "1", String.valueOf(thisConfID));

            if (!PresentiAssenti)
                myDatabase.updateAutorizzazioneWithValueAndKey("presenti_assenti", "0", String.valueOf(thisConfID));
            else
                myDatabase.updateAutorizzazioneWithValueAndKey("presenti_assenti", "1", String.valueOf(thisConfID));

            if (!PermettiLogout)
                myDatabase.updateAutorizzazioneWithValueAndKey("permetti_logout", "0", String.valueOf(thisConfID));
            else
                myDatabase.updateAutorizzazioneWithValueAndKey("permetti_logout", "1", String.valueOf(thisConfID));
            
            if (!ObbligSelezioneCausale)
                myDatabase.updateAutorizzazioneWithValueAndKey("obblig_selez_causale", "0", String.valueOf(thisConfID));
            else
                myDatabase.updateAutorizzazioneWithValueAndKey("obblig_selez_causale", "1", String.valueOf(thisConfID));

            if (!TimbraturaTramiteQrCode)
                myDatabase.updateAutorizzazioneWithValueAndKey("timb_qr_code", "0", String.valueOf(thisConfID));
            else
                myDatabase.updateAutorizzazioneWithValueAndKey("timb_qr_code", "1", String.valueOf(thisConfID));

            if (!PermettiInvioMailTimbLocali)
                myDatabase.updateAutorizzazioneWithValueAndKey("permetti_export_mail", "0", String.valueOf(thisConfID));
            else
                myDatabase.updateAutorizzazioneWithValueAndKey("permetti_export_mail", "1", String.valueOf(thisConfID));

            // The OnLine and OffLine pair picks the code: both true gives 2, OnLine only 1,
            // OffLine only 0, neither -2. Exactly one branch matches, since the four cover every
            // combination of two booleans, and the code is written only when it differs from the
            // confermata held by ConfigurationAPI after the refresh at the start.
            if (this.OnLine && this.OffLine) {

                // Example: with ConfigurationAPI confermata at 1 and both flags true, 2 is
                // written; had it already been 2, no update is made.
                if (ConfigurationAPI.getInstance(thisContext).confermata != 2)
                    myDatabase.updateAutorizzazioneWithValueAndKey("confermata", "2", String.valueOf(thisConfID));

            } else if (this.OnLine && !this.OffLine) {

                if (ConfigurationAPI.getInstance(thisContext).confermata != 1)
                    myDatabase.updateAutorizzazioneWithValueAndKey("confermata", "1", String.valueOf(thisConfID));

            } else if (!this.OnLine && this.OffLine) {

                if (ConfigurationAPI.getInstance(thisContext).confermata != 0)
                    myDatabase.updateAutorizzazioneWithValueAndKey("confermata", "0", String.valueOf(thisConfID));

            } else if (!this.OnLine && !this.OffLine) {

                // Also reached after a load whose stored code was not 0, 1, 2 or -2, since that
                // leaves both flags false.
                if (ConfigurationAPI.getInstance(thisContext).confermata != -2)
                    myDatabase.updateAutorizzazioneWithValueAndKey("confermata", "-2", String.valueOf(thisConfID));

            }
            
        } finally {
            // Runs whether or not an update throws; the database is closed before the closing
            // Refresh call.
            myDatabase.close();            
            ConfigurationAPI.getInstance(thisContext).Refresh();
        }

    }

}
