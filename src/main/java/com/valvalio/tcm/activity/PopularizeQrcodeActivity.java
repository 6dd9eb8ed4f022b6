/*
 * Scans a QR or barcode from the camera preview and hands the decoded text back to the caller as
 * the "qrCode" result extra. Once the preview surface exists, startPreview opens the camera and
 * asks for a single preview frame. previewCallback passes that frame to a background
 * HandlerThread, where ZXing tries to decode it. A successful decode sets the result and finishes
 * the activity on the UI thread; a miss asks the camera for the next single frame, so frames are
 * decoded one at a time. onPause releases the camera, and onResume reopens it only if the surface
 * still exists.
 */
package com.valvalio.tcm.activity;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Point;
import android.hardware.Camera;
import android.os.Bundle;
import android.os.Handler;
import android.os.HandlerThread;
import android.os.Message;
import android.view.SurfaceHolder;
import android.view.SurfaceView;

import com.valvalio.tcm.R;
import com.valvalio.tcm.hffw.android.common.MyApplication;
import com.google.zxing.BinaryBitmap;
import com.google.zxing.DecodeHintType;
import com.google.zxing.MultiFormatReader;
import com.google.zxing.NotFoundException;
import com.google.zxing.PlanarYUVLuminanceSource;
import com.google.zxing.Result;
import com.google.zxing.common.HybridBinarizer;

import java.util.Hashtable;

/**
 * 扫描推广者二维码，扫描结果以 "qrCode" 返回
 */
public class PopularizeQrcodeActivity extends Activity {

	/**
	 * Null whenever the preview is stopped: startPreview uses this as its guard, and the decode
	 * loop checks it before asking for another frame.
	 */
	private Camera camera;
	private SurfaceView surfaceView;
	/**
	 * Set by the surface callbacks, so onResume knows whether it can open the camera now or must
	 * wait for surfaceCreated.
	 */
	private boolean hasSurface;

	/**
	 * Preview size read when the camera opens; the decoder thread uses it to read the raw frame
	 * bytes as a width by height image.
	 */
	private Point cameraResolution;

	private HandlerThread decoder;
	private Handler decoderHandler;
	/**
	 * One reader is shared by every frame and reset after each attempt.
	 */
	private MultiFormatReader mfReader = new MultiFormatReader();

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		MyApplication.getInstance().onActivityCreate(this);
		setContentView(R.layout.activity_popularize_qrcode);
		surfaceView = (SurfaceView) findViewById(R.id.preview_view);
		surfaceView.getHolder().addCallback(new SurfaceHolder.Callback() {

			@Override
			public void surfaceCreated(SurfaceHolder holder) {
				hasSurface = true;
				startPreview();
			}

			@Override
			public void surfaceChanged(SurfaceHolder holder, int format,
					int width, int height) {
			}

			@Override
			public void surfaceDestroyed(SurfaceHolder holder) {
				hasSurface = false;
			}
		});
		// The decoder handler must exist before previewCallback can post frames to it.
		initHandler();
		super.onCreate(savedInstanceState);
	}

	private void initHandler() {
		decoder = new HandlerThread("decoder");
		decoder.start();
		// Bound to the decoder thread's looper, so the slow decode never runs on the UI thread.
		decoderHandler = new Handler(decoder.getLooper()) {
			@Override
			public void handleMessage(Message msg) {
				byte[] data = (byte[]) msg.obj;
				// The frame's first width*height bytes are read as the luminance plane, which is
				// how NV21 (the camera's default preview format) begins; for example, a 640x480
				// frame uses its first 307200 bytes, and the crop covers the whole frame.
				PlanarYUVLuminanceSource source = new PlanarYUVLuminanceSource(
						data, cameraResolution.x, cameraResolution.y, 0, 0,
						cameraResolution.x, cameraResolution.y, false);
				BinaryBitmap bitmap = new BinaryBitmap(new HybridBinarizer(source));
				Hashtable<DecodeHintType, String> hints = new Hashtable<DecodeHintType, String>();
				hints.put(DecodeHintType.CHARACTER_SET, "UTF-8"); // 设置字符编码
				try {
					// Throws NotFoundException when the frame holds no readable code.
					final Result result = mfReader.decode(bitmap, hints);
					runOnUiThread(new Runnable() {
						@Override
						public void run() {
							Intent resultData = new Intent();
							resultData.putExtra("qrCode", result.getText());
							setResult(RESULT_OK, resultData);
							finish();
						}
					});
					// Returning here skips the request for a new frame, so no more frames are
					// decoded after a success; the finally block still resets the reader.
					return;
				} catch (NotFoundException e) {
					// 本帧没有二维码
				} finally {
					mfReader.reset();
				}
				// Each one-shot callback delivers a single frame, so the next frame has to be
				// requested again, and this must happen on the UI thread.
				runOnUiThread(new Runnable() {
					@Override
					public void run() {
						// The camera may have been released by onPause while this frame was being
						// decoded.
						if (camera != null) {
							camera.setOneShotPreviewCallback(previewCallback);// 再次调用previewCallback
						}
					}
				});
			}
		};
	}

	/**
	 * Called from both surfaceCreated and onResume; the null check keeps the camera from being
	 * opened twice.
	 */
	private void startPreview() {
		if (camera != null) {
			return;
		}
		try {
			camera = Camera.open();
			// The camera's current preview size is used as it is; no size is chosen here.
			Camera.Size previewSize = camera.getParameters().getPreviewSize();
			cameraResolution = new Point(previewSize.width, previewSize.height);
			camera.setPreviewDisplay(surfaceView.getHolder());
			camera.startPreview();
			camera.autoFocus(null);
			camera.setOneShotPreviewCallback(previewCallback);
		} catch (Exception e) {
			// 无法使用摄像头
			e.printStackTrace();
			// Releases a partly opened camera and closes the screen without setting a result, so
			// the caller gets RESULT_CANCELED.
			stopPreview();
			finish();
		}
	}

	private void stopPreview() {
		if (camera != null) {
			// The callback is cleared before release so no frame arrives for a released camera.
			camera.setOneShotPreviewCallback(null);
			camera.stopPreview();
			camera.release();
			camera = null;
		}
	}

	private Camera.PreviewCallback previewCallback = new Camera.PreviewCallback() {
		@Override
		public void onPreviewFrame(byte[] data, Camera camera) {
			// The frame bytes travel as msg.obj; the message code is not used.
			decoderHandler.obtainMessage(0, data).sendToTarget();
		}
	};

	@Override
	protected void onResume() {
		MyApplication.getInstance().onActivityResume(this);
		super.onResume();
		if (hasSurface) {
			startPreview();
		}
	}

	@Override
	protected void onPause() {
		MyApplication.getInstance().onActivityPause(this);
		// Releases the camera so it is free while the screen is not visible.
		stopPreview();
		super.onPause();
	}

	@Override
	protected void onDestroy() {
		// Stops the decoder looper; frames still waiting in the queue are dropped.
		decoder.quit();
		MyApplication.getInstance().onActivityDestroy(this);
		super.onDestroy();
	}
}
