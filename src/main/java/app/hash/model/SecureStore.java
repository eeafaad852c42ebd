package app.hash.model;

import android.content.Context;

import app.model.StreamWriter;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;

/**
 * App-private storage for secrets such as the login session.
 */
public final class SecureStore {
	private SecureStore() {
	}

	/**
	 * One stored entry: the file key in the folder, under the app's no-backup files (kept out of
	 * backups) or its plain files directory.
	 */
	public static final class SecureEntry {
		private final String folder;
		private final String key;
		private final boolean noBackup;

		public SecureEntry(String folder, String key, boolean noBackup) {
			this.folder = folder;
			this.key = key;
			this.noBackup = noBackup;
		}

		private File fileFor(Context context) {
			File base = noBackup ? context.getNoBackupFilesDir() : context.getFilesDir();
			return new File(new File(base, folder), key);
		}

		/**
		 * Null when nothing is stored.
		 */
		public final InputStream read(Context context) {
			File file = fileFor(context);
			try {
				return file.isFile() ? new FileInputStream(file) : null;
			} catch (IOException e) {
				return null;
			}
		}

		/**
		 * Writes the entry anew through a temporary file that replaces the old one; true when it
		 * was stored.
		 */
		public final boolean write(Context context, StreamWriter<OutputStream> writer) {
			File file = fileFor(context);
			File dir = file.getParentFile();
			if (dir != null && !dir.isDirectory() && !dir.mkdirs()) {
				return false;
			}
			File tmp = new File(dir, key + ".tmp");
			try (OutputStream out = new FileOutputStream(tmp)) {
				writer.write(out);
			} catch (IOException e) {
				tmp.delete();
				return false;
			}
			return tmp.renameTo(file);
		}
	}
}
