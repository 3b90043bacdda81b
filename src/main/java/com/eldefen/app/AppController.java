/*
 * Application object that installs MultiDex, scans the local timbrature table on every start, and
 * fronts the app's HTTP calls. Each request method builds a fresh PLHttpRequestService bound to
 * the application context and to this object, stores it in the shared static
 * mPLHttpRequestService, and hands it a PLHttpRequestType, a parameters object and, in most
 * methods, the caller's Retrofit Callback. Screens also use it to share retrieved UO trees,
 * soggetti and richieste through plain getters and setters. getAccounts merges profiles read from
 * four content providers into one list without duplicates, and saveAccount writes a chosen profile
 * into CommonSharedPrefSource.
 */
package com.eldefen.app;

import android.accounts.Account;
import android.accounts.AccountManager;
import android.app.Activity;
import android.content.ContentResolver;
import android.content.Context;
import android.database.Cursor;
import android.net.Uri;
import android.util.Log;

import androidx.multidex.MultiDex;
import androidx.multidex.MultiDexApplication;

import com.eldefen.app.api.PLHttpRequestType;
import com.eldefen.app.api.RetrievedPLHttpJSONDetail;
import com.eldefen.app.api.model.AccountModel;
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
import com.eldefen.app.api.service.PLHttpRequestService;
import com.eldefen.app.classes.UO;
import com.eldefen.app.database.MyDatabase;
import com.eldefen.app.providers.CommonSharedPrefSource;
import com.eldefen.app.util.PLUtils;

import java.util.ArrayList;
import java.util.List;

import retrofit2.Callback;

public class AppController extends MultiDexApplication {
    public static final String TAG = AppController.class.getName();

    /**
     * Starts true and no method in this class changes it, so any code that reads or writes it
     * shares one flag for the whole process.
     */
    public boolean sessionValid = true;

    /**
     * Static, so it always holds the service from the most recent request method called here; each
     * new request replaces it, and code reading it elsewhere sees only that latest instance.
     */
    public static PLHttpRequestService mPLHttpRequestService;

    /**
     * Selection from the UO tree shared between screens; null until setSelectedUO is called.
     */
    private List<UO> selectedRetrievedUOTree;
    /**
     * Like the other RetrievedPLHttpJSONDetail fields below, this is only stored and returned by
     * this class, never fetched or cleared by it; each stays null until its setter runs.
     */
    private RetrievedPLHttpJSONDetail retrievedUOTree;
    private RetrievedPLHttpJSONDetail retrievedSog;
    private RetrievedPLHttpJSONDetail retrievedSogDaApprovare;
    private RetrievedPLHttpJSONDetail retrievedRichieste;

    /**
     * MultiDex.install has to run here, after super.attachBaseContext and before onCreate, so
     * classes in secondary dex files can be loaded before any app code uses them.
     */
    @Override
    protected void attachBaseContext(Context base) {
        super.attachBaseContext(base);
        MultiDex.install(this);
    }

    /**
     * Runs once per process start, before any activity is created, so the scan below finishes
     * synchronously before the first screen appears.
     */
    @Override
    public void onCreate() {
        super.onCreate();

        // code to execute when starting the app
        searchForMissedTimbratureToSend();
    }

