package app.data.model.hash;

import android.content.Context;

import app.data.model.DebugLog;
import app.model.StreamWriter;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.OutputStream;

/**
 * Files of app-private state.
 */
public final class StorageSpecs {
	private StorageSpecs() {
	}

	/**
	 * One state file: fileName in folder, under the app's no-backup files (kept out of backups)
	 * or its plain files directory. The name tells the file's use in the log.
	 */
	public static final class StorageSpec {
		private final String folder;
		private final String fileName;
		private final boolean noBackup;
		private final String name;

		public StorageSpec(String folder, String fileName, boolean noBackup, String name) {
			this.folder = folder;
			this.fileName = fileName;
			this.noBackup = noBackup;
			this.name = name;
		}

		public final File getFile(Context context) {
			File base = noBackup ? context.getNoBackupFilesDir() : context.getFilesDir();
			return new File(new File(base, folder), fileName);
		}

		/**
		 * Writes the file anew through a temporary file that replaces the old one; true when it
		 * was stored.
		 */
		public final boolean consume(Context context, StreamWriter<OutputStream> writer) {
			File file = getFile(context);
			File dir = file.getParentFile();
			if (dir != null && !dir.isDirectory() && !dir.mkdirs()) {
				return false;
			}
			File tmp = new File(dir, fileName + ".tmp");
			try (OutputStream out = new FileOutputStream(tmp)) {
				writer.write(out);
			} catch (IOException e) {
				DebugLog.error(name, e, true);
				tmp.delete();
				return false;
			}
			return tmp.renameTo(file);
		}
	}
}
