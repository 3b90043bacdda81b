/*
 * Body for single-step registration with a known account: the account's email and profile id, plus
 * the platform name, the app version name and the OS API level.
 */
package com.eldefen.app.api.parameters;

import android.content.Context;

import com.google.gson.annotations.SerializedName;
import com.eldefen.app.BuildConfig;
import com.eldefen.app.api.ConfigurationAPI;
import com.eldefen.app.api.model.AccountModel;

import okhttp3.Request;

public class PLHttpFirstLoginProfiloParameters {

    @SerializedName("m")
    public String mail;

    @SerializedName("p")
    public String profiloId;

    @SerializedName("spt")
    public String smartphoneType;

    @SerializedName("av")
    public String appVersion;

    @SerializedName("osv")
    public String osVersion;

    public PLHttpFirstLoginProfiloParameters(Context context, AccountModel ac) {
        ConfigurationAPI.getInstance(context).Refresh();
        // ac must be non-null; its profile id and email are copied as they are, null values
        // included.
        this.profiloId = ac.getProfileId();
        this.mail = ac.getEmail();
        this.smartphoneType = "android";
        this.appVersion = BuildConfig.VERSION_NAME;
        // String concatenation turns the SDK_INT integer into text, so API level 33 is sent as
        // "33".
        this.osVersion = ""+android.os.Build.VERSION.SDK_INT;

    }

    public Request.Builder Builder() {
        return null;
    }
}
