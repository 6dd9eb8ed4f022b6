/*
 * Lets a doctor identify a patient's booking, either by scanning a QR code with the camera or by
 * typing a code. The booking id goes back to the caller as a RESULT_OK extra named "bookId".
 * Preview starts when the surface exists. Each frame arrives through a one-shot preview callback
 * and is posted to a background decoder thread, cropped to the on-screen scan frame and decoded
 * with ZXing. A decoded payload, or a manually entered code after a server lookup, is checked
 * against the current doctor and today's half-day segment. The one-shot callback is re-armed after
 * a failed decode or a cancelled dialog, and isStopPreview tells the repeating loops when to stop.
 */
package com.valvalio.tcm.activity;

import android.app.Activity;
import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.graphics.Point;
import android.graphics.Rect;
import android.hardware.Camera;
import android.os.Bundle;
import android.os.Handler;
import android.os.HandlerThread;
import android.os.Message;
import android.text.TextUtils;
import android.util.Base64;
import android.util.Log;
import android.view.Display;
import android.view.SurfaceHolder;
import android.view.SurfaceView;
import android.view.View;
import android.view.WindowManager;
import android.view.inputmethod.InputMethodManager;
import android.widget.EditText;
import android.widget.Toast;

import com.valvalio.tcm.R;
import com.valvalio.tcm.cache.UserCache;
import com.valvalio.tcm.entity.meta.TcmBookLog;
import com.valvalio.tcm.hffw.android.common.MyApplication;
import com.valvalio.tcm.hffw.android.common.network.HttpUtil;
import com.valvalio.tcm.hffw.android.common.network.OnResponseListener;
import com.valvalio.tcm.hffw.android.common.network.ResponseObject;
import com.valvalio.tcm.hffw.android.utils.DialogUtil;
import com.valvalio.tcm.model.ClinicInfoModel;
import com.google.zxing.BinaryBitmap;
import com.google.zxing.DecodeHintType;
import com.google.zxing.MultiFormatReader;
import com.google.zxing.PlanarYUVLuminanceSource;
import com.google.zxing.Result;
import com.google.zxing.common.HybridBinarizer;
import com.umeng.analytics.MobclickAgent;

import java.io.IOException;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.Date;
import java.util.Hashtable;
import java.util.Iterator;
import java.util.List;

