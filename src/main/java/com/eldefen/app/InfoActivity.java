/*
 * The information screen of the drawer: the app's name and the version it was built as. Home
 * starts it for request code 1; it ends without a result, so Home's note stays as it is.
 */
package com.eldefen.app;

import android.graphics.PorterDuff;
import android.graphics.drawable.Drawable;
import android.os.Bundle;
import android.view.MenuItem;
import android.view.View;
import android.widget.Button;
import android.widget.TextView;

import androidx.appcompat.app.ActionBar;
import androidx.appcompat.app.AppCompatActivity;
import androidx.core.content.ContextCompat;

/**
 * Holds no state: it fills two labels and closes either on the close button or on Up, both with
 * the same slide-out transition.
 */
public class InfoActivity extends AppCompatActivity {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_info);
        ActionBar ab = getSupportActionBar();
        ab.setDisplayHomeAsUpEnabled(true);
        ab.setDisplayShowTitleEnabled(true);
        ab.setTitle(getResources().getString(R.string.infomap_info));
        // SRC_ATOP tints only the opaque pixels of the back arrow, so its shape is kept.
        Drawable upArrow = ContextCompat.getDrawable(this, R.drawable.abc_ic_ab_back_material);
        upArrow.setColorFilter(ContextCompat.getColor(this, R.color.common_google_signin_btn_text_dark_pressed), PorterDuff.Mode.SRC_ATOP);
        ab.setHomeAsUpIndicator(upArrow);

        ((TextView) findViewById(R.id.info_app)).setText(getResources().getString(R.string.app_name));
        ((TextView) findViewById(R.id.info_version)).setText(getResources().getString(R.string.infomap_versione,
                BuildConfig.VERSION_NAME, BuildConfig.VERSION_CODE));
        // Closing sets no result, so the caller sees RESULT_CANCELED whichever way the screen is
        // left.
        Button chiudi = (Button) findViewById(R.id.chiudi);
        chiudi.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                finish();
                overridePendingTransition(R.anim.slide_from_left, R.anim.slide_to_right);
            }
        });
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        // Only Up is handled here; every item, Up included, is still passed to the superclass.
        if (item.getItemId() == android.R.id.home) {
            finish();
            overridePendingTransition(R.anim.slide_from_left, R.anim.slide_to_right);
        }
        return super.onOptionsItemSelected(item);
    }
}
