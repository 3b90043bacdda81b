/*
 * Scans a QR code with the camera and, on a successful read, forwards the location, clock type,
 * note and other extras from the caller to the Map activity. When the "validation" extra is true,
 * the scanned text must pass a format check and decode into JSON whose plant value matches the
 * configured one. The current time must also fall inside a window around the code's start and end
 * dates, and the terminal code it carries is then passed on as "termcode". Without validation, the
 * raw text replaces the note. Camera setup runs in onCreate if permission is already held, and
 * otherwise after the permission result callback.
 */
package com.eldefen.app;

import android.Manifest;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.graphics.PointF;
import android.graphics.PorterDuff;
import android.graphics.drawable.Drawable;
import android.os.Build;
import android.os.Bundle;
import android.view.Menu;
import android.view.MenuItem;

import androidx.appcompat.app.ActionBar;
import androidx.appcompat.app.AppCompatActivity;
import androidx.core.app.ActivityCompat;
import androidx.core.content.ContextCompat;

import cn.pedant.SweetAlert.SweetAlertDialog;

import com.dlazaro66.qrcodereaderview.QRCodeReaderView;
import com.google.gson.Gson;
import com.google.gson.GsonBuilder;
import com.eldefen.app.api.ConfigurationAPI;
import com.eldefen.app.classes.QrCodeString;
import com.eldefen.app.util.PLUtils;

public class EldefenDecoderQr extends AppCompatActivity implements QRCodeReaderView.OnQRCodeReadListener
{
    /**
     * These extras are copied from the launching intent in onCreate and sent on to Map. lat and
     * lng go through String.valueOf, so a missing value becomes the text "null".
     */
    public String latFromHome;
    public String lngFromHome;
    public String noteFromHome;
    public String tmbFromHome;
    public String accFromHome;
    public String tipoFromHome;
    public double tmpFromHome;
    public String trasfertaFromHome;
    public boolean validation;

    private QRCodeReaderView qrCodeReaderView;
    /**
     * Set while an error dialog is open, and for good once Map is opened. Each dialog's dismiss
     * listener clears it, which lets scanning resume.
     */
    private boolean readerBlock = false;

    @Override
    public void onCreate(Bundle savedInstanceState)
    {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.peoplelinkdecoder);

        Bundle b = getIntent().getExtras();
        latFromHome = b.getString("lat");
        lngFromHome = b.getString("lng");
        tmbFromHome = b.getString("tmb");
        noteFromHome = b.getString("note");
        accFromHome = b.getString("acc");
        tipoFromHome = b.getString("tipo");
        tmpFromHome = b.getDouble("tmp");
        trasfertaFromHome = b.getString("tra");
        // getBoolean yields false when the key is absent, so callers that omit it get the
        // unvalidated path.
        validation = b.getBoolean("validation");
        getSupportActionBar().setDisplayHomeAsUpEnabled(true);
        getSupportActionBar().setHomeButtonEnabled(true);

        ActionBar ab = getSupportActionBar();
        ab.setDisplayHomeAsUpEnabled(true);
        ab.setDisplayShowTitleEnabled(true);
        ab.setTitle(getResources().getString(R.string.infomap_qrcode_reader));

        Drawable upArrow;
        if (android.os.Build.VERSION.SDK_INT >= android.os.Build.VERSION_CODES.LOLLIPOP)
            upArrow = ContextCompat.getDrawable(this, R.drawable.abc_ic_ab_back_material);
        else
            upArrow = ContextCompat.getDrawable(this, R.drawable.arrowleft);
        // Tints the back arrow. The platform back drawable is used from Lollipop on, and a bundled
        // arrow before that.
        upArrow.setColorFilter(ContextCompat.getColor(this, R.color.common_google_signin_btn_text_dark_pressed), PorterDuff.Mode.SRC_ATOP);
        getSupportActionBar().setHomeAsUpIndicator(upArrow);

