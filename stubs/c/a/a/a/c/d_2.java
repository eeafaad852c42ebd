// Stand-in for the chart library the app uses, written from the app's calls: what a chart shows at the selected entry.
package c.a.a.a.c;

import android.graphics.Canvas;

public interface d_2 {
	/** Brings the content up to date for the selected entry. */
	void a(c.a.a.a.d.j entry, c.a.a.a.f.c_2 highlight);

	/** Draws it at the entry's point (x, y) in chart pixels. */
	void draw(Canvas canvas, float x, float y);
}
