/*
 * Runs the first registration step: once the privacy switch is on and the GPS choice is settled,
 * it registers the user by typed email, by a stored account, or by a scanned QR code. Each path
 * shows one shared SweetAlert progress dialog and calls an AppController request with a retrofit
 * Callback. The callback parses the JSON result with Gson and writes the returned fields into
 * MyDatabase under the row ID that ConfigurationAPI reports. The email path then opens
 * SecondRegistrationActivity. The account and QR paths also fetch the full profile and either open
 * PreActivity or show an authorization error, or a server error when the profile does not arrive.
 */
package com.eldefen.app;

import android.Manifest;
import android.app.Activity;
import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.net.ConnectivityManager;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.view.View;
import android.view.Window;
import android.widget.Button;
import android.widget.CompoundButton;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import androidx.appcompat.app.AppCompatActivity;
import androidx.appcompat.widget.SwitchCompat;
import androidx.core.app.ActivityCompat;
import androidx.core.content.PermissionChecker;
import androidx.recyclerview.widget.DefaultItemAnimator;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import cn.pedant.SweetAlert.SweetAlertDialog;

import com.google.android.gms.gcm.GoogleCloudMessaging;
import com.google.gson.Gson;
import com.eldefen.app.adapters.LoginImpiantiRecyclerAdapter;
import com.eldefen.app.adapters.LoginProfiliRecyclerAdapter;
import com.eldefen.app.api.ConfigurationAPI;
import com.eldefen.app.api.RetrievedPLHttpJSONResult;
import com.eldefen.app.api.model.AccountModel;
import com.eldefen.app.classes.LoginProfilo;
import com.eldefen.app.classes.LoginResponse;
import com.eldefen.app.classes.ProfiloComplete;
import com.eldefen.app.database.MyDatabase;
import com.eldefen.app.util.PLUtils;
import com.eldefen.peopleauth.Token;

import java.io.IOException;
import java.util.List;
import java.util.Locale;

import retrofit2.Call;
import retrofit2.Callback;

/**
 * Holds no registration state of its own beyond its widgets and the current progress dialog;
 * anything that must outlive the screen is written to MyDatabase before navigation.
 */
public class FirstRegistrationActivity extends AppCompatActivity {

    /**
     * Assigned from getApplication() in initGraphicElements and again before each request, so it
     * is non-null by the time any button handler or chooser runs.
     */
    private AppController mController;
    /**
     * Adapter for the list of impianti returned by the email login; a new one is built each time
     * that chooser opens.
     */
    private LoginImpiantiRecyclerAdapter adapterImpianti;
    /**
     * Adapter for the stored-account chooser built in askForLoginProfilo.
     */
    private LoginProfiliRecyclerAdapter adapterProfili;
    /**
     * Shared by both chooser dialogs; it refers to the RecyclerView of whichever dialog was
     * inflated last.
     */
    private RecyclerView recyclerView;
    /**
     * Progress dialog of the request in flight, null until the first request. Each request
     * replaces it, and callbacks read the field when they run, so they change whichever dialog was
     * created most recently.
     */
    SweetAlertDialog alertTimb;
    /**
     * One button per registration path: email (attiva), stored account (accedi) and QR code
     * (accediQr).
     */
    private Button attiva, accedi, accediQr;
    public EditText emailText;
    public TextView privacyText;
    /**
     * privacyCheckbox gates every path; autorizzazioneCheckbox is the GPS consent, mirrored into
     * the geo_allowed key and sent with the email request.
     */
    private SwitchCompat privacyCheckbox,autorizzazioneCheckbox;
    /**
     * Explanation panel, shown together with accedi only when at least one stored account exists.
     */
    private LinearLayout llExplanation;

    /**
     * Builds the screen, clears any previous GCM registration, starts token creation in the
     * background and asks for the camera permission up front.
     */
    @Override
    protected void onCreate(Bundle savedInstanceState) {

        super.onCreate(savedInstanceState);
        // Must come before setContentView: Android rejects a window feature request once content
        // has been added.
        this.requestWindowFeature(Window.FEATURE_NO_TITLE);
        setContentView(R.layout.first_registration_activity);


        // The value comes from ConfigurationAPI, and every successful path below stores richiesta
        // as 1. finish() only marks the activity for closing, so the rest of onCreate still runs
        // after this redirect.
        if (ConfigurationAPI.getInstance(getApplicationContext()).richiesta==1) {
            // Se ci si è già registrati al primo passo, va alla seconda registrazione
            finish();
            Intent intent = new Intent(getApplicationContext(), SecondRegistrationActivity.class);
            startActivity(intent);
            // The same slide pair is used for every forward transition started from this screen.
            overridePendingTransition(R.anim.slide_from_right,R.anim.slide_to_left);
        }

        setTitle("Registrazione Step 1");

        // Assigns every widget field and installs the button listeners, so it must run before the
        // user can interact with the screen.
        initGraphicElements();

        ConnectivityManager connM = (ConnectivityManager)
                getSystemService(Context.CONNECTIVITY_SERVICE);
        connM.getActiveNetworkInfo();

        // unregister throws IOException when the service cannot be reached; the error is only
        // printed and setup continues.
        GoogleCloudMessaging gcm = GoogleCloudMessaging.getInstance(getApplicationContext());
        try {
            gcm.unregister();
        } catch (IOException e) {
            e.printStackTrace();
        }

        //Thread per gennerare token
        Thread thread = new Thread(new Runnable() {
            // Runs off the main thread so that a slow token request cannot block the UI. Any
            // exception is printed, and the returned value is not kept here.
            @Override
            public void run() {
                try {
                    Token.getInstance().GetToken();

                } catch (Exception e) {
                    e.printStackTrace();
                }
            }
        });
        thread.start();

        // Richiesta permesso CAMERA
        if (!selfPermissionGranted(Manifest.permission.CAMERA)) {
            // 54321 is just the request code. The answer is not handled in this class, so
            // askForLoginQr checks the permission again before opening the scanner.
            ActivityCompat.requestPermissions(this,
                    new String[] { Manifest.permission.CAMERA },
                    54321);
        }
    }