        int hasCameraPermission = ContextCompat.checkSelfPermission(this, Manifest.permission.CAMERA);
        // The reader is configured here only when permission is already granted. Otherwise setup
        // waits for onRequestPermissionsResult with the same request code 54321.
        if(hasCameraPermission != PackageManager.PERMISSION_GRANTED)
        {
            ActivityCompat.requestPermissions(this, new String[]{Manifest.permission.CAMERA}, 54321);
        }
        else
        {
            qrCodeReaderView = (QRCodeReaderView) findViewById(R.id.qrdecoderview);
            qrCodeReaderView.setOnQRCodeReadListener(this);
            qrCodeReaderView.setQRDecodingEnabled(true);
            // Autofocus is triggered every 2000 ms.
            qrCodeReaderView.setAutofocusInterval(2000L);
            qrCodeReaderView.setTorchEnabled(true);
            qrCodeReaderView.setFrontCamera();
            qrCodeReaderView.setBackCamera();
        }
    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu)
    {

        return super.onCreateOptionsMenu(menu);
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item)
    {
        switch (item.getItemId())
        {
            // The action-bar back arrow closes the scanner with the same slide animation as the
            // other exit paths.
            case android.R.id.home:
                finish();
                overridePendingTransition(R.anim.slide_from_left, R.anim.slide_to_right);
                break;
        }
        return super.onOptionsItemSelected(item);
    }

    @Override
    public void onQRCodeRead(String text, PointF[] points)
    {
        // Decoding runs continuously, so this callback can fire many times for one code. The flag
        // stops a second dialog while a dialog is shown, and a second Map launch once Map opens.
        if (!readerBlock)
        {
            if (validation)
            {
                if (!PLUtils.validateQRCode(text))
                {
                    readerBlock = true;
                    // All three rejection cases show the same format-error warning, so the user
                    // cannot tell which check failed.
                    SweetAlertDialog dialog = new SweetAlertDialog(this, SweetAlertDialog.WARNING_TYPE).setTitleText(getResources().getString(R.string.infomap_error_title)).setContentText(String.valueOf(getResources().getText(R.string.infomap_qr_code_formato)));
                    dialog.setOnDismissListener(new DialogInterface.OnDismissListener()
                    {
                        @Override
                        public void onDismiss(DialogInterface dialog)
                        {
                            readerBlock = false;
                        }
                    });
                    dialog.show();
                    return;
                }

                // Only text that passed validateQRCode reaches this point, where it is decoded and
                // parsed with Gson into QrCodeString.
                String decodedText = PLUtils.decodeQRCode(text);
                Gson gson = new GsonBuilder().create();
                QrCodeString jsonData = gson.fromJson(decodedText, QrCodeString.class);


                // Codes issued for another plant are rejected by a case-insensitive match against
                // impianto from ConfigurationAPI.
                if(!jsonData.getImpianto().equalsIgnoreCase(ConfigurationAPI.getInstance(getApplicationContext()).impianto))
                {
                    readerBlock = true;
                    SweetAlertDialog dialog = new SweetAlertDialog(this, SweetAlertDialog.WARNING_TYPE).setTitleText(getResources().getString(R.string.infomap_error_title)).setContentText(String.valueOf(getResources().getText(R.string.infomap_qr_code_formato)));
                    dialog.setOnDismissListener(new DialogInterface.OnDismissListener()
                    {
                        @Override
                        public void onDismiss(DialogInterface dialog)
                        {
                            readerBlock = false;
                        }
                    });
                    dialog.show();
                    return;
                }

                //Utc Time Now
                String utcTimeNow = PLUtils.getUtcTimeNow();
                String utcTimeNowCheck = PLUtils.getUtcTimeNow();
                // Without a start date, the lower bound falls back to the current time read just
                // above, so only the end bound can fail. The end date has no such fallback.
                String utcTimeMinusFiveMinStart;
                //If start time valid
                if(jsonData.getStartDate()!= null)
                {
                    //Utc Time Start Date minus 5 min
                   utcTimeMinusFiveMinStart  = PLUtils.getUtcTimeMinusFiveMin(jsonData.getStartDate());
                }
                else
                {
                    utcTimeMinusFiveMinStart = utcTimeNow;
                }
                //Utc Time End Date plus 5 min
                String utcTimePlusFiveMinEnd = PLUtils.getUtcTimePlusFiveMin(jsonData.getEndDate());

                //Check if Utc Time now is between start date minus 5 min and end timestamp plus 5 min
                if(Long.parseLong(utcTimeMinusFiveMinStart) > Long.parseLong(utcTimeNowCheck) || Long.parseLong(utcTimeNowCheck) > Long.parseLong(utcTimePlusFiveMinEnd))
                {
                    readerBlock = true;
                    SweetAlertDialog dialog = new SweetAlertDialog(this, SweetAlertDialog.WARNING_TYPE).setTitleText(getResources().getString(R.string.infomap_error_title)).setContentText(String.valueOf(getResources().getText(R.string.infomap_qr_code_formato)));
                    dialog.setOnDismissListener(new DialogInterface.OnDismissListener()
                    {
                        @Override
                        public void onDismiss(DialogInterface dialog)
                        {
                            readerBlock = false;
                        }
                    });
                    dialog.show();
                    return;
                }

                Intent intent_map = new Intent(getApplicationContext(), Map.class);
                Bundle bundle = new Bundle();
                bundle.putString("lat", String.valueOf(latFromHome));
                bundle.putString("lng", String.valueOf(lngFromHome));
                bundle.putString("tmb", tmbFromHome);
                bundle.putString("note", noteFromHome);
                bundle.putString("acc", accFromHome);
                bundle.putString("tipo", tipoFromHome);
                bundle.putDouble("tmp", tmpFromHome);
                bundle.putString("tra", trasfertaFromHome);
                // A code with no terminal closes the scanner without opening Map, so the clock
                // action is dropped without a message.
                String idTerminale = jsonData.getTerminale();
                try
                {
                    if(idTerminale != null && !idTerminale.isEmpty())
                    {
                        // termcode is added only here. The unvalidated path never sets it.
                        bundle.putString("termcode", idTerminale);
                        intent_map.putExtras(bundle);
                        readerBlock = true;
                        startActivity(intent_map);
                        finish();
                    }
                    else
                    {
                        finish();
                        overridePendingTransition(R.anim.slide_from_left, R.anim.slide_to_right);
                    }
                }
                catch (Exception ex)
                {
                    ex.printStackTrace();
                }
            }
            else
            {
                Intent intent_map = new Intent(getApplicationContext(), Map.class);
                Bundle bundle = new Bundle();
                bundle.putString("lat", String.valueOf(latFromHome));
                bundle.putString("lng", String.valueOf(lngFromHome));
                bundle.putString("tmb", tmbFromHome);
                bundle.putString("note", noteFromHome);
                bundle.putString("acc", accFromHome);
                bundle.putString("tipo", tipoFromHome);
                bundle.putDouble("tmp", tmpFromHome);
                bundle.putString("tra", trasfertaFromHome);
                try
                {
                    if(text != null && !text.isEmpty())
                    {
                        // Overwrites the note received from the caller with the scanned text, so a
                        // typed note does not reach Map in this mode.
                        bundle.putString("note", text);
                        intent_map.putExtras(bundle);
                        readerBlock = true;
                        startActivity(intent_map);
                        finish();
                    }
                    else
                    {
                        finish();
                        overridePendingTransition(R.anim.slide_from_left, R.anim.slide_to_right);
                    }
                }
                catch (Exception ex)
                {
                    ex.printStackTrace();
                }
            }
        }
   }

    @Override
    public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults)
    {
        // Only request code 54321 is handled. If permission is denied, the reader is never
        // configured.
        switch (requestCode)
        {
            case 54321:
                //permission granted
                if (grantResults.length > 0 && grantResults[0] == PackageManager.PERMISSION_GRANTED)
                {
                    qrCodeReaderView = (QRCodeReaderView) findViewById(R.id.qrdecoderview);
                    qrCodeReaderView.setOnQRCodeReadListener(this);
                    qrCodeReaderView.setQRDecodingEnabled(true);
                    qrCodeReaderView.setAutofocusInterval(2000L);
                    qrCodeReaderView.setTorchEnabled(true);
                    qrCodeReaderView.setFrontCamera();
                    qrCodeReaderView.setBackCamera();
                }
                break;
        }
    }
}
