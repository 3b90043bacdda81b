/*
 * Builds a Retrofit client for one REST server and sends typed requests chosen by a
 * PLHttpRequestType value. The constructor looks up the base URL, fetches a bearer token while the
 * calling thread waits, and builds an OkHttp client whose interceptor stamps that token and fixed
 * headers onto every request. The Retrofit instance and its interface proxy are static, so
 * constructing a new instance replaces them for every existing instance. Three methods map a type
 * to an interface call, enqueue it and, on success, synchronize the profile or push results into
 * the AppController. The fourth hands the caller's own Callback to Retrofit instead.
 */
package com.eldefen.app.api.service;

import android.content.Context;
import android.util.Log;

import com.eldefen.app.AppController;
import com.eldefen.app.api.ConfigurationAPI;
import com.eldefen.app.api.PLHttpRequestType;
import com.eldefen.app.api.RetrievedPLHttpJSONDetail;
import com.eldefen.app.api.RetrievedPLHttpJSONResult;
import com.eldefen.app.api.interfaces.PLHttpRequestInterface;
import com.eldefen.app.api.parameters.PLHttpDaApprovareSoggettiParameters;
import com.eldefen.app.api.parameters.PLHttpFirstLoginParameters;
import com.eldefen.app.api.parameters.PLHttpFirstLoginProfiloParameters;
import com.eldefen.app.api.parameters.PLHttpFirstLoginQrParameters;
import com.eldefen.app.api.parameters.PLHttpGenericsParameters;
import com.eldefen.app.api.parameters.PLHttpGetRichiesteParameters;
import com.eldefen.app.api.parameters.PLHttpMyRequestsParameters;
import com.eldefen.app.api.parameters.PLHttpPresentiAssentiParameters;
import com.eldefen.app.api.parameters.PLHttpRequestParameters;
import com.eldefen.app.api.parameters.PLHttpSaveApprovazioniParameters;
import com.eldefen.app.api.parameters.PLHttpSaveRichiesteParameters;
import com.eldefen.app.api.parameters.PLHttpUOParameters;
import com.eldefen.app.classes.ProfiloComplete;
import com.eldefen.peopleauth.Token;

import java.io.IOException;
import java.lang.annotation.Annotation;
import java.lang.reflect.Type;
import java.util.Locale;
import java.util.concurrent.TimeUnit;

import okhttp3.Interceptor;
import okhttp3.OkHttpClient;
import okhttp3.Request;
import okhttp3.Response;
import okhttp3.ResponseBody;

import retrofit2.Call;
import retrofit2.Callback;
import retrofit2.Converter;
import retrofit2.Retrofit;
import retrofit2.converter.gson.GsonConverterFactory;

public class PLHttpRequestService {

    /**
     * Fully qualified class name, used as the tag for every log line below.
     */
    private static final String TAG = PLHttpRequestService.class.getName();

    private AppController mController;
    private Context mContext;
    /**
     * Static and reassigned by each constructor call, so all instances send through whichever
     * proxy was built last.
     */
    private static PLHttpRequestInterface mPLHttpRequestInterface;
    /**
     * Filled once in the constructor. Retrofit rejects a base URL whose path does not end in "/",
     * so the configured value must include it.
     */
    private String API_BASE_URL = "";
    private static Retrofit mClient;

    /**
     * Key passed to ConfigurationAPI.getAPIUri to pick the server address.
     */
    static final String tipoServer = "Produzione";

/*
 * Constructor
 */

