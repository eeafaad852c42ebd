/*
 * Opens, writes, copies, renames and deletes files for app storage locations, assets, raw
 * resources and content URIs, and builds paths and URIs. A FileEntry (folder, file name,
 * StorageLocation) is turned into a directory path by getLocationDirPath, then into a File by
 * getFileOrDeny and getFileInDir. Before the File is built, getFileOrDeny checks the permission
 * and getFileInDir waits for the storage state. Writes go to a "._tmp" sibling first and are
 * renamed onto the real name only after the writer succeeds. Most methods report failure by
 * returning null or false and logging through DebugLog rather than throwing; requireStream and
 * requireRawResource are the two that throw.
 */
package app.data.model;

import android.content.ContentResolver;
import android.content.Context;
import android.content.res.Resources;
import android.net.Uri;
import android.os.Build;
import android.os.Environment;
import android.util.Base64;
import android.webkit.MimeTypeMap;

import androidx.core.content.FileProvider;

import app.model.StreamWriter;
import app.core.ArrayUtils;
import app.core.StringUtils;
import app.core.storage.StorageLocation;

import java.io.File;
import java.io.FileFilter;
import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.nio.charset.Charset;
import java.util.zip.GZIPInputStream;
import java.util.zip.GZIPOutputStream;

public final class FileUtils
{
	/**
	 * Used to join and split every path built here.
	 */
	public static final char SEPARATOR = File.separatorChar;
	
	
	/**
	 * Subfolder that holds the writable copies for the stAsset_WithBackup locations.
	 */
	private static final String ASSET_BACKUP_DIR = "assetBackup" + SEPARATOR;
	/**
	 * Fallback subfolder of the data dir used as the no-backup dir on API levels below Lollipop.
	 */
	private static final String NO_BACKUP_DIR = "nobackup" + SEPARATOR;
	
	
	public enum TrailingPolicy{
		IGNORE_TRAILING_STATE, INCLUDE_TRAILING_ALWAYS, INCLUDE_TRAILING_IF_NOT_EMPTY, EXCLUDE_TRAILING
	}
	
	
	/**
	 * Plain assets are opened from the APK. Every other location is resolved read-only to a File,
	 * which gives null if the file is missing or access is denied.
	 */
	public static final InputStream openStream(Context context, final FileEntry f) {
		if(f == null)
			return null;

		if(f.getLocation() == StorageLocation.stAsset)
			return openAsset(context, f.getFolder(), f.getFileName());

		final File file = resolveFile(context, f, true);
		return openFileInput(file);
	}
	
	/**
	 * Writes into a temporary file first and renames it to the target file on success.
	 */
	public static final boolean writeFile(final Context context, final FileEntry f, final boolean gzip, final StreamWriter<OutputStream> writer) {
		// With gzip on, a FileEntry named "data.json" writes to "data.json.gz._tmp" and is renamed
		// to "data.json.gz"; without gzip it goes from "data.json._tmp" to "data.json".
		final File tempFile = getTempFile(context, f, false, gzip);
		if (tempFile == null)
			return false;
		
		final OutputStream output = openOutputStream(tempFile, gzip);
		if(output == null)
			return false;
		
		boolean success = true;
		try {
			writer.write(output);
		
		} catch (Exception e) {
			success = false;
			DebugLog.error(FileUtils.class, e, true);
		}
		// The stream is closed before the rename so that all buffered and gzip trailer bytes are
		// on disk when the file is moved.
		IoUtils.flushAndClose(output);
		
		if(success) { 
			final File f2 = resolveTempFile(context, f, false, gzip);

			// The existing target is deleted first (overwrite = true), so a failed rename can
			// leave neither the old nor the new file under the final name.
			success = f2 != null && renameFile(tempFile, f2, true);
		}
		return success;
	}
	
	
	public static final boolean copyStreamToFile(final InputStream its, final File file) {
		return copyStreamToFileOptionalGzip(its, file, false);
	}
	
	public static final boolean copyStreamToFileOptionalGzip(final InputStream its, final File file, final boolean gzip ) {
		// Fixed 1 KB copy buffer.
		return writeStreamToFile(its, file, gzip, 1024);
	}
	
