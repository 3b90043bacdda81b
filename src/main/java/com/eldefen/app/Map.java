/*
 * Shows one clock-in or clock-out record, passed in through intent extras, on a map with its
 * accuracy circle and geocoded address. The user can pick a reason code and edit a note before
 * confirming. onCreate reads the extras, captures the current local time and time-zone offset into
 * fields, builds the UI, and starts a reverse-geocoding task and a 60 second timer that closes the
 * screen. Confirming either uploads the record through InvioTimbraturaVirtuale, which on an "OK"
 * reply also stores it locally with flag 1, or, when the type extra is "OFF", stores it locally
 * with flag 0 only. Both paths read the fields that onCreate, the note watcher, the spinner
 * listener and the address task fill in.
 */
package com.eldefen.app;

import android.annotation.SuppressLint;
import android.app.AlertDialog;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.PorterDuff;
import android.graphics.drawable.Drawable;
import android.location.Address;
import android.location.Geocoder;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.os.AsyncTask;
import android.os.Build;
import android.os.Bundle;
import android.os.CountDownTimer;
import android.os.Handler;
import android.text.Editable;
import android.text.InputFilter;
import android.text.TextWatcher;
import android.util.Log;
import android.view.KeyEvent;
import android.view.MenuItem;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.Button;
import android.widget.EditText;
import android.widget.Spinner;
import android.widget.TextView;

import androidx.appcompat.app.ActionBar;
import androidx.appcompat.app.AppCompatActivity;
import androidx.core.content.ContextCompat;

import butterknife.BindView;
import butterknife.ButterKnife;

import cn.pedant.SweetAlert.SweetAlertDialog;

import com.google.android.gms.maps.CameraUpdateFactory;
import com.google.android.gms.maps.GoogleMap;
import com.google.android.gms.maps.MapFragment;
import com.google.android.gms.maps.OnMapReadyCallback;
import com.google.android.gms.maps.model.BitmapDescriptorFactory;
import com.google.android.gms.maps.model.CircleOptions;
import com.google.android.gms.maps.model.LatLng;
import com.google.android.gms.maps.model.MarkerOptions;
import com.melnykov.fab.FloatingActionButton;
import com.eldefen.app.api.ConfigurationAPI;
import com.eldefen.app.api.PLNetworkConnection;
import com.eldefen.app.classes.ProfiloComplete;
import com.eldefen.app.database.MyDatabase;
import com.eldefen.app.util.PLUtils;

import java.io.IOException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Date;
import java.util.List;
import java.util.Locale;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * Activity that owns every field below; its inner tasks and listeners read and write these fields
 * directly instead of receiving them as parameters.
 */
public class Map extends AppCompatActivity {

    public TextView addressView;
    private String addressText;
    /**
     * Progress dialog created in onPreExecute of the upload task and reused in onPostExecute to
     * show the outcome, so it is set only once an upload has started.
     */
    SweetAlertDialog alertTimb;

    @BindView(R.id.timestamp) TextView mTimeStamp;

    private FloatingActionButton mConfirmButton;
    private View rootView;

    private ProgressDialog timbraturaDialog;
    GoogleMap map;
    /**
     * Selected reason code, such as "0002", or empty when the first spinner entry is selected; it
     * is sent with the record and checked against ObbligSelezioneCausale on confirm.
     */
    public String causale = "";
    EditText causaleText;
    /**
     * Coordinates arrive as strings and are parsed where needed: by Double.valueOf for storage and
     * upload, and by Float.parseFloat for the map.
     */
    public String latFromHome, lngFromHome;
    /**
     * A tmb value of "E" means entry and any other value is treated as exit; a tipo of "OFF"
     * routes confirmation to local storage only; an acc of "0.0" is handled as having no position
     * fix.
     */
    public String tmbFromHome, noteFromHome, accFromHome, tipoFromHome, trasfertaFromHome, dtFromHome;
    /**
     * Epoch milliseconds of the position, read as a double and cast to long wherever it is used.
     */
    public double tmpFromHome;
    private String termCode;
    /**
     * These date and time fields are taken from the device clock in onCreate, not from
     * tmpFromHome, and they are what gets uploaded and stored as the punch time.
     */
    private int year;
    private int month;
    private int day;
    private int hour;
    private int minute;
    private int second;
    /**
     * Time-zone offset split into whole hours and a quarter-hour minute part, derived in onCreate.
     */
    private int offset_min;
    private float offset_float;
    private float offset_hour;
    private float offset_min_raw;
    EditText noteText;