    /**
     * Inizializza i vari elementi grafici necessari alla visualizzazione della schermata
     */
    public void initGraphicElements() {


        // Recupero gli elementi grafici
        emailText = (EditText) findViewById(R.id.email_text);
        privacyText  = (TextView)  findViewById(R.id.textView3);
        privacyCheckbox = (SwitchCompat) findViewById(R.id.checkBox2);
        llExplanation = (LinearLayout) findViewById(R.id.llExplanation);

        // Makes the privacy text act as a link: a tap hands the privacy document address to
        // whatever app handles ACTION_VIEW.
        privacyText.setClickable(true);
        privacyText.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                String url = "https://www.company.example/privacy/informativa-app.pdf";
                Intent i = new Intent(Intent.ACTION_VIEW);
                i.setData(Uri.parse(url));
                startActivity(i);
            }
        });

        attiva = (Button) findViewById(R.id.button_attiva_first);
        attiva.setOnClickListener(new View.OnClickListener() {

            public void onClick(View v) {
                if (!privacyCheckbox.isChecked()) {
                    // Avviso se la checkbox della privacy non è abilitata
                    Toast.makeText(FirstRegistrationActivity.this, getResources().getText(R.string.infomap_privacy_non_accettata), Toast.LENGTH_SHORT).show();
                } else if (emailText.getText().toString().contains(" ")) {
                    // Non si possono inserire spazi nell'indirizzo email
                    emailText.setError("No Spaces Allowed");
                } else if (!PLUtils.internetIsAvailable(getApplicationContext())) {
                    // Se solo non c'è connessione a internet, restituisco un messaggio di errore
                    new SweetAlertDialog(FirstRegistrationActivity.this, SweetAlertDialog.WARNING_TYPE)
                            .setTitleText(getResources().getString(R.string.infomap_error_title))
                            .setContentText(String.valueOf(getResources().getText(R.string.infomap_non_abilitato_connessione)))
                            .show();
                } else {
                    // CUORE DEL METODO. Consenso trasmissione GPS.

                    if (autorizzazioneCheckbox.isChecked()) {
                        // Se ha specificato di voler inviare il dato GPS, non ci sono problemi e si procede.
                        performLoginWithImpianto("");
                    } else {
                        // Se non ha abilitato l'invio del dato GPS al momento della registrazione, devo chiarire la cosa...
                        runOnUiThread(new Runnable() {

                            public void run() {
                                // The click listener already runs on the UI thread, so
                                // runOnUiThread runs this at once. The dialog asks whether to go
                                // on without sending the GPS position.
                                AlertDialog.Builder builder = new AlertDialog.Builder(FirstRegistrationActivity.this);
                                builder.setTitle(getResources().getText(R.string.infomap_warning));
                                builder.setMessage(getResources().getText(R.string.infomap_no_geolocation));
                                builder.setIcon(R.drawable.attention);

                                // Opzione positiva. Si procede con la registrazione senza invio del dato GPS
                                builder.setPositiveButton("SI", new DialogInterface.OnClickListener() {
                                    public void onClick(DialogInterface dialog, int which) {
                                        dialog.cancel();
                                        // After SI the warning is cancelled and the request starts
                                        // 500 ms later through a Handler on the main looper, so
                                        // the progress dialog opens after the warning has closed.
                                        Handler handler = new Handler();
                                        handler.postDelayed(new Runnable() {

                                            public void run() {
                                                performLoginWithImpianto("");
                                            }
                                        }, 500);
                                    }
                                });

                                // Opzione negativa. Si chiude la finestra aperta.
                                builder.setNegativeButton("NO", new DialogInterface.OnClickListener() {
                                    // NO only closes the warning: nothing is sent and the GPS
                                    // switch keeps its state.
                                    public void onClick(DialogInterface dialog, int which) {
                                        dialog.cancel();
                                    }
                                });
                                builder.show();
                            }
                        });
                    }
                }
            }
        });
        attiva.setEnabled(true);





        accedi = (Button) findViewById(R.id.button_login_profilo);
        // Stored-account login, behind the same privacy and GPS gate as attiva. Spaces and
        // connectivity are not checked here; connectivity is tested only when a login request is
        // actually made.
        accedi.setOnClickListener(new View.OnClickListener() {

            public void onClick(View v) {
                if (!privacyCheckbox.isChecked()) {
                    // Avviso se la checkbox della privacy non è abilitata
                    Toast.makeText(FirstRegistrationActivity.this, getResources().getText(R.string.infomap_privacy_non_accettata), Toast.LENGTH_SHORT).show();
                } else {
                    // CUORE DEL METODO. Consenso trasmissione GPS.

                    if (autorizzazioneCheckbox.isChecked()) {
                        // Se ha specificato di voler inviare il dato GPS, non ci sono problemi e si procede.
                        askForLoginProfilo();
                    } else {
                        // Se non ha abilitato l'invio del dato GPS al momento della registrazione, devo chiarire la cosa...
                        runOnUiThread(new Runnable() {

                            public void run() {
                                AlertDialog.Builder builder = new AlertDialog.Builder(FirstRegistrationActivity.this);
                                builder.setTitle(getResources().getText(R.string.infomap_warning));
                                builder.setMessage(getResources().getText(R.string.infomap_no_geolocation));
                                builder.setIcon(R.drawable.attention);

                                // Opzione positiva. Si porta l'utente direttamente al login profilo
                                builder.setPositiveButton("SI", new DialogInterface.OnClickListener() {
                                    public void onClick(DialogInterface dialog, int which) {
                                        dialog.cancel();
                                        Handler handler = new Handler();
                                        handler.postDelayed(new Runnable() {

                                            public void run() {
                                                askForLoginProfilo();
                                            }
                                        }, 500);
                                    }
                                });

                                // Opzione negativa. Si chiude la finestra aperta.
                                builder.setNegativeButton("NO", new DialogInterface.OnClickListener() {
                                    public void onClick(DialogInterface dialog, int which) {
                                        dialog.cancel();
                                    }
                                });
                                builder.show();
                            }
                        });
                    }
                }
            }
        });



        accediQr = (Button) findViewById(R.id.button_login_qr);
        accediQr.setOnClickListener(new View.OnClickListener() {
            // QR login, behind the same gate; askForLoginQr then also requires the camera
            // permission before the scanner opens.
            public void onClick(View v) {

                if (!privacyCheckbox.isChecked()) {
                    // Avviso se la checkbox della privacy non è abilitata
                    Toast.makeText(FirstRegistrationActivity.this, getResources().getText(R.string.infomap_privacy_non_accettata), Toast.LENGTH_SHORT).show();
                } else {
                    // CUORE DEL METODO. Consenso trasmissione GPS.

                    if (autorizzazioneCheckbox.isChecked()) {
                        // Se ha specificato di voler inviare il dato GPS, non ci sono problemi e si procede.
                        askForLoginQr();
                    } else {
                        // Se non ha abilitato l'invio del dato GPS al momento della registrazione, devo chiarire la cosa...
                        runOnUiThread(new Runnable() {

                            public void run() {
                                AlertDialog.Builder builder = new AlertDialog.Builder(FirstRegistrationActivity.this);
                                builder.setTitle(getResources().getText(R.string.infomap_warning));
                                builder.setMessage(getResources().getText(R.string.infomap_no_geolocation));
                                builder.setIcon(R.drawable.attention);

                                // Opzione positiva. Si procede con il login tramite QR senza invio del dato GPS
                                builder.setPositiveButton("SI", new DialogInterface.OnClickListener() {
                                    public void onClick(DialogInterface dialog, int which) {
                                        dialog.cancel();
                                        Handler handler = new Handler();
                                        handler.postDelayed(new Runnable() {

                                            public void run() {
                                                askForLoginQr();
                                            }
                                        }, 500);
                                    }
                                });

                                // Opzione negativa. Si chiude la finestra aperta.
                                builder.setNegativeButton("NO", new DialogInterface.OnClickListener() {
                                    public void onClick(DialogInterface dialog, int which) {
                                        dialog.cancel();
                                    }
                                });
                                builder.show();
                            }
                        });

                    }

                }
            }
        });


        // The database stays open while the GPS listener is installed and ConfigurationAPI
        // refreshes, and is closed at the end of setup.
        MyDatabase db = new MyDatabase(getApplicationContext());
        db.open();
        // Read once and captured by the switch listener, so toggles always write the row that was
        // current during setup.
        int ID = ConfigurationAPI.getInstance(getApplicationContext()).ID;



        autorizzazioneCheckbox = (SwitchCompat) findViewById(R.id.checkBox);
        // Every toggle reopens the database, writes geo_allowed as "1" or "0" for row ID and
        // closes it again, so the stored consent always matches the switch's last position.
        autorizzazioneCheckbox.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(CompoundButton compoundButton, boolean isChecked) {
                if (isChecked) {
                    db.open();
                    db.updateAutorizzazioneWithValueAndKey("geo_allowed", "1", String.valueOf(ID));
                    db.close();

                } else {
                    db.open();
                    db.updateAutorizzazioneWithValueAndKey("geo_allowed", "0", String.valueOf(ID));
                    db.close();
                }
            }
        });

        ConfigurationAPI.getInstance(getApplicationContext()).Refresh();

        db.close();


        // These calls are overridden just below, so the final visibility depends only on the
        // account count.
        llExplanation.setVisibility(View.VISIBLE);
        accedi.setVisibility(View.VISIBLE);

        mController = (AppController) getApplication();
        List<AccountModel> accounts = mController.getAccounts(FirstRegistrationActivity.this);
        // With one or more stored accounts the explanation and accedi are shown; with zero both
        // are GONE, and the stored-account path cannot be started.
        if (accounts.size()>0) {
            llExplanation.setVisibility(View.VISIBLE);
            accedi.setVisibility(View.VISIBLE);
        } else {
            llExplanation.setVisibility(View.GONE);
            accedi.setVisibility(View.GONE);
        }

    }


    /**
     * Inizializza la procedura di richiesta di autorizzazione per accesso al servizio
     */
    public void performLoginWithImpianto(String imp) {
        // Sends the typed email, impianto imp and the GPS switch state to
        // firstLoginWithEmailAndImpianto; every call in this class passes an empty imp.
        // Connectivity is checked again because this method can run 500 ms after the earlier
        // check.
        if (!PLUtils.internetIsAvailable(getApplicationContext())) {
            // Nel caso non ci sia connessione a internet stampo un messaggio di errore
            new SweetAlertDialog(this, SweetAlertDialog.WARNING_TYPE)
                    .setTitleText(getResources().getString(R.string.infomap_error_title))
                    .setContentText(String.valueOf(getResources().getText(R.string.infomap_non_abilitato_connessione)))
                    .show();
        } else {

            // Visualizzo l'alert per mostrare che qualcosa è in divenire
            alertTimb = new SweetAlertDialog(FirstRegistrationActivity.this, SweetAlertDialog.PROGRESS_TYPE);

            // The progress dialog is not replaced when the request finishes; the callback turns
            // this same dialog into the success or error message.
            alertTimb.setTitleText(getResources().getString(R.string.infomap_caricamento))
                    .setContentText(getResources().getString(R.string.infomap_inserimento_attendere));
            alertTimb.show();

            mController = (AppController) FirstRegistrationActivity.this.getApplication();
            mController.firstLoginWithEmailAndImpianto(emailText.getText().toString(),imp,autorizzazioneCheckbox.isChecked(), new Callback() {
                @Override
                public void onResponse(Call call, retrofit2.Response response) {
                    // Three outcomes: HTTP success with status 200; HTTP success with another
                    // status, which shows the server's error text; HTTP failure, which only closes
                    // the progress dialog.
                    if (response.isSuccessful()) {

                        // The Callback is raw, so the body needs a cast, and a body of any other
                        // type would throw ClassCastException here.
                        RetrievedPLHttpJSONResult result = (RetrievedPLHttpJSONResult) response.body();
                        // The status code inside the body decides success, not the HTTP code. For
                        // example, an HTTP 200 whose body carries statusCode 401 shows that body's
                        // errorMsg in the dialog.
                        if (result.getResult().getStatusCode() != 200) {
                            alertTimb.changeAlertType(SweetAlertDialog.ERROR_TYPE);
                            alertTimb.setTitleText("Error!");
                            alertTimb.setContentText(result.getResult().getErrorMsg());
                        } else {

                            Gson gson = new Gson();
                            // Second parsing step: the response payload inside the result is
                            // mapped onto LoginResponse.
                            LoginResponse loginResponse = gson.fromJson(result.getResult().getResponse(), LoginResponse.class);

                            // A non-empty impianti list opens a chooser and stores nothing yet. A
                            // null or empty list saves the returned user data and completes step
                            // one.
                            if (loginResponse.getListaImpianti()!=null && loginResponse.getListaImpianti().size()>0) {

                                AlertDialog.Builder builder = new AlertDialog.Builder(FirstRegistrationActivity.this);
                                View convertView = getLayoutInflater().inflate(R.layout.login_row_list, null);
                                Button b = (Button) convertView.findViewById(R.id.button);

                                recyclerView = (RecyclerView) convertView.findViewById(R.id.recyclerView);

                                // The adapter is given this activity together with the returned
                                // list; the chooser itself closes only through its own button.
                                adapterImpianti = new LoginImpiantiRecyclerAdapter(FirstRegistrationActivity.this, loginResponse.getListaImpianti());
                                RecyclerView.LayoutManager mLayoutManager = new LinearLayoutManager(getApplicationContext());
                                recyclerView.setLayoutManager(mLayoutManager);
                                recyclerView.setItemAnimator(new DefaultItemAnimator());
                                recyclerView.setAdapter(adapterImpianti);

                                builder.setView(convertView);
                                TextView titolo = (TextView) convertView.findViewById(R.id.textView);
                                titolo.setText("Accedi");


                                // The dialog is created before the button listener is attached so
                                // that the listener can capture it as final.
                                final AlertDialog dialog = builder.create();
                                dialog.show();

                                b.setOnClickListener(new View.OnClickListener() {
                                    @Override
                                    public void onClick(View v) {
                                        dialog.dismiss();
                                    }
                                });

                                // Closing the progress dialog leaves the chooser as the only
                                // dialog on screen.
                                if (alertTimb!=null) {
                                    alertTimb.dismissWithAnimation();
                                }
                            } else {

                                MyDatabase db = new MyDatabase(getApplicationContext());
                                db.open();
                                // Every key is written against the row ConfigurationAPI.ID points
                                // at, through separate update calls.
                                int ID = ConfigurationAPI.getInstance(getApplicationContext()).ID;
                                db.updateAutorizzazioneWithValueAndKey("nome", loginResponse.getNome(), String.valueOf(ID));
                                db.updateAutorizzazioneWithValueAndKey("cognome", loginResponse.getCognome(), String.valueOf(ID));
                                db.updateAutorizzazioneWithValueAndKey("email", loginResponse.getMail(), String.valueOf(ID));
                                db.updateAutorizzazioneWithValueAndKey("impianto", loginResponse.getImpianto(), String.valueOf(ID));
                                // Stores the default locale with hyphens. For example Locale.ITALY
                                // gives "it_IT", stored as "it-IT"; a locale with a script or
                                // variant keeps those parts, joined the same way.
                                db.updateAutorizzazioneWithValueAndKey("lingua", Locale.getDefault().toString().replace("_","-"), String.valueOf(ID));
                                // confermata starts at -1 and richiesta becomes 1; richiesta 1 is
                                // the value onCreate tests to skip straight to the second step.
                                db.updateAutorizzazioneWithValueAndKey("confermata", "-1", String.valueOf(ID));
                                db.updateAutorizzazioneWithValueAndKey("richiesta", "1", String.valueOf(ID));
                                db.close();

                                // Only the confirm click moves on, so the user stays on this
                                // screen until the success dialog is acknowledged.
                                alertTimb.changeAlertType(SweetAlertDialog.SUCCESS_TYPE);
                                alertTimb.setTitleText("Success!");
                                alertTimb.setContentText(getResources().getString(R.string.infomap_registrazione_step_one));
                                alertTimb.setConfirmClickListener(new SweetAlertDialog.OnSweetClickListener() {
                                    @Override
                                    public void onClick(SweetAlertDialog sDialog) {
                                        // Se va a buon fine l'inizializzazione, l'utente deve confermare.
                                        finish();

                                        Intent intent = new Intent(getApplicationContext(), SecondRegistrationActivity.class);
                                        startActivity(intent);
                                        overridePendingTransition(R.anim.slide_from_right,R.anim.slide_to_left);
                                    }
                                });


                            }

                        }

                    } else {
                        // An unsuccessful HTTP response closes the progress dialog with no message
                        // shown.
                        if (alertTimb!=null) {
                            alertTimb.dismissWithAnimation();
                        }
                    }
                }
                @Override
                public void onFailure(Call call, Throwable t) {
                    // Network or conversion failure. After 1000 ms the progress dialog becomes an
                    // error with empty text, and its confirm listener is replaced by one that does
                    // nothing.
                    new Handler().postDelayed(new Runnable() {

                        public void run() {
                            alertTimb.changeAlertType(SweetAlertDialog.ERROR_TYPE);
                            alertTimb.setTitleText("Error!");
                            alertTimb.setContentText("");
                            alertTimb.setConfirmClickListener(new SweetAlertDialog.OnSweetClickListener() {
                                @Override
                                public void onClick(SweetAlertDialog sDialog) {

                                }
                            });

                        }
                    }, 1000);
                }
            });

        }

    }


    /**
     * Shows the stored accounts from AppController in a chooser and sends nothing itself; handling
     * a choice is left to LoginProfiliRecyclerAdapter, which receives this activity.
     */
    public void askForLoginProfilo() {

        // mController is non-null here, because initGraphicElements sets it during onCreate.
        List<AccountModel> account = mController.getAccounts(FirstRegistrationActivity.this);
        AlertDialog.Builder builder = new AlertDialog.Builder(this);
        View convertView = getLayoutInflater().inflate(R.layout.login_row_list_profili, null);
        Button b = (Button) convertView.findViewById(R.id.button);

        recyclerView = (RecyclerView) convertView.findViewById(R.id.recyclerView);

        adapterProfili = new LoginProfiliRecyclerAdapter(this, account);
        RecyclerView.LayoutManager mLayoutManager = new LinearLayoutManager(getApplicationContext());
        recyclerView.setLayoutManager(mLayoutManager);
        recyclerView.setItemAnimator(new DefaultItemAnimator());
        recyclerView.setAdapter(adapterProfili);

        builder.setView(convertView);
        TextView titolo = (TextView) convertView.findViewById(R.id.textView);
        titolo.setText("Accedi");


        // Created before the close button's listener so that the listener can capture the dialog
        // as final.
        final AlertDialog dialog = builder.create();
        dialog.show();

        b.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                dialog.dismiss();
            }
        });


    }

    /**
     * Opens the scanner only when the camera permission is held. Otherwise it asks again and shows
     * a toast, and the user must press the button again after granting.
     */
    public void askForLoginQr() {

        Intent intentQR = new Intent(getApplicationContext(), EldefenDecoder.class);

        // Richiesta permesso CAMERA
        if (!selfPermissionGranted(Manifest.permission.CAMERA)) {
            ActivityCompat.requestPermissions(this,
                    new String[] { Manifest.permission.CAMERA },
                    54321);
            Toast.makeText(this,"Camera permission missing",Toast.LENGTH_LONG).show();
        } else {
            // Request code 1 is the one onActivityResult matches when it reads the scanned text.
            startActivityForResult(intentQR, 1);
            overridePendingTransition(R.anim.slide_from_right,R.anim.slide_to_left);
        }
    }


    public void performLoginWithProfilo(AccountModel profilo) {
        // Logs in with a stored account and then chains a second request: firstLoginWithProfilo,
        // then getAggiornamentoAnagraficaWithCallback, whose result picks the final dialog.
        if (!PLUtils.internetIsAvailable(getApplicationContext())) {
            // Nel caso non ci sia connessione a internet stampo un messaggio di errore
            new SweetAlertDialog(this, SweetAlertDialog.WARNING_TYPE)
                    .setTitleText(getResources().getString(R.string.infomap_error_title))
                    .setContentText(String.valueOf(getResources().getText(R.string.infomap_non_abilitato_connessione)))
                    .show();
        } else {

            // Visualizzo l'alert per mostrare che qualcosa è in divenire
            alertTimb = new SweetAlertDialog(FirstRegistrationActivity.this, SweetAlertDialog.PROGRESS_TYPE);

            alertTimb.setTitleText(getResources().getString(R.string.infomap_caricamento))
                    .setContentText(getResources().getString(R.string.infomap_inserimento_attendere));
            alertTimb.show();

            mController = (AppController) FirstRegistrationActivity.this.getApplication();
            mController.firstLoginWithProfilo(profilo, new Callback() {
                @Override
                public void onResponse(Call call, retrofit2.Response response) {
                    if (response.isSuccessful()) {

                        RetrievedPLHttpJSONResult result = (RetrievedPLHttpJSONResult) response.body();
                        // Same two-level check as the email path: HTTP success first, then the
                        // status code inside the body.
                        if (result.getResult().getStatusCode() != 200) {
                            alertTimb.changeAlertType(SweetAlertDialog.ERROR_TYPE);
                            alertTimb.setTitleText("Error!");
                            alertTimb.setContentText(result.getResult().getErrorMsg());
                        } else {

                            Gson gson = new Gson();

                            // The LoginProfilo getters are used as they stand; each value goes to
                            // the key written next to it below.
                            LoginProfilo loginProfilo = gson.fromJson(result.getResult().getResponse(), LoginProfilo.class);

                            MyDatabase db = new MyDatabase(getApplicationContext());
                            db.open();
                            // The database opened here stays open across the second request; the
                            // -2 branch, the 0, 1 or 2 branch and a failed fetch close it.
                            int ID = ConfigurationAPI.getInstance(getApplicationContext()).ID;
                            db.updateAutorizzazioneWithValueAndKey("email", loginProfilo.getM(), String.valueOf(ID));
                            db.updateAutorizzazioneWithValueAndKey("impianto", loginProfilo.getImp(), String.valueOf(ID));
                            db.updateAutorizzazioneWithValueAndKey("lingua", Locale.getDefault().toString().replace("_","-"), String.valueOf(ID));
                            db.updateAutorizzazioneWithValueAndKey("confermata", "-1", String.valueOf(ID));
                            // Same starting state as the email path, confermata -1 and richiesta
                            // 1; the profile check below then overwrites confermata.
                            db.updateAutorizzazioneWithValueAndKey("richiesta", "1", String.valueOf(ID));


                            db.updateAutorizzazioneWithValueAndKey("nome", loginProfilo.getN(), String.valueOf(ID));
                            db.updateAutorizzazioneWithValueAndKey("cognome", loginProfilo.getC(), String.valueOf(ID));

                            db.updateAutorizzazioneWithValueAndKey("profilo", loginProfilo.getRfp(), String.valueOf(ID));
                            db.updateAutorizzazioneWithValueAndKey("codice_autorizzazione", loginProfilo.getRfs(), String.valueOf(ID));
                            db.updateAutorizzazioneWithValueAndKey("codice_email", loginProfilo.getAtt(), String.valueOf(ID));

                            ((AppController) getApplication()).getAggiornamentoAnagraficaWithCallback(new Callback() {
                                @Override
                                public void onResponse(Call call, retrofit2.Response response) {
                                    // A non-null body is synchronized into local storage first.
                                    // Then ConfigurationAPI is refreshed, and the profile is read
                                    // back through ProfiloComplete(context), so the decision uses
                                    // the stored values.
                                    if (response.isSuccessful()) {
                                        ProfiloComplete profilo = (ProfiloComplete) response.body();
                                        if (profilo != null) {
                                            profilo.synchronizeProfilo(getApplicationContext());
                                        }

                                        ConfigurationAPI.getInstance(getApplicationContext()).Refresh();
                                        ProfiloComplete profiloCompleto = new ProfiloComplete(getApplicationContext());

                                        // Confermata picks the outcome. -2 stores "-2" and shows
                                        // the no-authorization error; 0, 1 or 2 store that value
                                        // and show success; any other value leaves the progress
                                        // dialog as it is. For example, Confermata 2 is written as
                                        // "2", and confirming opens PreActivity.
                                        if (profiloCompleto.Confermata == -2) {
                                            db.updateAutorizzazioneWithValueAndKey("confermata", "-2", String.valueOf(ID));
                                            db.close();
                                            ConfigurationAPI.getInstance(getApplicationContext()).Refresh();

                                            alertTimb.changeAlertType(SweetAlertDialog.ERROR_TYPE);
                                            alertTimb.setTitleText("Error!");
                                            alertTimb.setContentText(getResources().getString(R.string.infomap_no_auth));
                                            alertTimb.setConfirmClickListener(new SweetAlertDialog.OnSweetClickListener() {
                                                @Override
                                                public void onClick(SweetAlertDialog sDialog) {
                                                    // Confirming the error only closes the dialog; the
                                                    // user stays here, and the data written above
                                                    // remains stored.
                                                    alertTimb.cancel();
                                                }
                                            });
                                        } else if ((profiloCompleto.Confermata == 1) || (profiloCompleto.Confermata == 2) || (profiloCompleto.Confermata == 0)) {
                                            db.updateAutorizzazioneWithValueAndKey("confermata", Integer.toString(profiloCompleto.Confermata), String.valueOf(ID));
                                            db.close();
                                            ConfigurationAPI.getInstance(getApplicationContext()).Refresh();

                                            alertTimb.changeAlertType(SweetAlertDialog.SUCCESS_TYPE);
                                            alertTimb.setTitleText("Success!");
                                            alertTimb.setContentText((String) getResources().getText(R.string.infomap_registrazione_success));
                                            alertTimb.setConfirmClickListener(new SweetAlertDialog.OnSweetClickListener() {
                                                @Override
                                                public void onClick(SweetAlertDialog sDialog) {
                                                    // Se va a buon fine l'inizializzazione, l'utente deve confermare.
                                                    finish();

                                                    // Unlike the email path, success here skips the
                                                    // second registration screen and opens PreActivity.
                                                    Intent intent = new Intent(getApplicationContext(), PreActivity.class);
                                                    startActivity(intent);
                                                }
                                            });
                                        }
                                    } else {
                                        onFailure(call, null);
                                    }
                                }

                                @Override
                                public void onFailure(Call call, Throwable t) {
                                    // The profile did not arrive: the database is closed and the
                                    // progress dialog becomes an error whose confirm closes it.
                                    db.close();
                                    alertTimb.changeAlertType(SweetAlertDialog.ERROR_TYPE);
                                    alertTimb.setTitleText("Error!");
                                    alertTimb.setContentText(getResources().getString(R.string.infomap_problem_server));
                                }
                            });

                        }

                    } else {
                        // An unsuccessful HTTP response closes the progress dialog with no message
                        // shown.
                        if (alertTimb!=null) {
                            alertTimb.dismissWithAnimation();
                        }
                    }
                }
                @Override
                public void onFailure(Call call, Throwable t) {
                    // Same delayed error dialog as the email path: 1000 ms, empty text and a
                    // confirm listener that does nothing.
                    new Handler().postDelayed(new Runnable() {

                        public void run() {
                            alertTimb.changeAlertType(SweetAlertDialog.ERROR_TYPE);
                            alertTimb.setTitleText("Error!");
                            alertTimb.setContentText("");
                            alertTimb.setConfirmClickListener(new SweetAlertDialog.OnSweetClickListener() {
                                @Override
                                public void onClick(SweetAlertDialog sDialog) {

                                }
                            });

                        }
                    }, 1000);
                }
            });

        }

    }


    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {


        // Reacts only to request code 1 from askForLoginQr with RESULT_OK; cancelled scans and
        // other codes are ignored.
        if (requestCode == 1) {

            if (resultCode == Activity.RESULT_OK) {
                // data is used without a null check, so the scanner must return an Intent with the
                // fromQReader extra whenever it reports RESULT_OK.
                final String result = data.getStringExtra("fromQReader");

                runOnUiThread(new Runnable() {

                    public void run() {


                        // Connectivity is checked before anything is sent; without a connection
                        // only a warning is shown, and the scanned text is dropped.
                        if (!PLUtils.internetIsAvailable(getApplicationContext())) {
                            // Nel caso non ci sia connessione a internet stampo un messaggio di errore
                            new SweetAlertDialog(FirstRegistrationActivity.this, SweetAlertDialog.WARNING_TYPE)
                                    .setTitleText(getResources().getString(R.string.infomap_error_title))
                                    .setContentText(String.valueOf(getResources().getText(R.string.infomap_non_abilitato_connessione)))
                                    .show();
                        } else {

                            // Visualizzo l'alert per mostrare che qualcosa è in divenire
                            alertTimb = new SweetAlertDialog(FirstRegistrationActivity.this, SweetAlertDialog.PROGRESS_TYPE);

                            alertTimb.setTitleText(getResources().getString(R.string.infomap_caricamento))
                                    .setContentText(getResources().getString(R.string.infomap_inserimento_attendere));
                            alertTimb.show();

                            mController = (AppController) FirstRegistrationActivity.this.getApplication();
                            // Sends the scanned text as it is. The rest mirrors
                            // performLoginWithProfilo: the status check, storing the returned
                            // fields, then the profile fetch that picks the outcome.
                            mController.firstLoginWithQr(result, new Callback() {
                                @Override
                                public void onResponse(Call call, retrofit2.Response response) {
                                    if (response.isSuccessful()) {

                                        RetrievedPLHttpJSONResult r = (RetrievedPLHttpJSONResult) response.body();
                                        if (r.getResult().getStatusCode() != 200) {
                                            alertTimb.changeAlertType(SweetAlertDialog.ERROR_TYPE);
                                            alertTimb.setTitleText("Error!");
                                            alertTimb.setContentText(r.getResult().getErrorMsg());
                                        } else {

                                            Gson gson = new Gson();

                                            LoginProfilo loginProfilo = gson.fromJson(r.getResult().getResponse(), LoginProfilo.class);

                                            // As in the account path, the database stays open here
                                            // until a Confermata branch or a failed fetch closes it.
                                            MyDatabase db = new MyDatabase(getApplicationContext());
                                            db.open();
                                            int ID = ConfigurationAPI.getInstance(getApplicationContext()).ID;
                                            db.updateAutorizzazioneWithValueAndKey("email", loginProfilo.getM(), String.valueOf(ID));
                                            db.updateAutorizzazioneWithValueAndKey("impianto", loginProfilo.getImp(), String.valueOf(ID));
                                            db.updateAutorizzazioneWithValueAndKey("lingua", Locale.getDefault().toString().replace("_","-"), String.valueOf(ID));
                                            db.updateAutorizzazioneWithValueAndKey("confermata", "-1", String.valueOf(ID));
                                            db.updateAutorizzazioneWithValueAndKey("richiesta", "1", String.valueOf(ID));


                                            db.updateAutorizzazioneWithValueAndKey("nome", loginProfilo.getN(), String.valueOf(ID));
                                            db.updateAutorizzazioneWithValueAndKey("cognome", loginProfilo.getC(), String.valueOf(ID));

                                            db.updateAutorizzazioneWithValueAndKey("profilo", loginProfilo.getRfp(), String.valueOf(ID));
                                            db.updateAutorizzazioneWithValueAndKey("codice_autorizzazione", loginProfilo.getRfs(), String.valueOf(ID));
                                            db.updateAutorizzazioneWithValueAndKey("codice_email", loginProfilo.getAtt(), String.valueOf(ID));

                                            ((AppController) getApplication()).getAggiornamentoAnagraficaWithCallback(new Callback() {
                                                @Override
                                                public void onResponse(Call call, retrofit2.Response response) {
                                                    if (response.isSuccessful()) {
                                                        ProfiloComplete profilo = (ProfiloComplete) response.body();
                                                        if (profilo != null) {
                                                            profilo.synchronizeProfilo(getApplicationContext());
                                                        }

                                                        ConfigurationAPI.getInstance(getApplicationContext()).Refresh();
                                                        ProfiloComplete profiloCompleto = new ProfiloComplete(getApplicationContext());

                                                        // -2 ends in the no-authorization error; 0, 1 and 2
                                                        // end in success and PreActivity; other values leave
                                                        // the progress dialog unchanged.
                                                        if (profiloCompleto.Confermata == -2) {
                                                            db.updateAutorizzazioneWithValueAndKey("confermata", "-2", String.valueOf(ID));
                                                            db.close();
                                                            ConfigurationAPI.getInstance(getApplicationContext()).Refresh();

                                                            alertTimb.changeAlertType(SweetAlertDialog.ERROR_TYPE);
                                                            alertTimb.setTitleText("Error!");
                                                            alertTimb.setContentText(getResources().getString(R.string.infomap_no_auth));
                                                            alertTimb.setConfirmClickListener(new SweetAlertDialog.OnSweetClickListener() {
                                                                @Override
                                                                public void onClick(SweetAlertDialog sDialog) {
                                                                    alertTimb.cancel();
                                                                }
                                                            });
                                                        } else if ((profiloCompleto.Confermata == 1) || (profiloCompleto.Confermata == 2) || (profiloCompleto.Confermata == 0)) {
                                                            db.updateAutorizzazioneWithValueAndKey("confermata", Integer.toString(profiloCompleto.Confermata), String.valueOf(ID));
                                                            db.close();
                                                            ConfigurationAPI.getInstance(getApplicationContext()).Refresh();

                                                            alertTimb.changeAlertType(SweetAlertDialog.SUCCESS_TYPE);
                                                            alertTimb.setTitleText("Success!");
                                                            alertTimb.setContentText((String) getResources().getText(R.string.infomap_registrazione_success));
                                                            alertTimb.setConfirmClickListener(new SweetAlertDialog.OnSweetClickListener() {
                                                                @Override
                                                                public void onClick(SweetAlertDialog sDialog) {
                                                                    // Se va a buon fine l'inizializzazione, l'utente deve confermare.
                                                                    finish();

                                                                    Intent intent = new Intent(getApplicationContext(), PreActivity.class);
                                                                    startActivity(intent);
                                                                }
                                                            });
                                                        }
                                                    } else {
                                                        onFailure(call, null);
                                                    }
                                                }

                                                @Override
                                                public void onFailure(Call call, Throwable t) {
                                                    // As in the account path: close the database
                                                    // and show the error.
                                                    db.close();
                                                    alertTimb.changeAlertType(SweetAlertDialog.ERROR_TYPE);
                                                    alertTimb.setTitleText("Error!");
                                                    alertTimb.setContentText(getResources().getString(R.string.infomap_problem_server));
                                                }
                                            });

                                        }

                                    } else {
                                        // An unsuccessful HTTP response closes the progress dialog
                                        // with no message shown.
                                        if (alertTimb!=null) {
                                            alertTimb.dismissWithAnimation();
                                        }
                                    }
                                }
                                @Override
                                public void onFailure(Call call, Throwable t) {
                                    // Same delayed error dialog as the other paths, shown 1000 ms
                                    // after the failure.
                                    new Handler().postDelayed(new Runnable() {

                                        public void run() {
                                            alertTimb.changeAlertType(SweetAlertDialog.ERROR_TYPE);
                                            alertTimb.setTitleText("Error!");
                                            alertTimb.setContentText("");
                                            alertTimb.setConfirmClickListener(new SweetAlertDialog.OnSweetClickListener() {
                                                @Override
                                                public void onClick(SweetAlertDialog sDialog) {

                                                }
                                            });

                                        }
                                    }, 1000);
                                }
                            });
                        }


                    }

                });
            }
        }
    }


    /**
     * Asks PermissionChecker, which also reports a denied app-op as a result other than granted,
     * so true means a plain grant.
     */
    public boolean selfPermissionGranted(String permission) {
        // The starting value is always overwritten: both branches assign the comparison result.
        boolean result = true;
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
            result = PermissionChecker.checkSelfPermission(this, permission)
                    == PackageManager.PERMISSION_GRANTED;
        } else {
            result = PermissionChecker.checkSelfPermission(this, permission)
                    == PermissionChecker.PERMISSION_GRANTED;
        }

        return result;
    }


}