	public static final boolean writeStreamToFile(final InputStream its, final File file, final boolean gzip, final int bufferSize) {
		if(file != null) {
			if(its != null) {
				FileOutputStream raw = null;
				try {
					// A missing file is created first, and the method fails early if that creation
					// fails.
					if(!file.exists() && !file.createNewFile())
						return false;
						
					OutputStream fos = raw = new FileOutputStream(file);
					// When gzip is set, closing the wrapper finishes the gzip stream and also
					// closes the raw FileOutputStream.
					if(gzip)
						fos = new GZIPOutputStream(fos);
					
					final byte[] buffer = new byte[bufferSize];
					int bytesRead = 0;
					while((bytesRead = its.read(buffer)) > 0) {
						fos.write(buffer, 0, bytesRead);
					}
					
					fos.flush();
					fos.close();

					return true;
				} catch (IOException e) {
					DebugLog.error(FileUtils.class, e, true);
					// On error only the raw stream is closed, and the half-written file is deleted
					// so no truncated output remains.
					IoUtils.closeQuietly(raw);
					file.delete();
					return false;
				}

			}
			// A null input stream also deletes the target file before returning false.
			file.delete();
		}
		
		return false;
	}
	
	
	/**
	 * Polls the storage state until it becomes accessible or the attempts run out.
	 */
	private static final class StorageWaiter extends Thread {
		/**
		 * result and done are read by the waiting caller and written by this thread, so every
		 * access goes through the synchronized accessors on the waiter's monitor.
		 */
		private boolean result = false;
		private boolean done = false;
		private final boolean readOnly, checkMounted;
		
		
		private StorageWaiter(final boolean readOnly, boolean checkMounted) {
			
			this.readOnly = readOnly;
			this.checkMounted = checkMounted;
		}
		
		private final synchronized boolean canProceed() {
			return canAccessStorage(readOnly, checkMounted);
		}
		
		private final synchronized boolean isDone () {
			return done;
		}
		
		private final synchronized boolean getResult() {
			return result;
		}
		private final synchronized void setResult(final boolean res) {
			result = res;
			done = true;
		}
		
		/**
		 * Polls up to 10 times and sleeps 500 ms after each failed check, including the last, so a
		 * storage state that never becomes ready ends after about 5 seconds with result false.
		 */
		@Override
		public final void run(){
			boolean test;
			int i = 0;
			do {
				test = canProceed();

				if (!test) {
					try {
						Thread.sleep(500);
					} catch (InterruptedException e) {
						DebugLog.error(FileUtils.class, e, true);
					}
				}
			}while(!test && ++i < 10);
			
			// setResult also sets done, which releases the busy-wait loop in waitForStorage.
			setResult(test);
			interrupt();
		}
	}
	
	public static final boolean renameFile(final File file, final File target, final boolean overwrite) {
		
		boolean success = false;
		// The rename runs only if the target is absent, or if overwrite is set and deleting the
		// target succeeds. Otherwise it returns false without touching the source.
		if(file != null && target != null && (!target.exists() || (overwrite && target.delete()))) {
			
			if(DebugLog.enabled)
				DebugLog.debug(FileUtils.class, "Rename file '" + file.getAbsolutePath() +"' to '" + target.getAbsolutePath() + "'");

			success = file.renameTo(target);

		}else if(DebugLog.enabled)
			DebugLog.warn(FileUtils.class, "Can't rename file!");
		
		return success;
		
	}
	public static final boolean deleteFile(final File file) {

		if(DebugLog.enabled && file != null) {
			DebugLog.verbose(FileUtils.class, "Delete File: " + file.getAbsolutePath());
		}

		// Counts as success when the file was deleted or was already absent, so deleting a missing
		// file returns true.
		return file != null && (file.delete() || !file.exists());
		
	}
	
