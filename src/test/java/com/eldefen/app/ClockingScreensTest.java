/*
 * Robolectric tests of the screens that read a clocking source: the QR reader in validation and
 * note modes, the NFC badge reader, the camera scanner fed with built preview frames, and the info
 * screen. Terminal codes are made here by encrypting a JSON window with the key PLUtils holds, so
 * their validity depends on the current clock. The QR tests call the reader's listener directly
 * and read the activity it starts through its shadow. The scanner test opens the camera through a
 * fake surface and pushes frames by hand.
 */
package com.eldefen.app;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Activity;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.graphics.Point;
import android.graphics.PointF;
import android.hardware.Camera;
import android.nfc.NfcAdapter;
import android.nfc.Tag;
import android.os.Bundle;
import android.util.Base64;
import android.view.SurfaceHolder;
import android.view.SurfaceView;
import android.widget.TextView;

import cn.pedant.SweetAlert.SweetAlertDialog;

import com.eldefen.app.util.PLUtils;
import com.google.zxing.BarcodeFormat;
import com.google.zxing.common.BitMatrix;
import com.google.zxing.qrcode.QRCodeWriter;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowSurfaceView;

import java.lang.reflect.Field;
import java.text.SimpleDateFormat;
import java.util.Arrays;
import java.util.Date;
import java.util.TimeZone;

import javax.crypto.Cipher;
import javax.crypto.spec.SecretKeySpec;

/** The readers that lead to a clocking or a note (QR, badge, camera), the offline and info screens. */
@RunWith(RobolectricTestRunner.class)
public class ClockingScreensTest {

    /**
     * Fixed time passed as the tmp extra; the tests check it comes back unchanged in the map
     * intent, compared with a delta of 0.
     */
    private static final double FIX_TIME = 1718872200000.0;

    private AppController app;

    @Before
    public void setUp() throws Exception {
        StandIn.registerMario(RuntimeEnvironment.getApplication());
        app = (AppController) RuntimeEnvironment.getApplication();
        // Gives the screens a camera feature and a granted camera permission.
        shadowOf(app.getPackageManager()).setSystemFeature(PackageManager.FEATURE_CAMERA, true);
        shadowOf(app).grantPermissions(Manifest.permission.CAMERA);
    }

    /** A terminal's clocking code: PLUtils' markers around Base64 of its DESede cipher text, with its key. */
    private static String terminalCode(String impianto, long startMinutes, long endMinutes) throws Exception {
        // Minute precision in GMT: with -30 and 30, the window runs from 30 minutes before to 30
        // minutes after the current minute.
        SimpleDateFormat utc = new SimpleDateFormat("yyyy-MM-dd'T'HH:mm");
        utc.setTimeZone(TimeZone.getTimeZone("GMT"));
        long now = System.currentTimeMillis();
        String json = "{\"Impianto\":\"" + impianto + "\",\"StartDate\":\"" + utc.format(new Date(now + startMinutes * 60000))
                + "\",\"EndDate\":\"" + utc.format(new Date(now + endMinutes * 60000)) + "\",\"Terminale\":\"TERM-07\"}";
        // The key is read from PLUtils by reflection each time, so these codes use whatever key
        // the app holds.
        Field pwd = PLUtils.class.getDeclaredField("PWD");
        pwd.setAccessible(true);
        Cipher cipher = Cipher.getInstance("DESede/ECB/PKCS7Padding");
        // The key is the UTF-8 bytes of that string.
        cipher.init(Cipher.ENCRYPT_MODE, new SecretKeySpec(((String) pwd.get(null)).getBytes("UTF-8"), "DESede"));
        // Base64 without line breaks, wrapped in the markers the reader looks for.
        return "<!--" + Base64.encodeToString(cipher.doFinal(json.getBytes("UTF-8")), Base64.NO_WRAP) + "-->";
    }