public class QRCodeForPatientActivity extends Activity
		implements View.OnClickListener {

	private final static String TAG = QRCodeForPatientActivity.class.getName();

	private Camera camera;
	private SurfaceView surfaceView;
	private View qrcode_h, qrcode_t;
	private View btnManualEnter;
	private View mannualQcodeContainer;
	private EditText manualEdittext;
	private View mannualQcodeConfirmBtn;

	/**
	 * Set true when the preview is stopped in surfaceDestroyed or onPause, and false after
	 * startPreview succeeds; the decoder and autofocus loops read it to decide whether to
	 * continue.
	 */
	private boolean isStopPreview;

	/**
	 * Scan region in camera preview pixel coordinates, computed once in startPreview and reused on
	 * later resumes.
	 */
	private Rect rt;

	/**
	 * Preview size chosen by findBestPreviewSizeValue; the decoder uses it as the frame width and
	 * height.
	 */
	private Point cameraResolution;

	/**
	 * Starts as the display size in setCamera and is then replaced by the surface frame size in
	 * startPreview.
	 */
	private Point screenResolution;

	/**
	 * Background thread that runs decoderHandler; onResume replaces it with a new thread.
	 */
	private HandlerThread decoder;
	private Handler decoderHandler;
	private Dialog waitDialog;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		MyApplication.getInstance().onActivityCreate(this);
		waitDialog = DialogUtil.createWaitDialog(this);
		setContentView(R.layout.fragment_qrcode);
		surfaceView = (SurfaceView) this.findViewById(R.id.preview_view);
		qrcode_t = this.findViewById(R.id.qrcode_t);
		qrcode_h = this.findViewById(R.id.qrcode_h);
		btnManualEnter = findViewById(R.id.btn_manual_enter);
		manualEdittext = (EditText) findViewById(R.id.manual_qcode);
		mannualQcodeConfirmBtn = findViewById(R.id.btn_manual_confirm);
		mannualQcodeContainer = findViewById(R.id.ctn_manual_enter);
		btnManualEnter.setOnClickListener(this);
		mannualQcodeConfirmBtn.setOnClickListener(this);
		// The preview can only start once the surface exists, so camera setup waits for
		// surfaceCreated.
		initSufaceView();
		initHandler();
		super.onCreate(savedInstanceState);
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.btn_manual_enter:
			// Swaps the manual-entry button for the input container and opens the soft keyboard on
			// the text field.
			mannualQcodeContainer.setVisibility(View.VISIBLE);
			btnManualEnter.setVisibility(View.GONE);
			manualEdittext.requestFocus();
			InputMethodManager imm = (InputMethodManager) getSystemService(Context.INPUT_METHOD_SERVICE);
			imm.showSoftInput(manualEdittext, 0);
			MobclickAgent.onEvent(MyApplication.getInstance(), "event149");
			break;

		case R.id.btn_manual_confirm:
			String authCode = manualEdittext.getText().toString();
			// An empty code sends no request and leaves the screen unchanged.
			if (!TextUtils.isEmpty(authCode)) {
				waitDialog.show();
				ClinicInfoModel.getBookInfoByAuthCode(authCode,
						new OnResponseListener() {
							@Override
							public void onResponse(ResponseObject responseObject) {
								// The wait dialog is hidden before any branch, so it closes
								// whether or not the lookup succeeds.
								waitDialog.hide();
								if (responseObject.isSuccess()) {
									TcmBookLog tbl = responseObject
											.getData(TcmBookLog.class);
									if (tbl == null) {
										Toast.makeText(
												getApplicationContext(),
												"无效的门诊号码", Toast.LENGTH_SHORT)
												.show();
									} else {
										// A booking that belongs to another doctor is refused, and
										// the scanner is re-armed when that dialog is cancelled.
										if (!tbl.getDoctorId().equals(
												UserCache.me.getDoctorId())) {
											DialogUtil
													.confirmDialog(
															QRCodeForPatientActivity.this,
															"提示",
															"不是本医师的门诊号码",
															tipCancelDialogListner);
										} else {
											Date now = new Date();
											String nowSDate = HttpUtil
													.formatDate(now);
											// Morning maps to 1 and afternoon to 0, compared with
											// the booking segment modulo 2; at 09:00 a segment of
											// 3 matches (3 % 2 = 1), while a segment of 2 does
											// not.
											int nowDateSegment = now.getHours() < 12 ? 1
													: 0;
											long lBookId = tbl.getId();
											Date bookDate = tbl.getBookDate();
											String sDate = HttpUtil
													.formatDate(bookDate);
											if (nowSDate.equals(sDate)
													&& (tbl.getDateSegment() % 2 == nowDateSegment)) {
												Intent resultData = new Intent();
												resultData.putExtra("bookId",
														lBookId);
												setResult(
														QRCodeForPatientActivity.RESULT_OK,
														resultData);
												finish();
											} else {
												// The confirm button returns this booking id anyway,
												// and cancel resumes scanning after a delay.
												DialogUtil
														.confirmDialog(
																QRCodeForPatientActivity.this,
																"提示",
																"不是本门诊时段的号码，仍要继续？",
																new TipConfirmDialogListner(
																		lBookId),
																tipCancelDialogListner);

											}
										}
									}
								} else {
									// Failed lookups without a message show nothing.
									if (responseObject.getMessage() != null) {
										Toast.makeText(getApplicationContext(),
												responseObject.getMessage(),
												Toast.LENGTH_SHORT).show();
									}
								}
							}
						});
				MobclickAgent.onEvent(MyApplication.getInstance(), "event150");
			}
			break;

		default:
			break;
		}
	}

	private void initHandler() {
		decoder = new HandlerThread("decoder");
		decoder.start();
		decoderHandler = new Handler(decoder.getLooper()) {
			@Override
			public void handleMessage(Message msg) {
				// Frame bytes are in the preview size set by setCamera, so width and height must
				// come from cameraResolution.
				byte[] data = (byte[]) msg.obj;
				int width = cameraResolution.x;
				int height = cameraResolution.y;
				// Only the rt window of the frame is decoded, so codes outside the on-screen scan
				// frame are ignored.
				PlanarYUVLuminanceSource source = new PlanarYUVLuminanceSource(
						data, width, height, rt.left, rt.top, rt.width(),
						rt.height(), false);
				BinaryBitmap bitmap = new BinaryBitmap(new HybridBinarizer(
						source));
				Hashtable<DecodeHintType, String> hints = new Hashtable<DecodeHintType, String>();
				hints.put(DecodeHintType.CHARACTER_SET, "UTF-8"); // 设置字符编码

				try {
					// Created lazily and reused for later frames; it is touched only on the
					// decoder thread.
					if (mfReader == null) {
						mfReader = new MultiFormatReader();
					}
					// ZXing throws when no code is found in the frame; the outer catch swallows
					// that and falls through to the retry below.
					Result result = mfReader.decode(bitmap, hints);
					if (result.getText() != null) {
						String jg = result.toString();
						try {
							// The QR text is Base64-decoded; a payload that is not Base64 throws
							// and ends at the "not valid" dialog after the inner catch.
							String clearCode = new String(Base64.decode(
									jg.getBytes(), Base64.DEFAULT));
							Toast.makeText(getApplicationContext(), clearCode,
									Toast.LENGTH_LONG).show();
							if (clearCode != null) {
								String[] codes = clearCode.split("_");
								// The payload must split on underscores into exactly five fields:
								// booking id, doctor id, date, segment and a fifth value that is
								// read but not used.
								if (codes.length != 5) {
									DialogUtil.confirmDialog(
											QRCodeForPatientActivity.this,
											"提示", "不是有效二维码",
											tipCancelDialogListner);
									return;
								}
								String bookId = codes[0];
								String doctorId = codes[1];
								String sDate = codes[2];
								// A non-numeric segment or booking id throws into the inner catch
								// and is reported as an invalid code.
								int dateSegment = Integer.parseInt(codes[3]);
								String s = codes[4];
								if (!doctorId.equals(UserCache.me
										.getDoctorId())) {
									DialogUtil.confirmDialog(
											QRCodeForPatientActivity.this,
											"提示", "不是本医师的门诊二维码",
											tipCancelDialogListner);
									return;
								}
								Date now = new Date();
								String nowSDate = HttpUtil.formatDate(now);
								// Same half-day mapping as the manual path: hours before 12 give
								// 1, later hours give 0.
								int nowDateSegment = now.getHours() >= 12 ? 0
										: 1;
								long lBookId = Long.parseLong(bookId);
								if (sDate.equals(nowSDate)
										&& (dateSegment % 2 == nowDateSegment)) {
									Intent resultData = new Intent();
									resultData.putExtra("bookId", lBookId);
									setResult(
											QRCodeForPatientActivity.RESULT_OK,
											resultData);
									finish();
								} else {
									DialogUtil.confirmDialog(
											QRCodeForPatientActivity.this,
											"提示", "不是本门诊时段的二维码，仍要继续？",
											new TipConfirmDialogListner(lBookId),
											tipCancelDialogListner);
								}
								// After any handled result the callback is not re-armed here; the
								// dialog's cancel listener or finish decides what happens next.
								return;
							}
						} catch (Exception e) {
							e.printStackTrace();
						}
						DialogUtil.confirmDialog(
								QRCodeForPatientActivity.this, "提示", "不是有效二维码",
								tipCancelDialogListner);
						return;
					}
				} catch (Throwable e) {
					e.printStackTrace();
				}
				// Waits 100 ms between failed attempts before asking for another frame.
				try {
					Thread.sleep(100);
				} catch (InterruptedException e) {
					e.printStackTrace();
				}
				try {
					// Re-arming stops once the preview is stopped, which ends the decode loop.
					if (!isStopPreview) {
						camera.setOneShotPreviewCallback(previewCallback);// 再次调用previewCallback
					}
				} catch (Throwable e) {
					e.printStackTrace();
				}
			}
		};
	}

	private void initSufaceView() {
		surfaceView.getHolder().addCallback(new SurfaceHolder.Callback() {

			@Override
			public void surfaceCreated(SurfaceHolder holder) {
				startPreview();
			}

			@Override
			public void surfaceChanged(SurfaceHolder holder, int format,
					int width, int height) {
			}

			@Override
			public void surfaceDestroyed(SurfaceHolder holder) {
				// Marks the preview stopped so the decoder and autofocus loops stop re-arming.
				if (!isStopPreview && camera != null) {
					isStopPreview = true;
					camera.stopPreview();
				}
			}
		});
	}

	private void startPreview() {
		try {
			if (checkCameraHardware(this)) {
				try {
					setCamera();
					// Overwrites the display size with the surface frame size, so the scan-frame
					// scaling below uses view coordinates.
					screenResolution.x = surfaceView.getHolder()
							.getSurfaceFrame().width();
					screenResolution.y = surfaceView.getHolder()
							.getSurfaceFrame().height();
				} catch (Throwable e) {
					e.printStackTrace();
				}
			}

			// Scales the scan frame from screen to camera pixels; with left 200 on a 1080-wide
			// surface and a 1920-wide preview, left becomes 200 * 1920 / 1080 = 355 by integer
			// division.
			if (rt == null) {
				rt = new Rect();
				// Left and size come from qrcode_t, while top comes from qrcode_h.
				rt.left = qrcode_t.getLeft();
				rt.top = qrcode_h.getTop();
				rt.right = rt.left + qrcode_t.getWidth();
				rt.bottom = rt.top + qrcode_t.getHeight();

				rt.left = rt.left * cameraResolution.x / screenResolution.x;
				rt.right = rt.right * cameraResolution.x / screenResolution.x;
				rt.top = rt.top * cameraResolution.y / screenResolution.y;
				rt.bottom = rt.bottom * cameraResolution.y / screenResolution.y;

			}
			if (camera != null) {
				try {
					camera.setPreviewDisplay(surfaceView.getHolder());
					camera.startPreview();
					// Starts the repeating autofocus cycle and asks for the first frame to decode.
					camera.autoFocus(autoFocusCallback);
					camera.setOneShotPreviewCallback(previewCallback);
					isStopPreview = false;
				} catch (IOException e) {
					e.printStackTrace();
				}
			}
		} catch (Exception e) {
			Intent resultData = new Intent();
			resultData.putExtra("bookId", 0L);
			setResult(QRCodeForPatientActivity.RESULT_OK, resultData);
			finish();
		}
	}

	private void setCamera() {
		// Camera.open returns the first back-facing camera; the parameters below set its preview
		// size to the best match for the display.
		camera = Camera.open();
		WindowManager manager = (WindowManager) getSystemService(Context.WINDOW_SERVICE);
		Display display = manager.getDefaultDisplay();
		Point theScreenResolution = new Point();
		display.getSize(theScreenResolution);
		this.screenResolution = theScreenResolution;
		Camera.Parameters parameters = camera.getParameters();
		cameraResolution = findBestPreviewSizeValue(parameters, screenResolution);
		parameters.setPreviewSize(cameraResolution.x, cameraResolution.y);
		camera.setParameters(parameters);
	}

	@Override
	public void onPause() {
		MyApplication.getInstance().onActivityPause(this);
		super.onPause();
		// The camera is released on every pause, so onResume must open it again through
		// startPreview.
		if (camera != null) {
			try {
				if (!isStopPreview) {
					isStopPreview = true;
					camera.stopPreview();
				}
				camera.release();
			} catch (Throwable e) {
				e.printStackTrace();
			}
		}
	}

	@Override
	public void onResume() {
		MyApplication.getInstance().onActivityResume(this);
		super.onResume();
		try {
			// Runs only when the preview was stopped; startPreview reopens the released camera.
			if (isStopPreview) {
				startPreview();
				// Starts a fresh decoder thread, since the autofocus handler quits the old one
				// once the preview has stopped.
				initHandler();
				camera.setOneShotPreviewCallback(previewCallback);
			}
		} catch (Throwable e) {
			e.printStackTrace();
		}
	}

	private Camera.AutoFocusCallback autoFocusCallback = new Camera.AutoFocusCallback() {
		@Override
		public void onAutoFocus(boolean success, Camera camera) {
			// Schedules the next autofocus 3000 ms after each one completes, giving a repeating
			// focus cycle.
			autoFocusHandler.sendEmptyMessageDelayed(0, 3000);
		}
	};

	/**
	 * Bound to the thread that creates the activity, so autofocus is re-triggered there; once the
	 * preview is stopped it quits the decoder thread instead.
	 */
	private Handler autoFocusHandler = new Handler() {
		@Override
		public void handleMessage(Message msg) {
			if (!isStopPreview) {
				camera.autoFocus(autoFocusCallback);
			} else {
				decoder.quit();
			}
		}
	};

	private Camera.PreviewCallback previewCallback = new Camera.PreviewCallback() {
		@Override
		public void onPreviewFrame(byte[] data, Camera camera) {
			// Passes the frame to the decoder thread; the one-shot callback delivers a single
			// frame per arming.
			decoderHandler.obtainMessage(0, data).sendToTarget();
		}
	};

	private DialogInterface.OnClickListener tipCancelDialogListner = new DialogInterface.OnClickListener() {

		@Override
		public void onClick(DialogInterface dialog, int which) {
			// After a cancelled dialog, waits 3000 ms on the decoder thread and then asks for
			// another frame; exceptions from the camera at that point are ignored.
			decoderHandler.postDelayed(new Runnable() {

				@Override
				public void run() {
					try {
						camera.setOneShotPreviewCallback(previewCallback);
					} catch (Exception e) {
					}
				}
			}, 3000);
		}
	};

	private boolean checkCameraHardware(Context context) {
		return context.getPackageManager().hasSystemFeature(
				PackageManager.FEATURE_CAMERA);
	}

	private MultiFormatReader mfReader;

	/**
	 * Largest allowed gap between a preview size's aspect ratio and the screen's.
	 */
	private static final double MAX_ASPECT_DISTORTION = 0.15;
	/**
	 * Minimum preview area, 153600 pixels.
	 */
	private static final int MIN_PREVIEW_PIXELS = 480 * 320; // normal screen

	/**
	 * Sorts the supported sizes largest first, drops ones that are too small or too distorted, and
	 * returns an exact screen match or else the largest survivor. If no size survives, it falls
	 * back to the current preview size and throws when there is none.
	 */
	public static Point findBestPreviewSizeValue(Camera.Parameters parameters,
			Point screenResolution) {
		List<Camera.Size> rawSupportedSizes = parameters
				.getSupportedPreviewSizes();
		// With no list available, the camera's current preview size is used.
		if (rawSupportedSizes == null) {
			Log.w(TAG,
					"Device returned no supported preview sizes; using default");
			Camera.Size defaultSize = parameters.getPreviewSize();
			if (defaultSize == null) {
				throw new IllegalStateException(
						"Parameters contained no preview size!");
			}
			return new Point(defaultSize.width, defaultSize.height);
		}

		// Sort by size, descending
		List<Camera.Size> supportedPreviewSizes = new ArrayList<Camera.Size>(
				rawSupportedSizes);
		// Descending order by pixel count, so index 0 is the largest size left after filtering.
		Collections.sort(supportedPreviewSizes, new Comparator<Camera.Size>() {
			@Override
			public int compare(Camera.Size a, Camera.Size b) {
				int aPixels = a.height * a.width;
				int bPixels = b.height * b.width;
				if (bPixels < aPixels) {
					return -1;
				}
				if (bPixels > aPixels) {
					return 1;
				}
				return 0;
			}
		});

		Iterator<Camera.Size> it = supportedPreviewSizes.iterator();
		double screenAspectRatio = (double) screenResolution.x
				/ (double) screenResolution.y;

		while (it.hasNext()) {
			Camera.Size supportedPreviewSize = it.next();
			int realWidth = supportedPreviewSize.width;
			int realHeight = supportedPreviewSize.height;
			// For a 1920x1080 screen (ratio 1.778), 320x240 is dropped as smaller than 153600
			// pixels, 640x480 is dropped for distortion 0.444, and 1280x720 is kept with
			// distortion 0.
			if (realWidth * realHeight < MIN_PREVIEW_PIXELS) {
				it.remove();
			} else {
				// Portrait sizes are compared with width and height swapped, so every candidate is
				// measured in landscape form.
				boolean isCandidatePortrait = realWidth < realHeight;
				int maybeFlippedWidth = isCandidatePortrait ? realHeight : realWidth;
				int maybeFlippedHeight = isCandidatePortrait ? realWidth : realHeight;
				double aspectRatio = (double) maybeFlippedWidth
						/ (double) maybeFlippedHeight;
				double distortion = Math.abs(aspectRatio - screenAspectRatio);
				if (distortion > MAX_ASPECT_DISTORTION) {
					it.remove();
				} else {
					// An exact match returns at once with its unswapped width and height.
					if ((maybeFlippedWidth == screenResolution.x)
							&& (maybeFlippedHeight == screenResolution.y)) {
						Point exactPoint = new Point(realWidth, realHeight);
						Log.i(TAG,
								"Found preview size exactly matching screen size: "
										+ exactPoint);
						return exactPoint;
					}
				}
			}
		}

		// If no exact match, use largest preview size.
		if (!supportedPreviewSizes.isEmpty()) {
			Camera.Size largestPreview = supportedPreviewSizes.get(0);
			Point largestSize = new Point(largestPreview.width,
					largestPreview.height);
			Log.i(TAG, "Using largest suitable preview size: "
					+ largestSize);
			return largestSize;
		}

		// If there is nothing at all suitable, return current preview size
		Camera.Size defaultPreview = parameters.getPreviewSize();
		if (defaultPreview == null) {
			throw new IllegalStateException(
					"Parameters contained no preview size!");
		}
		Point defaultSize = new Point(defaultPreview.width,
				defaultPreview.height);
		Log.i(TAG, "No suitable preview sizes, using default: "
				+ defaultSize);

		return defaultSize;
	}
	
	/**
	 * Confirm handler for the out-of-segment dialog: it returns the held booking id as RESULT_OK
	 * and closes the activity.
	 */
	private class TipConfirmDialogListner implements DialogInterface.OnClickListener {
		private long bookId;
		TipConfirmDialogListner(long bookId){
			this.bookId = bookId;
		}
		@Override
		public void onClick(DialogInterface dialog, int which) {
			Intent resultData = new Intent();
			resultData.putExtra("bookId", bookId);
			setResult(QRCodeForPatientActivity.RESULT_OK,
					resultData);
			finish();
		}
	};
}
