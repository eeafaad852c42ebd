/*
 * Base for one-shot processors. execute runs doExecute, which checks for interruption around
 * compute and hands the result to the optional consumer, and then closes the operation. close runs
 * cleanup only once. A Releasable attached through attach is closed by cleanup when execution
 * fails. When execution succeeds it is detached and left open.
 */
package app.net.operation;

import app.model.RemovableException;
import d.a.d.m.task.function.Consumer;
import d.a.d.m.task.function.Processor;
import app.ui.worker.Interruptible;

public abstract class Operation<CallerType extends Interruptible, Input, Output> implements Processor.CloseableProcessor<CallerType, Input, Output> {
  private Consumer<? super Output> consumer;
  private Processor.Releasable handle;
  private boolean closed;
  
  public Operation() {
    this.consumer = null;
    this.handle = null;
    this.closed = false;
  }
  
  protected abstract Output compute(CallerType caller, Input input) throws RemovableException, InterruptedException;
  
  protected Output doExecute(CallerType caller, Input input) throws RemovableException, InterruptedException {
    
    Interruptible.InterruptibleHelper.checkInterrupted(caller);
    Output output = compute(caller, input);
    Interruptible.InterruptibleHelper.checkInterrupted(caller);
    deliver(output);
    return output;
  }
  
  @Override
  public final Output execute(CallerType caller, Input input) throws RemovableException, InterruptedException {
    
    try {
      Output output = doExecute(caller, input);
      // The handle is detached on success, so the close below leaves it open.
      this.handle = null;
      close();
      return output;
    }
    catch (final Exception e) {
      close();
      // The operation also closes on failure, releasing the handle, and then rethrows the same
      // exception.
      throw e;
    }
  }
  
  protected void cleanup() {
    
    this.consumer = null;
    Processor.Releasable releasable = this.handle;
    this.handle = null;
    if (releasable != null) {
      releasable.close();
    }
  }
  
  protected void deliver(Output out) throws RemovableException {
    
    Consumer<? super Output> current = this.consumer;
    // The consumer is cleared before accept, so it receives at most one output.
    this.consumer = null;
    if (current != null) {
      current.accept(out);
    }
  }
  
  @Override
  public final void close() {
    
    // The flag makes a second close a no-op, so subclass cleanup runs once.
    if (!this.closed) {
      this.closed = true;
      cleanup();
    }
  }
  
  /**
   * Detaches the handle without closing it.
   */
  protected final void reset() {
    this.handle = null;
  }
  
  protected final <E extends Processor.Releasable> E attach(E releasable) {
    
    this.handle = releasable;
    return releasable;
  }
  
  public Operation<CallerType, Input, Output> setConsumer(Consumer<? super Output> consumer) {
    this.consumer = consumer;
    return this;
  }
}
