/*
 * Declares the app's HTTP endpoints as Retrofit calls. Each method maps to a POST at a path
 * relative to the Retrofit base URL and sends its parameters object as the request body. Each
 * parameters class fills its fields from ConfigurationAPI or from constructor arguments, and its
 * @SerializedName keys become the body's JSON keys. The two api/ endpoints return a
 * ProfiloComplete, logout returns a raw JsonElement, and the other v2/ endpoints return a
 * RetrievedPLHttpJSONResult. Nothing is sent until the returned Call is executed or enqueued, and
 * a Call can run only once.
 */
package com.eldefen.app.api.interfaces;

import com.google.gson.JsonElement;
import com.eldefen.app.api.RetrievedPLHttpJSONResult;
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

import retrofit2.Call;
import retrofit2.http.Body;
import retrofit2.http.POST;

public interface PLHttpRequestInterface {

    /**
     * Both profile endpoints use PLHttpRequestParameters, whose IdUltimaModifica is forced to "1"
     * when the caller asks for a full personal-data refresh.
     */
    @POST("api/AppServiceGetAggiornamentoAnagrafica")
    Call<ProfiloComplete> getAggiornamentoAnagrafica(@Body PLHttpRequestParameters params);

    @POST("api/AppServiceVerificaAggiornamentoAnagrafica")
    Call<ProfiloComplete> verificaAggiornamentoAnagrafica(@Body PLHttpRequestParameters params);

    /**
     * Logout takes the generic body, which also carries the current minute as dt.
     */
    @POST("v2/Registrazione/Logout")
    Call<JsonElement> logout(@Body PLHttpGenericsParameters params);

    /**
     * The three registration steps take different bodies: an account's email and profile id, an
     * email with impianto and the autgeo flag, or a QR string.
     */
    @POST("v2/Registrazione/StepSingleForTimeMap")
    Call<RetrievedPLHttpJSONResult> firstLoginProfilo(@Body PLHttpFirstLoginProfiloParameters params);

    @POST("v2/Registrazione/Step1OnlyEmailForTimeMap")
    Call<RetrievedPLHttpJSONResult> firstLogin(@Body PLHttpFirstLoginParameters params);

    @POST("v2/Registrazione/StepSingleWithQrCode")
    Call<RetrievedPLHttpJSONResult> firstLoginQr(@Body PLHttpFirstLoginQrParameters params);

    @POST("v2/PresentiAssenti/UnitaOrganizzative")
    Call<RetrievedPLHttpJSONResult> getUnitaOrganizzative(@Body PLHttpUOParameters params);

    @POST("v2/PresentiAssenti/PresentiAssenti")
    Call<RetrievedPLHttpJSONResult> getPresentiAssenti(@Body PLHttpPresentiAssentiParameters params);

    @POST("v2/InserimentoRichieste/DaApprovareSoggetti")
    Call<RetrievedPLHttpJSONResult> daApprovareSoggetti(@Body PLHttpDaApprovareSoggettiParameters params);

    /**
     * The four approval operations share one body type, so only the path decides whether a
     * request, or its cancellation, is approved or rejected.
     */
    @POST("v2/InserimentoRichieste/OperazioneApprova")
    Call<RetrievedPLHttpJSONResult> approvaApprovazione(@Body PLHttpSaveApprovazioniParameters params);

    @POST("v2/InserimentoRichieste/OperazioneRifiuta")
    Call<RetrievedPLHttpJSONResult> rifiutaApprovazione(@Body PLHttpSaveApprovazioniParameters params);

    @POST("v2/InserimentoRichieste/OperazioneApprovaAnnullamento")
    Call<RetrievedPLHttpJSONResult> approvaAnnullamentoApprovazione(@Body PLHttpSaveApprovazioniParameters params);

    @POST("v2/InserimentoRichieste/OperazioneRifiutaAnnullamento")
    Call<RetrievedPLHttpJSONResult> rifiutaAnnullamentoApprovazione(@Body PLHttpSaveApprovazioniParameters params);

    @POST("v2/InserimentoRichieste/MyRichieste")
    Call<RetrievedPLHttpJSONResult> getRichieste(@Body PLHttpGetRichiesteParameters params);

    @POST("v2/InserimentoRichieste/Salva")
    Call<RetrievedPLHttpJSONResult> saveRichieste(@Body PLHttpSaveRichiesteParameters params);

    @POST("v2/InserimentoRichieste/GetShowMyRichieste")
    Call<RetrievedPLHttpJSONResult> getMyRequests(@Body PLHttpMyRequestsParameters params);

}
