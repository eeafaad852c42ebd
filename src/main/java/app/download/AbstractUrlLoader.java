/*
 * Loads the content at a URL through HttpURLConnection and returns it as an InputStream, with an
 * optional per-tag text cache kept in the hosting Activity's intent or dialog arguments. A
 * subclass calls fetchStream, loadStream or getDocument. The fetch first tries the cache, then
 * applies the one-shot URL modifier and runs loadUrl, which opens a connection, sets headers,
 * writes any POST body, follows redirects recursively and passes the final response to
 * handleResponse for size, handler, status and content-type checks. Exceptions from these
 * connection steps are caught and recorded as error text and as the errorOccurred and failed
 * flags, and failure handlers then run. Configuration setters return this for chaining and must be
 * called before fetching. Interruption goes through the superclass unless setThread has attached a
 * thread reference.
 */
package app.download;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.net.Network;
import android.os.Build;

import app.resources.ids.StringIds;
import app.core.HexParser;
import app.core.Session;
import app.core.StringUtils;
import app.core.ThreadListenerRegistry;
import app.data.model.ActivityHost;
import app.data.model.DebugLog;
import app.data.model.IoUtils;
import app.data.model.PermissionUtils;
import app.data.model.Payload;
import app.data.model.ResourceContext;
import app.data.model.XmlUtil;
import app.download.hooks.handler.FailureHandler;
import app.download.hooks.handler.RequestModifier;
import app.download.hooks.handler.ResponseHandler;
import app.download.hooks.request.PostBody;
import app.download.hooks.request.UrlModifier;
import app.model.Describable;
import app.model.ThreadAttacher;
import app.text.model.CompositeText;
import de.zentedor.tools.ui.DialogHost;

import java.io.ByteArrayInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.io.UnsupportedEncodingException;
import java.net.HttpURLConnection;
import java.net.MalformedURLException;
import java.net.URL;
import java.net.URLConnection;
import java.util.ArrayList;
import java.util.Collection;
import java.util.List;
import java.util.Map;
import java.util.concurrent.atomic.AtomicReference;
import java.util.zip.GZIPInputStream;
import java.util.zip.GZIPOutputStream;

import javax.net.ssl.HttpsURLConnection;
import javax.net.ssl.SSLException;

import org.w3c.dom.Document;

/**
 * Subclasses drive a load through fetchStream, loadStream or getDocument, and may override
 * isContentTypeValid, isResponseCodeOk and notifyResponseHandlers to tighten which responses are
 * accepted.
 */
public abstract class AbstractUrlLoader<IdentifierType> extends Session implements Describable {

	/**
	 * Set once in the constructor. When false, registerWith does nothing, so neither the context
	 * nor an error listener is registered with ThreadListenerRegistry.
	 */
	private final boolean autoRegister;

	private final Context context;

	/**
	 * Created lazily by getHelper from the context unless setHelper supplied one first; the same
	 * instance is passed to every modifier, body and handler.
	 */
	private ResourceContext helper = null;

	private LoadErrorListener<IdentifierType> errorListener = null;

	private IdentifierType identifier = null;

	/**
	 * Set by interruptFromUser just before interrupting, so isInterruptedByUser can tell a user
	 * cancellation from other interrupts.
	 */
	protected boolean interruptedByUser = false;

	/**
	 * Null until setThread is called, and while null, interrupt and isInterrupted act through the
	 * superclass. Once set, interrupt clears the held thread, and isInterrupted reports true for a
	 * cleared or interrupted thread.
	 */
	private AtomicReference<Thread> threadRef = null;

	/**
	 * A non-empty tag plus an Activity context enables caching, and the tag forms every cache key:
	 * tag "news" gives "saveTag_news", "saveTag_news_contentSize" and "saveTag_news_ready".
	 */
	private String tag = null;

	/**
	 * Explicit Content-Type header value; when null, setContentTypeHeader falls back to the
	 * request body's own type.
	 */
	private String contentType = null;

	/**
	 * Connect timeout in milliseconds, or null to keep the connection's default.
	 */
	private Integer connectTimeout = null;

	/**
	 * When true, the POST body is gzip-compressed and a Content-Encoding: gzip header is sent; it
	 * has no effect without a body.
	 */
	private boolean gzipRequest = false;

	/**
	 * A non-null body makes the request a POST. It is kept across redirects, so each redirect
	 * target receives it again, and it is cleared once a non-redirect response arrives or the
	 * attempt fails.
	 */
	private PostBody requestBody;

	private String url;

	/**
	 * One-shot: applyUrlModifier runs it on the URL before the first request of a fetch and then
	 * clears it.
	 */
	private UrlModifier urlModifier;

	private Network network = null;

	/**
	 * Current connection. loadUrl disconnects the previous one before opening the next, and its
	 * HTTPS type decides whether a redirect is leaving HTTPS.
	 */
	private HttpURLConnection connection = null;

	private boolean acceptGzip = true;

	/**
	 * Declared length of the last response, or -1 when the server sent none; after a cache hit it
	 * holds the size saved together with the cached text.
	 */
	private long contentLength = 0;

