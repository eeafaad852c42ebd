/*
 * Base for objects kept as an XML file under a folder and file name in a StorageLocation. save
 * runs beforeSave, builds a fresh document through writeTo and writes it either plain or through
 * writeCrypted. load either parses the file or calls readCrypted. delete sets a flag that blocks
 * every later save. The crypt hooks default to writing nothing and reading null, so a subclass
 * that calls setCrypted(true) has to override both.
 */
package app.data.model;

import android.content.Context;

import java.io.File;
import java.io.FileOutputStream;
import java.io.OutputStream;

import app.core.StringUtils;
import app.core.storage.StorageLocation;

import org.w3c.dom.Document;

public abstract class XmlDocumentFile extends XmlNodeWriter {
	private final String folder;
	private final String fileName;
	private boolean deleted = false;
	private boolean crypted = false;
	protected final StorageLocation key;

	protected XmlDocumentFile(String folder, String fileName, StorageLocation type) {
		super();
		this.folder = folder;
		this.fileName = fileName;
		this.key = type;
	}

	protected Document readCrypted(Context context, File file) {
		return null;
	}

	protected void writeCrypted(Context context, Document doc, OutputStream os) {}

	protected final File getFile(Context context, boolean check) {
		// A null or empty file name yields null. load passes check true, while save and delete
		// pass false.
		if (StringUtils.isNotEmpty(fileName)) {
			return FileUtils.resolveStorageFile(context, folder, fileName, check, key);
		} else {
			return null;
		}
	}

	protected final Document load(Context context) {
		// Read once so the start and end messages match even if logging is switched mid-call.
		final boolean logger = DebugLog.enabled;
		if (logger) {
			DebugLog.log(this, "load Document " + StringUtils.join("/", folder, fileName) + "...");
		}
		final File file = getFile(context, true);
		final Document doc;
		if (crypted) {
			if (logger) {
				DebugLog.verbose(this, "load crypted Document");
			}
			doc = readCrypted(context, file);
		} else {
			doc = XmlUtil.parse(file);// read document
		}
		if (logger) {
			DebugLog.log(this, "Document " + StringUtils.join("/", folder, fileName) + " loaded");
		}
		return doc;
	}

	protected void beforeDelete(Context context) {}

	protected void beforeSave(Context context) {}

	public final boolean delete(Context context) {
		// The flag is set before the file is removed and is never cleared in this class, so even a
		// failed delete stops later saves.
		deleted = true;
		beforeDelete(context);
		if (FileUtils.deleteFile(getFile(context, false))) {
			if (DebugLog.enabled) {
				DebugLog.log(this, "File " + StringUtils.join("/", folder, fileName) + " deleted");
			}
			return true;
		} else {
			if (DebugLog.enabled) {
				DebugLog.warn(this, "File " + StringUtils.join("/", folder, fileName) + " couldn't be deleted");
			}
			return false;
		}
	}

	public void save(Context context) {
		if (!deleted) {
			final boolean logger = DebugLog.enabled;
			if (logger) {
				DebugLog.log(this, "save Document " + StringUtils.join("/", folder, fileName) + "...");
			}
			// Runs before the document is built, so state it changes is included in what is
			// written.
			beforeSave(context);
			// build the document
			final XmlUtil.DocumentNode docNode = XmlUtil.newDocumentNode();
			// writeTo is the subclass's DomWriter method and fills the root node of the new
			// document.
			writeTo(docNode.getDocument(), docNode.getNode());

			final File file = getFile(context, false);
			if (crypted) {
				if (logger) {
					DebugLog.verbose(this, "save crypted Document");
				}
				final FileOutputStream fos = FileUtils.openFileOutput(file);
				// If no stream could be opened, the crypted write is skipped.
				if (fos != null) {
					writeCrypted(context, docNode.getDocument(), fos);
					// Closed only after writeCrypted returns.
					IoUtils.closeQuietly(fos);// close the stream
				}
			} else {
				XmlUtil.writeFile(docNode.getDocument(), file);// write document to file
			}
			if (logger) {
				DebugLog.log(this, "Document " + StringUtils.join("/", folder, fileName) + " saved");
			}
		} else if (DebugLog.enabled) {
			DebugLog.warn(this, "Can't save Document to " + StringUtils.join("/", folder, fileName) + ": Delete-Flag is setted");
		}
	}

	protected final void setCrypted(boolean crypted) {
		this.crypted = crypted;
	}
}
