/*
 * Drives first start and each registration path under Robolectric against the StandIn server,
 * starting from PreActivity as the launcher does. Each screen change is followed by reading the
 * next Intent the app started and building that activity with it. Server answers are awaited as a
 * SweetAlertDialog whose type has left PROGRESS_TYPE, and confirm clicks it so the next start is
 * recorded. launch, sweetResult, confirm and follow are chained in that order. setUp gives each
 * test a fresh server and clears the app's singletons through StandIn.server.
 */
package com.eldefen.app;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.accounts.Account;
import android.accounts.AccountManager;
import android.accounts.IAccountAuthenticator;
import android.accounts.IAccountAuthenticatorResponse;
import android.app.Activity;
import android.app.AlertDialog;
import android.app.Dialog;
import android.content.Intent;
import android.content.pm.ResolveInfo;
import android.net.Uri;
import android.os.Bundle;
import android.os.Looper;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;

import androidx.appcompat.widget.SwitchCompat;
import androidx.recyclerview.widget.RecyclerView;

import cn.pedant.SweetAlert.SweetAlertDialog;

import com.eldefen.app.api.ConfigurationAPI;
import com.eldefen.app.api.service.EldefenAuthServiceBinder;
import com.eldefen.app.database.MyDatabase;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import java.time.Duration;

/** First start and the registration paths, from the launcher, against the stand-in. */
@RunWith(RobolectricTestRunner.class)
public class RegistrationTest {

    private AppController app;

    @Before
    public void setUp() throws Exception {
        // StandIn.server must run before the app reads ConfigurationAPI. It clears the singletons
        // a previous test's Application left behind and points the eldefen.* system properties at
        // this test's server.
        StandIn.server();
        app = (AppController) RuntimeEnvironment.getApplication();
        // The camera permission is granted up front, so a screen that asks for it finds it already
        // granted.
        shadowOf(app).grantPermissions(Manifest.permission.CAMERA);
    }

    /** Runs PreActivity (as the launcher does) and opens the screen it routes to. */
    static Activity launch(Intent intent) throws Exception {
        Activity pre = Robolectric.buildActivity(PreActivity.class, intent).setup().get();
        // Three seconds of looper time let PreActivity's delayed routing run. The test asserts
        // that PreActivity finished before following the start it made.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(3));
        assertTrue(pre.isFinishing());
        return follow();
    }

    /** Opens the activity the app started last. */
    @SuppressWarnings("unchecked")
    static Activity follow() throws Exception {
        // getNextStartedActivity removes and returns the oldest recorded start. Successive calls
        // therefore walk the starts in order, and a call with none left fails the assertion.
        Intent next = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity();
        assertNotNull("no activity started", next);
        // The class is loaded from the Intent's component, so the activity is built with its real
        // type and gets the Intent as its launch intent.
        Class<? extends Activity> type = (Class<? extends Activity>) Class.forName(next.getComponent().getClassName());
        return Robolectric.buildActivity(type, next).setup().get();
    }

    static SweetAlertDialog sweetResult() throws Exception {
        // A progress dialog shown while the request runs is skipped. The wait ends only when the
        // latest dialog is a SweetAlertDialog of another type, such as success or error.
        StandIn.waitFor(() -> ShadowDialog.getLatestDialog() instanceof SweetAlertDialog
                && ((SweetAlertDialog) ShadowDialog.getLatestDialog()).getAlertType() != SweetAlertDialog.PROGRESS_TYPE);
        return (SweetAlertDialog) ShadowDialog.getLatestDialog();
    }

    static void confirm(Dialog dialog) {
        dialog.findViewById(R.id.confirm_button).performClick();
        // Idling after the click runs the confirm handler's posted work, so any activity it starts
        // is recorded before the caller follows.
        shadowOf(Looper.getMainLooper()).idle();
    }

