/*
 * This is the main clocking screen. It records entry ("E") and exit ("U") clockings, and each one
 * carries the last known position, accuracy, time and an optional note. onCreate either sends the
 * user to PreActivity or builds the screen: the drawer menu, the note/QR/NFC/entry/exit buttons
 * and a Handler loop that runs every 3000 ms. That loop refreshes the clock label, reads the last
 * fused location, flags mock positions and updates the network LED and the accuracy label. Entry
 * and exit clicks pass through a decision table on the profile, geoAllowed and the confermata
 * value of ConfigurationAPI, and land in TimbraturaOnline, TimbraturaOffline or TimbraturaAll.
 * Those methods check network, accuracy, GPS, automatic time and airplane mode, then open Map or
 * EldefenDecoderQr with a bundle. EventBus sync events, a retry sync and two countdown timers
 * keep the upload indicators and the registration check current, and the timers can end in a full
 * local logout.
 */
package com.eldefen.app;

import android.Manifest;
import android.annotation.SuppressLint;
import android.app.Activity;
import android.app.ActivityManager;
import android.app.AlertDialog;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.IntentSender;
import android.content.SharedPreferences;
import android.content.pm.PackageManager;
import android.content.res.Configuration;
import android.database.Cursor;
import android.graphics.Color;
import android.location.Location;
import android.location.LocationManager;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.net.Uri;
import android.net.wifi.WifiManager;
import android.os.AsyncTask;
import android.os.Build;
import android.os.Bundle;
import android.os.CountDownTimer;
import android.os.Handler;
import android.preference.PreferenceManager;
import android.provider.Settings;
import android.text.InputFilter;
import android.util.Log;
import android.view.Gravity;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.view.inputmethod.InputMethodManager;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import androidx.appcompat.app.ActionBar;
import androidx.appcompat.app.AppCompatActivity;
import androidx.core.app.ActivityCompat;
import androidx.core.content.ContextCompat;
import androidx.core.content.PermissionChecker;
import androidx.drawerlayout.widget.DrawerLayout;
import androidx.legacy.app.ActionBarDrawerToggle;

import cn.pedant.SweetAlert.SweetAlertDialog;

import com.google.android.gms.common.ConnectionResult;
import com.google.android.gms.common.api.GoogleApiClient;
import com.google.android.gms.gcm.GoogleCloudMessaging;
import com.google.android.gms.location.LocationListener;
import com.google.android.gms.location.LocationRequest;
import com.google.android.gms.location.LocationServices;
import com.google.android.gms.maps.GoogleMap;
import com.microsoft.windowsazure.notifications.NotificationsManager;
import com.eldefen.app.api.ConfigurationAPI;
import com.eldefen.app.api.PLNetworkConnection;
import com.eldefen.app.api.service.ServiceMain;
import com.eldefen.app.classes.MessageEvent;
import com.eldefen.app.classes.MessageEventType;
import com.eldefen.app.classes.ProfiloComplete;
import com.eldefen.app.database.MyDatabase;
import com.eldefen.app.util.HubNotificationAzure;
import com.eldefen.app.util.PLUtils;

import java.io.IOException;
import java.util.List;
import java.util.Locale;

import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.Subscribe;
import org.greenrobot.eventbus.ThreadMode;

/**
 * The activity is itself the fused-location listener and both GoogleApiClient callbacks, so "this"
 * is what buildGoogleApiClient and onConnected register.
 */
