package de.zentedor.tools.ui.callback;

import app.core.storage.Consumer;
import de.zentedor.tools.ui.ContentLayout;

/**
 * Hands the result of a task run with {@link ContentLayout#runTask} to a {@link Consumer.Deliverer}.
 */
public final class DeliveryCallback<ResultData> implements ContentLayout.ResultHandler<ResultData> {
	private final Consumer.Deliverer<? super ResultData> deliverer;

	public DeliveryCallback(final Consumer.Deliverer<? super ResultData> deliverer) {
		this.deliverer = deliverer;
	}

	@Override
	public final void onResult(final ResultData data) {
		this.deliverer.deliver(data);
	}
}
