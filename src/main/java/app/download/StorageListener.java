/*
 * Callback interface through which a download queue reports each finished file, transfer progress
 * with the active connection count, and the queue running empty.
 */
package app.download;

import java.io.File;

public interface StorageListener<T>
{
	public void onFileComplete(DownloadQueue<T> queue, DownloadTask<T> task, int activeConnections, File file);
	public void onQueueFinished(DownloadQueue<T> queue, boolean accepting);
	public void onTransferProgress(DownloadQueue<T> queue, DownloadTask<T> task, int activeConnections, long position, long size);
}
