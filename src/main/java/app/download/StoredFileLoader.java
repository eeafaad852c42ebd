/*
 * Loads a value either from a locally stored file or from the network, and writes network results
 * to storage. start(), execute() and executeWithoutResult() each pass the running/pending gate in
 * tryBeginStart before runLoad calls loadAndCache. loadAndCache uses the stored file when it is
 * recent enough under the fallback age; otherwise it calls the subclass's loadFromNetwork and
 * saves the result, or reads the stored copy when the network returns null. Subclasses supply the
 * network, stream-reading and saving steps; without a file name only the network result is used.
 */
package app.download;

import android.content.Context;

import app.core.DateFormatter;
import app.core.Session;
import app.core.StringUtils;
import app.core.storage.StorageLocation;
import app.data.model.DebugLog;
import app.data.model.FileEntry;
import app.data.model.FileUtils;
import app.data.model.Payload;
import app.data.model.ThreadWatchdog;

import java.io.File;
import java.io.InputStream;
import java.util.ArrayList;
import java.util.Date;
import java.util.List;

public abstract class StoredFileLoader<IdentifierType, Filetype> extends AbstractUrlLoader<IdentifierType>
{
	private String path = null;
	private String fileName = null;
	private StorageLocation storage = StorageLocation.stInternalSd;
	/**
	 * Zero or less disables the stored-file fallback, and Long.MAX_VALUE uses any existing stored
	 * file regardless of age.
	 */
	private long fallbackAgeMillis = 0l;
	private boolean deleteOldFiles = false;

	public final StoredFileLoader<IdentifierType, Filetype> setStorageLocation(StorageLocation storage, String path, String fileName)
	{
		// A null storage falls back to internal storage, while a null path and name leave the
		// loader with no stored file.
		if (storage == null) storage = StorageLocation.stInternalSd;
		this.storage = storage;
		this.path = path;
		this.fileName = fileName;
		return this;
	}
	public final StoredFileLoader<IdentifierType, Filetype> setStorageLocation(FileEntry fileEntry)
	{
		return setStorageLocation(fileEntry == null ? null : fileEntry.getLocation(), fileEntry == null ? null : fileEntry.getFolder(), fileEntry == null ? null : fileEntry.getFileName());
	}
	public final StoredFileLoader<IdentifierType, Filetype> setStorageLocation(Payload payload)
	{
		// The payload's config is applied even when its options are null, which clears the stored
		// location.
		applyConfig(payload);
		return setStorageLocation(payload == null ? null : payload.getOptions());
	}

	public final StoredFileLoader<IdentifierType, Filetype> setFallbackAlways()
	{
		return setFallbackAge(Long.MAX_VALUE);
	}

	public final StoredFileLoader<IdentifierType, Filetype> setFallbackAge(long fileAge)
	{
		fallbackAgeMillis = fileAge;
		return this;
	}

	protected StoredFileLoader(Context context)
	{
		this(context, true);
	}

	protected StoredFileLoader(Context context, boolean notify)
	{
		super(context, notify);
	}

	@Override
	public final void run()
	{
		// Thread entry point; the loader is interrupted after this load.
		runLoad(true);
	}

	private final boolean isFallbackUsable()
	{
		if(fallbackAgeMillis <= 0) return false;
		if(!hasFileName()) return false;
		File file = getStoredFile(true, false);
		if (file == null || !file.exists()) return false;
		// Long.MAX_VALUE means the stored file is always used when it exists
		if(fallbackAgeMillis == Long.MAX_VALUE)
		{
			if(DebugLog.enabled) DebugLog.log(this, "useFallbackFileInsteadOfNet: always");
			return true;
		}
		// The cutoff is now minus the fallback age: with an age of 3,600,000 ms and a current time
		// of 10,000,000, a file modified at 7,000,000 is newer than 6,400,000 and is used.
		long date = new Date().getTime();
		long dateDiff = date - fallbackAgeMillis;
		// Pruning runs before the age check and can delete the stored file itself, so its
		// existence is checked again.
		if (deleteOldFiles) deleteOldFiles(file, dateDiff);
		long fileDate = file.exists() ? file.lastModified() : 0;
		if (fileDate == 0) return false;
		boolean result = fileDate > dateDiff;
		if (DebugLog.enabled) DebugLog.log(this, "useFallbackFileInsteadOfNet: File-Date: " + DateFormatter.format(new Date(fileDate)) +
			"; Current-Date: " + DateFormatter.format(new Date(date)) + "; Distance: " + StringUtils.formatDuration(date - fileDate) +
			" ms, UseFallbackIf: <" + StringUtils.formatDuration(fallbackAgeMillis) + " ms, UseFallback: " + result);
		return result;
	}

