/*
 * Lets the user choose a date range and a local-data switch before opening StoricoActivity.
 * onCreate fills the range with defaults of fifteen days back through today. Each date is kept
 * twice: as dd/MM/yyyy text for display and as a concatenated integer for comparison. The switch
 * value goes into check, which is forced on when there is no connection and can be changed only
 * when the profile's ShowLocalClockings is set. prosegui opens StoricoActivity with both date
 * strings and check, but only if the range is in order and there is either an active network or
 * check is on.
 */
package com.eldefen.app;

import android.app.DatePickerDialog;
import android.content.Context;
import android.content.Intent;
import android.content.res.Configuration;
import android.graphics.PorterDuff;
import android.graphics.drawable.Drawable;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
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
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;
import android.widget.Toast;

import androidx.appcompat.app.ActionBar;
import androidx.appcompat.app.AppCompatActivity;
import androidx.appcompat.widget.SwitchCompat;
import androidx.core.content.ContextCompat;
import androidx.drawerlayout.widget.DrawerLayout;

import cn.pedant.SweetAlert.SweetAlertDialog;

import com.eldefen.app.classes.ProfiloComplete;
import com.eldefen.app.util.PLUtils;

import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.Locale;

public class StoricoPreActivity extends AppCompatActivity implements View.OnClickListener{

	/**
	 * These show the chosen dates as dd/MM/yyyy text. That text is passed on unchanged to
	 * StoricoActivity.
	 */
	private EditText fromDate;
	private EditText toDate;
	private DatePickerDialog fromDatePickerDialog;
	private DatePickerDialog toDatePickerDialog;
	private SimpleDateFormat dateFormatter;
	private DrawerLayout mDrawer;
	private ListView mDrawerList;
	public String[] menuItems;
	/**
	 * These flags are set when a date is chosen. onCreate also sets both with its defaults, so
	 * they are always true by the time prosegui runs.
	 */
	public boolean from=false;
	public boolean to=false;
	/**
	 * These are comparison keys built from year, month and day, kept apart from the display text.
	 */
	private int fromDateCheck;
	private int toDateCheck;
	/**
	 * This value is sent as the "check" extra. It is forced true without a connection and
	 * otherwise follows the switch.
	 */
	public boolean check=false;


	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		setContentView(R.layout.storico_pre_activity);
		ImageView imageview = new ImageView(getApplicationContext());
		imageview.setImageResource(R.drawable.peoplelinkwhite);

		getSupportActionBar().setDisplayHomeAsUpEnabled(true);
		getSupportActionBar().setHomeButtonEnabled(true);

		ActionBar actionBar = getSupportActionBar();
		actionBar.setHomeButtonEnabled(true);
		actionBar.setDisplayShowTitleEnabled(true);
		actionBar.setTitle(getResources().getString(R.string.infomap_storico_title));

		Drawable upArrow;

