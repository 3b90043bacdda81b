/*
 * Builds a registration body describing the device: a fixed "android" type, the build version name
 * and the platform SDK level. The subject code goes into a soggetto field this class does not
 * declare, so it is inherited from BaseRequest. PushChannelUri stays null until a caller sets it.
 */
package com.eldefen.app.classes;

import android.content.Context;
import android.os.Build;

import com.google.gson.annotations.SerializedName;
import com.eldefen.app.BuildConfig;
import com.eldefen.app.api.ConfigurationAPI;

public class RequestHubNotif extends BaseRequest {

    @SerializedName("SmartphoneType") public String type;
    @SerializedName("PushChannelUri") public String channerl_uri;
    @SerializedName("AppVersion") public String version;
    @SerializedName("OsVersion") public String osversion;

    public RequestHubNotif(Context context) {
        super(context);
        this.type = "android";
        this.soggetto = ConfigurationAPI.getInstance(context).codice_autorizzazione.replace("\"", "");
        this.version = BuildConfig.VERSION_NAME;
        // Joining with an empty string turns the int SDK level into text, e.g. 33 becomes "33".
        this.osversion = "" + Build.VERSION.SDK_INT;
    }
}
