/*
 * Shows a list of people (Soggetto) for the organisational units currently selected in
 * AppController, for a date and a flag passed in the launching intent. onCreate styles the action
 * bar and issues the request through AppController. It then parses the JSON payload the controller
 * has stored into a SoggettoArray and hands it to the sticky-header RecyclerView adapter. A
 * SweetAlertDialog covers every load, and pull-to-refresh repeats the same request. On a network
 * failure or an unsuccessful answer the dialog turns into an error dialog whose confirm button
 * closes the screen.
 */
package com.eldefen.app;

import android.app.ProgressDialog;
import android.content.Context;
import android.content.res.Configuration;
import android.graphics.PorterDuff;
import android.graphics.drawable.Drawable;
import android.os.Build;
import android.os.Bundle;
import android.util.Log;
import android.view.Menu;
import android.view.MenuItem;
import android.view.Window;
import android.widget.TableLayout;
import android.widget.Toast;

import androidx.appcompat.app.ActionBar;
import androidx.appcompat.app.AppCompatActivity;
import androidx.core.content.ContextCompat;
import androidx.recyclerview.widget.RecyclerView;
import androidx.swiperefreshlayout.widget.SwipeRefreshLayout;

import cn.pedant.SweetAlert.SweetAlertDialog;

import com.google.android.gms.maps.GoogleMap;
import com.google.gson.Gson;
import com.eldefen.app.api.RetrievedPLHttpJSONDetail;
import com.eldefen.app.api.RetrievedPLHttpJSONResult;
import com.eldefen.app.classes.Soggetto;
import com.eldefen.app.classes.SoggettoArray;
import com.eldefen.app.classes.UO;
import com.eldefen.app.database.MyDatabase;
import com.eldefen.app.util.SoggettiAdapter;

import java.util.ArrayList;
import java.util.List;

import org.zakariya.stickyheaders.StickyHeaderLayoutManager;

import retrofit2.Callback;
import retrofit2.Response;

public class PresentiAssentiListActivity extends AppCompatActivity {
        final Context context = this;
        GoogleMap map;
        public ProgressDialog progressBackup;

    /**
     * Boxed flag read from the "check" extra, false without extras; every request, the first one
     * and each refresh, sends it as "1" when true and "0" when false.
     */
    private Boolean check = false;
    public String codice_autorizzazione;
    public String impianto;
    public TableLayout table;
    public Context ctx;
    /**
     * Loading dialog for the request in progress; onRefresh replaces it with a new instance, and
     * the callbacks read this field when they run, so they always act on the dialog created last.
     */
    SweetAlertDialog alertTimb;
    protected MyDatabase db;
    /**
     * Created together with the activity and kept for its whole life; each successful response
     * swaps its data through setPeople, which is why it can be attached to the RecyclerView after
     * the first request is already in flight.
     */
    SoggettiAdapter adapter = new SoggettiAdapter(this);
    private RecyclerView mRecyclerSoggetti;
    /**
     * Value of the "select" extra, passed unchanged as the date argument of every request; it
     * stays null when the intent has no extras.
     */
    private String selectDate;
    /**
     * Application object cast to AppController; it runs the request and holds the last retrieved
     * result between the callback and the parsing step.
     */
    private AppController mController;
    @Override
        protected void onCreate(Bundle savedInstanceState) {
            // The no-title feature must be requested before the content view is set, because
            // Android rejects window features requested after that point.
            super.requestWindowFeature(Window.FEATURE_NO_TITLE);
            super.onCreate(savedInstanceState);
            setContentView(R.layout.presenti_list_activity);
            getSupportActionBar().setDisplayHomeAsUpEnabled(true);
            getSupportActionBar().setHomeButtonEnabled(true);
            ActionBar bar = getSupportActionBar();
            bar.setHomeButtonEnabled(true);
            bar.setDisplayUseLogoEnabled(false);
            bar.setDisplayShowTitleEnabled(true);
            Drawable drawable;
        // On API 21 and later the AppCompat material back arrow is used, and older devices get the
        // app's arrowleft drawable; either one is tinted with SRC_ATOP, so only its opaque pixels
        // take the colour.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
            drawable = ContextCompat.getDrawable(this, R.drawable.abc_ic_ab_back_material);
        } else {
            drawable = ContextCompat.getDrawable(this, R.drawable.arrowleft);
        }
        drawable.setColorFilter(ContextCompat.getColor(this, R.color.common_google_signin_btn_text_dark_pressed), PorterDuff.Mode.SRC_ATOP);
            getSupportActionBar().setHomeAsUpIndicator(drawable);
            bar.setTitle(getResources().getString(R.string.infomap_can_presenti_assenti));
            table = (TableLayout) findViewById(R.id.tableLayout);
            ctx = this;
            mController = (AppController)getApplication();

