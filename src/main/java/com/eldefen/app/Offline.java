/*
 * Shows a full-screen notice for a clock entry or exit made while offline, using the "tmb" extra
 * to choose the icon and label and stamping the current hour and minute. A red notice stays
 * visible only when the device reports no active network. The close button ends the activity with
 * a slide transition.
 */
package com.eldefen.app;

import android.content.Context;
import android.graphics.Typeface;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.os.Bundle;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.appcompat.app.AppCompatActivity;

import com.eldefen.app.database.MyDatabase;

import java.util.Calendar;

public class Offline extends AppCompatActivity
{
    protected void onCreate(Bundle savedInstanceState)
    {
        super.onCreate(savedInstanceState);
        // Title and fullscreen flags are set before setContentView, since window features must be
        // requested before content is added.
        requestWindowFeature(Window.FEATURE_NO_TITLE);
        getWindow().setFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN, WindowManager.LayoutParams.FLAG_FULLSCREEN);
        setContentView(R.layout.activity_offline);
        Bundle b = getIntent().getExtras();
        String tmb = b.getString("tmb");
        Button chiudi = (Button) findViewById(R.id.chiudi);
        chiudi.setOnClickListener(new View.OnClickListener()
        {
            public void onClick(View v)
            {
                MyDatabase db = new MyDatabase(getApplicationContext());
                finish();
                overridePendingTransition(R.anim.slide_from_left, R.anim.slide_to_right);

            }
        });
        Calendar calendar = Calendar.getInstance();
        TextView timbraturaText = findViewById(R.id.timbraturaText);
        ImageView timbraturaImg = findViewById(R.id.timbraturaImg);
        int year = calendar.get(Calendar.YEAR);
        int month = calendar.get(Calendar.MONTH);
        int day = calendar.get(Calendar.DAY_OF_MONTH);
        int hour = calendar.get(Calendar.HOUR_OF_DAY);
        int min = calendar.get(Calendar.MINUTE);
        int sec = calendar.get(Calendar.SECOND);
        // Any value other than "E", ignoring case, takes the exit branch.
        if(tmb.equalsIgnoreCase("E"))
        {
            timbraturaImg.setImageResource(R.drawable.entrata_dialog_bis);
            // Hours and minutes are zero-padded by hand, so 9 hours and 5 minutes show as "09:05"
            // after the entry label.
            timbraturaText.setText(getResources().getText(R.string.infomap_entrata) + ": " + (hour < 10 ? "0" : "") + hour + ":" + (min < 10 ? "0" : "") + min);

        }
        else
        {
            timbraturaImg.setImageResource(R.drawable.uscita_dialog_bis);
            timbraturaText.setText(getResources().getText(R.string.infomap_uscita) + ": " + (hour < 10 ? "0" : "") + hour + ":" + (min < 10 ? "0" : "") + min);
        }
        ConnectivityManager cm = (ConnectivityManager) getSystemService(Context.CONNECTIVITY_SERVICE);
        NetworkInfo activeNetwork = cm.getActiveNetworkInfo();
        // Any non-null active network counts as connected here, and its connection state is not
        // checked, so the red notice is hidden as soon as a network is reported.
        boolean isConnected = activeNetwork != null;
        if(isConnected)
        {
            TextView textViewRed = findViewById(R.id.textViewRed);
            // Alpha zero hides the text but keeps its space in the layout.
            textViewRed.setAlpha(0.0f);
        }

        Typeface roboto = Typeface.createFromAsset(getAssets(), "fonts/RobotoSlab-Regular.ttf");
        timbraturaText.setTypeface(roboto);
        chiudi.setTypeface(roboto);
        TextView textView2 = findViewById(R.id.textView2);
        textView2.setTypeface(roboto);
    }
}
