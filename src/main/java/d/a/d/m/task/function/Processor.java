/*
 * Defines execute, which takes a caller and an input, plus a Releasable close hook and
 * CloseableProcessor, which combines both. Closer.closeQuietly closes a Releasable that may be
 * null and logs any Exception from close instead of passing it on.
 */
package d.a.d.m.task.function;

import app.data.model.DebugLog;
import app.model.RemovableException;
import app.ui.worker.Interruptible;

public interface Processor<CallerType extends Interruptible, Input, Output>{

    Output execute(CallerType caller, Input data) throws RemovableException, InterruptedException;


    public static final class Closer {
        public static final void closeQuietly(Releasable releasable){
            try {
                // A null releasable is skipped, so callers need not check it first.
                if (releasable != null) {
                    releasable.close();
                }
            }
            catch (Exception ex){
                DebugLog.error(releasable,ex,true);
            }
        }
    }

    public static interface Releasable {
        void close();
    }
    public static interface CloseableProcessor<CallerType extends Interruptible, Input, Output> extends Processor<CallerType, Input, Output>, Releasable {}
}