    @SuppressLint({"SetTextI18n", "DefaultLocale"})
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.timbratura_dialog);
        ButterKnife.bind(this);
        getSupportActionBar().setDisplayHomeAsUpEnabled(true);
        getSupportActionBar().setHomeButtonEnabled(true);
        ActionBar ab = getSupportActionBar();
        ab.setDisplayHomeAsUpEnabled(true);
        ab.setDisplayShowTitleEnabled(true);
        ab.setTitle(getResources().getString(R.string.infomap_timbra));
        Drawable upArrow;
        // Chooses the Up arrow drawable by API level and tints it before installing it as the
        // action-bar home indicator.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
            upArrow = ContextCompat.getDrawable(this, R.drawable.abc_ic_ab_back_material);
        } else {
            upArrow = ContextCompat.getDrawable(this, R.drawable.arrowleft);
        }
        upArrow.setColorFilter(ContextCompat.getColor(this, R.color.common_google_signin_btn_text_dark_pressed), PorterDuff.Mode.SRC_ATOP);
        getSupportActionBar().setHomeAsUpIndicator(upArrow);
        Bundle extras = getIntent().getExtras();
        // getExtras() is dereferenced without a check, so the activity must be started with
        // extras; a missing string key yields null.
        latFromHome = extras.getString("lat");
        lngFromHome = extras.getString("lng");
        SimpleDateFormat termcodeFormat = new SimpleDateFormat("yyyyMMddHHmmss");
        tmbFromHome = extras.getString("tmb");
        tmpFromHome = extras.getDouble("tmp");
        // Formats the position time as 14 digits, e.g. 2 March 2024 09:05:07 becomes
        // "20240302090507"; this value travels with termCode in both the upload and the local
        // save.
        dtFromHome = termcodeFormat.format(new Date((long)tmpFromHome));
        noteFromHome = extras.getString("note");
        accFromHome = extras.getString("acc");
        tipoFromHome = extras.getString("tipo");
        trasfertaFromHome = extras.getString("tra");
        termCode = extras.getString("termcode");


        // Breaks the position time, not the current time, into local date parts for the label
        // below; Calendar.MONTH is zero-based, so January (0) is shifted to 1.
        Calendar positionCalendar = Calendar.getInstance();
        positionCalendar.setTimeInMillis((long)tmpFromHome);
        int y = positionCalendar.get(Calendar.YEAR);
        int mo = positionCalendar.get(Calendar.MONTH);
        mo = mo + 1;
        int d = positionCalendar.get(Calendar.DAY_OF_MONTH);
        int h = positionCalendar.get(Calendar.HOUR_OF_DAY);
        int mi = positionCalendar.get(Calendar.MINUTE);
        int sec = positionCalendar.get(Calendar.SECOND);

        final ProfiloComplete profilo = new ProfiloComplete(getApplicationContext());
        // The profile's GeoIgnore flag takes priority over the configuration's geoallowed flag.
        // Only when both permit is the position date shown, as in "… 02/03/2024-09:05", and a zero
        // accuracy blanks the label instead.
        if (profilo.GeoIgnore == 1) {
            mTimeStamp.setText(getResources().getText(R.string.infomap_geoloc_not_allowed));
        } else {
            mTimeStamp.setVisibility(View.VISIBLE);
            if (ConfigurationAPI.getInstance(getApplicationContext()).geoallowed == 1) {
                if (accFromHome.equalsIgnoreCase("0.0")) {
                    mTimeStamp.setText("");
                } else {
                    mTimeStamp.setText(getResources().getText(R.string.infomap_posizione_del) + " " + PLUtils.pad(d) + "/" + PLUtils.pad(mo) + "/" + y + "-" + PLUtils.pad(h) + ":" + PLUtils.pad(mi));
                }
            } else {
                mTimeStamp.setText(getResources().getText(R.string.infomap_geoloc_not_allowed));
            }
        }
        MapFragment mapFragment = (MapFragment) getFragmentManager().findFragmentById(R.id.map);
        // The map arrives asynchronously and map stays null until this callback runs, so
        // zoomOnTimbraturaPlaceWithCoord must only be called from here.
        mapFragment.getMapAsync(new OnMapReadyCallback() {
            @Override
            public void onMapReady(GoogleMap googleMap) {
                map = googleMap;
                map.getUiSettings().setZoomControlsEnabled(false);
                map.getUiSettings().setTiltGesturesEnabled(false);
                map.getUiSettings().setZoomGesturesEnabled(false);
                map.getUiSettings().setRotateGesturesEnabled(false);
                // This runs last and turns back on every gesture, including the zoom, tilt and
                // rotate gestures switched off just above; only the zoom buttons stay disabled.
                map.getUiSettings().setAllGesturesEnabled(true);
                // Without a latitude there is nothing to draw; the map is hidden below.
                if (latFromHome != null)
                    zoomOnTimbraturaPlaceWithCoord(latFromHome, lngFromHome, tmbFromHome);
            }
        });
        mConfirmButton = (FloatingActionButton) findViewById(R.id.accept_location_button);
        mConfirmButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Confirmation is blocked only when the profile requires a reason and none is
                // chosen; otherwise the type extra decides between the network upload and the
                // local-only save.
                if (profilo.ObbligSelezioneCausale) {
                    if (causale.equals("")) {
                        new SweetAlertDialog(Map.this, SweetAlertDialog.WARNING_TYPE)
                                .setTitleText(Map.this.getResources().getString(R.string.infomap_error_title))
                                .setContentText(String.valueOf(Map.this.getResources().getText(R.string.infomap_causale_non_presente)))
                                .show();
                    } else {
                        if (!tipoFromHome.equalsIgnoreCase("OFF")) {
                            new InvioTimbraturaVirtuale().execute();
                        } else {
                            TimbraOffline();
                        }
                    }
                } else {
                    if (!tipoFromHome.equalsIgnoreCase("OFF")) {
                        new InvioTimbraturaVirtuale().execute();
                    } else {
                        TimbraOffline();
                    }
                }
            }
        });
        ConnectivityManager connMgr = (ConnectivityManager) getSystemService(Context.CONNECTIVITY_SERVICE);
        NetworkInfo nwInfo = connMgr.getActiveNetworkInfo();
        // The fragment is only made invisible when there is no active network, no latitude, or a
        // zero accuracy; getMapAsync has already been requested above in every case.
        if (nwInfo == null || latFromHome == null || accFromHome.equalsIgnoreCase("0.0")) {
            mapFragment.getView().setVisibility(View.INVISIBLE);
        }
        TextView richiesta = (TextView) findViewById(R.id.richiestatext);
        if(tipoFromHome.equalsIgnoreCase("OFF")){
            richiesta.setVisibility(View.VISIBLE);
        }
        // The button colour signals the punch direction: the entry colour for "E" and the exit
        // colour for anything else.
        if (tmbFromHome.equalsIgnoreCase("E")){
            mConfirmButton.setColorNormal(getResources().getColor(R.color.entrata));
        } else {
            mConfirmButton.setColorNormal(getResources().getColor(R.color.uscita));
        }
        addressText = "";
        // Started before addressView is assigned on the next line. The task touches the view only
        // from a runnable posted to the UI thread, which cannot run until onCreate has returned.
        // Without a latitude there is no address to look up.
        if (latFromHome != null)
            new SearchForAddress().execute();
        addressView = (TextView)findViewById(R.id.indirizzoText);
        Calendar c = Calendar.getInstance();
        year = c.get(Calendar.YEAR);
        month = c.get(Calendar.MONTH);
        month = month + 1;
        day = c.get(Calendar.DAY_OF_MONTH);
        hour = c.get(Calendar.HOUR_OF_DAY);
        minute = c.get(Calendar.MINUTE);
        second = c.get(Calendar.SECOND);
        offset_min = 0;
        // For UTC+5:30 the offsets sum to 19800000 ms, which gives 5.5 as a float and 5 from
        // integer division, so the remainder 0.5 sets offset_min to 30. Only remainders of exactly
        // 0.25, 0.5 and 0.75 are matched, by size. For UTC-3:30, integer division truncates toward
        // zero to -3 and the remainder -0.5 gives offset_min -30, so both parts add up to -3.5.
        offset_float = (float) ((float) (c.get(Calendar.ZONE_OFFSET) + c.get(Calendar.DST_OFFSET)) / 60000.0 / 60.0);
        offset_hour = ((c.get(Calendar.ZONE_OFFSET) + c.get(Calendar.DST_OFFSET))/60000/60);
        offset_min_raw = Math.abs(offset_float-offset_hour);
        if (offset_min_raw == 0.25f) {
            offset_min = 15;
        } else if (offset_min_raw == 0.50f) {
            offset_min = 30;
        } else if (offset_min_raw == 0.75f) {
            offset_min = 45;
        }
        if (offset_float < 0) offset_min = -offset_min;
        TextView timbraturaText = (TextView) findViewById(R.id.timbraturaText);
        if (tmbFromHome.equalsIgnoreCase("E")) {
            // Shows the capture time from the device clock, not the position time, zero-padded by
            // hand, so hour 9 and minute 5 give "09:05".
            timbraturaText.setText(getResources().getText(R.string.infomap_entrata) + " " + (hour < 10 ? "0" : "") + hour + ":" + (minute < 10 ? "0" : "") + minute);
        } else {
            timbraturaText.setText(getResources().getText(R.string.infomap_uscita) + " " + (hour < 10 ? "0" : "") + hour + ":" + (minute < 10 ? "0" : "") + minute);
        }
        Button chiudiButton = (Button) findViewById(R.id.chiudi);
        noteText = (EditText) findViewById(R.id.note_text);
        noteText.setFilters(new InputFilter[] { new InputFilter.LengthFilter(500) });
        noteText.setText(noteFromHome);
        // The note field is hidden when qrObb is 1 and left visible otherwise; the
        // AllowUpdateNoteAtConfirm check further down can also hide or lock it.
        boolean noteObbl = ConfigurationAPI.getInstance(getApplicationContext()).qrObb == 1 ? false : true;
        if (noteObbl) {} else {
            noteText.setVisibility(View.GONE);
        }
        noteText.setHintTextColor(getResources().getColor(R.color.colorPrimaryDark));
        noteText.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {}
            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count)
            {}
            @Override
            public void afterTextChanged(Editable s) {
                // Keeps noteFromHome in step with the field, because both the upload and the local
                // save read noteFromHome rather than the view.
                noteFromHome = noteText.getText().toString();
            }
        });

        Spinner causaleSpinner = (Spinner) findViewById(R.id.causale_text);
        // causalArray holds the labels and causaleCodes the codes at matching positions, with
        // position 0 being the "no reason" label and code "0000". Empty profile reasons are
        // skipped, but each kept reason keeps its own slot code, so with Causale1 empty and
        // Causale2 set, spinner position 1 maps to "0002".
        List<String> causalArray = new ArrayList<String>();
        final List<String> causaleCodes = new ArrayList<String>();
        causalArray.add(getResources().getString(R.string.infomap_no_reason));
        causaleCodes.add("0000");
        if (profilo.Causale1 != null && !(profilo.Causale1.equals(""))) {
            causalArray.add(profilo.Causale1);
            causaleCodes.add("0001");
        }
        if (profilo.Causale2 != null && !(profilo.Causale2.equals(""))) {
            causalArray.add(profilo.Causale2);
            causaleCodes.add("0002");
        }
        if (profilo.Causale3 != null && !(profilo.Causale3.equals(""))) {
            causalArray.add(profilo.Causale3);
            causaleCodes.add("0003");
        }
        if (profilo.Causale4 != null && !(profilo.Causale4.equals(""))) {
            causalArray.add(profilo.Causale4);
            causaleCodes.add("0004");
        }
        if (profilo.Causale5 != null && !(profilo.Causale5.equals(""))) {
            causalArray.add(profilo.Causale5);
            causaleCodes.add("0005");
        }
        if (profilo.Causale6 != null && !(profilo.Causale6.equals(""))) {
            causalArray.add(profilo.Causale6);
            causaleCodes.add("0006");
        }
        // With only the "no reason" entry there is nothing to choose, so the spinner is hidden and
        // causale stays empty.
        if (causalArray.size() == 1) {
            causaleSpinner.setVisibility(View.GONE);
        }
        ArrayAdapter<String> causalAdapter = new ArrayAdapter<String>(this, android.R.layout.simple_spinner_item, causalArray);
        causalAdapter.setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item);
        causaleSpinner.setAdapter(causalAdapter);
        causaleSpinner.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {
            @Override
            public void onItemSelected(AdapterView<?> adapterView, View view, int position, long id) {
                // causale changes only when the spinner's first child view exists, and position 0
                // clears it instead of storing "0000".
                TextView t = (TextView) adapterView.getChildAt(0);
                String value = causaleCodes.get(position);
                if (t != null) {
                    t.setTextColor(getResources().getColor(R.color.contents_text));
                    if (position == 0) {
                        causale = "";
                    } else {
                        causale = value;
                    }
                }
            }

            @Override
            public void onNothingSelected(AdapterView<?> adapterView) {}
        });


        // When notes may not be changed at confirmation, an empty note is hidden and a prefilled
        // one is shown read-only. Tapping it shows a warning instead of allowing input.
        if (!profilo.AllowUpdateNoteAtConfirm) {
            if (noteFromHome.isEmpty()) {
                noteText.setVisibility(View.GONE);
            }
            noteText.setEnabled(false);
            noteText.setFocusable(false);
            noteText.setFocusableInTouchMode(false);
            noteText.setClickable(true);
            noteText.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    new SweetAlertDialog(Map.this, SweetAlertDialog.WARNING_TYPE)
                            .setTitleText(Map.this.getResources().getString(R.string.infomap_error_title))
                            .setContentText(String.valueOf(Map.this.getResources().getText(R.string.infomap_non_abilitato)))
                            .show();
                }
            });
        } else {
            noteText.setHint(getResources().getString(R.string.infomap_note_placeholder));
        }

        // Closes the screen 60 seconds after creation, whatever the user is doing; the ticks do
        // nothing.
        new CountDownTimer(60000, 1000) {

            public void onTick(long millisUntilFinished) {}

            public void onFinish() {
                finish();
            }
        }.start();
    }

    /**
     * Reverse-geocodes the passed coordinates into addressText on a background thread. Because
     * that text is also saved and uploaded, a confirmation made before the lookup finishes sends
     * an empty address.
     */
    public class SearchForAddress extends AsyncTask<Void, String, Boolean> {

        @Override
        protected Boolean doInBackground(Void... params) {
            Context context = getApplicationContext();
            Geocoder geocoder = new Geocoder(context, Locale.getDefault());
            List<Address> address = null;
            try {
                // Asks for at most one result. An I/O failure or an unparseable coordinate is
                // swallowed, since NumberFormatException is an IllegalArgumentException, and
                // addressText is left as "".
                address = geocoder.getFromLocation(Double.valueOf(latFromHome), Double.valueOf(lngFromHome), 1);
                if (address.size() > 0) {
                    // The postal code segment is included only when present, e.g. "Via Roma, 12 -
                    // 00100 - Roma (Italia)" versus "Via Roma, 12 - Roma (Italia)"; any other
                    // missing part is concatenated as the text "null".
                    if (address.get(0).getPostalCode() == null) {
                        addressText = address.get(0).getThoroughfare() + ", " + address.get(0).getFeatureName() + " - " + address.get(0).getLocality() + " (" + address.get(0).getCountryName() + ")";
                    } else {
                        addressText = address.get(0).getThoroughfare() + ", " + address.get(0).getFeatureName() + " - " + address.get(0).getPostalCode() + " - " + address.get(0).getLocality() + " (" + address.get(0).getCountryName() + ")";
                    }
                    runOnUiThread(new Runnable() {
                        @Override
                        public void run() {
                            addressView.setText(addressText);
                        }
                    });
                }
            } catch (IOException | IllegalArgumentException e) {}
            Log.d("ADDRESS", addressText.toString());
            // The return value goes nowhere, since the task defines no onPostExecute.
            return true;
        }
    }

    /**
     * Stores the punch locally with flag 1 after a successful upload. It runs on the upload task's
     * background thread and leaves closing the screen to the dialog in onPostExecute.
     */
    public void TimbraOnline() {
        MyDatabase mDatabase = new MyDatabase(getApplicationContext());
        mDatabase.open();
        // The locale is turned into a hyphenated form, e.g. "it_IT" becomes "it-IT"; the
        // coordinates and accuracy go through Double.valueOf, so a null or non-numeric extra
        // throws at this call.
        mDatabase.insertTimbraturaToDB(
                Locale.getDefault().toString().replace("_", "-"),
                ConfigurationAPI.getInstance(getApplicationContext()).impianto, ConfigurationAPI.getInstance(getApplicationContext()).codice_autorizzazione, ConfigurationAPI.getInstance(getApplicationContext()).codice_email, year, month, day, hour, minute, second,
                tmbFromHome, trasfertaFromHome, noteFromHome,
                Double.valueOf(lngFromHome),
                Double.valueOf(latFromHome),
                Double.valueOf(accFromHome), 1, Math.round(offset_hour), Math.round(offset_min), addressText, causale, termCode, dtFromHome);
        mDatabase.close();
    }

    /**
     * Stores the punch with flag 0 but otherwise the same values as TimbraOnline, then opens the
     * offline notice for it and closes the screen. It is used for "OFF" punches and when the user
     * accepts the offline fallback after a failed upload. Without a position extra the
     * coordinates are stored as 0, as Home sends them when it has no fix.
     */
    public void TimbraOffline() {
        MyDatabase mDatabase = new MyDatabase(getApplicationContext());
        mDatabase.open();
        mDatabase.insertTimbraturaToDB(
                Locale.getDefault().toString().replace("_", "-"),
                ConfigurationAPI.getInstance(getApplicationContext()).impianto, ConfigurationAPI.getInstance(getApplicationContext()).codice_autorizzazione, ConfigurationAPI.getInstance(getApplicationContext()).codice_email, year, month, day, hour, minute, second,
                tmbFromHome, trasfertaFromHome, noteFromHome,
                lngFromHome == null ? 0 : Double.valueOf(lngFromHome),
                latFromHome == null ? 0 : Double.valueOf(latFromHome),
                Double.valueOf(accFromHome), 0, Math.round(offset_hour), Math.round(offset_min), addressText, causale, termCode, dtFromHome);
        mDatabase.close();
        startActivity(new Intent(getApplicationContext(), Offline.class).putExtra("tmb", tmbFromHome));
        finish();
        overridePendingTransition(R.anim.slide_from_left, R.anim.slide_to_right);
    }

    /**
     * Draws a marker and a translucent circle whose radius is the accuracy in metres, then centres
     * the camera at zoom 15 without animation. Coordinates are parsed as float, which keeps about
     * seven significant digits.
     */
    public void zoomOnTimbraturaPlaceWithCoord(String lat, String lng, String tmb) {
        MarkerOptions marker = new MarkerOptions().position(new LatLng(Float.parseFloat(lat), Float.parseFloat(lng))).title("My Position");
        marker.icon(BitmapDescriptorFactory.fromResource(R.drawable.my_pointer));
        map.addMarker(marker);
        LatLng center = new LatLng(Float.parseFloat(lat), Float.parseFloat(lng));
        CircleOptions circleOptions = new CircleOptions()
                .center(center)
                .radius(Float.parseFloat(accFromHome))
                .fillColor(0x200000FF)
                .strokeColor(0x200000FF)
                .strokeWidth(5);
        map.addCircle(circleOptions);
        map.moveCamera(CameraUpdateFactory.newLatLngZoom(new LatLng(Float.parseFloat(lat), Float.parseFloat(lng)), 15f));
    }

    /**
     * Returns true for every key, so all key events are consumed here; only Back has an action,
     * which closes the screen with the slide animation.
     */
    @SuppressLint("NewApi")
    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event)
    {
        if(keyCode == KeyEvent.KEYCODE_BACK)
        {
            finish();
            overridePendingTransition(R.anim.slide_from_left, R.anim.slide_to_right);
        }
        return true;
    }

    /**
     * Uploads the punch on a background thread while a progress dialog is shown, then turns that
     * dialog into a success or warning message whose confirm button closes the screen.
     */
    public class InvioTimbraturaVirtuale extends AsyncTask<Void, String, Boolean> {

        /**
         * Keeps a non-OK server reply so that onPostExecute can read its "Message" field; it stays
         * empty in the "Z" case.
         */
        String resultFromCall = "";

        @Override
        protected void onPreExecute() {
            super.onPreExecute();
            alertTimb = new SweetAlertDialog(Map.this, SweetAlertDialog.PROGRESS_TYPE)
                    .setTitleText("Upload")
                    .setContentText(String.valueOf(getResources().getText(R.string.infomap_uploading_registrazione)));
            alertTimb.show();
        }

        @Override
        protected Boolean doInBackground(Void... params) {

            // Sends the capture time from onCreate together with the offsets rounded to whole
            // numbers, e.g. offset_hour 5.0 and offset_min 30.
            String result = new PLNetworkConnection().UploadTimbrature(getApplicationContext(),
                    year, month, day, hour, minute, second, tmbFromHome, trasfertaFromHome,
                    ConfigurationAPI.getInstance(getApplicationContext()).codice_autorizzazione, ConfigurationAPI.getInstance(getApplicationContext()).profilo,
                    ConfigurationAPI.getInstance(getApplicationContext()).codice_email, noteFromHome,
                    lngFromHome,
                    latFromHome,
                    accFromHome, ConfigurationAPI.getInstance(getApplicationContext()).impianto, Math.round(offset_hour), Math.round(offset_min), addressText, causale, termCode, dtFromHome);
            try {

                // A reply of "Z" shows the fallback dialog from this background thread and returns
                // false. onPostExecute then fails to parse the empty resultFromCall and also shows
                // the server-problem text. Any other reply not starting with "OK" is kept for its
                // message, and an "OK" reply also saves the punch locally.
                if (result.equalsIgnoreCase("Z")) {
                    showAlertAnythingIsWrong();
                    return false;
                } else if (!result.startsWith("OK")) {
                    resultFromCall = result;
                    return false;
                } else {
                    TimbraOnline();
                }
            } catch (Exception e) {
                // An exception here is logged and reported as a failure, since nothing was
                // verified or saved.
                Log.v("Exception", e.toString());
                return false;
            }
            return true;
        }

        @Override
        protected void onPostExecute(final Boolean success) {
            if (success) {
                // Both branches wait one second before changing the progress dialog, then attach a
                // confirm listener that closes the screen.
                new Handler().postDelayed(new Runnable() {
                    @Override
                    public void run() {
                        alertTimb.changeAlertType(SweetAlertDialog.SUCCESS_TYPE);
                        alertTimb.setTitleText("Success!");
                        alertTimb.setContentText(getResources().getString(R.string.infomap_timbratura_effettuata));
                        alertTimb.setConfirmClickListener(new SweetAlertDialog.OnSweetClickListener() {
                            @Override
                            public void onClick(SweetAlertDialog sDialog) {
                                finish();
                                overridePendingTransition(R.anim.slide_from_left, R.anim.slide_to_right);
                            }
                        });
                    }
                }, 1000);
            } else {
                new Handler().postDelayed(new Runnable() {
                    @Override
                    public void run() {
                        JSONObject jsnObj = null;
                        try {
                            // A reply that is not JSON falls back to the generic server-problem
                            // text, while a JSON reply without "Message" leaves the uploading text
                            // in place.
                            jsnObj = new JSONObject(resultFromCall);
                        } catch (JSONException e) {
                            e.printStackTrace();
                        }
                        if (jsnObj != null) {
                            try {
                                alertTimb.setContentText(jsnObj.getString("Message"));
                            } catch (JSONException e) {
                                e.printStackTrace();
                            }
                        } else {
                            alertTimb.setContentText(getResources().getString(R.string.infomap_problem_server));
                        }
                        alertTimb.changeAlertType(SweetAlertDialog.WARNING_TYPE);
                        alertTimb.setTitleText("OPS!");
                        alertTimb.setConfirmClickListener(new SweetAlertDialog.OnSweetClickListener() {
                            @Override
                            public void onClick(SweetAlertDialog sDialog) {
                                finish();
                                overridePendingTransition(R.anim.slide_from_left, R.anim.slide_to_right);
                            }
                        });
                    }
                }, 1000);
            }
            super.onPostExecute(success);
        }
    }

    /**
     * Shows a modal warning whose OK button dismisses it and closes the screen with the slide
     * animation; any exception from showing it is ignored.
     */
    public void showErrorDialogAppInvalidate() {
        AlertDialog.Builder adb = new AlertDialog.Builder(this);
        Calendar c = Calendar.getInstance();
        int y = c.get(Calendar.YEAR);
        int m = c.get(Calendar.MONTH);
        int d = c.get(Calendar.DAY_OF_MONTH);
        int h = c.get(Calendar.HOUR_OF_DAY);
        int mi = c.get(Calendar.MINUTE);
        int s = c.get(Calendar.SECOND);
        adb.setTitle(getResources().getText(R.string.infomap_warning));
        adb.setMessage(getResources().getText(R.string.infomap_existent));
        adb.setIcon(R.drawable.attention);
        adb.setNegativeButton("OK", new DialogInterface.OnClickListener() {
            public void onClick(DialogInterface dialog, int which) {
                dialog.cancel();
                finish();
                overridePendingTransition(R.anim.slide_from_left, R.anim.slide_to_right);
            }
        });
        try {
            adb.show();
        } catch (Exception e) {
        }
    }

    /**
     * Same behaviour as the method above, but with the infomap_non_conforme message.
     */
    public void showErrorDialog() {
        AlertDialog.Builder adb = new AlertDialog.Builder(this);
        Calendar c = Calendar.getInstance();
        int y = c.get(Calendar.YEAR);
        int m = c.get(Calendar.MONTH);
        int d = c.get(Calendar.DAY_OF_MONTH);
        int h = c.get(Calendar.HOUR_OF_DAY);
        int mi = c.get(Calendar.MINUTE);
        int s = c.get(Calendar.SECOND);
        adb.setTitle(getResources().getText(R.string.infomap_warning));
        adb.setMessage(getResources().getText(R.string.infomap_non_conforme));
        adb.setIcon(R.drawable.attention);
        adb.setNegativeButton("OK", new DialogInterface.OnClickListener() {
            public void onClick(DialogInterface dialog, int which) {
                dialog.cancel();
                finish();
                overridePendingTransition(R.anim.slide_from_left, R.anim.slide_to_right);
            }
        });
        try {
            adb.show();
        } catch (Exception e) {
        }
    }

    /**
     * Shows the given text as the message under the fixed warning title; unlike the two methods
     * above, OK only dismisses the dialog and the screen stays open.
     */
    public void showErrorDialogWithTitle(String title) {
        AlertDialog.Builder adb = new AlertDialog.Builder(this);
        Calendar c = Calendar.getInstance();
        int y = c.get(Calendar.YEAR);
        int m = c.get(Calendar.MONTH);
        int d = c.get(Calendar.DAY_OF_MONTH);
        int h = c.get(Calendar.HOUR_OF_DAY);
        int mi = c.get(Calendar.MINUTE);
        int s = c.get(Calendar.SECOND);
        adb.setTitle(getResources().getText(R.string.infomap_warning));
        adb.setMessage(title);
        adb.setIcon(R.drawable.attention);
        adb.setNegativeButton("OK", new DialogInterface.OnClickListener() {
            public void onClick(DialogInterface dialog, int which) {
                dialog.cancel();
            }
        });
        try {
            adb.show();
        } catch (Exception e) {
        }
    }

    /**
     * Called from the upload task's background thread, so the dialog is built there but shown only
     * through runOnUiThread, and skipped if the activity is already finishing. With the profile's
     * OffLine flag set, the user may save the punch locally with flag 0; otherwise the only button
     * closes the screen.
     */
    public void showAlertAnythingIsWrong() {
        AlertDialog.Builder alertDialog = new AlertDialog.Builder(this);
        alertDialog.setTitle(getResources().getText(R.string.infomap_warning));
        ProfiloComplete profilo = new ProfiloComplete(getApplicationContext());
        boolean OffLineMode = profilo.OffLine;
        if (OffLineMode) {
            alertDialog.setMessage(getResources().getText(R.string.infomap_clockin_failed));
            alertDialog.setPositiveButton(getResources().getText(R.string.infomap_si), new DialogInterface.OnClickListener() {
                public void onClick(DialogInterface dialog, int which) {
                    TimbraOffline();
                }
            });
            alertDialog.setNegativeButton("NO", new DialogInterface.OnClickListener() {
                public void onClick(DialogInterface dialog, int which) {
                    finish();
                    overridePendingTransition(R.anim.slide_from_left, R.anim.slide_to_right);
                }
            });
        } else {
            alertDialog.setMessage(getResources().getText(R.string.infomap_problem_server));
            alertDialog.setNegativeButton("OK", new DialogInterface.OnClickListener() {
                public void onClick(DialogInterface dialog, int which) {
                    finish();
                    overridePendingTransition(R.anim.slide_from_left, R.anim.slide_to_right);
                }
            });
        }
        runOnUiThread(new Runnable() {
            @Override
            public void run() {
                if (!Map.this.isFinishing())
                    alertDialog.show();
            }
        });
    }

    AlertDialog.Builder alertNote;

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {

        // The action-bar Up arrow closes the screen with the same slide animation as Back, then
        // defers to the superclass.
        if (item.getItemId() == android.R.id.home) {
            finish();
            overridePendingTransition(R.anim.slide_from_left, R.anim.slide_to_right);
        }
        return super.onOptionsItemSelected(item);
    }
}
