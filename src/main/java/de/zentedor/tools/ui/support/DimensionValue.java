/*
 * Holds one dimension attribute, either as a fraction in f or as a pixel size in i. load reads the
 * attribute, and resolve turns it into pixels against a reference size. A fraction takes
 * precedence in resolve, and toString shows whichever value resolve would use.
 */
package de.zentedor.tools.ui.support;

import android.content.res.TypedArray;
import android.os.Build;
import android.util.TypedValue;

public final class DimensionValue {

    private                               Integer i = null;
    private                               Float   f = null;

    public                                DimensionValue  (  ){ super(); }

    /**
     * A fraction scales size and is rounded: f = 0.25 with size 400 gives 100, and f = 0.5 with
     * size 3 gives round(1.5) = 2. Without a fraction, the stored pixel size is used, and defValue
     * is returned only when neither value is set.
     */
    public   final int  resolve (               int   size, int defValue       ) {
        if (f != (Float)null)   return Math.round(size * f.floatValue());
        if (i != (Integer)null) return i.intValue();
        return defValue;
    }

    public   final void load    (final TypedArray sa, int i, boolean percent   ) {
        Float f = this.f;

        // Base and pbase are both 1, so "50%" and "50%p" each yield 0.5. An absent attribute
        // returns the default fraction 0, which makes resolve give 0 rather than defValue. A value
        // that can't be read as a fraction clears f and falls through to the pixel read.
        if      (percent) {
            try     {
                f       =  sa.getFraction(i, 1, 1, 0);
                this.f  =  f;
                return;
            }
            catch   (final Exception exc) { this.f = null; }
        }
        else
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
            // On API 21 and later the value type is checked first, so a plain dimension goes
            // straight to the pixel read without an exception.
            if  (sa.getType(i) == TypedValue.TYPE_FRACTION) {
                 this.f = sa.getFraction(i, 1, 1, 0);
                 return;
            }
        }
        else {
            // Before API 21 the fraction read is simply attempted, and any failure clears f and
            // drops through to the pixel read.
            try {
                f =  sa.getFraction(i, 1, 1, 0);
                this.f = f;
                return;
            }
            catch (Exception exc) { this.f = null; }
        }

        // Pixel size, with 0 when the attribute is absent.
        this.i =  sa.getDimensionPixelSize(i, 0);
    }

    /**
     * For example, f = 0.5 prints "50.0%" and i = 12 prints "12px". When nothing has been loaded,
     * it prints "0px".
     */
    @Override public final String toString (  ) {
        final Float  f = this.f;
        if          (f != (Float)null) return "" + (f.floatValue() * 100f) + "%";

        final Integer    i = this.i;
        if          (i != (Integer)null) return ""+i+"px";

        return "0px";
    }

}
