/*
 * Generic Gson envelope that maps the server's top-level "result" object into a typed Result.
 */
package com.eldefen.peopleauth.response;

import com.google.gson.Gson;
import com.google.gson.annotations.Expose;
import com.google.gson.annotations.SerializedName;

public class BaseGsonResponse<T> {

	protected static final String TAG = "com.eldefen.peopleauth.response.BaseGsonResponse";

	/**
	 * Wrapper de respuesta del srv.
	 */
	@Expose
	@SerializedName("result")
	private Result<T> result;

	public Result<T> getResult() {
		return result;
	}

	@Override
	public String toString() {
		// Uses a default Gson, which ignores the Expose annotations, so every non-null instance
		// field is written.
		return new Gson().toJson(this);
	}
}
