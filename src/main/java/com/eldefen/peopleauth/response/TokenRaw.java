/*
 * Serializable holder for a token and its expiry as sent by the server, both kept as raw strings.
 */
package com.eldefen.peopleauth.response;

import com.google.gson.annotations.Expose;
import com.google.gson.annotations.SerializedName;

import java.io.Serializable;

public class TokenRaw implements Serializable {

    /**
     * The expiry is not parsed here, so callers receive whatever text the server sent.
     */
    @Expose
    @SerializedName("expire")
    protected String expire;

    @Expose
    @SerializedName("token")
    protected String token;

    public String getToken(){
        return this.token;
    }

    public String getExpire(){
        return this.expire;
    }

}
