/*
 * Task contracts keyed on an interruptible caller. call runs a task with the caller alone, and
 * CloseableTask adds execute with an Object input and close. ParameterizedTask takes extra data,
 * and Preparer builds a value from a caller and a context. Runner.runAndClose calls a closeable
 * task and closes it quietly, whether call returns or throws an Exception.
 */
package d.a.d.m.task.function;

import app.model.RemovableException;
import d.a.d.m.task.function.Processor.CloseableProcessor;
import d.a.d.m.task.function.Processor.Closer;
import app.ui.worker.Interruptible;

public interface Task<CallerType extends Interruptible,Output>{

    public static interface CloseableTask<CallerType extends Interruptible,Output> extends Task<CallerType,Output>, CloseableProcessor<CallerType, Object, Output>{

    }

    public static interface ParameterizedTask<CallerType extends Interruptible,Output,GenericData>{
        public Output execute(CallerType caller, GenericData data) throws RemovableException, InterruptedException;
    }

    /**
     * Builds what a task needs from the caller and a context before the task runs.
     */
    public static interface Preparer<CallerType extends Interruptible,Output,Context>{
        public Output prepare(CallerType caller, Context context) throws InterruptedException;
    }

    public static final class Runner {

        public static final <CallerType extends Interruptible,Output> Output runAndClose(CallerType caller, CloseableTask<CallerType,Output> task) throws RemovableException, InterruptedException{
            try {
                Output data=task.call(caller);
                // Closed before returning, so the caller gets data from a task that is already
                // released.
                Closer.closeQuietly(task);
                return data;
            }
            catch (Exception ex){
                Closer.closeQuietly(task);
                // The try block throws only RemovableException, InterruptedException or unchecked
                // exceptions, so rethrowing the caught Exception fits the declared throws clause.
                throw ex;
            }
        }

    }

    Output call(CallerType caller) throws RemovableException, InterruptedException;

}
