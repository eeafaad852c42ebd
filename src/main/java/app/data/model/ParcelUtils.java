/*
 * Reads and writes values on an Android Parcel using a few paired wire formats. Nullable
 * primitives and dates carry a flag byte (1 means present). Int and enum lists carry a count, with
 * -1 for null. Enums travel as ordinals, and parcelables written with their class are preceded by
 * their class-name string. Enum sets travel as a SparseBitSet whose chunks each pack a sign flag,
 * a block offset and 32 bits into one long. Each read must mirror its write in order and form,
 * since the parcel holds no field markers.
 */
package app.data.model;

import android.os.Parcel;
import android.os.Parcelable;

import java.util.ArrayList;
import java.util.Collection;
import java.util.Date;
import java.util.EnumSet;
import java.util.List;

import app.model.ParcelLoadable;
import app.model.ParcelWritable;
import app.core.EnumUtil;

public final class ParcelUtils {
    /**
     * Pairs with writeNullableInt. An int follows only when the flag byte is 1; any other byte
     * yields null and nothing more is consumed.
     */
    public static final Integer readNullableInt(Parcel parcel) {
        return !readFlag(parcel)
                ? null
                : Integer.valueOf(readInt(parcel));
    }

    public static final ArrayList<Integer> readIntList(Parcel parcel) {
        int size = readInt(parcel);
        // A negative count, as writeIntCollection writes for a null collection, yields null. A
        // count of 0 yields an empty list.
        if (size < 0) {
            return null;
        }
        ArrayList<Integer> list = new ArrayList<>(size);
        readInts(parcel, list, size);
        return list;
    }

    /**
     * Appends to the caller's list, which stays unchanged when the written list was null.
     */
    public static final void readIntListInto(Parcel parcel, ArrayList<Integer> list) {
        int size = readInt(parcel);
        if (size >= 0) {
            list.ensureCapacity(size);
            readInts(parcel, list, size);
        }
    }

    private static final void readInts(Parcel parcel, Collection<Integer> list, int size) {
        for (int i=0; i<size; i++) {
            list.add(readInt(parcel));
        }
    }

    public static final ArrayList<Integer> readIntListOrEmpty(Parcel parcel) {
        ArrayList<Integer> list = readIntList(parcel);
        return list == null
                ? new ArrayList<Integer>()
                : list;
    }

    /**
     * Consumes the count and that many ints so that later reads stay aligned. A negative count
     * consumes nothing more.
     */
    private static final void skipIntList(Parcel parcel) {
        final int size = readInt(parcel);
        for (int i=0; i<size; i++) {
            readInt(parcel);
        }
    }

    public static final <T extends Parcelable> void readTypedListInto(Parcel parcel, List<T> list, Parcelable.Creator<T> creator) {
        parcel.readTypedList(list, creator);
    }

    public static final long readLong(Parcel parcel) {
        return parcel.readLong();
    }

    public static final <T extends Parcelable> T readParcelableOfClass(Parcel parcel, Class<T> cls) {
        return readParcelableOfType(parcel, cls);
    }

    public static final <T extends Parcelable> T readParcelableOfType(Parcel parcel, Class<T> type) {
        return parcel.readParcelable(type.getClassLoader());
    }

    /**
     * Reads a value written with writeParcelable, loading its class with the app's class loader.
     */
    public static final <T extends Parcelable> T readParcelable(Parcel parcel) {
        return parcel.readParcelable(ParcelUtils.class.getClassLoader());
    }

    /**
     * Pairs with writeParcelableCollectionItems: a count, then one class-name-prefixed parcelable
     * per item. Items that read back as null are dropped, so the collection can end up shorter
     * than the count. Capacity is reserved only when the target is an ArrayList.
     */
    public static final <T extends Parcelable> void readParcelableCollection(Parcel parcel, Collection<T> list) {
        final int size = readInt(parcel);
        if (list instanceof ArrayList<?>) {
            ArrayList<?> arrayList = (ArrayList<?>)list;
            arrayList.ensureCapacity(size);
        }
        T value;
        for (int i=0; i<size; i++) {
            value = readNullableParcelable(parcel);
            if (value != null) {
                list.add(value);
            }
        }
    }

