/*
 * Draws an optional border around a View and clips the canvas to the area inside it, using a
 * square, rounded or circular outline. fromAttributes builds an instance from styled attributes.
 * attachTo then normalizes the stroke, pads the view by the stroke width and turns drawing on,
 * after which draw is called with the view's canvas. A radius of -1 selects the circle outline, a
 * positive radius rounds the corners, and zero or less keeps square corners. Path, bounds and
 * paint are created on first use and reused across draws.
 */
package de.zentedor.tools.ui.support;

import android.content.res.ColorStateList;
import android.content.res.TypedArray;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.Path;
import android.graphics.RectF;
import android.graphics.Region;
import android.os.Build;
import android.view.View;

import de.zentedor.tools.ui.ViewUtils;

public final class StrokeOutline {

    /**
     * Pixels. -1 selects the circle outline, a value above zero is a corner radius, and other
     * values mean square corners.
     */
    private int                radius;
    private int                strokeWidth; // set to 0 for not using stroke...
    /**
     * Resolved against the view's drawable state each time drawClip runs.
     */
    private ColorStateList     strokeColor;

    private RectF              bounds;
    private Path               path;

    private Paint              paint;

    public StrokeOutline() {
        super();

        radius      = 0;
        strokeWidth = 0;
        strokeColor = (ColorStateList)null;

        bounds      = (RectF)null;
        path        = (Path)null;
        paint       = (Paint)null;
    }

    /**
     * A stroke needs both a positive width and a color; without either, nothing is drawn and no
     * padding is added.
     */
    private final boolean hasNoStroke() { return ((strokeWidth <= 0) || (strokeColor == (ColorStateList)null)); }

    /**
     * Each call adds strokeWidth to every side again, so calling attachTo twice on one view
     * doubles the inset.
     */
    private final void applyInsetPadding(final View v) {
        if (!hasNoStroke()) {
            v.setPadding(v.getPaddingLeft   () + strokeWidth,
                         v.getPaddingTop    () + strokeWidth,
                         v.getPaddingRight  () + strokeWidth,
                         v.getPaddingBottom () + strokeWidth
            );
        }
    }

    public static final StrokeOutline fromAttributes(final TypedArray sa,
                                                     final int        iAttrRadius,
                                                     final int        iAttrStrokeWidth,
                                                     final int        iAttrStrokeColor
    ) {
        // Returns null when none of the three attributes is set.
        if (!sa.hasValue(iAttrRadius)
        &&  !sa.hasValue(iAttrStrokeWidth)
        &&  !sa.hasValue(iAttrStrokeColor)) {
            return (StrokeOutline)null;
        }

        int             radius      = 0;
        // A dimension is tried first. If that read throws, the attribute is read as a plain int,
        // and only -1 is accepted; any other value rethrows the original exception.
        try {
            radius = sa.getDimensionPixelSize(iAttrRadius,   0);
        }
        catch(Exception exc) {
            radius = sa.getInt(iAttrRadius,0);
            if (radius != -1) {
                throw exc;
            }
        }

        final StrokeOutline strokeOutline = new StrokeOutline();

        strokeOutline.radius       = radius;

        strokeOutline.strokeWidth  = sa.getDimensionPixelSize(iAttrStrokeWidth, 0);
        strokeOutline.strokeColor  = sa.getColorStateList(iAttrStrokeColor);

        // An outline with radius -1 but no stroke is still returned, since the circle clip alone
        // needs it.
        if ((strokeOutline.radius      == 0)
        &&  (strokeOutline.strokeWidth <= 0)
        &&  (strokeOutline.strokeColor == (ColorStateList)null)) {
            return (StrokeOutline)null;
        }
        else {
            return strokeOutline;
        }
    }

    /**
     * setStroke runs before applyInsetPadding so the padding uses the normalized width.
     * setWillNotDraw(false) lets a view that would skip drawing reach its draw code.
     */
    public static final void attachTo(final StrokeOutline strokeOutline, final View view) {
        if (strokeOutline != (StrokeOutline)null) {
            strokeOutline.setStroke(view, strokeOutline.strokeWidth, strokeOutline.strokeColor);
            strokeOutline.applyInsetPadding(view);
            view.setWillNotDraw(false);
        }
    }

