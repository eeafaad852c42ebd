package api.crypto.request;

import android.content.Context;

import app.base.lib.common.net.callback.handler.ApiErrorHandler;
import app.data.model.DebugLog;
import app.data.model.ResourceContext;
import app.data.model.XmlUtil;
import app.data.model.crypto.cipher.CipherMode;
import app.data.model.crypto.cipher.KeySize;
import app.data.model.crypto.cipher.PaddingMode;
import app.download.ResultCallback;
import app.download.StoredFileLoader;
import app.hash.model.CipherBuilder;

import java.io.File;
import java.io.InputStream;

import org.w3c.dom.Document;
import org.w3c.dom.Node;

/**
 * Request of the API envelope run as a loader, and the cipher settings the envelope's values are
 * encrypted with: AES-256-CBC, PKCS7 padding, with IV, as Base64 text. The loader posts the
 * request's encrypted document to the request's URL, decrypts the answer's envelope into a new
 * response of the given class and tells the result callback, with itself as sender, whether the
 * answer reported success.
 */
public class ReaderConstants<Req extends UserApiResponse, Resp extends ApiResponse> extends StoredFileLoader<Req, Resp>
		implements ApiErrorHandler.Callback {
	static final CipherBuilder DEFAULT_FACTORY = new CipherBuilder().mode(CipherMode.cmCBC).keySize(KeySize.ks256)
			.padding(PaddingMode.pmPKCS7).useIv(true).useBase64(true);

	private final Class<Resp> responseClass;
	private Req request = null;
	private ResultCallback callback = null;
	private Resp result = null;

	public ReaderConstants(Context context, Class<Resp> responseClass) {
		super(context, false);
		this.responseClass = responseClass;
	}

	/**
	 * The request to send; its type is the URL it goes to.
	 */
	public final ReaderConstants<Req, Resp> setRequestData(Req request) {
		this.request = request;
		setIdentifier(request);
		setUrl(request.getType());
		setPostBody(new ApiErrorHandler(this, false));
		return this;
	}

	public final ReaderConstants<Req, Resp> setResultCallback(ResultCallback callback) {
		this.callback = callback;
		return this;
	}

	/**
	 * The message shown when the request fails without an answer.
	 */
	public final ReaderConstants<Req, Resp> setErrorMessageRes(int messageRes) {
		setDefaultErrorResId(messageRes);
		return this;
	}

	/**
	 * The parsed answer, null before it arrived or when it could not be read.
	 */
	public final Resp getResult() {
		return result;
	}

	/**
	 * The request's document with the children of its api element replaced by their encrypted
	 * text, as ApiCall sends it; null when the request has no api element.
	 */
	@Override
	public final Document encryptRequest(ResourceContext context) {
		final Req sent = this.request;
		final Document document = (sent == null) ? null : sent.buildDocument();
		final Node api = (document == null) ? null : XmlUtil.getChild(XmlUtil.getRoot(document), "api");
		if (api == null) {
			return null;
		}
		final StringBuilder content = new StringBuilder();
		for (Node child = api.getFirstChild(); child != null; child = api.getFirstChild()) {
			content.append(XmlUtil.toXml(child, false));
			if (!XmlUtil.removeNode(api, child)) {
				return null;
			}
		}
		XmlUtil.setText(api, ApiCipher.ENCRYPTOR.encrypt(content.toString(), sent.getAppId(), sent.getApiKey()));
		return document;
	}

	@Override
	protected final Resp loadFromNetwork() {
		final Document document = getDocument();
		return document == null ? null : parseAnswer(document);
	}

	@Override
	protected final Resp readFromStream(InputStream input) {
		final Document document = XmlUtil.parse(input);
		return document == null ? null : parseAnswer(document);
	}

	@Override
	protected final Resp saveAndReload(Resp answer, File storedFile) {
		return answer;
	}

	@Override
	protected final void onBodyLoaded(Resp answer) {
		this.result = answer;
		final ResultCallback target = this.callback;
		if (target != null) {
			target.onResult(this, answer != null && answer.isSuccess());
		}
	}

	/**
	 * Decrypts the answer's api element in place and reads the document into a new response.
	 */
	private final Resp parseAnswer(Document document) {
		final Req sent = this.request;
		if (sent == null) {
			return null;
		}
		final Node api = XmlUtil.getChild(XmlUtil.getRoot(document), "api");
		if (api != null) {
			final String encrypted = XmlUtil.getText(api, null);
			XmlUtil.setText(api, null);
			final String plain = ApiCipher.ENCRYPTOR.decrypt(encrypted, sent.getAppId(), sent.getApiKey());
			if (plain == null) {
				return null;
			}
			final Node fragment = XmlUtil.getRoot(XmlUtil.parse("<xml>" + plain + "</xml>"));
			Node next = fragment == null ? null : fragment.getFirstChild();
			while (next != null && XmlUtil.moveNode(document, api, next)) {
				next = fragment.getFirstChild();
			}
		}
		try {
			final Resp answer = responseClass.getDeclaredConstructor().newInstance();
			answer.parseXml(new ResourceContext(getContext()), document);
			return answer;
		} catch (ReflectiveOperationException e) {
			DebugLog.error(this, e);
			return null;
		}
	}
}