            // Only the eid of each selected UO is sent, one string per unit in the controller's
            // order; with no unit selected the request carries an empty list.
            List<UO> areSelected = mController.getSelectedUO();
            List<String> areSelectedS = new ArrayList<String>();
            for (UO u: areSelected) {
                areSelectedS.add(u.eid);
            }

        //get bundle for data
        Bundle extras = getIntent().getExtras();
        // Without extras, selectDate and check both keep their field defaults.
        if (extras != null) {
            selectDate = extras.getString("select");
            check = extras.getBoolean("check");
        }
            // The dialog is shown before the request is issued, so it is already visible while
            // the user waits.
            alertTimb = new SweetAlertDialog(PresentiAssentiListActivity.this, SweetAlertDialog.PROGRESS_TYPE)
                    .setTitleText(getResources().getString(R.string.infomap_caricamento))
                    .setContentText(getResources().getString(R.string.infomap_attendere));
            alertTimb.show();
            // The request carries the unit ids, the date and the flag as text; for example, check
            // true with two selected units sends those two eids, selectDate and "1".
            mController.getPresentiAssenti(areSelectedS, selectDate, check?"1":"0", new Callback()  {

                @Override
                public void onResponse(retrofit2.Call call, Response response) {

                    if (response.isSuccessful()) {
                        // The result is stored in the controller first and then read back from it
                        // for parsing, so the controller's copy and the displayed list always come
                        // from the same response.
                        RetrievedPLHttpJSONDetail objR = ((RetrievedPLHttpJSONResult) response.body()).getResult();
                        mController.setRetrievedSoggetti(objR);
                        Log.e("PL", objR + " Success");
                        //setup presenti assenti board
                        if (mController.getRetrievedSog() != null) {
                            // getResponse() holds the people list as a JSON string, which Gson
                            // maps onto SoggettoArray; the adapter receives the whole new list,
                            // and notifyDataSetChanged redraws every row and header.
                            SoggettoArray soggettoArray = new Gson().fromJson(mController.getRetrievedSog().getResponse(), SoggettoArray.class);
                            List<Soggetto> presentiAssentiList = soggettoArray.getSoggetti();
                            adapter.setPeople(presentiAssentiList);
                            adapter.notifyDataSetChanged();

                        }
                        // The dialog is dismissed one second after the data is set, through a
                        // Handler on the thread that runs this callback (the main thread, where
                        // Retrofit delivers callbacks on Android).
                        new android.os.Handler().postDelayed(
                                new Runnable() {
                                    public void run() {
                                        alertTimb.dismissWithAnimation();

                                    }
                                }, 1000);

                    } else {
                        // An unsuccessful HTTP status ends like a network failure.
                        onFailure(call, null);
                    }
                }

                @Override
                public void onFailure(retrofit2.Call call, Throwable t) {
                    // After one second the same dialog switches to the error type with an empty
                    // message; its confirm button closes the activity with the slide-out animation
                    // that the home button also uses.
                    new android.os.Handler().postDelayed(
                            new Runnable() {
                                public void run() {
                                    alertTimb.changeAlertType(SweetAlertDialog.ERROR_TYPE);
                                    alertTimb.setTitleText("Error!");
                                    alertTimb.setContentText("");
                                    alertTimb.setConfirmClickListener(new SweetAlertDialog.OnSweetClickListener() {
                                        @Override
                                        public void onClick(SweetAlertDialog sDialog) {
                                            finish();
                                            overridePendingTransition(R.anim.slide_from_left, R.anim.slide_to_right);
                                        }
                                    })
                                    ;
                                }
                            }, 1000);
                }
            });

            mRecyclerSoggetti = (RecyclerView) findViewById(R.id.recycler);
            // StickyHeaderLayoutManager keeps the current section's header pinned at the top while
            // the list scrolls.
            mRecyclerSoggetti.setLayoutManager(new StickyHeaderLayoutManager());
            mRecyclerSoggetti.setAdapter(adapter);



            // Declared final because the anonymous refresh listener and its delayed Runnable both
            // use it.
            final SwipeRefreshLayout swipeContainer = (SwipeRefreshLayout) findViewById(R.id.swipe_container);

