/*
 * Sends a request whose "api" element content is encrypted, then loads the reply into a new
 * instance of the given response class. execute builds a scoped stream loader that posts through
 * an ApiErrorHandler built on this call as its callback; encryptRequest, an override from the
 * implemented interfaces, supplies the request document with the api element's children replaced
 * by encrypted text. The encrypted flag picks the reply path: ApiLoadTask decrypts while
 * streaming, and ApiParseTask parses the XML first and then decrypts the api element's text. The
 * loader hands the parsed response to accept, which turns any error the response reports into a
 * removable exception.
 */
package api.crypto.request;

import android.app.Activity;
import android.os.Bundle;
import android.os.Parcel;
import android.os.Parcelable;

import app.resources.ids.StringIds;
import app.data.model.ClassNames;
import app.data.model.DebugLog;
import app.data.model.IoUtils;
import app.data.model.ParcelUtils;
import app.data.model.ResourceContext;
import app.data.model.XmlReader;
import app.data.model.XmlReaderFactory;
import app.data.model.XmlUtil;
import app.hash.model.CipherBuilder;
import app.data.model.crypto.cipher.CipherMode;
import app.data.model.crypto.cipher.KeySize;
import app.data.model.crypto.cipher.PaddingMode;
import app.model.Factory;
import app.model.ParcelWritable;
import app.model.RemovableException;
import app.download.ResponseUtil;
import app.base.lib.common.net.callback.handler.ApiErrorHandler;
import app.auth.scopedload.ScopedStreamLoader;
import app.auth.scope.ScopeProvider;
import app.net.operation.OutputWrappingOperation;
import app.net.operation.XmlTask;
import app.net.operation.AsyncTask.SimpleAsyncTask;
import d.a.d.m.task.function.Consumer;
import d.a.d.m.task.function.Processor;
import d.a.d.m.task.function.Task;
import app.net.operation.LoaderTask.InputMappedTask;
import app.ui.worker.Interruptible;
import app.core.DateFormatter;
import app.core.Session;
import app.text.model.CompositeText;

import de.zentedor.tools.ui.DialogHost;
import de.zentedor.tools.ui.ResultLoaderActivity;
import de.zentedor.tools.ui.support.IntentResult;
import de.zentedor.tools.ui.support.ValidationException;

import java.io.InputStream;
import java.util.Date;
import java.util.concurrent.atomic.AtomicReference;

import org.w3c.dom.Document;
import org.w3c.dom.Node;

