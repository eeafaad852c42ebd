package de.zentedor.tools.ui;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.RelativeLayout;

import app.data.model.PermissionUtils;

/**
 * Base of the camera views: the layout the preview is sized to, the permissions a camera page asks
 * for first, and the listener told when the torch goes on or off.
 */
public abstract class CameraBase extends RelativeLayout {

	/**
	 * Permissions a page showing a camera view needs before it opens the camera.
	 */
	public static final PermissionUtils.Permission[] CAMERA_PERMISSIONS = { PermissionUtils.Permission.permissionCamera };

	/**
	 * Told when the torch of a camera view was switched.
	 */
	public static interface TorchListener {
		public void onTorchChanged(CameraBase sender, boolean on);
	}

	private TorchListener torchListener = null;

	public CameraBase(Context context) {
		super(context);
	}

	public CameraBase(Context context, AttributeSet attrs) {
		super(context, attrs);
	}

	public final void setOnTorchChangedListener(TorchListener listener) {
		this.torchListener = listener;
	}

	/**
	 * Tells the torch listener, if one is set, the new torch state.
	 */
	protected final void notifyTorchChanged(boolean on) {
		final TorchListener listener = this.torchListener;
		if (listener != null) {
			listener.onTorchChanged(this, on);
		}
	}

}
