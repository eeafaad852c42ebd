/*
 * Loads app-wide settings from two XML resources once and serves them from a static cache. The
 * first resource, handled by onNode, sets appId, apiAppName, the QR generation URL and two
 * optional extra lists; only when that parse succeeds is the second resource parsed into
 * AppConfig, which fills the crypt settings and three lists. The cache entry pairs the instance
 * with the success flag, so find and findFor return null after a failed parse while getInstance
 * still returns the instance. Role and URL checks combine each optional extra list with its
 * configured counterpart.
 */
package app.briterex.settings;

import android.annotation.SuppressLint;
import android.content.Context;

import app.core.StringUtils;
import app.data.model.CacheEntry;
import d.a.d.m.locale.DefaultValueList;
import app.data.model.ResourceContext;
import app.data.model.XmlResourceReader;
import app.res.ids.QrStringIds;
import api.crypto.request.UserInfo;

import java.util.List;

public final class AppSettings implements XmlResourceReader.ResourceFactory
{
	
	/**
	 * Set once by initCache and never reset in this class; a failed parse is cached as well, so
	 * later calls do not retry it.
	 */
	private static CacheEntry<AppSettings, Boolean> cache = null;
	
	/**
	 * Resource ids of the settings and URL resources, taken from QrStringIds.
	 */
	private final static int settingsKey;
	private final static int urlsKey;
	
	static
	{
		cache = null;
		settingsKey = QrStringIds.titleRes;
		urlsKey = QrStringIds.messageRes;
	}
	
	private final AppConfig            config                            = new AppConfig();
	@SuppressLint("Range")
	private       int                  appId                             = 0;
	@SuppressLint("Range")
	private       String               apiAppName                        = "";
	@SuppressLint("Range")
	private       String               generateQrUrl                     = "";
	/**
	 * Both stay null unless the settings resource contains the matching element, and are passed as
	 * they are to hasAnyRole and matchesAny.
	 */
	private       DefaultValueList     additionalAdministratorRoles      = null;
	private       DefaultValueList     additionalBriteRexDetectionUrlParts = null;
	
	
	
	
	private AppSettings()
	{
	}
	
	
	
	
	public static final boolean hasSettingsFor(ResourceContext.ContextHolder holder)
	{
		return findFor(holder) != null;
	}
	
	public static final AppSettings getInstance(ResourceContext.ContextHolder holder)
	{
		// Does not check the success flag, unlike find and findFor, so it can return settings
		// whose parse failed.
		return getCacheFor(holder).instance;
	}
	
	private static final CacheEntry<AppSettings, Boolean> getCache(Context context)
	{
		// A plain Context is wrapped in a new ResourceContext, while getCacheFor uses the holder's
		// thread-safe context; both lead to the same cached entry.
		return cache != null ? cache : initCache(new ResourceContext(context));
	}
	
	private static final CacheEntry<AppSettings, Boolean> getCacheFor(ResourceContext.ContextHolder contextProvider)
	{
		return cache != null ? cache : initCache(contextProvider.getThreadSafeContext());
	}
	
	// parses the settings once; the entry remembers whether parsing succeeded
	private static final CacheEntry<AppSettings, Boolean> initCache(ResourceContext context)
	{
		// Checked again here so an entry already built by either path is reused.
		if (cache == null)
		{
			final AppSettings settings = new AppSettings();
			// The URL resource is parsed only after a successful settings parse, so after a
			// failure the config lists stay empty and the crypt values keep their defaults.
			boolean           valid    = XmlResourceReader.parseResource(context, settingsKey, settings);
			if (valid)
				settings.loadSettings(context);
			cache = new CacheEntry<AppSettings, Boolean>(settings, valid);
		}
		return cache;
	}
	
	public static final AppSettings find(Context context)
	{
		final CacheEntry<AppSettings, Boolean> cr = getCache(context);
		return cr.success ? cr.instance : null;
	}
	
	public static final AppSettings findFor(ResourceContext.ContextHolder contextProvider)
	{
		final CacheEntry<AppSettings, Boolean> cr = getCacheFor(contextProvider);
		return cr.success ? cr.instance : null;
	}
	
	private final void loadSettings(ResourceContext context)
	{
		XmlResourceReader.parseResource(context, urlsKey, config);
	}
	
	
	
		
	public final String getApiAppName()
	{
		return apiAppName;
	}
	
	public final int getAppId()
	{
		return appId;
	}
	
	public final CryptConfig getCryptConfig()
	{
		return config.crypt;
	}
	
	public final List<String> getShowInWebViewDomainParts()
	{
		return config.showInWebViewDomainParts;
	}
	
	public final String getGenerateQrUrl()
	{
		return generateQrUrl;
	}
	
