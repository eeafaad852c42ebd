/*
 * Wraps one key-value container of a generic type and puts a fixed prefix in front of every key
 * before each typed put, get or remove goes to the abstract store/load hooks that a subclass
 * implements for the concrete container. The public getters add defaults on top. For strings, char
 * sequences, parcelables, lists and bundles, a null result from a load hook is replaced by the
 * caller's default. Primitive getters pass their default straight to the hook. The int-keyed
 * overloads turn the key into its decimal text and go through the String-keyed versions, so int
 * key 5 and string key "5" reach the same entry. Enums are stored as ordinals and nested accessors
 * as Bundles.
 */
package app.data.model;

import android.app.Fragment;
import android.app.FragmentManager;
import android.content.Context;
import android.os.Bundle;
import android.os.Parcelable;

import app.core.EnumUtil;
import de.zentedor.tools.ui.support.ValidationException;

import java.util.ArrayList;

/**
 * BundleType is the container the hooks read and write. The accessor holds one instance for its
 * whole life and hands that same instance to every hook call.
 */
public abstract class BundleAccessor<BundleType> {
    private final BundleType bundle;
    /**
     * Added verbatim in front of each key by prefixed. With the Context constructor it is the
     * package name plus a dot, or empty.
     */
    private final String prefix;

    /**
     * Takes the key prefix from the context's package name. For example, package "com.example"
     * turns key "count" into "com.example.count".
     */
    BundleAccessor(Context context, BundleType bundle) {
        this(packagePrefix(context), bundle);
    }
    BundleAccessor(String prefix, BundleType bundle) {
        this.bundle = bundle;
        this.prefix = prefix;
    }
    /**
     * Gives the name plus "." only when ClassNames returns a non-empty name. A null or empty name
     * gives "", which leaves keys unprefixed.
     */
    private final static String packagePrefix(Context con) {
        final String name = ClassNames.getPackageName(con);
        return name != null && !name.isEmpty() ? name + "." : "";
    }
    /**
     * Each hook receives the held container and the key after prefixing, so implementations see
     * the full stored key.
     */
    protected abstract void removeKey(BundleType bundle, String key);
    protected abstract void storeString(BundleType bundle, String key, String value);
    protected abstract void storeInt(BundleType bundle, String key, int value);
    protected abstract void storeInteger(BundleType bundle, String key, Integer value);
    protected abstract void storeLong(BundleType bundle, String key, long value);
    protected abstract void storeCharSequence(BundleType bundle, String key, CharSequence value);
    protected abstract void storeBoolean(BundleType bundle, String key, boolean value);
    protected abstract void storeParcelable(BundleType bundle, String key, Parcelable value);
    protected abstract void storeParcelableList(BundleType bundle, String key, ArrayList<? extends Parcelable> values);
    protected abstract void storeBundle(BundleType bundle, String key, Bundle value);
    protected abstract void storeFragment(FragmentManager fm, BundleType bundle, String key, Fragment value);
    /**
     * Primitive loads take a default because a primitive cannot report absence. Object loads
     * report absence with null, which the public getters replace with their own default.
     */
    protected abstract boolean loadBoolean(BundleType bundle, String key, boolean defValue);
    protected abstract int loadInt(BundleType bundle, String key, int defValue);
    protected abstract Integer loadInteger(BundleType bundle, String key);
    protected abstract long loadLong(BundleType bundle, String key, long defValue);
    protected abstract String loadString(BundleType bundle, String key);
    protected abstract Bundle loadBundle(BundleType bundle, String key);
    protected abstract <Parceled extends Parcelable> ArrayList<Parceled> loadParcelableList(BundleType bundle, String key);
    protected abstract <Parceled extends Parcelable> Parceled loadParcelable(BundleType bundle, String key);
    protected abstract CharSequence loadCharSequence(BundleType bundle, String key);
    protected abstract <T extends Fragment> T loadFragment(FragmentManager fm, BundleType bundle, String key);
    protected BundleType getBundle() {
        return bundle;
    }
    public abstract void setClassLoader(ClassLoader classLoader);
    /**
     * Points the container at the class loader of the given context through the subclass's
     * setClassLoader.
     */
    public final void initContext(Context context) {
        setClassLoader(context.getClassLoader());
    }
    /**
     * A null type, or a class whose getClassLoader returns null (bootstrap classes do), leaves the
     * current loader unchanged.
     */
    public final void setClassLoaderOf(Class<?> type) {
        if (type == null) return;
        setClassLoaderIfNotNull(type.getClassLoader());
    }
    public final void setClassLoaderIfNotNull(ClassLoader classLoader) {
        if (classLoader != null) setClassLoader(classLoader);
    }
    public final void putString(String key, String value) {
        storeString(bundle, prefixed(key), value);
    }
    final protected String prefixed(String key) {
        return prefix + key;
    }
    /**
     * Returns "" both when the key is missing and when a null was stored, because getString only
     * checks whether the loaded value is null.
     */
    public final String getStringOrEmpty(String key) {
        return getStringWithDefault(key, "");
    }
    public final String getStringWithDefault(String key, String defaultValue) {
        return getString(key, defaultValue);
    }
    public final void putInt(String key, int value) {
        storeInt(bundle, prefixed(key), value);
    }
    public final int getInt(String key, int defValue) {
        return loadInt(bundle, prefixed(key), defValue);
    }
    public final void putInteger(String key, Integer value) {
        storeInteger(bundle, prefixed(key), value);
    }
    /**
     * No default is substituted here, so what a missing key yields is decided entirely by the
     * subclass's loadInteger.
     */
    public final Integer getInteger(String key) {
        return loadInteger(bundle, prefixed(key));
    }
    public final void putLong(String key, long value) {
        storeLong(bundle, prefixed(key), value);
    }
    public final long getLong(String key, long defValue) {
        return loadLong(bundle, prefixed(key), defValue);
    }
    public final String getString(String key) {
        return getString(key, null);
    }
    /**
     * The hook result is only tested for null, so a stored null and an absent key both give
     * defValue.
     */
    public final String getString(String key, String defValue) {
        String value = loadString(bundle, prefixed(key));
        return value != null ? value : defValue;
    }
    /**
     * The default of 0 means a missing key and a stored zero cannot be told apart here.
     */
    public final int getInt(String key) {
        return getInt(key, 0);
    }
    /**
     * A null accessor stores a null Bundle through storeBundle instead of deleting the key. Use
     * remove to delete it.
     */
    public final void putAccessor(String key, Bundle2 value) {
        putBundle(key, value == null ? null : value.toBundle());
    }
    /**
     * Wraps a new Bundle2 around the loaded Bundle on every call, or returns null when nothing is
     * stored.
     */
    public final Bundle2 getAccessor(String key) {
        Bundle bundle = getBundleOrNull(key);
        return bundle == null ? null : new Bundle2(bundle);
    }
    public final Bundle getBundleOrNull(String key) {
        return getBundle(key, null);
    }
    /**
     * The context is applied only to a non-null result, so a missing key still returns null
     * without touching the context.
     */
    public final Bundle2 getAccessor(String key, Context context) {
        Bundle2 result = getAccessor(key);
        if (result != null) result.initContext(context);
        return result;
    }
    public final boolean getBoolean(String key, boolean defValue) {
        return loadBoolean(bundle, prefixed(key), defValue);
    }
    public final void putBoolean(String key, boolean value) {
        storeBoolean(bundle, prefixed(key), value);
    }
    public final void putCharSequence(String key, CharSequence value) {
        storeCharSequence(bundle, prefixed(key), value);
    }
    public final CharSequence getCharSequence(String key, CharSequence defValue) {
        CharSequence value = loadCharSequence(bundle, prefixed(key));
        return value != null ? value : defValue;
    }
    public final void putParcelable(String key, Parcelable parcelable) {
        storeParcelable(bundle, prefixed(key), parcelable);
    }
    /**
     * The cast is unchecked because of erasure. A stored object of another type fails with
     * ClassCastException where the caller assigns the result, not inside this method.
     */
    public final <Parceled extends Parcelable> Parceled getParcelable(String key) {
        return (Parceled) getParcelable(key, (Parceled) null);
    }
    public final <Parceled extends Parcelable> Parceled getParcelable(String key, Parceled defValue) {
        Parcelable parcelable = loadParcelable(bundle, prefixed(key));
        return parcelable != null ? (Parceled) parcelable : defValue;
    }
    public final <Parceled extends Parcelable> ArrayList<Parceled> getParcelableList(String key) {
        return getParcelableList(key, (ArrayList<Parceled>) null);
    }
    public final <Parceled extends Parcelable> ArrayList<Parceled> getParcelableList(String key, ArrayList<Parceled> defValue) {
        ArrayList<Parceled> parcelable = loadParcelableList(bundle, prefixed(key));
        return parcelable != null ? parcelable : defValue;
    }
    public final void putParcelableList(String key, ArrayList<? extends Parcelable> values) {
        storeParcelableList(bundle, prefixed(key), values);
    }
    public final void putBundle(String key, Bundle value) {
        storeBundle(bundle, prefixed(key), value);
    }
    public final Bundle getBundle(String key, Bundle defValue) {
        Bundle value = loadBundle(bundle, prefixed(key));
        return value != null ? value : defValue;
    }
    /**
     * A null fragment is ignored. A fragment not yet added is not stored, and is logged only when
     * DebugLog.enabled is set, so a later getFragment sees whatever the hook returns for a missing
     * key.
     */
    public final void putFragment(FragmentManager fm, String key, Fragment value) {
        if (value != null) {
            if (value.isAdded()) {
                storeFragment(fm, bundle, prefixed(key), value);
            } else if (DebugLog.enabled)
                DebugLog.log(this, "Fragment " + value + " is not added to activity!");
        }
    }
    public final <T extends Fragment> T getFragment(FragmentManager fm, String key) {
        return loadFragment(fm, bundle, prefixed(key));
    }
    /**
     * Stores the ordinal through putInt, so reordering the enum's constants changes what stored
     * values mean. A null value fails with NullPointerException on ordinal().
     */
    public final void putEnum(String key, Enum<?> value) {
        putInt(key, value.ordinal());
    }
    /**
     * The constants are taken from defValue, and its ordinal is the fallback index. For example,
     * with default RED (ordinal 0) and a stored 2, valueAt receives index 2. With no stored value
     * it receives 0 and returns RED. When valuesOf returns null, defValue is returned without
     * reading the key.
     */
    public final <E extends Enum<E>> E getEnum(String key, E defValue) {
        E[] enums = EnumUtil.valuesOf(defValue);
        if (enums == null) return defValue;
        return EnumUtil.valueAt(enums, getInt(key, defValue.ordinal()));
    }
    public final void remove(String key) {
        removeKey(bundle, prefixed(key));
    }
    /**
     * Reads with a null default, so a missing key reaches requireNotEmpty as null.
     */
    public final String getRequiredString(String key) {
        String value = getString(key);
        ValidationException.requireNotEmpty(value);
        return value;
    }
    /**
     * Reads with default 0, so a missing key and a stored zero both reach requireNonZero as 0.
     */
    public final int getRequiredInt(String key) {
        int value = getInt(key);
        ValidationException.requireNonZero(value);
        return value;
    }
    public final <Parceled extends Parcelable> Parceled getRequiredParcelable(String key) {
        Parcelable value = getParcelable(key);
        ValidationException.requireNonNull(value);
        return (Parceled) value;
    }
    /**
     * Concatenating with "" gives decimal text. Key 42 becomes "42", which is then prefixed like
     * any other key, for example "com.example.42".
     */
    public final String getString(int key, String defValue) {
        return getString("" + key, defValue);
    }
    public final String getString(int key) {
        return getString(key, null);
    }
    public final Bundle getBundle(int key) {
        return getBundle(key, null);
    }
    public final void putString(int key, String value) {
        putString("" + key, value);
    }
    public final void putInteger(int key, Integer value) {
        putInteger("" + key, value);
    }
    public final void putInt(int key, int value) {
        putInt("" + key, value);
    }
    public final <Parceled extends Parcelable> Parceled getParcelable(int key) {
        return (Parceled) getParcelable(key, (Parceled) null);
    }
    public final <Parceled extends Parcelable> Parceled getParcelable(int key, Parceled defValue) {
        return getParcelable("" + key, defValue);
    }
    public final Bundle getBundle(int key, Bundle defValue) {
        return getBundle("" + key, defValue);
    }
    public final <Parceled extends Parcelable> ArrayList<Parceled> getParcelableList(int key) {
        return getParcelableList(key, (ArrayList<Parceled>) null);
    }
    public final <Parceled extends Parcelable> ArrayList<Parceled> getParcelableList(int key, ArrayList<Parceled> defValue) {
        return getParcelableList("" + key, defValue);
    }
    public final void putParcelable(int key, Parcelable parcelable) {
        putParcelable("" + key, parcelable);
    }
    public final void putParcelableList(int key, ArrayList<? extends Parcelable> values) {
        putParcelableList("" + key, values);
    }
    public final void putBundle(int key, Bundle value) {
        putBundle("" + key, value);
    }
    public final void putAccessor(int key, Bundle2 value) {
        putAccessor("" + key, value);
    }
    public final int getInt(int key) {
        return getInt(key, 0);
    }
    public final int getInt(int key, int defValue) {
        return getInt("" + key, defValue);
    }
    public final CharSequence getCharSequence(int key) {
        return getCharSequence(key, null);
    }
    public final CharSequence getCharSequence(int key, CharSequence defValue) {
        return getCharSequence("" + key, defValue);
    }
    public final void putCharSequence(int key, CharSequence value) {
        putCharSequence("" + key, value);
    }
    public final <E extends Enum<E>> E getEnum(int key, E defValue) {
        return getEnum("" + key, defValue);
    }
    public final void putEnum(int key, Enum<?> value) {
        putEnum("" + key, value);
    }
    /**
     * The default is false, so a missing key reads the same as a stored false.
     */
    public final boolean getBoolean(int key) {
        return getBoolean(key, false);
    }
    public final boolean getBoolean(int key, boolean defValue) {
        return getBoolean("" + key, defValue);
    }
    public final void putBoolean(int key, boolean value) {
        putBoolean("" + key, value);
    }
    public final Bundle2 getAccessor(int key) {
        return getAccessor("" + key);
    }
    public final Bundle2 getAccessor(int key, Context context) {
        return getAccessor("" + key, context);
    }
    public final String getRequiredString(int key) {
        return getRequiredString("" + key);
    }
    public final int getRequiredInt(int key) {
        return getRequiredInt("" + key);
    }
    public final <Parceled extends Parcelable> Parceled getRequiredParcelable(int key) {
        return getRequiredParcelable("" + key);
    }
    public final void remove(int key) {
        remove("" + key);
    }
    public final Integer getInteger(int key) {
        return getInteger("" + key);
    }
}