	// Returns true when a new load may begin; marks the loader as running
	private final boolean tryBeginStart()
	{
		if(DebugLog.enabled) DebugLog.log(this, "start()");
		// A loader that is not pending has finished its last load, so a stale running flag is
		// cleared to allow a restart.
		if(!pending) running = false;
		if(!running)
		{
			pending = true;
			running = true;
			return true;
		}
		return false;
	}

	public void startIfIdle()
	{
		if(tryBeginStart()) super.start();
	}
	@Override
	public final void start()
	{
		startIfIdle();
	}

	private static final void deleteOldFiles(File file, long maximumDeleteAge)
	{
		File parent = file.getParentFile();
		if (parent == null || !parent.isDirectory()) return;
		File[] files = parent.listFiles();
		List<File> deleteFiles = null;
		if (files != null) for (File f : files)
		{
			if (f.isDirectory()) continue;
			long lastModified = f.lastModified();
			// A zero timestamp means the modification time is unknown, so such files are kept;
			// directories are never removed.
			if (lastModified == 0 || lastModified > maximumDeleteAge) continue;
			if(deleteFiles == null) deleteFiles = new ArrayList<File>();
			deleteFiles.add(f);
		}
		if(deleteFiles == null) return;
		if(DebugLog.enabled)
		{
			Date maximumDeleteDate = new Date(maximumDeleteAge);
			for (File f : deleteFiles)
			{
				String fileStr = String.valueOf(f);
				String lastModifiedStr = DateFormatter.format(new Date(f.lastModified()));
				String maximumDeleteDateStr = DateFormatter.format(maximumDeleteDate);
				DebugLog.log(StoredFileLoader.class, "remove file: " + fileStr + ", lastModified: " + lastModifiedStr + ", maximumDeleteAge: " + maximumDeleteDateStr);
				f.delete();
			}
		}
		else for (File f : deleteFiles) f.delete();
	}

	private final Filetype loadStoredFile()
	{
		if(DebugLog.enabled) DebugLog.log(this, "useStoredFile: path: " + path + "; filename: " + fileName + "; storage: " + storage);
		// Returns null when no stream opens, so the caller then goes to the network.
		InputStream input = FileUtils.openStreamFromThread(this, getContext(), path, fileName, true, storage);
		return input == null ? null : readFromStream(input);
	}

	private final Filetype runLoad(boolean interruptAfterThis)
	{
		Filetype result = null;
		if(isLoadEnabled())
		{
			result = loadAndCache();
			onLoadFinished();
		}
		// execute() passes its finalExecute flag here, so a session can run a load without ending
		// the loader.
		if(interruptAfterThis) interrupt();
		return result;
	}
	private final Filetype writeStoredFile(Filetype result)
	{
		if(DebugLog.enabled) DebugLog.log(this, "writeStoredFile: path: " + path + "; filename: " + fileName + "; storage: " + storage);
		boolean useTempFile = usesTempFile();
		File storedFile = getStoredFile(false, useTempFile);
		// If the target cannot be resolved or an old copy cannot be removed, the result is
		// returned through decodeSource without being saved.
		if (storedFile == null || (storedFile.exists() && !storedFile.delete())) return decodeSource(result);
		// The path is resolved again after the delete so that saveAndReload gets a fresh handle on
		// the now-empty location.
		storedFile = getStoredFile(false, useTempFile);
		return storedFile != null ? saveAndReload(result, storedFile) : decodeSource(result);
	}

