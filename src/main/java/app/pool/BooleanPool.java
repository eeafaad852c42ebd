/*
 * Pools AtomicBoolean instances.
 */
package app.pool;

import java.util.concurrent.atomic.AtomicBoolean;

public final class BooleanPool extends ObjectPool<AtomicBoolean> {
  @Override
  protected final AtomicBoolean create() {
    return new AtomicBoolean();
  }
  
  public final AtomicBoolean acquireBoolean(boolean value) {
    AtomicBoolean acquired = acquire();
    // Reused instances keep their old value, so the value is set on every acquire.
    acquired.set(value);
    return acquired;
  }
}
