package app.client.common.core;

import app.core.storage.StorageLocation;

/**
 * An entry of an item list: title and subtitle shown, where its file is stored, whether it can be
 * chosen, and the payload it carries.
 */
public abstract class ItemBase<T> {

	private String title;
	private String subtitle;
	private StorageLocation location;
	private String folder;
	private String fileName;
	private boolean enabled = true;
	private T data;

	public final void setTitle(String title) {
		this.title = title;
	}

	/**
	 * The title, the text the list shows for the entry.
	 */
	public final String getText() {
		return title;
	}

	public final void setSubtitle(String subtitle) {
		this.subtitle = subtitle;
	}

	public final String getSubtitle() {
		return subtitle;
	}

	/**
	 * Where the entry's file lives: storage location, folder and file name.
	 */
	public final void setStorage(StorageLocation location, String folder, String fileName) {
		this.location = location;
		this.folder = folder;
		this.fileName = fileName;
	}

	public final StorageLocation getLocation() {
		return location;
	}

	public final String getStorageFolder() {
		return folder;
	}

	public final String getStorageFileName() {
		return fileName;
	}

	public final void setEnabled(boolean enabled) {
		this.enabled = enabled;
	}

	public final boolean isEnabled() {
		return enabled;
	}

	public final void setData(T data) {
		this.data = data;
	}

	public final T getPayload() {
		return data;
	}

}