    /*
            Method to search for missed "Timbrature" still to be sent, skipping the ones from today
     */
    public void searchForMissedTimbratureToSend() {
        // A new database helper is built on each call; open() has to come before the query.
        MyDatabase myDb = new MyDatabase(getApplicationContext());

        myDb.open();

        // Rows selected by the query are filtered again below by status and date, so not every row
        // returned is passed on.
        Cursor timbraturaCursor = myDb.getTimbratureToUploadAndMissed();

        int mNumTimbratureToUploadAndMissed = timbraturaCursor.getCount();

        // The count check only skips the loop; an empty cursor would also leave it at the first
        // moveToNext.
        if (mNumTimbratureToUploadAndMissed > 0) {
            while (timbraturaCursor.moveToNext()) {
                int uploadStatus = timbraturaCursor.getInt(timbraturaCursor.getColumnIndex("upload_server"));
                int timbID = timbraturaCursor.getInt(timbraturaCursor.getColumnIndex("ID"));
                // The row's date is rebuilt from its anno, mese and giorno columns so it can be
                // compared as a string with PLUtils.dateASCIIOfToday; both helpers must format
                // dates the same way for the equality below to hold.
                String dateComparison =
                        PLUtils.dateASCIIFromComponents(
                                timbraturaCursor.getInt(
                                        timbraturaCursor.getColumnIndex("anno")
                                ),
                                timbraturaCursor.getInt(
                                        timbraturaCursor.getColumnIndex("mese")
                                ),
                                timbraturaCursor.getInt(
                                        timbraturaCursor.getColumnIndex("giorno")
                                )
                        );
                // Recomputed for every row, so a scan that crosses midnight compares later rows
                // with the new day.
                String todayDateString = PLUtils.dateASCIIOfToday();

                // A row is passed on when upload_server is below -10 or exactly 2 and the row is
                // not dated today; for example status -11 from yesterday qualifies, status -10
                // never does, and status 2 from today is skipped here and only handled by
                // forceMissedTimbratureToSend or by a start on a later day.
                if ((uploadStatus < -10 || uploadStatus == 2) && !dateComparison.equals(todayDateString)) {
                    // The ID goes in as a String, which is the form updateTimbraturaToUploadFromID
                    // takes.
                    myDb.updateTimbraturaToUploadFromID(String.valueOf(timbID));
                }
            }
        }
        timbraturaCursor.close();
        myDb.close();
    }

    /*
        Method to force to send missed "Timbrature", regardless of if are from today or not
     */
    public void forceMissedTimbratureToSend() {
        MyDatabase myDb = new MyDatabase(getApplicationContext());

        myDb.open();

        Cursor timbraturaCursor = myDb.getTimbratureToUploadAndMissed();

        int mNumTimbratureToUploadAndMissed = timbraturaCursor.getCount();

        if (mNumTimbratureToUploadAndMissed > 0) {
            while (timbraturaCursor.moveToNext()) {
                int uploadStatus = timbraturaCursor.getInt(timbraturaCursor.getColumnIndex("upload_server"));
                int timbID = timbraturaCursor.getInt(timbraturaCursor.getColumnIndex("ID"));

                // Same status test as searchForMissedTimbratureToSend but with no date check, so
                // rows from today with status 2 or below -10 are passed on as well.
                if (uploadStatus < -10 || uploadStatus == 2) {
                    myDb.updateTimbraturaToUploadFromID(String.valueOf(timbID));
                }
            }
        }
        timbraturaCursor.close();
        myDb.close();
    }

    /**
     * Every request method follows one pattern: replace the shared service, then call
     * makeHttpRequestWithPassedCallback with a request type and its parameters; results reach the
     * caller only through the callback, whose body type is S.
     */
    public <S> void firstLoginWithEmailAndImpianto(String email,
                                                    String impianto,
                                                    Boolean isAnAccountEntry,
                                                    Callback<S> callback)
    {
        // The service receives both the application context and this AppController instance.
        mPLHttpRequestService = new PLHttpRequestService(getApplicationContext(), this);

        mPLHttpRequestService.makeHttpRequestWithPassedCallback(
                PLHttpRequestType.FIRST_LOGIN,
                new PLHttpFirstLoginParameters(getApplicationContext(), email, impianto, isAnAccountEntry),
                callback
        );
    }

    /**
     * Takes an AccountModel such as the ones built by getAccounts and wraps it in
     * PLHttpFirstLoginProfiloParameters.
     */
    public <S> void firstLoginWithProfilo(AccountModel account, Callback<S> callback)
    {
        mPLHttpRequestService = new PLHttpRequestService(getApplicationContext(), this);

        mPLHttpRequestService.makeHttpRequestWithPassedCallback(
                PLHttpRequestType.FIRST_LOGIN_PROFILO,
                new PLHttpFirstLoginProfiloParameters(getApplicationContext(), account),
                callback
        );
    }