	private boolean gzipResponse = false;

	protected boolean interruptRequested = false;

	/**
	 * Starts true and is recomputed by each fetchStream call, so it reads as failed until a fetch
	 * has produced a stream.
	 */
	protected boolean failed = true;

	/**
	 * Only ever assigned true in this class, so once set it stays true for later fetches on the
	 * same instance.
	 */
	protected boolean errorOccurred = false;

	/**
	 * Stays -1 until a response code has been read; afterwards it holds the code of the last hop,
	 * which for a redirect chain is the final response.
	 */
	private int responseCode = -1;

	/**
	 * Resource id that starts every error text; a value of zero switches to the literal "Error".
	 */
	private int defaultErrorResId = StringIds.error;

	private CompositeText error = null;

	/**
	 * Null means no limit. When set, checkContentLength rejects a larger response and also any
	 * response whose length is unknown.
	 */
	private Long maxContentSize = null;

	/**
	 * The three handler lists are created on first add and keep insertion order, which is the
	 * order in which their entries run.
	 */
	private List<FailureHandler> failureHandlers = null;

	private List<RequestModifier> requestModifiers = null;

	private List<ResponseHandler> responseHandlers = null;
	/**
	 * Uses the given Network only on API 21 and later, otherwise the default route. Caching is
	 * disabled, and same-protocol redirects are left to HttpURLConnection. A URL with a non-HTTP
	 * scheme, such as file, ends in an IOException.
	 */
	private static final HttpURLConnection openConnection(URL url, Network network) throws IOException {
		final URLConnection conn;
		if (network == null || Build.VERSION.SDK_INT < 21) {
			conn = url.openConnection();
		} else {
			conn = network.openConnection(url);
		}
		if (conn instanceof HttpURLConnection) {
			HttpURLConnection httpConnection = (HttpURLConnection) conn;
			httpConnection.setUseCaches(false);
			httpConnection.setInstanceFollowRedirects(true);
			return httpConnection;
		} else if (conn == null) {
			throw new IOException("connection is null!");
		} else {
			throw new IOException("connection not an instance of "
					+ HttpURLConnection.class.getSimpleName() + ": " + conn.getClass().getSimpleName());
		}
	}

	/**
	 * Runs the pending modifier once on a copy of the URL and stores the result, and an empty
	 * result aborts the fetch with an IOException. The modifier is cleared even when the URL is
	 * null.
	 */
	private final void applyUrlModifier() throws IOException {
		if (urlModifier != null) {
			if (url != null) {
				final StringBuilder urlBuilder = new StringBuilder(url);
				urlModifier.modify(getHelper(), urlBuilder);

				// set the modified url
				url = urlBuilder.toString();

				if (url.isEmpty()) {
					throw new IOException("URL ist empty!");
				}
			}
			// clear the modifier
			urlModifier = null;
		}
	}

	/**
	 * Stores the text under the save key, its size under the size key and a ready flag of true. A
	 * null or empty text stores only ready=false, so hasCachedContent then reports no cache. Does
	 * nothing unless canUseCache holds.
	 */
	private final void saveToCache(final String toSave, final long contentSize) {
		if (canUseCache()) {
			final ActivityHost cache = getCacheStore();
			final String saveKey;
			final String readyKey;
			boolean isReady = true;
			if (StringUtils.isNotEmpty(toSave)) {
				saveKey = getSaveKey();
				if (DebugLog.enabled) {
					DebugLog.debug(this, "save content in key: " + saveKey);
				}
				if (saveKey != null) {
					cache.putString(saveKey, toSave);
				}
				final String sizeKey = getContentSizeKey();
				if (sizeKey != null) {
					cache.putLong(sizeKey, contentSize);
				}
				readyKey = getReadyKey();
			} else {
				isReady = false;
				readyKey = getReadyKey();
			}
			if (readyKey != null) {
				cache.putBoolean(readyKey, isReady);
			}
		}
	}

	/**
	 * Keeps an error text that is already set, so a more specific message survives; otherwise it
	 * installs the generic text with no detail.
	 */
	private final void ensureErrorSet() {
		if (error == null) {
			setErrorMessage(null);
		}
	}

	/**
	 * Caching needs both a non-empty tag and an Activity context, because the store is built from
	 * that Activity.
	 */
	private final boolean canUseCache() {
		return StringUtils.isNotEmpty(tag) && (context instanceof Activity);
	}

	/**
	 * Only a request with a body writes here, before connect. The body optionally goes through a
	 * gzip stream, and closing that stream writes the gzip trailer. On failure the stream is still
	 * closed and the cause is rethrown wrapped in a new Exception.
	 */
	private final void writeRequestBody(HttpURLConnection connection)
			throws Exception {
		if (requestBody != null) {
			connection.setDoOutput(true);
			OutputStream os = connection.getOutputStream();
			try {
				if (gzipRequest) {
					os = new GZIPOutputStream(os);
				}
				requestBody.writeTo(getHelper(), os);

				IoUtils.flushAndClose(os);
			} catch (Exception e) {
				IoUtils.flushAndClose(os);
				DebugLog.warn(this, e);
				throw new Exception(e);
			}
		}
	}

