/*
 * Retrofit service contract for fetching an access token from the v1 JWT endpoint.
 */
package com.eldefen.peopleauth.interfaces;

import com.eldefen.peopleauth.response.BaseGsonResponse;
import com.eldefen.peopleauth.response.TokenRaw;

import retrofit2.Call;
import retrofit2.http.Field;
import retrofit2.http.FormUrlEncoded;
import retrofit2.http.POST;

public interface PLHttpRequestInterface {

    /**
     * Posts user and password as form-encoded fields; nothing is sent until the returned Call is
     * executed or enqueued.
     */
    @FormUrlEncoded
    @POST("v1/Jwt/GetTokenJson")
    public Call<BaseGsonResponse<TokenRaw>> getToken(@Field("user") String user, @Field("password") String password);

}