    /** The QR reader as Home starts it for an online entry. */
    private EldefenDecoderQr startQrReader(boolean validation) {
        // Validation true makes the reader expect a terminal code; false takes any text as the
        // note, as the tests below show.
        Intent intent = new Intent(app, EldefenDecoderQr.class);
        intent.putExtra("validation", validation);
        intent.putExtra("lat", "45.4627");
        intent.putExtra("lng", "9.1856");
        intent.putExtra("tmp", FIX_TIME);
        intent.putExtra("tmb", "E");
        intent.putExtra("note", "typed");
        intent.putExtra("acc", "12.5");
        intent.putExtra("tipo", "ON");
        intent.putExtra("tra", "TRF-77");
        return Robolectric.buildActivity(EldefenDecoderQr.class, intent).setup().get();
    }

    // QRCodeReaderView decodes camera frames with zxing itself and hands the text to its listener;
    // its camera needs a real surface, so the tests below start at that listener.

    @Test
    public void aValidTerminalCodeOpensTheMapOnceWithTheTerminalPositionTimeAndTrip() throws Exception {
        EldefenDecoderQr reader = startQrReader(true);
        String code = terminalCode("or01", -30, 30);
        reader.onQRCodeRead(code, new PointF[0]);
        reader.onQRCodeRead(code, new PointF[0]); // decoding goes on until the screen is gone

        Intent map = shadowOf(reader).getNextStartedActivity();
        assertEquals(Map.class.getName(), map.getComponent().getClassName());
        assertEquals("TERM-07", map.getStringExtra("termcode"));
        assertEquals(FIX_TIME, map.getDoubleExtra("tmp", 0), 0);
        assertEquals("TRF-77", map.getStringExtra("tra"));
        assertEquals("typed", map.getStringExtra("note"));
        // Two reads still start the map only once, and the reader closes itself.
        assertNull(shadowOf(reader).getNextStartedActivity());
        assertTrue(reader.isFinishing());
    }

    @Test
    public void anotherPlantAnExpiredWindowOrNoMarkersAreRefused() throws Exception {
        // Three refusals: another plant with an open window, a window that ended 10 minutes ago
        // (from -60 to -10), and plain text without markers.
        for (String code : new String[]{terminalCode("OR02", -30, 30), terminalCode("OR01", -60, -10), "TERM-07"}) {
            EldefenDecoderQr reader = startQrReader(true);
            reader.onQRCodeRead(code, new PointF[0]);
            SweetAlertDialog dialog = (SweetAlertDialog) ShadowDialog.getLatestDialog();
            // The first argument is the failure message, so a failing case names its code; all
            // three expect the same format error.
            assertEquals(code, app.getString(R.string.infomap_qr_code_formato), dialog.getContentText());
            assertNull(shadowOf(reader).getNextStartedActivity());
            // Closed before the next reader is started.
            dialog.dismiss();
        }
    }

    @Test
    public void theQrNoteModePutsTheScannedTextIntoTheNote() {
        EldefenDecoderQr reader = startQrReader(false);
        // In note mode any text is taken, with no markers or decryption.
        reader.onQRCodeRead("Cantiere Via Padova 14", new PointF[0]);

        Intent map = shadowOf(reader).getNextStartedActivity();
        assertEquals("Cantiere Via Padova 14", map.getStringExtra("note"));
        assertEquals(FIX_TIME, map.getDoubleExtra("tmp", 0), 0);
        // A note read carries no terminal code.
        assertNull(map.getStringExtra("termcode"));
    }