	/**
	 * An explicit contentType wins, otherwise the body's own type is used. With neither, no
	 * Content-Type header is sent, which is the usual case for GET.
	 */
	private final void setContentTypeHeader(URLConnection conn) {
		String contentType = this.contentType;
		if (contentType == null) {
			// read from body
			final PostBody body = this.requestBody;
			if (body != null) {
				contentType = body.getContentType(getHelper());
			}
		}
		if (contentType != null) {
			conn.setRequestProperty("Content-Type", contentType);
		}
	}

	/**
	 * Content-Encoding is announced only when there is a body and gzipRequest is set, matching the
	 * compression done in writeRequestBody.
	 */
	private final void setContentEncodingHeader(URLConnection conn) {
		final PostBody body = this.requestBody;
		if (body != null) {
			if (DebugLog.enabled) {
				DebugLog.log(body, "POST");
			}
			if (gzipRequest) {
				if (DebugLog.enabled) {
					DebugLog.log(this, "Content-Encoding: gzip");
				}
				conn.setRequestProperty("Content-Encoding", "gzip");
			}
		}
	}

	private final void resetErrorInfo() {
		setErrorInfo(null);
	}

	/**
	 * Must run before writeRequestBody and connect, because HttpURLConnection refuses request
	 * properties once connected. Request modifiers run last, so they can override Accept-Encoding
	 * and Content-Type.
	 */
	private final void applyRequestHeaders(URLConnection conn)
			throws IOException {
		// Bevor die verbindung hergestellt wird:
		if (acceptGzip) {
			conn.setRequestProperty("Accept-Encoding", "gzip");
		}
		setContentTypeHeader(conn);
		setContentEncodingHeader(conn);
		applyRequestModifiers(conn);
	}

	/**
	 * Modifiers run in the order they were added; an IOException from one stops the rest and fails
	 * the fetch.
	 */
	private final void applyRequestModifiers(URLConnection conn)
			throws IOException {
		if (requestModifiers != null) {
			ResourceContext helper = getHelper();
			for (RequestModifier modifier : requestModifiers) {
				modifier.modify(helper, conn);
			}
		}
	}

