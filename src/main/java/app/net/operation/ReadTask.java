/*
 * Input-wrapping operation that is also a CloseableTask; call runs execute with the caller as both
 * caller and input. ClosingTask remembers the last input it was given and closes the previous one
 * when a replacement arrives with detach set.
 */
package app.net.operation;

import app.data.model.IoUtils;
import app.model.RemovableException;
import d.a.d.m.task.function.Processor.CloseableProcessor;
import d.a.d.m.task.function.Task.CloseableTask;
import app.ui.worker.Interruptible;

import java.io.Closeable;

public abstract class ReadTask<CallerType extends Interruptible,Input,Output> extends InputWrappingOperation<CallerType,Object,Input,Output> implements CloseableTask<CallerType,Output> {

    protected ReadTask(CloseableProcessor<? super CallerType,? super Input,? extends Output> reader){
        super(reader);
    }

    @Override
    public final Output call(CallerType caller) throws RemovableException, InterruptedException {
        // The caller doubles as the input, which suits the Object input type.
        return execute(caller,caller);
    }

    public static abstract class ClosingTask<CallerType extends Interruptible,Input extends Closeable,Output> extends ReadTask<CallerType,Input,Output> {

        private Closeable previous=null;

        protected ClosingTask(CloseableProcessor<? super CallerType,? super Input,? extends Output> reader){
            super(reader);
        }

        @Override
        protected void onInputReady(Input replacement, boolean detach) {
            final Closeable previous=this.previous;
            // The replacement is always recorded, whether or not the previous input gets closed.
            this.previous=replacement;
            // A previous input replaced without detach is left open; closing is quiet, so a close
            // failure does not stop the replacement.
            if(previous != null && detach){
                IoUtils.closeQuietly(previous,false);
            }
            super.onInputReady(replacement,detach);
        }

    }

}
