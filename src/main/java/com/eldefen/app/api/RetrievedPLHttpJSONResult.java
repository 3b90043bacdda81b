package com.eldefen.app.api;

/**
 * Wraps a single RetrievedPLHttpJSONDetail in a field named result.
 */
public class RetrievedPLHttpJSONResult {
    private RetrievedPLHttpJSONDetail result;

    public RetrievedPLHttpJSONDetail getResult() {
        return result;
    }
}
