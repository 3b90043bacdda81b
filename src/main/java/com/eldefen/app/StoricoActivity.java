/*
 * Shows a history of clockings (entries and exits) for a date range as a table grouped by day,
 * reading either the local database or a server response. onCreate reads the extras from, to and
 * check, sets up the action bar, then starts StoricoFromLocale when check is true and
 * StoricoFromServer otherwise. Both tasks build TableRows on their worker thread and post each one
 * to the UI thread, which appends it to the shared table and hides the progress bar. In local mode
 * the options menu can export every stored clocking as a JSON-style text through a mail chooser
 * (ExecuteBackup), or mark missed clockings for resending and reload the list. The fields db,
 * table, bar and ctx are shared by the activity and its tasks, so onCreate assigns them before any
 * task starts.
 */
package com.eldefen.app;

import android.app.Activity;
import android.app.ProgressDialog;
import android.content.ActivityNotFoundException;
import android.content.Context;
import android.content.Intent;
import android.content.res.Configuration;
import android.database.Cursor;
import android.graphics.PorterDuff;
import android.graphics.drawable.Drawable;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Build;
import android.os.Bundle;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.view.Window;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.ProgressBar;
import android.widget.TableLayout;
import android.widget.TableRow;
import android.widget.TextView;
import android.widget.Toast;

import androidx.appcompat.app.ActionBar;
import androidx.appcompat.app.AppCompatActivity;
import androidx.core.content.ContextCompat;
import androidx.drawerlayout.widget.DrawerLayout;
import androidx.legacy.app.ActionBarDrawerToggle;

import com.google.android.gms.maps.GoogleMap;
import com.eldefen.app.api.PLNetworkConnection;
import com.eldefen.app.classes.ProfiloComplete;
import com.eldefen.app.database.MyDatabase;
import com.eldefen.app.util.PLUtils;

import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.Date;
import java.util.Locale;

import org.json.JSONArray;
import org.json.JSONObject;

public class StoricoActivity extends AppCompatActivity {

    private String token;
    private String connectionToken;
    /**
     * Start date of the range. StoricoFromLocale splits it on "/" and joins the parts in reverse
     * order, so it is expected to look like day/month/year; the server task passes it to the
     * connector as it stands.
     */
    private String from;
    /**
     * End date of the range, in the same day/month/year form as from; the local filter includes
     * this date.
     */
    private String to;
    /**
     * True selects the local database as the source. It also picks the title, and it is the only
     * mode in which the export and resend menu is built.
     */
    private boolean check;
    public String codice_autorizzazione;
    public String impianto;
    private DrawerLayout mDrawer;
    private CustomActionBarDrawerToggle mDrawerToggle;

    private String serverApiEldefen, userAuthEldefen, passAuthEldefen, serverAuthEldefen;
    public String[] menuItems;
    private ListView mDrawerList;
    /**
     * Opened in onCreate and used by every task here and by the long-click handler on local rows.
     */
    protected MyDatabase db;
    /**
     * Cursor over the authorisation rows, moved to its first row in onCreate.
     */
    public Cursor firstAutorizzazione;
    /**
     * Hidden by the tasks once rows start arriving or when loading fails.
     */
    private ProgressBar bar;

    /**
     * Receives one header row per day and one row per clocking; rows are only added inside
     * runOnUiThread blocks.
     */
    public TableLayout table;
    /**
     * Set to this in onCreate; the tasks use it to construct TableRows.
     */
    public Context ctx;
    /**
     * Holds the dialog shown while ExecuteBackup runs, so onPostExecute can dismiss it.
     */
    public ProgressDialog progressBackup;

    GoogleMap map;
    final Context context = this;

    private boolean DEBUG = false;


    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        // The database has to be open before the authorisation cursor below is read.
        db = new MyDatabase(getApplicationContext());
        db.open();

        firstAutorizzazione = db.getAutorizzazione();
        firstAutorizzazione.moveToFirst();

        // Android requires window features to be requested before setContentView adds the content.
        requestWindowFeature(Window.FEATURE_NO_TITLE);

        setContentView(R.layout.storico_activity);

        // Without extras, check stays false, so the server task runs with null dates.
        Bundle b = getIntent().getExtras();
		if(b != null)
		{
			from = b.getString("from");
            to = b.getString("to");
            check = b.getBoolean("check");
		}

        ImageView imgView = new ImageView(getApplicationContext());
        imgView.setImageResource(R.drawable.peoplelinkwhite);
        getSupportActionBar().setDisplayHomeAsUpEnabled(true);
        getSupportActionBar().setHomeButtonEnabled(true);
        final ActionBar actionBar = getSupportActionBar();
        actionBar.setHomeButtonEnabled(true);
        actionBar.setDisplayUseLogoEnabled(false);
        actionBar.setDisplayShowTitleEnabled(true);

