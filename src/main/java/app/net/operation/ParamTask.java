/*
 * Runs a ParameterizedTask with the caller and one stored data value. At cleanup the value is
 * dropped from this task and, if the task also implements Sink, handed to it through accept.
 */
package app.net.operation;

import app.model.RemovableException;
import d.a.d.m.task.function.Sink;
import d.a.d.m.task.function.Task.ParameterizedTask;
import app.ui.worker.Interruptible;
import de.zentedor.tools.ui.support.ValidationException;

public final class ParamTask<CallerType extends Interruptible,Output,GenericData> extends LoaderTask<CallerType,Output,ParameterizedTask<? super CallerType,? extends Output,? super GenericData>> {

    private GenericData data;

    public ParamTask(ParameterizedTask<? super CallerType,? extends Output,? super GenericData> builder, GenericData data){
        super(builder);
        this.data=data;
    }

    private static <GenericData> void sinkData(ParameterizedTask<?,?,? super GenericData> loader, GenericData data){
        // Null data or a loader that is not a Sink leaves this a no-op.
        if(data != null && loader instanceof Sink){
            ((Sink<? super GenericData>)loader).accept(data);
        }
    }

    @Override
    protected final Output applyCaller(CallerType input) throws RemovableException, InterruptedException {
        ParameterizedTask<? super CallerType,? extends Output,? super GenericData> loader=getLoader();
        GenericData data=this.data;
        ValidationException.requireNonNullValue(loader);
        // Data is checked too, so applyCaller after cleanup, when both fields are null, never
        // reaches execute.
        ValidationException.requireNonNullValue(data);
        return loader.execute(input,data);
    }

    @Override
    protected final void consume(ParameterizedTask<? super CallerType,? extends Output,? super GenericData> loader) {
        GenericData data=this.data;
        // Cleared before sinking, so the same value is handed over at most once.
        this.data=null;
        sinkData(loader,data);
    }


}
