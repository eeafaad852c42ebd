package de.zentedor.tools.zxing.ui;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.graphics.Point;
import android.graphics.Rect;
import android.hardware.Camera;
import android.os.Message;
import android.util.AttributeSet;
import android.view.SurfaceHolder;
import android.view.SurfaceView;

import app.camera.CameraConfiguration;
import app.camera.CameraManager;
import app.camera.PreviewHandler;
import app.data.model.DebugLog;

import com.google.zxing.BarcodeFormat;
import com.google.zxing.BinaryBitmap;
import com.google.zxing.DecodeHintType;
import com.google.zxing.MultiFormatReader;
import com.google.zxing.PlanarYUVLuminanceSource;
import com.google.zxing.ReaderException;
import com.google.zxing.Result;
import com.google.zxing.common.HybridBinarizer;

import de.zentedor.tools.ui.CameraBase;
import de.zentedor.tools.ui.support.IntentResult;

import java.io.IOException;
import java.util.EnumMap;
import java.util.EnumSet;
import java.util.Map;

/**
 * Camera view that shows the preview of the back camera and decodes QR codes from its frames with
 * ZXing. Decoded text goes first to the decode listener (or, when started with decoding, to the
 * intent listener); text neither handles is returned to the caller as the activity's result.
 */
public final class CsZxingCameraView extends CameraBase implements SurfaceHolder.Callback {

	private static final String TAG = CsZxingCameraView.class.getSimpleName();

	/**
	 * Result extra holding the decoded text.
	 */
	public static final String RESULT_TEXT = "CsZxingCameraView_text";

	private static final int MSG_FRAME = 1;
	private static final int MSG_FOCUS = 2;

	private final SurfaceView surface;
	private final MultiFormatReader reader = new MultiFormatReader();

	private ScanCameraManager cameraManager = null;
	private FrameHandler handler = null;
	private Activity activity = null;
	private ScanResultHandler decodeListener = null;
	private ScanResultHandler intentListener = null;
	private boolean decode = false;
	private boolean scanning = false;
	private boolean torchOn = false;
	private SurfaceHolder surfaceHolder = null;

	public CsZxingCameraView(Context context) {
		this(context, null);
	}

