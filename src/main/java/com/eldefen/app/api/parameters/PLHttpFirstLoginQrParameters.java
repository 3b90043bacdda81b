/*
 * Body for QR-based registration: the caller's qr string plus the fixed platform name, the app's
 * version name and the OS API level as text.
 */
package com.eldefen.app.api.parameters;

import android.content.Context;

import com.google.gson.annotations.SerializedName;
import com.eldefen.app.BuildConfig;
import com.eldefen.app.api.ConfigurationAPI;

import okhttp3.Request;

public class PLHttpFirstLoginQrParameters {

    @SerializedName("qr")
    public String qr;

    @SerializedName("spt")
    public String smartphoneType;

    @SerializedName("av")
    public String appVersion;

    @SerializedName("osv")
    public String osVersion;

    public PLHttpFirstLoginQrParameters(Context context, String qr) {
        ConfigurationAPI.getInstance(context).Refresh();
        // The qr argument is stored unchanged, with no check for null or empty.
        this.qr = qr;
        this.smartphoneType = "android";
        this.appVersion = BuildConfig.VERSION_NAME;
        this.osVersion = ""+android.os.Build.VERSION.SDK_INT;

    }

    public Request.Builder Builder() {
        return null;
    }
}
