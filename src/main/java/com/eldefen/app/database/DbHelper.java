/*
 * Builds the app's SQLite schema from the create statements each model class supplies, and reruns
 * part of them when the database version rises.
 */
package com.eldefen.app.database;

import android.content.Context;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;

import com.eldefen.app.database.model.Approvazione;
import com.eldefen.app.database.model.Autorizzazione;
import com.eldefen.app.database.model.Impostazioni;
import com.eldefen.app.database.model.LogActivity;
import com.eldefen.app.database.model.Notifica;
import com.eldefen.app.database.model.Persona;
import com.eldefen.app.database.model.Tessera;
import com.eldefen.app.database.model.Timbratura;

public class DbHelper extends SQLiteOpenHelper {

    public DbHelper(Context context, String name, SQLiteDatabase.CursorFactory factory, int version) {
        super(context, name, factory, version);
    }

    /**
     * Runs only when the database file does not exist yet; the eight tables are created in this
     * order, each from its model's statement.
     */
    @Override
    public void onCreate(SQLiteDatabase db) {
        db.execSQL(Persona.createSql());
        db.execSQL(Impostazioni.createSql());
        db.execSQL(Timbratura.createSql());
        db.execSQL(Tessera.createSql());
        db.execSQL(Autorizzazione.createSql());
        db.execSQL(Notifica.createSql());
        db.execSQL(Approvazione.createSql());
        db.execSQL(LogActivity.createSql());
    }

    /**
     * Called by SQLiteOpenHelper when the stored version is below the requested one; only four of
     * the eight create statements run again, impostazioni, timbratura, tessera and autorizzazione
     * are not touched here, and both version numbers are ignored.
     */
    @Override
    public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {
        db.execSQL(Persona.createSql());
        db.execSQL(Notifica.createSql());
        db.execSQL(Approvazione.createSql());
        db.execSQL(LogActivity.createSql());
    }

}
