/*
 * Acts as a launch gate. It opens the local database, adds any missing columns, seeds first-time
 * authorization and registry data when ConfigurationAPI's Refresh returns 1, and starts a
 * background token request. After two chained one-second timers, it reads the registration state
 * from ConfigurationAPI. It then opens the first or second registration screen or the home screen,
 * forwarding the notification and trip extras.
 */
package com.eldefen.app;

import android.content.Intent;
import android.os.Bundle;
import android.os.CountDownTimer;
import android.widget.EditText;
import android.widget.Toast;

import androidx.appcompat.app.AppCompatActivity;

import com.eldefen.app.api.ConfigurationAPI;
import com.eldefen.app.database.MyDatabase;
import com.eldefen.peopleauth.Token;

public class PreActivity extends AppCompatActivity
{
    public EditText email;
    private MyDatabase db;
    public EditText codice;
    public String impianto;
    public boolean DEBUG = false;
    public boolean check = false;
    CountDownTimer timerPostConnessione;
    CountDownTimer timerPostConnessioneTemp;
    public int notif = 0;
    String trasferta = null;



    @Override
    protected void onCreate(Bundle savedInstanceState)
    {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_pre);


        Bundle extras = getIntent().getExtras();
        // With no extras the call throws and the exception is swallowed, leaving notif at 0. A
        // missing key also yields 0.
        try{notif = extras.getInt("notif");}catch (Exception e){}

        Bundle b = getIntent().getExtras();
        ((AppController) this.getApplication()).setRetrievedRichieste(null);
        // The app-wide retrieved requests are cleared on every launch, before any routing.
        if (b != null) trasferta = b.getString("id_trasferta");

        db = new MyDatabase(getApplicationContext());
        db.open();
        db.updateDBWithMissingColumns();

        // Refresh is called twice, once inside the test and once after it. Only the first result
        // decides whether the tables are seeded.
        if (ConfigurationAPI.getInstance(getApplicationContext()).Refresh() == 1)
        {
            db.populateFirstTimeAutorizzazione();
            db.populateFirstTimeAnagrafica();
        }
        ConfigurationAPI.getInstance(getApplicationContext()).Refresh();
        db.close();
        // This timer only delays the start of the routing timer by one second, so routing happens
        // about two seconds after creation.
        timerPostConnessioneTemp = new CountDownTimer(1000, 1000)
        {
            @Override
            public void onTick(long millisUntilFinished)
            {

            }

            public void onFinish()
            {
                InitTimerChangeContext();
            }
        }.start();

        new Thread(new Runnable()
        {
            public void run()
            {
                try
                {
                    // The token is fetched off the main thread and failures are only logged, so
                    // routing proceeds whether or not it succeeded.
                    Token.getInstance().GetToken();
                }
                catch (Exception e)
                {
                    e.printStackTrace();
                }
            }
        }).start();

    }

    @Override
    protected void onResume()
    {
        super.onResume();
        // onResume runs right after onCreate, when the timer already exists. The null check
        // therefore creates a new timer only after onPause has cleared it.
        if (timerPostConnessioneTemp == null) timerPostConnessioneTemp = new CountDownTimer(1000, 1000)
        {
            @Override
            public void onTick(long millisUntilFinished)
            {

            }

            public void onFinish()
            {
                InitTimerChangeContext();
            }
        }.start();
    }

    @Override
    protected void onPause()
    {
        super.onPause();
        // Cancelling and nulling here is what lets onResume restart the delay when the user comes
        // back; a routing timer already running is cancelled too, since that delay starts it again.
        timerPostConnessioneTemp.cancel();
        timerPostConnessioneTemp = null;
        if (timerPostConnessione != null) timerPostConnessione.cancel();
    }

    public void InitTimerChangeContext()
    {
        timerPostConnessione = new CountDownTimer(1000, 1000)
        {
            public void onTick(long millisUntilFinished)
            {

            }

            public void onFinish()
            {
                // A confermata of -1 sends the user to registration. A richiesta of 0 leads to the
                // first step, and any other value leads to the second.
                if (ConfigurationAPI.getInstance(getApplicationContext()).confermata == -1)
                {
                    if (ConfigurationAPI.getInstance(getApplicationContext()).richiesta == 0)
                    {
                        // finish is called before startActivity on every branch, so this gate
                        // never stays in the back stack.
                        finish();
                        Intent i = new Intent(getApplicationContext(), FirstRegistrationActivity.class);
                        startActivity(i);
                    }
                    else
                    {
                        finish();
                        Intent i = new Intent(getApplicationContext(), SecondRegistrationActivity.class);
                        startActivity(i);
                    }
                }
                else
                {
                    finish();
                    Intent i = new Intent(getApplicationContext(), HomeActivityAll.class);
                    if (notif==1)i.putExtra("notif", 1);
                    if (trasferta != null) i.putExtra("id_trasferta", trasferta);
                    startActivity(i);
                }
            }
        }.start();

    }

    public void showToast(final String toast)
    {
        // Posts to the UI thread, so this method can be called from background work.
        runOnUiThread(new Runnable()
        {
            public void run()
            {
                Toast.makeText(PreActivity.this, toast, Toast.LENGTH_SHORT).show();
            }
        });
    }
}
