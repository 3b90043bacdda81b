/*
 * Holds one HTTP call's outcome, as a Gson JSON element, a status code and an error message,
 * through getters only.
 */
package com.eldefen.app.api;

import com.google.gson.JsonElement;

public class RetrievedPLHttpJSONDetail {
    private JsonElement response;
    private int statusCode;
    private String errorMsg;

    public JsonElement getResponse() {
        return response;
    }

    public int getStatusCode() {
        return statusCode;
    }

    public String getErrorMsg() {
        return errorMsg;
    }
}
