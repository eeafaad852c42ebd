/*
 * Parses a Reader into a document object built by the wrapped processor. The processor first
 * produces the document from the reader. processInput, reached through
 * CloseableOperation.transform, then builds a JsonReader.ParserConfig over the same reader and
 * hands it to parseDocument to fill the document. ParsingDocumentLoader fills it with
 * JsonReader.parseInto and turns a false result into a removable exception.
 */
package app.net.operation;

import app.auth.scope.ScopeProvider;
import app.data.model.DebugLog;
import app.data.model.JsonReader;
import app.download.ResponseUtil;
import app.model.Factory;
import app.model.RemovableException;
import d.a.d.m.task.function.Processor;
import app.ui.worker.Interruptible;

import java.io.Reader;

public abstract class DocumentLoader<CallerType extends Interruptible, Output> extends OutputWrappingOperation.ReaderOutputOperation<CallerType, Output> implements ScopeProvider {
  private ScopeProvider.EmptyScopeProvider scopeProvider;
  private boolean pretty;
  private int indent;
  
  public static final class ParsingDocumentLoader<CallerType extends Interruptible, Output extends JsonReader.Document2> extends DocumentLoader<CallerType, Output> {
    public ParsingDocumentLoader(Factory<? extends Output, ? super Object> factory) {
      super(factory);
    }
    
    @Override
    protected final void parseDocument(CallerType caller, JsonReader.ParserConfig config, Output document) {
      try {
        if (!JsonReader.parseInto(config, document)) {
          // A false result from parseInto means the document was not filled; the exception is
          // marked removable.
          throw new RemovableException("Could not load document").markRemovable();
        }
        
      }
      catch (Throwable t) {
        // Rethrows the checked RemovableException through parseDocument, which declares no
        // exceptions.
        throw rethrow(t);
      }
    }
    
    // Rethrows a checked exception without declaring it.
    @SuppressWarnings("unchecked")
    private static <T extends Throwable> RuntimeException rethrow(Throwable thrown) throws T {
      throw (T) thrown;
    }
  }
  
  protected DocumentLoader(Factory<? extends Output, ? super Object> factory) {
    // SelfInputTask turns the factory into the processor that makes the document.
    this(new LoaderTask.InputMappedTask.SelfInputTask(factory));
  }
  
  protected DocumentLoader(Processor.CloseableProcessor<? super CallerType, ? super Reader, ? extends Output> processor) {
    super(processor);
    this.pretty = false;
    // indent defaults to 2 but is applied only when DebugLog is enabled; pretty stays off unless
    // set.
    this.indent = 2;
  }
  
  protected abstract void parseDocument(CallerType caller, JsonReader.ParserConfig config, Output document);
  
  @Override
  public final int[] scopes() {
    EmptyScopeProvider provider = this.scopeProvider;
    if (provider != null) {
      throw null;
    }
    // Returns the same list as EmptyScopeProvider.
    return ResponseUtil.acceptedStatuses;
  }
  
  protected Output processInput(CallerType caller, Reader reader, Output document) {
    
    JsonReader.ParserConfig config = new JsonReader.ParserConfig();
    config.setReader(reader);
    if (this.pretty) {
      config.setPretty();
    }
    if (DebugLog.enabled) {
      config.setIndent(this.indent);
    }
    parseDocument(caller, config, document);
    return document;
  }
}