	/**
	 * Deletes the content of a directory recursively. The directory itself is only removed if includeRoot is set
	 * and, when a filter is given, it is empty afterwards.
	 */
	public static final boolean deleteRecursive(final File file, final boolean includeRoot, final FileFilter filter) {
		// Without a filter every child is removed, including nested directories. With a filter
		// only matching children are visited, and the filter is applied again inside them.
		if(file == null)
			return false;
		
		boolean success = true;
		if(file.isDirectory()) {
			if(filter == null) {
				final String[] names = file.list();
				if(names != null)
					for(String name : names)
						success = deleteRecursive(new File(file, name), true, null) && success;
			} else {
				final File[] files = file.listFiles(filter);
				if(files != null)
					for(File child : files)
						if(child != null)
							success = deleteRecursive(child, true, filter) && success;
			}
		}
		
		// With a filter, the root is removed only when it is a plain file or a directory that
		// ended up empty. Example: filtering "*.log" in a folder that also holds "a.txt" keeps the
		// folder.
		if(includeRoot && (filter == null || !file.isDirectory() || ArrayUtils.isObjectArrayEmpty(file.list())))
			success = success && deleteFile(file);
		
		if(DebugLog.enabled) {
			final String msg = "remove File " + file.getAbsolutePath() + (includeRoot ? " " : " (without root dir) ")
					+ (success ? "succeeded" : "failed");
			if(success)
				DebugLog.debug(FileUtils.class, msg);
			else
				DebugLog.warn(FileUtils.class, msg);
		}
		return success;
	}

	
	/**
	 * Delegates straight to openStorageStream; editThread is not read.
	 */
	public static final InputStream openStreamFromThread(Thread editThread, Context context, String folder, String fileName, boolean readOnly, StorageLocation location){
		InputStream its = openStorageStream(context, folder, fileName, readOnly, location);
		return its;
	}
	
	
	public static final InputStream openAsset(Context context, String folder, String fileName) {
		return openAssetWithPath(context, folder, fileName, true);
	}
	
	public static final InputStream openAssetWithPath(Context context, String folder, String fileName, boolean showError) {
		
		InputStream ins = null;
		
		if(context != null && fileName != null) {
			
			// The folder is normalized before being prefixed, so the asset path is normalized
			// folder plus file name. A null or empty folder opens the name at the asset root.
			String path = folder != null && folder.length() > 0 ? StringUtils.normalizeAssetPath(folder) : "";
			try {
				ins = context.getAssets().open(path + fileName);
				
			} catch (IOException e) {
				
				// showError is passed to the logger, so a missing asset can be logged without
				// being flagged.
				DebugLog.error(FileUtils.class, e, showError);
			}
		}
		
		return ins;
	}
	
	
	/**
	 * Returns null when the resolver or uri is null or the provider reports FileNotFoundException.
	 */
	public static final InputStream openUriStream(final Context context, final Uri uri) {
		final ContentResolver res = ClassNames.getContentResolver(context);
		if(res != null && uri != null)
			try {
				return res.openInputStream(uri);
			} catch (FileNotFoundException e) {
				DebugLog.error(FileUtils.class, e, true);
			}
		return null;
	}
	
	
	public static final InputStream openStorageStream(Context context, String folder, String fileName, boolean readOnly, StorageLocation location){
		if(location != null) {
			switch (location) {
			case stAsset:
				return openAsset(context, folder, fileName);
			// Asset-with-backup locations prefer the backup copy in the app's storage. They fall
			// back to the bundled asset only when no backup File can be resolved, that is, when
			// the directory is unknown or access is denied.
			case stAsset_WithBackup:
			case stAsset_WithBackupExternal:
				
				final File f = resolveStorageFile(context, folder, fileName, readOnly, location);
				return f == null ? openAsset(context, folder, fileName) : openFileInput(f);
			default:
				break;
			}
		}
		
		// Every other location, including a null location, is resolved to a File and opened
		// directly; a missing file gives null.
		return openFileInput(resolveStorageFile(context, folder, fileName, readOnly, location));
	}
		
	
	public static final FileInputStream openFileInput(final File f) {
		if(f != null) {
			try {
				// A missing file is reported at info level and gives null, not an error.
				if(f.exists()){
					return new FileInputStream(f);
				}else if(DebugLog.enabled)
					DebugLog.info(FileUtils.class, "File " + f.getAbsolutePath() + " does not exist.");
				
			} catch (FileNotFoundException | NullPointerException e) {
				DebugLog.error(FileUtils.class, e, true);
			}
		}
		return null;
	}
	
	
	public static final FileOutputStream openFileOutput(final File f) {
		if(f != null) {
			try {
				return new FileOutputStream(f);
			} catch (FileNotFoundException e) {
				DebugLog.error(FileUtils.class, e, true);
				
			}
		}
		return null;
	}
	