    public PLHttpRequestService(Context context, AppController controller) {

        this.mController = controller;
        this.mContext = context;
        // Called for its side effect before the static getAPIUri lookup; the returned instance is
        // not kept.
        ConfigurationAPI.getInstance(context);

        API_BASE_URL = ConfigurationAPI.getAPIUri(tipoServer);

        // token, fetched on a background thread and awaited
        final String[] tkStr = new String[1];
        // The one-element array lets the anonymous thread hand its result back. Because start is
        // followed at once by join, the constructor does not return until GetToken finishes or
        // fails.
        Thread thread = new Thread() {
            public void run() {
                try {
                    tkStr[0] = Token.getInstance().GetToken();
                } catch (Exception ex) {
                    // On any exception tkStr[0] stays null, and requests then carry "Bearer null".
                    ex.printStackTrace();
                }
            }
        };
        thread.start();
        try {
            thread.join();
        } catch (InterruptedException ex) {
            // If the wait is interrupted, the constructor goes on with whatever tkStr[0] holds at
            // that moment, possibly still null.
            ex.printStackTrace();
        }
        // Read only once, here, so every request through this client uses this value. Getting a
        // different token needs a new PLHttpRequestService.
        final String token = tkStr[0];

        // Reading a response may take up to 60 seconds; opening the connection is given 10.
        OkHttpClient okClient = new OkHttpClient.Builder()
                .readTimeout(60, TimeUnit.SECONDS)
                .connectTimeout(10, TimeUnit.SECONDS)
                .addInterceptor(new Interceptor() {
                    @Override
                    public Response intercept(Chain chain) throws IOException {
                        Request originalRequest = chain.request();
                        // header() replaces any existing "connection" value, while addHeader
                        // appends, so these headers can appear twice if the interface already sets
                        // them. Accept-Language turns a locale such as it_IT into it-IT.
                        Request request = originalRequest.newBuilder()
                                .header("connection", "close")
                                .addHeader("Content-Type", "application/json;charset=utf-8")
                                .addHeader("Accept-Language", Locale.getDefault().toString().replace("_", "-"))
                                .addHeader("Accept", "application/json")
                                .addHeader("Authorization", "Bearer " + token)
                                .addHeader("X-PL-AppName", "PEOPLE@TIME_MAP")
                                .build();
                        return chain.proceed(request);
                    }
                })
                .build();

        // Retrofit asks converter factories in the order added, so the empty-body wrapper is tried
        // before Gson and then delegates to it.
        mClient = new Retrofit.Builder()
                .baseUrl(API_BASE_URL)
                .addConverterFactory(new NullOnEmptyConverterFactory())
                .addConverterFactory(GsonConverterFactory.create())
                .client(okClient)
                .build();

        // Retrofit builds a dynamic implementation of the interface whose methods return unsent
        // Call objects. The proxy is stored statically.
        mPLHttpRequestInterface = mClient.create(PLHttpRequestInterface.class);
    }

    /*
     * Returns null instead of failing when the response body is empty
     */

    public class NullOnEmptyConverterFactory extends Converter.Factory {

        /**
         * Runs once per interface method return type, not once per response. The returned
         * converter wraps whatever converter comes next.
         */
        @Override
        public Converter<ResponseBody, ?> responseBodyConverter(Type type, Annotation[] annotations, Retrofit retrofit) {
            // Skips this factory and returns the next matching one, which here is the Gson
            // converter.
            final Converter<ResponseBody, ?> delegate = retrofit.nextResponseBodyConverter(this, type, annotations);
            return new Converter<ResponseBody, Object>() {

                @Override
                public Object convert(ResponseBody body) throws IOException {
                    // Only an exact length of 0 yields null. An unknown length (-1, as with
                    // chunked bodies) still goes to the delegate.
                    if (body.contentLength() == 0) return null;
                    return delegate.convert(body);
                }
            };
        }
    }

    /**
     * S is fixed only by unchecked casts, so the caller's choice of S is never checked. A
     * successful GET_VERIFICA_AGGIORNAMENTO_ANAGRAFICA response is not read at all.
     */
    public <S> void makeHttpRequest(final PLHttpRequestType type, PLHttpRequestParameters parameters) {
        Call<S> call = null;
        switch (type) {
            case GET_AGGIORNAMENTO_ANAGRAFICA:
                call  = (Call<S>) mPLHttpRequestInterface.getAggiornamentoAnagrafica(parameters);
                break;
            case GET_VERIFICA_AGGIORNAMENTO_ANAGRAFICA:
                call = (Call<S>) mPLHttpRequestInterface.verificaAggiornamentoAnagrafica(parameters);
                break;
        }

        // A type missing from the switch leaves call null, so nothing is sent and no error is
        // raised. On Android, Retrofit delivers the callbacks on the main thread.
        if(call != null)
            call.enqueue(new Callback<S>() {
                             @Override
                             public void onResponse(Call<S> call, retrofit2.Response<S> response) {
                                 // Non-2xx responses arrive here, not in onFailure, and are
                                 // dropped without a log.
                                 if(response.isSuccessful()) {
                                     if(type.equals(PLHttpRequestType.GET_AGGIORNAMENTO_ANAGRAFICA)) {
                                         // The cast depends on getAggiornamentoAnagrafica being
                                         // declared to return a ProfiloComplete body. The null
                                         // check covers empty bodies that the converter turned
                                         // into null.
                                         ProfiloComplete jsonResponse = (ProfiloComplete) response.body();
                                         if(jsonResponse!=null){
                                             // Uses the context stored by the constructor.
                                             jsonResponse.synchronizeProfilo(mContext);
                                             // Success is logged at error level, as in every
                                             // handler in this class.
                                             Log.e(TAG, jsonResponse.toString() + " Success");
                                         }
                                     }
                                 }
                             }

                             @Override
                             public void onFailure(Call<S> call, Throwable t) {
                                 // Reached for network, timeout or body-conversion errors, not for
                                 // HTTP error status codes.
                                 Log.e(TAG, type + " Failed with error: " + t.getMessage());
                             }
                         }
            );
    }

