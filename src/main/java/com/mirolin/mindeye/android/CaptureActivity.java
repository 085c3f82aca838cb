/*
 * Scans the camera preview for a QR code and, on the first frame that decodes, opens
 * AddDeviceActivity with the decoded text as the deviceID extra, then finishes. The camera is
 * opened in onResume and released in onPause, while the surface arrives separately through the
 * SurfaceHolder callbacks. startPreview needs both, so it is called by whichever of onResume or
 * surfaceCreated comes second. Each frame goes to onPreviewFrame, which wraps the whole frame as a
 * luminance source for one shared QRCodeReader.
 */
package com.mirolin.mindeye.android;

import android.app.Activity;
import android.content.Intent;
import android.hardware.Camera;
import android.os.Bundle;
import android.util.Log;
import android.view.SurfaceHolder;
import android.view.SurfaceView;
import android.widget.TextView;

import com.google.zxing.BinaryBitmap;
import com.google.zxing.PlanarYUVLuminanceSource;
import com.google.zxing.ReaderException;
import com.google.zxing.common.HybridBinarizer;
import com.google.zxing.qrcode.QRCodeReader;
import com.mirolin.mindeye.android.huiyan.R;
import com.mirolin.mindeye.android.listener.BackButtonListener;

import java.io.IOException;

/**
 * 扫一扫: reads the QR code of a device from the camera preview; its text is the device ID,
 * handed on to AddDeviceActivity
 */
public class CaptureActivity extends Activity implements SurfaceHolder.Callback, Camera.PreviewCallback {
	private static final String TAG = "CaptureActivity";
	private Camera camera;
	private SurfaceHolder surfaceHolder;
	private TextView txtResult;
	private QRCodeReader reader = new QRCodeReader();

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_capture);
		findViewById(R.id.back_scanning).setOnClickListener(new BackButtonListener(this));
		txtResult = (TextView) findViewById(R.id.txtResult);
		SurfaceView surfaceView = (SurfaceView) findViewById(R.id.preview_view);
		surfaceView.getHolder().addCallback(this);
	}

	@Override
	protected void onResume() {
		super.onResume();
		camera = Camera.open();
		camera.setPreviewCallback(this);
		if (surfaceHolder != null) {
			startPreview();
		}
	}

	@Override
	protected void onPause() {
		super.onPause();
		if (camera != null) {
			// The callback is cleared before the preview stops so no frame is delivered for a
			// camera about to be released.
			camera.setPreviewCallback(null);
			camera.stopPreview();
			camera.release();
			// Set to null so that surfaceCreated does not start a preview on a released camera.
			camera = null;
		}
	}

	private void startPreview() {
		try {
			camera.setPreviewDisplay(surfaceHolder);
			camera.startPreview();
		} catch (IOException e) {
			Log.e(TAG, "preview", e);
		}
	}

	@Override
	public void surfaceCreated(SurfaceHolder holder) {
		surfaceHolder = holder;
		if (camera != null) {
			startPreview();
		}
	}

	@Override
	public void surfaceChanged(SurfaceHolder holder, int format, int width, int height) {
	}

	@Override
	public void surfaceDestroyed(SurfaceHolder holder) {
		// Cleared so onResume does not bind a new camera to a destroyed surface.
		surfaceHolder = null;
	}

	/**
	 * Each preview frame (NV21: its first width*height bytes are the luminance) is searched for a
	 * QR code; a frame without one is skipped.
	 */
	@Override
	public void onPreviewFrame(byte[] data, Camera camera) {
		Camera.Size size = camera.getParameters().getPreviewSize();
		PlanarYUVLuminanceSource source = new PlanarYUVLuminanceSource(data, size.width, size.height,
				0, 0, size.width, size.height, false);
		try {
			String deviceID = reader.decode(new BinaryBitmap(new HybridBinarizer(source))).getText();
			// Removed at once so no further frame decodes again and starts a second
			// AddDeviceActivity.
			camera.setPreviewCallback(null);
			txtResult.setText(deviceID);
			Intent intent = new Intent();
			intent.setClass(this, AddDeviceActivity.class);
			intent.putExtra("deviceID", deviceID);
			startActivity(intent);
			finish();
		} catch (ReaderException e) {
			Log.d(TAG, "no QR code in this frame");
		} finally {
			// Runs after success and failure alike, so the shared reader starts every frame
			// without state from the last one.
			reader.reset();
		}
	}
}
