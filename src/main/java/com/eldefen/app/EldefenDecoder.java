/*
 * The camera QR scanner. Preview frames go one at a time to a decoding thread, which reads them
 * with zxing in the formats that data/Preferences enables; the first code read ends the screen
 * with RESULT_OK and its text under "fromQReader". Callers check the camera permission first.
 */
package com.eldefen.app;

import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.PorterDuff;
import android.graphics.drawable.Drawable;
import android.os.Bundle;
import android.os.Handler;
import android.os.HandlerThread;
import android.os.Looper;
import android.os.Message;
import android.util.Log;
import android.view.MenuItem;
import android.view.SurfaceHolder;
import android.view.SurfaceView;
import android.view.WindowManager;

import androidx.appcompat.app.ActionBar;
import androidx.appcompat.app.AppCompatActivity;
import androidx.core.content.ContextCompat;

import com.google.zxing.BarcodeFormat;
import com.google.zxing.BinaryBitmap;
import com.google.zxing.DecodeHintType;
import com.google.zxing.MultiFormatReader;
import com.google.zxing.PlanarYUVLuminanceSource;
import com.google.zxing.ReaderException;
import com.google.zxing.Result;
import com.google.zxing.common.HybridBinarizer;
import com.eldefen.app.camera.CameraManager;
import com.eldefen.app.data.Preferences;

import java.io.IOException;
import java.util.EnumMap;
import java.util.EnumSet;
import java.util.Map;

/**
 * The activity is its own surface callback and owns two handlers: the main-thread one that
 * receives decode outcomes, and the decode one, built anew in each onResume on a fresh
 * HandlerThread, that receives frames.
 */
public class EldefenDecoder extends AppCompatActivity implements IDecoderActivity, SurfaceHolder.Callback {
    private static final String TAG = "EldefenDecoder";
    /**
     * DECODE goes to the decode thread with frame bytes, and DECODE_SUCCEEDED and DECODE_FAILED
     * come back to the main handler, so the values only have to differ within each handler.
     */
    private static final int DECODE = 1;
    private static final int DECODE_SUCCEEDED = 2;
    private static final int DECODE_FAILED = 3;

    private CameraManager cameraManager;
    private ViewfinderView viewfinderView;
    /**
     * Set in surfaceCreated and cleared in surfaceDestroyed. It lets onResume open the camera at
     * once when the surface survived a pause, instead of waiting for a callback that will not
     * come.
     */
    private boolean hasSurface;
    private HandlerThread decodeThread;
    private Handler decodeHandler;
    /**
     * Used only from decode on the decode thread; its hints are set again on every resume.
     */
    private final MultiFormatReader reader = new MultiFormatReader();

    /** On the main thread: a read ends the screen, a miss asks for the next frame. */
    private final Handler handler = new Handler(Looper.getMainLooper()) {
        @Override
        public void handleMessage(Message msg) {
            if (msg.what == DECODE_SUCCEEDED) {
                Object[] read = (Object[]) msg.obj;
                // obj is the two-element array built in decode: the zxing result first, then the
                // thumbnail.
                handleDecode((Result) read[0], (Bitmap) read[1]);
            } else if (msg.what == DECODE_FAILED && decodeHandler != null) {
                // Each request arms a single one-shot callback, so the frame, decode and reply
                // loop keeps going only while misses keep coming back; nulling decodeHandler in
                // onPause is what ends it.
                cameraManager.requestPreviewFrame(decodeHandler, DECODE);
            }
        }
    };

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Keeps the display from dimming while the user holds a code in front of the camera.
        getWindow().addFlags(WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON);
        setContentView(R.layout.eldefendecoder);
        ActionBar ab = getSupportActionBar();
        ab.setDisplayHomeAsUpEnabled(true);
        ab.setDisplayShowTitleEnabled(true);
        ab.setTitle(getResources().getString(R.string.infomap_qrcode_reader));
        Drawable upArrow = ContextCompat.getDrawable(this, R.drawable.abc_ic_ab_back_material);
        upArrow.setColorFilter(ContextCompat.getColor(this, R.color.common_google_signin_btn_text_dark_pressed), PorterDuff.Mode.SRC_ATOP);
        ab.setHomeAsUpIndicator(upArrow);

