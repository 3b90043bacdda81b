/*
 * Contract for a barcode-scanning host: it exposes its viewfinder, handler and camera manager, and
 * receives each decoded Result with its bitmap.
 */
package com.eldefen.app;

import android.graphics.Bitmap;
import android.os.Handler;

import com.google.zxing.Result;
import com.eldefen.app.camera.CameraManager;

public interface IDecoderActivity {
	public ViewfinderView getViewfinder();
	public Handler getHandler();
	public void handleDecode(Result rawResult, Bitmap barcode);
	public CameraManager getCameraManager();
}