	public CsZxingCameraView(Context context, AttributeSet attrs) {
		super(context, attrs);
		final Map<DecodeHintType, Object> hints = new EnumMap<>(DecodeHintType.class);
		hints.put(DecodeHintType.POSSIBLE_FORMATS, EnumSet.of(BarcodeFormat.QR_CODE));
		reader.setHints(hints);
		surface = new SurfaceView(context);
		addView(surface, new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT));
		surface.getHolder().addCallback(this);
	}

	/**
	 * Returns the text a scan delivered as result, null when there is none.
	 */
	public static final String getResultText(IntentResult result) {
		return (result == null) ? null : result.getIntent().getStringExtra(RESULT_TEXT);
	}

	public final void setDecodeListener(ScanResultHandler listener) {
		this.decodeListener = listener;
	}

	public final void setIntentListener(ScanResultHandler listener) {
		this.intentListener = listener;
	}

	/**
	 * Opens the camera for activity and starts the preview. decode routes decoded text through the
	 * intent listener; zoom other than 0 zooms in; invertColors shows the preview inverted.
	 */
	public final void startCamera(Activity activity, boolean decode, int zoom, boolean invertColors) {
		this.activity = activity;
		this.decode = decode;
		stopCamera();
		final ScanCameraManager manager = new ScanCameraManager(getContext(), zoom != 0, invertColors);
		try {
			manager.openAndConfigure(new SurfaceConfiguration(), this, activity);
		} catch (IOException | RuntimeException e) {
			DebugLog.error(TAG, "Camera could not be opened: " + e);
			manager.release();
			return;
		}
		this.cameraManager = manager;
		this.handler = new FrameHandler(manager);
		manager.requestAutoFocus(handler, MSG_FOCUS);
		if (scanning) {
			manager.requestPreviewFrame(handler, MSG_FRAME);
		}
	}

	/**
	 * Starts decoding frames; before this the preview only shows.
	 */
	public final void enableScanning() {
		final boolean wasScanning = scanning;
		scanning = true;
		if (!wasScanning && cameraManager != null) {
			cameraManager.requestPreviewFrame(handler, MSG_FRAME);
		}
	}

	public final boolean isTorchOn() {
		return torchOn;
	}

	/**
	 * Switches the torch; the torch listener hears of it when the camera took the change.
	 */
	public final void setTorch(boolean on) {
		if (cameraManager != null && cameraManager.setTorch(on)) {
			torchOn = on;
			notifyTorchChanged(on);
		}
	}

	/**
	 * Stops the preview and releases the camera.
	 */
	public final void stopCamera() {
		if (handler != null) {
			handler.stopPreview();
			handler.removeCallbacksAndMessages(null);
			handler = null;
		}
		if (cameraManager != null) {
			cameraManager.release();
			cameraManager = null;
		}
		torchOn = false;
	}

	@Override
	protected final void onDetachedFromWindow() {
		stopCamera();
		super.onDetachedFromWindow();
	}

	/**
	 * Decodes one preview frame of the given size (Y plane first), or returns null.
	 */
	final String decodeFrame(byte[] data, int width, int height) {
		if (data == null || width <= 0 || height <= 0 || data.length < width * height) {
			return null;
		}
		final PlanarYUVLuminanceSource source = new PlanarYUVLuminanceSource(data, width, height, 0, 0, width, height, false);
		try {
			final Result result = reader.decodeWithState(new BinaryBitmap(new HybridBinarizer(source)));
			return result.getText();
		} catch (ReaderException e) {
			return null;
		} finally {
			reader.reset();
		}
	}

	/**
	 * Hands decoded text on: a listener that knows it handles it; other text is returned as the
	 * activity's result. Either way the scanner page closes.
	 */
	final void onDecoded(String text) {
		scanning = false;
		final ScanResultHandler router = (decodeListener != null) ? decodeListener : (decode ? intentListener : null);
		final Context context = (activity != null) ? activity : getContext();
		if (router != null && router.isKnown(context, text)) {
			if (activity != null) {
				activity.finish();
			}
			return;
		}
		final Intent data = new Intent().putExtra(RESULT_TEXT, text);
		if (intentListener != null) {
			intentListener.handleIntent(data);
		}
		if (activity != null) {
			activity.setResult(Activity.RESULT_OK, data);
			activity.finish();
		}
	}

	@Override
	public final void surfaceCreated(SurfaceHolder holder) {
		surfaceHolder = holder;
		if (cameraManager != null) {
			cameraManager.setDisplay(holder);
		}
	}

	@Override
	public final void surfaceChanged(SurfaceHolder holder, int format, int width, int height) {
		surfaceHolder = holder;
	}

	@Override
	public final void surfaceDestroyed(SurfaceHolder holder) {
		surfaceHolder = null;
	}

	/**
	 * Gives the camera the preview surface when it already exists.
	 */
	private final class SurfaceConfiguration implements CameraConfiguration {
		private final Rect framingRect = new Rect();
		private final Point resolution = new Point();

		@Override
		public Rect getFramingRect() {
			framingRect.set(0, 0, getWidth(), getHeight());
			return framingRect;
		}

		@Override
		public Point getResolution() {
			resolution.set(getWidth(), getHeight());
			return resolution;
		}

		@Override
		public void apply(Camera camera) throws IOException {
			if (surfaceHolder != null) {
				camera.setPreviewDisplay(surfaceHolder);
			}
		}
	}

	/**
	 * Camera manager that also knows the raw preview size of the frames.
	 */
	private static final class ScanCameraManager extends CameraManager {
		ScanCameraManager(Context context, boolean withZoom, boolean invertColors) {
			super(context, withZoom, invertColors);
		}

		final void setDisplay(SurfaceHolder holder) {
			if (camera != null) {
				try {
					camera.setPreviewDisplay(holder);
				} catch (IOException e) {
					DebugLog.error(TAG, "Preview display not set: " + e);
				}
			}
		}

		final Camera.Size getPreviewSize() {
			final Camera.Parameters parameters = (camera != null) ? camera.getParameters() : null;
			return (parameters != null) ? parameters.getPreviewSize() : null;
		}
	}

	/**
	 * Decodes each requested frame and asks for the next until a code is found; refocuses after
	 * each focus callback.
	 */
	private final class FrameHandler extends PreviewHandler {
		private final ScanCameraManager manager;

		FrameHandler(ScanCameraManager manager) {
			super(manager, true);
			this.manager = manager;
		}

		@Override
		public void handleMessage(Message msg) {
			if (manager != cameraManager) {
				return;
			}
			if (msg.what == MSG_FRAME) {
				// arg1/arg2 are screen-oriented; the frame bytes keep the camera's own orientation.
				int width = manager.isAxesSwapped() ? msg.arg2 : msg.arg1;
				int height = manager.isAxesSwapped() ? msg.arg1 : msg.arg2;
				final Camera.Size size = manager.getPreviewSize();
				if ((width <= 0 || height <= 0) && size != null) {
					width = size.width;
					height = size.height;
				}
				final String text = decodeFrame((byte[]) msg.obj, width, height);
				if (text != null) {
					onDecoded(text);
				} else if (scanning) {
					manager.requestPreviewFrame(this, MSG_FRAME);
				}
			} else if (msg.what == MSG_FOCUS) {
				manager.requestAutoFocus(this, MSG_FOCUS);
			}
		}
	}

}