        // Up indicator, tinted with the theme color
        Drawable upArrow;
        // API 21 and later use the material back arrow; older versions fall back to the app's own
        // arrow drawable.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP)
        {
            upArrow = ContextCompat.getDrawable(this, R.drawable.abc_ic_ab_back_material);
        }
        else
        {
            upArrow = ContextCompat.getDrawable(this, R.drawable.arrowleft);
        }


        // SRC_ATOP replaces the icon's colour while keeping its alpha, so only the arrow's shape
        // is painted in the theme colour.
        upArrow.setColorFilter(ContextCompat.getColor(this, R.color.common_google_signin_btn_text_dark_pressed), PorterDuff.Mode.SRC_ATOP);
        getSupportActionBar().setHomeAsUpIndicator(upArrow);

        // The title depends on the data source: one string for the local history and another for
        // the server history.
        if(check)
        {
            actionBar.setTitle(getResources().getString(R.string.infomap_storico));
        }else
        {
            actionBar.setTitle(getResources().getString(R.string.infomap_storico_title));
        }

        // bar, table and ctx are assigned here, before the task starts, because both tasks read
        // them from their worker threads.
        bar = (ProgressBar)findViewById(R.id.progressBar2);
        table = (TableLayout) findViewById(R.id.tableLayout);

        ctx = this;

        if (check)
        {
            // onCreate already runs on the UI thread, so runOnUiThread runs this Runnable at once;
            // AsyncTask.execute must be called from the UI thread.
            runOnUiThread(new Runnable() {
                public void run() {

                    StoricoFromLocale storicoloc = new StoricoFromLocale();
                    storicoloc.execute();
                }
            });

        }
        else
        {

                runOnUiThread(new Runnable() {
                    public void run() {
                        StoricoFromServer storico = new StoricoFromServer();
                        storico.execute();

                    }
                });


        }

    }


/**
 * Posts the toast to the UI thread, so it can be called from the server task's worker thread.
 */
