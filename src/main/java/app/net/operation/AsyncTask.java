/*
 * Runs a wrapped closeable processor once as a session, keeps its output or a failure description,
 * notifies one registered callback, then releases everything. In run(), computeResult hands the
 * caller and this task to the processor. Any throwable is caught, so result becomes null and
 * status holds its details. deliverResult, cleanup and interrupt then follow in that order.
 * cleanup swaps the task field to null under the object's lock, so close is reached at most once
 * even if interrupt and run overlap. get() and describe() read plain fields that run sets.
 */
package app.net.operation;

import app.core.Session;
import app.core.storage.Consumer;
import app.text.model.CompositeText;
import app.data.model.DebugLog;
import app.model.Describable;
import app.model.ListenerRegistrar;
import app.model.RemovableException;
import app.model.Supplier;
import app.ui.worker.Interruptible;
import d.a.d.m.task.function.Processor.CloseableProcessor;
import de.zentedor.tools.ui.support.ValidationException;

public abstract class AsyncTask<Output,Derivative,Reader extends CloseableProcessor<? super Derivative,? super Object,? extends Output>> extends Session implements Describable, Supplier<Output>, ListenerRegistrar<Consumer<? super Derivative>> {

    private Reader task;
    private Output result=null;
    private CompositeText status=null;
    private Consumer<? super Derivative> callback=null;
    private Object pending=null;

    protected AsyncTask(Reader task){
        this.task=task;
    }

    private final Output computeResult() throws RemovableException, InterruptedException {
        Reader task=this.task;
        // The task field is null once cleanup has run, so a call after interrupt meets this null
        // check before any execute.
        ValidationException.requireNonNullValue(task);
        Interruptible.InterruptibleHelper.checkInterrupted(this);
        // The processor gets getCaller() as its caller and this task as its input data.
        return task.execute(getCaller(),this);
    }

    private final void deliverResult(){
        final Consumer<? super Derivative> callback=this.callback;
        // The field is cleared before the call, so one registration fires at most once even if
        // delivery is reached again.
        this.callback=null;
        if(callback != null){
            try {
                // The callback receives the caller, not the result; for SimpleAsyncTask the caller
                // is the task itself, whose get() gives the result.
                callback.accept(getCaller());
            }
            catch (Throwable throwable) {
                // A failing callback is logged and swallowed, so run still reaches cleanup and
                // interrupt.
                DebugLog.error(this,throwable,true);
            }
        }
    }

    private final void cleanup(){
        callback=null;
        pending=null;
        Reader task;
        synchronized(this){
            task=this.task;
            this.task=null;
        }
        if(task != null){
            try {
                task.close();
            }
            catch (Throwable throwable) {
                DebugLog.error(this,throwable,true);
            }
        }
    }

    protected abstract Derivative getCaller();

    public final void register(Consumer<? super Derivative> callback) {
        this.callback=callback;
    }

    @Override
    public final Output get(){
        return result;
    }

    @Override
    public final void interrupt(){
        cleanup();
        super.interrupt();
    }

    @Override
    public final void run(){
        try {
            result=computeResult();
        }
        catch (RemovableException ex){
            result=null;
            status=ex.getDetails();
            if(DebugLog.enabled){
                DebugLog.error(this,ex,true);
            }
        }
        catch (Throwable ex){
            result=null;
            // Throwables other than RemovableException have no details of their own, so details
            // are built from this task and the throwable.
            status=RemovableException.buildDetails(this,ex);
            if(DebugLog.enabled){
                DebugLog.error(this,ex,true);
            }
        }
        deliverResult();
        cleanup();
        // interrupt repeats cleanup, which now finds the task null and closes nothing, then passes
        // on to Session.interrupt.
        interrupt();
    }

    @Override
    public final CompositeText describe(){
        return status;
    }

    /**
     * Uses itself as the caller, so registered callbacks receive this task.
     */
    public static final class SimpleAsyncTask<Output> extends AsyncTask<Output,SimpleAsyncTask<Output>,CloseableProcessor<? super SimpleAsyncTask<Output>,? super Object,? extends Output>>{

        public SimpleAsyncTask(CloseableProcessor<? super SimpleAsyncTask<Output>,? super Object,? extends Output> task){
            super(task);
        }

        @Override
        protected final SimpleAsyncTask<Output> getCaller(){
            return this;
        }

    }

}