public final class ApiCall<ApiRequest extends UserApiResponse, ApiResponse extends api.crypto.request.ApiResponse>
		implements ApiErrorHandler.Callback, Consumer<ApiResponse>
{
	/**
	 * Base for loaders whose createRequest builds the ApiCall to run and whose loadResult shows
	 * the response's message dialog only once; the handled flag is carried across saveState and
	 * restoreState.
	 */
	public static abstract class AbstractApiCommand<ApiResponse extends api.crypto.request.ApiResponse>
			implements ResultLoaderActivity.Loader<ApiResponse>, Parcelable
	{
		// @formatter:off
		private static final String TAG = ClassNames.nameOf(AbstractApiCommand.class);
		/**
		 * Bundle key under which handled is saved.
		 */
		private static final String TAG_SUFFIX = TAG + "m";
		// @formatter:on

		private boolean handled = false;

		protected AbstractApiCommand()
		{
			super();
		}

		@Override
		public Processor.CloseableProcessor<? super SimpleAsyncTask<ApiResponse>, ? super Object,
				? extends ApiResponse> createCallback(ResourceContext resources)
		{
			// The task returned by the subclass's ApiCall serves as the loader callback.
			return createRequest(resources).execute(resources);
		}

		@Override
		public final int describeContents()
		{
			return 0;
		}

		protected abstract ApiCall<? extends UserApiResponse, ? extends ApiResponse> createRequest(
				ResourceContext resources);

		@Override
		public final void restoreState(Bundle state)
		{
			// The current value is kept when the bundle has no entry for the key.
			handled = state.getBoolean(TAG_SUFFIX, handled);
		}

		@Override
		public final Bundle saveState()
		{
			// A bundle is returned only after a dialog was shown; before that the result is null.
			if (handled)
			{
				Bundle state = new Bundle();
				state.putBoolean(TAG_SUFFIX, true);
				return state;
			}
			return null;
		}

		@Override
		public int loadResult(DialogHost host, ApiResponse result,
				AtomicReference<IntentResult> intentRef)
		{
			// Only the first result shows its dialog; -1 is returned either way.
			if (!handled)
			{
				handled = true;

				result.showMessageDialog(host);
			}
			return -1;
		}

		public ResultLoaderActivity.LoaderOptions createOptions()
		{
			return new ResultLoaderActivity.LoaderOptions(this);
		}
	}

	/**
	 * Reads the reply through an EncryptedInputStream and parses it into the factory-made
	 * response. The cipher is set once for CBC mode, 256-bit keys and zero padding, and is keyed
	 * on each transform.
	 */
	private static final class ApiLoadTask<ApiResponse extends api.crypto.request.ApiResponse>
			extends OutputWrappingOperation<Interruptible, InputStream, ApiResponse, ApiResponse>
			implements ScopeProvider
	{
		private final CipherBuilder cipher;
		/**
		 * Held only until transform takes it; cleanup also clears it.
		 */
		private UserApiResponse request;
		private ResourceContext context;

		ApiLoadTask(Factory.InstanceFactory<ApiResponse> factory, UserApiResponse request,
				ResourceContext context)
		{
			super(new InputMappedTask.SelfInputTask<>(factory));
			this.cipher = new CipherBuilder()
					.mode(CipherMode.cmCBC)
					.keySize(KeySize.ks256)
					.padding(PaddingMode.pmZeros);
			this.request = request;
			this.context = context;
		}

		@Override
		public final int[] scopes()
		{
			return ResponseUtil.SCOPES;
		}

		@Override
		protected final void cleanup()
		{
			request = null;
			context = null;
			super.cleanup();
		}

		@Override
		protected ApiResponse transform(Interruptible interruptible, InputStream source,
				ApiResponse result) throws RemovableException, InterruptedException
		{
			// Fields are read and then cleared, so the request and context are kept for one
			// transform only.
			UserApiResponse appRequest = this.request;
			ResourceContext resources = this.context;
			this.request = null;
			this.context = null;

			ValidationException.requireNonNull(appRequest);
			ValidationException.requireNonNull(resources);

			Date start = null;
			boolean logging = DebugLog.enabled;
			if (logging)
			{
				start = new Date();
			}
			String appId = appRequest.getAppId();
			String devId = appRequest.getApiKey();

			// The key comes from the app id and the IV from the api key; the stream gets the same
			// pair.
			cipher.setKey(appId).setIv(devId);
			EncryptedInputStream es = EncryptedInputStream.create(source, cipher, appId, devId);
			Exception error;
			XmlReader.ReaderBuilder builder = new XmlReaderFactory.XmlReaderBuilder();
			((XmlReaderFactory.XmlReaderBuilder) builder.setFlags(9)).setInputStream(es);

			// The stream is closed right after parsing, before the error check, so it is closed on
			// failure as well.
			error = builder.parseValuesAndGetError(es, result, true);
			IoUtils.closeQuietly(es, false);

			if (error != null)
			{
				throw new RemovableException(error).markRemovable();
			}
			// onReadFinished runs only after a parse without error.
			result.onReadFinished(resources);
			Interruptible.InterruptibleHelper.checkInterrupted(interruptible);

			if (logging)
			{
				Date finish = new Date();
				// start is set only when logging, which is the same condition checked here.
				DebugLog.log(this, "Load duration: " + (finish.getTime() - DateFormatter.toMillis(start))
						+ "ms");
			}
			return result;
		}
	}

	/**
	 * Parses the reply as plain XML, replaces the api element's encrypted text with the decrypted
	 * nodes, then lets the response parse the whole document.
	 */
	private static final class ApiParseTask<ApiResponse extends api.crypto.request.ApiResponse>
			extends XmlTask<Interruptible, ApiResponse>
	{
		private UserApiResponse request;
		private ResourceContext context;
		/**
		 * String resource id for the message used when decryption yields null; 0 gives the literal
		 * "Invalid data" text. execute passes the timeout field here.
		 */
		private final int errorCode;

		ApiParseTask(Factory<? extends ApiResponse, ? super Object> factory,
				UserApiResponse request, ResourceContext context, int errorCode)
		{
			super(factory);
			this.request = request;
			this.context = context;
			this.errorCode = errorCode;
		}

		@Override
		protected final void cleanup()
		{
			request = null;
			context = null;
			super.cleanup();
		}

		@Override
		protected final void process(Interruptible interruptible, Document document,
				ApiResponse responseWrapper) throws RemovableException, InterruptedException
		{
			UserApiResponse appRequest = this.request;
			ResourceContext resources = this.context;
			this.request = null;
			this.context = null;

			ValidationException.requireNonNull(appRequest);
			ValidationException.requireNonNull(resources);

			Node api = XmlUtil.getChild(XmlUtil.getRoot(document), "api");
			String encrypted = XmlUtil.getText(api, null);
			// The text is cleared before the decrypted nodes are moved in, so api ends up holding
			// only those nodes.
			XmlUtil.setText(api, null);
			String decryptedInput = ApiCipher.ENCRYPTOR.decrypt(encrypted, appRequest.getAppId(),
					appRequest.getApiKey());
			Interruptible.InterruptibleHelper.checkInterrupted(interruptible);

			if (decryptedInput == null)
			{
				throw createException(errorCode);
			}
			Document apiDocument =
					XmlUtil.parse("<xml>" + decryptedInput + "</xml>");
			Node fragment = XmlUtil.getRoot(apiDocument);
			Interruptible.InterruptibleHelper.checkInterrupted(interruptible);

			if (fragment != null)
			{
				// move the decrypted nodes into the api element
				boolean running = true;
				Node next;
				// Each pass takes the fragment's current first child, because moving it removes it
				// from the fragment; the loop ends when the fragment is empty or moveNode returns
				// false.
				do
				{
					next = fragment.getFirstChild();
					if (next != null)
					{
						running = XmlUtil.moveNode(document, api, next);
					}
				}
				while (running && next != null);
			}
			Interruptible.InterruptibleHelper.checkInterrupted(interruptible);

			// The response sees the original document with the decrypted content now inside api.
			responseWrapper.parseXml(resources, document);
			Interruptible.InterruptibleHelper.checkInterrupted(interruptible);
		}
	}

	/**
	 * Shows a response's message dialog at most once; the shown flag can be written to and read
	 * back from a Parcel.
	 */
	public static final class ShowOnceHandler implements ParcelWritable
	{
		private boolean shown;

		public ShowOnceHandler()
		{
			this.shown = false;
		}

		public ShowOnceHandler(Parcel input)
		{
			// Reads the flag that writeToParcel2 writes.
			this.shown = ParcelUtils.readFlag(input);
		}

		public final void show(api.crypto.request.ApiResponse response, Activity host)
		{
			if (!shown)
			{
				shown = true;
				response.showMessageDialog(host);
			}
		}

		@Override
		public final void writeToParcel2(Parcel dest)
		{
			ParcelUtils.writeBoolean(dest, shown);
		}
	}

	/**
	 * A non-zero errorCode is used as a string resource id; 0 falls back to a fixed text.
	 */
	private static final RemovableException createException(int errorCode)
	{
		CompositeText message;
		if (errorCode != 0)
		{
			message = new CompositeText().appendResId(errorCode);
		}
		else
		{
			message = new CompositeText().appendString("Invalid data");
		}
		return new RemovableException(message).markRemovable();
	}

	private final ApiRequest request;
	private final Class<? extends ApiResponse> responseType;
	/**
	 * Read by execute: true streams the reply through ApiLoadTask, false parses it with
	 * ApiParseTask, so it must be set before execute.
	 */
	public boolean encrypted = false;
	/**
	 * Passed to the stream as its default error resource id and to ApiParseTask as its error code;
	 * setTimeout replaces it.
	 */
	private int timeout = StringIds.defaultError;

	public ApiCall(ApiRequest request, Class<? extends ApiResponse> responseType)
	{
		this.request = request;
		this.responseType = responseType;
	}

	public final Task.CloseableTask<Session, ApiResponse> execute(ResourceContext resources)
	{
		ScopedStreamLoader.ScopedStream source = new ScopedStreamLoader.ScopedStream(resources);
		// The URL comes from the request type.
		source.setUrl(request.getType()).setPostBody(new ApiErrorHandler(this, false))
				.setDefaultErrorResId(timeout);

		// A new factory is made on each execute; it creates instances of responseType for the task
		// to fill.
		Factory.InstanceFactory responseFactory =
				new Factory.InstanceFactory<>(responseType);

		ScopedStreamLoader result = ScopedStreamLoader.createRaw(encrypted
				? new ApiLoadTask<>(responseFactory, request, resources)
				: new ApiParseTask<>(responseFactory, request, resources, timeout), source);
		// This call's accept receives every loaded response.
		result.setConsumer(this);
		return result;
	}

	@Override
	public final void accept(ApiResponse result) throws RemovableException
	{
		// A null error means the response is accepted as it is.
		CompositeText error = result.buildError();

		if (error != null)
		{
			throw new RemovableException(error).markRemovable();
		}
	}

	/**
	 * Returns this for chaining, and must be called before execute to take effect.
	 */
	public final ApiCall<ApiRequest, ApiResponse> setTimeout(int timeout)
	{
		this.timeout = timeout;
		return this;
	}

	@Override
	public final Document encryptRequest(ResourceContext context)
	{
		Document doc = request.buildDocument();
		boolean printDoc = DebugLog.enabled;
		if (printDoc)
		{
			DebugLog.log(this, "Request (unencrypted)");
			DebugLog.log(this, doc);
		}
		Document result = null;
		// Null is returned when there is no document, no api element, or a child could not be
		// removed; a returned document always has its api content replaced by encrypted text.
		if (doc != null)
		{
			Node api = XmlUtil.getChild(XmlUtil.getRoot(doc), "api");
			boolean ok = api != null;
			if (ok)
			{
				// serialize and remove the children of the api element, then store them encrypted as its text
				StringBuilder content = new StringBuilder();
				Node child;
				do
				{
					child = api.getFirstChild();
					if (child != null)
					{
						content.append(XmlUtil.toXml(child, false));
						// Removing each child after serializing it makes getFirstChild return the
						// next one; for example, api holding <a/><b/> yields "<a/><b/>" and ends
						// up empty.
						ok = XmlUtil.removeNode(api, child);
					}
				}
				while (ok && child != null);

				if (ok)
				{
					// Encrypted with the app id and api key, the same pair used to decrypt the
					// reply.
					XmlUtil.setText(api, ApiCipher.ENCRYPTOR.encrypt(content.toString(), request.getAppId(),
							request.getApiKey()));

					if (printDoc)
					{
						DebugLog.log(this, "Request (encrypted)");
						DebugLog.log(this, doc);
					}
				}
			}
			if (ok)
			{
				result = doc;
			}
		}
		return result;
	}
}
