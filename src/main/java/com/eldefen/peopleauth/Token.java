/*
 * Fetches an auth token with one blocking call. Each GetToken call builds its own OkHttp client
 * with a 10-second connect timeout and a 60-second read timeout, plus a Retrofit service on the
 * configured auth address. It then sends the configured user name and password and unwraps the
 * body down to the token. The singleton holds no state between calls.
 */
package com.eldefen.peopleauth;

import com.eldefen.app.api.ConfigurationAPI;
import com.eldefen.peopleauth.interfaces.PLHttpRequestInterface;
import com.eldefen.peopleauth.response.BaseGsonResponse;
import com.eldefen.peopleauth.response.TokenRaw;

import java.util.concurrent.TimeUnit;

import okhttp3.OkHttpClient;
import retrofit2.Response;
import retrofit2.Retrofit;
import retrofit2.converter.gson.GsonConverterFactory;

/**
 * Fetches a bearer token from the auth server with the configured user and password. Blocking:
 * callers run it off the main thread.
 */
public class Token {

    /**
     * The instance has no fields, so sharing it shares nothing between calls.
     */
    private static Token mInstance;

    public static synchronized Token getInstance() {
        if (mInstance == null) {
            mInstance = new Token();
        }
        return mInstance;
    }

    /**
     * Returns the token the server issued; throws when the server refuses or gives none.
     */
    public String GetToken() throws Exception {
        // A new client per call means no connection is reused between tokens.
        OkHttpClient client = new OkHttpClient.Builder()
                .readTimeout(60, TimeUnit.SECONDS)
                .connectTimeout(10, TimeUnit.SECONDS)
                .build();
        PLHttpRequestInterface service = new Retrofit.Builder()
                .baseUrl(ConfigurationAPI.getAuthUri(""))
                .addConverterFactory(GsonConverterFactory.create())
                .client(client)
                .build()
                .create(PLHttpRequestInterface.class);

        Response<BaseGsonResponse<TokenRaw>> response =
                service.getToken(ConfigurationAPI.getUsername(""), ConfigurationAPI.getPassword("")).execute();
        BaseGsonResponse<TokenRaw> body = response.body();
        // Every level of the reply is checked before the token is read. A refused login answering
        // 401 gives "Token refused: HTTP 401", and a 200 reply without a token also throws, with
        // 200 in the message.
        if (!response.isSuccessful() || body == null || body.getResult() == null
                || body.getResult().getResponse() == null || body.getResult().getResponse().getToken() == null) {
            throw new Exception("Token refused: HTTP " + response.code());
        }
        return body.getResult().getResponse().getToken();
    }
}
