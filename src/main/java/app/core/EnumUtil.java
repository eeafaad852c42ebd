package app.core;

import java.util.Arrays;
import java.util.EnumSet;

import app.model.CodedEnum;

/**
 * Enum helpers. A constant's code is its getCode() for a CodedEnum, else its ordinal; lookups
 * that find nothing fall back to the first constant, which is the unknown/default one.
 */
public final class EnumUtil {

    private EnumUtil() {
    }

    /* ARRAYS */

    /** A new array holding the given constants. */
    @SafeVarargs
    public static final <E> E[] arrayOf( E... items ) {
        return items == null ? null : Arrays.copyOf( items, items.length );
    }

    @SafeVarargs
    public static final <E> E[] copyArray( E... items ) {
        return arrayOf( items );
    }

    @SafeVarargs
    public static final <E> E[] copyOf( E... items ) {
        return arrayOf( items );
    }

    /** The constants of type, or null when type is not an enum. */
    public static final <E extends Enum<E>> E[] valuesOf( Class<E> type ) {
        return type == null ? null : type.getEnumConstants();
    }

    /** The constants of the enum that constant belongs to. */
    public static final <E extends Enum<E>> E[] valuesOf( E constant ) {
        return constant == null ? null : valuesOf( constant.getDeclaringClass() );
    }

    public static final <E extends Enum<E>> E[] valuesOfConstant( E constant ) {
        return valuesOf( constant );
    }

    /** The constants of the enum class named name, or null when there is no such enum. */
    @SuppressWarnings("unchecked")
    public static final <E extends Enum<E>> E[] valuesOfClassName( String name ) {
        if (name == null) {
            return null;
        }
        try {
            final Class<?> type = Class.forName( name );
            return type.isEnum() ? (E[]) type.getEnumConstants() : null;
        }
        catch (ClassNotFoundException e) {
            return null;
        }
    }

    /* CODES AND INDICES */

    public static final int codeOf( Object item ) {
        if (item instanceof CodedEnum) {
            return ( (CodedEnum) item ).getCode();
        }
        return item instanceof Enum ? ( (Enum<?>) item ).ordinal() : -1;
    }

    public static final int toCode( Object item ) {
        return codeOf( item );
    }

    /** The ordinal of item, -1 for null. */
    public static final int indexOf( Enum<?> item ) {
        return item == null ? -1 : item.ordinal();
    }

    public static final int toIndex( Enum<?> item ) {
        return indexOf( item );
    }

    /** The constant with the given code, or the first one. */
    public static final <E> E fromCode( E[] values, int code ) {
        if (values == null || values.length == 0) {
            return null;
        }
        for (E value : values) {
            if (codeOf( value ) == code) {
                return value;
            }
        }
        return values[0];
    }

    public static final <E> E findByCode( E[] values, int code ) {
        return fromCode( values, code );
    }

    /** values[index], or null when index is outside values. */
    public static final <E> E fromNullableOrdinal( E[] values, int index ) {
        return ( values != null && index >= 0 && index < values.length ) ? values[index] : null;
    }

    /** values[index], or the first constant when index is outside values. */
    public static final <E> E fromOrdinal( E[] values, int index ) {
        final E value = fromNullableOrdinal( values, index );
        return ( value == null && values != null && values.length > 0 ) ? values[0] : value;
    }

    public static final <E> E fromIndex( E[] values, int index ) {
        return fromOrdinal( values, index );
    }

    public static final <E> E valueAt( E[] values, int index ) {
        return fromOrdinal( values, index );
    }

    /** value when it is one of values, else the first constant. */
    public static final <E> E valueOrDefault( E[] values, E value ) {
        if (contains( value, values )) {
            return value;
        }
        return ( values == null || values.length == 0 ) ? null : values[0];
    }

    public static final <E> E findByValue( E[] values, E value ) {
        return valueOrDefault( values, value );
    }

    /** The constant after item, wrapping around to the first. */
    public static final <E> E next( E[] values, E item ) {
        if (values == null || values.length == 0) {
            return null;
        }
        for (int i = 0; i < values.length; i++) {
            if (values[i] == item) {
                return values[( i + 1 ) % values.length];
            }
        }
        return values[0];
    }

    public static final <E> E nextValue( E[] values, E item ) {
        return next( values, item );
    }

    public static final <E> boolean contains( E item, E[] values ) {
        if (item != null && values != null) {
            for (E value : values) {
                if (value == item) {
                    return true;
                }
            }
        }
        return false;
    }

    @SafeVarargs
    public static final <E> boolean isOneOf( E item, E... values ) {
        return contains( item, values );
    }

    /* SETS */

    public static final <E extends Enum<E>> EnumSet<E> noneOf( Class<E> type ) {
        return EnumSet.noneOf( type );
    }

    public static final <E extends Enum<E>> EnumSet<E> createEnumSet( Class<E> type ) {
        return noneOf( type );
    }

    public static final <E extends Enum<E>> EnumSet<E> emptySetOf( Class<E> type ) {
        return noneOf( type );
    }

    /** A set of type holding values. */
    public static final <E extends Enum<E>> EnumSet<E> setOf( Class<E> type, E[] values ) {
        final EnumSet<E> set = noneOf( type );
        if (values != null) {
            set.addAll( Arrays.asList( values ) );
        }
        return set;
    }

    @SafeVarargs
    public static final <E extends Enum<E>> EnumSet<E> enumSetOf( E first, E... rest ) {
        return EnumSet.of( first, rest );
    }
}