    /**
     * Only LOGOUT is handled. Passing parameters of another type throws ClassCastException before
     * anything is enqueued.
     */
    public <S> void makeGenericHttpRequest(final PLHttpRequestType type, Object parameters) {
        Call<S> call = null;
        switch (type) {
            case LOGOUT:
                call  = (Call<S>) mPLHttpRequestInterface.logout((PLHttpGenericsParameters)parameters);
                break;
        }

        if(call != null)
            call.enqueue(new Callback<S>() {
                             @Override
                             public void onResponse(Call<S> call, retrofit2.Response<S> response) {
                                 if(response.isSuccessful()) {
                                     if(type.equals(PLHttpRequestType.LOGOUT)) {
                                         // An empty 2xx body, which the converter turns into
                                         // null, is logged as "null".
                                         String jsonResponse = String.valueOf(response.body());
                                         Log.e(TAG, jsonResponse + " Success");
                                     }
                                 }
                             }

                             @Override
                             public void onFailure(Call<S> call, Throwable t) {
                                 Log.e(TAG, type + " Failed with error: " + t.getMessage());
                             }
                         }
            );
    }

    /**
     * Each type requires its own parameter class, checked by the cast. Results go into the
     * AppController, so UI code reading it sees them only after the response arrives.
     */
    public <S> void makeHttpRequestWithUO(final PLHttpRequestType type, Object parameters) {
        Call<S> call = null;
        switch (type) {
            case UNITA_ORGANIZZATIVE:
                call  = (Call<S>) mPLHttpRequestInterface.getUnitaOrganizzative((PLHttpUOParameters)parameters);
                break;
            case PRESENTI_ASSENTI:
                call = (Call<S>) mPLHttpRequestInterface.getPresentiAssenti((PLHttpPresentiAssentiParameters)parameters);
                break;
            case MIE_RICHIESTE:
                call = (Call<S>) mPLHttpRequestInterface.getRichieste((PLHttpGetRichiesteParameters)parameters);
                break;
            case SAVE_RICHIESTE:
                call = (Call<S>) mPLHttpRequestInterface.saveRichieste((PLHttpSaveRichiesteParameters)parameters);
                break;
        }

        if(call != null)
            call.enqueue(new Callback<S>() {
                             @Override
                             public void onResponse(Call<S> call, retrofit2.Response<S> response) {
                                 // An empty successful body reaches here as null (see
                                 // NullOnEmptyConverterFactory) and leaves the controller as it is.
                                 if(response.isSuccessful() && response.body() != null) {
                                     if(type.equals(PLHttpRequestType.UNITA_ORGANIZZATIVE)) {
                                         RetrievedPLHttpJSONDetail jsonResponse;
                                         // The body is cast to RetrievedPLHttpJSONResult whatever
                                         // S was, and getResult's value is stored as returned.
                                         jsonResponse = ((RetrievedPLHttpJSONResult) response.body()).getResult();
                                         mController.setRetrievedUO(jsonResponse);
                                         Log.e(TAG, jsonResponse + " Success");
                                     } else if(type.equals(PLHttpRequestType.PRESENTI_ASSENTI)) {
                                         RetrievedPLHttpJSONDetail jsonResponse;
                                         jsonResponse = ((RetrievedPLHttpJSONResult) response.body()).getResult();
                                         mController.setRetrievedSoggetti(jsonResponse);
                                         Log.e(TAG, jsonResponse + " Success");
                                     } else if(type.equals(PLHttpRequestType.MIE_RICHIESTE)) {
                                         RetrievedPLHttpJSONDetail jsonResponse;
                                         jsonResponse = ((RetrievedPLHttpJSONResult) response.body()).getResult();
                                         mController.setRetrievedRichieste(jsonResponse);
                                         Log.e(TAG, jsonResponse + " Success");
                                     } else if(type.equals(PLHttpRequestType.SAVE_RICHIESTE)) {
                                         RetrievedPLHttpJSONDetail jsonResponse;
                                         jsonResponse = ((RetrievedPLHttpJSONResult) response.body()).getResult();
                                         // Uses the same setter as MIE_RICHIESTE, so the result of
                                         // a save replaces the last fetched request list.
                                         mController.setRetrievedRichieste(jsonResponse);
                                         Log.e(TAG, jsonResponse + " Success");
                                     }
                                 }
                             }

                             @Override
                             public void onFailure(Call<S> call, Throwable t) {
                                 // On failure the controller keeps its previous values.
                                 Log.e(TAG, type + " Failed with error: " + t.getMessage());
                             }
                         }
            );
    }

