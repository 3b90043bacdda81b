/*
 * Lets the user pick a date, a time and a switch flag, then opens PresentiAssentiActivity with
 * them. The date and time fields are non-typing EditTexts. Clicks on them, routed through onClick,
 * open a DatePickerDialog or TimePickerDialog built in onCreate. Each dialog's callback rewrites
 * the field label and the matching yearSelected to minSelected fields. onCreate seeds those fields
 * and both labels from the current moment, so prosegui can forward a value even when no dialog was
 * used; the switch only mirrors its state into check, which prosegui also forwards.
 */
package com.eldefen.app;

import android.app.DatePickerDialog;
import android.app.TimePickerDialog;
import android.content.Intent;
import android.content.res.Configuration;
import android.graphics.PorterDuff;
import android.graphics.drawable.Drawable;
import android.os.Build;
import android.os.Bundle;
import android.text.InputType;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.view.Window;
import android.widget.CompoundButton;
import android.widget.DatePicker;
import android.widget.EditText;
import android.widget.TextView;
import android.widget.TimePicker;

import androidx.appcompat.app.ActionBar;
import androidx.appcompat.app.AppCompatActivity;
import androidx.appcompat.widget.SwitchCompat;
import androidx.core.content.ContextCompat;

import com.eldefen.app.util.PLUtils;

import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.Locale;