public void showToast(final String toast)
{
    runOnUiThread(new Runnable() {
        public void run()
        {
            Toast.makeText(StoricoActivity.this, toast, Toast.LENGTH_SHORT).show();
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
	public boolean onCreateOptionsMenu(Menu menu) {

          // Only local mode gets a menu. It is chosen from two profile flags: both set gives
          // export plus resend, only the mail permission gives export, only SendLocalClockings
          // gives resend, and neither adds nothing.
          if(check)
          {

              ProfiloComplete profile = new ProfiloComplete(getApplicationContext());

              if (profile.PermettiInvioMailTimbLocali && profile.SendLocalClockings)
                  getMenuInflater().inflate(R.menu.export_and_falliti, menu);

              if (profile.PermettiInvioMailTimbLocali && profile.SendLocalClockings == false)
                  getMenuInflater().inflate(R.menu.export, menu);

              if (profile.PermettiInvioMailTimbLocali == false && profile.SendLocalClockings)
                  getMenuInflater().inflate(R.menu.falliti, menu);
          }

          return super.onCreateOptionsMenu(menu);
    }



	@Override
	 public boolean onOptionsItemSelected(MenuItem item) {

        // Export runs ExecuteBackup, which reads every stored clocking and opens a mail chooser
        // with the text.
        if (item.getItemId() == R.id.action_export)
        {
            ExecuteBackup b = new ExecuteBackup();

            b.execute();
            Log.v("PL", " EXPORT");
        }

        // After the application flags the missed clockings for sending, the table is cleared and
        // filled again from the database so the status icons show the new upload state.
        if (item.getItemId() == R.id.action_resend)
        {
            ((AppController)getApplication()).forceMissedTimbratureToSend();

            runOnUiThread(new Runnable() {
                @Override
                public void run() {
                    table.removeAllViews();

                    StoricoFromLocale storicoloc = new StoricoFromLocale();
                    storicoloc.execute();
                }
            });


            Log.v("PL", " RESET FALLITI");
        }

        // Up closes the screen with a slide animation that runs the opposite way to the forward
        // transition.
        if(item.getItemId() == android.R.id.home)
        {
            finish();
            overridePendingTransition(R.anim.slide_from_left, R.anim.slide_to_right);
        }
		 return super.onOptionsItemSelected(item);
	}
	
	
	 /**
	  * Drawer toggle that sets the title to the open or close text as the drawer moves, and calls
	  * invalidateOptionsMenu so onCreateOptionsMenu runs again.
	  */
	 private class CustomActionBarDrawerToggle extends ActionBarDrawerToggle 
	    {
	        public CustomActionBarDrawerToggle(Activity mActivity, DrawerLayout mDrawerLayout) 
	        {
	            super(
	                    mActivity,
	                    mDrawerLayout,
	                    R.drawable.ic_drawer,   //nav menu toggle icon
	                    R.string.ns_menu_open, // nav drawer open - description for accessibility
	                    R.string.ns_menu_close // nav drawer close - description for accessibility
	                    );
	        }

	        @Override
	        public void onDrawerClosed(View view) 
	        {
	        	getSupportActionBar().setTitle(getString(R.string.ns_menu_close));
	        	invalidateOptionsMenu();
	        }

	        @Override
	        public void onDrawerOpened(View drawerView) 
	        {
	        	getSupportActionBar().setTitle(getString(R.string.ns_menu_open));
	        	invalidateOptionsMenu();
	        }
	    }

    /**
     * Puts the given text into an ACTION_SENDTO intent with a fixed subject and shows a chooser.
     * If no app can handle it, a short toast is shown instead.
     */
    protected void sendEmail(String email)
    {
        Intent intent = new Intent(Intent.ACTION_SENDTO);

        intent.setData(Uri.parse("mailto:"));

        intent.putExtra(Intent.EXTRA_SUBJECT, "Acme Export");
        intent.putExtra(Intent.EXTRA_TEXT   , email);

        try
        {
            startActivity(Intent.createChooser(intent, "Send mail..."));
        }
        catch (ActivityNotFoundException e)
        {
            Toast.makeText(this, "There are no email clients installed.", Toast.LENGTH_SHORT).show();
        }


    }

    /**
     * Export task. It shows a blocking dialog, builds one text from every row of getAllTimbrature
     * and passes it to sendEmail, then dismisses the dialog.
     */
    public class ExecuteBackup extends AsyncTask<Void, String, Boolean>
    {

        /**
         * Set to true when reading the cursor or sending throws; doInBackground still returns
         * true.
         */
        boolean backupError = false;

        @Override
        protected Boolean doInBackground(Void... params)
        {
            db.open();
            StringBuilder body = new StringBuilder();
            // The language is the default locale with "_" replaced by "-", for example it_IT
            // becomes it-IT.
            body.append("{\"Lingua\":\"" + Locale.getDefault().toString().replace("_","-") + "\"");

            body.append(",\"Transazioni\":[");
            Cursor c = db.getAllTimbrature();

            try
            {


                if (c.getCount() != 0) {
                    while (c.moveToNext()) {

                        Double Longitudine = null;
                        Double Latitudine = null;
                        Double Accuratezza = null;

                        // Coordinates are read only when accuracy is non-zero. Otherwise the three
                        // Double values stay null and are written as the word null, for example
                        // "Longitudine":null.
                        double acc = c.getDouble(c.getColumnIndex("accuratezza"));
                        if (acc != 0)
                        {
                            Longitudine = c.getDouble(c.getColumnIndex("longitudine"));
                            Latitudine =  c.getDouble(c.getColumnIndex("latitudine"));
                            Accuratezza = c.getDouble(c.getColumnIndex("accuratezza"));
                        }
                        int TimeZoneOffset = c.getInt(c.getColumnIndex("time_zone"));

                        // Each transaction object repeats the Lingua key of the outer object.
                        body.append("{\"Lingua\":\"" + Locale.getDefault().toString().replace("_", "-") + "\"");

                        body.append(",\"Installazione\":" + JSONObject.quote(c.getString(c.getColumnIndex("installazione"))));

                        int Anno = c.getInt(c.getColumnIndex("anno"));

                        int Mese = c.getInt(c.getColumnIndex("mese"));

                        int Giorno = c.getInt(c.getColumnIndex("giorno"));

                        int Ora = c.getInt(c.getColumnIndex("ora"));

                        int Minuti = c.getInt(c.getColumnIndex("minuti"));

                        int Secondi = c.getInt(c.getColumnIndex("secondi"));

                        String Verso = c.getString(c.getColumnIndex("verso"));

                        String Soggetto = c.getString(c.getColumnIndex("codice_autorizzazione"));
                        String Codice = c.getString(c.getColumnIndex("codice_email"));
                        String Nota = c.getString(c.getColumnIndex("note"));
                        String Voce = c.getString(c.getColumnIndex("voce"));
                        String GeoAddress = c.getString(c.getColumnIndex("geoaddress"));

                        // Text values go through JSONObject.quote, so a quote or a line break
                        // in a note or an address stays valid JSON.
                        body.append(",\"Anno\":" + Anno);
                        body.append(",\"Mese\":" + Mese);
                        body.append(",\"Giorno\":" + Giorno);
                        body.append(",\"Ora\":" + Ora);
                        body.append(",\"Minuti\":" + Minuti);
                        body.append(",\"Secondi\":" + Secondi);
                        body.append(",\"Verso\":" + JSONObject.quote(Verso));
                        body.append(",\"Soggetto\":" + JSONObject.quote(Soggetto.replace("\"", "")));
                        body.append(",\"Codice\":" + JSONObject.quote(Codice));
                        body.append(",\"Nota\":" + JSONObject.quote(Nota));
                        body.append(",\"Voce\":" + JSONObject.quote(Voce));
                        body.append(",\"Longitudine\":"+ Longitudine);
                        body.append(",\"Latitudine\":"+ Latitudine);
                        body.append(",\"GeoAddress\":" + JSONObject.quote(GeoAddress));
                        body.append(",\"TimeZoneOffset\":"+TimeZoneOffset);
                        // Every object ends with "},". With two rows the array reads
                        // "{...},{...}," until the last comma is removed after the loop.
                        body.append(",\"Accuratezza\":"+Accuratezza+"},");
                    }
                    // drop the trailing separator
                    body.deleteCharAt(body.length() - 1);
                    // Continuing the two-row example, removing the last character leaves
                    // "{...},{...}", and "]}" then closes the array and the outer object.
                }
                body.append("]}");

                sendEmail(body.toString());

            }
            catch (Exception e)
            {
                backupError = true;
            }

            return true;
        }

        @Override
        protected void onPreExecute() {


            // The field is cleared first, so the check that follows always passes and a new
            // indeterminate dialog is created for each export.
            progressBackup = null;
            if (progressBackup == null) {
                progressBackup = ProgressDialog.show(StoricoActivity.this, "", "Backup in corso, attendere..." , true);
                progressBackup.show();
            }
        }

        @Override
        protected void onPostExecute(Boolean result) {
                // The dialog is dismissed only if it is still showing, and the reference is
                // cleared so the next export starts fresh.
                if (progressBackup != null && progressBackup.isShowing())  {
                    progressBackup.dismiss();
                    progressBackup = null;
                }

        }

        @Override
        protected void onProgressUpdate(String... values) {


        }


    }





/**
 * Local history task. It walks every stored clocking from the last row to the first, keeps those
 * whose date falls between from and to inclusive, and emits a day header whenever the date
 * changes.
 */
public class StoricoFromLocale extends AsyncTask<Void, String, Boolean>
{


    @Override
    protected Boolean doInBackground(Void... arg0)
    {
        Cursor c = db.getAllTimbrature();

        LayoutInflater inflater = (LayoutInflater) getSystemService(
                Context.LAYOUT_INFLATER_SERVICE);


        // The progress bar is hidden as soon as the local read starts; rows then appear one by
        // one.
        runOnUiThread(new Runnable() {
            public void run() {
                bar.setVisibility(View.INVISIBLE);
            }

        });



        Calendar.getInstance();


        String Anno;
        String Mese;
        String Giorno;


        // Hour and minute keep their last values across rows and are overwritten for each row that
        // passes the date filter.
        String Ora="00";
        String Minuti="00";

        // Both bounds are split on "/" and joined as year, month, day. For example 05/03/2024
        // becomes 20240305, which can be compared as a number.
        String from[] = StoricoActivity.this.from.split("/");
        String to[] = StoricoActivity.this.to.split("/");

        String datafrom = from[2]+from[1]+from[0];
        String datato = to[2]+to[1]+to[0];

        String datatab;

        int Anno_temp = 0;
        int Mese_temp = 0;
        int Giorno_temp = 0;



        // newest first
        c.moveToLast();
        // For an empty cursor moveToLast fails and isBeforeFirst is true, so the loop is skipped
        // and nothing is shown.
        while (c.isBeforeFirst() == false) {

            Anno = String.valueOf(c.getInt(c.getColumnIndex("anno")));
            Mese = String.valueOf(c.getInt(c.getColumnIndex("mese")));
            Giorno = String.valueOf(c.getInt(c.getColumnIndex("giorno")));

            // The row date is built in the same year-month-day layout. A row whose parts pad to
            // 20240315 lies between 20240301 and 20240331 and is kept; rows outside the range are
            // passed over without touching the table.
            datatab= PLUtils.pad(Integer.valueOf(Anno)) + PLUtils.pad(Integer.valueOf(Mese)) + PLUtils.pad(Integer.valueOf(Giorno));
            if (Integer.parseInt(datafrom) <= Integer.parseInt(datatab)  && Integer.parseInt(datatab) <= Integer.parseInt(datato) )
            {

                try
                {

                    Ora = String.valueOf(c.getInt(c.getColumnIndex("ora")));
                    Minuti = String.valueOf(c.getInt(c.getColumnIndex("minuti")));
                    float Lat = c.getFloat(c.getColumnIndex("latitudine"));
                    float Accuratezza = c.getFloat(c.getColumnIndex("accuratezza"));
                    String Indirizzo = c.getString(c.getColumnIndex("geoaddress"));


                    // section header on day change
                    if (Integer.valueOf(Anno)!=Anno_temp || Integer.valueOf(Mese)!=Mese_temp || Integer.valueOf(Giorno)!=Giorno_temp)
                    {

                        final TableRow row = new TableRow(ctx);
                        row.setWeightSum(1);

                        Date date= new Date();
                        // The date string is the year followed by the padded month and day. If
                        // parsing fails, date keeps the current time and the header shows today.
                        SimpleDateFormat dt = new SimpleDateFormat("yyyyMMdd");
                        try
                        {
                            date = dt.parse(Anno + PLUtils.pad(Integer.valueOf(Mese)) + PLUtils.pad(Integer.valueOf(Giorno)));
                        }
                        catch (ParseException e)
                        {
                            e.printStackTrace();
                        }
                        // The header shows the full weekday, day, full month name and year in the
                        // default locale, for example "Friday, 15 March 2024".
                        SimpleDateFormat format = new SimpleDateFormat("EEEE, dd MMMM yyyy");
                        // Inflating with attachToRoot true returns the root row itself, so
                        // findViewById searches the new row.
                        View view = inflater.inflate(R.layout.section_timbratura,row,true);
                        TextView txtView = (TextView) view.findViewById(R.id.section);
                        txtView.setText(format.format(date));

                        // Views may only be attached on the UI thread. Runnables posted from the
                        // worker run in the order they were posted, so each header comes before
                        // its rows.
                        runOnUiThread(new Runnable() {

                            public void run()
                            {
                                table.addView(row);

                            }
                        });




                    }

                    // Remember this row's date so that following rows on the same day share the
                    // header just added.
                    Anno_temp = Integer.valueOf(Anno);
                    Mese_temp = Integer.valueOf(Mese);
                    Giorno_temp = Integer.valueOf(Giorno);



                    String Verso = c.getString(c.getColumnIndex("verso"));

                    final TableRow row = new TableRow(ctx);
                    row.setWeightSum(1);
                    View view = inflater.inflate(R.layout.row_timbratura,row,true);

                    // The row tag holds the record's ID; the long-click handler reads it back to
                    // mark that record for upload.
                    row.setTag(c.getInt(c.getColumnIndex("ID")));


                    ImageView verso = (ImageView) view.findViewById(R.id.imgVerso);
                    ImageView tipotimb = (ImageView) view.findViewById(R.id.tipotimb);
                    ImageView statoreq = (ImageView) view.findViewById(R.id.statoreq);
                    TextView ora = (TextView) view.findViewById(R.id.ora);
                    TextView descr = (TextView) view.findViewById(R.id.descrizione);
                    String entrataoUscita;

                    // Only "E", in any case, counts as an entry; any other direction value is
                    // drawn as an exit.
                    if (Verso.equalsIgnoreCase("E"))
                    {
                        verso.setImageResource(R.color.entrata);
                        ora.setTextColor(getResources().getColor(R.color.entrata));
                        entrataoUscita = (String) getResources().getText(R.string.infomap_entrata_short);

                    } else
                    {
                        verso.setImageResource(R.color.uscita);
                        ora.setTextColor(getResources().getColor(R.color.uscita));
                        entrataoUscita = (String) getResources().getText(R.string.infomap_uscita_short);
                    }


                    String Voce = c.getString(c.getColumnIndex("voce"));

                    TextView causale = (TextView) view.findViewById(R.id.causale);
                    // The reason line is hidden when the value is empty or is the literal text
                    // "null".
                    if (Voce.isEmpty() || Voce.equalsIgnoreCase("null"))
                    {
                        causale.setVisibility(View.GONE);
                    }else
                    {
                        causale.setVisibility(View.VISIBLE);
                        causale.setText(getResources().getText(R.string.infomap_voce_storico) + " " + Voce);
                    }

                    // Upload state icons: 2 shows a warning, 1 an approved mark, 0 an hourglass,
                    // and -1 or lower the upload icon. Values above 2 keep the layout's default
                    // image.
                    int statoreq_int = c.getInt(c.getColumnIndex("upload_server"));


                    if (statoreq_int == 2) {
                        statoreq.setImageResource(R.drawable.warning);
                    }
                    else if (statoreq_int == 1) {
                        statoreq.setImageResource(R.drawable.requestapprove);
                    }
                    else if (statoreq_int == 0) {
                        statoreq.setImageResource(R.drawable.hourglass);
                    }
                    else if (statoreq_int <= -1) {
                        statoreq.setImageResource(R.drawable.upload_timb);
                    }

                    // The time label is the short entry or exit text followed by the padded hour
                    // and minutes, with no separator added here.
                    ora.setText(entrataoUscita + PLUtils.pad(Integer.valueOf(Ora)) + PLUtils.pad(Integer.valueOf(Minuti)));
                    // A latitude of exactly 0 is treated as a clocking with no position: it shows
                    // "---" and the request icon.
                    if (Lat == 0) {
                        descr.setText("---");
                        tipotimb.setImageResource(R.drawable.request);
                    }
                    else
                    {
                        tipotimb.setImageResource(R.drawable.geolocalized);
                        // An address stored as the text "null" shows the no-address string.
                        // Addresses of 40 characters or more are cut to 40 characters plus "...".
                        // Accuracy is cast to int, so 12.7 m is shown as "(12m)".
                        if (Indirizzo.equalsIgnoreCase("null")) {
                            descr.setText(getResources().getText(R.string.infomap_no_address) + " (" + (int)Accuratezza + "m)");
                        }else if (Indirizzo.length() < 40)
                        {
                            descr.setText(Indirizzo + " (" + (int)Accuratezza + "m)");
                        }else
                        {
                            descr.setText(Indirizzo.substring(0, 40) + "... (" + (int)Accuratezza + "m)");
                        }

                    }

                    // The profile is read again for each row; the long-click handler captures it.
                    final ProfiloComplete profile = new ProfiloComplete(getApplicationContext());

                    // When the profile allows sending local clockings, a long press marks the
                    // tagged record for upload and switches the icon to the hourglass. It returns
                    // false, so the long press is not consumed.
                    View.OnLongClickListener longClick = new View.OnLongClickListener()
                    {
                        @Override
                        public boolean onLongClick(View v)
                        {
                            if (profile.SendLocalClockings)
                            {
                                //da inviare
                                db.updateTimbraturaToUploadFromID(String.valueOf(v.getTag()));
                                statoreq.setImageResource(R.drawable.hourglass);
                            }


                            return false;
                        }
                    };

                    row.setOnLongClickListener(longClick);
                    runOnUiThread(new Runnable() {

                        public void run()
                        {
                            table.addView(row);
                            bar.setVisibility(View.INVISIBLE);

                        }
                    });

                }


                catch (Exception e)
                {

                    runOnUiThread(new Runnable() {
                        public void run() {
                            bar.setVisibility(View.INVISIBLE);
                            table.setVisibility(View.VISIBLE);


                        }

                    });


                    return true;
                }
            }

            // Step one row back toward older clockings; moving before the first row ends the loop.
            c.moveToPrevious();
        }

        return true;

    }



}

    /**
     * Server history task. It asks PLNetworkConnection for the clockings between from and to,
     * shows a failure toast when the reply is "E", and otherwise parses the reply as a JSON array
     * and adds rows in array order, with a day header whenever the date changes.
     */
    public class StoricoFromServer extends AsyncTask<Void, String, Boolean>
    {


        @Override
        protected Boolean doInBackground(Void... arg0)
        {

              PLNetworkConnection connector = new PLNetworkConnection();
              String response = connector.StoricoFromServer(getApplicationContext(), from, to);

              // The single letter "E", in any case, is the connector's failure reply; in that case
              // the bar is hidden and only a toast is shown.
              if (response.equalsIgnoreCase("E"))
              {

                      runOnUiThread(new Runnable() {
                          public void run()
                          {
                              bar.setVisibility(View.INVISIBLE);
                              showToast((String) getResources().getText(R.string.infomap_toast_connessione_fallita));
                          }

                      });
              }
              else
              {
                    LayoutInflater inflater = (LayoutInflater) getSystemService(
                            Context.LAYOUT_INFLATER_SERVICE);




                    Calendar.getInstance();


                    // Day trackers start at 0, so the first element always gets a header.
                    int Anno_t = 0;
                    int Mese_t = 0;
                    int Giorno_t = 0;


                    try
                    {
                            JSONArray jArray = new JSONArray(response);





                            // Each array element is one clocking, and rows are added in the order
                            // the server returns them.
                            for (int i = 0; i < jArray.length(); i++)
                            {
                                JSONObject json = jArray.getJSONObject(i);


                                // These arrays are created again for every element, and only slot
                                // i is written and read, so each one holds a single value for the
                                // current element. Unset slots keep 0, 0f or null.
                                String [] CodiceTerminale = new String[jArray.length()];

                                int [] Anno = new int[jArray.length()];
                                int [] Mese = new int [jArray.length()];
                                int [] Giorno = new int [jArray.length()];
                                int [] Ora = new int [jArray.length()];
                                int [] Minuti = new int [jArray.length()];
                                int [] Secondi = new int [jArray.length()];
                                String [] Verso = new String [jArray.length()];
                                String [] Causale = new String [jArray.length()];
                                int [] ValoreCausale = new int [jArray.length()];
                                float [] Latitudine = new float [jArray.length()];
                                float [] Longitudine = new float [jArray.length()];
                                float [] Accuracy = new float [jArray.length()];
                                String [] Nota = new String [jArray.length()];
                                String [] StatoApprovazione = new String [jArray.length()];
                                String [] IdCommessa = new String [jArray.length()];
                                String [] Address = new String [jArray.length()];
                                String[] VoceLog = new String [jArray.length()];
                                int [] IDStatoApprov = new int [jArray.length()];



                                // Every key is read in its own try block, so a missing or wrongly
                                // typed key leaves that value at its default without stopping the
                                // other reads.
                                try
                                {
                                    CodiceTerminale[i] = json.getString("CodiceTerminale");
                                }
                                catch (Exception e)
                                {
                                }



                                try
                                {
                                    Anno[i] = json.getInt("Anno");
                                }
                                catch (Exception e)
                                {
                                }



                                try
                                {
                                    Mese[i] = json.getInt("Mese");
                                }
                                catch (Exception e)
                                {
                                }



                                try
                                {
                                    Giorno[i] = json.getInt("Giorno");
                                }
                                catch (Exception e)
                                {
                                }



                                try
                                {
                                    Ora[i] = json.getInt("Ora");
                                }
                                catch (Exception e)
                                {
                                }



                                try
                                {
                                    Minuti[i] = json.getInt("Minuti");
                                }
                                catch (Exception e)
                                {
                                }



                                try
                                {
                                    Secondi[i] = json.getInt("Secondi");
                                }
                                catch (Exception e)
                                {
                                }



                                try
                                {
                                    Verso[i] = json.getString("Verso");
                                }
                                catch (Exception e)
                                {
                                }



                                try
                                {
                                    Causale[i] = json.getString("Causale");
                                }
                                catch (Exception e)
                                {
                                }




                                try
                                {
                                    ValoreCausale[i] = json.getInt("ValoreCausale");
                                }
                                catch (Exception e)
                                {
                                }



                                try
                                {
                                    Latitudine[i] = (float) json.getDouble("Latitudine");
                                }
                                catch (Exception e)
                                {
                                }




                                try
                                {
                                    Longitudine[i] = (float) json.getDouble("Longitudine");
                                }
                                catch (Exception e)
                                {
                                }



                                try
                                {
                                    Nota[i] = json.getString("Nota");
                                }
                                catch (Exception e)
                                {
                                }



                                try
                                {
                                    StatoApprovazione[i] = json.getString("StatoApprovazione");
                                }
                                catch (Exception e)
                                {
                                }



                                try
                                {
                                    IdCommessa[i] = json.getString("IdCommessa");
                                }
                                catch (Exception e)
                                {
                                }

                                 try
                                {
                                    // The approval state comes from the key IdStatoApprovazione;
                                    // when it is missing it stays 0 and is drawn as pending below.
                                    IDStatoApprov[i] = json.getInt("IdStatoApprovazione");
                                }
                                catch (Exception e)
                                {
                                }


                                try
                                {
                                    Accuracy[i] = (float) json.getDouble("Accuratezza");
                                }
                                catch (Exception e)
                                {
                                }

                                try
                                {
                                    Address[i] = json.getString("GeoAddress");
                                }
                                catch (Exception e)
                                {
                                }
                                try
                                {
                                    // The reason text shown on the row is read from the same
                                    // Causale key as Causale[i].
                                    VoceLog[i] = json.getString("Causale");
                                }
                                catch (Exception e)
                                {
                                }
                                // Copied into a final local so the later branches use one value
                                // for this element.
                                final String voce = VoceLog[i];


                                // section header on day change
                                if (Anno[i]!=Anno_t || Mese[i]!=Mese_t || Giorno[i]!=Giorno_t)
                                {

                                    final TableRow row = new TableRow(ctx);
                                    row.setWeightSum(1);

                                    Date date= new Date();
                                    SimpleDateFormat dt = new SimpleDateFormat("yyyyMMdd");
                                    try
                                    {
                                        // The date string is the unpadded year followed by the
                                        // padded month and day, parsed as yyyyMMdd. If parsing
                                        // fails, the header falls back to the current date.
                                        date = dt.parse(Anno[i] + PLUtils.pad(Mese[i]) + PLUtils.pad(Giorno[i]));
                                    }
                                    catch (ParseException e)
                                    {
                                        e.printStackTrace();
                                    }
                                    SimpleDateFormat format = new SimpleDateFormat("EEEE, dd MMMM yyyy");
                                    View view = inflater.inflate(R.layout.section_timbratura,row,true);
                                    TextView txtView = (TextView) view.findViewById(R.id.section);
                                    txtView.setText(format.format(date));

                                    runOnUiThread(new Runnable() {

                                        public void run()
                                        {
                                            table.addView(row);
                                        }
                                    });




                                }

                                Anno_t = Anno[i];
                                Mese_t = Mese[i];
                                Giorno_t = Giorno[i];

                                final TableRow row = new TableRow(ctx);
                                row.setWeightSum(1);


                                View view = inflater.inflate(R.layout.row_timbratura,row,true);
                                ImageView verso = (ImageView) view.findViewById(R.id.imgVerso);
                                ImageView tipotimb = (ImageView) view.findViewById(R.id.tipotimb);
                                ImageView statoreq = (ImageView) view.findViewById(R.id.statoreq);
                                TextView ora = (TextView) view.findViewById(R.id.ora);
                                TextView descr = (TextView) view.findViewById(R.id.descrizione);
                                String entrataoUscita = null;




                                TextView causale = (TextView) view.findViewById(R.id.causale);


                                    // The reason line is hidden when the text is empty or is the
                                    // literal "null", as in the local list.
                                    if (voce.isEmpty() || voce.equalsIgnoreCase("null")) {
                                        causale.setVisibility(View.GONE);
                                    }else
                                    {
                                        causale.setVisibility(View.VISIBLE);
                                        causale.setText(getResources().getText(R.string.infomap_voce_storico) + " " + voce);
                                    }



                                // Only "E", in any case, is drawn as an entry; every other
                                // direction is drawn as an exit.
                                if (Verso[i].equalsIgnoreCase("E"))
                                {
                                    verso.setImageResource(R.color.entrata);
                                    ora.setTextColor(getResources().getColor(R.color.entrata));
                                    entrataoUscita = (String) getResources().getText(R.string.infomap_entrata_short);

                                } else
                                {
                                    verso.setImageResource(R.color.uscita);
                                    ora.setTextColor(getResources().getColor(R.color.uscita));
                                    entrataoUscita = (String) getResources().getText(R.string.infomap_uscita_short);

                                }

                                // Approval icons: 0 and 1 pending, 2 and 5 approved, 3 undone, 4
                                // refused. Any other value keeps the layout's default icon.
                                switch(IDStatoApprov[i])
                                {
                                    case 0: statoreq.setImageResource(R.drawable.requestpending);
                                        break;
                                    case 1: statoreq.setImageResource(R.drawable.requestpending);
                                        break;
                                    case 2: statoreq.setImageResource(R.drawable.requestapprove);
                                        break;
                                    case 3: statoreq.setImageResource(R.drawable.requestundo);
                                        break;
                                    case 4: statoreq.setImageResource(R.drawable.requestrefuse);
                                        break;
                                    case 5: statoreq.setImageResource(R.drawable.requestapprove);
                                        break;


                                }
                                ora.setText(entrataoUscita + PLUtils.pad(Ora[i]) + PLUtils.pad(Minuti[i]));
                                // A latitude of 0, which is also its value when the key is
                                // missing, means no position: the row shows "---" and the request
                                // icon.
                                if (Latitudine[i] == 0) {
                                    descr.setText("---");
                                    tipotimb.setImageResource(R.drawable.request);
                                }
                                else
                                {
                                    tipotimb.setImageResource(R.drawable.geolocalized);
                                    // Address display follows the local rules: the literal "null"
                                    // shows the no-address text, long addresses are cut to 40
                                    // characters plus "...", and accuracy is shown in whole
                                    // metres.
                                    if (Address[i].equalsIgnoreCase("null")) {
                                        descr.setText(getResources().getText(R.string.infomap_no_address) + " (" + (int)Accuracy[i] + "m)");
                                    }else if (Address[i].length() < 40)
                                    {
                                        descr.setText(Address[i] + " (" + (int)Accuracy[i] + "m)");
                                    }else
                                    {
                                        descr.setText(Address[i].substring(0, 40) + "... (" + (int)Accuracy[i] + "m)");
                                    }

                                }
                                // Each row is handed to the UI thread, which appends it and hides
                                // the bar, so rows appear while parsing continues.
                                runOnUiThread(new Runnable() {

                                    public void run()
                                    {
                                        table.addView(row);
                                        bar.setVisibility(View.INVISIBLE);

                                    }
                                });


                            }

                    }
                    catch (Exception e)
                    {

                        // A reply that is not a JSON array, or any failure while building a row,
                        // shows the table and ends the task; rows already posted stay visible.
                        runOnUiThread(new Runnable() {

                            public void run()
                            {
                                bar.setVisibility(View.INVISIBLE);
                                table.setVisibility(View.VISIBLE);

                            }
                        });


                        return true;
                    }
              }
            // The task returns true on every path, and onPostExecute is not overridden, so the
            // result is never read.
            return true;
        }

    }

}