	/**
	 * Open OutputStream for File. If Stream is not Null and Gzip = true, it wrap the Streams with a GZipStream 
	 */
	public static final OutputStream openOutputStream(final File f, final boolean gzip) {
		// Opening a FileOutputStream truncates an existing file.
		final FileOutputStream fos = openFileOutput(f);
		
		if(fos != null && gzip)
			try {
				// If the gzip header cannot be written, the underlying stream is closed so no
				// handle leaks.
				return new GZIPOutputStream(fos);
			} catch (IOException e) {
				DebugLog.error(FileUtils.class, e, true);
				IoUtils.closeQuietly(fos);
				return null;
			}
		return fos;
	}
	
	
	public static final InputStream openFileStream(final File f, final boolean gzip ){
		InputStream ins = openFileInput(f);
		
		if(gzip && ins != null) {
			try {
				// GZIPInputStream reads the header at construction, so a non-gzip file fails here
				// and yields null.
				ins = new GZIPInputStream(ins);
			} catch (IOException e) {
				DebugLog.error(FileUtils.class, e, true);
				closeQuietly(ins);
				ins = null;
			}
			
		}
		return ins;
	}
	
	
	public static final String getMimeType(final Uri uri) {
		if(uri == null)
			return null;
		
		final MimeTypeMap map = MimeTypeMap.getSingleton();
		final String ext = MimeTypeMap.getFileExtensionFromUrl(uri.toString());
		return map.hasExtension(ext) ? map.getMimeTypeFromExtension(ext) : "*/*";
	}
	
	
	private static final String getCacheDirPath(final Context context, final String path) {
		String file = null;
		
		if(context != null)
				file = normalizeDirPath(normalizeDirPath(context.getCacheDir().getAbsolutePath()) + path);
		
		return file;
	}
	
	private static final String getExternalCachePath(final Context context, final String path) {
		if(context == null)
			return null;

		final File f = context.getExternalCacheDir();
		// External cache can be unavailable, in which case null is returned instead of a path.
		return f == null ? null : normalizeDirPath(normalizeDirPath(f.getAbsolutePath()) + path);
	}
	
	private static final String getNoBackupDirPath(final Context context, final String path) {
		String d = null;
		
		if(context != null) {
			
			String file = null;
			// From Lollipop on, the platform no-backup dir is used; older versions use the
			// "nobackup" subfolder of the data dir.
			if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
				final File f = context.getNoBackupFilesDir();
				file = normalizeDirPath(f == null ? null : f.getAbsolutePath());
			} else {
				file = getInternalDirPath(context, NO_BACKUP_DIR);
			}
			d = file == null?  null : normalizeDirPath(file + path);
		}
		
