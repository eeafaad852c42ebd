/*
 * Joins ResultEventHandler with one EventListener callback in each nested type, so a single object
 * can be typed as a result event handler for one specific event. The nested types add no methods
 * of their own.
 */
package de.zentedor.tools.ui.support;

public interface ResultEventHandler  extends EventListener {

    interface TopHandler    extends ResultEventHandler, TopListener    { }
    interface LeftHandler   extends ResultEventHandler, LeftListener   { }
    interface UpHandler     extends ResultEventHandler, UpListener     { }
    interface WidthHandler  extends ResultEventHandler, WidthListener  { }
    interface HeightHandler extends ResultEventHandler, HeightListener { }

}
