/*
 * Reader-based operation that feeds the incoming Reader into a fresh XmlReaderBuilder and lets a
 * subclass parse it into the output object. The Factory constructor wraps the factory in a
 * SelfInputTask, so the output is created from the task itself. processInput sets namespace
 * awareness only when lenient is true and sets flags only while debug logging is enabled.
 * ParsedOutputTask parses into a ParserSettings output and throws any returned parse error as a
 * removable RemovableException without declaring it.
 */
package app.net.operation;

import app.data.model.DebugLog;
import app.data.model.XmlReaderFactory.ParserSettings;
import app.data.model.XmlReaderFactory.XmlReaderBuilder;
import app.model.Factory;
import app.model.RemovableException;
import d.a.d.m.task.function.Processor.CloseableProcessor;
import app.download.ResponseUtil;
import app.auth.scope.ScopeProvider;
import app.ui.worker.Interruptible;

import java.io.Reader;

public abstract class ParsedTask<CallerType extends Interruptible,Output> extends OutputWrappingOperation.ReaderOutputOperation<CallerType,Output> implements ScopeProvider {

    private ScopeProvider.EmptyScopeProvider sink;
    private boolean lenient;
    /**
     * Passed to the builder as flags, and only while debug logging is enabled.
     */
    private int options;

    protected ParsedTask(Factory<? extends Output,? super Object> data){
        this(new LoaderTask.InputMappedTask.SelfInputTask<>(data));
    }

    protected ParsedTask(CloseableProcessor<? super CallerType,? super Reader,? extends Output> reader){
        super(reader);
        this.lenient=false;
        this.options=13;
    }

    @Override
    public final int[] scopes() {
        if(sink != null){
            throw null;
        }
        return ResponseUtil.DEFAULT_SCOPES;
    }

    protected abstract void process(CallerType input,XmlReaderBuilder builder, Output output);

    protected Output processInput(CallerType caller, Reader reader, Output data) {
        XmlReaderBuilder builder=new XmlReaderBuilder();
        builder.setReader(reader);
        if(lenient) {
            builder.setNamespaceAware(true);
        }
        if(DebugLog.enabled) {
            builder.setFlags(options);
        }
        process(caller,builder,data);
        // Returns the same output object it was given, filled in by process.
        return data;
    }

    public static final class ParsedOutputTask<CallerType extends Interruptible,Output extends ParserSettings> extends ParsedTask<CallerType,Output> {

        public ParsedOutputTask(Output settings){
            this(new Factory.InstanceFactory<>(settings));
        }

        public ParsedOutputTask(Factory<? extends Output,? super Object> loader){
            super(loader);
        }

        @Override
        protected final void process(CallerType caller, XmlReaderBuilder builder, Output data) {
            try {
                // Parse failures come back as a returned error rather than a thrown one, so they
                // are checked here.
                Exception error=builder.parseAndGetError(data,true);
                if(error != null){
                    throw new RemovableException(error).markRemovable();
                }
            }
            catch (Throwable thrown){
                // Catches the RemovableException built just above as well as any other throwable,
                // and rethrows each unchanged and unwrapped.
                throw sneakyThrow(thrown);
            }
        }

        // rethrows a checked exception without declaring it
        @SuppressWarnings("unchecked")
        private static <T extends Throwable> RuntimeException sneakyThrow(Throwable thrown) throws T {
            // The cast is erased, so the original throwable is thrown as is; the RuntimeException
            // return type only lets callers write throw.
            throw (T) thrown;
        }

    }

}