    /**
     * Both switches must be on for the e-mail step to proceed; the privacy test below shows a
     * refusal when they are left off.
     */
    private static void fillStepOne(Activity fra, String email) {
        ((EditText) fra.findViewById(R.id.email_text)).setText(email);
        ((SwitchCompat) fra.findViewById(R.id.checkBox2)).setChecked(true);
        ((SwitchCompat) fra.findViewById(R.id.checkBox)).setChecked(true);
    }

    @Test
    public void firstStartSeedsTheDatabaseAndOpensRegistration() throws Exception {
        // An empty Intent on a fresh sandbox is a first install. Routing seeds one row in each
        // table and leads to FirstRegistrationActivity.
        Activity next = launch(new Intent());
        assertTrue(next instanceof FirstRegistrationActivity);
        MyDatabase db = new MyDatabase(app);
        db.open();
        assertEquals(1, db.getAutorizzazione().getCount());
        assertEquals(1, db.getAnagrafica().getCount());
        db.close();
        // These are the values the test expects for a device that has not registered yet.
        assertEquals(-1, ConfigurationAPI.getInstance(app).confermata);
        assertEquals(0, ConfigurationAPI.getInstance(app).richiesta);
        // no saved account on this device: the account login is hidden
        assertEquals(View.GONE, next.findViewById(R.id.button_login_profilo).getVisibility());
    }

    @Test
    public void emailStepRefusesMissingPrivacyConsentAndSpaces() throws Exception {
        Activity fra = launch(new Intent());
        ((EditText) fra.findViewById(R.id.email_text)).setText(StandIn.MARIO);
        // Only the e-mail is set and both switches stay off, so the click must stop at the privacy
        // toast.
        fra.findViewById(R.id.button_attiva_first).performClick();
        assertEquals(app.getString(R.string.infomap_privacy_non_accettata), ShadowToast.getTextOfLatestToast());

        // With consent given, the space inside the address is checked next and is reported as the
        // field's error, not as a toast.
        fillStepOne(fra, "mario rossi@officinerossi.it");
        fra.findViewById(R.id.button_attiva_first).performClick();
        assertEquals("No Spaces Allowed", ((EditText) fra.findViewById(R.id.email_text)).getError().toString());
    }

    /** From the launcher: the e-mail step, then the activation code typed on the next screen; its answer. */
    private static SweetAlertDialog registerByEmail(String email, String code) throws Exception {
        Activity fra = launch(new Intent());
        fillStepOne(fra, email);
        fra.findViewById(R.id.button_attiva_first).performClick();
        // Step one must answer SUCCESS. Confirming it starts SecondRegistrationActivity, which the
        // test expects to be prefilled with the same e-mail.
        SweetAlertDialog step1 = sweetResult();
        assertEquals(SweetAlertDialog.SUCCESS_TYPE, step1.getAlertType());
        confirm(step1);

        Activity sra = follow();
        assertTrue(sra instanceof SecondRegistrationActivity);
        assertEquals(email, ((EditText) sra.findViewById(R.id.email_text)).getText().toString());
        ((EditText) sra.findViewById(R.id.codice_attivazione)).setText(code);
        sra.findViewById(R.id.verifica).performClick();
        return sweetResult();
    }