public class HomeActivityAll extends AppCompatActivity implements
        LocationListener,
        GoogleApiClient.ConnectionCallbacks,
        GoogleApiClient.OnConnectionFailedListener{

    GoogleMap map;
    /**
     * This is built only when geolocation is active (geoIgnore 0 and geoAllowed 1) and stays null
     * otherwise. That is why onStop, onResume, onConnected and onRequestPermissionsResult all
     * null-check it before use.
     */
    private GoogleApiClient mGoogleApiClient;
    /**
     * The request asks for high accuracy every 5 s, and never faster than every 1 s. It is null
     * when geolocation is off, and onConnected checks for that before it requests updates.
     */
    private LocationRequest mLocationRequest;
    /**
     * The status loop fills this from getLastLocation every cycle, and onResume clears it to null.
     * getLastAccuracy copies it into the last* fields, and only while it is non-null.
     */
    public Location mCurrentLocation;
    /**
     * This holds the position taken as mocked. The status loop sets it on the first mock fix, and
     * getLastAccuracy rebuilds it every call from the "lat"/"lng" preferences.
     */
    public Location mLastMockLocation;

    public String impianto;
    /**
     * This is copied from ConfigurationAPI in onCreate and handed to saveCurrentAccount together
     * with codice_email.
     */
    public String codice_impianto;
    public String codice_email;

    /**
     * InitTimerVerifica shows this dialog, and its 5-second timer dismisses it and nulls it, so a
     * later call can show a new one.
     */
    private ProgressDialog verificaDialog;

    /**
     * This Handler belongs to the main thread and drives mStatusChecker. onCreate creates it just
     * before the first run, and the UI branch of onCreate is the only place that creates it.
     */
    private Handler mHandler;
    /**
     * This is the delay in milliseconds between two status-loop cycles, 3000 ms.
     */
    private int mInterval = 3000;

    private String provider;

    private static Boolean isVisible = false;

    private TextView textData;
    private TextView textNote;
    private AppController mController;
    public ImageView netStatus;
    private TextView nomeCognome;
    /**
     * This holds the full note text, while textNote may show only a shortened copy. An empty
     * string means there is no note, and it chooses the white or green note button and icon.
     */
    public String noteSaved;
    private TextView accuratezza;
    /**
     * The mock-position warning's builder, which doubles as a one-shot guard: the warning is built
     * only while it is null, and the shown code never sets it back to null.
     */
    private AlertDialog.Builder mockDialog;
    /**
     * The same one-shot guard for the registration error, kept apart so that an earlier mock
     * warning does not suppress the forced logout.
     */
    private AlertDialog.Builder registrationDialog;
    public RelativeLayout myRelativeVisualizza;

    public Button NOTE;
    public ImageView NOTE_ICON;
    public Button QRCODE;
    public Button NFC;
    public ImageView uploadProgress;
    public ImageView exclamationAlert;

    /**
     * This 5-second timer runs once and launches the first VerificaRegistrazione. executeLogout
     * cancels it.
     */
    private CountDownTimer timerPostConnessione;
    /**
     * This 60-second timer restarts itself in onFinish, so VerificaRegistrazione runs about once a
     * minute until executeLogout cancels it.
     */
    private CountDownTimer timerCheckUploadTimbrature;
    /**
     * This is passed both to NotificationsManager.handleNotifications and to the GCM register call
     * in registerWithNotificationHubs.
     */
    private String SENDER_ID = "YOUR_GCM_SENDER_ID";
    /**
     * This is the activity itself, kept as a final Context. Inner classes use it for isFinishing
     * checks, and selfPermissionGranted uses it for permission checks.
     */
    final Context context = this;
    /**
     * lastLatitude, lastLongitude, lastTimestamp and lastAccuracy together form the position
     * snapshot put in every clocking bundle. An accuracy of 0 means there is no usable fix yet,
     * and onResume and TimbraturaOffline both reset all four to 0.
     */
    public double lastLatitude;
    public double lastLongitude;
    public double lastTimestamp;
    public double lastAccuracy;
    /**
     * Set once in onCreate from ConfigurationAPI, the value 1 permits geolocation. The entry and
     * exit switches handle only the values 0 and 1.
     */
    public int geoAllowed;
    /**
     * This is read from ConfigurationAPI in onCreate and decides, together with geoAllowed,
     * whether the location client is built at all. The click handlers, however, test
     * profilo.GeoIgnore.
     */
    public int geoIgnore;
    public AlertDialog.Builder alertNote;
    public AlertDialog alertNoteDialog;
    /**
     * This holds the direction ("E" or "U") of the clocking in progress. It is stored before a
     * dialog appears, so that showAlertOffline can retry with TimbraturaOffline(lastTimbratura).
     */
    public String lastTimbratura;
    public String codice_autorizzazione;
    public int count = 0;
    /**
     * This is read from the "notif" intent extra. When it is 1, onCreate opens
     * NotificationActivity straight away.
     */
    public int notif = 0;

    /**
     * This is read from the "id_trasferta" extra. It is added to clocking bundles as "tra" only
     * when it is non-null.
     */
    String trasferta = null;

    /**
     * The flag is sticky. The status loop recomputes it from the provider only while it is false,
     * and getLastAccuracy sets or clears it by comparing the fix with the saved mock position. The
     * entry and exit buttons refuse to clock while it is true.
     */
    private boolean isMockLocation = false;
    /**
     * This mirrors the "mock" preference. It lets the status loop save the mock coordinates only
     * on the first mocked fix, not on every cycle.
     */
    private boolean isMockLastLocation = false;

    NsMenuAdapter mAdapter;
    private ListView mDrawerList;
    private DrawerLayout mDrawer;
    /**
     * This toggle links the drawer to the action bar home button. It needs syncState in
     * onPostCreate and must be forwarded configuration changes and menu selections.
     */
    private CustomActionBarDrawerToggle mDrawerToggle;

    /**
     * This array is reused for each of the three menu sections in turn, so after _initMenu it
     * holds the last section's items.
     */
    public String[] menuItems;

    ActionBar mActionBar;


    @Override
    protected void onCreate(Bundle savedInstanceState) {

        // Window features must be requested before super.onCreate and any setContentView, or
        // Android throws.
        requestWindowFeature(Window.FEATURE_NO_TITLE);
        super.onCreate(savedInstanceState);

        // The database stays open across both branches below and is closed only after
        // updateTimbraturaFirstOpening near the end of onCreate.
        MyDatabase db = new MyDatabase(this.getApplicationContext());
        db.open();
        // Refresh returns a status and also updates the singleton's confermata field. A return of
        // 1, or a stored confermata of -1, sends the user to PreActivity and skips building this
        // screen.
        int confermata = ConfigurationAPI.getInstance(this.getApplicationContext()).Refresh();
        if (confermata==1 || ConfigurationAPI.getInstance(this.getApplicationContext()).confermata == -1) {

            // Before leaving, the status loop and the timers are stopped so that no scheduled
            // callback reaches a finished activity.
            if(mHandler!=null && mStatusChecker!=null)
                mHandler.removeCallbacks(mStatusChecker);
            if(timerCheckUploadTimbrature!=null) {
                timerCheckUploadTimbrature.cancel();
                timerCheckUploadTimbrature = null;
            }
            if(timerCheckUploadTimbrature!=null) {
                timerPostConnessione.cancel();
                timerPostConnessione = null;
            }

            // Only the redirect happens in this branch, so none of the view fields are set. Code
            // after the if/else must therefore not touch them.
            startActivity(new Intent(this.getApplicationContext(), PreActivity.class));
            finish();
        } else {
            // This shows the "connecting" progress dialog and starts both verification timers
            // before the layout is even set.
            InitTimerVerifica();

            final Bundle extras = getIntent().getExtras();
            if (extras != null) {
                trasferta = extras.getString("id_trasferta");
            }

            // The layout must be set before any findViewById below, and before _initMenu, which
            // looks up the drawer list.
            setContentView(R.layout.home_activity);

            mActionBar = getSupportActionBar();

            mActionBar.setDisplayShowTitleEnabled(true);

            mActionBar.setTitle("People@Time Map");

            // The home-as-up arrow is replaced by the menu icon, so tapping it opens the drawer
            // through mDrawerToggle in onOptionsItemSelected.
            mActionBar.setDisplayHomeAsUpEnabled(true);
            mActionBar.setHomeAsUpIndicator(R.drawable.ic_menu);
            mDrawer = (DrawerLayout) findViewById(R.id.drawer_layout);
            mDrawer.setDrawerShadow(R.drawable.drawer_shadow, Gravity.START);

            // This fills the drawer adapter and attaches the item click listener. It depends on
            // the layout already being set.
            _initMenu();

            mDrawerToggle = new CustomActionBarDrawerToggle(this, mDrawer);
            mDrawer.setDrawerListener(mDrawerToggle);

            textData = (TextView) findViewById(R.id.data);

            String now = PLUtils.GetCurrentFormattedDate();

            textData.setText(now);

            // The field must be initialised here, because the note-button colour check further
            // down calls isEmpty on it.
            noteSaved = "";
            // The view is an EditText stored in a TextView field; it shows the note, clocking
            // bundles carry noteSaved.
            textNote = (EditText) findViewById(R.id.note_text);

            nomeCognome = (TextView) findViewById(R.id.nome_cognome);

            accuratezza = (TextView) findViewById(R.id.accuratezza);

            netStatus = (ImageView) findViewById(R.id.led_status);

            uploadProgress = (ImageView) findViewById(R.id.upload_progress);
            exclamationAlert = (ImageView) findViewById(R.id.alert_exclamation);
            // Tapping the warning icon retries the upload by hand. It syncs clockings here, asks
            // elsewhere for approvals to sync through FORCE_SYNC_APPROVAZIONI, and tells the user
            // to wait for a connection.
            exclamationAlert.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    syncTimbrature();
                    EventBus.getDefault().post(new MessageEvent(MessageEventType.FORCE_SYNC_APPROVAZIONI));
                    showToast("Attenzione, ci sono dati non trasferiti al server Acmesoft. Controllare la connessione a internet e attendere il trasferimento dei dati.");
                }
            });

            final ConnectivityManager cm = (ConnectivityManager) getSystemService(Context.CONNECTIVITY_SERVICE);

            myRelativeVisualizza = (RelativeLayout) findViewById(R.id.linear);

            final Button visualizza = (Button) findViewById(R.id.button_visualizza);

            // A fresh builder is created on every click, so the dialog's EditText always starts
            // from the current noteSaved.
            visualizza.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    createDialogs();
                    alertNoteDialog = alertNote.create();
                    alertNoteDialog.show();
                }
            });

            NOTE = (Button) findViewById(R.id.button_note);
            NOTE_ICON = (ImageView) findViewById(R.id.image_note);
            // The note button does nothing when the profile makes a QR-code note mandatory.
            // Otherwise it forces the soft keyboard open and shows the note dialog.
            NOTE.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    ProfiloComplete profilo = new ProfiloComplete(getApplicationContext());
                    if(!profilo.NotaQrCodeObb) {
                        InputMethodManager imm = (InputMethodManager) getSystemService(getApplicationContext().INPUT_METHOD_SERVICE);
                        imm.toggleSoftInput(InputMethodManager.SHOW_FORCED, 0);
                        createDialogs();
                        alertNoteDialog = alertNote.create();
                        alertNoteDialog.show();
                    }
                }
            });

            QRCODE = (Button) findViewById(R.id.button_qr);
            // QR reading is refused when a QR note is mandatory or clocking is done by QR, since
            // those paths open the decoder themselves. Otherwise the decoder starts only if the
            // camera permission is already granted.
            QRCODE.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    ProfiloComplete profilo = new ProfiloComplete(getApplicationContext());
                    if(profilo.NotaQrCodeObb || profilo.TimbraturaTramiteQrCode) {
                        SweetAlertDialog alertDialog = new SweetAlertDialog(HomeActivityAll.this, SweetAlertDialog.WARNING_TYPE);
                        alertDialog.setTitleText(getResources().getString(R.string.infomap_error_title));
                        alertDialog.setContentText(String.valueOf(getResources().getText(R.string.infomap_non_abilitato)));
                        alertDialog.show();
                    } else {
                        Intent intent = new Intent(getApplicationContext(), EldefenDecoder.class);
                        if (!selfPermissionGranted(Manifest.permission.CAMERA)) {
                            // Request code 54321 is not handled in onRequestPermissionsResult,
                            // which acts only on 12345. After granting, the user has to tap again.
                            ActivityCompat.requestPermissions(HomeActivityAll.this,
                                                new String[]{Manifest.permission.CAMERA},
                                                54321);
                            Toast.makeText(HomeActivityAll.this, "Camera permission missing", Toast.LENGTH_LONG).show();
                        } else {
                            // Request code 1 returns through onActivityResult, where the
                            // "fromQReader" string becomes the note.
                            startActivityForResult(intent, 1);
                            overridePendingTransition(R.anim.slide_from_right, R.anim.slide_to_left);
                        }
                    }
                }
            });

            ProfiloComplete profilo = new ProfiloComplete(getApplicationContext());
            // The QR button is dimmed to 30% alpha under the same condition that makes its click
            // show the "not enabled" alert.
            if(profilo.NotaQrCodeObb || profilo.TimbraturaTramiteQrCode)
                QRCODE.setAlpha(0.3f);
            else
                QRCODE.setAlpha(1.0f);

            NFC = (Button) findViewById(R.id.button_nfc);
            // The NFC reader uses the same request code 1 as the QR reader, so its result goes
            // down the same note path in onActivityResult.
            NFC.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    ProfiloComplete profilo = new ProfiloComplete(getApplicationContext());
                    if(!profilo.NotaQrCodeObb) {
                        Intent intent = new Intent(getApplicationContext(), NfcDecoder.class);
                        startActivityForResult(intent, 1);
                        overridePendingTransition(R.anim.slide_from_right, R.anim.slide_to_left);
                    }
                }
            });


            // These values are copied once from the ConfigurationAPI singleton and are not
            // refreshed while the activity lives.
            codice_autorizzazione = ConfigurationAPI.getInstance(this.getApplicationContext()).codice_autorizzazione;
            codice_impianto = ConfigurationAPI.getInstance(this.getApplicationContext()).impianto;
            codice_email = ConfigurationAPI.getInstance(this.getApplicationContext()).codice_email;

            geoAllowed = ConfigurationAPI.getInstance(this.getApplicationContext()).geoallowed;

            geoIgnore = ConfigurationAPI.getInstance(this.getApplicationContext()).geoignore;

            // Location updates are prepared only when geolocation is both allowed and not ignored.
            // In every other case mLocationRequest and mGoogleApiClient stay null.
            if (geoIgnore == 0 && geoAllowed == 1) {
                mLocationRequest = LocationRequest.create()
                        .setPriority(LocationRequest.PRIORITY_HIGH_ACCURACY)
                        .setInterval(5 * 1000)
                        .setFastestInterval(1000);

                buildGoogleApiClient();
            }

            // The registry name is preferred. When it is null or empty, the name and surname from
            // ConfigurationAPI are shown instead.
            if (ConfigurationAPI.getInstance(this.getApplicationContext()).nomeAnagrafica == null ||
                    ConfigurationAPI.getInstance(this.getApplicationContext()).nomeAnagrafica.isEmpty())
                nomeCognome.setText(ConfigurationAPI.getInstance(this.getApplicationContext()).nome + " " + ConfigurationAPI.getInstance(this.getApplicationContext()).cognome);
            else
                nomeCognome.setText(ConfigurationAPI.getInstance(this.getApplicationContext()).nomeAnagrafica + " " + ConfigurationAPI.getInstance(this.getApplicationContext()).cognomeAnagrafica);

            // Entry clocking checks for mock positions first. It then refreshes the configuration
            // and picks a path from profile and confermata, for example GeoIgnore 0, geoAllowed 1
            // and confermata 2 lead to TimbraturaAll("E").
            final Button INIZIO = (Button) findViewById(R.id.button_inizio);
            INIZIO.setOnClickListener(new View.OnClickListener() {

                @Override
                public void onClick(View v) {
                    // A mock position flagged by the status loop blocks the clocking. On Android M
                    // and later the toast uses a different message string.
                    if (isMockLocation == true) {
                        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
                            showToast(getResources().getString(R.string.infomap_posizioni_fittizie_M));
                        } else {
                            showToast(getResources().getString(R.string.infomap_posizioni_fittizie));
                        }
                        return;
                    } else if(checkIfMockingPosition()) {
                        showToast(getResources().getString(R.string.infomap_posizioni_fittizie_M));
                        return;
                    }

                    // The configuration is refreshed just before confermata is read, so entry acts
                    // on the latest value.
                    ConfigurationAPI.getInstance(getApplicationContext()).Refresh();
                    int confermata = ConfigurationAPI.getInstance(getApplicationContext()).confermata;

                    Context context = getApplicationContext();
                    ProfiloComplete profilo = new ProfiloComplete(context);

                    if (profilo.Abilitato) {
                        // When geolocation is ignored, confermata 2 and 0 both clock offline, 1
                        // and -2 show messages, and any other value does nothing.
                        if (profilo.GeoIgnore==1) {
                            if (confermata == 2) {
                                TimbraturaOffline("E");
                            } else if (confermata == 1) {
                                showToast((String) getResources().getText(R.string.infomap_richiesta_non_autorizzata));
                            } else if (confermata == 0) {
                                TimbraturaOffline("E");
                            } else if (confermata == -2) {
                                showToast((String) getResources().getText(R.string.infomap_timbratura_non_possibile));
                            }
                        } else if (profilo.GeoIgnore==0) {
                            // With geolocation active, geoAllowed 0 follows the same table as
                            // GeoIgnore 1. geoAllowed 1 chooses TimbraturaAll for 2,
                            // TimbraturaOnline for 1 and TimbraturaOffline for 0. Any other
                            // geoAllowed value does nothing.
                            switch (geoAllowed) {
                                case 0:
                                    if (confermata == 2) {
                                        TimbraturaOffline("E");
                                    } else if (confermata == 1) {
                                        showToast((String) getResources().getText(R.string.infomap_richiesta_non_autorizzata));
                                    } else if (confermata == 0) {
                                        TimbraturaOffline("E");
                                    } else if (confermata == -2) {
                                        showToast((String) getResources().getText(R.string.infomap_timbratura_non_possibile));
                                    }
                                    break;

                                case 1:
                                    if (confermata == 2) {
                                        TimbraturaAll("E");
                                    } else if (confermata == 1) {
                                        TimbraturaOnline("E");
                                    } else if (confermata == 0) {
                                        TimbraturaOffline("E");
                                    } else if (confermata == -2) {
                                        showToast((String) getResources().getText(R.string.infomap_timbratura_non_possibile));
                                    }
                                    break;
                            }
                        }
                    } else {
                        SweetAlertDialog alertDialog = new SweetAlertDialog(HomeActivityAll.this, SweetAlertDialog.WARNING_TYPE);
                        alertDialog.setTitleText(getResources().getString(R.string.infomap_error_title));
                        alertDialog.setContentText(String.valueOf(getResources().getText(R.string.infomap_non_abilitato)));
                        alertDialog.show();
                    }
                }
            });

            // Exit clocking applies the same mock checks and decision table as entry, with the
            // direction "U".
            final Button FINE = (Button) findViewById(R.id.button_fine);
            FINE.setOnClickListener(new View.OnClickListener() {


                @Override
                public void onClick(View v) {
                    if (isMockLocation == true) {
                        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
                            showToast(getResources().getString(R.string.infomap_posizioni_fittizie_M));
                        } else {
                            showToast(getResources().getString(R.string.infomap_posizioni_fittizie));
                        }
                        return;
                    } else if(checkIfMockingPosition()) {
                        showToast(getResources().getString(R.string.infomap_posizioni_fittizie_M));
                        return;
                    }

                    // Unlike entry, exit does not call Refresh here. It uses the confermata left
                    // by the last status-loop cycle, which refreshes the configuration every 3 s.
                    int confermata = ConfigurationAPI.getInstance(getApplicationContext()).confermata;

                    Context context = getApplicationContext();
                    ProfiloComplete profilo = new ProfiloComplete(context);

                    if (profilo.Abilitato) {
                        if (profilo.GeoIgnore==1) {
                            if (confermata == 2) {
                                TimbraturaOffline("U");
                            } else if (confermata == 1) {
                                showToast((String) getResources().getText(R.string.infomap_richiesta_non_autorizzata));
                            } else if (confermata == 0) {
                                TimbraturaOffline("U");
                            } else if (confermata == -2) {
                                showToast((String) getResources().getText(R.string.infomap_timbratura_non_possibile));
                            }
                        } else if (profilo.GeoIgnore==0) {
                            switch (geoAllowed) {
                                case 0:
                                    if (confermata == 2) {
                                        TimbraturaOffline("U");
                                    } else if (confermata == 1) {
                                        showToast((String) getResources().getText(R.string.infomap_richiesta_non_autorizzata));
                                    } else if (confermata == 0) {
                                        TimbraturaOffline("U");
                                    } else if (confermata == -2) {
                                        showToast((String) getResources().getText(R.string.infomap_timbratura_non_possibile));
                                    }
                                    break;

                                case 1:
                                    if (confermata == 2) {
                                        TimbraturaAll("U");
                                    } else if (confermata == 1) {
                                        TimbraturaOnline("U");
                                    } else if (confermata == 0) {
                                        TimbraturaOffline("U");
                                    } else if (confermata == -2) {
                                        showToast((String) getResources().getText(R.string.infomap_timbratura_non_possibile));
                                    }
                                    break;
                            }
                        }
                    } else {
                        SweetAlertDialog alertDialog = new SweetAlertDialog(HomeActivityAll.this, SweetAlertDialog.WARNING_TYPE);
                        alertDialog.setTitleText(getResources().getString(R.string.infomap_error_title));
                        alertDialog.setContentText(String.valueOf(getResources().getText(R.string.infomap_non_abilitato)));
                        alertDialog.show();
                    }
                }
            });

            // lastAccuracy is still 0 during onCreate, so with geolocation active the label shows
            // the "waiting" text. When confermata is 0, the label keeps its layout text.
            int last = (int) lastAccuracy;
            accuratezza = (TextView) findViewById(R.id.accuratezza);

            if (profilo.GeoIgnore == 0) {
                if (geoAllowed == 1) {
                    if (!(ConfigurationAPI.getInstance(this.getApplicationContext()).confermata == 0)) {
                        if (lastAccuracy == 0) {
                            accuratezza.setText(getResources().getText(R.string.infomap_gps_accuracy) + " " + getResources().getText(R.string.infomap_gps_accuracy_wait));
                        } else {
                            // Only the it_IT locale shows metres. Any other locale converts to
                            // inches: for example 12 m becomes Math.round(39.3701 × 12) = 472,
                            // shown as "472.0 Inch".
                            if (!Locale.getDefault().toString().equals(Locale.ITALY.toString())) {
                                float in = Math.round(39.3701 * last);
                                accuratezza.setText(getResources().getText(R.string.infomap_gps_accuracy) + " " + in + " Inch");
                            } else {
                                accuratezza.setText(getResources().getText(R.string.infomap_gps_accuracy) + " " + last + " m");
                            }
                        }
                    }
                } else {
                    accuratezza.setText(getResources().getText(R.string.infomap_geoloc_not_allowed));
                }
            } else {
                accuratezza.setText(getResources().getText(R.string.infomap_geoloc_not_allowed));
            }

            // The note button starts white with the plain icon, because noteSaved was just set to
            // empty.
            if(noteSaved.isEmpty()) {
                NOTE.setTextColor(Color.WHITE);
                NOTE_ICON.setImageResource(R.drawable.noteicon);
            } else {
                NOTE.setTextColor(Color.GREEN);
                NOTE_ICON.setImageResource(R.drawable.noteicongreen);
            }

            // The Handler is created before the first run, because mStatusChecker reposts itself
            // through mHandler at the end of every cycle.
            mHandler = new Handler();
            // This runs the first cycle at once on the main thread, which also assigns
            // mController.
            startRepeatingTask();
            // The notification handler gets a static reference to this activity.
            HubNotificationAzure.mainActivity = this;


            NotificationsManager.handleNotifications(this, SENDER_ID, HubNotificationAzure.class);
            registerWithNotificationHubs();

            // If the activity was started without extras, getInt throws. The exception is
            // swallowed and notif stays 0.
            Bundle myextras = getIntent().getExtras();

            try {
                notif = myextras.getInt("notif");
            } catch (Exception e) {}


            // When the activity was opened from a notification (notif == 1), the notification list
            // opens on top of the home screen straight away.
            if(notif == 1) {
                Intent intent = new Intent(getApplicationContext(), NotificationActivity.class);
                startActivity(intent);
                overridePendingTransition(R.anim.slide_from_right, R.anim.slide_to_left);
            }

            // The "id_trasferta" extra is read a second time. A missing extras bundle is swallowed
            // the same way as above.
            try {
                trasferta = myextras.getString("id_trasferta");
            } catch (Exception e) {
            }


            // Fine location is requested only when neither fine nor coarse is granted. If either
            // is already granted, the client connects at once. Request code 12345 connects it
            // later in onRequestPermissionsResult.
            if (ContextCompat.checkSelfPermission(this, Manifest.permission.ACCESS_FINE_LOCATION) != PackageManager.PERMISSION_GRANTED &&
                    ContextCompat.checkSelfPermission(getApplicationContext(), Manifest.permission.ACCESS_COARSE_LOCATION) != PackageManager.PERMISSION_GRANTED) {
                ActivityCompat.requestPermissions(this, new String[]{Manifest.permission.ACCESS_FINE_LOCATION}, 12345);
            } else {
                if (mGoogleApiClient != null)
                    mGoogleApiClient.connect();
            }
            // This call must stay after startRepeatingTask: mController is assigned during the
            // first status cycle, and saveCurrentAccount dereferences it.
            saveCurrentAccount(profilo.Mail,profilo.Nome,profilo.Cognome,codice_impianto,profilo.Avatar,codice_email,profilo.Profilo);
        }

        // This runs on both branches, so the first-opening update happens even when the user is
        // redirected to PreActivity.
        db.updateTimbraturaFirstOpening();
        db.close();

        // The camera permission is asked for on every creation while it is missing, independent of
        // the QR buttons.
        if (!selfPermissionGranted(Manifest.permission.CAMERA))
            ActivityCompat.requestPermissions(this,
                    new String[]{Manifest.permission.CAMERA},
                    54321);

        // The background service starts on both branches, including the redirect.
        Intent service = new Intent(
                getBaseContext(),
                ServiceMain.class);
        startService(service);
    }

    @Override
    public void onStart() {
        super.onStart();
        // Registration pairs with the unregister in onStop, so sync events reach the activity only
        // while it is visible.
        EventBus.getDefault().register(this);
    }

    @Override
    protected void onStop() {
        super.onStop();

        EventBus.getDefault().unregister(this);

        // The location client is disconnected when the activity is hidden. onResume reconnects it
        // if a location permission is granted.
        if (mGoogleApiClient != null && mGoogleApiClient.isConnected()) {
            mGoogleApiClient.disconnect();
        }
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // The status loop and the verification timers end with the screen; after the redirect to
        // PreActivity or a logout they were never started or are already cancelled.
        if (mHandler != null)
            stopRepeatingTask();
        if (timerCheckUploadTimbrature != null)
            timerCheckUploadTimbrature.cancel();
        if (timerPostConnessione != null)
            timerPostConnessione.cancel();
    }

    /**
     * START events show the upload spinner and STOP events hide it. After either STOP event the
     * pending approvals and clockings are recounted to show or hide the warning icon.
     */
    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onMessageEvent(final MessageEvent event) {
        // The MAIN thread mode already delivers on the UI thread, so this runnable runs
        // immediately.
        runOnUiThread(new Runnable() {
            @Override
            public void run() {
                if (event.getMessageType() == MessageEventType.START_SYNC_TIMBRATURE) {
                    uploadProgress.setVisibility(View.VISIBLE);
                } else if (event.getMessageType() == MessageEventType.STOP_SYNC_TIMBRATURE) {
                    uploadProgress.setVisibility(View.GONE);
                }

                if (event.getMessageType() == MessageEventType.START_SYNC_APPROVAZIONI) {
                    uploadProgress.setVisibility(View.VISIBLE);
                } else if (event.getMessageType() == MessageEventType.STOP_SYNC_APPROVAZIONI) {
                    uploadProgress.setVisibility(View.GONE);
                }

                if (event.getMessageType() == MessageEventType.STOP_SYNC_APPROVAZIONI
                        || event.getMessageType() == MessageEventType.STOP_SYNC_TIMBRATURE) {
                    MyDatabase db = new MyDatabase(HomeActivityAll.this);
                    db.open();
                    // The icon stays visible while at least one approval or clocking is still
                    // waiting to upload.
                    if (db.getApprovazioniToUpload().getCount() > 0 || db.getTimbratureToUpload().getCount() > 0)
                        exclamationAlert.setVisibility(View.VISIBLE);
                    else
                        exclamationAlert.setVisibility(View.GONE);
                    db.close();
                }
            }
        });
    }

    /**
     * Pending clockings are uploaded in the background. A failure shows a dialog whose button
     * starts the same sync again, and completion always posts STOP_SYNC_TIMBRATURE so the icons
     * get recounted.
     */
    private void syncTimbrature() {
        // The task runs on THREAD_POOL_EXECUTOR, so it can run alongside the tasks started with
        // plain execute(), which share the serial executor.
        new AsyncTask<Void,Void,Void>() {
            @Override
            protected void onPreExecute() {
                super.onPreExecute();
                runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        uploadProgress.setVisibility(View.VISIBLE);
                    }
                });
            }

            @Override
            protected Void doInBackground(Void... params) {
                Log.e("ServiceMain","SyncTimbrature");

                // Without an active network it returns at once. onPostExecute still runs, so the
                // spinner is hidden and the STOP event is posted.
                if (checkConnection() == false) {
                    Log.e("ServiceMain","SyncTimbrature --> NO NETWORK");
                    return null;
                }

                MyDatabase db = new MyDatabase(getApplicationContext());
                db.open();

                Cursor dbTimbrature = db.getTimbratureToUpload();

                try {
                    if (dbTimbrature.getCount() > 0) {
                        PLNetworkConnection conn = new PLNetworkConnection();
                        // The whole cursor of pending rows is uploaded in one call, and any
                        // response other than "OK" (compared ignoring case) counts as a failure.
                        String response = conn.UploadAllTimbrature(getApplicationContext(), dbTimbrature);
                        if (!response.equalsIgnoreCase("OK")) {
                            // dialogs can only be built on the UI thread
                            runOnUiThread(new Runnable() {
                                @Override
                                public void run() {
                                    SweetAlertDialog alertDialog = new SweetAlertDialog(HomeActivityAll.this, SweetAlertDialog.WARNING_TYPE);
                                    alertDialog.setTitleText(getResources().getString(R.string.infomap_error_title));
                                    alertDialog.setContentText(getResources().getString(R.string.infomap_timbrature_presenti_non_spedite));
                                    // "Sincronizza Ora" starts a new syncTimbrature from inside
                                    // the dialog and shows the spinner while it runs.
                                    alertDialog.setConfirmButton("Sincronizza Ora", new SweetAlertDialog.OnSweetClickListener() {
                                        @Override
                                        public void onClick(SweetAlertDialog sDialog) {
                                            syncTimbrature();
                                            runOnUiThread(new Runnable() {
                                                @Override
                                                public void run() {
                                                    uploadProgress.setVisibility(View.VISIBLE);
                                                }
                                            });
                                            sDialog.dismissWithAnimation();

                                        }
                                    });
                                    alertDialog.show();
                                }
                            });
                        }
                        db.close();
                    }
                } finally {
                    // The cursor is closed in finally, so it is released even if the upload
                    // throws.
                    if (dbTimbrature != null)
                        dbTimbrature.close();
                }

                return null;
            }

            @Override
            protected void onPostExecute(Void aVoid) {
                runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        // This event makes onMessageEvent recount pending rows and update the
                        // warning icon.
                        EventBus.getDefault().post(new MessageEvent(MessageEventType.STOP_SYNC_TIMBRATURE));
                        uploadProgress.setVisibility(View.GONE);
                    }
                });
                super.onPostExecute(aVoid);
            }
        }.executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR);

    }



    /**
     * Any active NetworkInfo counts as a connection, whether or not it is currently connected.
     */
    private boolean checkConnection() {
        ConnectivityManager connMgr = (ConnectivityManager) getSystemService(CONNECTIVITY_SERVICE);
        NetworkInfo networkInfo = connMgr.getActiveNetworkInfo();
        if (networkInfo != null)
            return true;
        else
            return false;
    }

    /**
     * The display name is "nome cognome" joined by one space. Note that the controller receives
     * the email as its last argument, not its first.
     */
    public void saveCurrentAccount(String email, String nome, String cognome, String impianto, String avatar, String account, String profile) {
        String name = String.format("%s %s", nome, cognome);
        mController.saveAccount(name, impianto, avatar, account, profile, email);
    }

    /**
     * The client is set up for LocationServices only, with this activity as both the connection
     * callback and the failure listener. Connecting is left to onCreate, onResume or
     * onRequestPermissionsResult.
     */
    protected synchronized void buildGoogleApiClient() {
        mGoogleApiClient = new GoogleApiClient.Builder(this)
                .addConnectionCallbacks(this)
                .addOnConnectionFailedListener(this)
                .addApi(LocationServices.API)
                .build();
    }

    /**
     * One status cycle updates the date label and reads the last fused location for mock
     * detection. It then sets the network LED, refreshes the accuracy label, schedules the next
     * cycle and refreshes the configuration.
     */
    Runnable mStatusChecker = new Runnable() {
        @Override
        public void run() {

            runOnUiThread(new Runnable() {


                @Override
                public void run() {

                    String now = PLUtils.GetCurrentFormattedDate();

                    textData.setText(now);

                }
            });


            // mController is assigned lazily here, on the first cycle.
            if (mController == null) {
                mController = (AppController) getApplication();
            }

            ProfiloComplete profilo = new ProfiloComplete(getApplicationContext());
            try {
                if (profilo.GeoIgnore==0) {
                    if (geoAllowed == 1) {
                        // The last location is read only while the client is connected and has
                        // one (none before a first fix). onLocationChanged does not feed
                        // mCurrentLocation.
                        if (mGoogleApiClient.isConnected() && LocationServices.FusedLocationApi.getLastLocation(mGoogleApiClient) != null) {
                            Location mLastLocation = LocationServices.FusedLocationApi.getLastLocation(mGoogleApiClient);

                            // While the flag is already true it is not recomputed here. Only
                            // getLastAccuracy can clear it.
                            if (!isMockLocation) {
                                if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.JELLY_BEAN_MR2) {
                                    // From API 18 on, the provider's mock flag is used. Older
                                    // versions read the "mockLocation" extra, and missing extras
                                    // count as not mocked.
                                    isMockLocation = mLastLocation.isFromMockProvider();
                                } else {
                                    isMockLocation = mLastLocation.getExtras() == null? false : mLastLocation.getExtras().getBoolean("mockLocation", false);
                                }
                            }

                            SharedPreferences prefs = PreferenceManager.getDefaultSharedPreferences(getApplicationContext());
                            mCurrentLocation = mLastLocation;

                            // On the first mocked fix its coordinates are saved to preferences
                            // with "mock" true. getLastAccuracy then treats any fix within 1000 m
                            // of them as mocked.
                            if (isMockLocation) {
                                isMockLastLocation = prefs.getBoolean("mock", false);
                                if (!isMockLastLocation){
                                    mLastMockLocation = mLastLocation;
                                    SharedPreferences.Editor editor = prefs.edit();
                                    editor.putFloat("lat", (float)mLastMockLocation.getLatitude());
                                    editor.putFloat("lng", (float)mLastMockLocation.getLongitude());
                                    editor.putBoolean("mock", true);
                                    editor.apply();
                                }
                            }
                        }
                    }
                }

                ConnectivityManager conMgr = (ConnectivityManager)getSystemService(Context.CONNECTIVITY_SERVICE);
                NetworkInfo netInfo = conMgr.getActiveNetworkInfo();

                if (netInfo == null) {
                    netStatus.setImageResource(R.drawable.reteoff);

                } else {
                    netStatus.setImageResource(R.drawable.reteon);

                }

            } catch (Exception e) {}

            // The accuracy label and the position snapshot are refreshed only when geolocation is
            // active.
            if (profilo.GeoIgnore==0 && geoAllowed == 1 ) {
                getLastAccuracy();
            }

            // The next cycle is scheduled 3000 ms later. stopRepeatingTask or removeCallbacks on
            // mHandler cancels it.
            mHandler.postDelayed(mStatusChecker, mInterval);

            // Refreshing every cycle keeps confermata current for the exit button, which does not
            // refresh on its own.
            ConfigurationAPI.getInstance(getApplicationContext()).Refresh();
        }
    };

    void startRepeatingTask() {
        // The first cycle runs synchronously, and every later cycle is posted by the runnable
        // itself.
        mStatusChecker.run();
    }

    void stopRepeatingTask() {
        mHandler.removeCallbacks(mStatusChecker);
    }

    /**
     * This copies mCurrentLocation into the last* snapshot and decides whether the fix is mocked.
     * It then writes the accuracy label, with "waiting" whenever lastAccuracy ends at 0.
     */
    public void getLastAccuracy() {
        ProfiloComplete profilo = new ProfiloComplete(getApplicationContext());
        if (profilo.GeoIgnore==0) {
            if (geoAllowed != 1) {
                accuratezza.setText(getResources().getText(R.string.infomap_geoloc_not_allowed));
                return;
            }

            // The accuracy is reset on every call, so without a current fix, or with a mocked one,
            // the label shows the waiting text and clocking is held back.
            lastAccuracy = 0;

            if (mCurrentLocation != null) {
                lastLatitude = mCurrentLocation.getLatitude();
                lastLongitude = mCurrentLocation.getLongitude();
                lastTimestamp = mCurrentLocation.getTime();

                SharedPreferences prefs = PreferenceManager.getDefaultSharedPreferences(this);
                float lat = prefs.getFloat("lat", 0.0f);
                float lng = prefs.getFloat("lng", 0.0f);
                // The mock reference copies the current fix and replaces its coordinates with the
                // saved "lat"/"lng". With nothing saved, both are 0.0.
                mLastMockLocation = new Location(mCurrentLocation);
                mLastMockLocation.setLatitude(lat);
                mLastMockLocation.setLongitude(lng);

                // A fix closer than 1000 m to the saved mock position is treated as mocked. The
                // warning dialog is shown only while its builder field is still null.
                if (mCurrentLocation.distanceTo(mLastMockLocation) < 1000) {
                    isMockLocation = true;

                    if (mockDialog == null) {
                        mockDialog = new AlertDialog.Builder(HomeActivityAll.this);
                        mockDialog.setTitle(getResources().getText(R.string.infomap_gps_error));
                        mockDialog.setMessage(getResources().getText(R.string.infomap_posizioni_fittizie_M));
                        mockDialog.setNegativeButton("OK", new DialogInterface.OnClickListener() {
                            @Override
                            public void onClick(DialogInterface dialog, int id) {
                                dialog.dismiss();
                                dialog.cancel();
                            }
                        });
                        mockDialog.setCancelable(false);
                        mockDialog.show();
                    }
                } else {
                    // For a real fix, the accuracy is recorded and the saved mock position and
                    // flag are cleared, so the next mock fix is captured again.
                    lastAccuracy = mCurrentLocation.getAccuracy();

                    prefs = PreferenceManager.getDefaultSharedPreferences(this);
                    SharedPreferences.Editor editor = prefs.edit();
                    editor.putFloat("lat", 0.0f);
                    editor.putFloat("lng", 0.0f);
                    editor.putBoolean("mock", false);
                    editor.apply();

                    isMockLocation = false;
                }

                int last = (int) lastAccuracy;
                accuratezza = (TextView) findViewById(R.id.accuratezza);
            }

            int last = (int) lastAccuracy;
            accuratezza = (TextView) findViewById(R.id.accuratezza);
            // As in onCreate, only it_IT shows metres. For example 8.6 m truncates to 8, and
            // 39.3701 × 8 = 314.96 rounds to "315.0 Inch".
            if (!Locale.getDefault().toString().equals(Locale.ITALY.toString())) {
                float in = Math.round(39.3701 * last);
                if (lastAccuracy==0)
                    accuratezza.setText(getResources().getText(R.string.infomap_gps_accuracy)+" "+getResources().getText(R.string.infomap_gps_accuracy_wait));
                else
                    accuratezza.setText(getResources().getText(R.string.infomap_gps_accuracy)+" "+in+" Inch");
            } else {
                if (lastAccuracy==0)
                    accuratezza.setText(getResources().getText(R.string.infomap_gps_accuracy)+" "+getResources().getText(R.string.infomap_gps_accuracy_wait));
                else
                    accuratezza.setText(getResources().getText(R.string.infomap_gps_accuracy)+" "+last+" m");
            }
        } else {
            accuratezza.setText(getResources().getText(R.string.infomap_geoloc_not_allowed));
        }
    }

    @Override
    @SuppressLint("MissingPermission")
    public void onConnected(Bundle bundle) {
        if (mGoogleApiClient!=null && mLocationRequest!=null) {
            try {
                LocationServices.FusedLocationApi.requestLocationUpdates(
                        mGoogleApiClient, mLocationRequest, this);
            } catch (Exception e) {}
        }
    }

    @Override
    public void onLocationChanged(Location location) {
        double latitude = location.getLatitude();
        double longitude = location.getLongitude();
        double accuracy = location.getAccuracy();

        boolean isFromMock = false;

        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.JELLY_BEAN_MR2) {
            isFromMock = location.isFromMockProvider();
        }

        System.out.println("Lat:" + String.valueOf(latitude) + ", Long:" + String.valueOf(longitude) + ", Acc:" + String.valueOf(accuracy) + ", Moc:" + String.valueOf(isFromMock));
    }

    @Override
    public void onConnectionFailed(ConnectionResult connectionResult) {
        // When Play services offers a resolution, it is started with request code 9000, and a
        // failed send is only printed.
        if (connectionResult.hasResolution()) {
            try {
                connectionResult.startResolutionForResult(
                        this,
                        9000);
            } catch (IntentSender.SendIntentException e) {
                e.printStackTrace();
            }
        }
    }

    @Override
    public void onConnectionSuspended(int i) {

    }

    /**
     * This can be called from background threads, because the toast is always posted to the UI
     * thread.
     */
    public void showToast(final String toast)
    {
        runOnUiThread(new Runnable() {
            public void run()
            {
                Toast.makeText(HomeActivityAll.this, toast, Toast.LENGTH_SHORT).show();
            }
        });
    }

    @Override
    protected void onResume() {

        super.onResume();

        // The position snapshot is cleared on every resume, so returning from another screen needs
        // a new fix before online clocking can continue.
        mCurrentLocation = null;
        lastAccuracy = 0;
        lastLatitude = 0;
        lastLongitude = 0;
        lastTimestamp = 0;

        // Unlike onCreate, this also treats the literal text "null" as a missing registry name.
        if (ConfigurationAPI.getInstance(getApplicationContext()).nomeAnagrafica == null ||
                ConfigurationAPI.getInstance(getApplicationContext()).nomeAnagrafica.isEmpty() ||
                ConfigurationAPI.getInstance(getApplicationContext()).nomeAnagrafica.equals("null"))
            nomeCognome.setText(ConfigurationAPI.getInstance(getApplicationContext()).nome + " " + ConfigurationAPI.getInstance(getApplicationContext()).cognome);
        else
            nomeCognome.setText(ConfigurationAPI.getInstance(getApplicationContext()).nomeAnagrafica + " " + ConfigurationAPI.getInstance(getApplicationContext()).cognomeAnagrafica);

        ProfiloComplete profilo = new ProfiloComplete(getApplicationContext());
        if (profilo.GeoIgnore==0) {
            if (geoAllowed == 1) {
                accuratezza.setText(getResources().getText(R.string.infomap_gps_accuracy)+" "+getResources().getText(R.string.infomap_gps_accuracy_wait));
            } else {
                accuratezza.setText(getResources().getText(R.string.infomap_geoloc_not_allowed));
            }
        } else {
            accuratezza.setText(getResources().getText(R.string.infomap_geoloc_not_allowed));
        }

        // onActivityResult runs before onResume. A note just scanned therefore survives this one
        // reset, and the flag is cleared so the next resume clears the note.
        if(fromQRbool == false)
        {
            textNote.setText("");
            noteSaved = "";
        } else {
            fromQRbool = false;
        }

        if(noteSaved.isEmpty()) {
            NOTE.setTextColor(Color.WHITE);
            NOTE_ICON.setImageResource(R.drawable.noteicon);
        } else {
            NOTE.setTextColor(Color.GREEN);
            NOTE_ICON.setImageResource(R.drawable.noteicongreen);
        }
        // Any note dialog left open is dismissed, so it is not shown over a stale note.
        if (alertNoteDialog != null) {
            alertNoteDialog.dismiss();
        }

        getWindow().setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_STATE_ALWAYS_HIDDEN);

        // Either fine or coarse permission is enough to reconnect the location client dropped in
        // onStop.
        if (ContextCompat.checkSelfPermission(this, Manifest.permission.ACCESS_FINE_LOCATION) == PackageManager.PERMISSION_GRANTED ||
                ContextCompat.checkSelfPermission(getApplicationContext(), Manifest.permission.ACCESS_COARSE_LOCATION) == PackageManager.PERMISSION_GRANTED) {
            if (mGoogleApiClient != null)
                mGoogleApiClient.connect();
        }

        // The warning icon is recomputed from the pending approval and clocking counts every time
        // the screen comes back.
        MyDatabase db = new MyDatabase(this);
        db.open();
        if (db.getApprovazioniToUpload().getCount() > 0 || db.getTimbratureToUpload().getCount() > 0)
            exclamationAlert.setVisibility(View.VISIBLE);
        else
            exclamationAlert.setVisibility(View.GONE);
        db.close();
    }

    @Override
    public void onRequestPermissionsResult(int requestCode,
                                           String permissions[], int[] grantResults) {
        // Only the location request (12345) is handled. It connects the client when the first
        // result is granted and the client exists and is not yet connected.
        switch (requestCode) {
            case 12345: {
                if (grantResults.length > 0
                        && grantResults[0] == PackageManager.PERMISSION_GRANTED) {
                    if (mGoogleApiClient != null && !mGoogleApiClient.isConnected())
                        mGoogleApiClient.connect();

                }
                return;
            }

        }
    }

    /**
     * This is set when a QR or NFC note arrives, and tells onResume to keep that note once.
     */
    boolean fromQRbool = false;

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        // Code 1 comes from the QR, NFC and Info screens. On RESULT_OK the "fromQReader" string
        // becomes both the displayed note and noteSaved.
        if (requestCode == 1) {

            if (resultCode == Activity.RESULT_OK) {
                final String myValue = data.getStringExtra("fromQReader");
                runOnUiThread(new Runnable() {
                    public void run() {
                        textNote.setText(myValue);
                        noteSaved = myValue;
                        fromQRbool = true;
                    }
                });
            }
        } else if (requestCode == 123) {

            // For code 123 the scanned text is handed to PLUtils.validateQRCode.
            String code = data.getStringExtra("fromQReader");
            PLUtils.validateQRCode(code);

        } else if (requestCode == 666) {

            MyDatabase db = new MyDatabase(getApplicationContext());
            db.open();
            if (db.getApprovazioniToUpload().getCount() > 0 || db.getTimbratureToUpload().getCount() > 0)
                exclamationAlert.setVisibility(View.VISIBLE);
            else
                exclamationAlert.setVisibility(View.GONE);

            if (checkConnection()) {
                syncTimbrature();
            }
        }
    }

    @Override
    protected void onPause() {
        super.onPause();
        // The soft keyboard stays hidden when the activity pauses, as it does in onResume.
        getWindow().setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_STATE_ALWAYS_HIDDEN);

    }


    /**
     * Online clocking requires a network, accuracy under 500 m, GPS enabled, a fix that is neither
     * waiting nor mocked, automatic time and time zone, and airplane mode off. It then opens the
     * QR decoder or Map with the position bundle.
     */
    public void TimbraturaOnline(String verso) {
        ProfiloComplete profilo = new ProfiloComplete(getApplicationContext());

        ConnectivityManager connMgr = (ConnectivityManager) this
                .getSystemService(Context.CONNECTIVITY_SERVICE);

        NetworkInfo networkInfo = connMgr.getActiveNetworkInfo();

        WifiManager wifiManager = (WifiManager) getApplicationContext().getSystemService(Context.WIFI_SERVICE);

        // Without a network the direction is stored. Settings are offered when airplane mode is
        // off, and an airplane-mode toast is shown otherwise.
        if (networkInfo == null) {
            lastTimbratura = verso;
            if (TestAIRPLANEMODE() == 0) {
                showSettingsAlertTris();
            } else {
                Toast.makeText(this, getResources().getText(R.string.infomap_airplane_error), Toast.LENGTH_LONG).show();
            }
        } else {
            int last = (int) lastAccuracy;

            // lastAccuracy is cut to an int. A value of 0 (no fix) also passes this test and is
            // caught further down.
            if (last < 500) {
                LocationManager manager = (LocationManager) getSystemService(Context.LOCATION_SERVICE);
                if (manager.isProviderEnabled(LocationManager.GPS_PROVIDER)) {
                    // While the label still shows the waiting text the clocking is refused. This
                    // string comparison relies on the exact text set by getLastAccuracy and
                    // onResume.
                    if (accuratezza.getText().toString().equalsIgnoreCase(getResources().getText(R.string.infomap_gps_accuracy) + " " + getResources().getText(R.string.infomap_gps_accuracy_wait))) {
                        Toast.makeText(this, getResources().getText(R.string.infomap_posizione_ricerca), Toast.LENGTH_SHORT).show();
                    } else {
                        lastTimbratura = verso;
                        if (lastAccuracy == 0) {
                            showSettingsAlertBis();
                        } else {
                            if (isMockLocation == true) {
                                Toast.makeText(this, getResources().getText(R.string.infomap_posizioni_fittizie), Toast.LENGTH_LONG).show();
                            } else {
                                // Both automatic time and automatic time zone must read 1. A
                                // missing setting reads 0 and blocks the clocking.
                                if (TestAUTOTIME() == 1 && TestAUTOTIMEZONE() == 1) {
                                    if (TestAIRPLANEMODE() == 0) {
                                        // Clocking by QR opens the decoder with validation true. A
                                        // mandatory QR note opens it with validation false, and
                                        // otherwise Map opens for result 666.
                                        if (profilo.TimbraturaTramiteQrCode) {
                                            Intent intent = new Intent(getApplicationContext(), EldefenDecoderQr.class);
                                            Bundle b = new Bundle();
                                            b.putBoolean("validation",true);
                                            b.putString("lat", String.valueOf(lastLatitude));
                                            b.putString("lng", String.valueOf(lastLongitude));
                                            b.putDouble("tmp", lastTimestamp);
                                            b.putString("tmb", lastTimbratura);
                                            // The note is noteSaved, the whole text; textNote
                                            // may show only its first 20 characters plus "...".
                                            b.putString("note", noteSaved);
                                            // Coordinates and accuracy travel as strings, while
                                            // the timestamp travels as a double under "tmp".
                                            b.putString("acc", String.valueOf(lastAccuracy));
                                            b.putString("tipo", "ON");
                                            if (trasferta != null) {
                                                b.putString("tra", trasferta);
                                            }
                                            intent.putExtras(b);
                                            if (!selfPermissionGranted(Manifest.permission.CAMERA)) {
                                                ActivityCompat.requestPermissions(HomeActivityAll.this,
                                                        new String[]{Manifest.permission.CAMERA},
                                                        54321);
                                                Toast.makeText(HomeActivityAll.this, "Camera permission missing", Toast.LENGTH_LONG).show();
                                            } else {
                                                startActivity(intent);
                                                overridePendingTransition(R.anim.slide_from_right, R.anim.slide_to_left);
                                            }
                                        } else if (profilo.NotaQrCodeObb) {
                                            Intent intent = new Intent(getApplicationContext(), EldefenDecoderQr.class);
                                            Bundle b = new Bundle();
                                            b.putBoolean("validation",false);
                                            b.putString("lat", String.valueOf(lastLatitude));
                                            b.putString("lng", String.valueOf(lastLongitude));
                                            b.putDouble("tmp", lastTimestamp);
                                            b.putString("tmb", lastTimbratura);
                                            b.putString("note", noteSaved);
                                            b.putString("acc", String.valueOf(lastAccuracy));
                                            b.putString("tipo", "ON");
                                            if (trasferta != null) {
                                                b.putString("tra", trasferta);
                                            }
                                            intent.putExtras(b);
                                            if (!selfPermissionGranted(Manifest.permission.CAMERA)) {
                                                ActivityCompat.requestPermissions(HomeActivityAll.this,
                                                        new String[]{Manifest.permission.CAMERA},
                                                        54321);
                                                Toast.makeText(HomeActivityAll.this, "Camera permission missing", Toast.LENGTH_LONG).show();
                                            } else {
                                                startActivity(intent);
                                                overridePendingTransition(R.anim.slide_from_right, R.anim.slide_to_left);
                                            }
                                        } else {
                                            Intent intent = new Intent(getApplicationContext(), Map.class);
                                            Bundle b = new Bundle();
                                            b.putString("lat", String.valueOf(lastLatitude));
                                            b.putString("lng", String.valueOf(lastLongitude));
                                            b.putDouble("tmp", lastTimestamp);
                                            b.putString("tmb", lastTimbratura);
                                            b.putString("note", noteSaved);
                                            b.putString("acc", String.valueOf(lastAccuracy));
                                            b.putString("tipo", "ON");
                                            if (trasferta != null) {
                                                b.putString("tra", trasferta);
                                            }
                                            intent.putExtras(b);
                                            startActivityForResult(intent, 666);
                                            overridePendingTransition(R.anim.slide_from_right, R.anim.slide_to_left);
                                        }
                                    } else {
                                        Toast.makeText(this, getResources().getText(R.string.infomap_airplane_error), Toast.LENGTH_LONG).show();
                                    }
                                } else {
                                    Toast.makeText(this, getResources().getText(R.string.infomap_auto_utc), Toast.LENGTH_LONG).show();
                                }
                            }
                        }
                    }
                } else {
                    // With GPS off, only the settings dialog is offered. Unlike TimbraturaAll, it
                    // has no offline alternative.
                    lastTimbratura = verso;
                    showSettingsLocalization();
                }
            } else {
                // An accuracy of 500 m or more is refused outright, with no Wi-Fi or offline
                // dialog.
                Toast.makeText(this, getResources().getString(R.string.infomap_non_accurata), Toast.LENGTH_LONG).show();
            }
        }
    }

    /**
     * Offline clocking skips the network, GPS and mock checks. It needs only automatic time and
     * time zone and airplane mode off, and sends "tipo" "OFF".
     */
    public void TimbraturaOffline(String verso) {

        // The direction is stored first, so the dialogs that lead here can pass lastTimbratura
        // back in.
        lastTimbratura = verso;

        ConnectivityManager connMgr = (ConnectivityManager) this.getSystemService(Context.CONNECTIVITY_SERVICE);

        NetworkInfo networkInfo = connMgr.getActiveNetworkInfo();

        ProfiloComplete profilo = new ProfiloComplete(getApplicationContext());
        // A fix that is too coarse is dropped rather than sent. For example, with geolocation
        // active, a network and an accuracy of 750 m, the bundle carries 0.0 for lat, lng and acc
        // and 0 for tmp.
        if (profilo.GeoIgnore==0 && geoAllowed == 1 && networkInfo != null && lastAccuracy >= 500) {
            lastLatitude = 0;
            lastLongitude = 0;
            lastTimestamp = 0;
            lastAccuracy = 0;
        }

        int consenso = geoAllowed;

        if (TestAUTOTIME() == 1 && TestAUTOTIMEZONE() == 1) {
            if (TestAIRPLANEMODE() == 0) {
                // The same three destinations as online clocking apply: a validating QR, a QR
                // note, or Map for result 666.
                if (profilo.TimbraturaTramiteQrCode) {
                    Intent intent = new Intent(getApplicationContext(), EldefenDecoderQr.class);
                    Bundle b = new Bundle();
                    b.putBoolean("validation",true);
                    b.putString("lat", String.valueOf(lastLatitude));
                    b.putString("lng", String.valueOf(lastLongitude));
                    b.putDouble("tmp", lastTimestamp);
                    b.putString("tmb", lastTimbratura);
                    b.putString("note", noteSaved);
                    b.putString("acc", String.valueOf(lastAccuracy));
                    b.putString("tipo", "OFF");
                    if (trasferta != null) {
                        b.putString("tra", trasferta);
                    }
                    intent.putExtras(b);
                    if (!selfPermissionGranted(Manifest.permission.CAMERA)) {
                        ActivityCompat.requestPermissions(HomeActivityAll.this,
                                new String[]{Manifest.permission.CAMERA},
                                54321);
                        Toast.makeText(HomeActivityAll.this, "Camera permission missing", Toast.LENGTH_LONG).show();
                    } else {
                        startActivity(intent);
                        overridePendingTransition(R.anim.slide_from_right, R.anim.slide_to_left);
                    }
                } else if (profilo.NotaQrCodeObb) {
                    Intent intent = new Intent(getApplicationContext(), EldefenDecoderQr.class);
                    Bundle b = new Bundle();
                    b.putBoolean("validation",false);
                    b.putString("lat", String.valueOf(lastLatitude));
                    b.putString("lng", String.valueOf(lastLongitude));
                    b.putDouble("tmp", lastTimestamp);
                    b.putString("tmb", lastTimbratura);
                    b.putString("note", noteSaved);
                    b.putString("acc", String.valueOf(lastAccuracy));
                    b.putString("tipo", "OFF");
                    if (trasferta != null) {
                        b.putString("tra", trasferta);
                    }
                    intent.putExtras(b);
                    if (!selfPermissionGranted(Manifest.permission.CAMERA)) {
                        ActivityCompat.requestPermissions(HomeActivityAll.this,
                                new String[]{Manifest.permission.CAMERA},
                                54321);
                        Toast.makeText(HomeActivityAll.this, "Camera permission missing", Toast.LENGTH_LONG).show();
                    } else {
                        startActivity(intent);
                        overridePendingTransition(R.anim.slide_from_right, R.anim.slide_to_left);
                    }
                } else {
                    Intent intent = new Intent(getApplicationContext(), Map.class);
                    Bundle b = new Bundle();
                    b.putString("lat", String.valueOf(lastLatitude));
                    b.putString("lng", String.valueOf(lastLongitude));
                    b.putDouble("tmp", lastTimestamp);
                    b.putString("tmb", lastTimbratura);
                    b.putString("note", noteSaved);
                    b.putString("acc", String.valueOf(lastAccuracy));
                    b.putString("tipo", "OFF");
                    if (trasferta != null) {
                        b.putString("tra", trasferta);
                    }
                    intent.putExtras(b);
                    startActivityForResult(intent, 666);
                    overridePendingTransition(R.anim.slide_from_right, R.anim.slide_to_left);
                }
            } else {
                Toast.makeText(this, getResources().getText(R.string.infomap_airplane_error), Toast.LENGTH_LONG).show();
            }
        } else {
            Toast.makeText(this, getResources().getText(R.string.infomap_auto_utc), Toast.LENGTH_LONG).show();
        }
    }

    /**
     * This variant is used when confermata is 2 with geolocation allowed. It follows
     * TimbraturaOnline but turns each failure into an offer to clock offline: no network leads to
     * showAlertOffline, GPS off to showSettingsLocalization(verso), and poor accuracy to
     * showWifiAlert.
     */
    public void TimbraturaAll(String verso) {

        ConnectivityManager connMgr = (ConnectivityManager) this.getSystemService(Context.CONNECTIVITY_SERVICE);

        NetworkInfo networkInfo = connMgr.getActiveNetworkInfo();

        WifiManager wifiManager = (WifiManager) getApplicationContext().getSystemService(Context.WIFI_SERVICE);

        ProfiloComplete profilo = new ProfiloComplete(getApplicationContext());

        // Without a network, the offline-clocking dialog is offered when airplane mode is off, and
        // an airplane-mode toast is shown otherwise.
        if (networkInfo == null) {
            lastTimbratura = verso;
            if (TestAIRPLANEMODE() == 0) {
                showAlertOffline();
            } else {
                Toast.makeText(this, getResources().getText(R.string.infomap_airplane_error), Toast.LENGTH_LONG).show();
            }
        } else {
            int last = (int) lastAccuracy;
            if (last < 500) {
                LocationManager manager = (LocationManager) getSystemService(Context.LOCATION_SERVICE);
                if (manager.isProviderEnabled(LocationManager.GPS_PROVIDER)) {
                    if (accuratezza.getText().toString().equalsIgnoreCase(getResources().getText(R.string.infomap_gps_accuracy) + " " + getResources().getText(R.string.infomap_gps_accuracy_wait))) {
                        Toast.makeText(this, getResources().getText(R.string.infomap_posizione_ricerca), Toast.LENGTH_SHORT).show();
                    } else {
                        lastTimbratura = verso;
                        if (lastAccuracy == 0) {
                            showSettingsAlertBis();

                        } else {
                            if (isMockLocation == true) {
                                Toast.makeText(this, getResources().getText(R.string.infomap_posizioni_fittizie), Toast.LENGTH_LONG).show();
                            } else {
                                if (TestAUTOTIME() == 1 && TestAUTOTIMEZONE() == 1) {
                                    if (TestAIRPLANEMODE() == 0) {
                                        // The QR branches start the decoder without the slide
                                        // transition used by the other clocking paths.
                                        if (profilo.TimbraturaTramiteQrCode) {
                                            Intent intent = new Intent(getApplicationContext(), EldefenDecoderQr.class);
                                            Bundle b = new Bundle();
                                            b.putBoolean("validation",true);
                                            b.putString("lat", String.valueOf(lastLatitude));
                                            b.putString("lng", String.valueOf(lastLongitude));
                                            b.putDouble("tmp", lastTimestamp);
                                            b.putString("tmb", lastTimbratura);
                                            b.putString("note", noteSaved);
                                            b.putString("acc", String.valueOf(lastAccuracy));
                                            b.putString("tipo", "ON");
                                            if (trasferta != null) {
                                                b.putString("tra", trasferta);
                                            }
                                            intent.putExtras(b);
                                            if (!selfPermissionGranted(Manifest.permission.CAMERA)) {
                                                ActivityCompat.requestPermissions(HomeActivityAll.this,
                                                        new String[]{Manifest.permission.CAMERA},
                                                        54321);
                                                Toast.makeText(HomeActivityAll.this, "Camera permission missing", Toast.LENGTH_LONG).show();
                                            } else
                                                startActivity(intent);
                                        } else if (profilo.NotaQrCodeObb) {
                                            Intent intent = new Intent(getApplicationContext(), EldefenDecoderQr.class);
                                            Bundle b = new Bundle();
                                            b.putBoolean("validation",false);
                                            b.putString("lat", String.valueOf(lastLatitude));
                                            b.putString("lng", String.valueOf(lastLongitude));
                                            b.putDouble("tmp", lastTimestamp);
                                            b.putString("tmb", lastTimbratura);
                                            b.putString("note", noteSaved);
                                            b.putString("acc", String.valueOf(lastAccuracy));
                                            b.putString("tipo", "ON");
                                            if (trasferta != null) {
                                                b.putString("tra", trasferta);
                                            }
                                            intent.putExtras(b);
                                            if (!selfPermissionGranted(Manifest.permission.CAMERA)) {
                                                ActivityCompat.requestPermissions(HomeActivityAll.this,
                                                        new String[]{Manifest.permission.CAMERA},
                                                        54321);
                                                Toast.makeText(HomeActivityAll.this, "Camera permission missing", Toast.LENGTH_LONG).show();
                                            } else {
                                                startActivity(intent);
                                            }
                                        } else {
                                            Intent intent = new Intent(getApplicationContext(), Map.class);
                                            Bundle b = new Bundle();
                                            b.putString("lat", String.valueOf(lastLatitude));
                                            b.putString("lng", String.valueOf(lastLongitude));
                                            b.putDouble("tmp", lastTimestamp);
                                            b.putString("tmb", lastTimbratura);
                                            b.putString("note", noteSaved);
                                            b.putString("acc", String.valueOf(lastAccuracy));
                                            b.putString("tipo", "ON");
                                            if (trasferta != null) {
                                                b.putString("tra", trasferta);
                                            }
                                            intent.putExtras(b);
                                            startActivityForResult(intent, 666);
                                            overridePendingTransition(R.anim.slide_from_right, R.anim.slide_to_left);
                                        }
                                    } else {
                                        Toast.makeText(this, getResources().getText(R.string.infomap_airplane_error), Toast.LENGTH_LONG).show();
                                    }
                                } else {
                                    Toast.makeText(this, getResources().getText(R.string.infomap_auto_utc), Toast.LENGTH_LONG).show();
                                }
                            }
                        }
                    }
                } else {
                    // GPS is disabled, so the dialog offers location settings or an offline
                    // clocking in the same direction.
                    lastTimbratura = verso;
                    showSettingsLocalization(lastTimbratura);
                }
            } else {
                // For an accuracy of 500 m or more, the Wi-Fi alert appears whether Wi-Fi is on or
                // off, and offers Wi-Fi settings or an offline clocking.
                if (wifiManager.isWifiEnabled() == false) {
                    lastTimbratura = verso;
                    showWifiAlert(lastTimbratura);
                } else {
                    lastTimbratura = verso;
                    showWifiAlert(lastTimbratura);
                }
            }
        }
    }

    /**
     * A new builder is made on every call, so callers must call this before alertNote.create().
     * The input starts from noteSaved and is capped at 500 characters.
     */
    public void createDialogs() {

        alertNote = new AlertDialog.Builder(this);
        alertNote.setTitle("NOTE");
        final EditText input_note = new EditText(this);
        input_note.setHint(getResources().getText(R.string.infomap_note));
        input_note.setText(noteSaved);
        input_note.setFilters(new InputFilter[] {new InputFilter.LengthFilter(500)});
        alertNote.setView(input_note);

        alertNote.setPositiveButton("Ok", new DialogInterface.OnClickListener() {
            public void onClick(DialogInterface dialog, int whichButton) {


                InputMethodManager imm = (InputMethodManager) getSystemService(getApplicationContext().INPUT_METHOD_SERVICE);
                imm.toggleSoftInput(InputMethodManager.HIDE_IMPLICIT_ONLY, 0);
                // The display is shortened while the full text is kept: a 25-character note shows
                // its first 20 characters plus "...", and noteSaved holds all 25.
                if(input_note.getText().toString().length() > 20) {
                    textNote.setText(input_note.getText().toString().substring(0, 20) + "...");
                } else {
                    textNote.setText(input_note.getText().toString());
                }
                // The stored note then decides the button colour, so emptying the field turns it
                // white again.
                noteSaved = input_note.getText().toString();

                if(noteSaved.isEmpty()) {
                    NOTE.setTextColor(Color.WHITE);
                    NOTE_ICON.setImageResource(R.drawable.noteicon);
                } else {
                    NOTE.setTextColor(Color.GREEN);
                    NOTE_ICON.setImageResource(R.drawable.noteicongreen);
                }
            }
        });

        // Cancel only hides the keyboard and keeps the previous note.
        alertNote.setNegativeButton("Cancel", new DialogInterface.OnClickListener() {
            public void onClick(DialogInterface dialog, int whichButton) {

                InputMethodManager imm = (InputMethodManager) getSystemService(getApplicationContext().INPUT_METHOD_SERVICE);
                imm.toggleSoftInput(InputMethodManager.HIDE_IMPLICIT_ONLY, 0);
            }
        });
    }

    /**
     * One button opens Wi-Fi settings, the other closes the dialog and clocks offline in the given
     * direction.
     */
    public void showWifiAlert(final String versoTimb) {
        AlertDialog.Builder builder = new AlertDialog.Builder(this);
        builder.setTitle(getResources().getString(R.string.infomap_poco_accurata_title));
        builder.setMessage(getResources().getString(R.string.infomap_poco_accurata));
        builder.setPositiveButton("Settings", new DialogInterface.OnClickListener() {
            public void onClick(DialogInterface dialog, int which) {
                Intent intent = new Intent(Settings.ACTION_WIFI_SETTINGS);
                startActivity(intent);
            }
        });
        builder.setNegativeButton(getResources().getText(R.string.infomap_richiesta), new DialogInterface.OnClickListener() {
            public void onClick(DialogInterface dialog, int id) {
                dialog.cancel();
                TimbraturaOffline(versoTimb);
            }
        });
        builder.show();
    }

    /**
     * This version only offers location settings and cannot continue the clocking. Failures to
     * show the dialog, such as a finishing window, are swallowed.
     */
    public void showSettingsLocalization() {
        AlertDialog.Builder builder = new AlertDialog.Builder(this);
        builder.setTitle(getResources().getText(R.string.infomap_timbratura_error));
        builder.setMessage(getResources().getText(R.string.infomap_timbratura_attivazione_localizzazione));
        builder.setNegativeButton("Settings", new DialogInterface.OnClickListener() {
            public void onClick(DialogInterface dialog, int id) {
                Intent i = new Intent(android.provider.Settings.ACTION_LOCATION_SOURCE_SETTINGS);
                startActivity(i);
            }
        });
        try {
            builder.show();
        } catch (Exception windowIsNoLongerAllowed) {}
    }

    /**
     * This version adds a second button that clocks offline in the given direction.
     */
    public void showSettingsLocalization(final String versoTimb) {
        AlertDialog.Builder builder = new AlertDialog.Builder(this);
        builder.setTitle(getResources().getText(R.string.infomap_geoloc_disabil));
        builder.setMessage(getResources().getText(R.string.infomap_gps_localization));
        builder.setPositiveButton("Settings", new DialogInterface.OnClickListener() {
            public void onClick(DialogInterface dialog, int which) {
                Intent i = new Intent(android.provider.Settings.ACTION_LOCATION_SOURCE_SETTINGS);
                startActivity(i);
            }
        });
        builder.setNegativeButton(getResources().getText(R.string.infomap_richiesta), new DialogInterface.OnClickListener() {
            public void onClick(DialogInterface dialog, int id) {
                dialog.cancel();
                TimbraturaOffline(versoTimb);
            }
        });
        builder.show();
    }

    /**
     * The message depends on whether a usable accuracy exists, in the range (0, 500]: 320 m gives
     * the "with geolocation" text, while 0 or 600 m gives the "without" text. "Yes" clocks offline
     * with lastTimbratura.
     */
    public void showAlertOffline() {
        AlertDialog.Builder dialog = new AlertDialog.Builder(this);
        dialog.setTitle(getResources().getText(R.string.infomap_no_connection));

        if (lastAccuracy <= 500 && lastAccuracy > 0) {
            dialog.setMessage(getResources().getText(R.string.infomap_request_with_geolocation));
        } else {
            dialog.setMessage(getResources().getText(R.string.infomap_request_without_geolocation));
        }
        dialog.setPositiveButton(getResources().getText(R.string.infomap_si), new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                TimbraturaOffline(lastTimbratura);
            }
        });
        dialog.setNegativeButton("NO", new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {}
        });
        dialog.show();
    }

    /**
     * This reads the automatic-time setting from Settings.Global on API 17 and later, and from
     * Settings.System before that. A missing value reads 0.
     */
    @SuppressWarnings("deprecation")
    private int TestAUTOTIME()
    {
        return Build.VERSION.SDK_INT >= Build.VERSION_CODES.JELLY_BEAN_MR1 ?
                Settings.Global.getInt(getContentResolver(),
                        Settings.Global.AUTO_TIME, 0) :
                Settings.System.getInt(getContentResolver(),
                        Settings.System.AUTO_TIME, 0);
    }

    /**
     * This is the same lookup for automatic time zone, and 1 means enabled.
     */
    @SuppressWarnings("deprecation")
    private int TestAUTOTIMEZONE()
    {
        return Build.VERSION.SDK_INT >= Build.VERSION_CODES.JELLY_BEAN_MR1 ?
                Settings.Global.getInt(getContentResolver(),
                        Settings.Global.AUTO_TIME_ZONE, 0) :
                Settings.System.getInt(getContentResolver(),
                        Settings.System.AUTO_TIME_ZONE, 0);
    }

    /**
     * This is the same lookup for airplane mode. Callers proceed only on 0.
     */
    @SuppressWarnings("deprecation")
    private int TestAIRPLANEMODE()
    {
        return Build.VERSION.SDK_INT >= Build.VERSION_CODES.JELLY_BEAN_MR1 ?
                Settings.Global.getInt(getContentResolver(),
                        Settings.Global.AIRPLANE_MODE_ON, 0) :
                Settings.System.getInt(getContentResolver(),
                        Settings.System.AIRPLANE_MODE_ON, 0);
    }

    /**
     * This returns true when a listed fake-GPS process is running (checked only below API 23), or
     * when a "su" process can be started.
     */
    public boolean checkIfMockingPosition() {
        boolean blacklisted = false;

        if (Build.VERSION.SDK_INT < Build.VERSION_CODES.M) {
            ActivityManager manager = (ActivityManager) getApplicationContext().getSystemService(Activity.ACTIVITY_SERVICE);
            List<ActivityManager.RunningAppProcessInfo> runningProcesses =
                    manager.getRunningAppProcesses();
            // The process names are compared exactly, and one match is enough to block.
            for (ActivityManager.RunningAppProcessInfo processInfo : runningProcesses) {
                if (processInfo.processName.equals("com.fly.gps")
                        || processInfo.processName.equals("com.blogspot.newapphorizons.fakegps")
                        || processInfo.processName.equals("com.incorporateapps.fakegps.fre")
                        || processInfo.processName.equals("com.game.flygps")
                        || processInfo.processName.equals("com.lexa.fakegps"))
                    blacklisted = true;
            }
        }

        if(blacklisted)
            return blacklisted;

        // a working "su" binary means the device is rooted
        Process su = null;
        try {
            // If exec succeeds, a "su" binary is reachable and the device counts as mocking. Any
            // failure to start it returns false.
            su = Runtime.getRuntime().exec("su");
            return true;
        } catch (Exception e) {
            return false;
        } finally {
            // A process started only for the test is destroyed in finally, and errors from destroy
            // are ignored.
            if (su != null)
                try {
                    su.destroy();
                } catch (Exception e) {}
        }
    }

    /**
     * This is shown when there is no fix (accuracy 0). Its title and message are fixed text rather
     * than resources, and failures to show the dialog are swallowed.
     */
    public void showSettingsAlertBis() {
        AlertDialog.Builder alertDialog = new AlertDialog.Builder(this);
        alertDialog.setTitle("SEGNALE INSUFFICIENTE");
        alertDialog
                .setMessage("Per timbrare è necessario attivare la LOCALIZZAZIONE per la connessione dati (WIFI e/o 3G). Vuoi andare nel menù impostazioni per attivarli?");
        alertDialog.setPositiveButton("Settings",
                new DialogInterface.OnClickListener() {
                    public void onClick(DialogInterface dialog, int which) {
                        Intent i = new Intent(
                                android.provider.Settings.ACTION_LOCATION_SOURCE_SETTINGS);
                        startActivity(i);
                    }
                });
        alertDialog.setNegativeButton("Cancel",
                new DialogInterface.OnClickListener() {
                    public void onClick(DialogInterface dialog, int which) {
                        dialog.cancel();
                    }
                });
        try {
            alertDialog.show();
        } catch (Exception windowIsNoLongerAllowed) {
        }
    }

    /**
     * "Settings" tries the data-roaming screen first and falls back to Wi-Fi settings if that
     * intent cannot be started.
     */
    public void showSettingsAlertTris() {
        AlertDialog.Builder alertDialog = new AlertDialog.Builder(this);
        alertDialog.setTitle(getResources().getText(R.string.infomap_no_connection));
        alertDialog.setMessage(getResources().getText(R.string.infomap_no_connection_detail));
        alertDialog.setPositiveButton("Settings",
                new DialogInterface.OnClickListener() {

                    public void onClick(DialogInterface dialog, int which) {
                        try {
                            Intent i = new Intent(
                                    Settings.ACTION_DATA_ROAMING_SETTINGS);
                            startActivity(i);
                        } catch (Exception e) {
                            Intent wifiIntent = new Intent(
                                    Settings.ACTION_WIFI_SETTINGS);
                            startActivity(wifiIntent);
                        }
                    }
                });
        alertDialog.setNegativeButton("Cancel",
                new DialogInterface.OnClickListener() {
                    public void onClick(DialogInterface dialog, int which) {
                        dialog.cancel();
                    }
                });
        try {
            alertDialog.show();
        } catch (Exception windowIsNoLongerAllowed) {
        }
    }

    /**
     * The background task asks the server for the registration status. Only a result of 0 acts: it
     * marks the session invalid and shows a non-cancelable dialog whose OK runs executeLogout.
     */
    public class VerificaRegistrazione extends AsyncTask<Void, String, Boolean> {

        @Override
        protected Boolean doInBackground(Void... params) {
            PLNetworkConnection conn = new PLNetworkConnection();
            int confermata = conn.VerificaRegistrazione(getApplicationContext());

            if (confermata == 0) {
                try {
                    runOnUiThread(new Runnable() {
                        public void run() {

                            // The session is marked invalid before the dialog, even when the
                            // dialog is suppressed because the activity is finishing or the
                            // registration error was already shown.
                            mController.sessionValid = false;

                            if (!((Activity) context).isFinishing() && registrationDialog == null) {
                                registrationDialog = new AlertDialog.Builder(HomeActivityAll.this);
                                registrationDialog.setTitle(getResources().getText(R.string.infomap_registrazione_error));
                                registrationDialog.setMessage(getResources().getText(R.string.infomap_gia_registrato));
                                registrationDialog.setNegativeButton("OK", new DialogInterface.OnClickListener() {
                                    public void onClick(DialogInterface dialog, int whichButton) {
                                        executeLogout();
                                    }
                                });
                                registrationDialog.setCancelable(false);
                                registrationDialog.show();
                            }
                         }
                    });

                } catch (Exception e) {
                    runOnUiThread(new Runnable() {
                        public void run() {
                            showToast((String) getResources().getText(R.string.infomap_problem_server));
                        }
                    });
                }
            }
            return true;
        }
    }


    /**
     * The progress dialog is shown only if none exists yet. Then the one-shot 5-second timer and
     * the repeating 60-second timer are started.
     */
    public void InitTimerVerifica() {
        if (verificaDialog == null) {
            verificaDialog = ProgressDialog.show(this, "", getResources().getText(R.string.infomap_connection), true);
            verificaDialog.show();
        }

        timerPostConnessione = new CountDownTimer(5000, 1000)
        {
            // After 5 s the dialog is dismissed, if the activity is not finishing, and the first
            // registration check runs.
            public void onFinish() {
                if (!((Activity) context).isFinishing()
                        && verificaDialog != null
                        && verificaDialog.isShowing()) {
                    verificaDialog.dismiss();
                    verificaDialog = null;
                }

                new VerificaRegistrazione().execute();
            }
            public void onTick(long millisUntilFinished) {}
        }.start();

        timerCheckUploadTimbrature = new CountDownTimer(60000, 1000)
        {
            public void onFinish() {
                new VerificaRegistrazione().execute();
                // Calling start() in onFinish restarts the countdown, so the check repeats about
                // every 60 s until cancel() is called.
                start();
            }
            public void onTick(long millisUntilFinished) {}
        }.start();
    }


    /**
     * Logout tells the server (while the identity is still stored), deletes every local table
     * (authorizations, approvals, clockings, registry, notifications) and refreshes the
     * configuration. It then stops the status loop and timers, unregisters GCM, stops ServiceMain
     * and returns to PreActivity.
     */
    public void executeLogout() {
        ((AppController) getApplication()).logout();
        MyDatabase db = new MyDatabase(getApplicationContext());
        // The database is opened only if it is not already open.
        if (!db.isDBOpen())
            db.open();
        db.cancelAllAutorizzazione();
        db.cancelAllApprovazione();
        db.cancelAllTimbrature();
        db.cancelAllAnagrafica();
        db.cancelAllNotifiche();
        db.close();

        ConfigurationAPI.getInstance(getApplicationContext()).Refresh();
        mHandler.removeCallbacks(mStatusChecker);

        // Both timers are assumed non-null here, which holds only after InitTimerVerifica has run
        // in the UI branch of onCreate.
        timerCheckUploadTimbrature.cancel();
        timerCheckUploadTimbrature = null;
        timerPostConnessione.cancel();
        timerPostConnessione = null;

        GoogleCloudMessaging gcm = GoogleCloudMessaging.getInstance(getApplicationContext());
        try {
            // An unregister that fails with IOException is printed, and logout continues.
            gcm.unregister();
        } catch (IOException e) {
            e.printStackTrace();
        }

        Intent service = new Intent(
                getBaseContext(),
                ServiceMain.class);
        stopService(service);

        finish();
        startActivity(new Intent(this.getApplicationContext(), PreActivity.class));
    }

    /**
     * This returns whether the permission is granted for this activity, checked through
     * PermissionChecker on every API level.
     */
    public boolean selfPermissionGranted(String permission) {
        boolean result = true;
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
            result = PermissionChecker.checkSelfPermission(context, permission)
                    == PermissionChecker.PERMISSION_GRANTED;
        } else {
            result = PermissionChecker.checkSelfPermission(context, permission)
                    == PermissionChecker.PERMISSION_GRANTED;
        }
        return result;
    }

    /**
     * When an authorization code is present, the app registers with GCM and sends the id to the
     * server. A non-empty server response is logged, and exceptions become the task result, which
     * nothing reads.
     */
    private void registerWithNotificationHubs() {
        new AsyncTask() {
            @Override
            protected Object doInBackground(Object... params) {
                try {
                    Context context = getApplicationContext();
                    // With no authorization code, registration is skipped entirely.
                    if (ConfigurationAPI.getInstance(context).codice_autorizzazione.isEmpty())
                        return null;

                    GoogleCloudMessaging gcm = GoogleCloudMessaging.getInstance(getApplicationContext());
                    String regid = gcm.register(SENDER_ID);
                    PLNetworkConnection plConn = new PLNetworkConnection();
                    String response = plConn.HubNotificaRegistrazione(context, regid);
                    if (!response.isEmpty()) {
                        Log.e("Exception", response);
                    }
                } catch (Exception e) {
                    return e;
                }
                return null;
            }
        }.execute(null, null, null);
    }

    private class CustomActionBarDrawerToggle extends ActionBarDrawerToggle {

        /**
         * The menu icon and the open/close strings are handed to the toggle. Its state is synced
         * in onPostCreate.
         */
        public CustomActionBarDrawerToggle(Activity mActivity, DrawerLayout mDrawerLayout) {
            super(mActivity, mDrawerLayout, R.drawable.ic_menu, R.string.ns_menu_open, R.string.ns_menu_close);
        }

        @Override
        public void onDrawerClosed(View view) {

            // The options menu is rebuilt whenever the drawer opens or closes.
            invalidateOptionsMenu();
        }

        @Override
        public void onDrawerOpened(View drawerView) {

            invalidateOptionsMenu();
        }

    }

    /**
     * Each drawer position leads to a screen, checking the matching profile flag and, where
     * needed, internet access. Disabled entries show the "not enabled" alert, and the drawer is
     * closed after every click.
     */
    private class DrawerItemClickListener implements ListView.OnItemClickListener {

        @Override
        public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
            MyDatabase db = new MyDatabase(HomeActivityAll.this);
            db.open();
            mDrawerList.setItemChecked(position, true);
            String title = "menu click... should be implemented" + position;
            final ProfiloComplete profilo = new ProfiloComplete(getApplicationContext());
            // The positions count the logo header and the section headers, so they move if items
            // are added to the resource arrays.
            if (position == 2) {
                Intent intent_verso_profilo = new Intent(getApplicationContext(), ProfileActivity.class);
                startActivity(intent_verso_profilo);
                overridePendingTransition(R.anim.slide_from_right, R.anim.slide_to_left);
            } else if (position == 3) {

            } else if (position == 4) {
                if (profilo.ShowClockings) {
                    Intent intent_verso_storico = new Intent(getApplicationContext(), StoricoPreActivity.class);
                    startActivity(intent_verso_storico);
                    overridePendingTransition(R.anim.slide_from_right, R.anim.slide_to_left);
                } else {
                    SweetAlertDialog alertDialog = new SweetAlertDialog(HomeActivityAll.this, SweetAlertDialog.WARNING_TYPE);
                    alertDialog.setTitleText(getResources().getString(R.string.infomap_error_title));
                    alertDialog.setContentText(String.valueOf(getResources().getText(R.string.infomap_non_abilitato)));
                    alertDialog.show();
                }
            } else if (position == 5) {
                if (profilo.Abilitato) {
                    Intent intent_verso_notifiche = new Intent(getApplicationContext(), NotificationActivity.class);
                    startActivity(intent_verso_notifiche);
                    overridePendingTransition(R.anim.slide_from_right, R.anim.slide_to_left);
                } else {
                    SweetAlertDialog alertDialog = new SweetAlertDialog(HomeActivityAll.this, SweetAlertDialog.WARNING_TYPE);
                    alertDialog.setTitleText(getResources().getString(R.string.infomap_error_title));
                    alertDialog.setContentText(String.valueOf(getResources().getText(R.string.infomap_non_abilitato)));
                    alertDialog.show();
                }
            } else if (position == 6) {
                // Several entries need both their profile flag and internet: without the flag the
                // "not enabled" alert appears, and without internet the "no connection" variant
                // appears.
                if (profilo.PresentiAssenti) {
                    if (PLUtils.internetIsAvailable(getApplicationContext())) {
                        Intent intentPAnag = new Intent(getApplicationContext(), PrePresentiAssentiActivity.class);
                        startActivity(intentPAnag);
                        overridePendingTransition(R.anim.slide_from_right, R.anim.slide_to_left);
                    } else {
                        SweetAlertDialog alertDialog = new SweetAlertDialog(HomeActivityAll.this, SweetAlertDialog.WARNING_TYPE);
                        alertDialog.setTitleText(getResources().getString(R.string.infomap_error_title));
                        alertDialog.setContentText(String.valueOf(getResources().getText(R.string.infomap_non_abilitato_connessione)));
                        alertDialog.show();
                    }
                } else {
                    SweetAlertDialog alertDialog = new SweetAlertDialog(HomeActivityAll.this, SweetAlertDialog.WARNING_TYPE);
                    alertDialog.setTitleText(getResources().getString(R.string.infomap_error_title));
                    alertDialog.setContentText(String.valueOf(getResources().getText(R.string.infomap_non_abilitato)));
                    alertDialog.show();
                }
            } else if (position == 7) {
                if (profilo.ShowInsertRequest) {
                    if (PLUtils.internetIsAvailable(getApplicationContext())) {
                        Intent i = new Intent(getApplicationContext(), InserimentoRichiesteActivity.class);
                        startActivity(i);
                        overridePendingTransition(R.anim.slide_from_right, R.anim.slide_to_left);
                    } else {
                        SweetAlertDialog alertDialog = new SweetAlertDialog(HomeActivityAll.this, SweetAlertDialog.WARNING_TYPE);
                        alertDialog.setTitleText(getResources().getString(R.string.infomap_error_title));
                        alertDialog.setContentText(String.valueOf(getResources().getText(R.string.infomap_non_abilitato_connessione)));
                        alertDialog.show();
                    }
                } else {
                    SweetAlertDialog alertDialog = new SweetAlertDialog(HomeActivityAll.this, SweetAlertDialog.WARNING_TYPE);
                    alertDialog.setTitleText(getResources().getString(R.string.infomap_error_title));
                    alertDialog.setContentText(String.valueOf(getResources().getText(R.string.infomap_non_abilitato)));
                    alertDialog.show();
                }
            } else if (position == 8) {
                // The requests list reuses the ShowInsertRequest flag that also gates inserting
                // requests.
                if (profilo.ShowInsertRequest) {
                    if (PLUtils.internetIsAvailable(getApplicationContext())) {
                        Intent intent_verso_richieste = new Intent(getApplicationContext(), MyRequestsPreActivity.class);
                        startActivity(intent_verso_richieste);
                        overridePendingTransition(R.anim.slide_from_right, R.anim.slide_to_left);
                    } else {
                        SweetAlertDialog alertDialog = new SweetAlertDialog(HomeActivityAll.this, SweetAlertDialog.WARNING_TYPE);
                        alertDialog.setTitleText(getResources().getString(R.string.infomap_error_title));
                        alertDialog.setContentText(String.valueOf(getResources().getText(R.string.infomap_non_abilitato_connessione)));
                        alertDialog.show();
                    }
                } else {
                    SweetAlertDialog alertDialog = new SweetAlertDialog(HomeActivityAll.this, SweetAlertDialog.WARNING_TYPE);
                    alertDialog.setTitleText(getResources().getString(R.string.infomap_error_title));
                    alertDialog.setContentText(String.valueOf(getResources().getText(R.string.infomap_non_abilitato)));
                    alertDialog.show();
                }
            } else if (position == 9) {
                if (profilo.CanApproveRequest) {
                    if (PLUtils.internetIsAvailable(getApplicationContext())) {
                        Intent intent_verso_approvazioni = new Intent(getApplicationContext(), ApprovazioneRichiesteActivity.class);
                        startActivity(intent_verso_approvazioni);
                        overridePendingTransition(R.anim.slide_from_right, R.anim.slide_to_left);
                    } else {
                        SweetAlertDialog alertDialog = new SweetAlertDialog(HomeActivityAll.this, SweetAlertDialog.WARNING_TYPE);
                        alertDialog.setTitleText(getResources().getString(R.string.infomap_error_title));
                        alertDialog.setContentText(String.valueOf(getResources().getText(R.string.infomap_non_abilitato_connessione)));
                        alertDialog.show();
                    }
                } else {
                    SweetAlertDialog alertDialog = new SweetAlertDialog(HomeActivityAll.this, SweetAlertDialog.WARNING_TYPE);
                    alertDialog.setTitleText(getResources().getString(R.string.infomap_error_title));
                    alertDialog.setContentText(String.valueOf(getResources().getText(R.string.infomap_non_abilitato)));
                    alertDialog.show();
                }
            } else if (position == 11) {
                // Info starts with request code 1, so a RESULT_OK carrying "fromQReader" would
                // land in the note path of onActivityResult.
                Intent i = new Intent(getApplicationContext(), InfoActivity.class);
                startActivityForResult(i, 1);
                overridePendingTransition(R.anim.slide_from_right, R.anim.slide_to_left);
            } else if (position == 12) {
                String url = "https://www.acmesoft.example/privacy/informativa-app-map.pdf";
                // The privacy document opens in an external viewer through ACTION_VIEW.
                Intent i = new Intent(Intent.ACTION_VIEW);
                i.setData(Uri.parse(url));
                startActivity(i);
            } else if (position == 13) {
                // Logout needs the profile permission and internet, and it asks for confirmation
                // before executeLogout.
                if (profilo.PermettiLogout) {
                    if (PLUtils.internetIsAvailable(getApplicationContext())) {
                        AlertDialog.Builder dialog = new AlertDialog.Builder(HomeActivityAll.this);
                        dialog.setTitle(getResources().getText(R.string.infomap_logout));
                        dialog.setMessage(getResources().getText(R.string.infomap_logout_detail));
                        dialog.setPositiveButton(getResources().getString(R.string.infomap_si), new DialogInterface.OnClickListener() {
                            @Override
                            public void onClick(DialogInterface dialog, int which) {
                                executeLogout();
                            }
                        });
                        dialog.setNegativeButton("cancel", new DialogInterface.OnClickListener() {
                            @Override
                            public void onClick(DialogInterface dialog, int which) {
                                dialog.cancel();
                            }
                        });
                        dialog.show();
                        mDrawer.closeDrawer(mDrawerList);
                    } else {
                        SweetAlertDialog alertDialog = new SweetAlertDialog(HomeActivityAll.this, SweetAlertDialog.WARNING_TYPE);
                        alertDialog.setTitleText(getResources().getString(R.string.infomap_error_title));
                        alertDialog.setContentText(String.valueOf(getResources().getText(R.string.infomap_non_abilitato_connessione)));
                        alertDialog.show();
                    }
                } else {
                    SweetAlertDialog alertDialog = new SweetAlertDialog(HomeActivityAll.this, SweetAlertDialog.WARNING_TYPE);
                    alertDialog.setTitleText(getResources().getString(R.string.infomap_error_title));
                    alertDialog.setContentText(String.valueOf(getResources().getText(R.string.infomap_non_abilitato)));
                    alertDialog.show();
                }
            } else {
                mDrawer.closeDrawer(mDrawerList);
            }
            mDrawer.closeDrawer(mDrawerList);
            db.close();
        }
    }

    /**
     * The drawer is built from three sections, each a header followed by items. For every item, a
     * name from a string array is resolved to a string id and an icon id through getIdentifier,
     * and a logo header view is added.
     */
    private void _initMenu() {
        mAdapter = new NsMenuAdapter(this);

        mAdapter.addHeader(R.string.PROFILO);

        menuItems = getResources().getStringArray(R.array.PROFILO);
        String[] menuIcons = getResources().getStringArray(R.array.ns_menu_items_icon_profilo);
        int res = 0;
        for (String item : menuItems) {
            // getIdentifier returns 0 when no resource has that name. The icon array is indexed in
            // step with the item array, so it must be at least as long.
            int id_title = getResources().getIdentifier(item, "string", this.getPackageName());
            int id_icon = getResources().getIdentifier(menuIcons[res], "drawable", this.getPackageName());

            NsMenuItemModel mItem = new NsMenuItemModel(id_title, id_icon);
            mAdapter.addItem(mItem);

            res++;
        }


        mAdapter.addHeader(R.string.TOOLS);

        menuItems = getResources().getStringArray(R.array.TOOLS);
        menuIcons = getResources().getStringArray(R.array.ns_menu_items_icon_tools);
        res = 0;
        for (String item : menuItems) {
            int id_title = getResources().getIdentifier(item, "string", this.getPackageName());
            int id_icon = getResources().getIdentifier(menuIcons[res], "drawable", this.getPackageName());

            NsMenuItemModel mItem = new NsMenuItemModel(id_title, id_icon);
            mAdapter.addItem(mItem);

            res++;
        }

        mAdapter.addHeader(R.string.ALTRO);

        menuItems = getResources().getStringArray(R.array.ALTRO);
        menuIcons = getResources().getStringArray(R.array.ns_menu_items_icon_altro);
        res = 0;
        for (String item : menuItems) {
            int id_title = getResources().getIdentifier(item, "string", this.getPackageName());
            int id_icon = getResources().getIdentifier(menuIcons[res], "drawable", this.getPackageName());

            NsMenuItemModel mItem = new NsMenuItemModel(id_title, id_icon);
            mAdapter.addItem(mItem);

            res++;
        }

        mDrawerList = (ListView)findViewById(R.id.drawer);
        if(mDrawerList != null){
            ImageView logo = new ImageView(this);
            logo.setImageResource(R.drawable.peopletime_map_app);
            logo.setAdjustViewBounds(true);

            // The header view is added before setAdapter, which older ListView versions require.
            mDrawerList.addHeaderView(logo);
            mDrawerList.setAdapter(mAdapter);
        }
        // The drawer list is assumed to exist here. The layout must contain R.id.drawer.
        mDrawerList.setOnItemClickListener(new DrawerItemClickListener());
    }

    @Override
    protected void onPostCreate(Bundle savedInstanceState) {
        super.onPostCreate(savedInstanceState);
        // After the activity is restored, the toggle icon is synced with the drawer's actual open
        // or closed state.
        mDrawerToggle.syncState();
    }

    @Override
    public void onConfigurationChanged(Configuration newConfig) {
        super.onConfigurationChanged(newConfig);
        // The toggle must see configuration changes to keep its indicator correct.
        mDrawerToggle.onConfigurationChanged(newConfig);
    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        return super.onCreateOptionsMenu(menu);
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        // The home icon tap goes to the toggle first, which opens or closes the drawer. Other
        // items fall through to the default handling.
        if (mDrawerToggle.onOptionsItemSelected(item)) {
            return true;
        }
        return super.onOptionsItemSelected(item);
    }
}
