/*
 * Turns an XML document into a MessageBase whose messages are ItemInfo entries, and plugs that
 * parsing into a request pipeline. FlaggedItemTask builds an XmlDataTask whose factory wraps one
 * FlaggedItemLoader. The task passes the fetched Document and a (ResourceContext, flag) pair to
 * the loader's writeValue, which builds the repository. The result is then read back through the
 * loader's get. The boolean given to the task reaches the MessageBase constructor unchanged.
 */
package app.device;

import android.content.Context;

import app.contact.sync.ReportRequests;
import android.util.Pair;
import app.data.model.ResourceContext;
import app.device.message.MessageBase;
import app.model.Factory;
import app.model.GenericDomWriter;
import app.model.Supplier;
import app.net.operation.XmlTask;
import app.ui.worker.Interruptible;

import org.w3c.dom.Document;
import org.w3c.dom.Node;

public final class FlaggedItemRepository extends MessageBase<ItemInfo> {


    public FlaggedItemRepository(final Context context, final Document doc, final boolean b) {
        super(context, doc, b);
    }

    @Override
    protected final ItemInfo parseMessage(final Node contentNode) {
        // Each content node that the base class hands over becomes one ItemInfo, built directly
        // from that node.
        return new ItemInfo(contentNode);
    }

    private static final class FlaggedItemLoader implements GenericDomWriter<Pair<ResourceContext, Boolean>>, Supplier<FlaggedItemRepository> {
        private FlaggedItemRepository result;

        private FlaggedItemLoader() {
            // get returns this null until writeValue has run once.
            this.result = null;
        }

        @Override
        public final FlaggedItemRepository get() {
            return this.result;
        }

        @Override
        public final void writeValue(final Document doc, final Pair<ResourceContext, Boolean> pair) {
            // The Document comes from the XML task; the Context is taken from the ResourceContext
            // stored in the pair.
            this.result = new FlaggedItemRepository(pair.first.getContext(), doc, pair.second);
        }
    }

    public static final class FlaggedItemTask extends ReportRequests.SimpleRequest<ReportRequests.BaseRequest<?>, FlaggedItemRepository> {

        private final boolean flagged;

        public FlaggedItemTask(final ResourceContext resourceContext, final ReportRequests.BaseRequest<?> baseRequest, final boolean valueFlagged) {
            super(resourceContext, baseRequest);
            this.flagged = valueFlagged;
        }

        @Override
        protected final XmlTask<Interruptible, ? extends Supplier<FlaggedItemRepository>> createTask(final Interruptible interruptible, final ResourceContext resourceContext, final ReportRequests.BaseRequest<?> baseRequest) {
            // The same FlaggedItemLoader is both the writer that receives the document and the
            // supplier of the result, so the repository it builds is the one returned.
            return new XmlTask.XmlDataTask<>(new Factory.InstanceFactory<>(new FlaggedItemLoader()), new Pair<>(resourceContext, this.flagged));
        }
    } 
}
