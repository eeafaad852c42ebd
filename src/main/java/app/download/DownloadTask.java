package app.download;

import android.content.Context;

import app.data.model.DebugLog;
import app.data.model.FileUtils;
import app.data.model.IoUtils;
import app.data.model.Payload;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;

/**
 * Downloads one file: the response body is written to a temporary file in the cache directory,
 * then moved to the storage location when one is set. Listeners hear the progress, and the file
 * (null on failure) when the load has finished. Only content types in the valid mask (the bits of
 * ResponseUtil; 0 accepts every type) are accepted.
 */
public final class DownloadTask<E> extends StoredFileLoader<E, File> {
	private final List<FileLoadListener<E>> listeners = new CopyOnWriteArrayList<>();
	private final int validTypes;
	private Payload payload = null;
	private boolean deleteEmpty = false;

	public DownloadTask(Context context, boolean notify, int validTypes) {
		super(context, notify);
		this.validTypes = validTypes;
	}

	/**
	 * Accepts every content type; a non-null payload is kept as with setPayload.
	 */
	public DownloadTask(Context context, Payload payload) {
		this(context, true, 0);
		this.payload = payload;
	}

	public final DownloadTask<E> addListener(FileLoadListener<E> listener) {
		if (listener != null && !listeners.contains(listener)) {
			listeners.add(listener);
		}
		return this;
	}

	/**
	 * Kept until prepare applies its URL, request settings and storage location.
	 */
	public final DownloadTask<E> setPayload(Payload payload) {
		this.payload = payload;
		return this;
	}

	/**
	 * With true, a download that yields an empty file deletes it and counts as failed.
	 */
	public final DownloadTask<E> setDeleteEmpty(boolean deleteEmpty) {
		this.deleteEmpty = deleteEmpty;
		return this;
	}

	/**
	 * Applies the payload set with setPayload, if any.
	 */
	public final DownloadTask<E> prepare() {
		if (payload != null) {
			setStorageLocation(payload);
		}
		return this;
	}

	@Override
	protected boolean isContentTypeValid(String contentType) {
		return validTypes == 0 || (ResponseUtil.codeOf(contentType) & validTypes) != 0;
	}

	@Override
	protected final File loadFromNetwork() {
		InputStream input = fetchStream(false);
		if (input == null) {
			return null;
		}
		try {
			return copyToTempFile(input, getContentLength());
		} finally {
			IoUtils.closeQuietly(input);
			closeConnection();
		}
	}

	@Override
	protected final File readFromStream(InputStream input) {
		try {
			return copyToTempFile(input, -1);
		} finally {
			IoUtils.closeQuietly(input);
		}
	}

	/**
	 * Moves the downloaded file to the storage location; if that fails the downloaded file is
	 * returned where it is.
	 */
	@Override
	protected final File saveAndReload(File result, File storedFile) {
		return FileUtils.renameFile(result, storedFile, true) ? storedFile : result;
	}

	@Override
	protected final void onBodyLoaded(File result) {
		if (result != null && deleteEmpty && result.length() == 0) {
			FileUtils.deleteFile(result);
			result = null;
		}
		for (FileLoadListener<E> listener : listeners) {
			listener.onComplete(this, result);
			listener.onFileReady(this, result);
		}
	}

	/**
	 * Null when interrupted or on a write error; the partial file is then deleted.
	 */
	private final File copyToTempFile(InputStream input, long size) {
		File file = null;
		OutputStream out = null;
		try {
			file = File.createTempFile("download", ".tmp", getContext().getCacheDir());
			out = new FileOutputStream(file);
			byte[] buffer = new byte[8192];
			long position = 0;
			int read;
			while ((read = input.read(buffer)) >= 0) {
				if (isInterrupted()) {
					throw new IOException("Download interrupted");
				}
				out.write(buffer, 0, read);
				position += read;
				for (FileLoadListener<E> listener : listeners) {
					listener.onProgress(this, position, size);
				}
			}
			out.close();
			out = null;
			return file;
		} catch (IOException e) {
			DebugLog.error(this, e);
			IoUtils.closeQuietly(out);
			if (file != null) {
				FileUtils.deleteFile(file);
			}
			return null;
		}
	}
}
