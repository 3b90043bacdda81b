/*
 * Waits for an NFC tag while the screen is in the foreground and returns the value read from it to
 * the calling activity. onResume rebuilds the adapter, pending intent, filters and tech list and
 * turns on foreground dispatch, and onPause turns it off, so tags are caught only while the screen
 * is visible. A tag comes back to this same instance through onNewIntent, which passes it to
 * resolveIntent. That method reads it with Mifare.readTag and finishes with RESULT_OK and the text
 * under the extra "fromQReader".
 */
package com.eldefen.app;

import android.app.PendingIntent;
import android.content.Intent;
import android.content.IntentFilter;
import android.graphics.PorterDuff;
import android.graphics.drawable.Drawable;
import android.nfc.NfcAdapter;
import android.nfc.tech.NfcA;
import android.os.Build;
import android.os.Bundle;
import android.util.Log;
import android.view.Menu;
import android.view.MenuItem;

import androidx.appcompat.app.ActionBar;
import androidx.appcompat.app.AppCompatActivity;
import androidx.core.content.ContextCompat;

public class NfcDecoder extends AppCompatActivity {
    /**
     * Null on devices without NFC; both dispatch calls check for this.
     */
    public NfcAdapter mAdapter;
    public PendingIntent mPendingIntent;
    public IntentFilter[] mFilters;
    public String[][] mTechLists;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.nfc_activity);

        getSupportActionBar().setDisplayHomeAsUpEnabled(true);
        getSupportActionBar().setHomeButtonEnabled(true);

        ActionBar actionBar = getSupportActionBar();

        actionBar.setDisplayHomeAsUpEnabled(true);
        actionBar.setDisplayShowTitleEnabled(true);
        actionBar.setTitle("NFC");

        Drawable upArrow = null;
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP)
            upArrow = ContextCompat.getDrawable(this, R.drawable.abc_ic_ab_back_material);
        else
            upArrow = ContextCompat.getDrawable(this, R.drawable.arrowleft);

        upArrow.setColorFilter(ContextCompat.getColor(this, R.color.common_google_signin_btn_text_dark_pressed), PorterDuff.Mode.SRC_ATOP);
        getSupportActionBar().setHomeAsUpIndicator(upArrow);

        initNFCService();
    }

    public void initNFCService() {
        try {
            mAdapter = NfcAdapter.getDefaultAdapter(this);
            // The pending intent relaunches this class with SINGLE_TOP, so a tag reaches the
            // running instance through onNewIntent instead of starting a new one.
            mPendingIntent = PendingIntent.getActivity(this, 0, new Intent(this, getClass()).addFlags(Intent.FLAG_ACTIVITY_SINGLE_TOP), 0);
            mFilters = new IntentFilter[]{new IntentFilter(NfcAdapter.ACTION_NDEF_DISCOVERED),};
            // Dispatch matches NDEF-discovered intents and tags that expose the NfcA technology.
            mTechLists = new String[][]{new String[]{NfcA.class.getName()}};
        } catch (Exception e) {
            // Failures are only logged; the fields may stay unset, and the null check in onResume
            // then skips dispatch.
            Log.i("INFOSMART:", "onCreate " + e.getMessage());
        }
    }

    /**
     * Any read failure propagates to onNewIntent, which logs it and keeps the screen open for
     * another tap.
     */
    public void resolveIntent(Intent intent) throws Exception {
        String myTag = Mifare.readTag(intent, 3, 0, 7);
        Log.v("P@Time tessera trovata: ", myTag);

        Intent returnIntent = new Intent();
        returnIntent.putExtra("fromQReader", myTag);
        // The caller gets the tag text as the result and this screen closes at once.
        setResult(RESULT_OK, returnIntent);
        finish();
    }

    @Override
    public void onNewIntent(Intent intent) {
        try {
            Log.i("INFOSMART: ", "onNewIntent");
            // setIntent makes getIntent return the latest tag intent instead of the one that first
            // launched the screen.
            setIntent(intent);
            resolveIntent(intent);
        } catch (Exception e) {
            Log.i("INFOSMART: ", "Exception onNewIntent " + e.getMessage());
        }
    }

    @Override
    public void onPause() {
        super.onPause();
        // Foreground dispatch must be turned off before the activity leaves the foreground, so
        // this runs in onPause.
        if (mAdapter != null)
            mAdapter.disableForegroundDispatch(this);
    }

    @Override
    public void onResume() {
        super.onResume();
        initNFCService();
        if (mAdapter != null)
            mAdapter.enableForegroundDispatch(this, mPendingIntent, mFilters, mTechLists);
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
}