    /**
     * Throws NullPointerException when the written item was null or its class could not be loaded.
     */
    public static final <T extends Parcelable> T readRequiredParcelable(Parcel parcel) {
        T value = readNullableParcelable(parcel);
        java.util.Objects.requireNonNull(value);
        return value;
    }

    /**
     * The class name written by writeParcelableWithClass is used only to choose the class loader
     * for the parcelable that follows. A null name means a null item. A class that cannot be found
     * is logged and null is returned.
     */
    public static final <T extends Parcelable> T readNullableParcelable(final Parcel parcel) {
        T obj = null;
        String className = readNullableString(parcel);
        if (className != null) {
            try {
                obj = parcel.readParcelable(ClassNames.loadClass(className).getClassLoader());
            } catch (ClassNotFoundException e) {
                DebugLog.error(ParcelUtils.class, e, true);
            }
        }
        return obj;
    }

    public static final String readNullableString(Parcel parcel) {
        return parcel.readString();
    }

    public static final String readString(Parcel parcel) {
        return parcel.readString();
    }

    public static final String[] readStringArray(Parcel parcel) {
        return parcel.createStringArray();
    }

    public static final void readStringListInto(Parcel parcel, List<String> list) {
        parcel.readStringList(list);
    }

    public static final ArrayList<String> readStringArrayList(Parcel parcel) {
        return parcel.createStringArrayList();
    }

    public static final ArrayList<String> readStringArrayListOrEmpty(Parcel parcel) {
        ArrayList<String> list = readStringArrayList(parcel);
        return list == null
                ? new ArrayList<String>()
                : list;
    }

    public static final byte readByte(Parcel parcel) {
        return parcel.readByte();
    }

    public static final float readFloat(Parcel parcel) {
        return parcel.readFloat();
    }

    public static final Float readNullableFloat(final Parcel parcel) {
        return !readFlag(parcel)
                ? null
                : Float.valueOf(readFloat(parcel));
    }

    public static final float[] readFloatArray(Parcel parcel) {
        return parcel.createFloatArray();
    }

    public static final Date readDateOrNow(Parcel parcel) {
        Date date = readDate(parcel);
        return date == null ? new Date() : date;
    }

    public static final Date readDate(Parcel parcel) {
        return !readFlag(parcel)
                ? null
                : new Date(readLong(parcel));
    }

    /**
     * Reads the three-state form from writeBooleanObject: 1 is true, 2 is false, and any other
     * byte, including 0 for null, is null.
     */
    public static final Boolean readBoolean(Parcel parcel) {
        switch (readByte(parcel)) {
            case 1: return Boolean.TRUE;
            case 2: return Boolean.FALSE;
            default:
                return null;
        }
    }

    /**
     * Only the byte 1 counts as set, matching writeBoolean, which writes 1 or 0.
     */
    public static final boolean readFlag(Parcel parcel) {
        return readByte(parcel) == (byte)1;
    }

    public static final double readDouble(Parcel parcel) {
        return parcel.readDouble();
    }

    public static final int readInt(Parcel parcel) {
        return parcel.readInt();
    }

    public static final int[] readIntArray(Parcel parcel) {
        return parcel.createIntArray();
    }

    /**
     * Reads a bare ordinal as written by writeEnum and maps it through the given constants.
     */
    public static final <E extends Enum<E>> E readEnumFromArray(Parcel parcel, E[] elements) {
        return EnumUtil.fromOrdinal(elements, readInt(parcel));
    }

    /**
     * Expects a flag and an ordinal as written by writeNullableEnum. The result is null when the
     * flag is unset or the type's constants cannot be obtained.
     */
    public static final <E extends Enum<E>> E readEnum(Parcel parcel, Class<E> type) {
        final Integer ordinal = readNullableInt(parcel);
        if (ordinal == null) {
            return null;
        }
        final E[] elements = EnumUtil.valuesOf(type);
        return elements == null ? null : EnumUtil.fromNullableOrdinal(elements, ordinal);
    }

    /**
     * Reads a bare ordinal and maps it through the constants of defaultValue's enum. defaultValue
     * is returned only when those constants are unavailable.
     */
    public static final <E extends Enum<E>> E readEnumOrDefault(Parcel parcel, E defaultValue) {
        final int ordinal = readInt(parcel);
        final E[] elements = EnumUtil.valuesOfConstant(defaultValue);
        return elements == null ? defaultValue : EnumUtil.fromOrdinal(elements, ordinal);
    }

