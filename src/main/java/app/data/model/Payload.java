/*
 * Parcelable bundle of a label, a level int, a FileEntry of options and three optional hook
 * objects. applyLocation builds a path from a name and splits it into folder and file name for the
 * options. The parcel order is label, level, options, then the three nullable hooks, and the
 * reading constructor and writeToParcel must keep that order.
 */
package app.data.model;

import android.os.Parcel;
import android.os.Parcelable;

import app.core.storage.StorageLocation;
import app.download.hooks.request.PostBody;
import app.download.hooks.request.UrlModifier;
import app.download.hooks.handler.RequestModifier;

public final class Payload implements Parcelable {
	private final FileEntry options;
	private String label = null;
	private UrlModifier preview = null;
	private PostBody details = null;
	private RequestModifier settings = null;
	private int level = 0;

	public Payload() {
		super();
		this.options = new FileEntry();
	}

	private Payload(Parcel parcel) {
		super();
		this.label = parcel.readString();
		this.level = parcel.readInt();
		this.options = new FileEntry(parcel);
		// Hooks are read in the same order they are written: preview, details, settings.
		this.preview = ParcelUtils.readNullableParcelable(parcel);
		this.details = ParcelUtils.readNullableParcelable(parcel);
		this.settings = ParcelUtils.readNullableParcelable(parcel);
	}

	/* Getter/Setter */
	public final FileEntry getOptions() {
		return this.options;
	}

	/* Access */
	public final PermissionUtils.Permission[] getRecords(boolean include) {
		return options.recordsOf(include);
	}

	/**
	 * Sets the label and a location in one call. If the built path is "docs/a.txt" and SEPARATOR
	 * is "/", the folder is "docs" and the name "a.txt". A path without a separator, a null name
	 * or a failed build passes a null folder and the whole, possibly null, string.
	 */
	public final Payload applyLocation(String name, StorageLocation location, String prefix, boolean keepFile, String suffix) {
		setLabel(name);
		String str;
		if (name != null) {
			try {
				str = FileUtils.buildPath(name, prefix, true, keepFile, suffix);
			} catch (Exception e) {
				// A failure to build the path is logged and handled like a missing name, so the
				// location is still set.
				DebugLog.error(this, e, true);
				str = null;
			}
		} else {
			str = null;
		}
		int p = str == null ? -1 : str.lastIndexOf(FileUtils.SEPARATOR);
		if (p >= 0) {
			String folder = str.substring(0, p);
			str = str.substring(p + 1);
			getOptions().setLocation(location, folder, str);
		} else {
			getOptions().setLocation(location, null, str);
		}
		return this;
	}

	/* Parcelable */
	@Override
	public final int describeContents() {
		return 0;
	}

	/* Setter */
	public final Payload setLabel(String name) {
		this.label = name;
		return this;
	}

	public static final Parcelable.Creator<Payload> CREATOR = new Parcelable.Creator<Payload>() {
		@Override
		public final Payload createFromParcel(Parcel parcel) {
			return new Payload(parcel);
		}

		@Override
		public final Payload[] newArray(int size) {
			return new Payload[size];
		}
	};

	@Override
	public final void writeToParcel(Parcel dest, int flags) {
		dest.writeString(this.label);
		dest.writeInt(this.level);
		this.options.writeToParcel(dest, flags);
		// Each hook goes through ClassNames.cast to Parcelable before the nullable write, in the
		// order the constructor reads them.
		ParcelUtils.writeNullableParcelable(dest, ClassNames.cast(this.preview, Parcelable.class));
		ParcelUtils.writeNullableParcelable(dest, ClassNames.cast(this.details, Parcelable.class));
		ParcelUtils.writeNullableParcelable(dest, ClassNames.cast(this.settings, Parcelable.class));
	}

	/* GETTER */
	public UrlModifier getPreview() {
		return this.preview;
	}

	public PostBody getDetails() {
		return this.details;
	}

	public RequestModifier getSettings() {
		return this.settings;
	}

	public final String getLabel() {
		return this.label;
	}

	public final boolean isReady() {
		// Ready means a level of at least 1; within this class, level is assigned only from a
		// parcel.
		return this.level >= 1;
	}
}
