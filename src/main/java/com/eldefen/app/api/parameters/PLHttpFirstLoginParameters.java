/*
 * Body for the email-only registration step; unlike most parameter classes here, its fields come
 * from the constructor arguments, not from ConfigurationAPI.
 */
package com.eldefen.app.api.parameters;

import android.content.Context;

import com.google.gson.annotations.SerializedName;
import com.eldefen.app.api.ConfigurationAPI;

import okhttp3.Request;

public class PLHttpFirstLoginParameters {

    @SerializedName("imp")
    public String impianto;

    @SerializedName("autgeo")
    public Boolean autgeo;

    @SerializedName("m")
    public String mail;

    public PLHttpFirstLoginParameters(Context context, String m, String imp, Boolean auto) {
        // All three fields are copied straight from the arguments; auto is a boxed Boolean, so a
        // null passes through as is.
        ConfigurationAPI.getInstance(context).Refresh();
        this.impianto = imp;
        this.mail = m;
        this.autgeo = auto;
    }

    public Request.Builder Builder() {
        return null;
    }
}
