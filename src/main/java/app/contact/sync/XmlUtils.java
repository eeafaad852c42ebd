/*
 * Collects helpers for the app's XML exchange. It reads node values with URL decoding, and it
 * encrypts and decrypts field values using one shared cipher configuration and the REST API's
 * crypt params. It parses numbers, dates, durations and pressure strings out of response text, and
 * it builds request documents through XmlRequestBuilder. The cipher builder and the date formatter
 * are lazily created static singletons, and date parsing holds the class lock because
 * SimpleDateFormat keeps mutable state. Several request classes in this package build their XML
 * with forContext, and some of them pass it through encryptValue before posting.
 */
package app.contact.sync;

import android.content.Context;

import app.config.AppConfig;
import app.contact.sync.model.UserAccount;
import app.core.ArrayUtils;
import app.core.HexParser;
import app.core.StringUtils;
import app.data.model.DebugLog;
import app.data.model.ResourceContext;
import app.data.model.XmlUtil;
import app.device.config.DeviceConfig;
import app.data.model.crypto.cipher.CipherMode;
import app.data.model.crypto.cipher.CryptParams;
import app.data.model.crypto.cipher.KeySize;
import app.data.model.crypto.cipher.PaddingMode;
import app.hash.model.CipherBuilder;
import app.hash.model.XmlHashWriter;
import app.resources.ids.StringIds;

import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.List;
import java.util.Locale;
import java.util.TimeZone;

import org.w3c.dom.Document;
import org.w3c.dom.Node;

public final class XmlUtils {
	/**
	 * Built once on first use by defaultCipher and then reused by every encrypt and decrypt call.
	 */
	private static CipherBuilder cipherConfig;
	/**
	 * Created once by dateFormatter, and only used while parseDate holds the XmlUtils class lock.
	 */
	private static SimpleDateFormat dateFormat;

	/**
	 * Decodes the node's text the same way getString does: plus signs become spaces, then
	 * StringUtils.urlDecode runs.
	 */
	public static final String getNodeText(final Node n) {
		return decodeValue(XmlUtil.getText(n));
	}

	/**
	 * Unlike decryptValue, this method tolerates missing input or configuration: a null string or
	 * a missing connect-section config returns null before the cipher is reached.
	 */
	public static final String decryptWithContext(Context c, String s) {
		if (s == null) {
			return null;
		}
		CryptParams key = cipherKeyFor(c);
		if (key == null) {
			return null;
		}
		return key.decrypt(c, defaultCipher(), s);
	}

	/**
	 * Uses the crypt params of the wifi cache configuration's REST API with the shared cipher
	 * settings; decryptValue works from the same params and settings.
	 */
	public static final String encryptValue(ResourceContext resourceContext, String s) {
		return cipherKey(resourceContext).encrypt(resourceContext, defaultCipher(), s);
	}

	final static String decryptValue(ResourceContext resourceContext, String s) {
		return cipherKey(resourceContext).decrypt(resourceContext, defaultCipher(), s);
	}

	public static final double getDouble(final Node n, final String key, final double def) {
		return XmlUtil.getDouble(n, key, def);
	}

	public static final int getInt(final Node n, final String key, final int def) {
		return XmlUtil.getInt(n, key, def);
	}

	public static final String getString(final Node n, final String key, final String def) {
		return getStringDecoded(n, key, def, true);
	}

	/**
	 * The flag only decides whether URL decoding runs; plus signs are replaced with spaces either
	 * way.
	 */
	public static final String getStringDecoded(final Node n, final String xmlTag, final String def, final boolean decrypt) {
		return urlDecode(XmlUtil.getString(n, xmlTag, def), decrypt);
	}

	public static final boolean getBoolean(final Node n, final String key, final boolean def) {
		return XmlUtil.getBoolean(n, key, def);
	}

	public static final String getRawString(final Node n, final String key) {
		return XmlUtil.getString(n, key, null);
	}

	public static final Date getDate(Node node, String key) {
		return parseDate(XmlUtil.getString(node, key, null));
	}

	/**
	 * A non-null raw value is URL-decoded first and then decrypted with the wifi cache
	 * configuration's crypt params.
	 */
	public static final String getEncryptedString(ResourceContext resourceContext, Node node, String key, String def) {
		String s = XmlUtil.getString(node, key, def);
		if (s != null) {
			s = StringUtils.urlDecode(s);
		}
		return decryptValue(resourceContext, s);
	}

	public static final String getStringOrDefault(Node node, String key, String def) {
		return XmlUtil.getString(node, key, def);
	}