    @Test
    public void aBadgeTagGivesTheFirstSevenDigitsOfItsId() {
        ActivityController<NfcDecoder> controller = Robolectric.buildActivity(NfcDecoder.class).setup();
        // Id bytes 04 A2 3B 52; the expected value reads them with the last byte as the most
        // significant and keeps its first seven decimal digits.
        Tag tag = Tag.createMockTag(new byte[]{0x04, (byte) 0xA2, 0x3B, 0x52}, new int[0], new Bundle[0], 0L);
        // Delivers the tag as a new intent to the screen that is already open.
        controller.newIntent(new Intent(NfcAdapter.ACTION_TECH_DISCOVERED).putExtra(NfcAdapter.EXTRA_TAG, tag));

        NfcDecoder nfc = controller.get();
        assertEquals(Activity.RESULT_OK, shadowOf(nfc).getResultCode());
        assertEquals("1379639", shadowOf(nfc).getResultIntent().getStringExtra("fromQReader")); // 0x523BA204 = 1379639812
        assertTrue(nfc.isFinishing());
    }

    /** A camera preview frame (NV21) with the text as a QR code in its middle. */
    private static byte[] frame(String text, int width, int height) throws Exception {
        // The code side is half the frame height, so it always fits inside the frame.
        BitMatrix code = new QRCodeWriter().encode(text, BarcodeFormat.QR_CODE, height / 2, height / 2);
        // NV21 size: width × height luminance bytes followed by half as many chroma bytes.
        byte[] yuv = new byte[width * height * 3 / 2];
        // 255 makes the luminance plane white; only the first width × height bytes are luminance.
        Arrays.fill(yuv, (byte) 255);
        // Centres the code; a 640×480 frame with a 240-pixel code puts it at left 200 and top 120.
        int left = (width - code.getWidth()) / 2, top = (height - code.getHeight()) / 2;
        for (int y = 0; y < code.getHeight(); y++)
            for (int x = 0; x < code.getWidth(); x++)
                if (code.get(x, y)) yuv[(top + y) * width + left + x] = 0;
        return yuv;
    }

    @Test
    public void theScannerReturnsTheTextOfAQrCodeInAPreviewFrame() throws Exception {
        EldefenDecoder scanner = Robolectric.buildActivity(EldefenDecoder.class).setup().get();
        ShadowSurfaceView.FakeSurfaceHolder holder = shadowOf((SurfaceView) scanner.findViewById(R.id.preview_view)).getFakeSurfaceHolder();
        // The fake holder does not call its callbacks itself, so they are run here to let the
        // scanner start its camera.
        for (SurfaceHolder.Callback callback : holder.getCallbacks()) callback.surfaceCreated(holder);
        Camera camera = scanner.getCameraManager().getCamera();
        Point size = scanner.getCameraManager().getPreviewSize();

        // An all-black frame holds no code, so the scanner must still be open afterwards for the
        // loop below to end.
        shadowOf(camera).invokePreviewCallback(new byte[size.x * size.y * 3 / 2]); // nothing in sight
        byte[] code = frame("OR01|REG|5521", size.x, size.y);
        StandIn.waitFor(() -> { // frames keep coming; the scanner takes the next one after a miss
            // The same frame is pushed until the scanner finishes, since decoding may not succeed
            // on the first frame.
            shadowOf(camera).invokePreviewCallback(code);
            return scanner.isFinishing();
        });

        assertEquals(Activity.RESULT_OK, shadowOf(scanner).getResultCode());
        // The decoded text comes back unchanged under fromQReader.
        assertEquals("OR01|REG|5521", shadowOf(scanner).getResultIntent().getStringExtra("fromQReader"));
    }

    @Test
    public void theInfoScreenShowsTheVersionAndClosesWithoutANote() {
        InfoActivity info = Robolectric.buildActivity(InfoActivity.class).setup().get();

        // The expected text is fixed, so it must change whenever the app's version does.
        assertEquals("Versione 1.40.0 (400)", ((TextView) info.findViewById(R.id.info_version)).getText().toString());
        info.findViewById(R.id.chiudi).performClick();
        assertTrue(info.isFinishing());
        // Closing with chiudi returns RESULT_CANCELED, so the caller gets no note.
        assertEquals(Activity.RESULT_CANCELED, shadowOf(info).getResultCode());
    }
}
