/*
 * Runs a processor on an input that is first converted to another type. compute calls readInput to
 * convert, reports the converted value through onInputReady, checks for interruption, runs the
 * function, then reports null. cleanup closes the function and reports null with closing set.
 * InputWrappingOperationImpl does the conversion with a second Processor and releases that
 * processor if it is Releasable. wrapWithCharset uses this to turn an InputStream into an
 * InputStreamReader in a given charset; ScopedStreamLoader's text factories rely on it.
 */
package app.net.operation;

import app.model.RemovableException;
import d.a.d.m.task.function.Processor;
import app.ui.worker.Interruptible;
import de.zentedor.tools.ui.support.ValidationException;

import java.io.InputStream;
import java.io.InputStreamReader;
import java.nio.charset.Charset;

public abstract class InputWrappingOperation<CallerType extends Interruptible, Input, WrappedInput, Output> extends Operation<CallerType, Input, Output> {
  /**
   * Owned by this operation: closed and cleared in cleanup.
   */
  private Processor.CloseableProcessor<? super CallerType, ? super WrappedInput, ? extends Output> function;
  
  public static final class InputWrappingOperationImpl<CallerType extends Interruptible, Input, WrappedInput, Output> extends InputWrappingOperation<CallerType, Input, WrappedInput, Output> {
    private Processor<? super CallerType, ? super Input, ? extends WrappedInput> wrapper;
    
    public InputWrappingOperationImpl(Processor.CloseableProcessor<? super CallerType, ? super WrappedInput, ? extends Output> function, Processor<? super CallerType, ? super Input, ? extends WrappedInput> wrapper) {
      super(function);
      this.wrapper = wrapper;
    }
    
    /**
     * Processors that are not Releasable are left alone; null fails instanceof and is skipped too.
     */
    private static final void releaseIfCloseable(Processor<?, ?, ?> processor) {
      
      if (processor instanceof Processor.Releasable) {
        ((Processor.Releasable) processor).close();
      }
    }
    
    @Override
    protected final void cleanup() {
      
      Processor<? super CallerType, ? super Input, ? extends WrappedInput> current = this.wrapper;
      this.wrapper = null;
      releaseIfCloseable(current);
      super.cleanup();
    }
    
    @Override
    protected final WrappedInput readInput(CallerType caller, Input input) throws RemovableException, InterruptedException {
      
      Processor<? super CallerType, ? super Input, ? extends WrappedInput> current = this.wrapper;
      // Fails once cleanup has cleared the wrapper.
      ValidationException.requireNonNull(current);
      WrappedInput wrapped = current.execute(caller, input);
      releaseIfCloseable(current);
      return wrapped;
    }
  }
  
  protected InputWrappingOperation(Processor.CloseableProcessor<? super CallerType, ? super WrappedInput, ? extends Output> function) {
    this.function = function;
  }
  
  protected abstract WrappedInput readInput(CallerType caller, Input input) throws RemovableException, InterruptedException;
  
  public static final <CallerType extends Interruptible, Output> Processor.CloseableProcessor<CallerType, InputStream, Output> wrapWithCharset(Processor.CloseableProcessor<CallerType, ? super InputStreamReader, ? extends Output> processor, Charset charset) {
    return new InputWrappingOperationImpl<>(processor, new Processor<CallerType, InputStream, InputStreamReader>() {
          @Override
          public final InputStreamReader execute(CallerType caller, InputStream stream) {
            // The reader wraps the stream, so closing the reader also closes the stream.
            return new InputStreamReader(stream, charset);
          }
        });
  }
  
  /**
   * Hook that does nothing by default. It receives the converted input before processing, null
   * after it, and null with closing true from cleanup.
   */
  protected void onInputReady(WrappedInput input, boolean closing) {
  }
  
  @Override
  protected final Output compute(CallerType caller, Input input) throws RemovableException, InterruptedException {
    WrappedInput wrappedInput = readInput(caller, input);
    onInputReady(wrappedInput, false);
    // Checked after the conversion, so an interrupted caller does not go on to processing.
    Interruptible.InterruptibleHelper.checkInterrupted(caller);
    Processor.CloseableProcessor<? super CallerType, ? super WrappedInput, ? extends Output> current = this.function;
    ValidationException.requireNonNull(current);
    Output output = current.execute(caller, wrappedInput);
    onInputReady((WrappedInput)null, false);
    return output;
  }
  
  @Override
  protected void cleanup() {
    
    Processor.CloseableProcessor<? super CallerType, ? super WrappedInput, ? extends Output> current = this.function;
    this.function = null;
    if (current != null) {
      current.close();
    }
    super.cleanup();
    // Called after super.cleanup, so the consumer and any attached handle are already released.
    onInputReady((WrappedInput)null, true);
  }
}
