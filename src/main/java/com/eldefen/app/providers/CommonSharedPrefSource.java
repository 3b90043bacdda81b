/*
 * Keeps the device's chosen profile in one process-wide preferences file named
 * "common_shared_pref". getInstance builds the single instance from the application context. Each
 * typed writer stores one string under its Constants key through write, and read returns the
 * stored string or null.
 */
package com.eldefen.app.providers;

import android.content.Context;
import android.content.SharedPreferences;

import com.eldefen.app.util.Constants;

/**
 * The profile chosen on this device (AppController.saveAccount), kept in shared preferences under
 * the Constants.SHARED_PREF_* keys and published to the sibling apps by ProfileProvider.
 */
public class CommonSharedPrefSource {

    /**
     * Created on the first getInstance call; the method is synchronized, so two threads cannot
     * each build one.
     */
    private static CommonSharedPrefSource mInstance;
    private final SharedPreferences mPreferences;

    private CommonSharedPrefSource(Context context) {
        // Uses the application context, so the process-wide instance never keeps an activity
        // alive.
        mPreferences = context.getApplicationContext().getSharedPreferences("common_shared_pref", Context.MODE_PRIVATE);
    }

    public static synchronized CommonSharedPrefSource getInstance(Context context) {
        if (mInstance == null) {
            mInstance = new CommonSharedPrefSource(context);
        }
        return mInstance;
    }

    public String read(String key) {
        // Returns null for a key never written; ProfileProvider treats a null email as no saved
        // profile.
        return mPreferences.getString(key, null);
    }

    private void write(String key, String value) {
        // apply updates the in-memory values at once and writes to disk later, returning no
        // success or failure.
        mPreferences.edit().putString(key, value).apply();
    }

    public void writeActivationCode(String value) {
        write(Constants.SHARED_PREF_ACTIVATION_CODE, value);
    }

    public void writeProfileId(String value) {
        write(Constants.SHARED_PREF_PROFILE_ID, value);
    }

    public void writeFullName(String value) {
        write(Constants.SHARED_PREF_FULL_NAME, value);
    }

    public void writeEmail(String value) {
        write(Constants.SHARED_PREF_EMAIL, value);
    }

    public void writeWorkArea(String value) {
        write(Constants.SHARED_PREF_WORK_AREA, value);
    }

    public void writeAvatar(String value) {
        write(Constants.SHARED_PREF_AVATAR, value);
    }
}
