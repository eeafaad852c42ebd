package app.core;

import java.util.ArrayList;
import java.util.Collection;
import java.util.List;

/**
 * Null-tolerant list helpers: sizes, index checks, reads that give null (or a default) outside
 * the list, and conversion to arrays.
 */
public final class ListUtils {

    private ListUtils() {
    }

    /* SIZE */

    public static final int size( Collection<?> c ) {
        return ( c == null ? 0 : c.size() );
    }

    public static final int sizeOf( Collection<?> c ) {
        return size( c );
    }

    public static final int sizeOf( int[] values ) {
        return ( values == null ? 0 : values.length );
    }

    public static final boolean isEmpty( Collection<?> c ) {
        return ( c == null || c.isEmpty() );
    }

    public static final boolean isNullOrEmpty( Collection<?> c ) {
        return isEmpty( c );
    }

    public static final boolean isValidIndex( List<?> list, int index ) {
        return ( list != null && index >= 0 && index < list.size() );
    }

    public static final boolean hasIndex( List<?> list, int index ) {
        return isValidIndex( list, index );
    }

    public static final boolean hasIndex( Object[] array, int index ) {
        return ( array != null && index >= 0 && index < array.length );
    }

    /** Makes room for at least capacity items. */
    public static final void ensureCapacity( ArrayList<?> list, int capacity ) {
        if (list != null) {
            list.ensureCapacity( capacity );
        }
    }

    /* READING */

    /** list.get(index), or fallback when index is outside the list. */
    public static final <T> T getOrDefault( List<? extends T> list, int index, T fallback ) {
        return isValidIndex( list, index ) ? list.get( index ) : fallback;
    }

    /** list.get(index), or null when index is outside the list. */
    public static final <T> T getOrNull( List<? extends T> list, int index ) {
        return getOrDefault( list, index, null );
    }

    public static final <T> T get( List<? extends T> list, int index ) {
        return getOrNull( list, index );
    }

    public static final <T> T getAt( List<? extends T> list, int index ) {
        return getOrNull( list, index );
    }

    public static final <T> T elementAt( List<? extends T> list, int index ) {
        return getOrNull( list, index );
    }

    public static final <T> T getElementAt( List<? extends T> list, int index ) {
        return getOrNull( list, index );
    }

    public static final <T> T getObjectOrNull( List<? extends T> list, int index ) {
        return getOrNull( list, index );
    }

    /** The first item, or fallback for an empty list. */
    public static final Long firstOrDefault( List<Long> list, long fallback ) {
        return isEmpty( list ) ? Long.valueOf( fallback ) : list.get( 0 );
    }

    public static final int indexOf( List<?> list, Object item ) {
        return ( list == null ? -1 : list.indexOf( item ) );
    }

    /** The item whose code (see EnumUtil.codeOf) is code, or null. */
    public static final <T> T find( List<? extends T> list, int code ) {
        if (list != null) {
            for (T item : list) {
                if (item != null && EnumUtil.codeOf( item ) == code) {
                    return item;
                }
            }
        }
        return null;
    }

    /* COPYING */

    public static final <T> ArrayList<T> copyList( Collection<? extends T> c ) {
        return ( c == null ? null : new ArrayList<T>( c ) );
    }

    /** Copies the items of list into array, starting at offset. */
    public static final <T> void copyToArray( List<? extends T> list, T[] array, int offset ) {
        if (list != null) {
            for (int i = 0; i < list.size() && offset + i < array.length; i++) {
                array[offset + i] = list.get( i );
            }
        }
    }

    public static final String[] toArray( Collection<String> c ) {
        return ( c == null ? null : c.toArray( new String[0] ) );
    }

    public static final String[] toStringArray( List<String> list ) {
        return toArray( list );
    }

    /** The values of list; null items become 0. */
    public static final int[] toIntArray( List<Integer> list ) {
        if (list == null) {
            return null;
        }
        final int[] result = new int[list.size()];
        for (int i = 0; i < result.length; i++) {
            final Integer value = list.get( i );
            result[i] = ( value == null ? 0 : value );
        }
        return result;
    }

    /** The values of list; null items become 0. */
    public static final float[] toFloatArray( List<Float> list ) {
        if (list == null) {
            return null;
        }
        final float[] result = new float[list.size()];
        for (int i = 0; i < result.length; i++) {
            final Float value = list.get( i );
            result[i] = ( value == null ? 0f : value );
        }
        return result;
    }

    /** The items as "[a, b, c]" for logs; "null" for no list. */
    public static final String describe( Collection<?> c ) {
        return String.valueOf( c );
    }
}
