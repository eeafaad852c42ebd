package app.data.model;

import android.app.Fragment;
import android.app.FragmentManager;
import android.os.Bundle;
import android.os.Parcelable;
import android.widget.CheckBox;
import android.widget.TextView;

import java.util.ArrayList;

/**
 * Typed access to a Bundle, such as saved instance state or arguments. Keys are used as given.
 */
public class Bundle2 extends BundleAccessor<Bundle> {

	/** Over a new empty Bundle. */
	public Bundle2() {
		this(new Bundle());
	}

	/** Reads and writes bundle in place; a null bundle is replaced by an empty one. */
	public Bundle2(Bundle bundle) {
		super("", bundle != null ? bundle : new Bundle());
	}

	/** The Bundle with all values written so far. */
	public final Bundle toBundle() {
		return getBundle();
	}

	/** Stores whether the box is checked; a null box stores nothing. */
	public final void putCheckBox(String key, CheckBox box) {
		if (box != null) putBoolean(key, box.isChecked());
	}

	/** Checks the box as stored under key; without a stored state the box stays as it is. */
	public final void getCheckBox(String key, CheckBox box) {
		if (box != null && getBundle().containsKey(key)) box.setChecked(getBoolean(key, box.isChecked()));
	}

	/** Stores the view's text; a null view stores nothing. */
	public final void putTextView(String key, TextView view) {
		if (view != null) putCharSequence(key, view.getText());
	}

	/** Sets the view's text as stored under key; without a stored text the view stays as it is. */
	public final void getTextView(String key, TextView view) {
		if (view != null && getBundle().containsKey(key)) view.setText(getCharSequence(key, view.getText()));
	}

	@Override
	public final void setClassLoader(ClassLoader classLoader) {
		getBundle().setClassLoader(classLoader);
	}

	@Override
	protected final void removeKey(Bundle bundle, String key) {
		bundle.remove(key);
	}

	@Override
	protected final void storeString(Bundle bundle, String key, String value) {
		bundle.putString(key, value);
	}

	@Override
	protected final void storeInt(Bundle bundle, String key, int value) {
		bundle.putInt(key, value);
	}

	/** A null value is stored as null, so the key is present but getInteger gives null. */
	@Override
	protected final void storeInteger(Bundle bundle, String key, Integer value) {
		bundle.putSerializable(key, value);
	}

	@Override
	protected final void storeLong(Bundle bundle, String key, long value) {
		bundle.putLong(key, value);
	}

	@Override
	protected final void storeCharSequence(Bundle bundle, String key, CharSequence value) {
		bundle.putCharSequence(key, value);
	}

	@Override
	protected final void storeBoolean(Bundle bundle, String key, boolean value) {
		bundle.putBoolean(key, value);
	}

	@Override
	protected final void storeParcelable(Bundle bundle, String key, Parcelable value) {
		bundle.putParcelable(key, value);
	}

	@Override
	protected final void storeParcelableList(Bundle bundle, String key, ArrayList<? extends Parcelable> values) {
		bundle.putParcelableArrayList(key, values);
	}

	@Override
	protected final void storeBundle(Bundle bundle, String key, Bundle value) {
		bundle.putBundle(key, value);
	}

	@Override
	protected final void storeFragment(FragmentManager fm, Bundle bundle, String key, Fragment value) {
		fm.putFragment(bundle, key, value);
	}

	@Override
	protected final boolean loadBoolean(Bundle bundle, String key, boolean defValue) {
		return bundle.getBoolean(key, defValue);
	}

	@Override
	protected final int loadInt(Bundle bundle, String key, int defValue) {
		return bundle.getInt(key, defValue);
	}

	@Override
	protected final Integer loadInteger(Bundle bundle, String key) {
		Object value = bundle.get(key);
		return value instanceof Integer ? (Integer) value : null;
	}

	@Override
	protected final long loadLong(Bundle bundle, String key, long defValue) {
		return bundle.getLong(key, defValue);
	}

	@Override
	protected final String loadString(Bundle bundle, String key) {
		return bundle.getString(key);
	}

	@Override
	protected final Bundle loadBundle(Bundle bundle, String key) {
		return bundle.getBundle(key);
	}

	@Override
	protected final <Parceled extends Parcelable> ArrayList<Parceled> loadParcelableList(Bundle bundle, String key) {
		return bundle.getParcelableArrayList(key);
	}

	@Override
	protected final <Parceled extends Parcelable> Parceled loadParcelable(Bundle bundle, String key) {
		return bundle.getParcelable(key);
	}

	@Override
	protected final CharSequence loadCharSequence(Bundle bundle, String key) {
		return bundle.getCharSequence(key);
	}

	@Override
	protected final <T extends Fragment> T loadFragment(FragmentManager fm, Bundle bundle, String key) {
		@SuppressWarnings("unchecked")
		T fragment = (T) fm.getFragment(bundle, key);
		return fragment;
	}
}