	public final boolean matchesAdminRoles(UserInfo user)
	{
		// True when the user holds any role from either list; the extra list is checked first.
		return user.hasAnyRole(additionalAdministratorRoles) || user.hasAnyRole(config.administratorRoles);
	}
	
	public final boolean matchesBriteRexDetectionUrl(String url)
	{
		// True when the url matches any part from the extra list or from the configured list.
		return StringUtils.matchesAny(url, additionalBriteRexDetectionUrlParts) || StringUtils.matchesAny(url, config.briteRexDetectionUrlParts);
	}

	
	
	
	@Override
	public final boolean onNode(XmlResourceReader reader, int nodeLevel)
	{
		// Recognized attributes are stored and reported as handled; any other attribute returns
		// false so the reader treats it as not consumed.
		if (reader.isAttributeAt(nodeLevel))
		{
			if (reader.isAttributeNamed("appId"))
				appId = reader.currentAttribute().getIntValue();
			else if (reader.isAttributeNamed("apiAppName"))
				apiAppName = reader.currentAttribute().toString();
			else if (reader.isAttributeNamed("urlGenerateQrCode"))
				generateQrUrl = reader.currentAttribute().toString();
			else
				return false;
			return true;
		}
		if (reader.isNodeStartAt(nodeLevel))
		{
			DefaultValueList listener;
			if (reader.isNodeNamed("additionalAdministratorRoles"))
				listener = additionalAdministratorRoles = new DefaultValueList();
			else if (reader.isNodeNamed("additionalBriteRexDetectionUrlParts"))
				listener = additionalBriteRexDetectionUrlParts = new DefaultValueList();
			else
				return false;
			reader.parseElements(listener);
			return true;
		}
		return false;
	}
	
	/**
	 * Filled from the URL resource; its lists are created up front, so getters that return them
	 * never get null from here.
	 */
	private final static class AppConfig implements XmlResourceReader.ResourceFactory
	{
		
		private final CryptConfig          crypt                         = new CryptConfig();
		private final DefaultValueList     administratorRoles            = new DefaultValueList();
		private final DefaultValueList     showInWebViewDomainParts      = new DefaultValueList();
		private final DefaultValueList     briteRexDetectionUrlParts      = new DefaultValueList();
		
		
		@Override
		public final boolean onNode(XmlResourceReader reader, int nodeLevel)
		{
			if (reader.isNodeStartAt(nodeLevel))
			{
				XmlResourceReader.ResourceFactory listener;
				if (reader.isNodeNamed("restApi"))
					listener = crypt;
				else if (reader.isNodeNamed("administratorRoles"))
					listener = administratorRoles;
				else if (reader.isNodeNamed("showInWebViewDomainParts"))
					listener = showInWebViewDomainParts;
				else if (reader.isNodeNamed("briteRexDetectionUrlParts"))
					listener = briteRexDetectionUrlParts;
				else
					return false;
				// The matched child node is parsed by the chosen sub-reader, which fills that
				// field in place.
				reader.parseElements(listener);
				return true;
			}
			return false;
		}
		
	}
	
	/**
	 * Filled from the attributes of the "restApi" node; each value keeps its default until the
	 * matching attribute is read.
	 */
	public final static class CryptConfig implements XmlResourceReader.ResourceFactory
	{
		
		private String cryptKey    = "";
		private String cryptVector = "";
		@SuppressLint("Range")
		private String rootUrl     = "";
		@SuppressLint("Range")
		private String addAccount  = "";
		
		
		CryptConfig()
		{
		}
		
		
		
		
		public final String getCryptKey()
		{
			return cryptKey;
		}
		
		public final String getCryptVector()
		{
			return cryptVector;
		}
		
		/**
		 * Joins the two parts with no separator; for example, root "r/" and addAccount "a" give
		 * "r/a".
		 */
		public final String getRootWithAccount()
		{
			return rootUrl + addAccount;
		}
		
		
		
		
		@Override
		public final boolean onNode(XmlResourceReader reader, int attrLevel)
		{
			// Only attributes at this level are read; unknown attributes and child nodes return
			// false.
			if (reader.isAttributeAt(attrLevel))
			{
				if (reader.isAttributeNamed("cryptKey"))
					cryptKey = reader.currentAttribute().toString();
				else if (reader.isAttributeNamed("cryptVector"))
					cryptVector = reader.currentAttribute().toString();
				else if (reader.isAttributeNamed("root"))
					rootUrl = reader.currentAttribute().toString();
				else if (reader.isAttributeNamed("addAccount"))
					addAccount = reader.currentAttribute().toString();
				else
					return false;
				return true;
			}
			return false;
		}
		
	}

	
}
