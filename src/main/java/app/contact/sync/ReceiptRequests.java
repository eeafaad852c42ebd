/*
 * Builds receipt requests that identify an item by page, article or colour label and load a
 * FlaggedItemRepository. Each factory fills one pair of fields. buildParams turns those fields
 * into an XML document through buildReceiptXml, encrypts it, and posts it as form field "p" to the
 * wifi cache configuration's REST API path resolved with index 1. The FlaggedItemTask returned by
 * createProcessor performs the load. The request is Parcelable, with its six strings written after
 * the base fields.
 */
package app.contact.sync;

import android.os.Parcel;
import android.os.Parcelable;

import app.config.AppConfig;
import app.contact.sync.ReportRequests.StoredRequest;
import app.contact.sync.model.UserAccount;
import app.core.Session;
import app.core.StringUtils;
import app.data.model.DebugLog;
import app.data.model.ParcelUtils;
import app.data.model.ResourceContext;
import app.data.model.XmlUtil;
import app.device.FlaggedItemRepository;
import app.device.config.DeviceConfig;
import app.download.form.FormBody;
import app.auth.scopedload.ScopedStreamLoader.ScopedStream;
import d.a.d.m.task.function.Processor.CloseableProcessor;
import app.ui.worker.Interruptible;

import org.w3c.dom.Document;
import org.w3c.dom.Node;

public final class ReceiptRequests {

	/**
	 * A section is added only when its group has text, so a request from one factory yields the
	 * user group plus just that one section; a blank group also drops its paired value. Values are
	 * cut to 256 characters, but groups are not. The finished document is logged when debugging is
	 * on, then serialized and encrypted with the shared cipher settings.
	 */
	private static final String buildReceiptXml(ResourceContext resourceContext, UserAccount userAccount, String pageGroup, String pageName, String articleGroup, String articleId, String barcodeGroup, String barcodeValue) {
		final XmlUtils.XmlRequestBuilder builder = XmlUtils.XmlRequestBuilder.forContext(resourceContext.getContext());
		Node root = builder.getNode();
		builder.addDeviceInfo(root, userAccount);
		if (StringUtils.hasText(pageGroup)) {
			Node child = builder.findNode(root, "prs");
			child = builder.findNode(child, "pr");
			builder.setString(child, "pg", pageGroup);
			builder.setString(child, "pn", truncate256(pageName));
		}
		if (StringUtils.hasText(articleGroup)) {
			Node child = builder.findNode(root, "ars");
			child = builder.findNode(child, "a");
			builder.setString(child, "ag", articleGroup);
			builder.setString(child, "ali", truncate256(articleId));
		}
		if (StringUtils.hasText(barcodeGroup)) {
			// The colour pair goes under "col"/"dcl" as "dclg", and it reuses the "ali" key that
			// the article section also uses.
			Node child = builder.findNode(root, "col");
			child = builder.findNode(child, "dcl");
			builder.setString(child, "dclg", barcodeGroup);
			builder.setString(child, "ali", truncate256(barcodeValue));
		}
		Document document = builder.getDocument();
		if (DebugLog.enabled) {
			DebugLog.log(ReceiptRequests.class, document);
		}
		return XmlUtils.encryptValue(resourceContext, XmlUtil.toXml(document, false));
	}

	/**
	 * Example: a 300-character name becomes its first 256 characters, while null and shorter
	 * strings come back unchanged.
	 */
	private static final String truncate256(String s) {
		if (s == null) {
			return null;
		}
		if (s.length() > 256) {
			s = s.substring(0, 256);
		}
		return s;
	}

	public final static class ReceiptRequest extends StoredRequest<FlaggedItemRepository> implements Parcelable {
		private String pageGroup;
		private String pageName;
		private String articleGroup;
		private String articleId;
		private String colorGroup;
		private String colorLabel;