public class PrePresentiAssentiActivity  extends AppCompatActivity implements  View.OnClickListener{
	public String[] menuItems;
    private DatePickerDialog selectDatePickerDialog;
    private TimePickerDialog selectHourPickerDialog;
	/**
	 * Set at the end of onCreate and again by the date callback; prosegui does nothing while it is
	 * false.
	 */
	public boolean select = false;
	/**
	 * Mirrors the switch and stays false until the user toggles it; forwarded unchanged as the
	 * "check" extra.
	 */
	public boolean check = false;
    private EditText selectDate;
    private EditText selectHour;
    /**
     * Parts of the chosen moment, with monthSelected kept 1-based (January is 1) unlike
     * Calendar.MONTH; prosegui builds the forwarded string from them.
     */
    private int yearSelected,monthSelected, daySelected, hourSelected, minSelected;
	@Override
	protected void onCreate(Bundle savedInstanceState) {

		super.onCreate(savedInstanceState);
        requestWindowFeature(Window.FEATURE_NO_TITLE);
        setContentView(R.layout.presenti_pre_activity);


		getSupportActionBar().setDisplayHomeAsUpEnabled(true);
        getSupportActionBar().setHomeButtonEnabled(true);
		ActionBar ab = getSupportActionBar();
        ab.setHomeButtonEnabled(true);
		ab.setDisplayShowTitleEnabled(true);
		ab.setTitle( getResources().getString(R.string.infomap_can_presenti_assenti));
        Drawable upArrow;
        if(Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP){
            upArrow = ContextCompat.getDrawable(this,R.drawable.abc_ic_ab_back_material);

        }
        else{
            upArrow = ContextCompat.getDrawable(this,R.drawable.arrowleft);
        }
        upArrow.setColorFilter(ContextCompat.getColor(this,R.color.common_google_signin_btn_text_dark_pressed), PorterDuff.Mode.SRC_ATOP);
		getSupportActionBar().setHomeAsUpIndicator(upArrow);
        selectDate = (EditText) this.findViewById(R.id.selectdate);
        // TYPE_NULL suppresses the soft keyboard so the field acts as a button; its text only ever
        // comes from updateLabel.
        selectDate.setInputType(InputType.TYPE_NULL);
        selectDate.setOnClickListener(this);

        selectHour = (EditText) this.findViewById(R.id.selecthour);
        selectHour.setInputType(InputType.TYPE_NULL);
        selectHour.setOnClickListener(this);

        // Current moment, used both as the dialog's initial date and to seed the selection fields
        // further down.
        final Calendar myCalendarPickers = Calendar.getInstance();

        selectDatePickerDialog = new DatePickerDialog(this,new DatePickerDialog.OnDateSetListener() {
            public void onDateSet(DatePicker view, int year, int monthOfYear,
                                  int dayOfMonth) {
                Calendar newDate = Calendar.getInstance();
                // Only the date parts are set, so newDate keeps the current clock time, which
                // updateLabel does not print.
                newDate.set(year, monthOfYear, dayOfMonth);
                updateLabel(selectDate, newDate);
                yearSelected = year;
                // DatePicker months are 0-based: picking March delivers monthOfYear 2, stored here
                // as 3.
                monthSelected = monthOfYear + 1;
                daySelected = dayOfMonth;
                select = true;

            }

        },myCalendarPickers.get(Calendar.YEAR), myCalendarPickers.get(Calendar.MONTH),
                myCalendarPickers.get(Calendar.DAY_OF_MONTH));


        final Calendar myCalendar2Pickers = Calendar.getInstance();

        int hour = myCalendar2Pickers.get(Calendar.HOUR_OF_DAY);
        int minute = myCalendar2Pickers.get(Calendar.MINUTE);


        // The final true argument selects the 24-hour picker, matching the HH:mm label.
        selectHourPickerDialog = new TimePickerDialog(this,new TimePickerDialog.OnTimeSetListener() {

            @Override
            public void onTimeSet(TimePicker view, int hourOfDay, int minute) {
                Calendar calendar = Calendar.getInstance();
                // calendar keeps today's date; only hour and minute matter because updateLabelTime
                // prints HH:mm.
                calendar.set(Calendar.HOUR_OF_DAY, hourOfDay);
                calendar.set(Calendar.MINUTE, minute);
                hourSelected = hourOfDay;
                minSelected = minute;
                updateLabelTime(selectHour, calendar);
            }


        },hour, minute, true);

		PLUtils.internetIsAvailable(getApplicationContext());
		SwitchCompat box = (SwitchCompat) this.findViewById(R.id.checkBox);
		TextView textCheck = (TextView) this.findViewById(R.id.textViewCheck);

        box.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
			@Override
			public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
                box.setChecked(isChecked);
				// check is the only record of the switch that prosegui reads.
				check = isChecked;
			}
		});



        SimpleDateFormat simpleDateFormat=new SimpleDateFormat("dd/MM/yyyy", Locale.ITALIAN);

        Calendar myCalendar = Calendar.getInstance();
        // Copies only year, month and day; myCalendar was created at the current time, so its
        // clock fields are also now and the initial HH:mm label shows the current time.
        myCalendar.set(myCalendarPickers.get(Calendar.YEAR), myCalendarPickers.get(Calendar.MONTH), myCalendarPickers.get(Calendar.DAY_OF_MONTH));
        updateLabel(selectDate, myCalendar);
        updateLabelTime(selectHour, myCalendar);

        // Seeds the selection so prosegui works without any dialog being opened; the month is
        // shifted to 1-based as in the date callback.
        yearSelected = myCalendarPickers.get(Calendar.YEAR);
        monthSelected = myCalendarPickers.get(Calendar.MONTH) + 1;
        daySelected = myCalendarPickers.get(Calendar.DAY_OF_MONTH);

        // Read from the same Calendar as the date, so the initial date and time belong to one
        // instant.
        hourSelected = myCalendarPickers.get(Calendar.HOUR_OF_DAY);
        minSelected = myCalendarPickers.get(Calendar.MINUTE);

        select = true;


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
	public  boolean onCreateOptionsMenu(Menu menu) {

		return super.onCreateOptionsMenu(menu);
	}

	@Override
	public boolean onOptionsItemSelected(MenuItem item) {
		// Up/home closes the screen with the reverse of the slide used when opening
		// PresentiAssentiActivity.
		if (item.getItemId() == android.R.id.home) {
			this.finish();
			overridePendingTransition(R.anim.slide_from_left, R.anim.slide_to_right);
		}
		return super.onOptionsItemSelected(item);
	}

    /**
     * Builds the "select" extra as year-month-dayThour:minute:00.000, each part after the year
     * passed through PLUtils.pad, with seconds and milliseconds fixed. With monthSelected 3,
     * daySelected 5, hourSelected 9 and minSelected 7, those are the values handed to pad. Nothing
     * happens while select is false.
     */
    public void prosegui(View view ){
        if(select){
            Intent intent = new Intent(getBaseContext(),
                    PresentiAssentiActivity.class);
            intent.putExtra("select",yearSelected+"-"+PLUtils.pad(monthSelected)+"-"+PLUtils.pad(daySelected)+"T"+PLUtils.pad(hourSelected)+":"+PLUtils.pad(minSelected)+":"+"00"+".000");
            intent.putExtra("check",check);
            startActivity(intent);
            overridePendingTransition(R.anim.slide_from_right, R.anim.slide_to_left);
        }
    }

    @Override
    public void onClick(View v) {
        // Views are compared by identity against the two fields; any other view is ignored.
        if(v == selectDate){
            selectDatePickerDialog.show();
        }
        if(v == selectHour){
            selectHourPickerDialog.show();
        }
    }

    private void updateLabel(EditText in, Calendar myCalendar) {

        String myFormat = "dd/MM/yyyy";
        // dd and MM are two-digit fields, so the 5th of March shows as 05/03 followed by the
        // four-digit year.
        SimpleDateFormat sdf = new SimpleDateFormat(myFormat, Locale.getDefault());

        in.setText(sdf.format(myCalendar.getTime()));
    }
    private void updateLabelTime(EditText in, Calendar myCalendar) {

        String myFormat = "HH:mm";
        // HH is the 0 to 23 hour, so 9:07 in the evening shows as 21:07.
        SimpleDateFormat sdf = new SimpleDateFormat(myFormat, Locale.getDefault());

        in.setText(sdf.format(myCalendar.getTime()));
    }
}