    /**
     * Format shared with writeEnumList and writeEnumArray: a count, with a negative count meaning
     * null, then that many ordinals.
     */
    private static final <E extends Enum<E>> ArrayList<E> readEnumList(Parcel parcel, E[] elements) {
        final int size = readInt(parcel);
        if (size < 0) {
            return null;
        }
        ArrayList<E> list = new ArrayList<>(size);
        readEnumsInto(parcel, elements, size, list);
        return list;
    }

    private static final <E extends Enum<E>> void readEnumsInto(Parcel parcel, E[] elements, int size, List<E> list) {
        for (int i=0; i<size; i++) {
            list.add(readEnumFromArray(parcel, elements));
        }
    }

    public static final ArrayList<Enum<?>> readEnumListByName(Parcel parcel, String name) {
        // The raw cast lets the generic list of the named enum be returned with a wildcard element
        // type.
        return (ArrayList) readEnumListNamed(parcel, name);
    }

    private static final <E extends Enum<E>> ArrayList<E> readEnumListNamed(Parcel parcel, String name) {
        final E[] elements = EnumUtil.valuesOfClassName(name);
        if (elements == null) {
            // The list is still consumed when the class name cannot be resolved, so the parcel
            // position ends where the written list ended.
            skipIntList(parcel);
            return null;
        }
        return readEnumList(parcel, elements);
    }

    /**
     * Reads the SparseBitSet written by writeEnumSet and turns each set bit back into the constant
     * with that ordinal. The result is null when no set was written or the type's constants are
     * unavailable.
     */
    public static final <E extends Enum<E>> EnumSet<E> readEnumSet(Parcel parcel, Class<E> type) {
        SparseBitSet bitSet = readParcelableOfClass(parcel, SparseBitSet.class);
        if (bitSet == null) {
            return null;
        }
        E[] elements = EnumUtil.valuesOf(type);
        if (elements == null) {
            return null;
        }
        final EnumSet<E> enumSet = EnumUtil.noneOf(type);
        bitSet.addEnumsTo(enumSet, elements);
        return enumSet;
    }

    public static final <E extends Enum<E>> EnumSet<E> readEnumSetOrEmpty(Parcel parcel, Class<E> type) {
        final EnumSet<E> enumSet = readEnumSet(parcel, type);
        return enumSet == null
                ? EnumUtil.noneOf(type)
                : enumSet;
    }

    public static final void writeBoolean(Parcel parcel, boolean value) {
        // Writes 1 or 0, which readFlag reads back; readBoolean would treat the 0 as null.
        writeByte(parcel, value ? (byte)1 : (byte)0);
    }

    public static final void writeByte(Parcel parcel, byte value) {
        parcel.writeByte(value);
    }

    public static final void writeFloat(Parcel parcel, float value) {
        parcel.writeFloat(value);
    }

    public static final void writeFloatArray(Parcel parcel, float[] value) {
        parcel.writeFloatArray(value);
    }

    public static final void writeInt(Parcel parcel, int value) {
        parcel.writeInt(value);
    }

    public static final void writeIntArray(Parcel parcel, int[] elements) {
        parcel.writeIntArray(elements);
    }

    public static final void writeLong(Parcel parcel, long value) {
        parcel.writeLong(value);
    }

    public static final void writeString(Parcel parcel, String value) {
        parcel.writeString(value);
    }

    public static final void writeDouble(Parcel parcel, double value) {
        parcel.writeDouble(value);
    }

    public static final <E extends Enum<E>> void writeEnumSet(Parcel parcel, EnumSet<E> enumSet) {
        // A null set becomes a null parcelable, which readEnumSet returns as null.
        writeParcelable(parcel, toSparseBitSet(enumSet));
    }

