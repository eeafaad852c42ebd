/*
 * Operation driven by the caller alone: call passes the caller as both caller and input, and
 * compute ignores the input and calls applyCaller.
 */
package app.net.operation;

import app.model.RemovableException;
import d.a.d.m.task.function.Task;
import app.ui.worker.Interruptible;

public abstract class SimpleOperation<CallerType extends Interruptible, Output> extends Operation<CallerType, Object, Output> implements Task.CloseableTask<CallerType, Output> {
  @Override
  public final Output call(CallerType caller) throws RemovableException, InterruptedException {
    // The caller doubles as the input.
    return execute(caller, caller);
  }
  
  protected abstract Output applyCaller(CallerType caller) throws RemovableException, InterruptedException;
  
  @Override
  protected final Output compute(CallerType caller, Object input) throws RemovableException, InterruptedException {
    return applyCaller(caller);
  }
}
