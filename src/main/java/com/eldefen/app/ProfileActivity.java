/*
 * Shows the profile held in ProfiloComplete: name, company, social contacts, avatar, and a set of
 * checkboxes that mirror its permission and clocking settings. onCreate binds all views and calls
 * loadGraphicalContents. That method builds a new ProfiloComplete and copies each setting onto its
 * checkbox, fading out the ones that are off. Pull-to-refresh asks AppController for an updated
 * registry, waits a fixed two seconds and runs loadGraphicalContents again. The back key and the
 * home button both close the screen with a slide-out animation.
 */
package com.eldefen.app;

import android.content.Context;
import android.content.res.Configuration;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.PorterDuff;
import android.graphics.drawable.Drawable;
import android.os.Build;
import android.os.Bundle;
import android.util.Base64;
import android.view.Menu;
import android.view.MenuItem;
import android.view.Window;
import android.widget.CheckBox;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import androidx.appcompat.app.ActionBar;
import androidx.appcompat.app.AppCompatActivity;
import androidx.core.content.ContextCompat;
import androidx.core.widget.NestedScrollView;
import androidx.drawerlayout.widget.DrawerLayout;
import androidx.swiperefreshlayout.widget.SwipeRefreshLayout;

import com.mikhaellopez.circularimageview.CircularImageView;
import com.eldefen.app.classes.ProfiloComplete;
import com.eldefen.app.database.MyDatabase;

public class ProfileActivity extends AppCompatActivity {
    final Context context = this;

    /**
     * Each of these checkboxes shows one ProfiloComplete setting; loadGraphicalContents sets both
     * its checked state and its alpha.
     */
    public CheckBox QrObbCheck;
    public CheckBox IgnoreGeo;
    public CheckBox ApproveRequest;
    public CheckBox StoricoSend;
    public CheckBox CreateRequest;
    public CheckBox StoricoLoc;
    public CheckBox StoricoShow;
    public CheckBox EditNote;
    public CheckBox Logout;
    public CheckBox CheckObbligSelezioneCausale;
    public CheckBox CheckTimbraturaTramiteQrCode;

    /**
     * These two together show ProfiloComplete.Confermata, which is mapped onto both of them at
     * once instead of one setting per checkbox.
     */
    public CheckBox timbVirtCheck;
    public CheckBox richiestaTimbCheck;

    public CheckBox PresentiAssenti;

    public String impianto;
    /**
     * Opened in onCreate with the application context.
     */
    protected MyDatabase db;
    // Nav Drawer strings
    private ListView mDrawerList;
    private DrawerLayout mDrawer;
    public String[] menuItems;
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        // The no-title feature has to be requested before setContentView, which is why it comes
        // first.
        super.requestWindowFeature(Window.FEATURE_NO_TITLE);
        super.onCreate(savedInstanceState);

        // The database is opened with the application context, so it is not bound to this activity
        // instance; onDestroy closes it.
        db = new MyDatabase(this.getApplicationContext());
        db.open();
        setContentView(R.layout.profile_activity);

        getSupportActionBar().setDisplayHomeAsUpEnabled(true);
        getSupportActionBar().setHomeButtonEnabled(true);

        ActionBar bar = getSupportActionBar();
        bar.setDisplayHomeAsUpEnabled(true);
        bar.setDisplayShowTitleEnabled(true);
        bar.setTitle(getResources().getString(R.string.infomap_profilo));