    /**
     * Groups ordinals into chunks of 32. For example, ordinals 3 and 40 give a chunk with offset 0
     * and bit 3 set and another with offset 1 and bit 8 set.
     */
    static final <E extends Enum<E>> Parcelable toSparseBitSet(EnumSet<E> enumSet) {
        SparseBitSet bitSet;
        if (enumSet == null) {
            bitSet = null;
        } else {
            bitSet = new SparseBitSet();
            for (E value : enumSet) {
                bitSet.addOrdinal(value.ordinal());
            }
        }
        return bitSet;
    }

    public static final void writeEnum(Parcel parcel, Enum<?> value) {
        writeInt(parcel, value.ordinal());
    }

    /**
     * -1 marks a null list. Each element is written as its ordinal only, so every element must be
     * non-null.
     */
    public static final void writeEnumList(Parcel parcel, List<Enum<?>> list) {
        if (list == null) {
            writeInt(parcel, -1);
        } else {
            writeInt(parcel, list.size());
            for (Enum<?> e : list) {
                writeEnum(parcel, e);
            }
        }
    }

    public static final void writeEnumArray(Parcel parcel, Enum<?>[] values) {
        if (values == null) {
            writeInt(parcel, -1);
        } else {
            writeInt(parcel, values.length);
            for (Enum<?> e : values) {
                writeEnum(parcel, e);
            }
        }
    }

    /**
     * Writes 0 for null, 1 for true and 2 for false, matching readBoolean.
     */
    public static final void writeBooleanObject(Parcel parcel, Boolean value) {
        writeByte(parcel,
                (byte) (value == null ? 0 : (value.booleanValue() ? 1 : 2))
        );
    }

    /**
     * Writes a flag and then the ordinal, matching readEnum.
     */
    public static final void writeNullableEnum(Parcel parcel, Enum<?> value) {
        writeNullableInt(parcel,
                value == null
                        ? null
                        : Integer.valueOf(value.ordinal())
        );
    }

    /**
     * Writes a flag and then milliseconds since the epoch, matching readDate.
     */
    public static final void writeDate(Parcel parcel, Date value) {
        if (value == null) {
            writeBoolean(parcel, false);
        } else {
            writeBoolean(parcel, true);
            writeLong(parcel, value.getTime());
        }
    }

    public static final void writeDateValue(Parcel parcel, Date date) {
        writeDate(parcel, date);
    }

    public static final void writeNullableFloat(Parcel parcel, Float value) {
        if (value == null) {
            writeBoolean(parcel, false);
        } else {
            writeBoolean(parcel, true);
            writeFloat(parcel, value.floatValue());
        }
    }

    public static final void writeNullableInt(Parcel parcel, Integer value) {
        if (value == null) {
            writeBoolean(parcel, false);
        } else {
            writeBoolean(parcel, true);
            writeInt(parcel, value.intValue());
        }
    }

    public static final void writeStringList(Parcel parcel, List<String> list) {
        parcel.writeStringList(list);
    }

    public static final void writeStringArray(Parcel parcel, String[] values) {
        parcel.writeStringArray(values);
    }

    public static final void writeStringValue(Parcel parcel, String value) {
        writeString(parcel, value);
    }

    /**
     * -1 marks a null collection, matching readIntList. Elements are unboxed, so a null element
     * throws.
     */
    public static final void writeIntCollection(Parcel parcel, Collection<Integer> list) {
        if (list == null) {
            parcel.writeInt(-1);
        } else {
            parcel.writeInt(list.size());
            for (int value : list) {
                parcel.writeInt(value);
            }
        }
    }

    public static final void writeIntArrayCopy(Parcel parcel, int[] value) {
        parcel.writeIntArray(value);
    }

    public static final int[] readIntArrayCopy(Parcel parcel) {
        return parcel.createIntArray();
    }

    /**
     * first must be non-null. The others are then written in argument order, and readers must
     * consume them in the same order.
     */
    public static final void writeAll(Parcel parcel, ParcelWritable first, ParcelWritable... others) {
        first.writeToParcel2(parcel);
        if (others != null) {
            for (ParcelWritable other : others) {
                other.writeToParcel2(parcel);
            }
        }
    }

    public static final <T extends Parcelable> void writeTypedList(Parcel parcel, List<T> list) {
        parcel.writeTypedList(list);
    }

    public static final void writeParcelable(Parcel parcel, Parcelable value) {
        parcel.writeParcelable(value, 0);
    }