    /**
     * The scanned QR string is passed unchanged to PLHttpFirstLoginQrParameters; no check on its
     * content happens here.
     */
    public <S> void firstLoginWithQr(String qrCode, Callback<S> callback)
    {
        mPLHttpRequestService = new PLHttpRequestService(getApplicationContext(), this);

        mPLHttpRequestService.makeHttpRequestWithPassedCallback(
                PLHttpRequestType.FIRST_LOGIN_QR,
                new PLHttpFirstLoginQrParameters(getApplicationContext(), qrCode),
                callback
        );
    }

    /**
     * Unlike the variant below, this uses makeHttpRequest with no callback, so the caller receives
     * no result from this method; isAnAccountEntry is passed straight to PLHttpRequestParameters.
     */
    public void getAggiornamentoAnagrafica(Boolean isAnAccountEntry)
    {
        mPLHttpRequestService = new PLHttpRequestService(getApplicationContext(), this);

        mPLHttpRequestService.makeHttpRequest(
                PLHttpRequestType.GET_AGGIORNAMENTO_ANAGRAFICA,
                new PLHttpRequestParameters(getApplicationContext(), isAnAccountEntry)
        );
    }

    /**
     * Same GET_AGGIORNAMENTO_ANAGRAFICA request as above, but it always passes true for the
     * account-entry flag and reports through the caller's callback.
     */
    public <S> void getAggiornamentoAnagraficaWithCallback(Callback<S> callback) {
        mPLHttpRequestService = new PLHttpRequestService(getApplicationContext(), this);

        mPLHttpRequestService.makeHttpRequestWithPassedCallback(
                PLHttpRequestType.GET_AGGIORNAMENTO_ANAGRAFICA,
                new PLHttpRequestParameters(getApplicationContext(), true),
                callback
        );
    }

    public <S> void getUnitaOrganizzative(
            Callback<S> callback)
    {
        mPLHttpRequestService = new PLHttpRequestService(getApplicationContext(), this);

        mPLHttpRequestService.makeHttpRequestWithPassedCallback(
                PLHttpRequestType.UNITA_ORGANIZZATIVE,
                new PLHttpUOParameters(getApplicationContext()),
                callback
        );
    }

    /**
     * selectedIDs, dateFrom and dateTo go to PLHttpPresentiAssentiParameters as given; neither the
     * date format nor the order of the two dates is checked here.
     */
    public <S> void getPresentiAssenti(List<String> selectedIDs,
                                                    String dateFrom,
                                                    String dateTo,
                                                    Callback<S> callback)
    {
        mPLHttpRequestService = new PLHttpRequestService(getApplicationContext(), this);

        mPLHttpRequestService.makeHttpRequestWithPassedCallback(
                PLHttpRequestType.PRESENTI_ASSENTI,
                new PLHttpPresentiAssentiParameters(getApplicationContext(), selectedIDs, dateFrom, dateTo),
                callback
        );
    }

    public <S> void getListaSoggettiDaApprovare(Callback<S> callback) {
        mPLHttpRequestService = new PLHttpRequestService(getApplicationContext(), this);

        mPLHttpRequestService.makeHttpRequestWithPassedCallback(
                PLHttpRequestType.DA_APPROVARE_SOGGETTI,
                new PLHttpDaApprovareSoggettiParameters(getApplicationContext()),
                callback
        );
    }

    public <S> void getRichieste(Callback<S> callback) {
        mPLHttpRequestService = new PLHttpRequestService(getApplicationContext(), this);

        mPLHttpRequestService.makeHttpRequestWithPassedCallback(
                PLHttpRequestType.MIE_RICHIESTE,
                new PLHttpGetRichiesteParameters(getApplicationContext()),
                callback
        );
    }

    /**
     * This and the following save and approval methods take a parameters object already built by
     * the caller instead of building one here, so the caller is responsible for filling every
     * field.
     */
    public <S> void getMyRequests(PLHttpMyRequestsParameters values, Callback<S> callback) {
        mPLHttpRequestService = new PLHttpRequestService(getApplicationContext(), this);

        mPLHttpRequestService.makeHttpRequestWithPassedCallback(
                PLHttpRequestType.MY_REQUESTS,
                values,
                callback
        );
    }

