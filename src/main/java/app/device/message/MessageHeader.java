package app.device.message;

import android.os.Parcel;
import android.os.Parcelable;

import app.contact.sync.XmlUtils;
import app.data.model.ParcelUtils;

import org.w3c.dom.Node;

/**
 * Base class for message inside upstream messages.
 */
public abstract class MessageHeader implements Parcelable {
	// == properties ===================================================================
	/** Raw value encoded in the message */
	protected String value;
	/** Help text for message feedback UIs */
	protected final String helpText;
	/** Message type identifier for the message */
	protected final int messageTypeId;

	// == constructor ==================================================================
	/**
	 * Construct the message header from the given XML Node.
	 * @param from Node containing the required data.
	 */
	protected MessageHeader(Node from) {
		super();
		// Missing attributes give a null value, empty help text and type id 0.
		value = XmlUtils.getString(from, "v", null);
		helpText = XmlUtils.getString(from, "hl", "");
		messageTypeId = XmlUtils.getInt(from, "mtid", 0);
	}

	/**
	 * Parcelling constructor.
	 * @param in Parcel to read from
	 */
	protected MessageHeader(Parcel in) {
		// Read order must match writeToParcel: value, helpText, messageTypeId.
		value = ParcelUtils.readString(in);
		helpText = ParcelUtils.readString(in);
		messageTypeId = ParcelUtils.readInt(in);
	}

	// == parcelable implementation ====================================================
	/**
	 * {@inheritDoc}
	 */
	@Override
	public final int describeContents() {
		// No file descriptors are written, so no content flags are reported.
		return 0;
	}

	/**
	 * {@inheritDoc}
	 */
	@Override
	public final void writeToParcel(Parcel out, int flags) {
		ParcelUtils.writeString(out, value);
		ParcelUtils.writeString(out, helpText);
		ParcelUtils.writeInt(out, messageTypeId);
	}
}