    public static final void writeParcelableDirect(Parcel parcel, Parcelable value) {
        parcel.writeParcelable(value, 0);
    }

    public static final <T extends Parcelable> ArrayList<T> readTypedArrayList(Parcel parcel, Parcelable.Creator<T> creator) {
        return parcel.createTypedArrayList(creator);
    }

    public static final <T extends Parcelable> ArrayList<T> readTypedArrayListOrEmpty(Parcel parcel, Parcelable.Creator<T> creator) {
        ArrayList<T> list = readTypedArrayList(parcel, creator);
        return list == null
                ? new ArrayList<T>()
                : list;
    }

    public static final <T extends Parcelable> ArrayList<T> readParcelableList(Parcel parcel) {
        // The leading byte is the flag from writeNullableParcelableCollection; 0 means null,
        // otherwise a count and items follow.
        if (readByte(parcel) == 0) {
            return null;
        }
        ArrayList<T> list = new ArrayList<>();
        readParcelableCollection(parcel, list);
        return list;
    }

    public static final <T extends Parcelable> ArrayList<T> readParcelableListOrEmpty(Parcel parcel) {
        ArrayList<T> list = readParcelableList(parcel);
        return list == null
                ? new ArrayList<T>()
                : list;
    }

    /**
     * Writes a presence flag, then the count and the class-name-prefixed items, read back by
     * readParcelableList.
     */
    public static final <T extends Parcelable> void writeNullableParcelableCollection(Parcel parcel, Collection<T> list) {
        final boolean valid = list != null;
        writeBoolean(parcel, valid);
        if (valid) {
            writeParcelableCollectionItems(parcel, list);
        }
    }

    public static final <T extends Parcelable> void writeParcelableCollectionItems(Parcel parcel, Collection<T> list) {
        parcel.writeInt(list.size());
        for (T value : list) {
            writeNullableParcelable(parcel, value);
        }

    }

    public static final <T extends Parcelable> void writeNullableParcelable(final Parcel parcel, T value) {
        if (value == null) {
            // A null item is written as a null class name with no payload, which
            // readNullableParcelable reads as null.
            writeString(parcel, null);
        } else {
            writeParcelableWithClass(parcel, value);
        }
    }

    public static final <T extends Parcelable> void writeNullableCollection(Parcel parcel, Collection<T> collection) {
        writeNullableParcelableCollection(parcel, collection);
    }

    public static final <T extends Parcelable> void writeParcelableWithClass(final Parcel parcel, T value) {
        // The class name comes first so that the reader can pick a class loader before reading the
        // parcelable.
        String className = ClassNames.nameOf(value);
        writeString(parcel, className);
        writeParcelableDirect(parcel, value);
    }

    /**
     * Holds an enum set as a list of chunks, each covering 32 consecutive ordinals of one sign. It
     * is parcelled as a chunk count followed by one long per chunk.
     */
    public static final class SparseBitSet extends ArrayList<BitChunk> implements ParcelLoadable {
        public static final Parcelable.Creator<SparseBitSet> CREATOR =
                new LoadableCreator<SparseBitSet>() {
                    @Override
                    public final SparseBitSet[] newArray(int size) {
                        return new SparseBitSet[size];
                    }

                    @Override
                    protected final SparseBitSet newInstance() {
                        return new SparseBitSet();
                    }
                };

        @Override
        public final int describeContents() {
            return 0;
        }

        @Override
        public final void readFromParcel(Parcel in) {
            // Appends one chunk per long written by writeToParcel, in written order.
            final int size = ParcelUtils.readInt(in);
            for (int i=0; i<size; i++) {
                add(new BitChunk(ParcelUtils.readLong(in)));
            }
        }

        @Override
        public final void writeToParcel(Parcel dest, int flags) {
            final int size = size();
            ParcelUtils.writeInt(dest, size);
            for (BitChunk bitChunk : this) {
                ParcelUtils.writeLong(dest, bitChunk.toLong());
            }
        }

        /**
         * At most one chunk exists per offset and sign pair, because a new one is added only when
         * the linear search finds none.
         */
        private final BitChunk getOrCreateChunk(int offset, boolean negative) {
            BitChunk bitChunk = findChunk(offset, negative);
            if (bitChunk == null) {
                bitChunk = new BitChunk(offset, negative);
                add(bitChunk);
            }
            return bitChunk;
        }

