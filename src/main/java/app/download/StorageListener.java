package app.download;

import java.io.File;

/**
 * Callbacks from a queue reporting task progress, completion and accepting changes.
 */
public interface StorageListener<T>
{
	public void onTaskComplete(DownloadQueue<T> queue, DownloadTask<T> task, int activeConnections, File file);
	public void onAcceptingChanged(DownloadQueue<T> queue, boolean accepting);
	public void onProgress(DownloadQueue<T> queue, DownloadTask<T> task, int activeConnections, long position, long size);
}
