package app.device.message;

import android.content.Context;

import app.contact.sync.XmlUtils;
import app.data.model.DebugLog;
import app.data.model.XmlUtil;

import org.w3c.dom.Document;
import org.w3c.dom.Node;

/**
 * Base class that contains upstream messages.
 * @param <Message> Concrete message type
 */
public abstract class MessageBase <Message extends MessageHeader> {
	// == properties =================================================================
	/** Message received with the device message */
	private final Message message;

	// == constructor ==================================================================
	/**
	 * Standard constructor. Here, the actual message items can be interpreted
	 *		based on the xml data.
	 * @param context Application context to use
	 * @param doc XML object
	 * @param crypted Whether this message has been encrypted.
	 */
	protected MessageBase(
			Context context, Document doc, boolean crypted) {
		// As a first step, if the message is encrypted, decrypt it.
		DebugLog.log(this, doc);
		// The encrypted form carries the real document as base64 text in dat/v. The cipher decodes
		// and decrypts it; the result is parsed and replaces doc before the message is read.
		if (crypted) {
			Node data = XmlUtil.getChild(XmlUtil.getRoot(doc), "dat");
			String cryptKey = XmlUtil.getString(data, "v");
			DebugLog.log(this, "Crypted value: " + cryptKey);
			String decryptedXml = XmlUtils.decryptWithContext(context, cryptKey);
			doc = XmlUtil.parse(decryptedXml);
			DebugLog.log(this, "Encrypted Document:");
			DebugLog.log(this, doc);
		}
		// The second step is to read in the message from the root.
		Node rootNode = XmlUtils.XmlRequestBuilder.fromDocument(doc).getNode();
		Node messageNode = XmlUtil.getChild(rootNode, "msg");
		// parseMessage runs from this constructor, before subclass fields are initialized, so
		// implementations must not depend on them.
		message = parseMessage(messageNode);
	}

	/**
	 * Constructor to use if another message can be reused.
	 * @param message Existing message to reuse.
	 */
	protected MessageBase(Message message) {
		this.message = message;
	}

	// == support ======================================================================
	/**
	 * Parse the message from the given node.
	 * @param node Node to parse from
	 * @return Resulting message object
	 */
	protected abstract Message parseMessage(Node node);

	/**
	 * @return Message read from the constructing configuration object.
	 */
	public final Message getMessage() {
		return message;
	}
}
