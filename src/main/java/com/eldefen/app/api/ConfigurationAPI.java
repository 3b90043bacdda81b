/*
 * Keeps one shared copy of the device's authorization and user profile, loaded from the local
 * database into public fields, next to static helpers for server addresses, credentials and the
 * locale tag. getInstance builds the object on first use, and the constructor runs Refresh right
 * away. Later calls return that same object whatever context they pass.
 * GetHubNotificationAzureTags depends on Refresh having filled impianto and codice_autorizzazione.
 */
package com.eldefen.app.api;

import android.content.Context;
import android.database.Cursor;

import com.eldefen.app.database.MyDatabase;

import java.util.Locale;

public class ConfigurationAPI {
    /**
     * getAPIUri and getAuthUri compare this constant with "Produzione", ignoring case, to choose
     * between the production and test addresses.
     */
    final static String tipoServer = "Produzione";

    public int ID;
    public String email;
    public String lingua;
    public String impianto, impiantoEldefen;
    public int richiesta;
    public int confermata;
    public String codice_email;
    public String codice_autorizzazione;
    public String codiceTerminale;
    public String profilo;
    public String nome, cognome;
    public String idultimamodifica;
    public int geoallowed, geoignore;
    public int qrObb;

    public int IDAnagrafica;
    public String nomeAnagrafica;
    public String cognomeAnagrafica;
    public String mailAnagrafica;
    public String ragione_socialeAnagrafica;
    public String linkedinAnagrafica;
    public String google_plusAnagrafica;
    public String facebookAnagrafica;
    public String avatarAnagrafica;
    public String skypeAnagrafica;



    private static ConfigurationAPI mInstance = null;
    /**
     * The context of the first getInstance call; Refresh opens the database with it each time it
     * runs.
     */
    private Context _ctx = null;

    private ConfigurationAPI(Context context) {
        _ctx = context;
        Refresh();
    }

    /**
     * The context given on first use is kept for the life of the process, and later contexts are
     * ignored.
     */
    public static ConfigurationAPI getInstance(Context context) {
        if (mInstance == null) {
            mInstance = new ConfigurationAPI(context);
        }
        return mInstance;
    }

    /**
     * The system properties eldefen.api and eldefen.auth, when set, point the app at another
     * server (the stand-in of stubs/server in tests and runs).
     */
    public static String getAPIUri(String tipoServerDaUsare) {
        // The property defaults to an empty string, so an empty value counts as unset and the
        // address comes from the tipoServer constant.
        String URI = System.getProperty("eldefen.api", "");
        if(!URI.isEmpty()) {
            return URI;
        }
        if(tipoServer.equalsIgnoreCase("Produzione")) {
            URI = "https://webapi-prod.example/";
        } else
            {
                URI = "https://webapi-test.example/";
            }
        return URI;

    }

    public static String getAuthUri(String tipoServerDaUsare) {
        // Same rule as getAPIUri, using the eldefen.auth property.
        String URI = System.getProperty("eldefen.auth", "");
        if(!URI.isEmpty()) {
            return URI;
        }
        if(tipoServer.equalsIgnoreCase("Produzione")) {
            URI = "https://auth-prod.example/";
        } else {
            URI = "https://auth-test.example/";
        }

        return URI;
    }

    public static String getUsername(String tipoServerDaUsare) {
        String username = "USERNAME_PLACEHOLDER";
        return username;
    }

    public static String getPassword(String tipoServerDaUsare) {
        String password = "";
        password = "PASSWORD_PLACEHOLDER";

        return password;
    }

    public static String getLinguaTablet() {
        // For example, the locale it_IT becomes "it-IT", and a locale with only a language, such
        // as "en", stays as it is.
        return Locale.getDefault().toString().replace("_","-");
    }

    /**
     * Returns 1 when the authorization table or the profile table has no rows, and then leaves
     * every field as it was. Otherwise only the first row of each table is read.
     */
    public int Refresh() {
        int result = -1;
        MyDatabase db = new MyDatabase(_ctx);
        Cursor c = null, cAnag = null;
        try {
            db.open();
            c = db.getAutorizzazione();
            // moveToFirst makes the first row current for the column reads below. Checking the
            // count afterwards still catches an empty table.
            c.moveToFirst();
            if (c.getCount() == 0) {
                return 1;
            }
            cAnag = db.getAnagrafica();
            cAnag.moveToFirst();
            if (cAnag.getCount() == 0) {
                return 1;
            }
            // Each column name must match the table. If getColumnIndex does not find one, the read
            // throws and the catch below ends the refresh with only some fields filled.
            ID = c.getInt(c.getColumnIndex("ID"));
            email = c.getString(c.getColumnIndex("email"));
            lingua = c.getString(c.getColumnIndex("lingua"));
            impianto = c.getString(c.getColumnIndex("impianto"));
            richiesta = c.getInt(c.getColumnIndex("richiesta"));
            confermata = c.getInt(c.getColumnIndex("confermata"));
            codice_email = c.getString(c.getColumnIndex("codice_email"));
            codice_autorizzazione = c.getString(c.getColumnIndex("codice_autorizzazione"));
            profilo = c.getString(c.getColumnIndex("profilo"));
            nome = c.getString(c.getColumnIndex("nome"));
            cognome = c.getString(c.getColumnIndex("cognome"));
            idultimamodifica = c.getString(c.getColumnIndex("id_ultima_modifica"));
            geoallowed = c.getInt(c.getColumnIndex("geo_allowed"));
            geoignore = c.getInt(c.getColumnIndex("geo_ignore"));
            qrObb = c.getInt(c.getColumnIndex("qr_obb"));

            IDAnagrafica = cAnag.getInt(cAnag.getColumnIndex("ID"));
            nomeAnagrafica = cAnag.getString(cAnag.getColumnIndex("nome"));
            cognomeAnagrafica = cAnag.getString(cAnag.getColumnIndex("cognome"));
            mailAnagrafica = cAnag.getString(cAnag.getColumnIndex("mail"));
            ragione_socialeAnagrafica = cAnag.getString(cAnag.getColumnIndex("ragione_sociale"));
            linkedinAnagrafica = cAnag.getString(cAnag.getColumnIndex("linkedin"));
            google_plusAnagrafica = cAnag.getString(cAnag.getColumnIndex("google_plus"));
            facebookAnagrafica = cAnag.getString(cAnag.getColumnIndex("facebook"));
            avatarAnagrafica = cAnag.getString(cAnag.getColumnIndex("avatar"));
            skypeAnagrafica = cAnag.getString(cAnag.getColumnIndex("skype"));
        } catch (Exception ex) {
            result = -1;
        } finally {
            // Runs on the early return of 1 as well, so both cursors and the database get closed
            // on every path.
            if (c != null) c.close();
            if (cAnag != null) cAnag.close();
            if(db.isDBOpen())
                db.close();
        }

        return result;
    }

    public String[] GetHubNotificationAzureTags() {

        // Both fields must be non-null, which only a successful Refresh ensures. Example: impianto
        // "A1" with code "\"X9\"" gives "uid:A1@@X9", "forall" and "imp:A1". If either field is
        // empty, the result is null.
        if (!this.impianto.isEmpty() && !this.codice_autorizzazione.isEmpty()) {
            String uid = "uid:" + this.impianto + "@@" + this.codice_autorizzazione.replace("\"", "");
            String impianto = "imp:" + this.impianto;
            return new String[]{uid, "forall", impianto};
        } else {
            return null;
        }
    }
}