        // Created once per activity instance; onResume and onPause open and close its camera, so
        // the same manager serves every resume.
        cameraManager = new CameraManager();
        viewfinderView = (ViewfinderView) findViewById(R.id.viewfinder_view);
        viewfinderView.setCameraManager(cameraManager);
    }

    @Override
    protected void onResume() {
        super.onResume();
        // The preferences are read again on each resume, so a change made elsewhere applies the
        // next time this screen comes back.
        reader.setHints(decodeHints());
        // A new thread is needed each time because onPause quits the previous one, and a quit
        // HandlerThread cannot be started again.
        decodeThread = new HandlerThread("decode");
        decodeThread.start();
        decodeHandler = new Handler(decodeThread.getLooper()) {
            @Override
            public void handleMessage(Message msg) {
                if (msg.what == DECODE) {
                    decode((byte[]) msg.obj, msg.arg1, msg.arg2);
                }
            }
        };
        SurfaceHolder holder = ((SurfaceView) findViewById(R.id.preview_view)).getHolder();
        // A surface that outlived the pause will not fire surfaceCreated again, so the camera is
        // opened here; otherwise the callback opens it.
        if (hasSurface) {
            initCamera(holder);
        } else {
            holder.addCallback(this);
        }
    }

    @Override
    protected void onPause() {
        // stopPreview also clears CameraManager's pending frame handler, so no frame is posted to
        // the decode handler being shut down.
        cameraManager.stopPreview();
        cameraManager.closeDriver();
        decodeThread.quit();
        decodeHandler = null;
        // The callback was added only when no surface existed at resume; removing it keeps a later
        // surfaceCreated from opening the camera while paused.
        if (!hasSurface) {
            ((SurfaceView) findViewById(R.id.preview_view)).getHolder().removeCallback(this);
        }
        super.onPause();
    }

    /** The formats to look for, as data/Preferences has them. */
    private static Map<DecodeHintType, Object> decodeHints() {
        // Starts empty, so with all three preferences off POSSIBLE_FORMATS is still put, holding
        // an empty set.
        EnumSet<BarcodeFormat> formats = EnumSet.noneOf(BarcodeFormat.class);
        if (Preferences.KEY_DECODE_1D) {
            formats.addAll(EnumSet.of(BarcodeFormat.UPC_A, BarcodeFormat.UPC_E, BarcodeFormat.EAN_13, BarcodeFormat.EAN_8,
                    BarcodeFormat.CODABAR, BarcodeFormat.CODE_39, BarcodeFormat.CODE_93, BarcodeFormat.CODE_128,
                    BarcodeFormat.ITF, BarcodeFormat.RSS_14, BarcodeFormat.RSS_EXPANDED));
        }
        if (Preferences.KEY_DECODE_QR) {
            formats.add(BarcodeFormat.QR_CODE);
        }
        if (Preferences.KEY_DECODE_DATA_MATRIX) {
            formats.add(BarcodeFormat.DATA_MATRIX);
        }
        Map<DecodeHintType, Object> hints = new EnumMap<>(DecodeHintType.class);
        hints.put(DecodeHintType.POSSIBLE_FORMATS, formats);
        return hints;
    }

    private void initCamera(SurfaceHolder holder) {
        try {
            // Order matters: requestPreviewFrame does nothing unless the camera is open and
            // previewing, so the first frame request has to come last.
            cameraManager.openDriver(holder);
            cameraManager.startPreview();
            cameraManager.requestPreviewFrame(decodeHandler, DECODE);
        } catch (IOException | RuntimeException e) {
            // No usable camera: the caller gets RESULT_CANCELED.
            Log.w(TAG, "Camera not available: " + e);
            finish();
        }
    }

    /** On the decoding thread; a mirrored preview (KEY_REVERSE_IMAGE) is read flipped back. */
    private void decode(byte[] data, int width, int height) {
        // The crop is the whole frame, offset 0,0 at full width and height, so codes outside the
        // drawn framing square are read too.
        PlanarYUVLuminanceSource source = new PlanarYUVLuminanceSource(data, width, height, 0, 0, width, height,
                Preferences.KEY_REVERSE_IMAGE);
        Result result = null;
        try {
            result = reader.decodeWithState(new BinaryBitmap(new HybridBinarizer(source)));
        } catch (ReaderException e) {
            // nothing readable in this frame
        } finally {
            // Reset in finally, so neither a hit nor a miss leaves reader state behind for the
            // next frame.
            reader.reset();
        }
        if (result != null) {
            // The thumbnail is a greyscale rendering of the same luminance data, later stretched
            // by ViewfinderView into the framing square.
            Bitmap barcode = Bitmap.createBitmap(source.renderThumbnail(), source.getThumbnailWidth(),
                    source.getThumbnailHeight(), Bitmap.Config.ARGB_8888);
            // Handed to the main thread because handleDecode touches views and finishes the
            // activity.
            handler.obtainMessage(DECODE_SUCCEEDED, new Object[]{result, barcode}).sendToTarget();
        } else {
            // This message is what triggers the next frame request, so a miss must always send it.
            handler.sendEmptyMessage(DECODE_FAILED);
        }
    }

    @Override
    public void handleDecode(Result rawResult, Bitmap barcode) {
        // The frame the code was read from is shown in the viewfinder as the screen closes.
        viewfinderView.drawResultBitmap(barcode);
        Intent returnIntent = new Intent();
        // Only the text reaches the caller; the format and the thumbnail stay here.
        returnIntent.putExtra("fromQReader", rawResult.getText());
        setResult(RESULT_OK, returnIntent);
        finish();
        overridePendingTransition(R.anim.slide_from_left, R.anim.slide_to_right);
    }

    @Override
    public ViewfinderView getViewfinder() {
        return viewfinderView;
    }

    @Override
    public Handler getHandler() {
        return handler;
    }

    @Override
    public CameraManager getCameraManager() {
        return cameraManager;
    }

    @Override
    public void surfaceCreated(SurfaceHolder holder) {
        // Guards against a second surfaceCreated while the flag is still set, so the camera is not
        // opened twice.
        if (!hasSurface) {
            hasSurface = true;
            initCamera(holder);
        }
    }

    @Override
    public void surfaceChanged(SurfaceHolder holder, int format, int width, int height) {}

    @Override
    public void surfaceDestroyed(SurfaceHolder holder) {
        // Cleared so that the next onResume registers the callback again instead of using a
        // surface that is gone.
        hasSurface = false;
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        // Up closes the screen with the same slide transition as a result does, but sets no
        // result, so the caller gets RESULT_CANCELED; the superclass call still runs afterwards.
        if (item.getItemId() == android.R.id.home) {
            finish();
            overridePendingTransition(R.anim.slide_from_left, R.anim.slide_to_right);
        }
        return super.onOptionsItemSelected(item);
    }
}
