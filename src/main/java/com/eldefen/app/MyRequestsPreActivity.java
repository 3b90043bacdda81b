/*
 * Lets the user choose a from/to date range and opens MyRequestsActivity with it. onCreate fills
 * the "from" field with the date 15 days back and the "to" field with today. Two DatePickerDialogs
 * replace those values when a field is tapped. Each date is shown as dd/MM/yyyy text and also kept
 * as an integer built from padded year, month and day strings, with a flag marking that it is set.
 * prosegui checks the range and the network before passing both integers on as extras.
 */
package com.eldefen.app;

import android.app.DatePickerDialog;
import android.content.Context;
import android.content.Intent;
import android.graphics.PorterDuff;
import android.graphics.drawable.Drawable;
import android.net.ConnectivityManager;
import android.os.Build;
import android.os.Bundle;
import android.text.InputType;
import android.view.MenuItem;
import android.view.View;
import android.view.Window;
import android.widget.DatePicker;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.Toast;

import androidx.annotation.Nullable;
import androidx.appcompat.app.ActionBar;
import androidx.appcompat.app.AppCompatActivity;
import androidx.core.content.ContextCompat;
import androidx.drawerlayout.widget.DrawerLayout;

import com.eldefen.app.util.PLUtils;

import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.Locale;

public class MyRequestsPreActivity extends AppCompatActivity implements View.OnClickListener {
    private EditText fromDate;
    private EditText toDate;
    private DatePickerDialog fromDatePickerDialog;
    private DatePickerDialog toDatePickerDialog;

    /**
     * Each flag turns true once its integer code is set; onCreate sets both, so they are already
     * true before any picker is used.
     */
    public boolean from = false, to = false;
    /**
     * Integer date codes compared in prosegui and sent as extras; comparing them orders dates
     * correctly only while each padded part has a fixed width.
     */
    private int fromDateCheck, toDateCheck;

    private DrawerLayout mDrawer;

    @Override
    protected void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        requestWindowFeature(Window.FEATURE_NO_TITLE);
        setContentView(R.layout.le_mie_richieste_pre_activity);
        ImageView img = new ImageView(getApplicationContext());
        img.setImageResource(R.drawable.peoplelinkwhite);

        getSupportActionBar().setDisplayHomeAsUpEnabled(true);
        getSupportActionBar().setHomeButtonEnabled(true);

        ActionBar actionBar = getSupportActionBar();
        actionBar.setHomeButtonEnabled(true);
        actionBar.setDisplayShowTitleEnabled(true);
        actionBar.setTitle(getResources().getString(R.string.infomap_mie_richieste_title));

        Drawable upArrow = null;
        // API 21 and up use the AppCompat back arrow, older versions a local drawable; both get
        // the same tint below.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP)
            upArrow = ContextCompat.getDrawable(this, R.drawable.abc_ic_ab_back_material);
        else
            upArrow = ContextCompat.getDrawable(this, R.drawable.arrowleft);

        upArrow.setColorFilter(ContextCompat.getColor(this, R.color.common_google_signin_btn_text_dark_pressed), PorterDuff.Mode.SRC_ATOP);
        getSupportActionBar().setHomeAsUpIndicator(upArrow);

        fromDate = (EditText) findViewById(R.id.fromdate);
        // TYPE_NULL keeps the soft keyboard from opening, so the fields work only as tap targets
        // that open the pickers through onClick.
        fromDate.setInputType(InputType.TYPE_NULL);
        toDate = (EditText) findViewById(R.id.todate);
        toDate.setInputType(InputType.TYPE_NULL);

        fromDate.setOnClickListener(this);
        toDate.setOnClickListener(this);

        Calendar newCalendar = Calendar.getInstance();
        // Picker callback: shows the chosen date, then rebuilds the integer code. monthOfYear is
        // zero-based, so 1 is added, e.g. the first month is padded from 1, not 0, so codes match
        // the displayed month.
        fromDatePickerDialog = new DatePickerDialog(this, new DatePickerDialog.OnDateSetListener() {

            @Override
            public void onDateSet(DatePicker view, int year, int monthOfYear, int dayOfMonth) {
                Calendar newDate = Calendar.getInstance();
                newDate.set(year, monthOfYear, dayOfMonth);
                updateLabel(fromDate, newDate);
                String codeYear = PLUtils.pad(year);
                String codeMonth = PLUtils.pad(monthOfYear + 1);
                String codeDay = PLUtils.pad(dayOfMonth);
                String completeDateCode = codeYear + codeMonth + codeDay;
                fromDateCheck = Integer.parseInt(completeDateCode);
                from = true;
            }

        }, newCalendar.get(Calendar.YEAR), newCalendar.get(Calendar.MONTH), newCalendar.get(Calendar.DAY_OF_MONTH) - 15);