		// From API 21 the material back arrow is used, and older versions use the arrowleft
		// drawable. Either way it is tinted before being set as the up indicator.
		if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
			upArrow = ContextCompat.getDrawable(this, R.drawable.abc_ic_ab_back_material);
		} else {
			upArrow = ContextCompat.getDrawable(this, R.drawable.arrowleft);
		}

		upArrow.setColorFilter(ContextCompat.getColor(this, R.color.common_google_signin_btn_text_dark_pressed), PorterDuff.Mode.SRC_ATOP);
		getSupportActionBar().setHomeAsUpIndicator(upArrow);

		fromDate = (EditText) findViewById(R.id.fromdate);
		// TYPE_NULL keeps the keyboard from opening, so a tap only reaches onClick and the date
		// picker.
		fromDate.setInputType(InputType.TYPE_NULL);
		toDate = (EditText) findViewById(R.id.todate);
		toDate.setInputType(InputType.TYPE_NULL);

		fromDate.setOnClickListener(this);
		toDate.setOnClickListener(this);
		final Calendar newCalendar = Calendar.getInstance();

		fromDatePickerDialog = new DatePickerDialog(this, new DatePickerDialog.OnDateSetListener() {

			@Override
			public void onDateSet(DatePicker view, int year, int month, int dayOfMonth) {
				Calendar newDate = Calendar.getInstance();
				newDate.set(year,  month, dayOfMonth);
				updateLabel(fromDate,newDate);
				// The key joins year, month (0-based, as DatePicker gives it) and day. Both keys
				// use the same scheme, so comparing them orders dates correctly as long as pad
				// returns a fixed width.
				String data=PLUtils.pad(year)+PLUtils.pad(month)+PLUtils.pad(dayOfMonth);
				fromDateCheck=Integer.parseInt(data);
				from=true;
			}

		},newCalendar.get(Calendar.YEAR), newCalendar.get(Calendar.MONTH), newCalendar.get(Calendar.DAY_OF_MONTH)-15);

		toDatePickerDialog = new DatePickerDialog(this, new DatePickerDialog.OnDateSetListener() {

			@Override
			public void onDateSet(DatePicker view, int year, int month, int dayOfMonth) {
				Calendar newDate = Calendar.getInstance();
				newDate.set(year, month, dayOfMonth);
				updateLabel(toDate, newDate);
				String data = PLUtils.pad(year) + PLUtils.pad(month) + PLUtils.pad(dayOfMonth);
				toDateCheck = Integer.parseInt(data);
				to = true;
			}

		},newCalendar.get(Calendar.YEAR), newCalendar.get(Calendar.MONTH), newCalendar.get(Calendar.DAY_OF_MONTH));
		
		final ProfiloComplete profilo = new ProfiloComplete(getApplicationContext());
		final boolean activeconnection;
		// The connection is sampled once here to set the default. prosegui checks the network
		// again at the moment it runs.
		activeconnection = PLUtils.internetIsAvailable(getApplicationContext());
		
		final SwitchCompat checkBox = (SwitchCompat) findViewById(R.id.checkBox);
		
		final TextView textCheck = (TextView) findViewById(R.id.textViewCheck);
		
		//se non c'è LocalClockings nel profilo nascondiamo la box
		if(!profilo.ShowLocalClockings){
			// The switch and its label are hidden when the profile has no ShowLocalClockings.
			checkBox.setVisibility(View.GONE);
			textCheck.setVisibility(View.GONE);
		}
				
		// se non c'è connessione lo spuntiamo senza rodere
		if(activeconnection==false){
			// modifichiamo il check
			checkBox.setChecked(true);
			// The switch is turned on before its listener is attached below, so this forced value
			// never triggers the not-enabled warning.
			check=true;
		}
		checkBox.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
			
			@Override
			public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
				//se viene premuto ma non andiamo bene lo rimettiamo a false
				if(profilo.ShowLocalClockings){
					// check follows the switch only when the profile allows local clockings.
					check=isChecked;
				}
				else{
					// When local clockings are not allowed, the switch is turned back off and a
					// warning is shown.
					checkBox.setChecked(false);
					SweetAlertDialog alertTimb = new SweetAlertDialog(StoricoPreActivity.this, SweetAlertDialog.WARNING_TYPE)
							.setTitleText(getResources().getString(R.string.infomap_error_title))
							.setContentText(String.valueOf(getResources().getText(R.string.infomap_non_abilitato)));

					alertTimb.show();

				}
								
			}
		});
		
		//settiamo le due date solo a 15 giorni nostri
				final SimpleDateFormat sdf = new SimpleDateFormat("dd/MM/yyyy", Locale.ITALIAN);
				
				Calendar newDate = Calendar.getInstance();
				// Calendar is lenient by default, so subtracting 15 can roll into the previous
				// month. For example, day 10 minus 15 is day -5, which becomes the 25th of a
				// 30-day previous month.
				newDate.set(newCalendar.get(Calendar.YEAR),  newCalendar.get(Calendar.MONTH), newCalendar.get(Calendar.DAY_OF_MONTH)-15);
				
				updateLabel(fromDate, newDate);
				// The from key is built from the rolled date, so it matches the date shown in
				// fromDate.
				String data=PLUtils.pad(newDate.get(Calendar.YEAR))+PLUtils.pad(newDate.get(Calendar.MONTH))+PLUtils.pad(newDate.get(Calendar.DAY_OF_MONTH));
				fromDateCheck=Integer.parseInt(data);
				from=true;
				Calendar newDate2 = Calendar.getInstance();
				newDate2.set(newCalendar.get(Calendar.YEAR),  newCalendar.get(Calendar.MONTH), newCalendar.get(Calendar.DAY_OF_MONTH));
				updateLabel(toDate, newDate2);
				// The to key is read straight from newCalendar, which gives the same fields that
				// newDate2 was set to.
				data=PLUtils.pad(newCalendar.get(Calendar.YEAR))+PLUtils.pad(newCalendar.get(Calendar.MONTH))+PLUtils.pad(newCalendar.get(Calendar.DAY_OF_MONTH));
				toDateCheck=Integer.parseInt(data);
				//qui settiamo da data a oggi
				to=true;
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
	public boolean onCreateOptionsMenu(Menu menu) {
		return super.onCreateOptionsMenu(menu);
	}

	@Override
	public boolean onOptionsItemSelected(MenuItem item) {
		if (item.getItemId() == android.R.id.home) {
			// The up button closes this screen with a slide animation, and super is still called
			// afterwards.
			finish();
			overridePendingTransition(R.anim.slide_from_left,
					R.anim.slide_to_right);
		}

		return super.onOptionsItemSelected(item);
	}
	
	// quando facciamo prosegui eseguiamo
	  public void prosegui(View view)	{

		//aggiorno il controllo, se c'è connessione false allora check la dico io
		  if(from && to && fromDateCheck<=toDateCheck){

			  // This is reached only when from is not after to; equal dates pass.
			  ConnectivityManager connectivityManager = (ConnectivityManager) getSystemService(Context.CONNECTIVITY_SERVICE);
			  // A null active network info means there is no active network, so the decision falls
			  // to check.
			  NetworkInfo activeNetInfo = connectivityManager.getActiveNetworkInfo();

			  //<-------se è true fai questo
			  if(activeNetInfo!=null){
				  Intent intent = new Intent(getBaseContext(), StoricoActivity.class);
				  intent.putExtra("from", fromDate.getText().toString());
				  intent.putExtra("to", toDate.getText().toString());
				  // Both dates are passed as the displayed dd/MM/yyyy strings, not as the integer
				  // keys.
				  intent.putExtra("check", check);
				  startActivity(intent);
				  this.overridePendingTransition(R.anim.slide_from_right, R.anim.slide_to_left);
			  } else if(check==true){
				  //<--------altrimenti vediamo se c'è check, allora fai questo
				  Intent intent = new Intent(getBaseContext(), StoricoActivity.class);
				  // Without a network the same extras are sent, but only when check is true.
				  intent.putExtra("from", fromDate.getText().toString());
				  intent.putExtra("to", toDate.getText().toString());
				  intent.putExtra("check", check);
				  startActivity(intent);
				  this.overridePendingTransition(R.anim.slide_from_right, R.anim.slide_to_left);
			  }
			  // altrimenti questo
			  else{
				  // Shown when there is neither a network nor check.
				  Toast.makeText(this, getResources().getText(R.string.infomap_non_abilitato_connessione), Toast.LENGTH_LONG).show();
			}
			  
		}
		  else{

			  // Shown when from is later than to.
			  Toast.makeText(this, getResources().getText(R.string.infomap_incongruente), Toast.LENGTH_LONG).show();

		  }
				
		
	}

	@Override
	public void onClick(View v) {
		// The clicked view is matched by identity against the two date fields.
		if(v == fromDate) {
			fromDatePickerDialog.show();
		} else if(v == toDate) {
			
			toDatePickerDialog.show();
			
		}
	}
	
	
	private void updateLabel(EditText txtDate, Calendar myCalendar) {

		String myFormat = "dd/MM/yyyy";
		// Display uses a 1-based month, unlike the keys. Day 5 of Calendar month 2 prints as 05/03
		// followed by the year.
		SimpleDateFormat sdf = new SimpleDateFormat(myFormat, Locale.ITALIAN);

		txtDate.setText(sdf.format(myCalendar.getTime()));

	}
	
}
