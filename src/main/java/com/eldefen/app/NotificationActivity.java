/*
 * Shows stored notifications as a table grouped by day and lets a long press delete one. onCreate
 * opens MyDatabase, reads the first autorizzazione row, sets up the action bar and starts
 * NotificationFromDb. That task walks the notifiche cursor on a background thread and posts each
 * day header and each notification row to the UI thread. Runnables posted this way run in order,
 * so rows appear in cursor order. A header is added whenever a row's date differs from the
 * previous row's, which groups correctly only when the cursor returns rows sorted by date.
 */
package com.eldefen.app;

import android.app.Activity;
import android.content.Context;
import android.content.res.Configuration;
import android.database.Cursor;
import android.graphics.Color;
import android.graphics.PorterDuff;
import android.graphics.drawable.Drawable;
import android.os.AsyncTask;
import android.os.Build;
import android.os.Bundle;
import android.os.CountDownTimer;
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

import androidx.appcompat.app.ActionBar;
import androidx.appcompat.app.AppCompatActivity;
import androidx.core.content.ContextCompat;
import androidx.drawerlayout.widget.DrawerLayout;
import androidx.legacy.app.ActionBarDrawerToggle;

import com.google.android.gms.maps.GoogleMap;
import com.eldefen.app.database.MyDatabase;

import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.Date;

public class NotificationActivity extends AppCompatActivity {
    public String[] menuItems;
    private DrawerLayout mDrawer;
    private CustomActionBarDrawerToggle mDrawerToggle;

    public TableLayout table;
    public Context ctx;

    private ListView mDrawerList;

    private ProgressBar bar;

    private String token, from, to, connectionToken, serverApiEldefen,
            passAuthEldefen, userAuthEldefen, serverAuthEldefen;

    private boolean DEBUG = false;

    protected MyDatabase db;
    public Cursor firstAutorizzazione;

    /**
     * Drawer toggle that switches the action-bar title between the open and close strings and
     * rebuilds the options menu on each drawer change.
     */
    private class CustomActionBarDrawerToggle extends ActionBarDrawerToggle {

        public CustomActionBarDrawerToggle(Activity mActivity, DrawerLayout mDrawerLayout) {
            super(
                    mActivity,
                    mDrawerLayout,
                    R.drawable.ic_drawer,
                    R.string.ns_menu_open,
                    R.string.ns_menu_close
            );
        }

        @Override
        public void onDrawerClosed(View view) {
            getSupportActionBar().setTitle(getString(R.string.ns_menu_close));
            invalidateOptionsMenu();
        }

        @Override
        public void onDrawerOpened(View drawerView) {
            getSupportActionBar().setTitle(getString(R.string.ns_menu_open));
            invalidateOptionsMenu();
        }

    }

    GoogleMap map;

    final Context context = this;

    public String codice_autorizzazione;
    public String impianto;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        // Window features must be requested before any content is set, so this call comes before
        // super.onCreate and setContentView.
        requestWindowFeature(Window.FEATURE_NO_TITLE);

        super.onCreate(savedInstanceState);

        // The database stays open for the activity's lifetime because the background task and the
        // long-press delete both use db.
        db = new MyDatabase(getApplicationContext());
        db.open();
        firstAutorizzazione = db.getAutorizzazione();
        // moveToFirst returns false on an empty result and then leaves the cursor without a
        // current row.
        firstAutorizzazione.moveToFirst();

        setContentView(R.layout.notification_activity);
        ImageView img = new ImageView(getApplicationContext());
        img.setImageResource(R.drawable.peoplelinkwhite);