        Drawable drawable;
        // The back arrow is chosen and tinted the same way as on the attendance list screen: the
        // material arrow on API 21 and later, arrowleft below that, coloured with SRC_ATOP.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
            drawable = ContextCompat.getDrawable(this, R.drawable.abc_ic_ab_back_material);
        } else {
            drawable = ContextCompat.getDrawable(this, R.drawable.arrowleft);
        }
        drawable.setColorFilter(ContextCompat.getColor(context, R.color.common_google_signin_btn_text_dark_pressed), PorterDuff.Mode.SRC_ATOP);
        getSupportActionBar().setHomeAsUpIndicator(drawable);

        // Every checkbox has to be bound before loadGraphicalContents runs, because that method
        // writes to each one without a null check.
        richiestaTimbCheck = (CheckBox) findViewById(R.id.richiestatimbratura);
        timbVirtCheck = (CheckBox) findViewById(R.id.timbraturavirtuale);
        IgnoreGeo=(CheckBox)findViewById(R.id.ignoregeo);
        QrObbCheck=(CheckBox)findViewById(R.id.qrobb);
        ApproveRequest=(CheckBox)findViewById(R.id.approverequest);
        CreateRequest=(CheckBox)findViewById(R.id.createrequest);
        PresentiAssenti = (CheckBox) findViewById(R.id.presentiassenti);

        StoricoLoc = (CheckBox) findViewById(R.id.storicolocal);
        StoricoSend = (CheckBox) findViewById(R.id.storicosend);
        StoricoShow= (CheckBox) findViewById(R.id.storicoshow);
        EditNote = (CheckBox) findViewById(R.id.editnote);
        Logout = (CheckBox) findViewById(R.id.logout);
        CheckObbligSelezioneCausale = (CheckBox) findViewById(R.id.obbl_sel_causale);
        CheckTimbraturaTramiteQrCode = (CheckBox) findViewById(R.id.timb_qr_code);

        // The first fill of the screen, made before any refresh has happened.
        loadGraphicalContents();
        final SwipeRefreshLayout swipeContainer = (SwipeRefreshLayout) findViewById(R.id.swipe_container);
        NestedScrollView nestedScrollView = (NestedScrollView) findViewById(R.id.scrollView);


        // Setup refresh listener which triggers new data loading
        swipeContainer.setOnRefreshListener(new SwipeRefreshLayout.OnRefreshListener() {
        @Override
        public void onRefresh() {
            // The update is started with true and is not awaited; after a fixed two seconds the
            // views are refilled from a new ProfiloComplete and the spinner stops, so the screen
            // shows whatever values exist at that moment.
            AppController mController = (AppController)getApplication();
            mController.getAggiornamentoAnagrafica(true);
            new android.os.Handler().postDelayed(
                    new Runnable() {
                        public void run() {
                            loadGraphicalContents();
                            swipeContainer.setRefreshing(false);

                        }
                    }, 2000);
        }
        });
        // Configure the refreshing colors
        swipeContainer.setColorSchemeResources(android.R.color.holo_blue_bright,
                android.R.color.holo_green_light,
                android.R.color.holo_orange_light,
                android.R.color.holo_red_light);

    }
    @Override
    public void onBackPressed(){
        finish();
        overridePendingTransition(R.anim.slide_from_left, R.anim.slide_to_right);
    }

    /**
     * Runs from onCreate and again after each refresh; on every call it looks the TextViews up
     * again and rebuilds ProfiloComplete, so each call shows the values available at that moment.
     */
    void loadGraphicalContents() {
            final ImageView imageView = new ImageView(getApplicationContext());
            imageView.setImageResource(R.drawable.peoplelinkwhite);
            //name and mail
            TextView nome_mail = (TextView) findViewById(R.id.nome_cognome);
            TextView ragione = (TextView) findViewById(R.id.ragionesociale);
            TextView google = (TextView) findViewById(R.id.google);
            TextView skype = (TextView) findViewById(R.id.skype);
            TextView linkedin = (TextView) findViewById(R.id.linkedin);
            TextView facebook = (TextView) findViewById(R.id.facebook);

            // A new ProfiloComplete is constructed from the application context on each call;
            // every view below is set from this one instance.
            ProfiloComplete profiloComplete = new ProfiloComplete(getApplicationContext());

            // Each boolean setting follows the same pattern: on means checked at full opacity
            // (alpha 1), off means unchecked at alpha 0.5, so inactive options look faded.
            if (!profiloComplete.NotaQrCodeObb) {
                QrObbCheck.setChecked(false);
                QrObbCheck.setAlpha(0.5f);
            } else {
                QrObbCheck.setChecked(true);
                QrObbCheck.setAlpha(1f);
            }
            // GeoIgnore is an int: 0 counts as off, and any other value, negative ones included,
            // counts as on.
            if (profiloComplete.GeoIgnore == 0) {
                IgnoreGeo.setChecked(false);
                IgnoreGeo.setAlpha(0.5f);

            } else {
                IgnoreGeo.setChecked(true);
                IgnoreGeo.setAlpha(1f);

            }

            if (!profiloComplete.CanApproveRequest) {
                ApproveRequest.setChecked(false);
                ApproveRequest.setAlpha(0.5f);

            } else {
                ApproveRequest.setChecked(true);
                ApproveRequest.setAlpha(1f);

            }

            if (!profiloComplete.ShowInsertRequest) {
                CreateRequest.setChecked(false);
                CreateRequest.setAlpha(0.5f);

            } else {
                CreateRequest.setChecked(true);
                CreateRequest.setAlpha(1f);

            }

            // The PresentiAssenti setting is shown here in the same way as the other flags.
            if (!profiloComplete.PresentiAssenti) {
                PresentiAssenti.setChecked(false);
                PresentiAssenti.setAlpha(0.5f);
            } else {
                PresentiAssenti.setChecked(true);
                PresentiAssenti.setAlpha(1f);
            }

            if (!profiloComplete.ShowClockings) {
                StoricoShow.setChecked(false);
                StoricoShow.setAlpha(0.5f);

            } else {
                StoricoShow.setChecked(true);
                StoricoShow.setAlpha(1f);
            }

            if (!profiloComplete.ShowLocalClockings) {
                StoricoLoc.setChecked(false);
                StoricoLoc.setAlpha(0.5f);

            } else {
                StoricoLoc.setChecked(true);
                StoricoLoc.setAlpha(1f);
            }

            if (!profiloComplete.SendLocalClockings) {
                StoricoSend.setChecked(false);
                StoricoSend.setAlpha(0.5f);
            } else {
                StoricoSend.setChecked(true);
                StoricoSend.setAlpha(1f);
            }

            // Both AllowUpdateNoteAtConfirm and PermettiLogout below use the same
            // checked-and-opaque versus unchecked-and-faded mapping.
            if(!profiloComplete.AllowUpdateNoteAtConfirm) {
                EditNote.setChecked(false);
                EditNote.setAlpha(0.5f);
            } else {
                EditNote.setChecked(true);
                EditNote.setAlpha(1f);
            }

            if(!profiloComplete.PermettiLogout) {
                Logout.setChecked(false);
                Logout.setAlpha(0.5f);
            } else {
                Logout.setChecked(true);
                Logout.setAlpha(1f);
            }

            if (!profiloComplete.ObbligSelezioneCausale) {
                CheckObbligSelezioneCausale.setChecked(false);
                CheckObbligSelezioneCausale.setAlpha(0.5f);
            } else {
                CheckObbligSelezioneCausale.setChecked(true);
                CheckObbligSelezioneCausale.setAlpha(1f);
            }

            if (!profiloComplete.TimbraturaTramiteQrCode) {
                CheckTimbraturaTramiteQrCode.setChecked(false);
                CheckTimbraturaTramiteQrCode.setAlpha(0.5f);
            } else {
                CheckTimbraturaTramiteQrCode.setChecked(true);
                CheckTimbraturaTramiteQrCode.setAlpha(1f);
            }

            // Confermata drives both clocking checkboxes: 0 checks only the request box, 1 only
            // the virtual-clocking box, 2 both and -2 neither; any other value leaves both as they
            // were, which on the first call is the layout's initial state.
            if (profiloComplete.Confermata == 0) {
                richiestaTimbCheck.setChecked(true);
                richiestaTimbCheck.setAlpha(1f);
                timbVirtCheck.setChecked(false);
                timbVirtCheck.setAlpha(0.5f);
            } else if (profiloComplete.Confermata == 1) {
                richiestaTimbCheck.setChecked(false);
                richiestaTimbCheck.setAlpha(0.5f);
                timbVirtCheck.setChecked(true);
                timbVirtCheck.setAlpha(1f);
            } else if (profiloComplete.Confermata == 2) {
                richiestaTimbCheck.setChecked(true);
                richiestaTimbCheck.setAlpha(1f);
                timbVirtCheck.setChecked(true);
                timbVirtCheck.setAlpha(1f);
            } else if (profiloComplete.Confermata == -2) {
                richiestaTimbCheck.setChecked(false);
                richiestaTimbCheck.setAlpha(0.5f);
                timbVirtCheck.setChecked(false);
                timbVirtCheck.setAlpha(0.5f);
            }

            String nome = profiloComplete.Nome;
            String cognome = profiloComplete.Cognome;
            String rag_sociale = profiloComplete.RagioneSociale;
            String skype_var = profiloComplete.Skype;
            String linkedin_var = profiloComplete.Linkedin;
            String google_var = profiloComplete.GooglePlus;
            String facebook_var = profiloComplete.Facebook;
            // Name and surname are joined with a single space into one line.
            nome_mail.setText(nome + " " + cognome);
            ragione.setText(rag_sociale);
            // Each social field is written only when it is non-empty, so an empty value leaves the
            // TextView with the text it already had: the layout's text on the first load, or the
            // previous value after a refresh.
            if (!skype_var.isEmpty()) {
                skype.setText(skype_var);
            }
            if (!linkedin_var.isEmpty()) {
                linkedin.setText(linkedin_var);
            }
            if (!google_var.isEmpty()) {
                google.setText(google_var);
            }
            if (!facebook_var.isEmpty()) {
                facebook.setText(facebook_var);
            }
            CircularImageView circular = (CircularImageView) findViewById(R.id.roundedImage);
            // Avatar holds the image as Base64 text, which is decoded to bytes and then to a
            // Bitmap; a null or empty Avatar falls back to the bundled user drawable.
            if (profiloComplete.Avatar != null && !profiloComplete.Avatar.isEmpty()) {
                byte[] decodedString = Base64.decode(profiloComplete.Avatar, Base64.DEFAULT);
                Bitmap decodedByte = BitmapFactory.decodeByteArray(decodedString, 0, decodedString.length);
                circular.setImageBitmap(decodedByte);
            } else {
                circular.setImageDrawable(getResources().getDrawable(R.drawable.user));
            }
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
        public boolean onCreateOptionsMenu(final Menu menu) {
            return super.onCreateOptionsMenu(menu);
        }

        @Override
        public boolean onOptionsItemSelected(MenuItem item) {
            // The home button closes the screen with the same animation as the back key, then the
            // item still goes to the superclass.
            int id = item.getItemId();

            //	noinspection SimplifiableIfStatement
            if (id == android.R.id.home) {
                finish();
                overridePendingTransition(R.anim.slide_from_left, R.anim.slide_to_right);
            }

            return super.onOptionsItemSelected(item);
        }

        @Override
        protected void onDestroy() {
            db.close();
            super.onDestroy();
        }

    }
