/*
 * Parses an InputStream into a DOM document, checks the caller for interruption, then lets a
 * subclass fill the output from that document. XmlNodeTask walks the document's root with the
 * output as a NodeVisitor. XmlDataTask writes a stored extra value together with the document into
 * the output. Both turn failures from the visitor or writer into removable RemovableExceptions.
 */
package app.net.operation;

import app.data.model.XmlUtil;
import app.model.Factory;
import app.model.GenericDomWriter;
import app.model.NodeVisitor;
import app.model.RemovableException;
import d.a.d.m.task.function.Processor.CloseableProcessor;
import app.download.ResponseUtil;
import app.auth.scope.ScopeProvider;
import app.ui.worker.Interruptible;
import app.ui.worker.Interruptible.InterruptibleHelper;
import de.zentedor.tools.ui.support.ValidationException;

import java.io.InputStream;

import org.w3c.dom.Document;
import org.w3c.dom.Node;

public abstract class XmlTask<CallerType extends Interruptible,Output> extends OutputWrappingOperation.CloseableOperation<CallerType,InputStream,Output> implements ScopeProvider {

    private ScopeProvider.EmptyScopeProvider sink;

    protected XmlTask(Factory<? extends Output,? super Object> builder){
        this(new LoaderTask.InputMappedTask.SelfInputTask<>(builder));
    }

    protected XmlTask(CloseableProcessor<? super CallerType,? super InputStream,? extends Output> reader){
        super(reader);
    }

    @Override
    public final int[] scopes() {
        if(sink != null){
            throw null;
        }
        return ResponseUtil.DEFAULT_SCOPES;
    }

    protected abstract void process(CallerType input, Document dom, Output output) throws RemovableException, InterruptedException;

    @Override
    protected Output processInput(CallerType input, InputStream stream, Output output) throws RemovableException, InterruptedException {
        Document dom= XmlUtil.parse(stream);
        // The interruption check comes after parsing, so a caller interrupted while parsing stops
        // before any processing.
        InterruptibleHelper.checkInterrupted(input);
        // A null document is checked here before process runs.
        ValidationException.requireNonNullValue(dom);
        process(input,dom,output);
        return output;
    }

    public static final class XmlNodeTask<CallerType extends Interruptible,Output extends NodeVisitor> extends XmlTask<CallerType,Output> {

        public XmlNodeTask(Factory<? extends Output,? super Object> factory){
            super(factory);
        }

        @Override
        protected final void process(CallerType input, Document dom, Output output) throws RemovableException {
            Node root= XmlUtil.getRoot(dom);
            // A document without a root is checked here before any visiting.
            ValidationException.requireNonNullValue(root);
            try {
                output.visit(root);
            }
            catch (Exception ex){
                // Visitor failures become removable RemovableExceptions, which fits the method's
                // throws clause.
                throw new RemovableException(ex).markRemovable();
            }
        }

    }

    public static final class XmlDataTask<CallerType extends Interruptible,Output extends GenericDomWriter<GenericData>,GenericData> extends XmlTask<CallerType,Output> {

        private GenericData extra;

        public XmlDataTask(Factory<? extends Output,? super Object> loader, GenericData data){
            super(loader);
            this.extra=data;
        }

        @Override
        protected final void cleanup() {
            // The extra value is dropped even when process never ran, then the superclass cleanup
            // follows.
            extra=null;
            super.cleanup();
        }

        @Override
        protected final void process(CallerType caller, Document dom, Output output) throws RemovableException {
            GenericData data=this.extra;
            // The value is taken only once; a second process call finds null and fails the check
            // below.
            this.extra=null;
            ValidationException.requireNonNullValue(data);
            try {
                output.writeValue(dom,data);
            }
            catch (Exception ex){
                // Writer failures are wrapped the same way as in XmlNodeTask.
                throw new RemovableException(ex).markRemovable();
            }
        }

    }

}