        getSupportActionBar().setDisplayHomeAsUpEnabled(true);
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.ICE_CREAM_SANDWICH)
            getSupportActionBar().setHomeButtonEnabled(true);

        ActionBar actionBar = getSupportActionBar();
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.ICE_CREAM_SANDWICH) {
            actionBar.setHomeButtonEnabled(true);
        }

        actionBar.setDisplayHomeAsUpEnabled(true);
        actionBar.setDisplayShowTitleEnabled(true);
        actionBar.setTitle(getResources().getString(R.string.infomap_notifiche));

        Drawable upArrow = null;
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP)
            upArrow = ContextCompat.getDrawable(this, R.drawable.abc_ic_ab_back_material);
        else
            upArrow = ContextCompat.getDrawable(this, R.drawable.arrowleft);

        upArrow.setColorFilter(ContextCompat.getColor(context, R.color.common_google_signin_btn_text_dark_pressed), PorterDuff.Mode.SRC_ATOP);
        getSupportActionBar().setHomeAsUpIndicator(upArrow);

        bar = (ProgressBar) findViewById(R.id.progressBar2);

        table = (TableLayout) findViewById(R.id.tableLayout);
        // ctx and table must be set before the task starts, since its UI runnables build rows with
        // them.
        ctx = this;

        new NotificationFromDb().execute();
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
            finish();
            overridePendingTransition(R.anim.slide_from_left, R.anim.slide_to_right);
        }

        return super.onOptionsItemSelected(item);
    }

    /**
     * Parses a query string such as "a=1&b=2": for param "B" it returns "2" (keys match
     * case-insensitively), and it returns "ND" when no key matches.
     */
    private String getParamFromKey(String plainText, String param) {
        String[] parameterList = plainText.split("&");
        for (int i = 0; i < parameterList.length; i++) {
            String[] split = parameterList[i].split("=");
            if (split[0].equalsIgnoreCase(param))
                return split[1];
        }
        return "ND";
    }

    public class NotificationFromDb extends AsyncTask<Void, String, Boolean> {
        @Override
        protected Boolean doInBackground(Void... params) {
            // Final copy so the UI-thread runnables below can add to the table.
            final TableLayout tableFinal = table;
            Cursor cursor = db.getAllNotifiche();

            final LayoutInflater inflater = (LayoutInflater) getSystemService(Context.LAYOUT_INFLATER_SERVICE);
            Calendar cal = Calendar.getInstance();
            // Starting at zero guarantees a header for the first row, because the computed year is
            // getYear() + 1900 and never 0.
            int dayCompare = 0, yearCompare = 0, monthCompare = 0;

            try {
                while (cursor.moveToNext()) {
                    String dateStr = cursor.getString(cursor.getColumnIndex("data"));
                    Date date = new Date();
                    // If parsing fails, date keeps the current time from new Date(), so that row
                    // is grouped under today.
                    SimpleDateFormat format = new SimpleDateFormat("yyyyMMddhhss");
                    try {
                        date = format.parse(dateStr);
                    } catch (ParseException e) {
                        e.printStackTrace();
                    }
                    int day = date.getDate();
                    // The Date getters give years since 1900 and zero-based months, e.g.
                    // getMonth() 0 becomes month 1.
                    int year = date.getYear() + 1900;
                    int month = date.getMonth() + 1;

                    // a new section header starts whenever the calendar day changes
                    if (year != yearCompare || month != monthCompare || day != dayCompare) {
                        // Header text is the weekday, day, month name and year, in the default
                        // locale.
                        SimpleDateFormat df = new SimpleDateFormat("EEEE, dd MMMM yyyy");
                        final String finalDate = df.format(date);
                        // Views may only be touched on the UI thread, so the header is posted
                        // there; it is queued before this row's runnable, so it appears above it.
                        runOnUiThread(new Runnable() {
                            @Override
                            public void run() {
                                TableRow rows = new TableRow(ctx);

                                View v = inflater.inflate(R.layout.section_timbratura, rows, true);
                                rows.setWeightSum(1);

                                TextView txt = (TextView) v.findViewById(R.id.section);

                                txt.setText(finalDate);

                                tableFinal.addView(rows);
                            }
                        });
                    }

                    // Remembers this row's day so the next row starts a new header only when the
                    // date changes.
                    dayCompare = day;
                    yearCompare = year;
                    monthCompare = month;

                    final String testo = cursor.getString(cursor.getColumnIndex("body"));
                    final String titolo = cursor.getString(cursor.getColumnIndex("title"));
                    // The ID is stored as the row's tag and read back on long press to delete the
                    // matching record.
                    final int idNotifica = cursor.getInt(cursor.getColumnIndex("ID"));

                    runOnUiThread(new Runnable() {
                        @Override
                        public void run() {
                            TableRow rows = new TableRow(ctx);

                            View v = inflater.inflate(R.layout.row_notifica, rows, true);
                            rows.setWeightSum(1);

                            TextView body = (TextView) v.findViewById(R.id.body);
                            TextView title = (TextView) v.findViewById(R.id.title);
                            body.setText(testo);
                            title.setText(titolo);
                            rows.setTag(idNotifica);

                            // long press highlights the row, removes it shortly after and deletes the notification
                            rows.setOnLongClickListener(new View.OnLongClickListener() {
                                @Override
                                public boolean onLongClick(View v) {
                                    v.setBackgroundColor(Color.RED);
                                    // One 500 ms interval: the row flashes red and is removed from
                                    // the table when the timer finishes.
                                    new CountDownTimer(500, 500) {
                                        @Override
                                        public void onTick(long l) {
                                        }

                                        @Override
                                        public void onFinish() {
                                            tableFinal.removeView(v);
                                        }
                                    }.start();
                                    // The database delete runs at once, before the row disappears;
                                    // the tag is turned back into a string ID.
                                    db.cancelNotificaFromID(String.valueOf(v.getTag()));
                                    // The long press is reported as not consumed.
                                    return false;
                                }
                            });

                            tableFinal.addView(rows);
                        }
                    });
                }
            } catch (Exception e) {
                runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        tableFinal.setVisibility(View.VISIBLE);
                    }
                });
            }

            cursor.close();
            // Always returns true, even after an exception.
            return true;
        }
    }
}
