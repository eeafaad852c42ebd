/*
 * Marker type for view events that report to a DialogHost. Each nested listener adds exactly one
 * callback for one event, so an implementer takes on only the events it handles. A type check
 * against EventListener still matches all of them.
 */
package de.zentedor.tools.ui.support;

import de.zentedor.tools.ui.DialogHost;

public interface EventListener {

    interface TopListener     extends EventListener { void onTop  (DialogHost activity); }
    interface LeftListener    extends EventListener { void onLeft (DialogHost activity); }
    interface OffsetListener  extends EventListener { void onOffset(DialogHost activity); }

    interface UpListener      extends EventListener { void onUp     (DialogHost activity); }
    interface WidthListener   extends EventListener { void onWidth  (DialogHost activity); }
    interface HeightListener  extends EventListener { void onHeight (DialogHost activity); }

}
