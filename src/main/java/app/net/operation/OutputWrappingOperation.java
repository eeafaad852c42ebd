/*
 * Runs a wrapped processor and passes its result through transform. compute hands the function's
 * result, together with the original input, to the subclass. cleanup clears the function, runs the
 * base cleanup, then closes the function. CloseableOperation is the variant whose input is
 * Closeable and whose wrapped result type equals its output. It keeps the input as the current
 * closeable while processInput runs and closes it afterwards, or in cleanup if processing throws.
 */
package app.net.operation;

import app.data.model.IoUtils;
import app.model.RemovableException;
import d.a.d.m.task.function.Processor;
import app.ui.worker.Interruptible;
import de.zentedor.tools.ui.support.ValidationException;

import java.io.Closeable;
import java.io.Reader;

public abstract class OutputWrappingOperation<CallerType extends Interruptible, Input, WrappedOutput, Output> extends Operation<CallerType, Input, Output> {
  private Processor.CloseableProcessor<? super CallerType, ? super Input, ? extends WrappedOutput> function;
  
  protected OutputWrappingOperation(Processor.CloseableProcessor<? super CallerType, ? super Input, ? extends WrappedOutput> function) {
    this.function = function;
  }
  
  protected abstract Output transform(CallerType caller, Input input, WrappedOutput wrappedOutput) throws RemovableException, InterruptedException;
  
  @Override
  protected final Output compute(CallerType caller, Input input) throws RemovableException, InterruptedException {
    Processor.CloseableProcessor<? super CallerType, ? super Input, ? extends WrappedOutput> current = this.function;
    // Fails once cleanup has cleared the function.
    ValidationException.requireNonNull(current);
    WrappedOutput wrappedOutput = current.execute(caller, input);
    return transform(caller, input, wrappedOutput);
  }
  
  @Override
  protected void cleanup() {
    
    Processor.CloseableProcessor<? super CallerType, ? super Input, ? extends WrappedOutput> current = this.function;
    this.function = null;
    // The base cleanup runs before the function is closed.
    super.cleanup();
    if (current != null) {
      current.close();
    }
  }
  
  public static abstract class ReaderOutputOperation<CallerType extends Interruptible, Output> extends CloseableOperation<CallerType, Reader, Output> {
    
    protected ReaderOutputOperation(Processor.CloseableProcessor<? super CallerType, ? super Reader, ? extends Output> function) {
      super(function);
    }
  }
  
  public static abstract class CloseableOperation<CallerType extends Interruptible, InputType extends Closeable, Output> extends OutputWrappingOperation<CallerType, InputType, Output, Output> {
    private Closeable closeable;
    
    protected CloseableOperation(Processor.CloseableProcessor<? super CallerType, ? super InputType, ? extends Output> function) {
      
      super(function);
      this.closeable = null;
    }
    
    private final void closeStream() {
      
      Closeable current = this.closeable;
      // The field is cleared first, so this class closes a given stream at most once.
      this.closeable = null;
      IoUtils.closeQuietly(current, false);
    }
    
    protected abstract Output processInput(CallerType caller, InputType input, Output output) throws RemovableException, InterruptedException;
    
    @Override
    protected final Output transform(CallerType caller, InputType input, Output output) throws RemovableException, InterruptedException {
      
      // Closes any input left over from an earlier call before taking the new one.
      closeStream();
      this.closeable = input;
      Output result = processInput(caller, input, output);
      // Not reached when processInput throws; cleanup closes the input in that case.
      closeStream();
      return result;
    }
    
    @Override
    protected void cleanup() {
      
      closeStream();
      super.cleanup();
    }
  }
}