    /*
     Metodo che viene utilizzato per effettuare call del tipo PLHttpRequestType e gestire le callback con Callback<T>
    */
    public <S> void makeHttpRequestWithPassedCallback(PLHttpRequestType type, Object parameters, Callback<S> callback) {
        // The passed callback receives both success and failure, and nothing here inspects the
        // response. Retrofit calls only one of onResponse or onFailure for each call.
        Call<S> call = null;
        switch (type) {
            case GET_AGGIORNAMENTO_ANAGRAFICA:
                // Unlike makeHttpRequest, this path does not call synchronizeProfilo; the caller's
                // callback must do that if it is needed.
                call  = (Call<S>) mPLHttpRequestInterface.getAggiornamentoAnagrafica((PLHttpRequestParameters)parameters);
                break;
            case UNITA_ORGANIZZATIVE:
                call  = (Call<S>) mPLHttpRequestInterface.getUnitaOrganizzative((PLHttpUOParameters)parameters);
                break;
            case PRESENTI_ASSENTI:
                call = (Call<S>) mPLHttpRequestInterface.getPresentiAssenti((PLHttpPresentiAssentiParameters)parameters);
                break;
            case DA_APPROVARE_SOGGETTI:
                call = (Call<S>) mPLHttpRequestInterface.daApprovareSoggetti((PLHttpDaApprovareSoggettiParameters)parameters);
                break;
            case MIE_RICHIESTE:
                call = (Call<S>) mPLHttpRequestInterface.getRichieste((PLHttpGetRichiesteParameters)parameters);
                break;
            case MY_REQUESTS:
                call = (Call<S>) mPLHttpRequestInterface.getMyRequests((PLHttpMyRequestsParameters)parameters);
                break;
            case SAVE_RICHIESTE:
                call = (Call<S>) mPLHttpRequestInterface.saveRichieste((PLHttpSaveRichiesteParameters)parameters);
                break;
            case APPROVA_APPROVAZIONE:
                call = (Call<S>) mPLHttpRequestInterface.approvaApprovazione((PLHttpSaveApprovazioniParameters)parameters);
                break;
            case RIFIUTA_APPROVAZIONE:
                call = (Call<S>) mPLHttpRequestInterface.rifiutaApprovazione((PLHttpSaveApprovazioniParameters)parameters);
                break;
            case APPROVA_ANNULLAMENTO_APPROVAZIONE:
                call = (Call<S>) mPLHttpRequestInterface.approvaAnnullamentoApprovazione((PLHttpSaveApprovazioniParameters)parameters);
                break;
            case RIFIUTA_ANNULLAMENTO_APPROVAZIONE:
                call = (Call<S>) mPLHttpRequestInterface.rifiutaAnnullamentoApprovazione((PLHttpSaveApprovazioniParameters)parameters);
                break;
            case FIRST_LOGIN:
                call = (Call<S>) mPLHttpRequestInterface.firstLogin((PLHttpFirstLoginParameters)parameters);
                break;
            case FIRST_LOGIN_PROFILO:
                call = (Call<S>) mPLHttpRequestInterface.firstLoginProfilo((PLHttpFirstLoginProfiloParameters)parameters);
                break;
            case FIRST_LOGIN_QR:
                call = (Call<S>) mPLHttpRequestInterface.firstLoginQr((PLHttpFirstLoginQrParameters)parameters);
                break;
        }

        // For LOGOUT, GET_VERIFICA_AGGIORNAMENTO_ANAGRAFICA or any other type not listed above,
        // call stays null and the callback is never invoked.
        if(call != null)
            call.enqueue(callback);
    }

}