	/**
	 * The settings are 256-bit keys, CBC mode, zero padding, an IV and Base64 text. Encryption and
	 * decryption share this one instance, so any change here affects both directions.
	 */
	private static final CipherBuilder defaultCipher() {
		if (cipherConfig == null) {
			cipherConfig = (new CipherBuilder()).keySize(KeySize.ks256).mode(CipherMode.cmCBC).padding(PaddingMode.pmZeros).useIv(true).useBase64(true);
		}
		return cipherConfig;
	}

	/**
	 * Returns null for empty input, for a count of zero or less, or when there are no tokens.
	 * Otherwise the "VOL[L]" marker is removed, the rest is split on spaces, and tokens are parsed
	 * until count values are collected. An empty token is skipped when a token with text follows
	 * it; for example, the tokens "5", "", "7" yield 5 and 7. An empty token at the end, or one
	 * followed by another empty token, is still parsed.
	 */
	public static final List<Long> parseLongList(String value, int count) {
		if (!StringUtils.isEmpty(value) && count > 0) {
			String clean = StringUtils.trim(value);
			clean = StringUtils.replace(clean, "VOL[L]", "");
			String[] parts = StringUtils.split(clean, " ");
			if (ArrayUtils.isObjectArrayEmpty(parts)) {
				return null;
			}
			List<Long> out = new ArrayList<Long>(count);
			for (int i = 0; i < parts.length; ++i) {
				String c = parts[i];
				String next = ArrayUtils.getObjectOrNull(parts, i + 1);
				if (StringUtils.hasText(c) || !StringUtils.hasText(next)) {
					out.add(StringUtils.parseLong(c));
					if (out.size() == count) {
						break;
					}
				}
			}
			return out;
		} else {
			return null;
		}
	}

	/**
	 * Null stays null; otherwise the " [0,1bar]" text is passed to StringUtils.replaceAll and
	 * replaced with nothing.
	 */
	public static final String stripUnitSuffix(String value) {
		if (value == null) {
			return null;
		}
		value = StringUtils.replaceAll(value, " [0,1bar]", "");
		return value;
	}

	/**
	 * Returns null for zero or negative input. Seconds are the remainder after dividing by 60;
	 * minutes come from the part below a full hour, and hours from what remains. The seconds part
	 * is always written. The minutes part is put in front when minutes or hours are non-zero, and
	 * the hours part is put in front of that, so the text reads hours, minutes, seconds with
	 * localized unit names. Whenever hours are present, the minutes part appears even if it is
	 * zero.
	 */
	public static final String formatDuration(Context context, int totalSeconds) {
		if (totalSeconds <= 0) {
			return null;
		}
		StringBuilder builder = new StringBuilder();
		int seconds = totalSeconds % 60;
		int remaining = totalSeconds - seconds;
		int minutes = HexParser.divide(remaining % 3600, 60);
		remaining = remaining - minutes * 60;
		int hours = HexParser.divide(remaining, 3600);
		builder.append(seconds).append(" ").append(StringUtils.getResourceString(context, StringIds.secondsUnit));
		if (minutes > 0 || hours > 0) {
			builder.insert(0, minutes + " " + StringUtils.getResourceString(context, StringIds.minutesUnit) + ", ");
		}
		if (hours > 0) {
			builder.insert(0, hours + " " + StringUtils.getResourceString(context, StringIds.hoursUnit) + ", ");
		}
		return builder.toString();
	}

	/**
	 * Null gives 0. Otherwise the text is normalized, spaces and the "mbar" unit are removed, and
	 * what is left goes to StringUtils.parseInt, so a number split by spaces and followed by the
	 * unit is read as one integer.
	 */
	public static final int parseMbar(String value) {
		if (value == null) {
			return 0;
		}
		value = StringUtils.normalize(value);
		value = StringUtils.replaceText(value, " ", "");
		value = StringUtils.replaceText(value, "mbar", "");
		return StringUtils.parseInt(value);
	}

	public static final int yesNoLabelRes(boolean value) {
		return value ? StringIds.yesLabel : StringIds.noLabel;
	}

	private static final CryptParams cipherKey(ResourceContext resourceContext) {
		return AppConfig.wifiCacheFor(resourceContext).getRestApi().getCryptParams();
	}

	/**
	 * Returns null when no connect-section configuration exists, and decryptWithContext turns that
	 * into a null result.
	 */
	private static final CryptParams cipherKeyFor(Context c) {
		DeviceConfig config = AppConfig.connectSectionForOrNull(c);
		return config == null ? null : config.getRestApi().getCryptParams();
	}

