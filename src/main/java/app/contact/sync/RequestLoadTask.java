/*
 * Chains two loads. The wrapped processor runs first and yields a FlaggedItemRepository, and
 * transform then decides whether the DelayedRequest must run as a fallback. The result pair
 * carries either the first step's message or, when that message is blank, the repository produced
 * by the delayed request. cleanup drops the context and request references, and transform requires
 * both, so transform can only run before cleanup.
 */
package app.contact.sync;

import android.util.Pair;

import app.core.Session;
import app.data.model.ResourceContext;
import app.device.FlaggedItemRepository;
import app.device.ItemInfo;
import app.device.ItemRepository;
import app.model.RemovableException;
import app.net.operation.OutputWrappingOperation;
import d.a.d.m.task.function.Processor.CloseableProcessor;
import app.ui.worker.Interruptible.InterruptibleHelper;
import de.zentedor.tools.ui.support.ValidationException;

final class RequestLoadTask extends OutputWrappingOperation<Session, Object, FlaggedItemRepository, Pair<ItemInfo, ItemRepository>> {
	private DelayedRequest requestInfo;
	private ResourceContext context;

	RequestLoadTask(CloseableProcessor<? super Session, ? super Object, ? extends FlaggedItemRepository> processor, DelayedRequest requestInfo, ResourceContext context) {
		super(processor);
		this.requestInfo = requestInfo;
		this.context = context;
	}

	@Override
	protected final void cleanup() {
		this.context = null;
		this.requestInfo = null;
		super.cleanup();
	}

	@Override
	protected final Pair<ItemInfo, ItemRepository> transform(Session session, Object arg, FlaggedItemRepository repository) throws RemovableException, InterruptedException {
		ResourceContext c = context;
		BaseRequest request = requestInfo;
		ValidationException.requireNonNull(c);
		ValidationException.requireNonNull(request);
		ItemInfo message = repository.getMessage();
		ItemRepository result = null;
		// Without a message from the first step, the delayed request supplies the result.
		if (!message.hasText()) {
			// The delayed request's processor is attached to this operation and runs with the same
			// session and argument as the first step.
			result = this.attach(request.createProcessor(c)).execute(session, arg);
			InterruptibleHelper.checkInterrupted(session);
			reset();
			// The message is cleared so callers take the message from the returned repository
			// instead, which is what ResultHolder.extractResult does.
			message = null;
		}
		return new Pair<ItemInfo, ItemRepository>(message, result);
	}
}