    @Test
    public void emailThenTypedActivationCodeRegistersAndOpensHome() throws Exception {
        // 482913 is the activation code that StandIn.registerMario also stores as codice_email for
        // this address.
        SweetAlertDialog step2 = registerByEmail(StandIn.MARIO, "482913");
        assertEquals(app.getString(R.string.infomap_registrazione_success), step2.getContentText());
        confirm(step2);
        // After confirming, codice_autorizzazione holds the same code that registerMario stores.
        assertEquals("SGT-4F7A21", ConfigurationAPI.getInstance(app).codice_autorizzazione);

        // Confirming starts PreActivity again. After its three-second routing, the now-registered
        // device goes to HomeActivityAll, and PreActivity finishes.
        Activity pre = follow();
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(3));
        Activity home = follow();
        assertTrue(pre.isFinishing());
        assertTrue(home instanceof HomeActivityAll);
    }

    @Test
    public void addingAnAccountFromTheSettingsAddsTheRegisteredPerson() throws Exception {
        // The standard authenticator action, limited to this package, must resolve to
        // EldefenAuthServiceBinder, which proves the manifest declares it.
        Intent bind = new Intent(AccountManager.ACTION_AUTHENTICATOR_INTENT).setPackage(app.getPackageName());
        assertEquals(EldefenAuthServiceBinder.class.getName(), app.getPackageManager().resolveService(bind, 0).serviceInfo.name);
        // The service's binder is wrapped as IAccountAuthenticator so the test can call addAccount
        // as the system would.
        IAccountAuthenticator authenticator = IAccountAuthenticator.Stub.asInterface(
                Robolectric.buildService(EldefenAuthServiceBinder.class, bind).create().get().onBind(bind));
        shadowOf(app).grantPermissions(Manifest.permission.ACCOUNT_MANAGER); // the system's, which binds it
        // The one-element array lets the anonymous response hand back its result. onError fails
        // the test at once.
        Bundle[] answer = new Bundle[1];
        IAccountAuthenticatorResponse response = new IAccountAuthenticatorResponse.Stub() {
            public void onResult(Bundle result) { answer[0] = result; }
            public void onRequestContinued() { }
            public void onError(int code, String message) { throw new AssertionError(message); }
        };
        String type = app.getString(R.string.eldefen);

        // With nothing registered, the answer carries an Intent to PreActivity instead of an
        // account.
        authenticator.addAccount(response, type, null, null, new Bundle()); // a new install
        Intent launcher = answer[0].getParcelable(AccountManager.KEY_INTENT);
        assertEquals(PreActivity.class.getName(), launcher.getComponent().getClassName());

        // After registering by e-mail, the same call returns the e-mail as the account name.
        // AccountManager then holds exactly one account of this type.
        confirm(registerByEmail(StandIn.MARIO, "482913"));
        authenticator.addAccount(response, type, null, null, new Bundle());
        assertEquals(StandIn.MARIO, answer[0].getString(AccountManager.KEY_ACCOUNT_NAME));
        Account[] accounts = AccountManager.get(app).getAccountsByType(type);
        assertEquals(1, accounts.length);
        assertEquals(StandIn.MARIO, accounts[0].name);
        assertTrue(app.isAccountRegistered("482913"));
    }

    @Test
    public void severalPlantsAskForThePlantAndTheLinkCarriesTheCode() throws Exception {
        Activity fra = launch(new Intent());
        fillStepOne(fra, StandIn.GIULIA);
        fra.findViewById(R.id.button_attiva_first).performClick();
        // This address is expected to match more than one plant, so a list dialog appears before
        // any SweetAlertDialog.
        StandIn.waitFor(() -> ShadowDialog.getLatestDialog() instanceof AlertDialog);
        RecyclerView plants = ShadowDialog.getLatestDialog().findViewById(R.id.recyclerView);
        // The list's rows are bound asynchronously, so the test waits until both exist before
        // clicking the second.
        StandIn.waitFor(() -> plants.getChildCount() == 2);
        plants.getChildAt(1).performClick(); // OR02, Rossi Logistica
        confirm(sweetResult());
        follow().finish(); // the activation step, left for the e-mail's link
        // The chosen plant is stored as impianto, even though the activation screen was closed.
        assertEquals("OR02", ConfigurationAPI.getInstance(app).impianto);

        Intent link = new Intent(Intent.ACTION_VIEW, Uri.parse("eldefen://attivazione?k=731560&m=" + StandIn.GIULIA));
        ResolveInfo handler = app.getPackageManager().resolveActivity(link, 0);
        assertEquals(SecondRegistrationActivity.class.getName(), handler.activityInfo.name);
        link.setClassName(app, handler.activityInfo.name);
        Activity sra = Robolectric.buildActivity(SecondRegistrationActivity.class, link).setup().get();
        // The screen fills the activation field from the link's k parameter.
        assertEquals("731560", ((EditText) sra.findViewById(R.id.codice_attivazione)).getText().toString());
        sra.findViewById(R.id.verifica).performClick();
        assertEquals(SweetAlertDialog.SUCCESS_TYPE, sweetResult().getAlertType());
        // Verifying the code from the link stores this address's codice_autorizzazione.
        assertEquals("SGT-9C3B55", ConfigurationAPI.getInstance(app).codice_autorizzazione);
    }

    @Test
    public void unknownEmailShowsTheServerError() throws Exception {
        Activity fra = launch(new Intent());
        fillStepOne(fra, "nessuno@officinerossi.it");
        fra.findViewById(R.id.button_attiva_first).performClick();
        SweetAlertDialog result = sweetResult();
        assertEquals(SweetAlertDialog.ERROR_TYPE, result.getAlertType());
        // The server's own message is shown as is, and richiesta stays 0 because step one was
        // refused.
        assertEquals("Indirizzo e-mail non registrato", result.getContentText());
        assertEquals(0, ConfigurationAPI.getInstance(app).richiesta);
    }

    @Test
    public void registrationQrCodeRegistersThePerson() throws Exception {
        scanRegistrationQr();

        SweetAlertDialog result = sweetResult();
        assertEquals(app.getString(R.string.infomap_registrazione_success), result.getContentText());
        ConfigurationAPI conf = ConfigurationAPI.getInstance(app);
        assertEquals(StandIn.GIULIA, conf.email);
        assertEquals("PRF-1002", conf.profilo);
        // After the QR registration, confermata is 2, matching the value StandIn.register stores
        // for a registered device.
        assertEquals(2, conf.confermata);
        confirm(result);
        assertEquals(PreActivity.class.getName(),
                shadowOf(app).getNextStartedActivity().getComponent().getClassName());
    }

    @Test
    public void profileThatDoesNotArriveAfterTheQrOrAccountLoginShowsTheServerError() throws Exception {
        Activity fra = scanRegistrationQr();
        // Port 1 on loopback has no server, so the connection fails and the app must show its
        // generic server-problem text.
        System.setProperty("eldefen.api", "http://127.0.0.1:1/"); // the login is sent; the profile fetch finds no server
        assertServerErrorThatCloses(sweetResult());

        System.setProperty("eldefen.api", StandIn.server().url());
        // Saving an account gives the account-login button an entry to list; on a device with no
        // saved account the first-start test finds that button hidden.
        app.saveAccount("Mario Rossi", "OR01", "", "482913", "PRF-1001", StandIn.MARIO);
        fra.findViewById(R.id.button_login_profilo).performClick();
        RecyclerView accounts = ShadowDialog.getLatestDialog().findViewById(R.id.recyclerView);
        StandIn.waitFor(() -> accounts.getChildCount() == 1);
        accounts.getChildAt(0).performClick();
        System.setProperty("eldefen.api", "http://127.0.0.1:1/");
        assertServerErrorThatCloses(sweetResult());
    }

    /** Step one filled in (both switches on), then the registration QR (Giulia's code) read by the scanner. */
    private Activity scanRegistrationQr() throws Exception {
        // The e-mail is left empty, so the QR path must not depend on it. The scan result comes
        // back through receiveResult under the fromQReader extra.
        Activity fra = launch(new Intent());
        fillStepOne(fra, "");
        fra.findViewById(R.id.button_login_qr).performClick();
        Intent scanner = shadowOf(fra).getNextStartedActivityForResult().intent;
        // The scanner must be started for a result and must be EldefenDecoder.
        assertEquals(EldefenDecoder.class.getName(), scanner.getComponent().getClassName());
        shadowOf(fra).receiveResult(scanner, Activity.RESULT_OK, new Intent().putExtra("fromQReader", "731560"));
        return fra;
    }

    private static void assertServerErrorThatCloses(SweetAlertDialog result) {
        assertEquals(SweetAlertDialog.ERROR_TYPE, result.getAlertType());
        assertEquals(result.getContext().getString(R.string.infomap_problem_server), result.getContentText());
        confirm(result);
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1));
        // After confirm and one second of looper time, the error dialog must be dismissed.
        assertFalse(result.isShowing());
    }
}
