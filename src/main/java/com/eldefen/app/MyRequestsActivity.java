/*
 * Lists the user's requests between two dates and lets the user filter the list. onCreate shows a
 * progress dialog, sends the date range through AppController.getMyRequests, parses the JSON reply
 * with Gson and collects the distinct request names. One second later it calls loadContent, which
 * either shows an empty-result dialog or binds the RecyclerView. The filter menu and dialogs only
 * forward a choice to the adapter's notifyWithDataInt or notifyWithDataString and call
 * invalidateOptionsMenu, so onCreateOptionsMenu can switch between the filtered and unfiltered
 * menus based on the adapter's filtered field.
 */
package com.eldefen.app;

import android.app.AlertDialog;
import android.content.DialogInterface;
import android.graphics.PorterDuff;
import android.graphics.drawable.Drawable;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.view.Menu;
import android.view.MenuInflater;
import android.view.MenuItem;
import android.widget.ArrayAdapter;
import android.widget.ImageView;

import androidx.annotation.Nullable;
import androidx.appcompat.app.ActionBar;
import androidx.appcompat.app.AppCompatActivity;
import androidx.core.content.ContextCompat;
import androidx.recyclerview.widget.DefaultItemAnimator;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import butterknife.BindView;
import butterknife.ButterKnife;

import cn.pedant.SweetAlert.SweetAlertDialog;

import com.cocosw.bottomsheet.BottomSheet;
import com.google.gson.Gson;
import com.eldefen.app.adapters.MyRequestsRecyclerAdapter;
import com.eldefen.app.api.RetrievedPLHttpJSONResult;
import com.eldefen.app.api.parameters.PLHttpMyRequestsParameters;
import com.eldefen.app.classes.MiaRichiesta;
import com.eldefen.app.classes.MyRequests;

import java.util.ArrayList;
import java.util.List;

import retrofit2.Call;
import retrofit2.Callback;
import retrofit2.Response;

/**
 * Attività che contiene l'elenco delle richieste fatte
 */
public class MyRequestsActivity extends AppCompatActivity {

    @BindView(R.id.recyclerView)
    RecyclerView mRecyclerView;

    /**
     * Replaced by the server list when one arrives; otherwise it stays empty, which loadContent
     * treats as no requests.
     */
    private List<MyRequests> myRequestsList = new ArrayList<>();
    /**
     * Distinct getRd values in first-seen order, offered as choices by showDialogListRequest.
     */
    private List<String> myRequestsName = new ArrayList<>();

    /**
     * Starts as the progress dialog and is reused: the failure path turns it into an error dialog,
     * and loadContent replaces it with the empty-result dialog.
     */
    SweetAlertDialog alertTimb;
    private AppController mController;

    private int menuUnfiltered = R.menu.unfiltered;
    private int menuFiltered = R.menu.filtered;
    private MyRequestsRecyclerAdapter mAdapter;

