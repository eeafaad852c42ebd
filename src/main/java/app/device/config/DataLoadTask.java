/*
 * Runs a list of request commands against a remote source, parsing each response into one shared
 * reader. Each command is retried until the reader reports usable data. applyCaller takes the
 * connection and reader out of their fields, so a second run fails the non-null checks. It then
 * asks the subclass for the commands. For each command, executeCommand loads the URL made of the
 * source prefix plus the command into the reader, and isReady decides whether the data are valid.
 * Once every command has passed, buildResult turns the filled reader into the result.
 */
package app.device.config;

import app.auth.scopedload.ScopedStreamLoader;
import app.core.Session;
import app.data.model.DebugLog;
import app.data.model.JsonReader;
import app.data.model.ResourceContext;
import app.model.Factory;
import app.model.RemovableException;
import app.net.operation.DocumentLoader;
import app.net.operation.ReadTask;
import app.net.operation.SimpleOperation;
import app.ui.worker.Interruptible;
import de.zentedor.tools.ui.support.ValidationException;

import java.util.List;

abstract class DataLoadTask<Reader extends JsonReader.Document2, ResultType> extends SimpleOperation<Session, ResultType> {
	private final CommandPrefix sessionSource;
	private final long retryDelayMs;
	private final long maxRetryDelayMs;
	private final int maxAttempts;
	private final boolean delayFirstAttempt;
	private ResourceContext connection;
	private Reader reader;

	DataLoadTask(ResourceContext connection, CommandPrefix sessionSource, Reader reader, int maxAttempts,
			long retryDelayMs, long maxRetryDelayMs, boolean delayFirstAttempt) {
		this.connection = connection;
		this.sessionSource = sessionSource;
		this.maxAttempts = maxAttempts;
		this.retryDelayMs = retryDelayMs;
		// The delay used for retries is never shorter than the first-attempt delay; for example,
		// retryDelayMs 500 with maxRetryDelayMs 200 gives 500 for both.
		this.maxRetryDelayMs = Math.max(maxRetryDelayMs, retryDelayMs);
		this.delayFirstAttempt = delayFirstAttempt;
		this.reader = reader;
	}

	@Override
	protected final void cleanup() {
		reader = null;
		super.cleanup();
	}
	
	protected abstract List<String> requestKeys(Reader prepared);

	void configureRequest(ScopedStreamLoader.ScopedStream scope) {
	}

	abstract ResultType buildResult(Reader reader2);

	boolean isReady(Reader fetched) {
		return true;
	}

	@Override
	protected final ResultType applyCaller(Session parameter) {
		try {
			final ResourceContext connection = this.connection;
			this.connection = null;
			ValidationException.requireNonNull(connection);
			final Reader reader = this.reader;
			this.reader = null;
			ValidationException.requireNonNull(reader);
			// requestKeys must return a modifiable list, because commands are consumed one by one
			// with remove(0).
			List<String> commands = requestKeys(reader);
			Interruptible.InterruptibleHelper.checkInterrupted(parameter);
			ValidationException.requireNonEmptyCollection(commands);
			// Local copy: when the flag is false, only the very first attempt of the whole run
			// skips the wait; every later attempt, including later commands, waits.
			boolean delayFirstAttempt = this.delayFirstAttempt;
			while (!commands.isEmpty() && !parameter.isInterrupted()) {
				final String command = commands.remove(0);
				boolean valid = false;
				int trial = 0;
				while (!valid && !parameter.isInterrupted()) {
					Exception failure;
					if (delayFirstAttempt) {
						// A command's first attempt waits retryDelayMs and each retry waits
						// maxRetryDelayMs; the sleep runs in 100 ms slices so an interruption is
						// noticed quickly.
						final long delay = trial > 0 ? maxRetryDelayMs : retryDelayMs;
						if (delay > 0) {
							if (DebugLog.enabled)
								DebugLog.log(this, "sleep: " + delay + " ms");
							Interruptible.InterruptibleHelper.sleepWithInterval(parameter, delay, 100L);
						}
						Interruptible.InterruptibleHelper.checkInterrupted(parameter);
					} else {
						delayFirstAttempt = true;
					}
					try {
						executeCommand(parameter, connection, reader, command);
						failure = null;
					} catch (Exception ex) {
						failure = ex;
					}
					valid = failure == null && isReady(reader);
					if (valid)
						break;
					trial++;
					// With maxAttempts 3, attempts run at trial 0, 1 and 2. After the third
					// failure, trial is 3 and the last exception is rethrown, or a
					// RemovableException when the call succeeded but isReady said no.
					if (trial < maxAttempts && !parameter.isInterrupted()) {
						continue;
					}
					if (DebugLog.enabled && trial >= maxAttempts)
						DebugLog.warn(this,
								"request failed. try to reload data. (trial " + (trial + 1) + "/" + maxAttempts + ")");
					if (failure != null) {
						throw failure;
					}
					throw new RemovableException("Invalid data for command: " + command);
				}
			}
			Interruptible.InterruptibleHelper.checkInterrupted(parameter);
			return buildResult(reader);
		} catch (Throwable thrown) {
			throw sneakyThrow(thrown);
		}
	}

	// rethrows checked exceptions that the overridden method does not declare
	@SuppressWarnings("unchecked")
	private static <T extends Throwable> RuntimeException sneakyThrow(Throwable thrown) throws T {
		throw (T) thrown;
	}

	/**
	 * Each attempt builds a fresh stream scope and lets the subclass adjust it before the URL and
	 * source config are applied. The UTF-8 response is parsed into target by an attached read
	 * task. reset runs on both success and failure, so the next attempt starts from a clean state.
	 */
	private void executeCommand(Session session,
			ResourceContext connection, Reader target, String command) throws RemovableException, InterruptedException {
		ScopedStreamLoader.ScopedStream settings = new ScopedStreamLoader.ScopedStream(connection);
		configureRequest(settings);
		settings.setUrl(sessionSource.getPrefix() + command);
		sessionSource.getConfig().dispatchTo(settings);
		final ReadTask<Session, ?, ?> operation = attach(ScopedStreamLoader
				.createUtf8(new DocumentLoader.ParsingDocumentLoader<>(new Factory.InstanceFactory<>(target)), settings));
		try {
			operation.call(session);
			reset();
		} catch (Exception ex) {
			reset();
			throw ex;
		}
	}
}
