package app.device.message;

import app.config.AppConfig;
import app.contact.sync.XmlUtils;
import app.core.StringUtils;
import app.data.model.DebugLog;
import app.data.model.ResourceContext;
import app.data.model.XmlUtil;
import app.download.UrlUtil;

import org.w3c.dom.Document;
import org.w3c.dom.Node;

/**
 * Base class for configuration messages that carry a serial number and
 * the page settings read from the connection settings.
 * @param <Message> Concrete message type
 */
public abstract class ConfigurationBase
		<Message extends MessageHeader> extends MessageBase<Message> {
	// == properties =================================================================
	/** Serial number read from the connection settings */
	protected final String serialNumber;
	/** Page settings for the detected page type. */
	protected final AppConfig.ConnectSection.ConnectSettings.PageBase page;

	// == constructor ==================================================================
	/**
	 * Standard constructor. Here, the actual message items can be interpreted
	 *		based on the xml data.
	 * @param context Resource context to use
	 * @param doc XML object
	 */
	protected ConfigurationBase(ResourceContext context, Document doc) {
		// The document itself is not decrypted; only the cn/v value below is read through
		// getEncryptedString.
		super(context.getContext(), doc, false); // not encrypted
		// First, read the encrypted connection settings.
		Node settingsSection = XmlUtil.getChild(XmlUtil.getRoot(doc), "cn");
		String settingsWeb = XmlUtils.getEncryptedString(context, settingsSection, "v", null);
		if (DebugLog.enabled) {
			DebugLog.log(this, settingsWeb);
		}
		// The decrypted value is a parameter string. sn gives the serial number and dkv the page
		// version used to pick the page settings.
		this.serialNumber = UrlUtil.extractParam(settingsWeb, "sn");
		// Look up the page for the version given in the settings.
		String pageTypeStr = UrlUtil.extractParam(settingsWeb, "dkv");
		// dkv is parsed as an integer before the page lookup.
		int pageTypeVersion = StringUtils.parseInt(pageTypeStr);
		AppConfig config = AppConfig.getAppConfig(context);
		this.page = config.getConnectSection().getSettings().getDeviceKindVersions().pageFor(pageTypeVersion);
	}
}