    /**
     * The clip is left on the canvas, so content drawn afterwards is confined to the inner area;
     * any save and restore around it belongs to the caller.
     */
    public static final void draw(final StrokeOutline strokeOutline, final View view, final Canvas canvas) {
        if ((strokeOutline != (StrokeOutline)null)
        &&  (canvas        != (Canvas)null)) {
            strokeOutline.drawClip(view, canvas);
        }
    }

    /**
     * A width with no color strokes in fully transparent color. No width and no color turns the
     * stroke off. A color with no width falls back to the default width.
     */
    private final void setStroke(final View view, int strokeWidth, ColorStateList strokeColor) {
        if (strokeWidth > 0) {
            this.strokeWidth = strokeWidth;

            if (strokeColor != (ColorStateList)null) {
                this.strokeColor = strokeColor; }
            else {
                this.strokeColor = ColorStateList.valueOf(0x00000000);
            }
        }
        else
        if (strokeColor == (ColorStateList)null) {
            // Both fields are cleared so hasNoStroke and drawClip see no stroke.
            this.strokeWidth = 0;
            this.strokeColor = (ColorStateList)null;
            return;
        }
        else {
            this.strokeWidth = ViewUtils.dpToPx(view.getContext(), 1.0f); // default: 1dp
            this.strokeColor = strokeColor;
        }
    }

    /**
     * Without refresh, the new radius only shows on the next draw the view makes on its own.
     */
    public final void setRadius(View v, int radius, boolean refresh) {
        this.radius = radius;

        if (refresh)
            v.invalidate();
    }

    private static final void addCirclePath(final RectF bounds, final Path path) {
        final float rx = bounds.centerX();
        final float ry = bounds.centerY();
        // The circle fits the smaller side: a 200 by 100 box gives center (100, 50) and radius 50.
        final float r  = Math.min(bounds.width(), bounds.height()) * 0.5f;

        path.addCircle(rx, ry, r, Path.Direction.CW);
    }

    private static final void addRoundRectPath(final RectF bounds, final Path path, int radius) {
        path.addRoundRect(bounds, radius, radius, Path.Direction.CW);
    }

    private final Paint getPaint() {
        if (paint == (Paint)null) paint = new Paint();
        return paint;
    }

    /**
     * The path is reset on each call, so earlier contours never carry into a new draw.
     */
    private final Path getPath() {
        if (path == (Path)null) path = new Path(); else path.reset();
        return path;
    }

    /**
     * Reset to (0, 0, width, height) on every call, so insets from a previous draw don't build up.
     */
    private final RectF getBounds(final View view) {
        if (bounds == (RectF)null) bounds = new RectF(0,0,0,0);
        bounds.set(0,0,view.getWidth(),view.getHeight());
        return bounds;
    }

    /**
     * Opposite sides are clamped so the rect never inverts. A width of 10 inset by 8 gives left 8
     * and right 2, which is clamped to 8, leaving zero width.
     */
    private static final void insetRect(final RectF r, final float inset) {
        r.left   += inset;
        r.top    += inset;
        r.right  -= inset;
        r.bottom -= inset;

        if (r.right < r.left) {
            r.right = r.left;
        }

        if (r.bottom < r.top) {
            r.bottom = r.top;
        }
    }

