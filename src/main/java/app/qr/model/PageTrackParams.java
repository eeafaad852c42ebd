/*
 * Carries tracking parameters for a scanned code and turns them into a URL query string.
 * writeToParcel2 writes the same five fields that the Parcel constructor reads, in the same order,
 * so the two must change together. The session account is never parcelled and has to be passed in
 * again.
 */
package app.qr.model;

import android.content.Context;
import android.os.Parcel;

import app.contact.sync.model.UserAccount;
import app.core.StringUtils;
import app.data.model.ClassNames;
import app.data.model.ParcelUtils;
import app.data.model.ResourceContext;
import app.device.model.DrufiMode;
import app.download.UrlUtil;
import app.model.ParcelWritable;

public final class PageTrackParams implements ParcelWritable {
	private final String code;
	private final DrufiMode product;
	private final String source;
	private final String agent;
	private final String pageGroup;
	private final UserAccount session;

	/**
	 * When no product enum value is read, the product falls back to daUnknown.
	 */
	public PageTrackParams(Parcel src, UserAccount session) {
		code = ParcelUtils.readString(src);
		source = ParcelUtils.readString(src);
		agent = ParcelUtils.readString(src);
		pageGroup = ParcelUtils.readString(src);
		product = ParcelUtils.readEnumOrDefault(src, DrufiMode.daUnknown);
		this.session = session;
	}

	/**
	 * Parameters map by position: pageGroup fills source, pathGroup fills agent and paramName
	 * fills the pageGroup field.
	 */
	public PageTrackParams(String code, DrufiMode product, String pageGroup, String pathGroup, String paramName, UserAccount session) {
		this.code = code;
		this.product = product;
		source = pageGroup;
		agent = pathGroup;
		this.pageGroup = paramName;
		this.session = session;
	}

	public final String buildQuery(Context context) {
		// Every capital letter O in the normalized code becomes the digit 0.
		String cleanCode = StringUtils.replace(StringUtils.normalize(code), "O", "0");
		// A null product is sent as aid=0.
		int productId = product == null ? 0 : product.getCode();
		String sessionId = ClassNames.getSessionId(context);
		// session must be non-null here, or this call throws.
		String userGroup = session.getUserToken();
		// Parameter order is cn, aid, da (source), pg, ag (agent), ug, si, joined with &.
		return StringUtils.join("&", UrlUtil.formatParam("cn", cleanCode), UrlUtil.formatParam("aid", "" + productId), UrlUtil.formatParam("da", source), UrlUtil.formatParam("pg", pageGroup), UrlUtil.formatParam("ag", agent), UrlUtil.formatParam("ug", userGroup), UrlUtil.formatParam("si", sessionId));
	}

	public final String buildQueryFor(ResourceContext context) {
		return buildQuery(context.getContext());
	}

	public final UserAccount getSession() {
		return session;
	}

	@Override
	public final void writeToParcel2(Parcel dest) {
		ParcelUtils.writeString(dest, code);
		ParcelUtils.writeString(dest, source);
		ParcelUtils.writeString(dest, agent);
		ParcelUtils.writeString(dest, pageGroup);
		ParcelUtils.writeEnum(dest, product);
	}
}
