/*
 * Limits how often old files are deleted from a storage directory, keeping the time of the last
 * run in a small JSON file named after the directory plus ".clr". clean reads that state, runs
 * cleanOldFiles and writes the state back only when the dirty flag was set. The static method is
 * synchronized, so concurrent calls cannot interleave this read-clean-write cycle. The JSON field
 * "cd" carries lastRunMillis in both directions.
 */
package app.data.model;

import android.content.Context;

import app.core.DateFormatter;
import app.core.StringUtils;
import app.core.storage.StorageLocation;
import app.model.StreamWriter;

import java.io.File;
import java.io.FileFilter;
import java.io.IOException;
import java.io.OutputStream;

public final class CacheCleaner implements JsonEncoder.JsonWritable, JsonReader.Document2, StreamWriter<OutputStream> {

    private Long lastRunMillis = null;
    private boolean dirty = false;

    public CacheCleaner() {
    }
    /**
     * A trailing separator is dropped first, so suffix "thumbs/" gives the directory "thumbs" and
     * the state file "thumbs.clr". When parsing yields null, the run starts from empty state.
     */
    public final static synchronized void clean(final Context con, final StorageLocation loc, final String suffix, final long millis) {
        final String location = StringUtils.removeSuffix(suffix, FileUtils.SEPARATOR);
        FileEntry file = new FileEntry().withLocation(loc,null,location + ".clr");
        File path = FileUtils.resolveFile(con, new FileEntry().withLocation(loc, location, null), true);
        CacheCleaner cacheCleaner = JsonReader.parse(new JsonReader.ParserConfig()
                .setInput(FileUtils.openFileStream(FileUtils.resolveTempFile(con, file, true, true), true)), new CacheCleaner());
        if (cacheCleaner == null) cacheCleaner = new CacheCleaner();
        cacheCleaner.cleanOldFiles(millis, path);
        cacheCleaner.shouldWrite(con, file);
    }
    /**
     * The first call only records the time. Later calls skip when less than millis has passed. For
     * example, with millis of one day, a run 10 hours ago returns at once, while a run 25 hours
     * ago deletes files last modified at or before now minus one day. A recorded time in the
     * future forces a run.
     */
    private final void cleanOldFiles(final long millis, File path) {
        final long now = DateFormatter.now();
        if (lastRunMillis == null) {
            lastRunMillis = now;
        } else {
            if (lastRunMillis <= now && now - lastRunMillis < millis) return;
            lastRunMillis = now;
            final long oldMillis = now - millis;
            if (path != null && path.exists()) {
                FileFilter filter = new FileFilter() {
                    @Override
                    public final boolean accept(File file) {
                        // Directories are accepted so deletion can descend into them. A
                        // lastModified of 0 counts as expired.
                        if (file == null || file.isDirectory()) return true;
                        long lastMillis = file.lastModified();
                        return lastMillis == 0 || lastMillis <= oldMillis;
                    }
                };
                try {
                    FileUtils.deleteRecursive(path, false, filter);
                    dirty = true;
                    return;
                } catch (Exception e) {
                    DebugLog.error(this, e, true);
                    return;
                }
            }
        }
        dirty = true;
    }
    private final boolean shouldWrite(Context con, FileEntry file) {
        // Returns true without writing when nothing changed.
        if (dirty) {
            return FileUtils.writeFile(con, file, true, this);
        }
        return true;
    }
    @Override
    public final boolean readField(JsonReader reader, int flags) {
        if (reader.isValueAt(flags) && reader.isNamed("cd")) {
            lastRunMillis = reader.value().asLong();
            return true;
        }
        return false;
    }
    @Override
    public final void write(OutputStream os) throws IOException {
        new JsonEncoder().encode(os, 0, true, this);
        // Cleared only after encoding succeeds, so a failed write leaves the state marked for
        // writing.
        dirty = false;
    }
    @Override
    public final void writeJson(JsonEncoder.JsonFields json) throws IOException {
        json.put("cd", lastRunMillis, 3, 0);
    }
}
