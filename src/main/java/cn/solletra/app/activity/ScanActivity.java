/*
 * Shows a camera preview and decodes barcodes frame by frame. A one-shot preview callback hands a
 * single frame to a background HandlerThread, which decodes it and posts the outcome to
 * resultHandler on the UI thread. A decoded text opens DisplayContentActivity; a failed frame
 * re-arms the callback, so at most one frame is in flight at a time. The camera is opened in
 * onResume when the surface already exists, or else in surfaceCreated, and it is released in
 * onPause. The camera field also tells resultHandler whether the screen is still active.
 */
package cn.solletra.app.activity;

import android.content.Intent;
import android.hardware.Camera;
import android.os.Bundle;
import android.os.Handler;
import android.os.HandlerThread;
import android.os.Message;
import android.view.SurfaceHolder;
import android.view.SurfaceView;
import android.view.View;

import com.google.zxing.BinaryBitmap;
import com.google.zxing.MultiFormatReader;
import com.google.zxing.PlanarYUVLuminanceSource;
import com.google.zxing.ReaderException;
import com.google.zxing.common.HybridBinarizer;

/**
 * 扫描界面：打开相机预览，逐帧解码二维码/条码，解出后用DisplayContentActivity显示内容
 */
public class ScanActivity extends BaseActivity implements SurfaceHolder.Callback, Camera.PreviewCallback {

	private Camera camera;
	private Camera.Size previewSize;
	/**
	 * Whether the preview surface currently exists, so onResume can open the camera at once
	 * instead of waiting for surfaceCreated.
	 */
	private boolean hasSurface;
	/* 解码线程 */
	private HandlerThread decodeThread;
	private Handler decodeHandler;
	/* 解码结果回到界面线程 */
	private final Handler resultHandler = new Handler() {
		@Override
		public void handleMessage(Message msg) {
			// 已离开扫描界面
			if (camera == null) {
				return;
			}
			if (msg.what == R.id.decode_succeeded) {
				// The intent is built with getParent() as its context because this screen runs
				// inside a parent activity, and the decoded text travels under the "content"
				// extra.
				Intent intent = new Intent(getParent(), DisplayContentActivity.class);
				intent.putExtra("content", (String) msg.obj);
				startActivityFromChild(DisplayContentActivity.class.getSimpleName(), intent);
			} else {
				// 未解出，取下一帧
				camera.setOneShotPreviewCallback(ScanActivity.this);
			}
		}
	};

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		setContentViewId(R.layout.scan);
		titleId = R.string.scan;
		super.onCreate(savedInstanceState);

		// Created once per activity instance and quit in onDestroy, so decoding never blocks the
		// UI thread that draws the preview.
		decodeThread = new HandlerThread("decode");
		decodeThread.start();
		decodeHandler = new Handler(decodeThread.getLooper()) {
			@Override
			public void handleMessage(Message msg) {
				decode((byte[]) msg.obj, msg.arg1, msg.arg2);
			}
		};
	}

	@Override
	protected void onResume() {
		super.onResume();
		SurfaceHolder holder = ((SurfaceView) findViewById(R.id.preview_view)).getHolder();
		// After a pause the surface may still exist, so the camera can be reopened right away;
		// otherwise the camera is opened later, in surfaceCreated.
		if (hasSurface) {
			openCamera(holder);
		} else {
			holder.addCallback(this);
		}
	}

	@Override
	protected void onPause() {
		// The callback is cleared and the preview stopped before the release, and setting camera
		// to null makes resultHandler drop any result that arrives late.
		if (camera != null) {
			camera.setOneShotPreviewCallback(null);
			camera.stopPreview();
			camera.release();
			camera = null;
		}
		super.onPause();
	}

	@Override
	protected void onDestroy() {
		decodeThread.quit();
		super.onDestroy();
	}

	private void openCamera(SurfaceHolder holder) {
		try {
			camera = Camera.open();
			// This rotates only the on-screen preview; the frame bytes given to the decoder keep
			// the sensor's orientation.
			camera.setDisplayOrientation(90);
			camera.setPreviewDisplay(holder);
			previewSize = camera.getParameters().getPreviewSize();
			camera.startPreview();
			// This delivers just one frame. The next one is requested only after the decoder
			// reports a failure.
			camera.setOneShotPreviewCallback(this);
		} catch (Exception e) {
			// The camera is released if open() succeeded but a later setup step threw, so the
			// device is not left holding it.
			if (camera != null) {
				camera.release();
				camera = null;
			}
			showToast("无法打开相机");
		}
	}

	@Override
	public void onPreviewFrame(byte[] data, Camera camera) {
		// Width and height travel in arg1 and arg2 and the frame bytes in obj; previewSize is read
		// once, in openCamera.
		decodeHandler.obtainMessage(R.id.decode, previewSize.width, previewSize.height, data).sendToTarget();
	}

	/** 在解码线程中解码一帧(YUV420sp) */
	private void decode(byte[] data, int width, int height) {
		// In a YUV420sp buffer the first width*height bytes are the luminance plane, which is all
		// the decoder needs. The crop 0,0,width,height covers the whole frame, and false means the
		// image is not mirrored.
		PlanarYUVLuminanceSource source = new PlanarYUVLuminanceSource(data, width, height, 0, 0, width, height, false);
		try {
			// A ReaderException means no code was found in this frame; it is reported as
			// decode_failed so that resultHandler requests another frame.
			String text = new MultiFormatReader().decode(new BinaryBitmap(new HybridBinarizer(source))).getText();
			resultHandler.obtainMessage(R.id.decode_succeeded, text).sendToTarget();
		} catch (ReaderException e) {
			resultHandler.sendEmptyMessage(R.id.decode_failed);
		}
	}

	@Override
	public void surfaceCreated(SurfaceHolder holder) {
		// The guard stops a second surfaceCreated from opening the camera twice.
		if (!hasSurface) {
			hasSurface = true;
			openCamera(holder);
		}
	}

	@Override
	public void surfaceChanged(SurfaceHolder holder, int format, int width, int height) {
	}

	@Override
	public void surfaceDestroyed(SurfaceHolder holder) {
		// Cleared so that the next onResume registers the callback and waits for a new surface
		// instead of opening the camera without one.
		hasSurface = false;
	}

	@Override
	protected void onClickHandler(View v) {

	}
}
