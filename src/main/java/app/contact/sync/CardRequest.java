/*
 * Posts a card query built from one set of PageTrackParams. The params render a query for the
 * resource context, XmlUtils encrypts it, and buildParams sends it as form field "p" to the REST
 * API path resolved with index 3. The user account comes from the params' session. When parceled,
 * the base fields are written before the card params, and the parcel constructor reads them back
 * in that same order.
 */
package app.contact.sync;

import android.os.Parcel;
import android.os.Parcelable;

import app.data.model.ResourceContext;
import app.device.config.DeviceConfig;
import app.download.form.FormBody;
import app.auth.scopedload.ScopedStreamLoader.ScopedStream;
import app.qr.model.PageTrackParams;
import app.ui.worker.Interruptible;

public final class CardRequest extends BaseRequest implements Parcelable {
	private final PageTrackParams cardInfo;

	public CardRequest(PageTrackParams cardInfo) {
		super(cardInfo.getSession());
		this.cardInfo = cardInfo;
	}

	private CardRequest(Parcel parcel) {
		super(parcel);
		// The params can only be read after super(parcel) has consumed the base fields, and they
		// are rebuilt with the options restored there.
		this.cardInfo = new PageTrackParams(parcel, super.getOptions());
	}

	/**
	 * Encryption uses the shared cipher settings in XmlUtils and the crypt params of the wifi
	 * cache configuration's REST API.
	 */
	private static final String buildCardXml(ResourceContext res, PageTrackParams cardInfo) {
		String xml = cardInfo.buildQueryFor(res);
		return XmlUtils.encryptValue(res, xml);
	}

	@Override
	public final int describeContents() {
		return 0;
	}

	@Override
	protected final ScopedStream buildParams(Interruptible interruptible, ResourceContext resourceContext, DeviceConfig deviceConfig) {
		ScopedStream joinedInfo = new ScopedStream(resourceContext);
		// Unlike some sibling requests, the URL here comes from the DeviceConfig passed in by the
		// caller.
		joinedInfo.setUrl(deviceConfig.getRestApi().resolveSecondaryPath(3)).setPostBody(new FormBody().add("p", buildCardXml(resourceContext, this.cardInfo)));
		return joinedInfo;
	}

	@Override
	public final void writeToParcel(Parcel out, int flags) {
		writeToParcel2(out);
	}

	@Override
	public final void writeToParcel2(Parcel dest) {
		super.writeToParcel2(dest);
		this.cardInfo.writeToParcel2(dest);
	}

	public static final Parcelable.Creator<CardRequest> CREATOR = new Creator<CardRequest>() {
		@Override
		public final CardRequest createFromParcel(Parcel parcel) {
			return new CardRequest(parcel);
		}

		@Override
		public final CardRequest[] newArray(int i) {
			return new CardRequest[i];
		}
	};
}