    public <S> void saveRichieste(PLHttpSaveRichiesteParameters values, Callback<S> callback) {
        mPLHttpRequestService = new PLHttpRequestService(getApplicationContext(), this);

        mPLHttpRequestService.makeHttpRequestWithPassedCallback(
                PLHttpRequestType.SAVE_RICHIESTE,
                values,
                callback
        );
    }

    /**
     * The four approval methods share PLHttpSaveApprovazioniParameters and differ only in the
     * PLHttpRequestType they send.
     */
    public <S> void approvaApprovazioni(PLHttpSaveApprovazioniParameters values, Callback<S> callback) {
        mPLHttpRequestService = new PLHttpRequestService(getApplicationContext(), this);

        mPLHttpRequestService.makeHttpRequestWithPassedCallback(
                PLHttpRequestType.APPROVA_APPROVAZIONE,
                values,
                callback
        );
    }

    public <S> void rifiutaApprovazioni(PLHttpSaveApprovazioniParameters values, Callback<S> callback) {
        mPLHttpRequestService = new PLHttpRequestService(getApplicationContext(), this);

        mPLHttpRequestService.makeHttpRequestWithPassedCallback(
                PLHttpRequestType.RIFIUTA_APPROVAZIONE,
                values,
                callback
        );
    }

    public <S> void approvaAnnullamentoApprovazioni(PLHttpSaveApprovazioniParameters values, Callback<S> callback) {
        mPLHttpRequestService = new PLHttpRequestService(getApplicationContext(), this);

        mPLHttpRequestService.makeHttpRequestWithPassedCallback(
                PLHttpRequestType.APPROVA_ANNULLAMENTO_APPROVAZIONE,
                values,
                callback
        );
    }

    public <S> void rifiutaAnnullamentoApprovazioni(PLHttpSaveApprovazioniParameters values, Callback<S> callback) {
        mPLHttpRequestService = new PLHttpRequestService(getApplicationContext(), this);

        mPLHttpRequestService.makeHttpRequestWithPassedCallback(
                PLHttpRequestType.RIFIUTA_ANNULLAMENTO_APPROVAZIONE,
                values,
                callback
        );
    }

    /**
     * Uses makeGenericHttpRequest with no callback, so the caller cannot see the outcome; nothing
     * in this class clears the stored UO, soggetti or richieste data.
     */
    public void logout() {
        mPLHttpRequestService = new PLHttpRequestService(getApplicationContext(), this);

        mPLHttpRequestService.makeGenericHttpRequest(
                PLHttpRequestType.LOGOUT,
                new PLHttpGenericsParameters(getApplicationContext())
        );
    }

    /**
     * Returns the stored list reference itself, so a caller that changes it changes what every
     * other reader sees.
     */
    public List<UO> getSelectedUO() {
        return selectedRetrievedUOTree;
    }

    public void setSelectedUO(List<UO> uo) {
        this.selectedRetrievedUOTree = uo;
    }

    public RetrievedPLHttpJSONDetail getRetrievedUO() {
        return retrievedUOTree;
    }

    public void setRetrievedUO(RetrievedPLHttpJSONDetail uo) {
        this.retrievedUOTree = uo;
    }

    public RetrievedPLHttpJSONDetail getRetrievedSog() {
        return retrievedSog;
    }

    public RetrievedPLHttpJSONDetail getRetrievedSogDaApprovare() {
        return retrievedSogDaApprovare;
    }

    public void setRetrievedSoggetti(RetrievedPLHttpJSONDetail soggetti) {
        this.retrievedSog = soggetti;
    }

    public void setRetrievedSoggettiDaApprovare(RetrievedPLHttpJSONDetail soggettiDaApprovare) {
        this.retrievedSogDaApprovare = soggettiDaApprovare;
    }

    public RetrievedPLHttpJSONDetail getRetrievedRichieste() {
        return retrievedRichieste;
    }

    public void setRetrievedRichieste(RetrievedPLHttpJSONDetail richieste) {
        this.retrievedRichieste = richieste;
    }

    /**
     * Walks every account whose type is read from string resources and returns true at the first
     * one whose stored password equals the given string; with no accounts of that type it returns
     * false.
     */
    public boolean isAccountRegistered(String password)
    {
        AccountManager accountManager = AccountManager.get(getApplicationContext());
        Account appAccount[] = accountManager.getAccountsByType(getResources().getString(R.string.eldefen));

        for (Account account : appAccount) {
            String accPass = accountManager.getPassword(account);

            if(accPass.equals(password)){
                return true;
            }
        }

        return false;
    }

