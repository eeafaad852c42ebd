/*
 * Posts an XML document captured from an ItemRepository at construction time. The constructor asks
 * the repository to build its post XML for the context and account, then keeps only the resulting
 * string. The request therefore no longer needs the repository and can be parceled with that one
 * string after the base fields. buildParams sends the string unencrypted as form field "xml" to
 * the REST API path resolved with index 9.
 */
package app.contact.sync;

import android.content.Context;
import android.os.Parcel;
import android.os.Parcelable;

import app.contact.sync.model.UserAccount;
import app.data.model.ParcelUtils;
import app.data.model.ResourceContext;
import app.data.model.XmlUtil;
import app.device.ItemRepository;
import app.device.config.DeviceConfig;
import app.download.form.FormBody;
import app.auth.scopedload.ScopedStreamLoader.ScopedStream;
import app.ui.worker.Interruptible;

public final class XmlPayloadRequest extends BaseRequest implements Parcelable {
	private final String xml;

	public XmlPayloadRequest(Context context, ItemRepository itemRepository, UserAccount userAccount) {
		super(userAccount);
		// The document is serialized immediately, so later changes to the repository do not alter
		// what this request sends.
		this.xml = XmlUtil.toXml(itemRepository.buildPostXml(context, userAccount), false);
	}

	private XmlPayloadRequest(Parcel parcel) {
		super(parcel);
		// Read after super(parcel) has consumed the base fields, matching the order in
		// writeToParcel2.
		this.xml = ParcelUtils.readString(parcel);
	}

	@Override
	public final int describeContents() {
		return 0;
	}

	@Override
	protected final ScopedStream buildParams(final Interruptible _interruptible, final ResourceContext _resourceContext, final DeviceConfig cacheEntry) {
		ScopedStream request = new ScopedStream(_resourceContext);
		request.setUrl(cacheEntry.getRestApi().resolveSecondaryPath(9)).setPostBody(new FormBody().add("xml", this.xml));
		return request;
	}

	@Override
	public final void writeToParcel(Parcel out, int flags) {
		writeToParcel2(out);
	}

	@Override
	public final void writeToParcel2(Parcel dest) {
		super.writeToParcel2(dest);
		ParcelUtils.writeString(dest, this.xml);
	}

	public static final Parcelable.Creator<XmlPayloadRequest> CREATOR = new Creator<XmlPayloadRequest>() {
		@Override
		public final XmlPayloadRequest createFromParcel(Parcel parcel) {
			return new XmlPayloadRequest(parcel);
		}

		@Override
		public final XmlPayloadRequest[] newArray(int i) {
			return new XmlPayloadRequest[i];
		}
	};
}