        private final BitChunk findChunk(int offset, boolean negative) {
            for (BitChunk bitChunk : this) {
                if (bitChunk.matches(offset, negative)) {
                    return bitChunk;
                }
            }
            return null;
        }

        /**
         * A negative ordinal has its sign bit cleared and kept in the chunk's flag. For example,
         * 70 gives offset 2 and bit 6, and -1 becomes 0x7FFFFFFF, giving offset 67108863 and bit
         * 31.
         */
        final void addOrdinal(int ordinal) {
            boolean negative = ordinal < 0;
            if (negative) {
                ordinal = ordinal & Integer.MAX_VALUE;
            }
            int offset = ordinal / 32;
            int bit = ordinal % 32;
            getOrCreateChunk(offset, negative).setBit(bit);
        }

        final <E extends Enum<E>> void addEnumsTo(EnumSet<E> enumSet, E[] elements) {
            for (BitChunk bitChunk : this) {
                bitChunk.addEnumsTo(enumSet, elements);
            }
        }
    }

    /**
     * One block of 32 ordinals: offset is the block number, bits marks which ordinals in the block
     * are present, and negative records the sign removed in addOrdinal.
     */
    private static final class BitChunk {
        private final int offset;
        private final boolean negative;
        private int bits;

        BitChunk(int offset, boolean negative) {
            this.bits = 0;
            this.offset = offset;
            this.negative = negative;
        }

        /**
         * Reverses toLong: bit 63 is the sign flag, bits 32 to 62 are the offset and the low 32
         * bits are the set bits. For example, 0x0000000100000100 gives offset 1 with bit 8 set.
         */
        BitChunk(long value) {
            this.negative = (value & Long.MIN_VALUE) == Long.MIN_VALUE;
            value = value & Long.MAX_VALUE;

            this.offset = (int) (value >>> 32);
            this.bits = (int) value;
        }

        private final long offsetBits() {
            // An offset derived from a non-negative ordinal divided by 32 is below 2^26, so
            // shifting it up 32 places never reaches bit 63, the sign flag.
            return ((long)offset) << 32;
        }

        private final boolean isSet(int bit) {
            // For bit 31 the mask is Integer.MIN_VALUE; comparing against the whole mask still
            // works.
            int check = bitMask(bit);
            return (bits & check) == check;
        }

        private static final int bitMask(int bit) {
            return 1 << bit;
        }

        /**
         * Reverses addOrdinal as offset*32+bit, adding the sign bit back for negative chunks. For
         * example, offset 2 and bit 6 give 70.
         */
        private final int valueAt(int bit) {
            final int value;
            if (negative) {
                value = Integer.MIN_VALUE | (offset * 32 + bit);
            } else {
                value = offset * 32 + bit;
            }
            return value;
        }

        /**
         * Walks the set bits from 0 to 31 and adds the constant for each. The loop stops when
         * nextSetBit reports 32, meaning no more set bits.
         */
        final <E extends Enum<E>> void addEnumsTo(EnumSet<E> enumSet, E[] elements) {
            int bit = 0;
            do {
                bit = nextSetBit(bit);
                if (bit > 31) {
                    break;
                }
                enumSet.add(EnumUtil.fromOrdinal(elements, valueAt(bit)));
            } while (++bit <= 31);
        }

        /**
         * Returns 32 when no bit at or above the start is set.
         */
        private final int nextSetBit(int bit) {
            while (bit < 32) {
                if (isSet(bit)) {
                    break;
                }
                bit++;
            }
            return bit;
        }

        final boolean matches(int offset, boolean negative) {
            return this.offset == offset
                    && this.negative == negative;
        }

        final long toLong() {
            // keep only the low 32 bits so a set bit 31 does not spill into offset and sign
            long value = bits & 0xFFFFFFFFL;
            // The sign flag goes into bit 63 so that BitChunk(long) can restore it; the offset
            // then fills bits 32 to 62.
            if (negative) {
                value = value | Long.MIN_VALUE;
            }
            return value | offsetBits();
        }

        final void setBit(int bit) {
            this.bits = this.bits | bitMask(bit);
        }
    }
}
