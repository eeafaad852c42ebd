package d.a.d.p.text;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Point;
import android.graphics.PointF;

import app.print.text.BaseElement;
import app.print.text.DrawState;
import app.print.text.RenderSource;
import d.a.d.p.style.PictureStyle;

/**
 * Image element. Stretched, it fills the width it is given at the bitmap's aspect ratio; else it
 * keeps the bitmap's size, scaled down to fit that width. A null bitmap takes no space.
 */
public class ImageBlock extends BaseElement {

	// *** properties ***
	private final Bitmap bitmap;
	private PictureStyle pictureStyle = PictureStyle.psNormal;

	// *** construction ***
	protected ImageBlock(Bitmap bitmap) {
		super();
		this.bitmap = bitmap;
	}

	protected ImageBlock(ImageBlock source) {
		super(source);
		this.bitmap = source.bitmap;
		this.pictureStyle = source.pictureStyle;
	}

	// *** methods ***
	public final void setPictureStyle(PictureStyle pictureStyle) {
		this.pictureStyle = PictureStyle.fromValue(pictureStyle);
	}

	@Override
	protected ImageBlock copy() {
		return new ImageBlock(this);
	}

	@Override
	protected final boolean canGrow() {
		return true;
	}

	@Override
	protected void layout(float parentWidth, float parentHeight, PointF offset, DrawState state, boolean growSelf, boolean growParent, Point section, String sectionName, Thread thread, int zoom, boolean exportPDF) {
		super.layout(parentWidth, parentHeight, offset, state, growSelf, growParent, section, sectionName, thread, zoom, exportPDF);
		if ((bitmap != null) && (bitmap.getWidth() > 0)) {
			float width = bounds.width();
			if ((pictureStyle != PictureStyle.psStretch) && (bitmap.getWidth() < width))
				width = bitmap.getWidth();
			float height = width * bitmap.getHeight() / bitmap.getWidth();
			// An image is never taller than the page height it is laid out for.
			if ((parentHeight > 0) && (height > parentHeight)) {
				width = width * parentHeight / height;
				height = parentHeight;
			}
			adjustWidth(width);
			bounds.bottom = bounds.top + height;
		}
	}

	@Override
	protected void draw(Context context, RenderSource renderer, DrawState state, Thread thread) {
		if (canDraw(renderer, thread) && ((state == null) || state.isVisible(bounds)))
			renderer.drawBitmap(bitmap, bounds);
		super.draw(context, renderer, state, thread);
	}

}
