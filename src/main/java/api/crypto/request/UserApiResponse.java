/*
 * Extends the response envelope with a user in a "usr" element inside "api", plus an app id and
 * API key fixed at construction. The constructor defaults a blank format to "xml" and a blank
 * version to "1.0", and captures device info from the running device. It answers the base hooks
 * for "usr" itself and passes the rest on to readSubclassField, writeSubclassBody and
 * onClearSubclass.
 */
package api.crypto.request;

import android.content.Context;

import app.core.StringUtils;
import app.data.model.ResourceContext;
import app.data.model.XmlNodeWriter;
import app.data.model.XmlReaderFactory;
import app.data.model.XmlUtil;

import org.w3c.dom.Document;
import org.w3c.dom.Node;

public abstract class UserApiResponse
extends ApiResponse {
    private final String apiKey;
    private final String appId;
    private UserInfo user;

    protected UserApiResponse(Context context, String format, String apiVersion, String appId, String apiKey, String product) {
        this.appId = appId;
        this.apiKey = apiKey;
        this.format = !StringUtils.hasText(format) ? "xml" : format;
        this.apiVersion = !StringUtils.hasText(apiVersion) ? "1.0" : apiVersion;
        this.deviceInfo = new DeviceInfo(context, product);
        this.user = new UserInfo();
    }

    final String getAppId() {
        return this.appId;
    }

    final String getApiKey() {
        return this.apiKey;
    }

    protected abstract String getType();

    protected abstract void onClearSubclass();

    protected abstract boolean readSubclassField(XmlReaderFactory xmlReaderFactory);

    @Override
    protected void onParseBody(ResourceContext resourceContext, Node node) {
        // A fresh UserInfo replaces the old one even when "usr" is absent.
        this.user = new UserInfo();
        this.user.loadFromXml(XmlUtil.getChild(node, "usr"));
    }

    @Override
    protected final boolean readField(XmlReaderFactory xmlReaderFactory) {
        if (xmlReaderFactory.isNodeNamed("usr")) {
            // A user set to null through setUser is recreated before parsing.
            if (this.user == null) {
                this.user = new UserInfo();
            }
            xmlReaderFactory.parse(this.user);
            return true;
        }
        return this.readSubclassField(xmlReaderFactory);
    }

    @Override
    protected final void resetSubclass() {
        // The user is cleared in place rather than replaced, so references handed out by getUser
        // keep pointing at it.
        if (this.user != null) {
            this.user.clear();
        }
        this.onClearSubclass();
    }

    @Override
    protected final void writeBody(Document document, Node node) {
        XmlNodeWriter.writeChild(document, node, "usr", this.user);
        this.writeSubclassBody(document, node);
    }

    protected abstract void writeSubclassBody(Document document, Node node);

    public final UserInfo getUser() {
        if (this.user == null) {
            this.user = new UserInfo();
        }
        return this.user;
    }

    public final void setUser(UserInfo userInfo) {
        this.user = userInfo;
    }
}
