package d.a.c.a.j.callbacks;

import android.view.View;

/**
 * Told when a view is switched on or off.
 */
public interface ViewToggleListener {

    void onCheckedChanged(View elem, boolean onOff);

}
