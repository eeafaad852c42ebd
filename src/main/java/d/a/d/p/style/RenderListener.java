/*
 * Callback that receives the element whose rendering finished and the thread that did it.
 */
package d.a.d.p.style;

import app.print.text.BaseElement;

public interface RenderListener {

	void onRenderFinished(BaseElement sender, Thread thread);
	
}
