package com.eldefen.peopleauth.response;

import com.google.gson.annotations.Expose;
import com.google.gson.annotations.SerializedName;

/**
 * The "result" of a token server reply: the payload under "response", as in the app's own
 * envelope (RetrievedPLHttpJSONDetail).
 */
public class Result<T> {

    @Expose
    @SerializedName("response")
    private T response;

    @Expose
    @SerializedName("statusCode")
    private int statusCode;

    @Expose
    @SerializedName("errorMsg")
    private String errorMsg;

    public T getResponse() {
        return response;
    }

    public String getErrorMsg() {
        return errorMsg;
    }
}
