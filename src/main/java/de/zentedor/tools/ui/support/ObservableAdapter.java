/*
 * Generic base type whose only shown member, assertNull, throws NullPointerException when handed a
 * non-null adapter and returns quietly for null.
 */
package de.zentedor.tools.ui.support;

public abstract class ObservableAdapter<CallbackType,ItemType,AdapterType> {

    public final static void assertNull(ObservableAdapter<?,?,?> oa) { if (oa != (ObservableAdapter<?,?,?>)null) throw new NullPointerException(); }

}