        // Same steps as the from picker, writing toDate and toDateCheck; the dialog opens on
        // today.
        toDatePickerDialog = new DatePickerDialog(this, new DatePickerDialog.OnDateSetListener() {

            @Override
            public void onDateSet(DatePicker view, int year, int monthOfYear, int dayOfMonth) {
                Calendar newDate = Calendar.getInstance();
                newDate.set(year, monthOfYear, dayOfMonth);
                updateLabel(toDate, newDate);
                String codeYear = PLUtils.pad(year);
                String codeMonth = PLUtils.pad(monthOfYear + 1);
                String codeDay = PLUtils.pad(dayOfMonth);
                String completeDateCode = codeYear + codeMonth + codeDay;
                toDateCheck = Integer.parseInt(completeDateCode);
                to = true;
            }

        }, newCalendar.get(Calendar.YEAR), newCalendar.get(Calendar.MONTH), newCalendar.get(Calendar.DAY_OF_MONTH));

        SimpleDateFormat format = new SimpleDateFormat("dd/MM/yyyy", Locale.ITALIAN);

        // Prefills "from" with today minus 15 days; Calendar.add rolls month and year over, so
        // early in a month the date falls in the previous month.
        Calendar fromCalendar = Calendar.getInstance();
        fromCalendar.add(Calendar.DAY_OF_MONTH, -15);
        updateLabel(fromDate, fromCalendar);
        String codeYear = PLUtils.pad(fromCalendar.get(Calendar.YEAR));
        String codeMonth = PLUtils.pad(fromCalendar.get(Calendar.MONTH) + 1);
        String codeDay = PLUtils.pad(fromCalendar.get(Calendar.DAY_OF_MONTH));
        String completeDateCode = codeYear + codeMonth + codeDay;
        fromDateCheck = Integer.parseInt(completeDateCode);
        from = true;


        // "to" defaults to today, reusing newCalendar read at the top of onCreate, so both
        // prefilled values come from the same instant.
        updateLabel(toDate, newCalendar);
        codeYear = PLUtils.pad(newCalendar.get(Calendar.YEAR));
        codeMonth = PLUtils.pad(newCalendar.get(Calendar.MONTH) + 1);
        codeDay = PLUtils.pad(newCalendar.get(Calendar.DAY_OF_MONTH));
        completeDateCode = codeYear + codeMonth + codeDay;
        toDateCheck = Integer.parseInt(completeDateCode);
        to = true;
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
    }

    /**
     * Display only: formats with an Italian locale as dd/MM/yyyy; range checks never parse this
     * text and use the integer codes instead.
     */
    private void updateLabel(EditText text, Calendar cal) {
        SimpleDateFormat format = new SimpleDateFormat("dd/MM/yyyy", Locale.ITALIAN);
        text.setText(format.format(cal.getTime()));
    }

    @Override
    public void onClick(View view) {
        // Identity check against the two fields; clicks from any other view are ignored.
        if (view == fromDate) {
            fromDatePickerDialog.show();
        } else if (view == toDate) {
            toDatePickerDialog.show();
        }
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        // The home arrow closes the screen with a slide-back animation; the item is still passed
        // to super afterwards.
        if (item.getItemId() == android.R.id.home) {
            finish();
            overridePendingTransition(R.anim.slide_from_left, R.anim.slide_to_right);
        }

        return super.onOptionsItemSelected(item);
    }

    /**
     * Continue action: needs both dates set and from not after to, so equal codes (a one-day
     * range) pass. getActiveNetworkInfo returns null with no network, which shows the connection
     * toast instead of navigating.
     */
    public void prosegui(View v) {
        if (from && to && fromDateCheck <= toDateCheck) {
            if (((ConnectivityManager) getSystemService(Context.CONNECTIVITY_SERVICE)).getActiveNetworkInfo() != null) {
                // The codes are sent as int extras under "from" and "to", so the receiver must
                // read them as ints.
                Intent intent = new Intent(getBaseContext(), MyRequestsActivity.class);
                intent.putExtra("from", fromDateCheck);
                intent.putExtra("to", toDateCheck);
                startActivity(intent);
                overridePendingTransition(R.anim.slide_from_right, R.anim.slide_to_left);
            } else {
                Toast.makeText(MyRequestsPreActivity.this, getResources().getText(R.string.infomap_non_abilitato_connessione), Toast.LENGTH_LONG).show();
            }
        } else {
            // Shown when a date is missing or from is later than to.
            Toast.makeText(MyRequestsPreActivity.this, getResources().getText(R.string.infomap_incongruente), Toast.LENGTH_LONG).show();
        }
    }
}
