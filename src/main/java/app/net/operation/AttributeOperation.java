/*
 * Runs a computation on attributes given at construction, handed over only once: applyCaller takes
 * and clears them before use, and cleanup clears them too.
 */
package app.net.operation;

import app.model.RemovableException;
import app.ui.worker.Interruptible;
import de.zentedor.tools.ui.support.ValidationException;

public abstract class AttributeOperation<CallerType extends Interruptible, Output, Attributes> extends SimpleOperation<CallerType, Output> {
  private Attributes attributes;
  
  protected abstract Output computeWith(CallerType caller, Attributes attributes) throws RemovableException, InterruptedException;
  
  protected AttributeOperation(Attributes attributes) {
    this.attributes = attributes;
  }
  
  @Override
  protected final Output applyCaller(CallerType caller) throws RemovableException, InterruptedException {
    
    Attributes current = this.attributes;
    // The attributes are cleared before the null check, so a second run fails requireNonNull
    // instead of reusing them.
    this.attributes = null;
    ValidationException.requireNonNull(current);
    return computeWith(caller, current);
  }
  
  @Override
  protected void cleanup() {
    this.attributes = null;
    super.cleanup();
  }
}
