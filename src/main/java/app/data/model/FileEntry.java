package app.data.model;

import android.os.Parcel;

import app.core.storage.StorageLocation;

/**
 * Where a file is stored: the storage location, the folder in it and the file name.
 */
public final class FileEntry {
	private StorageLocation location = null;
	private String folder = null;
	private String fileName = null;

	public FileEntry() {
	}

	/** Reads location code, folder and file name in the order writeToParcel writes them. */
	public FileEntry(Parcel parcel) {
		this.location = parcel.readInt() != 0 ? StorageLocation.fromCode(parcel.readInt()) : null;
		this.folder = parcel.readString();
		this.fileName = parcel.readString();
	}

	public final void writeToParcel(Parcel dest, int flags) {
		dest.writeInt(location != null ? 1 : 0);
		if (location != null) dest.writeInt(StorageLocation.codeOf(location));
		dest.writeString(folder);
		dest.writeString(fileName);
	}

	public final void setLocation(StorageLocation location, String folder, String fileName) {
		this.location = location;
		this.folder = folder;
		this.fileName = fileName;
	}

	public final FileEntry withLocation(StorageLocation location, String folder, String fileName) {
		setLocation(location, folder, fileName);
		return this;
	}

	public final StorageLocation getLocation() {
		return location;
	}

	public final String getFolder() {
		return folder;
	}

	public final String getFileName() {
		return fileName;
	}

	/** The permissions the location needs for writing (forWrite) or reading; null without location. */
	public final PermissionUtils.Permission[] recordsOf(boolean forWrite) {
		return StorageLocation.permissionsOf(location, !forWrite);
	}
}
