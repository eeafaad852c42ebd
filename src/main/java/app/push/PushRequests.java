/*
 * Builds form POST downloads for push token registration but does not start them.
 * buildRegisterRequest fills a one-entry audience list and a subject. buildRequest then assembles
 * the form body and attaches the caller's listener for both outcomes.
 */
package app.push;

import app.core.StringUtils;
import app.data.model.ClassNames;
import app.data.model.DebugLog;
import app.data.model.EncodingWriter;
import app.data.model.ResourceContext;
import app.download.StringParsingDownload;
import app.download.UrlUtil;
import app.download.form.FormBody;
import app.download.hooks.handler.FailureHandler;
import app.download.hooks.handler.ResponseHandler;

import java.io.IOException;
import java.util.ArrayList;

final class PushRequests
{
	static final <Listener extends ResponseHandler & FailureHandler> StringParsingDownload.StringDownload buildRegisterRequest(ResourceContext context, TokenRegistrationRequest registrationRequest, String appContext, Integer ttl, Listener listener)
	{
		AudienceList audience = new AudienceList(1);
		audience.add("http://127.0.0.1:8084/Webservice/V1/RegisterPushToken");
		
		// The subject joins the two strings without a separator; for example, appContext "abc"
		// with type CLIENT_CREATE gives "abcCLIENT_CREATE".
		return buildRequest(context, appContext + registrationRequest.getType(), audience, ttl, listener);
	}

	
	
	
	private static final <Listener extends ResponseHandler & FailureHandler> StringParsingDownload.StringDownload buildRequest(ResourceContext context, String subject, AudienceList audience, Integer ttl, Listener listener)
	{
		StringParsingDownload.StringDownload request = new StringParsingDownload.StringDownload(context, StringUtils.defaultCharset);
	
		FormBody postBody = new FormBody(UrlUtil.SpaceEncoding.SPACE_AS_PLUS);
	
		postBody.add("subject", subject).addList("audience", audience);
	
		// A null ttl leaves the field out of the form instead of sending a default.
		if (ttl != null)
			postBody.addNumber("ttl", ttl);
	
		if (DebugLog.enabled)
			DebugLog.logRequest(request, postBody, context);
	
		// The same listener is added as both response and failure handler, which is why its type
		// must implement both interfaces.
		request.setPostBody(postBody)
				.addResponseHandler(listener)
				.addFailureHandler(listener)
				.setUrl("http://127.0.0.1:8084/Webservice/V1/GenerateToken");
	
		return request;
	}
	
	
	
	
	
	
	/**
	 * Returns the encoded class-name key of the context with a trailing '#'.
	 */
	static final String subjectKey(ResourceContext context)
	{
		return ClassNames.encode(context.getContext(), true, true, true, true) + "#";
	}
	
	
	
	
	private static final class AudienceList extends ArrayList<String> implements FormBody.ValueWriter
	{
		public AudienceList(int capacity)
		{
			super(capacity);
		}
	
	
	
		@Override
		public final void writeTo(ResourceContext context, EncodingWriter writer) throws IOException 
		{
			boolean first = true;
			// Entries are joined by commas with no trailing separator, and each is passed through
			// the encoder first; an empty list writes nothing.
			for (String s : this)
			{
				if (first)
					first = false;
				else
					writer.append(',');
		
				writer.append(UrlUtil.SpaceEncoding.SPACE_AS_PLUS.encode(s));
			}
		}
	}
}