		/**
		 * All six fields start null, so only what a factory sets reaches the XML.
		 */
		private ReceiptRequest(UserAccount userAccount) {
			super(userAccount);
			this.pageGroup = null;
			this.pageName = null;
			this.articleGroup = null;
			this.articleId = null;
			this.colorGroup = null;
			this.colorLabel = null;
		}

		/**
		 * The read order must match writeToParcel2: page group, page name, article group, article
		 * id, colour group, colour label.
		 */
		private ReceiptRequest(Parcel parcel) {
			super(parcel);
			this.pageGroup = ParcelUtils.readString(parcel);
			this.pageName = ParcelUtils.readString(parcel);
			this.articleGroup = ParcelUtils.readString(parcel);
			this.articleId = ParcelUtils.readString(parcel);
			this.colorGroup = ParcelUtils.readString(parcel);
			this.colorLabel = ParcelUtils.readString(parcel);
		}

		/**
		 * Starts from an empty request and sets only the page pair; the article and colour groups
		 * stay null and are skipped in the XML.
		 */
		public final static ReceiptRequest withPage(UserAccount userAccount, String pageGroup, String pageName) {
			ReceiptRequest request = new ReceiptRequest(userAccount);
			request.pageGroup = pageGroup;
			request.pageName = pageName;
			return request;
		}

		public final static ReceiptRequest withArticle(UserAccount userAccount, String articleGroup, String articleId) {
			ReceiptRequest request = new ReceiptRequest(userAccount);
			request.articleGroup = articleGroup;
			request.articleId = articleId;
			return request;
		}

		public final static ReceiptRequest withColor(UserAccount userAccount, String colorGroup, String colorLabel) {
			ReceiptRequest request = new ReceiptRequest(userAccount);
			request.colorGroup = colorGroup;
			request.colorLabel = colorLabel;
			return request;
		}

		private final String buildXml(ResourceContext resourceContext) {
			return buildReceiptXml(resourceContext, this.options, this.pageGroup, this.pageName, this.articleGroup, this.articleId, this.colorGroup, this.colorLabel);
		}

		@Override
		public final int describeContents() {
			return 0;
		}

		@Override
		public final CloseableProcessor<Session, Object, FlaggedItemRepository> createProcessor(ResourceContext resourceContext) {
			// Hands this request, with a true flag, to a FlaggedItemTask whose output type matches
			// this request's StoredRequest type parameter.
			return new FlaggedItemRepository.FlaggedItemTask(resourceContext, this, true);
		}

		@Override
		protected final ScopedStream buildParams(Interruptible interruptible, ResourceContext resourceContext, DeviceConfig deviceConfig) {
			ScopedStream stream = new ScopedStream(resourceContext);
			FormBody params = new FormBody();
			params.add("p", buildXml(resourceContext));
			// The URL comes from AppConfig.wifiCacheFor on the resource context; the DeviceConfig
			// argument is not used here.
			stream.setUrl(AppConfig.wifiCacheFor(resourceContext).getRestApi().resolveSecondaryPath(1)).setPostBody(params);
			return stream;
		}

		@Override
		public final void writeToParcel(Parcel out, int flags) {
			writeToParcel2(out);
		}

		@Override
		public final void writeToParcel2(Parcel out) {
			super.writeToParcel2(out);
			ParcelUtils.writeString(out, this.pageGroup);
			ParcelUtils.writeString(out, this.pageName);
			ParcelUtils.writeString(out, this.articleGroup);
			ParcelUtils.writeString(out, this.articleId);
			ParcelUtils.writeString(out, this.colorGroup);
			ParcelUtils.writeString(out, this.colorLabel);
		}

		public static final Parcelable.Creator<ReceiptRequest> CREATOR = new Creator<ReceiptRequest>() {
			@Override
			public final ReceiptRequest createFromParcel(Parcel parcel) {
				return new ReceiptRequest(parcel);
			}

			@Override
			public final ReceiptRequest[] newArray(int i) {
				return new ReceiptRequest[i];
			}
		};
	}
}