            // Setup refresh listener which triggers new data loading
            swipeContainer.setOnRefreshListener(new SwipeRefreshLayout.OnRefreshListener() {
                @Override
                public void onRefresh() {
                    // Each refresh shows a new loading dialog and stores it in alertTimb, so the
                    // callbacks of this request dismiss this dialog, or turn it into an error
                    // dialog.
                    alertTimb = new SweetAlertDialog(PresentiAssentiListActivity.this, SweetAlertDialog.PROGRESS_TYPE)
                            .setTitleText(getResources().getString(R.string.infomap_caricamento))
                            .setContentText(getResources().getString(R.string.infomap_attendere));
                    alertTimb.show();
                    // The swipe spinner is stopped after a fixed two seconds whether or not the
                    // response has arrived; only the loading dialog follows the actual request.
                    new android.os.Handler().postDelayed(
                            new Runnable() {
                                public void run() {
                                    swipeContainer.setRefreshing(false);

                                }
                            }, 2000);
                    // Repeats the first request with the unit ids, date and flag captured in
                    // onCreate, so a refresh sends exactly the same parameters; the UO list is not
                    // read again from AppController.
                    mController.getPresentiAssenti(areSelectedS, selectDate, check?"1":"0", new Callback()  {

                        @Override
                        public void onResponse(retrofit2.Call call, Response response) {

                            if (response.isSuccessful()) {
                                // The result is handled the same way as on the first load: it is
                                // stored in the controller, then read back, parsed and pushed to
                                // the adapter.
                                RetrievedPLHttpJSONDetail objR = ((RetrievedPLHttpJSONResult) response.body()).getResult();
                                mController.setRetrievedSoggetti(objR);
                                Log.e("PL", objR + " Success");
                                if (mController.getRetrievedSog() != null) {
                                    SoggettoArray soggettoArray = new Gson().fromJson(mController.getRetrievedSog().getResponse(), SoggettoArray.class);
                                    List<Soggetto> presentiAssentiList = soggettoArray.getSoggetti();
                                    adapter.setPeople(presentiAssentiList);
                                    adapter.notifyDataSetChanged();

                                }
                                // The new dialog is dismissed one second after the list has been
                                // updated.
                                new android.os.Handler().postDelayed(
                                        new Runnable() {
                                            public void run() {
                                                alertTimb.dismissWithAnimation();

                                            }
                                        }, 1000);
                            } else {
                                onFailure(call, null);
                            }
                        }

                        @Override
                        public void onFailure(retrofit2.Call call, Throwable t) {
                            // A failed refresh ends like a failed first load: after one second an
                            // error dialog appears, and confirming it closes the screen.
                            new android.os.Handler().postDelayed(
                                    new Runnable() {
                                        public void run() {
                                            alertTimb.changeAlertType(SweetAlertDialog.ERROR_TYPE);
                                            alertTimb.setTitleText("Error!");
                                            alertTimb.setContentText("");
                                            alertTimb.setConfirmClickListener(new SweetAlertDialog.OnSweetClickListener() {
                                                @Override
                                                public void onClick(SweetAlertDialog sDialog) {
                                                    finish();
                                                    overridePendingTransition(R.anim.slide_from_left, R.anim.slide_to_right);
                                                }
                                            })
                                            ;
                                        }
                                    }, 1000);
                        }
                    });
                }
            });
            // Configure the refreshing colors
            swipeContainer.setColorSchemeResources(android.R.color.holo_blue_bright,
                    android.R.color.holo_green_light,
                    android.R.color.holo_orange_light,
                    android.R.color.holo_red_light);

        }

    private void fillRecyclerView(List<Soggetto> peopleList) {
    }
    /**
     * Can be called from a background thread: runOnUiThread posts the toast to the UI thread, or
     * runs it at once when already on it.
     */
    public void showToast(final String toast)
    {
        runOnUiThread(new Runnable() {
            public void run()
            {
                Toast.makeText(PresentiAssentiListActivity.this, toast, Toast.LENGTH_SHORT).show();
            }
        });
    }

    @Override
        protected void onPostCreate(Bundle savedInstanceState) {
            super.onPostCreate(savedInstanceState);
        }

        @Override
        public void onConfigurationChanged(Configuration newConfig) {
            super.onConfigurationChanged(newConfig);
        }

        @Override
        public boolean onCreateOptionsMenu(final Menu menu) {
            return super.onCreateOptionsMenu(menu);
        }

        @Override
        public boolean onOptionsItemSelected(MenuItem item) {
            // The home (up) button finishes the activity with the slide-out animation; the item,
            // home included, is then still passed to the superclass.
            int id = item.getItemId();
            //	noinspection SimplifiableIfStatement
            if (id == android.R.id.home) {
                finish();
                overridePendingTransition(R.anim.slide_from_left, R.anim.slide_to_right);
            }
            return super.onOptionsItemSelected(item);
        }



    }
