/*
 * Envelope mapping a top-level "response" key to a TokenRaw; getTokenRaw returns null when that
 * key is absent.
 */
package com.eldefen.peopleauth.response;

import com.google.gson.annotations.Expose;
import com.google.gson.annotations.SerializedName;

public class TokenResponse {

    @Expose
    @SerializedName("response")
    private TokenRaw tokenRaw;

    public TokenRaw getTokenRaw() {
        return tokenRaw;
    }

}