    @Override
    protected void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.le_mie_richieste_activity);
        ButterKnife.bind(this);

        String from = "";
        String to = "";
        Bundle extras = getIntent().getExtras();
        if (extras != null) {
            // getInt yields 0 for a missing key; the substrings below need each value to have at
            // least eight digits, read as four of year, two of month and two of day.
            from = String.valueOf(extras.getInt("from"));
            to = String.valueOf(extras.getInt("to"));
        }

        initToolbar();

        alertTimb = new SweetAlertDialog(MyRequestsActivity.this, SweetAlertDialog.PROGRESS_TYPE)
                .setTitleText(getResources().getString(R.string.infomap_caricamento_richieste))
                .setContentText(getResources().getString(R.string.infomap_inserimento_attendere));
        alertTimb.show();

        String yFrom = from.substring(0, 4);
        String mFrom = from.substring(4, 6);
        String dFrom = from.substring(6, 8);

        String yTo = to.substring(0, 4);
        String mTo = to.substring(4, 6);
        String dTo = to.substring(6, 8);

        mController = (AppController) getApplication();
        // Each bound is sent as year-month-day followed by T00:00:00, so both limits point to
        // midnight.
        mController.getMyRequests(new PLHttpMyRequestsParameters(MyRequestsActivity.this, yFrom+"-"+mFrom+"-"+dFrom+"T00:00:00",yTo+"-"+mTo+"-"+dTo+"T00:00:00"), new Callback<RetrievedPLHttpJSONResult>() {
            @Override
            public void onResponse(Call<RetrievedPLHttpJSONResult> call, Response<RetrievedPLHttpJSONResult> response) {
                if(response.isSuccessful())
                {
                    RetrievedPLHttpJSONResult apiResults = response.body();

                    // The body carries the list as a JSON string inside result.response, which
                    // Gson turns into MiaRichiesta; its getR list replaces myRequestsList only
                    // when present.
                    MiaRichiesta miaRichiesta = new Gson().fromJson(apiResults.getResult().getResponse(), MiaRichiesta.class);

                    if(miaRichiesta != null && miaRichiesta.getR() != null) {
                        myRequestsList = miaRichiesta.getR();
                    }

                    for(MyRequests mr : myRequestsList)
                    {
                        // contains keeps each name once, so a name used by several requests
                        // appears once in the filter dialog.
                        if(!myRequestsName.contains(mr.getRd()))
                            myRequestsName.add(mr.getRd());
                    }

                    // loadContent runs one second later on this thread's looper; the progress
                    // dialog is dismissed right after posting, before it runs.
                    new Handler().postDelayed(new Runnable() {

                        public void run() {
                            loadContent();
                        }
                    }, 1000);
                }
                else {
                    // An unsuccessful HTTP status ends like a network failure: the error dialog.
                    onFailure(call, null);
                    return;
                }
                if(alertTimb!=null)
                    alertTimb.dismissWithAnimation();
            }

            @Override
            public void onFailure(Call<RetrievedPLHttpJSONResult> call, Throwable t) {

                new Handler().postDelayed(new Runnable() {

                    public void run() {
                        // After one second the progress dialog becomes an error dialog whose
                        // confirm closes it, and no list is loaded.
                        alertTimb.changeAlertType(SweetAlertDialog.ERROR_TYPE);
                        alertTimb.setTitleText("Error!");
                        alertTimb.setContentText("");
                        alertTimb.setConfirmClickListener(new SweetAlertDialog.OnSweetClickListener() {
                            @Override
                            public void onClick(SweetAlertDialog sweetAlertDialog) {
                                sweetAlertDialog.dismissWithAnimation();
                            }
                        });
                    }
                }, 1000);
            }
        });

    }

    /**
     * Metodo che carica l'adapter della lista
     */
    void loadContent() {
        // The empty-result dialog's confirm closes the activity with the same slide animation the
        // home button uses.
        if(myRequestsList == null || myRequestsList.size() <= 0)
        {
            alertTimb = new SweetAlertDialog(MyRequestsActivity.this, SweetAlertDialog.NORMAL_TYPE)
                    .setTitleText(getResources().getString(R.string.infomap_error_title))
                    .setContentText(getResources().getString(R.string.infomap_nessuna_richiesta));
            alertTimb.setConfirmClickListener(new SweetAlertDialog.OnSweetClickListener() {
                @Override
                public void onClick(SweetAlertDialog sweetAlertDialog) {
                    finish();
                    overridePendingTransition(R.anim.slide_from_left, R.anim.slide_to_right);
                }
            });

            // The delayed call can arrive after the user has left, so the dialog is shown only
            // while the activity is not finishing.
            if(!isFinishing()) {
                alertTimb.show();
            }
        }
        else {
            // mostra la lista delle richieste effettuate
            mAdapter = new MyRequestsRecyclerAdapter(this, myRequestsList);
            LinearLayoutManager mLayoutManager = new LinearLayoutManager(getApplicationContext());
            mRecyclerView.setLayoutManager(mLayoutManager);
            mRecyclerView.setItemAnimator(new DefaultItemAnimator());
            // The adapter gets the full list; later filtering happens inside it through the
            // notifyWith methods.
            mRecyclerView.setAdapter(mAdapter);
        }
    }

    /**
     * Metodo che carica la toolbar
     */
    private void initToolbar() {
        ImageView imageView = new ImageView(getApplicationContext());
        imageView.setImageResource(R.drawable.peoplelinkwhite);

        // Enabling Up / Back navigation
        getSupportActionBar().setDisplayHomeAsUpEnabled(true);
        getSupportActionBar().setHomeButtonEnabled(true);

        final ActionBar actionBar = getSupportActionBar();

        actionBar.setHomeButtonEnabled(true);
        actionBar.setDisplayShowTitleEnabled(true);
        actionBar.setTitle(getResources().getString(R.string.infomap_mie_richieste_title));

        Drawable icon = null;
        // Lollipop and later use the AppCompat back arrow and older versions the arrowleft
        // drawable; either one is tinted with SRC_ATOP before becoming the up indicator.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
            icon = ContextCompat.getDrawable(this, R.drawable.abc_ic_ab_back_material);
        }
        else{
            icon = ContextCompat.getDrawable(this, R.drawable.arrowleft);
        }

        icon.setColorFilter(ContextCompat.getColor(this, R.color.common_google_signin_btn_text_dark_pressed), PorterDuff.Mode.SRC_ATOP);
        getSupportActionBar().setHomeAsUpIndicator(icon);
    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        MenuInflater inflater = getMenuInflater();

        // A filtered value of -1 means no filter is active, the value the rimuovi option sends;
        // before data loads there is no adapter, so the unfiltered menu is used.
        if(mAdapter != null) {
            if (mAdapter.filtered == -1)
                inflater.inflate(R.menu.unfiltered, menu);
            else
                inflater.inflate(R.menu.filtered, menu);
        }
        else{
            inflater.inflate(R.menu.unfiltered, menu);
        }

        return true;
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        switch (item.getItemId()) {
            case android.R.id.home:
                finish();
                overridePendingTransition(R.anim.slide_from_left, R.anim.slide_to_right);
                break;

            case R.id.filter:
                // The bottom sheet lists annulla, richiesta, stato and rimuovi; every choice is
                // followed by dismissing the sheet and rebuilding the menu.
                runOnUiThread(new Runnable() {

                    @Override
                    public void run() {
                        new BottomSheet.Builder(MyRequestsActivity.this).title(getResources().getString(R.string.infomap_filtro_title)).sheet(R.menu.bottom_sheet_filter).listener(new DialogInterface.OnClickListener() {
                            @Override
                            public void onClick(DialogInterface dialog, int which) {
                                switch (which) {
                                    case R.id.annulla:
                                        dialog.dismiss();
                                        break;
                                    case R.id.richiesta:
                                        showDialogListRequest();
                                        break;
                                    case R.id.stato:
                                        showDialogListStatus();
                                        break;
                                    case R.id.rimuovi:
                                        // Sends -1, the value onCreateOptionsMenu reads as
                                        // unfiltered; without an adapter there is no filter to remove.
                                        if(mAdapter != null)
                                            mAdapter.notifyWithDataInt(-1);
                                        break;
                                }
                                dialog.dismiss();
                                invalidateOptionsMenu();
                            }
                        }).show();
                    }
                });
                break;
        }

        return super.onOptionsItemSelected(item);
    }

    /**
     * Offers four fixed status labels and translates the chosen position to the adapter's code:
     * position 0 (approvate) sends 1, position 1 (attesa) sends 0, and annullate and rifiutate
     * send 2 and 3.
     */
    private void showDialogListStatus() {
        AlertDialog.Builder builder = new AlertDialog.Builder(this);
        builder.setIcon(R.drawable.ic_launcher);
        final ArrayAdapter<String> arrayAdapter = new ArrayAdapter<String>(MyRequestsActivity.this, android.R.layout.select_dialog_item);
        arrayAdapter.add(getResources().getString(R.string.infomap_filtro_stato_approvate));
        arrayAdapter.add(getResources().getString(R.string.infomap_filtro_stato_attesa));
        arrayAdapter.add(getResources().getString(R.string.infomap_filtro_stato_annullate));
        arrayAdapter.add(getResources().getString(R.string.infomap_filtro_stato_rifiutate));

        builder.setNegativeButton(getResources().getString(R.string.infomap_filtro_annulla), new DialogInterface.OnClickListener() {

            @Override
            public void onClick(DialogInterface dialog, int which) {
                dialog.dismiss();
            }
        });

        builder.setAdapter(arrayAdapter, new DialogInterface.OnClickListener() {

            @Override
            public void onClick(DialogInterface dialog, int which) {
                String strName = arrayAdapter.getItem(which);

                // Without an adapter, because no data has loaded, the choice is ignored, but the
                // menu is still rebuilt.
                if(mAdapter != null) {
                    switch (which) {
                        case 0: mAdapter.notifyWithDataInt(1); break;
                        case 1: mAdapter.notifyWithDataInt(0); break;
                        case 2: mAdapter.notifyWithDataInt(2);break;
                        case 3: mAdapter.notifyWithDataInt(3);break;
                    }
                }

                dialog.dismiss();
                invalidateOptionsMenu();
            }
        });
        builder.show();
    }

    /**
     * Offers the distinct request names gathered in onCreate; the tapped name is passed unchanged
     * to notifyWithDataString.
     */
    private void showDialogListRequest() {
        AlertDialog.Builder builder = new AlertDialog.Builder(this);
        builder.setIcon(R.drawable.ic_launcher);
        final ArrayAdapter<String> arrayAdapter = new ArrayAdapter<String>(MyRequestsActivity.this, android.R.layout.select_dialog_item);

        for(String s : myRequestsName)
            arrayAdapter.add(s);

        builder.setNegativeButton(getResources().getString(R.string.infomap_filtro_annulla), new DialogInterface.OnClickListener() {

            @Override
            public void onClick(DialogInterface dialog, int which) {
                dialog.dismiss();
            }
        });

        builder.setAdapter(arrayAdapter, new DialogInterface.OnClickListener() {

            @Override
            public void onClick(DialogInterface dialog, int which) {
                String strName = arrayAdapter.getItem(which);
                if(mAdapter != null)
                    mAdapter.notifyWithDataString(strName);
                dialog.dismiss();
                invalidateOptionsMenu();
            }
        });
        builder.show();
    }


    @Override
    protected void onDestroy() {
        super.onDestroy();
    }
}