	/**
	 * Uses the long-valued length on API 24 (N) and later and the int form before. With
	 * maxContentSize 1000, a length of 1500 throws, a length of -1 (no Content-Length) throws, and
	 * a length of 800 passes.
	 */
	private final void checkContentLength(URLConnection connection)
			throws IOException {
		if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.N) {
			contentLength = connection.getContentLengthLong();
		} else {
			contentLength = connection.getContentLength();
		}
		if (maxContentSize != null) {
			if (maxContentSize < contentLength) {
				throw new IOException("Maximum content size is " + maxContentSize + " bytes, requested download size is " + contentLength + " bytes");
			} else if (contentLength < 0) {
				throw new IOException("Maximum content size is set, but requested download size is unknown");
			}
		}
	}

	/**
	 * Recursive: requestCount starts at 0 and grows by one per redirect, so 21 redirects are
	 * followed and a redirect received at count 21 throws "Too many redirects". A null or empty
	 * URL only records an error and returns null. Malformed-URL, encoding and SSL errors are
	 * caught here and return null, and other exceptions propagate to fetchStream.
	 */
	private final InputStream loadUrl(String url, final int requestCount, final boolean skipGzipDecode) throws Exception {
		InputStream stream = null;
		// Funktion nur ausführen, wenn url nicht null und nicht leer ist
		if (url != null && !url.isEmpty()) {
			final boolean debug = DebugLog.enabled;
			if (debug) {
				DebugLog.debug(this, "load url: " + url);
			}
			try {
				// Read before the old connection is replaced: if the previous hop was HTTPS and
				// the new connection is not, the redirect is refused.
				final boolean secureConnection = this.connection instanceof HttpsURLConnection;
				if (this.connection != null) {
					this.connection.disconnect();
				}
				final URL urlParsed = new URL(url);
				connection = openConnection(urlParsed, network);
				if (secureConnection && !(connection instanceof HttpsURLConnection)) {
					throw new IOException("Unsafe redirect!");
				}

				if (connectTimeout != null) {
					connection.setConnectTimeout(connectTimeout);
				}
				// The method is derived from the body, so a POST stays a POST across redirects.
				connection.setRequestMethod(this.requestBody != null ? "POST"
						: "GET");
				if (debug) {
					DebugLog.debug(this, "URL ("
							+ connection.getRequestMethod()
							+ "): " + url);
				}
				applyRequestHeaders(connection);
				logRequestHeaders(connection);
				writeRequestBody(connection);
				connection.connect();
				if (debug) {
					DebugLog.debug(this, "url loaded: " + url);
				}
				// Stored in the field as well, so getResponseCode reports the code of the latest
				// hop.
				final int responseCode =
						this.responseCode = readResponseCode(connection);
				// Codes 300, 301, 302, 303, 307 and 308 arrive here when HttpURLConnection did not
				// follow them itself, for example a switch between http and https. The Location is
				// then resolved and loaded as the next hop.
				if (isRedirectCode(responseCode)) {
					if (requestCount > 20) {
						throw new IOException("Too many redirects: "
								+ requestCount);
					}
					url = resolveRedirect(connection, urlParsed);
					return loadUrl(url, 1 + requestCount, skipGzipDecode);
				}
				// Cleared only after a non-redirect response, so the body is not sent again by a
				// later fetch on this loader.
				requestBody = null;
				stream = handleResponse(connection, responseCode,
						skipGzipDecode);
			} catch (MalformedURLException | UnsupportedEncodingException | SSLException e) {
				setErrorFromThrowable(e);

				errorOccurred = true;
				urlModifier = null;
				requestBody = null;
				DebugLog.warn(this, e);
			}
		} else {
			setErrorMessage("invalid url");
		}

		return stream;
	}
	private final void setGzipResponse(boolean gzipResponse) {
		this.gzipResponse = gzipResponse;
	}

	/**
	 * A DialogHost Activity supplies its own argument store; any other Activity gets an
	 * ActivityHost built from its intent.
	 */
	private final ActivityHost getCacheStore() {
		final Activity activity = getActivity();
		if (activity == null) {
			return new ActivityHost(getContext(), (Intent) null);
		} else {
			if (activity instanceof DialogHost) {
				return ((DialogHost) activity).getArgs();
			}
			return new ActivityHost(getContext(), activity.getIntent());
		}
	}

	private final Activity getActivity() {
		return (context instanceof Activity)
				? (Activity) context : null;
	}

	/**
	 * Null without a tag. The size and ready keys are also null unless canUseCache holds, which
	 * prevents any cache access.
	 */
	private final String getSaveKey() {
		return StringUtils.isNotEmpty(tag) ? "saveTag_" + tag : null;
	}

	private final String getContentSizeKey() {
		return canUseCache() ? getSaveKey() + "_contentSize" : null;
	}

	private final String getReadyKey() {
		return canUseCache() ? getSaveKey() + "_ready" : null;
	}

	/**
	 * A missing Location throws MalformedURLException, which loadUrl's catch turns into an error
	 * text and a null stream. An absolute Location replaces the URL entirely, and the result is
	 * returned in external string form.
	 */
	private static final String resolveRedirect(final HttpURLConnection connection, final URL urlParsed)
			throws MalformedURLException {
		String location = connection
				.getHeaderField("Location");
		if (location == null) {
			throw new MalformedURLException(
					"Location in header not found!");
		}
		// The Location value is resolved as sent, without percent-decoding.
		// A relative Location such as "/next" is resolved against the current URL's scheme and
		// host.
		final URL next = new URL(urlParsed,
				location); // Deal with relative
		// URLs
		return next.toExternalForm();
	}

	/**
	 * Order matters here: headers are logged, then the size limit and the response handlers may
	 * reject the response before status and content type are checked. A rejection records the
	 * error and returns null, and the connection stays open until closeConnection or the next load
	 * disconnects it.
	 */
	private final InputStream handleResponse(final HttpURLConnection connection, final int responseCode, final boolean skipGzipDecode)
			throws IOException {
		logResponseHeaders(connection);
		try {
			checkContentLength(connection);
			notifyResponseHandlers(connection, responseCode);
		} catch (final Exception e) {
			DebugLog.error(this, e, false);
			errorOccurred = true;
			setErrorFromThrowable(e);
			return null;
		}

		final InputStream stream;
		// For example, 404 and 500 are rejected with a status message from HexParser, while 200
		// and 304 go on to the content-type check.
		if (isResponseCodeOk(responseCode)) {

			final String contentType = connection.getContentType();
			if (DebugLog.enabled) {
				DebugLog.log(this, "Response-Content-Type: " + contentType);
			}

			if (isContentTypeValid(contentType)) {
				stream = openResponseStream(connection, skipGzipDecode);
			} else {
				stream = null;
				errorOccurred = true;
				setErrorMessage("Invalid Content-Type: " + contentType);
			}
		} else {
			stream = null;
			errorOccurred = true;
			setErrorMessage(HexParser.responseCodeMessage(responseCode));
			if (DebugLog.enabled) {
				DebugLog.warn(this, "Invalid Response-Code: " + responseCode);
			}
		}

		// Return the loaded stream
		return stream;
	}

	private static final int readResponseCode(
			final HttpURLConnection connection) throws IOException {
		final int responseCode = connection.getResponseCode();
		if (DebugLog.enabled) {
			DebugLog.log(connection, "Response-Code: " + responseCode);
		}
		return responseCode;
	}

	/**
	 * With skipGzipDecode set, the compressed bytes are returned unchanged while isGzipResponse
	 * still reports true, leaving decoding to the caller.
	 */
	private final InputStream openResponseStream(final URLConnection connection, final boolean skipGzipDecode)
			throws IOException {
		final InputStream stream = connection.getInputStream();
		final String contentEncoding = connection
				.getHeaderField("Content-Encoding");

		final boolean gzipReceived = contentEncoding != null
				&& StringUtils.contains(contentEncoding, "gzip");

		setGzipResponse(gzipReceived);
		InputStream resultStream;
		if (gzipReceived && !skipGzipDecode) {
			if (DebugLog.enabled) {
				DebugLog.log(connection, "Response in GZIP");
			}

			resultStream = new GZIPInputStream(stream);
		} else {
			resultStream = stream;
		}
		return resultStream;
	}
	/**
	 * Returns 0 when caching is unavailable or no size was stored.
	 */
	private final long getSavedContentSize() {
		final long size;
		final String key = getContentSizeKey();
		if (key != null) {
			final ActivityHost cache = getCacheStore();
			size = cache.getLong(key, 0);
		} else {
			size = 0;
		}
		return size;
	}

	/**
	 * Serves cached text only when the ready flag is true and the stored text is non-empty. The
	 * text is encoded as UTF-8 bytes, and contentLength is restored from the saved size.
	 */
	private final InputStream loadFromCache() {
		InputStream stream = null;
		if (canUseCache() && hasCachedContent()) {
			final String saveKey = getSaveKey();
			final String toLoad = saveKey == null ? "" : getCacheStore().getString(saveKey, "");
			if (StringUtils.isNotEmpty(toLoad)) {
				final byte[] bytes = StringUtils.toBytes(toLoad, "UTF-8");
				if (bytes != null) {
					contentLength = getSavedContentSize();
					stream = new ByteArrayInputStream(bytes);
				}
			}
		}
		return stream;
	}
	private static final boolean isRedirectCode(final int responseCode) {
		return responseCode == HttpURLConnection.HTTP_MOVED_PERM || responseCode == HttpURLConnection.HTTP_MOVED_TEMP
				|| responseCode == HttpURLConnection.HTTP_SEE_OTHER
				|| responseCode == HttpURLConnection.HTTP_MULT_CHOICE
				|| responseCode == 307/* 307 temporary redirect */
				|| responseCode == 308/* 308 permanent redirect */;
	}
	/**
	 * Walks the request headers only when debug logging is on.
	 */
	private final void logRequestHeaders(final URLConnection connection) {
		if (DebugLog.enabled) {
			final Map<String, List<String>> mapping = connection.getRequestProperties();
			if (mapping != null) {
				String key;
				List<String> values;
				for (final Map.Entry<String, List<String>> entry : mapping.entrySet()) {
					key = entry.getKey();
					values = entry.getValue();
					DebugLog.debug(this, "Request: " + key + ":"
							+ StringUtils.join((Collection) values, ", ", true));
				}
			}
		}
	}

	private static final void logResponseHeaders(final URLConnection connection) {
		if (DebugLog.enabled) {
			final Map<String, List<String>> mapping = connection
					.getHeaderFields();
			if (mapping != null) {
				String key;
				List<String> values;
				for (final Map.Entry<String, List<String>> entry : mapping
						.entrySet()) {
					key = entry.getKey();
					values = entry.getValue();
					DebugLog.debug(connection, "Response: " + key + ":"
							+ StringUtils.join((Collection) values, ", ", true));
				}
			}
		}
	}

	/**
	 * Runs after fetchStream ends without a stream. Handlers are skipped once the loader is
	 * interrupted, and an exception from one handler is logged while the remaining handlers are
	 * not called.
	 */
	protected void onConnectionFailed() {
		// falls die Verbindung fehlgeschlagen ist
		if (DebugLog.enabled) {
			DebugLog.warn(this, "establish connection failed");
		}
		final List<FailureHandler> checkers = failureHandlers;
		if (checkers != null && !isInterrupted()) {
			try {
				final ResourceContext helper = getHelper();
				for (final FailureHandler checker : checkers) {
					checker.handle(this, helper);
				}
			} catch (final Exception e) {
				DebugLog.error(this, e, true);
			}
		}
	}

	/**
	 * Attaches the thread that interrupt and isInterrupted should track, and passing this loader
	 * itself is ignored. Synchronized so that concurrent calls create the reference only once.
	 */
	final void setThread(final Thread newThread) {
		if (newThread != this) {
			synchronized (this) {
				final AtomicReference<Thread> tmp = threadRef;
				if (tmp == null) {
					threadRef = new AtomicReference<>(newThread);
				} else {
					tmp.set(newThread);
				}
			}
		}
	}

	public final AbstractUrlLoader<IdentifierType> setGzipRequest(final boolean gzipRequest) {
		this.gzipRequest = gzipRequest;
		return this;
	}

	/**
	 * Sets the message to display when an error has occurred.
	 *
	 * @param errorInfo Information about the error, or {@code null} if no error has occurred
	 */
	protected final void setErrorInfo(CompositeText errorInfo) {
		this.error = errorInfo;
	}

	/**
	 * Builds the default resource text, or "Error" when the id is 0, followed by the detail in
	 * parentheses. For example, the message "Invalid Content-Type: text/html" adds " (Invalid
	 * Content-Type: text/html)", and a null message leaves the bare prefix.
	 */
	protected final void setErrorMessage(final String message) {
		if (DebugLog.enabled) {
			DebugLog.log(this, message);
		}
		final CompositeText errorInfo = new CompositeText();

		final int resId = defaultErrorResId;
		if (resId != 0) {
			errorInfo.appendResId(resId);
		} else {
			errorInfo.appendString("Error");
		}

		if (message != null) {
			errorInfo.appendString(" (" + message + ")");
		}

		setErrorInfo(errorInfo);
	}

	/**
	 * Uses the exception's localized message as the detail; a null throwable or a null message
	 * gives the bare prefix.
	 */
	protected final void setErrorFromThrowable(final Throwable throwable) {
		setErrorMessage(throwable == null ? null : throwable.getLocalizedMessage());
	}

	/**
	 * Constructs a new {@code AbstractUrlLoader} for the given context.
	 *
	 * @param context an Activity or Application context
	 * @param autoRegister {@code true} to register this instance automatically when Error listeners are set
	 */
	protected AbstractUrlLoader(final Context context, final boolean autoRegister) {
		this.context = context;
		this.autoRegister = autoRegister;
		// Only the context is registered here; setErrorListener registers the listener later under
		// the same flag.
		if (autoRegister) {
			registerWith(context);
		}
	}

	/**
	 * A success clears any error text. A failure keeps a more specific error already recorded and
	 * adds a generic one only if none exists.
	 */
	final void onStreamResult(final Object result) {
		if (result == null) {
			ensureErrorSet();
		} else {
			resetErrorInfo();
		}
	}

	/**
	 * A no-op when autoRegister is false.
	 */
	protected final void registerWith(final Object listener) {
		if (autoRegister) {
			ThreadListenerRegistry.register(this, listener);
		}
	}

	public final AbstractUrlLoader<IdentifierType> setPostBody(final PostBody postBody) {
		this.requestBody = postBody;
		return this;
	}

	/**
	 * Adds a FailureHandler instance to be notified when this AbstractUrlLoader has failed to
	 * establish a connection.
	 *
	 * @param handler a FailureHandler instance
	 * @return this
	 */
	public final AbstractUrlLoader<IdentifierType> addFailureHandler(final FailureHandler handler) {
		// Handlers accumulate, so adding the same handler twice makes it run twice.
		List<FailureHandler> handlers = this.failureHandlers;
		if (handlers == null) {
			this.failureHandlers = handlers = new ArrayList<>(1);
		}
		handlers.add(handler);
		return this;
	}
	public final AbstractUrlLoader<IdentifierType> setDefaultErrorResId(final int errorResId) {
		this.defaultErrorResId = errorResId;
		return this;
	}

	/**
	 * applyConfig also adds through here, so applying a ready config repeatedly adds its modifier
	 * again each time.
	 */
	public final AbstractUrlLoader<IdentifierType> addRequestModifier(final RequestModifier modifier) {
		List<RequestModifier> modifiers = this.requestModifiers;
		if (modifiers == null) {
			this.requestModifiers = modifiers = new ArrayList<>(1);
		}
		modifiers.add(modifier);
		return this;
	}

	/**
	 *
	 * @param identifier the IdentifierType object to set
	 * @return this
	 */
	public final AbstractUrlLoader<IdentifierType> setIdentifier(final IdentifierType identifier) {
		this.identifier = identifier;
		return this;
	}

	/**
	 * Adds a ResponseHandler to handle the http response header data.
	 *
	 * @param handler a ResponseHandler instance
	 * @return this
	 */
	public final AbstractUrlLoader<IdentifierType> addResponseHandler(final ResponseHandler handler) {
		List<ResponseHandler> handlers = this.responseHandlers;
		if (handlers == null) {
			handlers = new ArrayList<>(1);
			this.responseHandlers = handlers;
		}
		handlers.add(handler);
		return this;
	}

	/**
	 * Sets a listener to report errors that occur during loading.
	 *
	 * @param errorListener a LoadErrorListener instance
	 * @return this
	 * @see app.download.LoadErrorListener
	 */
	public final AbstractUrlLoader<IdentifierType> setErrorListener(
			LoadErrorListener<IdentifierType> errorListener) {
		// The field is read by notifyError and hasErrorListener, which both synchronize on this
		// loader.
		this.errorListener = errorListener;
		if (autoRegister) {
			registerWith(errorListener);
		}
		return this;
	}
	public final AbstractUrlLoader<IdentifierType> setMaxContentSize(final long maxContentSize) {
		// Compared with the declared response length in checkContentLength on the next fetch.
		this.maxContentSize = maxContentSize;
		return this;
	}
	/**
	 * Notifies ResponseHandler instances.
	 *
	 * @param connection the source of response data
	 * @param responseCode the HTTP Response-Code
	 */
	protected void notifyResponseHandlers(final HttpURLConnection connection, final int responseCode) {
		// Skipped once interrupted. Exceptions thrown by a handler are not caught here;
		// handleResponse catches them and fails the response with that error.
		final List<ResponseHandler> handlers = responseHandlers;
		if (handlers != null && !isInterrupted()) {
			final ResourceContext helper = getHelper();
			for (ResponseHandler handler : handlers) {
				handler.handle(helper, connection, responseCode);
			}
		}
	}
	/**
	 * Synchronized with hasErrorListener and cancelLoad. An exception thrown by the listener is
	 * logged and swallowed, so it never reaches the caller.
	 */
	protected final synchronized void notifyError(final Exception e, final String url) {
		try {
			if (DebugLog.enabled) {
				DebugLog.warn(this, e);
			}

			final LoadErrorListener<IdentifierType> errorListener = this.errorListener;
			if (errorListener != null) {
				errorListener.onError(this, e, url);
			}
		} catch (final Exception e2) {
			if (DebugLog.enabled) {
				DebugLog.warn(this, e2);
			}
		}
	}

	protected final InputStream loadStream() {
		return fetchStream(false);
	}

	/**
	 * Without a URL or permission it fails at once, and a cache hit returns immediately. Otherwise
	 * the network is tried, and when caching is possible the whole response is read into a String,
	 * stored, and returned as a fresh stream from the cache. A null result runs the failure
	 * handlers.
	 */
	protected final InputStream fetchStream(final boolean skipGzipDecode) {
		InputStream stream = null;
		if (this.url == null || !PermissionUtils.hasPermission(context)) {
			if (DebugLog.enabled) {
				DebugLog.warn(this, this.url == null ? "Couldn't load stream. Url is null" : "Couldn't load stream. Missing Permission");
			}
			urlModifier = null;
			requestBody = null;
			failed = true;
		} else if ((stream = loadFromCache()) != null) {
			if (DebugLog.enabled) {
				DebugLog.debug(this, "Found Content in saved Tag: " + getSaveKey());
			}
			urlModifier = null;
			requestBody = null;
			failed = false;
			resetErrorInfo();
		} else {
			try {
				applyUrlModifier();
				stream = loadUrl(this.url, 0, skipGzipDecode);
			} catch (final Exception e) {
				errorOccurred = true;
				urlModifier = null;
				requestBody = null;
				setErrorFromThrowable(e);
				DebugLog.warn(this, e);
				stream = null;
			}

			// Computed before the cache round trip below.
			failed = stream == null;

			// save if canUseCache returns true
			if (canUseCache()) {
				if (stream != null) {
					try {
						// Stream in String konvertieren, anschließend mit
						// Cache in App speichern
						saveToCache(IoUtils.readText(stream), contentLength);
					} catch (final OutOfMemoryError e) {
						if (DebugLog.enabled) {
							DebugLog.warn(this, e.getMessage());
						}
						IoUtils.closeQuietly(stream);
					}
					// Content muss neu aus dem Cache gelesen werden
					stream = loadFromCache();
				} else {
					// Marks the cache as not ready after a network load that produced no stream.
					saveToCache(null, 0);
				}
			}
		}
		onStreamResult(stream);
		if (stream == null) {
			onConnectionFailed();
		}
		return stream;
	}

	/**
	 * Sets a Network for use when requesting data from a server.
	 *
	 * @param network a Network instance, or {@code null} to use the default
	 * @return this
	 */
	public final AbstractUrlLoader<IdentifierType> setNetwork(Network network) {
		this.network = network;
		return this;
	}

	protected final Document getDocument() {
		// A failed load passes a null stream on to XmlUtil.parse.
		final InputStream is = loadStream();
		return XmlUtil.parse(is);
	}

	protected final void setHelper(ResourceContext helper) {
		this.helper = helper;
	}

	protected final synchronized void cancelLoad() {
		// Set before interrupting. The method is synchronized with notifyError, so a cancellation
		// and an error report do not run at the same time.
		interruptRequested = true;
		interrupt();
	}

	public final AbstractUrlLoader<IdentifierType> setConnectTimeout(int timeoutMillis) {
		// For example, 0 or -5 keep the connection's default, and 15000 sets fifteen seconds.
		connectTimeout = timeoutMillis <= 0 ? null : Integer.valueOf(timeoutMillis);
		return this;
	}
	protected final Context getContext() {
		return this.context;
	}

	/**
	 * Applies settings from a configuration object to this AbstractUrlLoader.
	 * @param config the source of config settings
	 * @return this
	 */
	public final AbstractUrlLoader<IdentifierType> applyConfig(Payload config) {
		// Preview, details and settings are taken only when the config reports ready, and each one
		// replaces or adds only when non-null. The URL is set from the label whenever config is
		// non-null, even when the label is null.
		if (config != null) {
			if (config.isReady()) {
				final UrlModifier modifier = config.getPreview();
				if (modifier != null) {
					urlModifier = modifier;
				}
				final PostBody postBody = config.getDetails();
				if (postBody != null) {
					requestBody = postBody;
				}
				final RequestModifier requestModifier = config.getSettings();
				if (requestModifier != null) {
					addRequestModifier(requestModifier);
				}
			}

			setUrl(config.getLabel());
		}
		return this;
	}


	/**
	 * Sets the target URL to be loaded.
	 *
	 * @param url a String representing the target URL
	 * @return this
	 */
	public final AbstractUrlLoader<IdentifierType> setUrl(String url) {
		this.url = url;
		return this;
	}

	protected final void closeConnection() {
		if (connection != null) {
			try {
				if (DebugLog.enabled) {
					DebugLog.log(this, "connection closed");
				}
				connection.disconnect();
				connection = null;
			} catch (final Exception e) {
				DebugLog.warn(this, e);
			}
		}
	}

	/**
	 * Returns the response code returned from the target server after attempting to load the target URL.
	 *
	 * @return a response code
	 */
	public final int getResponseCode() {
		return responseCode;
	}

	/**
	 * Closes the connection first. Without an attached thread it interrupts through the
	 * superclass; with one it only clears the reference, which makes isInterrupted true, and then
	 * unregisters from ThreadListenerRegistry. Exceptions from these steps are logged and dropped.
	 */
	@Override
	public void interrupt() {
		if (DebugLog.enabled) {
			DebugLog.log(this, "interrupt()");
		}
		closeConnection();

		try {
			final AtomicReference<Thread> tmp;
			// Interrupt our own thread if not set to another thread
			if ((tmp = threadRef) == null) {
				super.interrupt();
			} else {
				tmp.set(null);
			}
			ThreadListenerRegistry.unregisterThread(this);
		} catch (final Exception e) {
			if (DebugLog.enabled) {
				DebugLog.warn(this, e);
			}
		}
	}

	/**
	 * With an attached thread, a cleared reference counts as interrupted, so interrupt() becomes
	 * visible even though the attached thread itself was not interrupted.
	 */
	@Override
	public boolean isInterrupted() {
		final AtomicReference<Thread> tmp;
		// Check our own thread if not set to another thread
		if ((tmp = threadRef) == null) {
			return super.isInterrupted();
		} else {
			final Thread thread = tmp.get();
			return thread == null || thread.isInterrupted();
		}
	}

	protected final long getContentLength() {
		return contentLength;
	}

	/**
	 * Created on first use and then reused for all modifiers, bodies and handlers.
	 */
	protected final ResourceContext getHelper() {
		if (helper == null) {
			helper = new ResourceContext(context);
		}
		return helper;
	}

	protected final synchronized boolean hasErrorListener() {
		return errorListener != null;
	}

	/**
	 * Does nothing when already interrupted, so interruptedByUser stays false if another interrupt
	 * came first.
	 */
	public final void interruptFromUser() {
		if (!isInterrupted()) {
			if (DebugLog.enabled) {
				DebugLog.log(this, "interruptFromUser()");
			}

			this.interruptedByUser = true;
			interrupt();
		}
	}

	/**
	 * Returns {@code true} if no stream could be loaded.
	 *
	 * @return {@code true} if loading did not succeed
	 */
	public final boolean isFailed() {
		return failed;
	}

	/**
	 * Evaluates the MIME type. It is called in {@link #handleResponse}.
	 * Override this to fail on unexpected content types and return {@code false}.
	 * The default implementation always returns {@code true}.
	 *
	 * @see #handleResponse
	 * @param contentType the MIME type
	 * @return {@code true} if the content type received is acceptable
	 */
	protected boolean isContentTypeValid(final String contentType) {
		return true;
	}

	/**
	 * Returns information about an error that occurred while loading, or {@code null} if no error
	 * has occurred.
	 *
	 * @return a CompositeText describing the error
	 */
	@Override
	public final CompositeText describe() {
		return error;
	}

	/**
	 * Returns {@code true} if an error has occurred while loading.
	 *
	 * @return {@code true} if loading failed
	 */
	public final boolean hasErrorOccurred() {
		return errorOccurred;
	}

	/**
	 * Indicates if ResponseCode is accepted/valid: every ResponseCode is
	 * allowed except the codes from 400 to 505.
	 *
	 * @return if response code is in the list of accepted codes
	 * @param responseCode the HTTP Response-Code
	 */
	protected boolean isResponseCodeOk(final int responseCode) {
		// For example, 200, 304 and 399 pass; 400, 404 and 505 fail; 506 and above pass again.
		return responseCode < 400 || responseCode > 505;
	}

	/**
	 * Returns {@code true} if a gzipped response is received.
	 *
	 * @return {@code true} if the gzip-encoding flag is set in the HTTP header
	 */
	protected final boolean isGzipResponse() {
		return gzipResponse;
	}
	/**
	 * True only when caching is possible and saveToCache last stored a ready flag of true.
	 */
	protected final boolean hasCachedContent() {
		final String readyKey = getReadyKey();
		return readyKey != null && getCacheStore().getBoolean(readyKey, false);
	}

	public final boolean isInterruptedByUser() {
		return interruptedByUser;
	}

	/**
	 * Interrupts the wrapped thread when notified.
	 */
	protected static final class ThreadInterrupter implements ThreadAttacher {
		private final Thread thread;

		ThreadInterrupter(final Thread thread) {
			this.thread = thread;
		}

		@Override
		public final void onThreadInterrupted(final Thread caller) {
			// The caller argument is not used; the wrapped thread is the one interrupted.
			thread.interrupt();
		}
	}
}