	/**
	 * Null or empty input gives null. Text that does not match "dd.MM.yyyy HH:mm:ss" is logged as
	 * an error and also gives null. The lock is needed because the formatter is shared and
	 * SimpleDateFormat is not safe for concurrent use.
	 */
	public static final Date parseDate(String value) {
		if (StringUtils.isEmpty(value)) {
			return null;
		}
		try {
			synchronized (XmlUtils.class) {
				return dateFormatter().parse(value);
			}
		} catch (ParseException e) {
			DebugLog.error(XmlUtils.class, e, true);
			return null;
		}
	}

	public static final Date getDateFromNode(final Node node) {
		return parseDate(XmlUtil.getText(node));
	}

	private static final SimpleDateFormat dateFormatter() {
		if (dateFormat == null) {
			// The fixed English locale and UTC zone make parsing independent of the device's
			// language and time zone.
			dateFormat = new SimpleDateFormat("dd.MM.yyyy HH:mm:ss", Locale.ENGLISH);
			dateFormat.setTimeZone(TimeZone.getTimeZone("UTC"));
		}
		return dateFormat;
	}

	/**
	 * Null gives 0.0. Otherwise only the text before the first space is parsed, so "12.5 bar"
	 * passes just "12.5" to StringUtils.parseDouble.
	 */
	public static final double parseLeadingDouble(String value) {
		if (value == null) {
			return 0.0d;
		}
		String token = ArrayUtils.getStringOrNull(StringUtils.split(value, " "), 0);
		return StringUtils.parseDouble(token);
	}

	private static final String decodeValue(final String raw) {
		return urlDecode(raw, true);
	}

	/**
	 * Example: "a+b" with the flag false comes back as "a b". With the flag true,
	 * StringUtils.urlDecode also runs; no cipher is applied in either case.
	 */
	public static final String urlDecode(String value, boolean decrypt) {
		if (value == null) {
			return null;
		}
		value = StringUtils.replaceSequence(value, "+", " ");
		if (decrypt) {
			value = StringUtils.urlDecode(value);
		}
		return value;
	}

	/**
	 * Each key is passed through StringUtils.normalize once, when the class is loaded.
	 */
	public static final class RequestKeys {
		public final static String keyPw = StringUtils.normalize("getPW");
		public final static String keyPv = StringUtils.normalize("getPV");
		public final static String keyPr = StringUtils.normalize("getPR");
		public final static String keyPn = StringUtils.normalize("getPN");
		public final static String keyPa = StringUtils.normalize("getPA");
		public final static String keyPm = StringUtils.normalize("getPM");
		public final static String keyPf = StringUtils.normalize("getPF");
		public final static String keyPb = StringUtils.normalize("getPB");
		public final static String keyPt = StringUtils.normalize("getPT");
	}

	/**
	 * Extends XmlHashWriter with a fixed alphabet and fixed field names, and adds helpers for the
	 * request layout used in this package. One helper writes a "c" entry with a name under "n" and
	 * a value under "v"; another writes the user group under "us"/"ug" with the account token.
	 * forContext starts from a document loaded for the context, while fromDocument adopts an
	 * existing one.
	 */
	public static final class XmlRequestBuilder extends XmlHashWriter {
		private XmlRequestBuilder() {
			// The alphabet has a character for each of the 32 values of a 5-bit group, the key's among them.
			super("ABCDEFGHIJKLMNOPQRSTUVWXYZ_23456", "YOUR_HASH_KEY", "cs", "v");
		}

		public static final XmlRequestBuilder fromDocument(Document doc) {
			XmlRequestBuilder builder = new XmlRequestBuilder();
			builder.attachDocument(doc);
			return builder;
		}

		public static final XmlRequestBuilder forContext(Context c) {
			XmlRequestBuilder builder = new XmlRequestBuilder();
			builder.loadDocument(c, "sc", "si", "n");
			return builder;
		}

		/**
		 * The int becomes text through string concatenation; for example, 42 is written as "42".
		 */
		public final Node appendIntField(Node node, final String key, final int value) {
			return appendField(node, key, value + "");
		}

		public final Node appendField(Node node, final String key, final String value) {
			return appendFieldFlagged(node, key, value, false);
		}

		/**
		 * Writes into the "c" child that findNode returns under node, not into node itself, and
		 * returns that child. The name is recorded under "n", and the value is stored under "v"
		 * with the given flag.
		 */
		public final Node appendFieldFlagged(Node node, final String key, final String value, final boolean flag) {
			node = findNode(node, "c");
			setStringRecorded(node, "n", key, true, false);
			setStringValue(node, "v", value, flag);
			return node;
		}

		/**
		 * Only the account's user token is written, as "ug" inside the "us" child.
		 */
		public final void addDeviceInfo(final Node node, final UserAccount userAccount) {
			addUserGroup(node, userAccount.getUserToken());
		}

		public final void addUserGroup(final Node node, final String value) {
			setString(findNode(node, "us"), "ug", value);
		}
	}
}
