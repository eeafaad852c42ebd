/*
 * Keeps one process-wide login session for surveys and adds an optional user code to it.
 * getInstance creates the session and loads its stored state on first use. The code is read and
 * written with the session under "uc" through loadExtra and writeExtra, and appendUserCode tags
 * request URLs with the encoded user id.
 */
package app.briterex.api;

import android.content.Context;

import api.crypto.request.LoginSession;
import app.core.StringUtils;
import app.data.model.ResourceContext;
import app.data.model.XmlUtil;
import app.download.UrlUtil;
import app.qr.page.QrPageBase;
import app.quiz.element.Survey;

import org.w3c.dom.Document;
import org.w3c.dom.Node;

public final class BriteRexLogin extends LoginSession<Survey>
{
	
	private static BriteRexLogin instance;
	
	static
	{
		instance = null;
	}
	
	private String userCode;
	
	
	
	
	private BriteRexLogin()
	{
		super("BriteRexApiLogin", Survey.class);
		this.userCode = null;
	}
	
	
	
	
	public static final BriteRexLogin getInstance(Context context)
	{
		if (instance == null)
		{
			instance = new BriteRexLogin();
			// Loading runs only when the instance is first created; later calls return the
			// existing instance as it is.
			instance.load(context);
		}
		return instance;
	}
	
	
	
	
	@Override
	protected final void onUserChanged(Survey oldUser)
	{
		// The code is cleared only when there was no previous user; switching from one user to
		// another keeps it.
		if (oldUser == null)
			userCode = null;
	}
	
	
	
	
	@Override
	protected final void loadExtra(Context context, Node rootNode)
	{
		userCode = XmlUtil.getString(rootNode, "uc");
	}
	
	@Override
	protected final void writeExtra(Document document, Node xmlNode)
	{
		XmlUtil.writeString(document, xmlNode, "uc", userCode);
	}
	
	
	
	
	public final boolean hasUserCode()
	{
		return StringUtils.isNotEmpty(userCode);
	}
	
	/**
	 * Returns this so that calls can be chained.
	 */
	public final BriteRexLogin withUserCode(String userCode)
	{
		this.userCode = userCode;
		return this;
	}
	
	// adds the encoded user id as parameter "u" while a user is logged in
	public final String appendUserCode(ResourceContext.ContextProvider contextProvider, String url)
	{
		// The parameter is joined with "&", so the given url is expected to carry a query already;
		// with an empty url, an invalid session or no logged-in user, the url comes back
		// unchanged.
		if (StringUtils.isNotEmpty(url) && isSessionValid(contextProvider) && isLoggedIn())
			url += "&" + UrlUtil.formatParam("u", QrPageBase.encrypt(contextProvider, getUser().getId()));
		return url;
	}
	
	public final String getUserCode()
	{
		return this.userCode;
	}
	
}