    /**
     * Queries four content providers in the order their log tags name them (TASK, LOGIN, TIMEMAP,
     * MOBILE), each sorted by fullName, and turns every row into an AccountModel. The result is
     * grouped by provider rather than sorted overall, and when the same account comes from several
     * providers the first provider's copy is kept.
     */
    public List<AccountModel> getAccounts(Activity activity) {
        Log.d("abcde", "GETTING ACCOUNTS FROM ALL APPS");



        ContentResolver cr = activity.getContentResolver();

        List<AccountModel> accounts = new ArrayList<>();

        // A null projection asks for all columns; each provider is expected to expose columns
        // named email, profileId, workArea, avatar and fullName for the reads below.
        Cursor cursorTask = cr.query(Uri.parse("content://it.eldefen.peopletask.provider"), null, null,null, "fullName");
        if (cursorTask != null) {
            if (cursorTask.moveToFirst()) {
                do {
                    String email = cursorTask.getString(cursorTask.getColumnIndex("email"));
                    String profileID = cursorTask.getString(cursorTask.getColumnIndex("profileId"));
                    String workArea = cursorTask.getString(cursorTask.getColumnIndex("workArea"));
                    String avatar = cursorTask.getString(cursorTask.getColumnIndex("avatar"));
                    String fullName = cursorTask.getString(cursorTask.getColumnIndex("fullName"));


                    AccountModel accountModel = new AccountModel(fullName, workArea, avatar, email, profileID);
                    // Duplicate detection goes through AccountModel.equals, so its definition
                    // decides which rows count as the same account.
                    if (!accounts.contains(accountModel))
                    {
                        Log.d("abcde", "LEGGO ACCOUNT DA TASK: " + fullName + " " + workArea + " " + email);
                        accounts.add(accountModel);
                    }
                    else{
                        Log.d("abcde", "ACCOUNT SCARTATO DA TASK (DOPPIO?)");
                    }
                } while (cursorTask.moveToNext());
                cursorTask.close();
            }
            else {
                Log.d("abcde", "CURSORE VUOTO DA TASK");
                cursorTask.close();
            }
        }
        else
        {
            Log.d("abcde", "CURSORE NULLO DA TASK (NON INSTALLATA?)");
        }



        // Same read as above for the second provider; rows matching an account already taken from
        // the first one are dropped.
        Cursor cursorLogin = cr.query(Uri.parse("content://it.eldefen.peoplelogin.provider"), null, null,null, "fullName");
        if (cursorLogin != null) {
            if (cursorLogin.moveToFirst()) {
                do {
                    String email = cursorLogin.getString(cursorLogin.getColumnIndex("email"));
                    String profileID = cursorLogin.getString(cursorLogin.getColumnIndex("profileId"));
                    String workArea = cursorLogin.getString(cursorLogin.getColumnIndex("workArea"));
                    String avatar = cursorLogin.getString(cursorLogin.getColumnIndex("avatar"));
                    String fullName = cursorLogin.getString(cursorLogin.getColumnIndex("fullName"));


                    AccountModel accountModel = new AccountModel(fullName, workArea, avatar, email, profileID);
                    if (!accounts.contains(accountModel))
                    {
                        Log.d("abcde", "LEGGO ACCOUNT DA LOGIN: " + fullName + " " + workArea + " " + email);
                        accounts.add(accountModel);
                    }
                    else{
                        Log.d("abcde", "ACCOUNT SCARTATO DA LOGIN (DOPPIO?)");
                    }
                } while (cursorLogin.moveToNext());
                cursorLogin.close();
            }
            else {
                Log.d("abcde", "CURSORE VUOTO DA LOGIN");
                cursorLogin.close();
            }
        }
        else
        {
            Log.d("abcde", "CURSORE NULLO DA LOGIN (NON INSTALLATA?)");
        }



        // The authority here starts with this app's own application ID, so profiles published by
        // this app appear in the list alongside those from the other providers.
        Cursor cursorTimemap = cr.query(Uri.parse("content://com.eldefen.app.provider"), null, null,null, "fullName");
        if (cursorTimemap != null) {
            if (cursorTimemap.moveToFirst()) {
                do {
                    String email = cursorTimemap.getString(cursorTimemap.getColumnIndex("email"));
                    String profileID = cursorTimemap.getString(cursorTimemap.getColumnIndex("profileId"));
                    String workArea = cursorTimemap.getString(cursorTimemap.getColumnIndex("workArea"));
                    String avatar = cursorTimemap.getString(cursorTimemap.getColumnIndex("avatar"));
                    String fullName = cursorTimemap.getString(cursorTimemap.getColumnIndex("fullName"));


                    AccountModel accountModel = new AccountModel(fullName, workArea, avatar, email, profileID);
                    if (!accounts.contains(accountModel))
                    {
                        Log.d("abcde", "LEGGO ACCOUNT DA TIMEMAP: " + fullName + " " + workArea + " " + email);
                        accounts.add(accountModel);
                    }
                    else{
                        Log.d("abcde", "ACCOUNT SCARTATO DA TIMEMAP (DOPPIO?)");
                    }
                } while (cursorTimemap.moveToNext());
                cursorTimemap.close();
            }
            else {
                Log.d("abcde", "CURSORE VUOTO DA TIMEMAP");
                cursorTimemap.close();
            }
        }
        else
        {
            Log.d("abcde", "CURSORE NULLO DA TIMEMAP (NON INSTALLATA?)");
        }



        // Last provider; its rows only add accounts not already found by the three queried before
        // it.
        Cursor cursorMobile = cr.query(Uri.parse("content://it.eldefen.peoplemobile.provider"), null, null,null, "fullName");
        if (cursorMobile != null) {
            if (cursorMobile.moveToFirst()) {
                do {
                    String email = cursorMobile.getString(cursorMobile.getColumnIndex("email"));
                    String profileID = cursorMobile.getString(cursorMobile.getColumnIndex("profileId"));
                    String workArea = cursorMobile.getString(cursorMobile.getColumnIndex("workArea"));
                    String avatar = cursorMobile.getString(cursorMobile.getColumnIndex("avatar"));
                    String fullName = cursorMobile.getString(cursorMobile.getColumnIndex("fullName"));


                    AccountModel accountModel = new AccountModel(fullName, workArea, avatar, email, profileID);
                    if (!accounts.contains(accountModel))
                    {
                        Log.d("abcde", "LEGGO ACCOUNT DA MOBILE: " + fullName + " " + workArea + " " + email);
                        accounts.add(accountModel);
                    }
                    else{
                        Log.d("abcde", "ACCOUNT SCARTATO DA MOBILE (DOPPIO?)");
                    }
                } while (cursorMobile.moveToNext());
                cursorMobile.close();
            }
            else {
                Log.d("abcde", "CURSORE VUOTO DA MOBILE");
                cursorMobile.close();
            }
        }
        else
        {
            Log.d("abcde", "CURSORE NULLO DA MOBILE (NON INSTALLATA?)");
        }

        // Empty, never null, when no provider is present or all of them return no rows.
        return accounts;
    }

    /**
     * Writes the chosen profile field by field into CommonSharedPrefSource, in the order
     * activation code, profile id, name, email, work area, avatar; its debug log prints
     * name, work area, profile id and email but not the activation code or avatar.
     */
    public void saveAccount(String name, String workArea, String avatar, String activationCode, String profileId, String email) {
        Log.d("abcde", "\n\nSAVE-ACCOUNT:\nname = " + name + "\nworkarea = " + workArea + "\nprofileId:" + profileId + "\nemail:" + email);
        CommonSharedPrefSource.getInstance(this).writeActivationCode(activationCode);
        CommonSharedPrefSource.getInstance(this).writeProfileId(profileId);
        CommonSharedPrefSource.getInstance(this).writeFullName(name);
        CommonSharedPrefSource.getInstance(this).writeEmail(email);
        CommonSharedPrefSource.getInstance(this).writeWorkArea(workArea);
        CommonSharedPrefSource.getInstance(this).writeAvatar(avatar);

    }

}