		return d;
	}
	
	
	private static final String getInternalDirPath(final Context context, final String path) {
		
		final String d = ClassNames.getDataDir(context);
		return d == null ? null : normalizeDirPath(d + path);
	}
	
	private static final String getFilesDirPath(final Context context, final String path) {
		
		// Files for the no-auto-backup location live in a "files" subfolder of the no-backup dir.
		final String d = getNoBackupDirPath(context, "files");
		return d == null ? null : normalizeDirPath(d + path);
	}
	
	
	public static final String normalizeDirPath(final String d) {
		return StringUtils.normalizeSeparators(d, "" + SEPARATOR);
	}
	
	public static final String stripSeparatorOrNull(final String d) {
		return d == null ? null : stripSeparator(d);
	}
	
	public static final String stripSeparator(final String d) {
		return StringUtils.stripChar(d, SEPARATOR);
	}
	
	public static final String withTrailingSeparator(final String d) {
		return StringUtils.ensureSuffix(d, "" + SEPARATOR);
	}
	
	public static final Uri getFileUri(Context context, File f) {
		Uri u = null;

		if(f != null) {
			if (SdkVersion.isLegacy())
				u = Uri.fromFile(f);
			else {
				
				final String auth = ClassNames.getPackageName(ClassNames.getAppContext(context));
						
				if(StringUtils.hasText(auth))
					u = FileProvider.getUriForFile(context, auth + ".provider", f);
			}
		}
		
		if(DebugLog.enabled)
			DebugLog.info(FileUtils.class, "toUri2: " + String.valueOf(u));
		return u;
		
	}
	
	public static final String buildPath(final String location, final String fileName,
			final boolean urlEncode, final boolean base64, final String ext) {
		
		final String p = encodePath(location, urlEncode, base64, ext);
		// The encoded location goes under fileName as a parent folder. Example: location "a/b",
		// fileName "cache", no base64 or ext gives "cache/net/a/b". If either part is empty, only
		// the encoded path is returned.
		return (p.isEmpty() || StringUtils.isEmptyString(fileName)) ? p : withTrailingSeparator(fileName) + p;
	}
	
	private static final String encodePath(final String location, final boolean urlEncode, final boolean base64, final String ext) {
		
		String path;
		if(location.isEmpty()) 
			path = location;
		else {
			
			// Each slash-separated segment is Base64 encoded (URL-safe, no padding). An empty
			// segment becomes "#" and the last segment is prefixed with "+". Example: "a/b" traces
			// to "YQ/" then "+Yg", giving "YQ/+Yg".
			if (base64) {
				int i = 0, last = 0;
				final StringBuilder sb = new StringBuilder();
				final Charset encoding = StringUtils.getCharset(StringUtils.ENCODING);
		
				do {
					i = location.indexOf('/', last);
		
					if (i >= 0) {
						sb.append(i > last ? Base64.encodeToString(location.substring(last, i)
								.getBytes(encoding), Base64.URL_SAFE | Base64.NO_WRAP | Base64.NO_PADDING)
								: "#");
		
						sb.append(SEPARATOR);
						last = i + 1;
					} else {
		
						if (last < location.length()) {
							sb.append("+").append(
									Base64.encodeToString(location.substring(last).getBytes(encoding),
											Base64.URL_SAFE | Base64.NO_WRAP | Base64.NO_PADDING));
						} else if (urlEncode)
							sb.append("+#");
		
					}
		
				} while (i >= 0);
		
				path = sb.toString();
		
			} else {
				path = location;
				String reserved[] = {"://", "?", "\\", "//", "=", "%", ".."};
				String replace[] = {"/", "_/", "/", "/", ".", ".", "."};
				
				for(int i = 0; i < reserved.length; i++)
					if(path.contains(reserved[i]))
						path = StringUtils.replaceLiteral(path, reserved[i], replace[i]);
			}
			
			if(StringUtils.hasText(ext)  && ! path.isEmpty()) {
				
				String e = ext.startsWith(".") ? ext : "." + ext;
				// The extension is added only when the path does not already end in it, ignoring
				// case. Example: "b.1" with ext "json" becomes "b.1.json", while "b.JSON" stays as
				// it is.
				if (! e.equalsIgnoreCase(extractExtension(path, true)))
					path += e;	
			}
			
			// Every non-empty encoded path is put under a "net" folder.
			path = "net" + SEPARATOR + path;
			
		}
		return path;

	}
	
	
	/**
	 * Maps a StorageLocation plus folder to an absolute directory path. Locations not listed here,
	 * such as stAsset, give null, so no File is resolved for them.
	 */
	private static final String getLocationDirPath(final Context context, final StorageLocation location, final String folder) {
		if(location == null)
			return null; 
		
		final String d;
		final String f = folder != null ? folder : "";
		switch (location) {
		case stCache:
			d = getCacheDirPath(context, f);
			break;

		case stInternalSd:
			d = getInternalDirPath(context, f);
			break;

		case stInternalSd_NoAutoBackup:
			d = getFilesDirPath(context, f);
			break;

		case stExternalCache:
			d = getExternalCachePath(context, f);
			break;

			
		case stExternalFiles_ALARMS:
		case stExternalFiles_AUDIOBOOKS:
		case stExternalFiles_DCIM:
		case stExternalFiles_DOCUMENTS:
		case stExternalFiles_DOWNLOADS:
		case stExternalFiles_NOTIFICATIONS:
		case stExternalFiles_MOVIES:
		case stExternalFiles_MUSIC:
		case stExternalFiles_PICTURES:
		case stExternalFiles_PODCASTS:
		case stExternalFiles_RINGTONES:
		case stExternalFiles_SCREENSHOTS:
		case stExternalFiles:
			d = StorageLocation.getPath(context, location, f);
			break;
			
		case stAsset_WithBackup:
			// Internal asset backups live under the data dir's "assetBackup" folder, and external
			// ones under the external files dir's "assetBackup" folder.
			d = getInternalDirPath(context, ASSET_BACKUP_DIR + f);
			break;
			
		case stAsset_WithBackupExternal:
			d = StorageLocation.getPath(context, StorageLocation.stExternalFiles, ASSET_BACKUP_DIR + f);
			break;
			
		case stExternalSd_AppFolder:
			d = StorageLocation.getPath(context, StorageLocation.stExternalFiles, f);
			break;
			
		default:
			d = null;
			break;
		}
		return d;
	}
	
	
	/**
	 * Builds the "._tmp" working file for the entry via getStorageFile, not the final file.
	 */
	private static final File getFile(final Context context, final FileEntry f, final boolean readOnly) {
		final File file = f != null ?
			getStorageFile(context, f.getFolder(), f.getFileName(), readOnly, f.getLocation())
			 : null;
			return file;
	}
	
	private static final File getTempFile(final Context context, final FileEntry f, final boolean readOnly, final boolean gzip) {
		if(! gzip)
			return getFile(context, f, readOnly);
		
		// With gzip the working name gets ".gz" before getStorageFile appends "._tmp".
		String fn = f == null ? null : f.getFileName();
		if(StringUtils.hasText(fn)) {
			fn += ".gz";
			
		}
		return f != null ? getStorageFile(context, f.getFolder(), fn, readOnly, f.getLocation()): null;
	}
	
	
	public static final boolean closeQuietly(final InputStream ins) {
		return IoUtils.closeQuietly(ins);
	}
	
	public static final File resolveFile(final Context context, final FileEntry f, final boolean readOnly) {
		final File file = f != null ? resolveStorageFile(context, f.getFolder(), f.getFileName(), readOnly, f.getLocation()) : null;
			return file;
	}
	
	/**
	 * Gives the final name that writeFile renames to, matching getTempFile without the "._tmp"
	 * suffix.
	 */
	public static final File resolveTempFile(final Context context, final FileEntry f, final boolean readOnly, final boolean gzip) {
		
		if(! gzip)
			return resolveFile(context, f, readOnly);
		
		String fn = f == null ? null : f.getFileName();
		if(StringUtils.hasText(fn)) {
			fn += ".gz";
			
		}
		return f != null ? resolveStorageFile(context, f.getFolder(), fn, readOnly, f.getLocation()): null;
	}
	
	
	public static final File resolveStorageFile(final Context context, final String folder, final String fileName, final boolean readOnly, final StorageLocation location) {
		final String dir = getLocationDirPath(context, location, folder);
		return dir == null ? null : getFileOrDeny(dir, fileName, readOnly, location, context);
	}
	
	public static final boolean fileExists(final File f) {
		return f != null && f.exists();
	}
	public static final boolean hasExtension(final String p, final String extension) {
		return StringUtils.equalsIgnoreCase(getExtension(p), extension);
	}
	
	public static final String substringFrom(final String s, final int from) {
		// Out-of-range or null input gives "" rather than throwing.
		return s != null && from >= 0 && from <= s.length() ? s.substring(from) : "";
	}
	public static final int parseResourceId(final Context context, final String uriString) {
		String prefix = context == null || uriString == null ? null : "android.resource://" + ClassNames.getPackageName(context) + "/"; 
		return prefix != null && uriString.startsWith(prefix)
			? StringUtils.parseIntSafe(substringFrom(uriString,  prefix.length()))
			: 0;
	}
	
	
	private static final File getStorageFile(final Context context, final String folder, final String fileName, final boolean readOnly,
			final StorageLocation location) {
		// The "._tmp" suffix is added only to non-blank names, so a blank name still resolves to
		// the directory itself.
		return resolveStorageFile(context, folder, StringUtils.hasText(fileName) ? fileName + "._tmp" : fileName, readOnly, location);
	}
	
	private static final File getFileOrDeny(final String dir, final String fileName, final boolean readOnly, final StorageLocation location, final Context context) {

		// A null location skips the permission check. Whether the mount state is awaited follows
		// location.isBackupAllowed().
		if (location == null || hasAccess(location, context, readOnly))
			return getFileInDir(dir,  fileName, readOnly, location != null && location.isBackupAllowed());
		
		else {
			
			if(DebugLog.enabled)
				DebugLog.warn(FileUtils.class, "Cannot access file: " + StringUtils.toDisplayString(stripSeparatorOrNull(dir)) + fileName + ", Permission denied!");

			return null;
		}
		
	}
	
	
	private static final File getFileInDir(String dir, String fileName, final boolean readOnly, final boolean ensureBackup) {
		
		// sub folders contained in the file name are moved to the directory
		if(StringUtils.containsChar(fileName, SEPARATOR)) {
			String d = dir != null ? dir : "";
			
			final String[] f = StringUtils.splitByAnyOf(fileName, "\\/");
			for(int i = 0; i < f.length - 1; i++)
				d += f[i] + SEPARATOR;
			dir = d;
			fileName = f[f.length - 1];
		}
		
		if(DebugLog.enabled)
			DebugLog.info(FileUtils.class, "get File from " + StringUtils.toDisplayString(normalizeDirPath(dir)) + StringUtils.toDisplayString(fileName)
					+ "; " + (readOnly ? "readOnly" : "readWrite"));
		
		File file = null;

			// Blocks until storage is usable or the waiter gives up, returning null in that case.
			if(waitForStorage(readOnly, ensureBackup))
			{
				// Directories are created only for writes, so read-only lookups never create
				// folders.
				if(dir != null && !readOnly) {
					try {
						new File(dir).mkdirs();
					} catch (Exception e) {
						DebugLog.error(FileUtils.class, e, true);
					}
				}

				if(fileName != null && fileName.length() > 0)
					return new File(dir, fileName);
				
				// An empty file name gives the directory itself as a File.
				if(dir != null)
					file = new File(dir);
			} 
		
		return file;
	}

	/**
	 * The caller blocks while the waiter thread polls, checking isDone every 50 ms, for up to
	 * about 5 seconds.
	 */
	private final static boolean waitForStorage(final boolean readOnly, boolean checkMounted) {
		
		if (!canAccessStorage(readOnly, checkMounted)) {
			

			final StorageWaiter sw = new StorageWaiter(readOnly, checkMounted);
			sw.start();

			while (!sw.isDone()) {
				try {
					Thread.sleep(50);
				} catch (InterruptedException e) {
					DebugLog.error(FileUtils.class, e, true);
				}
			}
			return sw.getResult();

		} else
			return true;
	}

	private static final boolean canAccessStorage(final boolean readOnly, boolean checkMounted) {
		return readOnly ? canReadExternalStorage(checkMounted) : canWriteExternalStorage(checkMounted);
	}
	
	private static final boolean hasAccess(StorageLocation location, Context context, boolean readOnly) {
		// Locations that need no permission pass without a check; otherwise the read or write
		// permission is checked depending on readOnly.
		return ! location.isPermissionNeeded() || PermissionUtils.checkPermission(context, readOnly);
	}

	private static final boolean canWriteExternalStorage(final boolean checkMounted) {
		boolean isMounted = true;

		// With checkMounted false, the state is not queried and writing is always allowed.
		if (checkMounted) {
			final String state = Environment.getExternalStorageState();
			isMounted = (Environment.MEDIA_MOUNTED.equals(state));
			if (!isMounted && DebugLog.enabled)
				DebugLog.warn(FileUtils.class, "canWriteStorage-state: " + state);
		}

		return isMounted;
	}

	private static final boolean canReadExternalStorage(final boolean checkMounted) {
		boolean isMounted = true;

		if (checkMounted) {
			final String state = Environment.getExternalStorageState();

			// Reading also accepts a read-only mount, unlike writing.
			isMounted = Environment.MEDIA_MOUNTED.equals(state) || Environment.MEDIA_MOUNTED_READ_ONLY.equals(state);
			if (!isMounted && DebugLog.enabled)
				DebugLog.warn(FileUtils.class, "canReadStorage-state: " + state);
		}

		return isMounted;
	}
	
	
	public static final byte[] readBytes(final File f) {
		final InputStream ins = openFileInput(f);
		
		if(f != null && ins != null) {
			// The buffer is sized from the file length cast to int, and a single read call fills
			// it.
			final int fileSize = (int)f.length();
			final byte[] buf = new byte[fileSize];
			try {
				ins.read(buf);
				closeQuietly(ins);
				
				return buf;
			} catch (IOException e) {
				DebugLog.error(FileUtils.class, e, true);
				closeQuietly(ins);
			}
		}
		
		return null;
	}
	public static final String getExtension(final String f) {
		return extractExtension(f, false);
	}
	
	public static final String extractExtension(final String f, boolean includeDot) {
		String ext = "";
		if(f != null ) {
			// The last dot anywhere in the string is used, so the extension can include directory
			// parts after a dotted folder name.
			int idx = f.lastIndexOf('.');
			if(idx >= 0)
				ext = f.substring(includeDot ? idx : idx + 1);
		}
		return ext;
	}
	
	public static final String extractFileName(final String path) {
		if(StringUtils.hasText(path)) {
			// Only the part after the last '/' is used. The name is rebuilt from base and
			// extension, or kept as it is when there is no extension, then made file-name safe.
			final String ext = getExtension(path.substring(path.lastIndexOf('/') + 1));
			final String name = path.substring(path.lastIndexOf('/') + 1, path.length());
			final int idx = name.lastIndexOf('.');
			final String base = idx >= 0 ? name.substring(0, idx) : name;
			return StringUtils.toDisplayString(StringUtils.toSafeFileName(StringUtils.hasText(ext) ? base + "." + ext : name));
		}
		return "";
	}
	
	public static final boolean copyStream(final InputStream its, final File f, final boolean override) {
		
		boolean success = true;
		boolean copied = false;
		if(its == null || f == null) {
			success = false;
		
		} else if(! f.exists() || (override && f.delete())) {
			FileOutputStream fos = null;
		
			try {
				final File pf = f.getParentFile();
				// Missing parent directories are created so the copy can target a new subfolder.
				if(pf != null)
					pf.mkdirs();
				
				fos = new FileOutputStream(f.getAbsoluteFile());
				
				final byte[] buffer = new byte[1024];
				int bytesRead;
				while((bytesRead = its.read(buffer)) > 0) {
					fos.write(buffer, 0, bytesRead);
				}
				its.close();
				copied = true;
				
				fos.flush();
				fos.close();

			} catch (FileNotFoundException e) {
				success = false;
				DebugLog.error(FileUtils.class, e, true);
			}catch (IOException e) {
				success = false;
				IoUtils.closeQuietly(fos);
				DebugLog.error(FileUtils.class, e, true);
			}
			
		} else
			success = false;
		
		
		// The input stream is closed in every path: by the copy loop when it finishes, otherwise
		// here.
		if(! copied)
			IoUtils.closeQuietly(its);
		
		if(DebugLog.enabled) {
			
			final String fn = f != null ? f.getAbsolutePath() : "";
			if(success)	
				DebugLog.debug(FileUtils.class, "File copied to " + fn);
			else
				DebugLog.warn(FileUtils.class, "File cannot copied to " + fn);
			
		}
		
		return success;

	}
	
	
	public static final Uri getResourceUri(final Context c, final int resId) {
		return c != null ? StringUtils.parseUri(getResourceUriString(c, resId)) : null;
	}
	public static final String getResourceUriString(final Context c, final int resId) {
		return c == null ? null : "android.resource://" + c.getPackageName() + "/" + resId;
	}
	
	public static final InputStream openResourceStream(final Context c, final int resId) {
		return openRawResource(c, resId);
	}
	
	
	public static final InputStream openRawResource(final Context c, final int resId) {
		InputStream ins = null;
		
		// resId 0 is treated as no resource and returns null without calling Resources.
		if(c != null && resId != 0) {
			final Resources res = c.getResources();
			if(res != null) {
				try {
					ins = res.openRawResource(resId);
				} catch (Resources.NotFoundException e) {
					DebugLog.error(FileUtils.class, e, true);
				}
			}
		}
		return ins;
	}
	
	public static final InputStream requireStream(final Context context, final FileEntry f) throws IOException {

		final InputStream ins = openStream(context, f);

		// Turns openStream's null result, whether from a missing entry, a missing file or denied
		// access, into an IOException.
		if(ins == null)
			throw new IOException("file is invalid: " + f);
		
		return ins;
	
	}
	public static final InputStream requireRawResource(final Context c, final int resId) throws IOException {
		final InputStream ins = openRawResource(c, resId);
			
		// Turns a null result into an IOException that names the resource id.
		if(ins == null)
			throw new IOException(resId + " not found");
		
		return ins;
	
	}

}
