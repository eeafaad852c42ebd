/*
 * Runs a list of download tasks one after another as a session. run resets the position and the
 * success flag, then processNext registers the queue as the next task's listener and starts that
 * task. Each finished file comes back through onComplete, which records a failure when no file was
 * produced, reports the file to the StorageListener and moves on to the next task. When no task
 * remains or the session is interrupted, the listener gets onQueueFinished with the success flag.
 * Tasks are added with enqueue or createTask, and run walks them from the first.
 */
package app.download;

import android.content.Context;

import app.core.ListUtils;
import app.core.Session;

import java.io.File;
import java.util.ArrayList;
import java.util.List;

public final class DownloadQueue<E> extends Session implements FileLoadListener<E> {
    private final List<DownloadTask<E>> tasks;
    private StorageListener<E> listener;
    /**
     * Position of the running task. It is -1 before the first task, so the first advance lands on
     * 0.
     */
    private int index;
    /**
     * Stays true until a completed download reports a null file; only run sets it back to true.
     */
    private boolean accepting;
    {
        tasks = new ArrayList<>();
        listener = null;
        index = -1;
        accepting = true;
    }

    private final synchronized DownloadTask<E> getTask(final int index) {
        return ListUtils.getOrNull(tasks, index);
    }

    /**
     * A null sender gives -1; otherwise the position comes from an equals-based lookup in tasks.
     */
    private final int indexOfRequest(final AbstractUrlLoader<E> request) {
        return request == null ? -1 : tasks.indexOf(request);
    }

    private final synchronized void advanceIndex() {
        ++index;
    }

    private final synchronized boolean isAccepting() {
        return accepting;
    }

    /**
     * The index is advanced before the task is fetched, so it only moves forward. With three
     * tasks, run starts task 0 and each completion starts the next, until index 3 finds no task
     * and the queue reports that it is finished.
     */
    private final void processNext() {
        final DownloadTask<E> taskNotNull;
        // When the session is interrupted, no further task starts and the listener is told the
        // queue finished.
        boolean waitOn = isInterrupted();
        if (waitOn) stopIfFailed(accepting);
        else {
            advanceIndex();
            taskNotNull = getTask(index);
            waitOn = taskNotNull == null;
            if (!waitOn) {
                // The queue is registered before start so that a completion reported by the task
                // reaches onComplete.
                startTask(taskNotNull);
                taskNotNull.start();
            }
        }
        if (waitOn && null != listener) listener.onQueueFinished(this, isAccepting());
    }

    private final synchronized void stopIfFailed(final boolean success) {
        if (!success) accepting = false;
    }

    private final synchronized void startTask(final DownloadTask<E> taskNotNull) {
        taskNotNull.addListener(this);
    }

    public final DownloadTask<E> enqueue(final Context helper, final int maxAttempts) {
        return createTask(helper, true, maxAttempts);
    }

    public final DownloadTask<E> createTask(Context helper, boolean addListener, int maxAttempts) {
        final DownloadTask<E> dtask = new DownloadTask<>(helper, addListener, maxAttempts);
        tasks.add(dtask);
        return dtask;
    }

    public final synchronized void cancelAll() {
        for (DownloadTask<E> t : tasks) {
            t.cancel();
        }
        interrupt();
    }

    public final void setListener(StorageListener<E> list) {
        listener = list;
    }

    @Override
    public final void onComplete(final AbstractUrlLoader<E> sender, final File cacheFile) {
        // A null cache file marks the whole run as failed, and later successes do not set the flag
        // back.
        stopIfFailed(cacheFile != null);
        if (null != listener) {
            // The sender is mapped back to its position in the list; events from a sender that is
            // not in the list are dropped.
            final int dindex = indexOfRequest(sender);
            final DownloadTask<E> t = getTask(dindex);
            if (t != null) listener.onFileComplete(this, t, dindex, cacheFile);
        }
        processNext();
    }

    @Override
    public final void onProgress(AbstractUrlLoader<E> sender, long soFarBytes, long totalBytes) {
        if (null != listener) {
            final int dindex = indexOfRequest(sender);
            final DownloadTask<E> t = getTask(dindex);
            if (t != null) listener.onTransferProgress(this, t, dindex, soFarBytes, totalBytes);
        }
    }

    @Override
    public final void onFileReady(AbstractUrlLoader<E> sender, File downloadedFile) {
    }

    @Override
    public final void run() {
        // Resetting both fields lets the same queue be run again over its existing task list.
        index = -1;
        accepting = true;
        processNext();
    }

}
