package de.zentedor.tools.ui;

import android.app.Activity;
import android.app.ProgressDialog;
import android.content.DialogInterface;

import app.core.storage.Consumer;
import app.data.resource.ResourceEntry;
import app.ui.worker.ResultFragment;

/**
 * Component of a page that shows a progress dialog while a result fragment loads and then hands
 * the data to the page. Cancelling the dialog, or a load that ends without data, is passed to the
 * builder's listener; when no listener handles it, the page finishes.
 */
public final class DialogLauncher implements ResourceEntry, Consumer<Object> {

	/**
	 * The page a launcher works for: it receives the data, and its listener is asked when the
	 * dialog is pressed away.
	 */
	public static final class Builder<ResultData> {

		public interface Listener {
			/**
			 * @return true when the page handled it itself, false to let the page finish
			 */
			boolean onPressed(Builder<?> dialog);
		}

		private final ActivityDelegate host;
		private final Consumer.Deliverer<? super ResultData> deliverer;
		private Listener listener = null;

		public <Host extends ActivityDelegate & Consumer.Deliverer<? super ResultData>> Builder(final Host host) {
			this.host = host;
			this.deliverer = host;
		}

		public final Builder<ResultData> withListener(final Listener listener) {
			this.listener = listener;
			return this;
		}
	}

	private ResultFragment.ActivityResultFragment<?, ?, ?, ?> fragment = null;
	private Builder<?> builder = null;
	private ProgressDialog dialog = null;

	public DialogLauncher() {
	}

	/**
	 * Called on each creation of the page: a dialog of an earlier page instance is closed, and the
	 * result of the fragment goes to this builder. A fragment that has already finished delivers at
	 * once.
	 */
	public final <ResultData> void attach(final ResultFragment.ActivityResultFragment<?, ?, ResultData, ?> fragment, final Builder<ResultData> builder) {
		dismissDialog();

		this.fragment = fragment;
		this.builder = builder;

		final Activity activity = builder.host.getActivity();
		this.dialog = ProgressDialog.show(activity, null, null, true, true, new DialogInterface.OnCancelListener() {
			@Override
			public void onCancel(DialogInterface d) {
				onPressed(builder);
			}
		});

		// The launcher itself is the listener, so attaching again after recreation does not add a
		// second one.
		fragment.addListenerAndStart(this);
	}

	/**
	 * Called when the fragment's task has finished, on the task's thread.
	 */
	@Override
	public final void accept(final Object holder) {
		final Builder<?> target = this.builder;
		if (target != null) {
			target.host.runOnUi(new Runnable() {
				@Override
				public void run() {
					deliver(target);
				}
			});
		}
	}

	@SuppressWarnings("unchecked")
	private final <ResultData> void deliver(final Builder<ResultData> target) {
		// A builder replaced in the meantime gets the result through its own attach.
		if (target != this.builder) {
			return;
		}

		dismissDialog();

		// Without data the fragment shows its resolution, and the load counts as pressed away.
		final Object data = this.fragment.getDataOrPrompt(target.host.getActivity());
		if (data != null) {
			target.deliverer.deliver((ResultData) data);
		} else {
			onPressed(target);
		}
	}

	private final void onPressed(final Builder<?> target) {
		dismissDialog();
		this.builder = null;

		if ((target.listener == null) || !target.listener.onPressed(target)) {
			target.host.getActivity().finish();
		}
	}

	private final void dismissDialog() {
		final ProgressDialog d = this.dialog;
		this.dialog = null;

		if ((d != null) && d.isShowing()) {
			d.dismiss();
		}
	}
}
