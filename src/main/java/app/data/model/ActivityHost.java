package app.data.model;

import android.app.Fragment;
import android.app.FragmentManager;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.os.Parcelable;

import java.util.ArrayList;

/**
 * Launch request of an activity: an Intent with typed extras under String and int keys. The
 * Intent is created on demand, so a request built without one still takes extras.
 */
public class ActivityHost extends BundleAccessor<ActivityHost.IntentHolder> {

	/**
	 * Holds the Intent, so a request built from a null Intent creates it on the first write.
	 */
	static final class IntentHolder {
		private Intent intent;

		IntentHolder(Intent intent) {
			this.intent = intent;
		}

		final Intent get() {
			if (intent == null) {
				intent = new Intent();
			}
			return intent;
		}

		final Intent peek() {
			return intent;
		}
	}

	/**
	 * A request for no particular target; a target can be set later on the Intent.
	 */
	public ActivityHost(Context context) {
		this(context, new Intent());
	}

	/**
	 * A request that starts the activity class target of the app that context belongs to.
	 */
	public ActivityHost(Context context, Class<?> target) {
		this(context, new Intent(context, target));
	}

	/**
	 * Wraps intent; its extras are read and written in place. A null intent is created on the first
	 * write.
	 */
	public ActivityHost(Context context, Intent intent) {
		super(context, new IntentHolder(intent));
		if (context != null) {
			setClassLoader(context.getClassLoader());
		}
	}

	/**
	 * The Intent that starts the request, with all extras written so far.
	 */
	public Intent buildIntent() {
		return getBundle().get();
	}

	public final Intent toIntent() {
		return buildIntent();
	}

	public Intent getIntent() {
		return buildIntent();
	}

	@Override
	public final void setClassLoader(ClassLoader classLoader) {
		getBundle().get().setExtrasClassLoader(classLoader);
	}

	public final void putExtra(String key, Parcelable value) {
		putParcelable(key, value);
	}

	public final void putExtra(int key, Parcelable value) {
		putParcelable(key, value);
	}

	public final <T extends Parcelable> T getExtra(String key) {
		return getParcelable(key);
	}

	public final <T extends Parcelable> T getExtra(int key) {
		return getParcelable(key);
	}

	public final void putList(String key, ArrayList<? extends Parcelable> values) {
		putParcelableList(key, values);
	}

	public final void putList(int key, ArrayList<? extends Parcelable> values) {
		putParcelableList(key, values);
	}

	/**
	 * A Parcelable part of the request, such as the dialog a dialog activity shows.
	 */
	public final void putFragment(String key, Parcelable value) {
		putParcelable(key, value);
	}

	public final <T extends Parcelable> T findFragment(String key) {
		return getParcelable(key);
	}

	public final void removeFragment(String key) {
		remove(key);
	}

	@Override
	protected final void removeKey(IntentHolder bundle, String key) {
		Intent intent = bundle.peek();
		if (intent != null) {
			intent.removeExtra(key);
		}
	}

	@Override
	protected final void storeString(IntentHolder bundle, String key, String value) {
		bundle.get().putExtra(key, value);
	}

	@Override
	protected final void storeInt(IntentHolder bundle, String key, int value) {
		bundle.get().putExtra(key, value);
	}

	@Override
	protected final void storeInteger(IntentHolder bundle, String key, Integer value) {
		bundle.get().putExtra(key, value);
	}

	@Override
	protected final void storeLong(IntentHolder bundle, String key, long value) {
		bundle.get().putExtra(key, value);
	}

	@Override
	protected final void storeCharSequence(IntentHolder bundle, String key, CharSequence value) {
		bundle.get().putExtra(key, value);
	}

	@Override
	protected final void storeBoolean(IntentHolder bundle, String key, boolean value) {
		bundle.get().putExtra(key, value);
	}

	@Override
	protected final void storeParcelable(IntentHolder bundle, String key, Parcelable value) {
		bundle.get().putExtra(key, value);
	}

	@Override
	protected final void storeParcelableList(IntentHolder bundle, String key, ArrayList<? extends Parcelable> values) {
		bundle.get().putParcelableArrayListExtra(key, values);
	}

	@Override
	protected final void storeBundle(IntentHolder bundle, String key, Bundle value) {
		bundle.get().putExtra(key, value);
	}

	/**
	 * The fragment manager writes the fragment's reference into a bundle whose entry is copied
	 * into the extras.
	 */
	@Override
	protected final void storeFragment(FragmentManager fm, IntentHolder bundle, String key, Fragment value) {
		Bundle state = new Bundle();
		fm.putFragment(state, key, value);
		bundle.get().putExtras(state);
	}

	@Override
	protected final boolean loadBoolean(IntentHolder bundle, String key, boolean defValue) {
		Intent intent = bundle.peek();
		return intent != null ? intent.getBooleanExtra(key, defValue) : defValue;
	}

	@Override
	protected final int loadInt(IntentHolder bundle, String key, int defValue) {
		Intent intent = bundle.peek();
		return intent != null ? intent.getIntExtra(key, defValue) : defValue;
	}

	@Override
	protected final Integer loadInteger(IntentHolder bundle, String key) {
		Intent intent = bundle.peek();
		return intent != null && intent.hasExtra(key) ? Integer.valueOf(intent.getIntExtra(key, 0)) : null;
	}

	@Override
	protected final long loadLong(IntentHolder bundle, String key, long defValue) {
		Intent intent = bundle.peek();
		return intent != null ? intent.getLongExtra(key, defValue) : defValue;
	}

	@Override
	protected final String loadString(IntentHolder bundle, String key) {
		Intent intent = bundle.peek();
		return intent != null ? intent.getStringExtra(key) : null;
	}

	@Override
	protected final Bundle loadBundle(IntentHolder bundle, String key) {
		Intent intent = bundle.peek();
		return intent != null ? intent.getBundleExtra(key) : null;
	}

	@Override
	protected final <Parceled extends Parcelable> ArrayList<Parceled> loadParcelableList(IntentHolder bundle, String key) {
		Intent intent = bundle.peek();
		return intent != null ? intent.<Parceled>getParcelableArrayListExtra(key) : null;
	}

	@Override
	protected final <Parceled extends Parcelable> Parceled loadParcelable(IntentHolder bundle, String key) {
		Intent intent = bundle.peek();
		return intent != null ? intent.<Parceled>getParcelableExtra(key) : null;
	}

	@Override
	protected final CharSequence loadCharSequence(IntentHolder bundle, String key) {
		Intent intent = bundle.peek();
		return intent != null ? intent.getCharSequenceExtra(key) : null;
	}

	@Override
	protected final <T extends Fragment> T loadFragment(FragmentManager fm, IntentHolder bundle, String key) {
		Intent intent = bundle.peek();
		Bundle extras = intent != null ? intent.getExtras() : null;
		@SuppressWarnings("unchecked")
		T fragment = extras != null ? (T) fm.getFragment(extras, key) : null;
		return fragment;
	}
}
