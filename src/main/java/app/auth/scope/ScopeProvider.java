/*
 * Supplies an int array that ScopedStream checks content types against; the empty provider returns
 * the shared ResponseUtil.acceptedStatuses array.
 */
package app.auth.scope;

import app.download.ResponseUtil;

public interface ScopeProvider {
  int[] scopes();
  
  public static final class EmptyScopeProvider implements ScopeProvider {
    @Override
    public final int[] scopes() {
      return ResponseUtil.acceptedStatuses;
    }
  }
}
