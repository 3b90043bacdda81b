/*
 * Exposes the saved profile to other apps as a read-only cursor. query reads five keys from
 * CommonSharedPrefSource and returns one row when an email is stored, or no rows otherwise. The
 * uri, projection, selection and sort order are ignored. Insert, delete and update always throw.
 */
package com.eldefen.app.providers;

import android.content.ContentProvider;
import android.content.ContentValues;
import android.database.Cursor;
import android.database.MatrixCursor;
import android.net.Uri;

import com.eldefen.app.util.Constants;

/**
 * content://com.eldefen.app.provider: the profile saved in CommonSharedPrefSource, as the one row
 * that AppController.getAccounts reads from each app of the family (read only).
 */
public class ProfileProvider extends ContentProvider {

    @Override
    public boolean onCreate() {
        // Nothing to prepare; the preferences are opened on the first query.
        return true;
    }

    @Override
    public Cursor query(Uri uri, String[] projection, String selection, String[] selectionArgs, String sortOrder) {
        CommonSharedPrefSource source = CommonSharedPrefSource.getInstance(getContext());
        // Column order must match the order of values in addRow below; a mismatch would put values
        // under the wrong names.
        MatrixCursor cursor = new MatrixCursor(new String[]{"email", "profileId", "workArea", "avatar", "fullName"});
        // Only the email decides whether the profile exists; the other four columns may still be
        // null in the row.
        if (source.read(Constants.SHARED_PREF_EMAIL) != null) {
            cursor.addRow(new Object[]{
                    source.read(Constants.SHARED_PREF_EMAIL),
                    source.read(Constants.SHARED_PREF_PROFILE_ID),
                    source.read(Constants.SHARED_PREF_WORK_AREA),
                    source.read(Constants.SHARED_PREF_AVATAR),
                    source.read(Constants.SHARED_PREF_FULL_NAME)});
        }
        return cursor;
    }

    @Override
    public String getType(Uri uri) {
        // The same type string is returned for every uri.
        return Constants.PROVIDER_PROFILE_FULL_PATH;
    }

    @Override
    public Uri insert(Uri uri, ContentValues values) {
        // The profile is changed only inside this app, so all three writing calls throw.
        throw new UnsupportedOperationException();
    }

    @Override
    public int delete(Uri uri, String selection, String[] selectionArgs) {
        throw new UnsupportedOperationException();
    }

    @Override
    public int update(Uri uri, ContentValues values, String selection, String[] selectionArgs) {
        throw new UnsupportedOperationException();
    }
}
