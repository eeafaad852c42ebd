package app.data.model;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Canvas;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.Drawable;
import android.util.Base64;
import android.widget.ImageView;

/**
 * Bitmaps from resources and Base64 text.
 */
public final class ImageUtils {
	private ImageUtils() {
	}

	/** A bitmap that can be drawn: not null, not recycled and not empty. */
	public static final boolean isValid(Bitmap bitmap) {
		return bitmap != null && !bitmap.isRecycled() && bitmap.getWidth() > 0 && bitmap.getHeight() > 0;
	}

	/** The image resource as a bitmap; drawables that are no bitmaps are drawn into one. Null when 0 or not found. */
	public static final Bitmap loadBitmap(Context context, int resourceId) {
		if (context == null || resourceId == 0) return null;
		Bitmap bitmap = BitmapFactory.decodeResource(context.getResources(), resourceId);
		if (bitmap != null) return bitmap;
		Drawable drawable;
		try {
			drawable = context.getResources().getDrawable(resourceId, context.getTheme());
		} catch (RuntimeException e) {
			DebugLog.error(ImageUtils.class, e, false);
			return null;
		}
		if (drawable instanceof BitmapDrawable) return ((BitmapDrawable) drawable).getBitmap();
		int w = drawable.getIntrinsicWidth(), h = drawable.getIntrinsicHeight();
		if (w <= 0 || h <= 0) return null;
		bitmap = Bitmap.createBitmap(w, h, Bitmap.Config.ARGB_8888);
		Canvas canvas = new Canvas(bitmap);
		drawable.setBounds(0, 0, w, h);
		drawable.draw(canvas);
		return bitmap;
	}

	/** The image encoded as Base64 text; null for empty or undecodable text. */
	public static final Bitmap decodeBitmap(String base64) {
		return decodeBitmap(base64, false);
	}

	/** As decodeBitmap(String); with quiet set a failure is not logged. */
	public static final Bitmap decodeBitmap(String base64, boolean quiet) {
		if (base64 == null || base64.isEmpty()) return null;
		try {
			byte[] bytes = Base64.decode(base64, Base64.DEFAULT);
			return BitmapFactory.decodeByteArray(bytes, 0, bytes.length);
		} catch (IllegalArgumentException e) {
			if (!quiet) DebugLog.error(ImageUtils.class, e, false);
			return null;
		}
	}

	/** Removes the image shown by the view. */
	public static final void clearImage(ImageView view) {
		if (view != null) view.setImageDrawable(null);
	}
}