    /**
     * Ends with either a path clip that returns early or the rect clip at the end. Every branch
     * that draws a stroke stops clipping at the stroke's inner edge.
     */
    private final void drawClip(final View view, final Canvas canvas) {
        boolean  hasStroke = (strokeWidth > 0) && (strokeColor != (ColorStateList)null);
        RectF    bounds    = (RectF)null;

        if (!hasStroke) {
            final int radius = this.radius;
            // Without a stroke, a circle is clipped to the largest circle that fits the view.
            if (radius == -1) {
                final Path      path        = getPath();
                                bounds      = getBounds(view);
                if (Build.VERSION.SDK_INT >= 16) {
                    addCirclePath(bounds, path);
                    canvas.clipPath(path);
                    return;
                }

                // Below API 16 no path clip is used. A 200 by 100 view is shrunk here to (50, 50,
                // 150, 50), and the rect clip at the end then uses that.
                insetRect(bounds, Math.min(bounds.width(), bounds.height()) * 0.5f);
            }
            else
            if (radius <= 0) {
                // Square corners without a stroke need no clip at all.
                return;
            }
            else {
                final Path      path        = getPath();
                // without path clipping the rounded shape is left unclipped
                if (Build.VERSION.SDK_INT < 16) {
                    return;
                }
                // The rounded clip covers the whole view, with no inset.
                addRoundRectPath(getBounds(view), path, this.radius);
                canvas.clipPath(path);
                return;
            }
        } // if

        if (hasStroke) {
            // BUTT caps and the color for the current drawable state, with 0 when no state
            // matches.
            final Paint     strokePaint = getPaint();
            strokePaint.setStyle(Paint.Style.STROKE);
            strokePaint.setStrokeCap(Paint.Cap.BUTT);
            strokePaint.setStrokeWidth(this.strokeWidth);
            strokePaint.setColor(this.strokeColor.getColorForState(view.getDrawableState(),0));
                            bounds      = getBounds(view);

            final int radius = this.radius;
            if (radius == -1) {
                final float upper = strokeWidth * 0.5f;
                final float lower = strokeWidth - upper;
                final Path  path  = getPath();

                // A stroke is centered on its path, so the path is first moved in by half the
                // width to keep the stroke inside the view, and then by the other half so the
                // bounds sit at its inner edge. Width 4 on a 100 by 100 view gives (2, 2, 98, 98)
                // and then (4, 4, 96, 96), a total inset equal to strokeWidth.
                insetRect(bounds, lower);
                addCirclePath(bounds, path);
                canvas.drawPath(path,strokePaint);
                insetRect(bounds, upper);

                if (Build.VERSION.SDK_INT >= 16) {
                    path.reset();
                    addCirclePath(bounds, path);
                    canvas.clipPath(path);
                    return;
                }

                // Same fallback as in the stroke-free circle case: below API 16 the bounds are
                // shrunk toward the center before the rect clip.
                insetRect(bounds, Math.min(bounds.width(), bounds.height()) * 0.5f);
            }
            else
            if (radius <= 0) {
                final float upper = strokeWidth * 0.5f;
                final float lower = strokeWidth - upper;

                // A square outline strokes the rect centered between the outer and inner edges,
                // and the rect clip at the end keeps content inside the stroke.
                insetRect(bounds, lower);
                canvas.drawRect(bounds,strokePaint);
                insetRect(bounds, upper);
            }
            else {
                final Path path = getPath();

                if (Build.VERSION.SDK_INT >= 16) {
                    // The path sits a full strokeWidth inside the edge and is stroked at double
                    // width. Clipping to its outside keeps only the outer half, which is exactly
                    // strokeWidth wide; width 4 paints at 8, and the band from 0 to 4 px stays
                    // visible.
                    strokePaint.setStrokeWidth(this.strokeWidth * 2.0f);
                    insetRect(bounds, this.strokeWidth);
                    addRoundRectPath(bounds, path, this.radius);
                    canvas.save();
                    canvas.clipPath(path, Region.Op.DIFFERENCE);
                    canvas.drawPath(path,strokePaint);
                    canvas.restore();
                    // After restore, the content clip is narrowed to the inside of the same
                    // rounded path.
                    canvas.clipPath(path);
                    return;
                }

                final float upper = strokeWidth * 0.5f;
                final float lower = strokeWidth - upper;

                insetRect(bounds, lower);
                addRoundRectPath(bounds, path, this.radius);
                canvas.drawPath(path,strokePaint);
                insetRect(bounds, upper);
                // A further inset by the radius keeps the rect clip clear of the rounded corners.
                // Width 2 and radius 10 on a 100 by 100 view give (1, 1, 99, 99), then (2, 2, 98,
                // 98), then (12, 12, 88, 88).
                insetRect(bounds, this.radius);
            }
        }

        // Reached by the square outline and by the fallbacks below API 16, using the bounds as the
        // inset steps above left them.
        canvas.clipRect(bounds.left, bounds.top, bounds.right, bounds.bottom);
    }

}
