/*
 * Describes a request for one device id that can be held back for a set time before it runs.
 * buildParams posts XML, unencrypted, as form field "xml" to the REST API path resolved with index
 * 0. That XML holds the account's user token and the device id under "prs"/"pr". onBeforeRun
 * sleeps for the configured delay, interruptibly, before the base preparation runs. ResultHolder
 * rebuilds this request straight from a parcel, so the field order in writeToParcel2 and in the
 * parcel constructor must stay aligned.
 */
package app.contact.sync;

import android.content.Context;
import android.os.Parcel;
import android.os.Parcelable;

import app.contact.sync.model.UserAccount;
import app.data.model.DebugLog;
import app.data.model.ParcelUtils;
import app.data.model.ResourceContext;
import app.data.model.XmlUtil;
import app.device.config.DeviceConfig;
import app.download.form.FormBody;
import app.auth.scopedload.ScopedStreamLoader.ScopedStream;
import app.ui.worker.Interruptible;
import app.ui.worker.Interruptible.InterruptibleHelper;

import org.w3c.dom.Node;

public final class DelayedRequest extends BaseRequest implements Parcelable {
	private final String deviceId;
	/**
	 * The field is not final so that setDelayMillis can change it after construction; it starts at
	 * 0, which means no wait.
	 */
	private long delayMillis;

	public DelayedRequest(String serialNumber, UserAccount userAccount) {
		super(userAccount);
		this.deviceId = serialNumber;
		this.delayMillis = 0;
	}

	DelayedRequest(Parcel parcel) {
		super(parcel);
		// Read after the base fields in the same order writeToParcel2 writes them: device id, then
		// delay.
		this.deviceId = ParcelUtils.readNullableString(parcel);
		this.delayMillis = ParcelUtils.readLong(parcel);
	}

	private final String buildXml(Context context) {
		XmlUtils.XmlRequestBuilder xmlHashWriter = XmlUtils.XmlRequestBuilder.forContext(context);
		Node root = xmlHashWriter.getNode();
		xmlHashWriter.addDeviceInfo(root, this.options);
		// The id is nested under "prs" then "pr" as "pg", after addDeviceInfo has written the user
		// group taken from this.options.
		xmlHashWriter.setStringValue(xmlHashWriter.findNode(xmlHashWriter.findNode(root, "prs"), "pr"), "pg", this.deviceId, true);
		return XmlUtil.toXml(xmlHashWriter.getDocument(), false);
	}

	@Override
	public final int describeContents() {
		return 0;
	}

	@Override
	protected final ScopedStream buildParams(Interruptible interruptible, ResourceContext resourceContext, DeviceConfig deviceConfig) {
		ScopedStream request = new ScopedStream(resourceContext);
		request.setUrl(deviceConfig.getRestApi().resolveSecondaryPath(0)).setPostBody(new FormBody().add("xml", buildXml(resourceContext.getContext())));
		return request;
	}

	@Override
	protected final void onBeforeRun(Interruptible interruptible) throws InterruptedException {
		// A delay of zero or less skips the wait and goes straight to the base preparation.
		if (delayMillis > 0) {
			boolean flag = DebugLog.enabled;
			if (flag) {
				DebugLog.log(this, "waiting for ms: " + this.delayMillis);
			}

			InterruptibleHelper.sleep(interruptible, this.delayMillis);
			if (flag) {
				DebugLog.log(this, "waiting finished");
			}

			// If the worker was interrupted during the sleep, this check stops the run before the
			// base preparation starts.
			InterruptibleHelper.checkInterrupted(interruptible);
		}

		super.onBeforeRun(interruptible);
	}

	@Override
	public final void writeToParcel(Parcel parcel, int flags) {
		writeToParcel2(parcel);
	}

	@Override
	public final void writeToParcel2(Parcel parcel) {
		super.writeToParcel2(parcel);
		ParcelUtils.writeStringValue(parcel, this.deviceId);
		ParcelUtils.writeLong(parcel, this.delayMillis);
	}

	/**
	 * Returns this so the delay can be chained onto construction; for example, new
	 * DelayedRequest(id, account).setDelayMillis(500) waits 500 ms before running.
	 */
	public final DelayedRequest setDelayMillis(long delayMillis) {
		this.delayMillis = delayMillis;
		return this;
	}

	public static final Parcelable.Creator<DelayedRequest> CREATOR = new Creator<DelayedRequest>() {
		@Override
		public final DelayedRequest createFromParcel(Parcel parcel) {
			return new DelayedRequest(parcel);
		}

		@Override
		public final DelayedRequest[] newArray(int i) {
			return new DelayedRequest[i];
		}
	};
}
