/*
 * Opens a download stream, feeds it to a processor, and deletes downloaded files when done. The
 * factories install the processor as the ScopedStream's ScopeProvider, which the stream consults
 * when validating content type. All factories except createRaw also wrap the processor so the raw
 * FilterInputStream is read as an InputStreamReader in a chosen charset. doExecute runs the
 * inherited read-and-process path through readInput and openStream. Afterwards it drops its stream
 * reference and calls deleteOldFiles, whether processing succeeded or failed with a
 * RemovableException. cleanup does the same if the stream is still held.
 */
package app.auth.scopedload;

import app.auth.scope.ScopeProvider;
import app.core.Session;
import app.core.StringUtils;
import app.data.model.ResourceContext;
import app.download.StreamDownload;
import app.model.RemovableException;
import app.net.operation.InputWrappingOperation;
import app.net.operation.ReadTask;
import d.a.d.m.task.function.Processor;
import app.text.model.CompositeText;
import app.ui.worker.Interruptible;
import de.zentedor.tools.ui.support.ValidationException;

import java.io.FilterInputStream;
import java.io.InputStreamReader;
import java.nio.charset.Charset;

public final class ScopedStreamLoader<CallerType extends Session, Output> extends ReadTask.ClosingTask<CallerType, FilterInputStream, Output> {
  private ScopedStream stream;
  
  /**
   * Auto-close is disabled so the returned stream outlives execute. An error recorded by the
   * download and reported through describe is raised as a removable exception, after the
   * interruption check.
   */
  static final FilterInputStream openStream(Session session, StreamDownload download, boolean flag) throws RemovableException, InterruptedException {
    ValidationException.requireNonNull(download);
    download.disableAutoClose();
    FilterInputStream input = download.execute(session, flag);
    Interruptible.InterruptibleHelper.checkInterrupted(session);
    CompositeText deferredError = download.describe();
    if (deferredError != null) {
      throw new RemovableException(deferredError).markRemovable();
    }
    return input;
  }
  
  private ScopedStreamLoader(Processor.CloseableProcessor<? super CallerType, ? super FilterInputStream, ? extends Output> processor, ScopeProvider scopeProvider, ScopedStream stream) {
    super(processor);
    // The provider is installed on the stream itself, so the stream's content-type check uses the
    // processor's scopes.
    stream.scopeProvider = scopeProvider;
    this.stream = stream;
  }
  
  public static final <CallerType extends Session, Output, Wrapped extends Processor.CloseableProcessor<CallerType, ? super InputStreamReader, ? extends Output> & ScopeProvider> ScopedStreamLoader<CallerType, Output> createUtf8(Wrapped processor, ScopedStream stream) {
    return createWithCharsetOption(processor, stream, StringUtils.CharsetOption.ctUtf8);
  }
  
  public static final <CallerType extends Session, Output, Wrapped extends Processor.CloseableProcessor<CallerType, ? super InputStreamReader, ? extends Output> & ScopeProvider> ScopedStreamLoader<CallerType, Output> createWithCharsetOption(Wrapped processor, ScopedStream stream, StringUtils.CharsetOption charsetOption) {
    return createWithCharset(processor, stream, charsetOption.getCharset());
  }
  
  public static final <CallerType extends Session, Output, Wrapped extends Processor.CloseableProcessor<CallerType, ? super InputStreamReader, ? extends Output> & ScopeProvider> ScopedStreamLoader<CallerType, Output> createWithCharset(Wrapped scopedProcessor, ScopedStream scopedStream, Charset charset) {
    // The same object serves as both processor and ScopeProvider, as the Wrapped bound requires.
    return new ScopedStreamLoader<>(InputWrappingOperation.wrapWithCharset(scopedProcessor, charset), (ScopeProvider) scopedProcessor, scopedStream);
  }
  
  public static final <CallerType extends Session, Output, Wrapped extends Processor.CloseableProcessor<? super CallerType, ? super FilterInputStream, ? extends Output> & ScopeProvider> ScopedStreamLoader<CallerType, Output> createRaw(Wrapped processor, ScopedStream stream) {
    return new ScopedStreamLoader<>(processor, (ScopeProvider) processor, stream);
  }
  
  @Override
  protected final void cleanup() {
    // Nulling the field first makes deleteOldFiles run at most once across doExecute and cleanup.
    ScopedStream current = this.stream;
    this.stream = null;
    if (current != null) {
      current.deleteOldFiles();
    }
    super.cleanup();
  }
  
  @Override
  protected final FilterInputStream readInput(CallerType caller, Object input) throws RemovableException, InterruptedException {
    // The input argument is ignored; the stream always comes from the held ScopedStream.
    return ValidationException.requireNonNullValue(openStream(caller, this.stream, false));
  }
  
  @Override
  public final Output doExecute(CallerType caller, Object input) throws RemovableException, InterruptedException {
    ScopedStream current = this.stream;
    ValidationException.requireNonNull(current);
    try {
      Output output = super.doExecute(caller, input);
      this.stream = null;
      current.deleteOldFiles();
      return output;
    }
    catch (RemovableException e) {
      // Stored files are deleted only when the exception says the caller may remove them. Old
      // files are deleted in either case, and then the failure is rethrown wrapped.
      if (e.canRemove(caller)) {
        current.deleteStoredFiles(true);
      }
      this.stream = null;
      current.deleteOldFiles();
      throw new RemovableException(e);
    }
  }
  
  public static final class ScopedStream extends StreamDownload {
    private ScopeProvider scopeProvider;
    
    public ScopedStream(ResourceContext context) {
      super(context, null);
      this.scopeProvider = null;
    }
    
    @Override
    protected final void onStreamReady(FilterInputStream stream) {
      // Once the stream is ready or interrupted the provider is dropped, so later content-type
      // checks fail, because isContentTypeValid requires a provider.
      this.scopeProvider = null;
      
      super.onStreamReady(stream);
    }
    
    @Override
    public final void interrupt() {
      this.scopeProvider = null;
      
      super.interrupt();
    }
    
    @Override
    protected final boolean isContentTypeValid(String contentType) {
      ScopeProvider provider = this.scopeProvider;
      // A type is valid only when a provider is present, the type is accepted against the
      // provider's scopes, and the inherited check passes; && stops at the first failure.
      return provider != null && isAcceptedStatus(contentType, provider.scopes()) && super.isContentTypeValid(contentType);
    }
  }
}
