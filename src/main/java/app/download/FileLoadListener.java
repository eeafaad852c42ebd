/*
 * Callback interface through which a URL loader reports download progress, completion and a ready
 * file.
 */
package app.download;

import java.io.File;

public interface FileLoadListener<E>
{
	public void onProgress(AbstractUrlLoader<E> loader, long position, long size);
	public void onComplete(AbstractUrlLoader<E> loader, File file);
	public void onFileReady(AbstractUrlLoader<E> loader, File file);
}