	final boolean hasFileName()
	{
		return fileName != null;
	}

	protected void onLoadFinished()
	{
	}
	protected boolean isLoadEnabled()
	{
		return true;
	}

	public final Filetype execute(Session session, boolean finalExecute)
	{
		// An interrupted session returns null without starting a load.
		if (session.isInterrupted()) return null;
		setThread(session);
		Filetype result = null;
		ThreadInterrupter ti = new ThreadInterrupter(this);
		// The interrupter is attached only for this load and detached afterwards; null is also
		// returned when a load is already pending.
		session.attach(ti);
		if(tryBeginStart()) result = runLoad(finalExecute);
		session.detach(ti);
		return result;
	}

	public final boolean executeWithoutResult(Session session)
	{
		if (session.isInterrupted()) return false;
		setThread(session);
		boolean run = false;
		ThreadInterrupter ti = new ThreadInterrupter(this);
		session.attach(ti);
		if(tryBeginStart())
		{
			runLoad(true);
			run = true;
		}
		session.detach(ti);
		// True only when this call passed the gate and ran a load.
		return run;
	}

	boolean usesTempFile()
	{
		return false;
	}

	protected abstract Filetype loadFromNetwork();
	protected abstract Filetype saveAndReload(Filetype result, File storedFile);
	protected abstract void onBodyLoaded(Filetype result);
	protected abstract Filetype readFromStream(InputStream input);

	final File getStoredFile(boolean exist, boolean temp)
	{
		// With temp set and a non-empty name, the file name gets the "._tmp" suffix.
		return FileUtils.resolveStorageFile(getContext(), path, temp && StringUtils.isNotEmpty(fileName) ? fileName + "._tmp" : fileName, exist, storage);
	}
	protected final Filetype loadAndCache()
	{
		Filetype result = null;
		try
		{
			try
			{
				// The watchdog wait comes before any storage or network access and is paired with
				// the release in the finally block.
				ThreadWatchdog.waitFor(this);
				if (isFallbackUsable()) result = loadStoredFile();
				if (result == null)
				{
					result = loadFromNetwork();
					// The else pairs with the inner null test: with a file name, a null network
					// result falls back to the stored copy and a non-null result is written to
					// storage.
					if (hasFileName()) if (result == null) result = loadStoredFile();
					else result = writeStoredFile(result);
				}
			}
			catch(Exception e)
			{
				// Exceptions are logged and the result keeps whatever value it had, so
				// onBodyLoaded still runs, possibly with null.
				DebugLog.error(this, e);
			}
			try
			{
				onBodyLoaded(result);
			}
			catch(Exception e)
			{
				DebugLog.error(this, e);
			}
		}
		finally
		{
			ThreadWatchdog.release(this);
			// Clearing pending here lets the next tryBeginStart reset the running flag, even after
			// a failure.
			this.pending = false;
		}
		onStreamResult(result);
		return result;
	}

	protected Filetype decodeSource(Filetype result)
	{
		return result;
	}

	private boolean running = false;
	private boolean pending = false;

	/**
	 * Prunes the files beside the stored file that are older than the fallback age, when pruning
	 * is on and a finite fallback age is set.
	 */
	public final void deleteOldFiles()
	{
		// Pruning is skipped for a disabled or unlimited fallback age because there is no finite
		// cutoff.
		if (!deleteOldFiles || !hasFileName() || fallbackAgeMillis <= 0 || fallbackAgeMillis == Long.MAX_VALUE) return;
		File file = getStoredFile(false, false);
		if (file != null) deleteOldFiles(file, new Date().getTime() - fallbackAgeMillis);
	}

	public final void deleteStoredFiles(boolean force)
	{
		if (!hasFileName()) return;
		// Unless forced, an interrupted loader leaves its files in place; the temporary copy is
		// deleted before the main one.
		if (force || !isInterrupted())
		{
			File storedTempFile = getStoredFile(true, true);
			if (storedTempFile != null) FileUtils.deleteFile(storedTempFile);
			File storedFile = getStoredFile(true, false);
			if (storedFile != null) FileUtils.deleteFile(storedFile);
		}
	}
}
