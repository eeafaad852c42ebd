/*
 * Loads the app's configuration from Android XML resources into one lazily built static AppConfig
 * and a tree of small parser objects. createInstance parses the root resource, whose onNode stores
 * a resource id for each section. Each static getter then parses its section on its first call and
 * caches the result on the shared instance; the ContextHolder and Context variants check that
 * cache before building a ResourceContext. Every nested type is a ResourceFactory whose onNode
 * returns true for the attributes and child elements it consumes and false for the rest, and many
 * call a superclass onNode first. Parcelable types write their fields in a fixed order, superclass
 * fields first, and their Parcel constructors or readFromParcel read them back in that same order.
 */
package app.config;

import android.annotation.SuppressLint;
import android.content.Context;
import android.os.Parcel;
import android.os.Parcelable;

import app.core.HexParser;
import app.core.StringUtils;
import app.core.Version;
import app.data.model.BitUtils;
import app.data.model.DebugLog;
import app.data.model.MutablePair;
import app.data.model.ObjectUtils;
import app.data.model.ParcelUtils;
import app.data.model.ResourceContext;
import app.data.model.XmlReader.ElementListener;
import app.data.model.XmlResourceReader;
import app.data.model.XmlResourceReader.ResourceFactory;
import app.model.ParcelWritable;
import app.device.config.CommandBatch;
import app.device.config.CommandPrefix;
import app.device.config.DeviceConfig;
import app.device.model.DrufiMode;
import app.print.layout.LogoSettings;
import app.res.XmlIds;

import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.atomic.AtomicReference;

/**
 * Acts as its own ResourceFactory: the root config resource is parsed straight into the instance,
 * and its onNode only reads resource-id attributes, leaving the sections themselves to be parsed
 * later on demand.
 */
public final class AppConfig implements ResourceFactory
{
    /**
     * The one resource this class parses on its own; every other section id except the connect one
     * is read from this resource's attributes in onNode.
     */
    private static final int configXmlRes = XmlIds.appConfig;
    /**
     * Created by createInstance on the first call of any getter and then reused by all of them;
     * nothing in this class sets it back to null.
     */
    private static AppConfig instance = null;

    /**
     * Each section below pairs a resource id, 0 until the root config's attribute of that name
     * sets it, with a cache field that stays null until that section's getter first parses it.
     */
    private int mainPageXmlRes = 0;
    private MenuConfig mainPage = null;
    private int menuXmlRes = 0;
    private ScreenConfig menu = null;
    private int subpageXmlRes = 0;
    private HeaderStyle subpage = null;
    private int websitePageXmlRes = 0;
    private WebPageConfig websitePage = null;
    private int connectXmlRes = 0;
    /**
     * When these three ids stay 0, their getters do not parse: getInvestigationSheets returns
     * null, createUnitType caches an empty UnitTypeConfig, and getQrCodeProducts caches a null
     * rule.
     */
    private int investigationSheetsXmlRes = 0;
    private int unitsXmlRes = 0;
    private int qrCodeProductsXmlRes = 0;
    
    /**
     * Parsed from the fixed ConnectSection.settingsXmlRes rather than from an id in the root
     * config, and needed before the device config can be built.
     */
    private ConnectSection connectSection;
    /**
     * The device config built by wifiCacheFor from connectXmlRes; getConfig reads its water
     * settings.
     */
    private DeviceConfig wifiCache;
    /**
     * Cache for getInvestigationSheets, left null while investigationSheetsXmlRes is 0.
     */
    private LogoSettings investigationCache;
    private UnitTypeConfig unitsConfig;
    /**
     * Wrapped so that not loaded (field null) differs from loaded without a configured resource
     * (reference holding null); without the wrapper a missing resource would be looked at again on
     * every call.
     */
    private AtomicReference<UrlRule> qrCodeProducts;

    /**
     * Shared entry for the ContextHolder variants below: it asks the holder for a thread-safe
     * context only when no instance exists yet, so those variants can read a cache field without
     * building anything.
     */
    private static AppConfig instanceOf(ResourceContext.ContextHolder context)
    {
        AppConfig config = instance;
        if (config == null)
            config = createInstance(context.getThreadSafeContext());
        
        return config;
    }

    /**
     * the instance with its device config loaded, so getConfig can be called on it.
     */
    public static final AppConfig getInstance(ResourceContext.ContextHolder context)
    {
        // Called for its side effect only: it leaves the device config, and through wifiCacheFor
        // also the connect section, cached on the instance that is then returned.
        connectSectionForHolder(context);
        return instance;
    }

    /**
     * the instance with its connect section loaded, so getConnectSection can be called on it.
     */
    public static final AppConfig getAppConfig(ResourceContext context)
    {
        // createConnectSection also creates the instance, so the field read next is set.
        createConnectSection(context);
        return instance;
    }

    /**
     * the water settings of the device config. Null until the device config is loaded, as by
     * getInstance.
     */
    public final DeviceConfig.WaterSettings getConfig()
    {
        // Null both before the device config is loaded and whenever DeviceConfig.getWiFlow itself
        // yields null.
        return wifiCache == null ? null : wifiCache.getWiFlow();
    }

    /**
     * null until the connect section is loaded, as by getAppConfig.
     */
    public final ConnectSection getConnectSection()
    {
        return connectSection;
    }

    /**
     * Parses mainPageXmlRes into a MenuConfig on the first call and returns the cached object
     * afterwards; every caller gets the same instance.
     */
    public static final MenuConfig getInvestigationCache(ResourceContext context)
    {
        AppConfig config = createInstance(context);
        if (config.mainPage == null)
        {
            MenuConfig mainPage = new MenuConfig();
            // The object is parsed into a local and stored only after parseResource returns, so if
            // parsing throws, mainPage stays null and the next call parses again instead of
            // returning a half-filled object.
            XmlResourceReader.parseResource(context, config.mainPageXmlRes, mainPage);
            config.mainPage = mainPage;
        }
        
        return config.mainPage;
    }

    /**
     * Same lazy pattern as getInvestigationCache, for the ScreenConfig named by menuXmlRes.
     */
    public static final ScreenConfig getMenu(ResourceContext context)
    {
        AppConfig config = createInstance(context);
        if (config.menu == null)
        {
            ScreenConfig menu = new ScreenConfig();
            XmlResourceReader.parseResource(context, config.menuXmlRes, menu);
            config.menu = menu;
        }

        return config.menu;
    }

    /**
     * Fast path for holders: when the rule was already loaded, its value, which may be null, is
     * returned without creating a ResourceContext; otherwise getQrCodeProducts loads it.
     */
    public static final UrlRule qrCodeProductsOf(ResourceContext.ContextHolder context)
    {
        AtomicReference<UrlRule> products = instanceOf(context).qrCodeProducts;
        return products == null
                ? getQrCodeProducts(context.getThreadSafeContext())
                : products.get();
    }

    /**
     * The AtomicReference is created in both branches below, so a config without a QR resource is
     * checked once and every later call returns the cached null.
     */
    public static final UrlRule getQrCodeProducts(ResourceContext context)
    {
        AppConfig config = createInstance(context);
        if (config.qrCodeProducts == null)
        {
            UrlRule rule = null;
            // 0 means the root config had no qrCodeProductsInfoXml attribute; the rule then stays
            // null.
            if (config.qrCodeProductsXmlRes != 0)
            {
                rule = new UrlRule();
                XmlResourceReader.parseResource(context, config.qrCodeProductsXmlRes, rule);
            }

            config.qrCodeProducts = new AtomicReference<UrlRule>(rule);
        }

        return config.qrCodeProducts.get();
    }

    /**
     * Accepts a null Context. It returns null when there is neither an instance nor a context, and
     * also when the rule is not loaded yet and there is no context or no resource to load.
     * Example: instance present, rule never loaded, context null gives null without touching
     * resources.
     */
    public static final UrlRule qrCodeProductsFor(Context context)
    {
        AppConfig config = instance;
        ResourceContext c = null;
        if (config == null)
        {
            if (context == null)
                return null;
            
            // Kept in c so that the load below reuses this ResourceContext instead of building a
            // second one.
            c = new ResourceContext(context);
            config = createInstance(c);
        }
        
        // A non-null reference means the load already ran, so its value is returned as it is, even
        // when it holds null.
        AtomicReference<UrlRule> rule = config.qrCodeProducts;
        return rule == null
                ? context == null || config.qrCodeProductsXmlRes == 0 ? null
                        : getQrCodeProducts(c == null ? new ResourceContext(context) : c)
                : rule.get();
    }

    /**
     * Returns the cached HeaderStyle when present; otherwise getHeaderStyle parses it through the
     * holder's thread-safe context.
     */
    public static final HeaderStyle headerStyleOf(ResourceContext.ContextHolder context)
    {
        HeaderStyle style = instanceOf(context).subpage;
        return style == null
                ? getHeaderStyle(context.getThreadSafeContext())
                : style;
    }

    /**
     * Parses subpageXmlRes into a HeaderStyle on the first call; later calls return the same
     * object.
     */
    public static final HeaderStyle getHeaderStyle(ResourceContext context)
    {
        AppConfig config = createInstance(context);
        if (config.subpage == null)
        {
            HeaderStyle header = new HeaderStyle();
            XmlResourceReader.parseResource(context, config.subpageXmlRes, header);
            config.subpage = header;
        }
        
        return config.subpage;
    }

    /**
     * Returns the cached UnitTypeConfig when present; otherwise createUnitType builds it.
     */
    public static final UnitTypeConfig unitTypeOf(ResourceContext.ContextHolder context)
    {
        UnitTypeConfig config = instanceOf(context).unitsConfig;
        return config == null
                ? createUnitType(context.getThreadSafeContext())
                : config;
    }

    /**
     * Never returns null: when unitsXmlRes is 0, an empty UnitTypeConfig is created and cached, so
     * callers need no null check.
     */
    public static final UnitTypeConfig createUnitType(ResourceContext context)
    {
        AppConfig config = createInstance(context);
        if (config.unitsConfig == null)
        {
            UnitTypeConfig unitType = new UnitTypeConfig();
            if (config.unitsXmlRes != 0)
                XmlResourceReader.parseResource(context, config.unitsXmlRes, unitType);
            
            config.unitsConfig = unitType;
        }
        
        return config.unitsConfig;
    }

    /**
     * Returns the cached connect section when present; otherwise createConnectSection parses it.
     */
    public static final ConnectSection connectSectionOf(ResourceContext.ContextHolder context)
    {
        ConnectSection section = instanceOf(context).connectSection;
        return section == null
                ? createConnectSection(context.getThreadSafeContext())
                : section;
    }

    /**
     * Parses the fixed connect resource into a new ConnectSection once and caches it; wifiCacheFor
     * calls this first because the device config takes the connect settings.
     */
    public static final ConnectSection createConnectSection(ResourceContext context)
    {
        AppConfig config = createInstance(context);
        if (config.connectSection == null)
        {
            ConnectSection connect = new ConnectSection();
            XmlResourceReader.parseResource(context, ConnectSection.settingsXmlRes, connect);
            config.connectSection = connect;
        }

        return config.connectSection;
    }

    /**
     * Despite the name, returns the cached section or parses it, creating the instance first if
     * needed; the ResourceContext built for the instance is reused for the section.
     */
    public static final ConnectSection connectSectionOrNull(Context context)
    {
        AppConfig config = instance;
        ResourceContext c = null;
        if (config == null)
        {
            c = new ResourceContext(context);
            config = createInstance(c);
        }

        return config.connectSection == null
                ? createConnectSection(c == null ? new ResourceContext(context) : c)
                : config.connectSection;
    }

    /**
     * With a null context nothing is loaded: the cached section is returned, or null when the
     * instance or the section does not exist yet.
     */
    public static final ConnectSection connectSectionOrNullFor(Context context)
    {
        return context != null
                ? connectSectionOrNull(context)
                : instance == null ? null : instance.connectSection;
    }

    /**
     * Same shape as connectSectionOrNull, for the device config: returns the cached DeviceConfig
     * or loads it with a ResourceContext built from context.
     */
    public static final DeviceConfig connectSectionFor(Context context)
    {
        AppConfig config = instance;
        ResourceContext c = null;
        if (config == null)
        {
            c = new ResourceContext(context);
            config = createInstance(c);
        }

        return config.wifiCache == null
                ? wifiCacheFor(c == null ? new ResourceContext(context) : c)
                : config.wifiCache;
    }

    /**
     * Holder variant: returns the cached device config or loads it through the holder's
     * thread-safe context; getInstance and MainPage.isDrufiPossible go through here.
     */
    public static final DeviceConfig connectSectionForHolder(ResourceContext.ContextHolder context)
    {
        DeviceConfig config = instanceOf(context).wifiCache;
        return config == null
                ? wifiCacheFor(context.getThreadSafeContext())
                : config;
    }

    /**
     * With a null context nothing is loaded: the cached device config is returned, or null when it
     * or the instance is missing.
     */
    public static final DeviceConfig connectSectionForOrNull(Context context)
    {
        return context != null
                ? connectSectionFor(context)
                : instance == null ? null : instance.wifiCache;
    }

    /**
     * Builds the device config on first use. The connect section is loaded before DeviceConfig is
     * constructed because its constructor receives the connect settings; only then is
     * connectXmlRes parsed into it.
     */
    public static final DeviceConfig wifiCacheFor(ResourceContext context)
    {
        AppConfig config = createInstance(context);
        if (config.wifiCache == null)
        {
            DeviceConfig cache = new DeviceConfig(createConnectSection(context).getSettings());
            XmlResourceReader.parseResource(context, config.connectXmlRes, cache);
            config.wifiCache = cache;
        }

        return config.wifiCache;
    }

    /**
     * Parses websitePageXmlRes into a WebPageConfig once and returns the cached object.
     */
    public static final WebPageConfig getWebsitePage(ResourceContext context)
    {
        AppConfig config = createInstance(context);
        if (config.websitePage == null)
        {
            WebPageConfig webPage = new WebPageConfig();
            XmlResourceReader.parseResource(context, config.websitePageXmlRes, webPage);
            config.websitePage = webPage;
        }

        return config.websitePage;
    }

    /**
     * Returns null whenever the root config names no investigation sheets resource; this check
     * comes before the cache, so a missing resource is never parsed.
     */
    public static final LogoSettings getInvestigationSheets(ResourceContext context)
    {
        AppConfig config = createInstance(context);
        if (config.investigationSheetsXmlRes == 0)
            return null;
        
        if (config.investigationCache == null)
        {
            LogoSettings sheets = new LogoSettings();
            XmlResourceReader.parseResource(context, config.investigationSheetsXmlRes, sheets);
            config.investigationCache = sheets;
        }
        
        return config.investigationCache;
    }

    /**
     * Parses the root config into a fresh AppConfig on the first call; instance is stored only
     * after parseResource returns, so a throwing parse leaves it null and the next call tries
     * again.
     */
    private static final AppConfig createInstance(ResourceContext context)
    {
        if (instance == null)
        {
            AppConfig config = new AppConfig();
            XmlResourceReader.parseResource(context, configXmlRes, config);
            instance = config;
        }

        return instance;
    }
    
    /**
     * Stores the resource id of each known section attribute; element nodes and unknown attributes
     * return false, so the reader can treat them as not consumed.
     */
    @Override
    public final boolean onNode(XmlResourceReader p, int type)
    {
        if (p.isAttributeAt(type))
        {
            // Each attribute is read as a resource id of one fixed resource type; a section whose
            // attribute is absent keeps the id 0.
            if (p.isAttributeNamed("mainpageXml"))
                mainPageXmlRes = p.currentAttribute().getResourceIdOfType(11);
            else if (p.isAttributeNamed("menuXml"))
                menuXmlRes = p.currentAttribute().getResourceIdOfType(11);
            else if (p.isAttributeNamed("subpageXml"))
                subpageXmlRes = p.currentAttribute().getResourceIdOfType(11);
            else if (p.isAttributeNamed("websitePageXml"))
                websitePageXmlRes = p.currentAttribute().getResourceIdOfType(11);
            else if (p.isAttributeNamed("connectXml"))
                connectXmlRes = p.currentAttribute().getResourceIdOfType(11);
            else if (p.isAttributeNamed("investigationSheetsXml"))
                investigationSheetsXmlRes = p.currentAttribute().getResourceIdOfType(11);
            else if (p.isAttributeNamed("unitsXml"))
                unitsXmlRes = p.currentAttribute().getResourceIdOfType(11);
            else if (p.isAttributeNamed("qrCodeProductsInfoXml"))
                qrCodeProductsXmlRes = p.currentAttribute().getResourceIdOfType(11);
            else
                return false;
            return true;
        }
        
        return false;
    }
    
    /**
     * Wraps the connect resource: only its "connect" element is handled, and everything inside
     * that element goes to the ConnectSettings object.
     */
    public static final class ConnectSection implements ResourceFactory
    {
        static final int settingsXmlRes = XmlIds.connect;
        /**
         * Created with the section, so getSettings returns the same non-null object before and
         * after parsing.
         */
        private final ConnectSettings settings = new ConnectSettings();

        ConnectSection() {}
        
        
        public final ConnectSettings getSettings()
        {
            return settings;
        }


        @Override
        public final boolean onNode(XmlResourceReader p, int type)
        {
            // parseElements hands the contents of the connect element to settings, whose onNode
            // then sees its attributes and child elements.
            if (p.isNodeStartAt(type) && p.isNodeNamed("connect"))
                p.parseElements(settings);
            else
                return false;
            return true;
        }

        
        /**
         * Settings read from the connect element: one timeout attribute and four child sections
         * chosen by element name. The child objects are created up front and filled in place, so
         * their getters never return null, even when the XML lacks that element.
         */
        public static final class ConnectSettings implements ResourceFactory
        {
            /**
             * Milliseconds read from the android10WifiConnectionTimeoutMs attribute; 0 when the
             * attribute is absent.
             */
            @SuppressLint("Range")
            private int android10WifiTimeoutMs = 0;

            private final ServiceConfig restApi = new ServiceConfig();
            
            private final ProjectViewer roles = new ProjectViewer();
            
            private final PageCatalog deviceKindVersions = new PageCatalog();
            
            private final DeviceKinds deviceKinds = new DeviceKinds();
            

            public final int getTimeoutMs()
            {
                return android10WifiTimeoutMs;
            }


            ConnectSettings() {}


            public final PageCatalog getDeviceKindVersions()
            {
                return deviceKindVersions;
            }


            public final DeviceKinds getDeviceKinds()
            {
                return deviceKinds;
            }


            public final ServiceConfig getRestApi()
            {
                return restApi;
            }

            
            public final ProjectViewer getRoles()
            {
                return roles;
            }


            /**
             * Attributes on the connect element itself and the start of a child element are the
             * only nodes it handles; anything else returns false.
             */
            @Override
            public final boolean onNode(XmlResourceReader p, int type)
            {
                if (p.isAttributeAt(type))
                {
                    if (p.isAttributeNamed("android10WifiConnectionTimeoutMs"))
                        android10WifiTimeoutMs = p.currentAttribute().getIntValue();
                    else
                        return false;
                }
                else if (p.isNodeStartAt(type))
                {
                    // One listener variable lets the four child sections share the single
                    // parseElements call below.
                    ElementListener listener;
                    if (p.isNodeNamed("restApi"))
                        listener = restApi;
                    else if (p.isNodeNamed("roles"))
                        listener = roles;
                    else if (p.isNodeNamed("deviceKindVersions"))
                        listener = deviceKindVersions;
                    else if (p.isNodeNamed("deviceKinds"))
                        listener = deviceKinds;
                    else
                        return false;
                    
                    p.parseElements(listener);
                }
                else
                    return false;
                
                return true;
            }


            /**
             * A per-subtype override inside a device kind item: a non-zero title or a non-null
             * alarm style here replaces the item's own value for that subtype.
             */
            private static final class DeviceKindSub implements ResourceFactory, Parcelable
            {
                /**
                 * Restores a sub through the private Parcel constructor, which reads the fields
                 * writeToParcel wrote.
                 */
                public static final Parcelable.Creator<DeviceKindSub> CREATOR = new Parcelable.Creator<DeviceKindSub>()
                {
                    @Override
                    public final DeviceKindSub createFromParcel(Parcel p)
                    {
                        return new DeviceKindSub(p);
                    }

                    @Override
                    public final DeviceKindSub[] newArray(int size)
                    {
                        return new DeviceKindSub[size];
                    }
                };


                /**
                 * Resource id of the title; 0 means no override, and DeviceKindItem.getTitle then
                 * falls back to the item's title.
                 */
                private int title = 0;

                /**
                 * Subtype this sub applies to, compared by isType with the subtype the caller
                 * passes.
                 */
                @SuppressLint("Range")
                private int type = 0;

                /**
                 * Null means the sub does not override the item's alarm style;
                 * DeviceKindItem.isAlarmStyleAlm uses only a non-null value.
                 */
                private Boolean alarmStyleAlm = null;


                DeviceKindSub() {}


                /**
                 * Reads type, title and then the nullable Boolean, the order writeToParcel writes
                 * them in.
                 */
                private DeviceKindSub(Parcel p)
                {
                    type = ParcelUtils.readInt(p);
                    title = ParcelUtils.readInt(p);
                    alarmStyleAlm = ParcelUtils.readBoolean(p);
                }


                final Boolean getAlarmStyleAlm()
                {
                    return alarmStyleAlm;
                }


                final int getTitle()
                {
                    return title;
                }


                @Override
                public final int describeContents()
                {
                    return 0;
                }


                final boolean isType(int type)
                {
                    return this.type == type;
                }


                /**
                 * Reads the title resource id, the integer type and the alarmStyleAlm flag;
                 * element nodes are not consumed.
                 */
                @Override
                public boolean onNode(XmlResourceReader p, int type)
                {
                    if (p.isAttributeAt(type))
                    {
                        if (p.isAttributeNamed("title"))
                            title = p.currentAttribute().getResourceIdOfType(10);
                        else if (p.isAttributeNamed("type"))
                            this.type = p.currentAttribute().getIntValue();
                        else if (p.isAttributeNamed("alarmStyleAlm"))
                            alarmStyleAlm = p.currentAttribute().toBoolean();
                        else
                            return false;
                    }
                    else
                        return false;

                    return true;
                }


                /**
                 * The order type, title, alarm style must match the Parcel constructor, since the
                 * fields are read back by position.
                 */
                @Override
                public final void writeToParcel(Parcel p, int flags)
                {
                    ParcelUtils.writeInt(p, type);
                    ParcelUtils.writeInt(p, title);
                    ParcelUtils.writeBooleanObject(p, alarmStyleAlm);
                }
            }


            /**
             * One "item" of the deviceKinds section: a type key, a title from DeviceKind, a
             * default alarm style and optional "sub" elements that override title and alarm style
             * for particular subtypes.
             */
            private static final class DeviceKindItem extends DeviceKind
            {
                public static final Parcelable.Creator<DeviceKindItem> CREATOR = new Parcelable.Creator<DeviceKindItem>()
                {
                    @Override
                    public final DeviceKindItem createFromParcel(Parcel p)
                    {
                        return new DeviceKindItem(p);
                    }

                    @Override
                    public final DeviceKindItem[] newArray(int size)
                    {
                        return new DeviceKindItem[size];
                    }
                };


                // last sub lookup, keyed by sub type
                private MutablePair<Integer, DeviceKindSub> subCache = null;

                /**
                 * Key that DeviceKinds.findKind compares with the requested type.
                 */
                @SuppressLint("Range")
                private int type = 0;

                /**
                 * Used when no sub for the subtype gives a non-null alarm style.
                 */
                private boolean alarmStyleAlm = false;

                /**
                 * Stays null while the item has no "sub" elements, which lets subFor return null
                 * without searching.
                 */
                private ArrayList<DeviceKindSub> subs = null;


                DeviceKindItem() {}


                /**
                 * DeviceKind's constructor reads the title first, then this class reads its own
                 * fields in the order writeToParcel writes them; a flag before the list tells
                 * whether subs was null.
                 */
                private DeviceKindItem(Parcel p)
                {
                    super(p);

                    type = ParcelUtils.readInt(p);
                    alarmStyleAlm = ParcelUtils.readFlag(p);
                    subs = ParcelUtils.readFlag(p)
                            ? ParcelUtils.readTypedArrayList(p, DeviceKindSub.CREATOR)
                            : null;
                }


                /**
                 * Linear search in XML order, so of several subs with the same type the first one
                 * wins; null when none matches.
                 */
                private static final DeviceKindSub findSub(List<DeviceKindSub> subs, int type)
                {
                    for (DeviceKindSub sub : subs)
                        if (sub.isType(type))
                            return sub;

                    return null;
                }


                /**
                 * Remembers the last subtype asked for and its result in one reusable pair.
                 * Example: subFor(3) followed by subFor(3) searches once; subFor(4) then
                 * overwrites the pair with 4 and its result. A missing subtype is cached as a null
                 * result too.
                 */
                private final DeviceKindSub subFor(int subType)
                {
                    if (subs == null)
                        return null;

                    // cache.first is an Integer compared with an int below, so the comparison
                    // unboxes and is by value; the null test before it keeps that unboxing from
                    // throwing.
                    MutablePair<Integer, DeviceKindSub> cache = subCache;
                    if (cache == null)
                    {
                        cache = new MutablePair<>(subType, findSub(subs, subType));
                        subCache = cache;
                    }
                    else if (cache.first == null || cache.first != subType)
                    {
                        cache.first = subType;
                        cache.second = findSub(subs, subType);
                    }

                    return cache.second;
                }


                /**
                 * Sub title first, item title as fallback, and a null or non-positive subType
                 * skips the lookup. Example: subType 2 with a sub of type 2 whose title is 0 still
                 * returns the item title, because 0 counts as no override.
                 */
                @Override
                public final int getTitle(Integer subType)
                {
                    DeviceKindSub sub;
                    // The assignment inside the condition runs only when the subtype checks pass,
                    // so sub is read only after subFor has set it.
                    int title = subType != null && subType > 0 && (sub = subFor(subType)) != null
                            ? sub.getTitle()
                            : 0;

                    return title == 0
                            ? super.getTitle(subType)
                            : title;
                }


                @Override
                public final int getType()
                {
                    return type;
                }


                /**
                 * The sub's Boolean wins when the subtype finds a sub with a non-null value;
                 * otherwise the item's own alarmStyleAlm is returned. Example: item true and a sub
                 * for subtype 5 holding false give false for 5 and true for any other subtype.
                 */
                @Override
                public final boolean isAlarmStyleAlm(Integer subType)
                {
                    DeviceKindSub sub;
                    Boolean alarmStyle = subType != null && subType > 0 && (sub = subFor(subType)) != null
                            ? sub.getAlarmStyleAlm()
                            : null;

                    return alarmStyle != null
                            ? alarmStyle
                            : alarmStyleAlm;
                }


                /**
                 * DeviceKind's onNode is tried first so the shared title attribute is handled
                 * there; this class then takes type, alarmStyleAlm and "sub" elements.
                 */
                @Override
                public final boolean onNode(XmlResourceReader p, int type)
                {
                    if (super.onNode(p, type))
                        return true;

                    if (p.isAttributeAt(type))
                    {
                        if (p.isAttributeNamed("type"))
                            this.type = p.currentAttribute().getIntValue();
                        else if (p.isAttributeNamed("alarmStyleAlm"))
                            alarmStyleAlm = p.currentAttribute().toBoolean();
                        else
                            return false;
                    }
                    else if (p.isNodeStartAt(type) && p.isNodeNamed("sub"))
                    {
                        // The list is created at the first "sub" only, keeping subs null for items
                        // without subs.
                        if (subs == null)
                            subs = new ArrayList<DeviceKindSub>(1);
                        subs.add(p.parse(new DeviceKindSub()));
                    }
                    else
                        return false;

                    return true;
                }


                final boolean hasType(int type)
                {
                    return this.type == type;
                }


                /**
                 * Writes the superclass title first, then type, alarm style, a presence flag and
                 * the subs, matching the Parcel constructor's order.
                 */
                @Override
                public final void writeToParcel(Parcel p, int flags)
                {
                    super.writeToParcel(p, flags);

                    ParcelUtils.writeInt(p, type);
                    ParcelUtils.writeBoolean(p, alarmStyleAlm);
                    if (subs == null)
                        ParcelUtils.writeBoolean(p, false);
                    else
                    {
                        ParcelUtils.writeBoolean(p, true);
                        ParcelUtils.writeTypedList(p, subs);
                    }
                }
            }


            /**
             * Fallback kind that DeviceKinds.kindFor returns when no item matches; only its title
             * comes from the XML "default" element, while its type is always 0 and its alarm style
             * always false.
             */
            private static final class DefaultDeviceKind extends DeviceKind
            {
                public static final Parcelable.Creator<DefaultDeviceKind> CREATOR = new Parcelable.Creator<DefaultDeviceKind>()
                {
                    @Override
                    public final DefaultDeviceKind createFromParcel(Parcel p)
                    {
                        return new DefaultDeviceKind(p);
                    }

                    @Override
                    public final DefaultDeviceKind[] newArray(int size)
                    {
                        return new DefaultDeviceKind[size];
                    }
                };


                DefaultDeviceKind() {}


                private DefaultDeviceKind(Parcel p)
                {
                    super(p);
                }


                @Override
                public final int getType()
                {
                    return 0;
                }


                @Override
                public final boolean isAlarmStyleAlm(Integer subType)
                {
                    return false;
                }
            }


            /**
             * Base of the device kinds: it parses and parcels the shared title and leaves type and
             * alarm style to subclasses.
             */
            public abstract static class DeviceKind implements ResourceFactory, Parcelable
            {
                private int title = 0;


                DeviceKind() {}


                /**
                 * Reads the title, the first field every subclass writes through
                 * super.writeToParcel.
                 */
                DeviceKind(Parcel p)
                {
                    title = ParcelUtils.readInt(p);
                }


                /**
                 * Counterpart of writeDeviceKind; the cast expects that what was written there was
                 * a DeviceKind.
                 */
                public static final DeviceKind readDeviceKind(Parcel p)
                {
                    return (DeviceKind) ParcelUtils.readRequiredParcelable(p);
                }


                public static final void writeDeviceKind(Parcel p, DeviceKind kind)
                {
                    ParcelUtils.writeParcelableWithClass(p, kind);
                }


                /**
                 * The base ignores subType; DeviceKindItem overrides this to look up a per-subtype
                 * title.
                 */
                public int getTitle(Integer subType)
                {
                    return title;
                }


                public abstract int getType();


                @Override
                public final int describeContents()
                {
                    return 0;
                }


                public abstract boolean isAlarmStyleAlm(Integer subType);


                @Override
                public boolean onNode(XmlResourceReader p, int type)
                {
                    if (p.isAttributeAt(type) && p.isAttributeNamed("title"))
                        title = p.currentAttribute().getResourceIdOfType(10);
                    else
                        return false;

                    return true;
                }


                /**
                 * Shows the kind as its type in hex, the same form PageBase.toString uses.
                 */
                @Override
                public final String toString()
                {
                    return HexParser.toHexString(getType());
                }


                /**
                 * Subclasses call this first and append their own fields after the title.
                 */
                @Override
                public void writeToParcel(Parcel p, int flags)
                {
                    ParcelUtils.writeInt(p, title);
                }
            }


            /**
             * Lookup table for device kinds by type, with a fallback kind for unknown or
             * non-positive types.
             */
            public static final class DeviceKinds implements ResourceFactory
            {
                private final DefaultDeviceKind defaultKind = new DefaultDeviceKind();

                /**
                 * Items in XML order; findKind returns the first with a matching type.
                 */
                private final ArrayList<DeviceKindItem> kinds = new ArrayList<DeviceKindItem>();


                DeviceKinds() {}


                /**
                 * Never returns null. Example: kindFor(0) and kindFor(-1) skip the search and
                 * return the default kind; kindFor(5) returns the first item of type 5, or the
                 * default kind when no item has that type.
                 */
                public final DeviceKind kindFor(int type)
                {
                    DeviceKind kind = type > 0
                            ? findKind(type)
                            : null;

                    return kind == null
                            ? defaultKind
                            : kind;
                }


                @Override
                public final boolean onNode(XmlResourceReader p, int type)
                {
                    if (p.isNodeStartAt(type))
                    {
                        // Each "item" becomes a new entry, while "default" is parsed into the
                        // existing defaultKind, so a second "default" element overwrites the title
                        // set by the first.
                        if (p.isNodeNamed("item"))
                            kinds.add(p.parse(new DeviceKindItem()));
                        else if (p.isNodeNamed("default"))
                            p.parseElements(defaultKind);
                        else
                            return false;

                        return true;
                    }

                    return false;
                }


                final DeviceKindItem findKind(int type)
                {
                    for (DeviceKindItem kind : kinds)
                        if (kind.hasType(type))
                            return kind;

                    return null;
                }
            }


            /**
             * Turns a '|'-separated list of feature names into a bit set for MainPage.features.
             */
            public static final class FlagParser
            {
                /**
                 * ORs the value of each name. Example: "regIsSlave|WSLIMEX" gives 1 | 2 = 3, since
                 * names match without regard to case; "regIsSlave|other" gives 1, since an unknown
                 * name adds 0.
                 */
                static final int parseFlags(String input)
                {
                    int flags = 0;
                    for (String split : StringUtils.split(input, '|'))
                        flags |= flagValue(split);

                    return flags;
                }

                /**
                 * Names are compared without regard to case; anything else maps to 0 and so sets
                 * no bit.
                 */
                private static final int flagValue(String value)
                {
                    if (value.equalsIgnoreCase("regIsSlave"))
                        return 1;
                    else if (value.equalsIgnoreCase("wsLimex"))
                        return 2;
                    
                    return 0;
                }
            }

            
            /**
             * REST service settings: a service path from ServicePathBase, a secure key and vector,
             * three named method paths, and two child collection configs for "device" and "limex".
             */
            public static final class ServiceConfig extends ServicePathBase
            {
                /**
                 * Attribute names whose position is the index passed to secureVectorFor; the
                 * values array below uses the same positions.
                 */
                private static final String[] secureVectorNames = new String[] {"mAddAccount", "mEditAccount", "mGetProjects"};

                private String secureKey = "";

                private String secureVector = "";

                /**
                 * Entries stay null until their attribute is read; secureVectorFor turns null into
                 * an empty string.
                 */
                private final String[] secureVectorValues = new String[3];

                private final StatisticConfig deviceConfig = new StatisticConfig();

                private final LimexConfig limexConfig = new LimexConfig();


                ServiceConfig() {}


                /**
                 * Joins the service path and the stored value. Example: svcPath "api/" and an
                 * mEditAccount value "edit" give "api/edit" for index 1, and a missing value gives
                 * "api/" alone. An index outside 0 to 2 throws.
                 */
                public final String secureVectorFor(int index)
                {
                    return getSvcPath() + StringUtils.nullToEmpty(secureVectorValues[index]);
                }


                public final StatisticConfig getDeviceConfig()
                {
                    return deviceConfig;
                }


                public final LimexConfig getLimexConfig()
                {
                    return limexConfig;
                }


                /**
                 * Picks the collection config by the page's feature 2, then keyFor picks the
                 * status path within it: false gives the get path and true the set path.
                 */
                public final String resolveKey(PageBase page, boolean type)
                {
                    // feature 2 is "wsLimex"
                    return (page.hasFeature(2)
                            ? limexConfig
                            : deviceConfig).keyFor(type);
                }


                public final String getSecureKey()
                {
                    return secureKey;
                }


                public final String getSecureVector()
                {
                    return secureVector;
                }


                /**
                 * ServicePathBase takes svcPath first; this class then handles secureKey,
                 * secureVector, the three method names and the "device" and "limex" elements.
                 */
                @Override
                public final boolean onNode(XmlResourceReader p, int type)
                {
                    if (super.onNode(p, type))
                        return true;
                    
                    if (p.isAttributeAt(type))
                    {
                        if (p.isAttributeNamed("secureKey"))
                            secureKey = p.currentAttribute().toString();
                        else if (p.isAttributeNamed("secureVector"))
                            secureVector = p.currentAttribute().toString();
                        else
                        {
                            // The first matching name stores its value at the same index and ends
                            // the call.
                            for (int i = 0; i < secureVectorNames.length; ++i)
                                if (p.isAttributeNamed(secureVectorNames[i]))
                                {
                                    secureVectorValues[i] = p.currentAttribute().toString();
                                    return true;
                                }

                            return false;
                        }
                    }
                    else if (p.isNodeStartAt(type))
                    {
                        // Both children derive from CollectionConfig, so one variable and one
                        // parseElements call serve either.
                        CollectionConfig listener;
                        if (p.isNodeNamed("device"))
                            listener = deviceConfig;
                        else if (p.isNodeNamed("limex"))
                            listener = limexConfig;
                        else
                            return false;
                        
                        p.parseElements(listener);
                    }
                    else
                        return false;

                    return true;
                }


                /**
                 * Collection config for the limex service, adding one method path on top of the
                 * two collection-status paths.
                 */
                public static final class LimexConfig extends CollectionConfig
                {
                    /**
                     * Its own names and values, separate from CollectionConfig's private arrays,
                     * so methodFor(0) here means mStatistic while keyFor(false) still means
                     * mGetCollectionStatus.
                     */
                    private static final String[] methodNames = new String[] {"mStatistic"};
                    private final String[] methodValues = new String[1];


                    public LimexConfig() {}
                    


                    /**
                     * Service path joined with the stored method; the only valid index is 0.
                     */
                    public final String methodFor(int index)
                    {
                        return getSvcPath() + StringUtils.nullToEmpty(methodValues[index]);
                    }


                    /**
                     * The chain ServicePathBase, CollectionConfig, this class lets each level take
                     * its own attributes; only names that none of them knows return false.
                     */
                    @Override
                    public final boolean onNode(XmlResourceReader p, int type)
                    {
                        if (super.onNode(p, type))
                            return true;
                        
                        // The loop is the whole body of this if; when no name matches, control
                        // falls through to return false.
                        if (p.isAttributeAt(type))
                            for (int i = 0; i < methodNames.length; ++i)
                                if (p.isAttributeNamed(methodNames[i]))
                                {
                                    methodValues[i] = p.currentAttribute().toString();
                                    return true;
                                }

                        return false;
                    }
                }
                

                /**
                 * Collection config for the device service, with thirteen named method paths.
                 */
                public static final class StatisticConfig extends CollectionConfig
                {
                    /**
                     * Position in this array is the index callers pass to methodFor; the values
                     * array below is sized to match its thirteen names.
                     */
                    private static final String[] methodNames = new String[] {"mProjectDevicesOv", "mUpdateProject", "mCodeInfo",
                            "mAddDevice", "mStatisticDefault", "mStatisticHygiene", "mStatisticHva", "mStatisticSafeFloor",
                            "mStatisticAllInOnePlus", "mSwarmLogic", "mStatisticHygBox", "mStatisticSafeTech", "mStatisticLexPlus"};
                    private final String[] methodValues = new String[13];

                    
                    public StatisticConfig() {}
                    

                    /**
                     * Service path joined with the method at that index, or with an empty string
                     * when the attribute was missing.
                     */
                    public final String methodFor(int index)
                    {
                        return getSvcPath() + StringUtils.nullToEmpty(methodValues[index]);
                    }


                    /**
                     * Same chain as LimexConfig.onNode, with this class's thirteen names.
                     */
                    @Override
                    public final boolean onNode(XmlResourceReader p, int type)
                    {
                        if (super.onNode(p, type))
                            return true;
                        
                        if (p.isAttributeAt(type))
                            for (int i = 0; i < methodNames.length; ++i)
                                if (p.isAttributeNamed(methodNames[i]))
                                {
                                    methodValues[i] = p.currentAttribute().toString();
                                    return true;
                                }

                        return false;
                    }
                }
                
                
                /**
                 * Base of both collection configs: a service path and two collection-status method
                 * paths, one of which keyFor picks.
                 */
                private static abstract class CollectionConfig extends ServicePathBase
                {
                    /**
                     * Index 0 is the get path and index 1 the set path, the order keyFor relies
                     * on.
                     */
                    private static final String[] methodNames = new String[] {"mGetCollectionStatus", "mSetCollectionStatus"};
                    private final String[] methodValues = new String[2];
                    

                    private final String methodFor(int index)
                    {
                        return getSvcPath() + StringUtils.nullToEmpty(methodValues[index]);
                    }


                    /**
                     * Maps the flag to an index: false gives methodFor(0), true gives
                     * methodFor(1).
                     */
                    final String keyFor(boolean type)
                    {
                        return methodFor(type ? 1 : 0);
                    }


                    /**
                     * Tries svcPath through ServicePathBase first, then the two collection-status
                     * attributes.
                     */
                    @Override
                    public boolean onNode(XmlResourceReader p, int type)
                    {
                        if (super.onNode(p, type))
                            return true;
                        
                        if (p.isAttributeAt(type))
                            for (int i = 0; i < methodNames.length; ++i)
                                if (p.isAttributeNamed(methodNames[i]))
                                {
                                    methodValues[i] = p.currentAttribute().toString();
                                    return true;
                                }

                        return false;
                    }
                }
            }
            
            
            /**
             * Shared "svcPath" attribute, used as the prefix of every method path its subclasses
             * build.
             */
            private static abstract class ServicePathBase implements ResourceFactory
            {
                /**
                 * Empty by default, so without the attribute each method path is the method value
                 * alone.
                 */
                @SuppressLint("Range")
                private String svcPath = "";


                ServicePathBase() {}
                

                String getSvcPath()
                {
                    return svcPath;
                }


                @Override
                public boolean onNode(XmlResourceReader p, int type)
                {
                    if (p.isAttributeAt(type) && p.isAttributeNamed("svcPath"))
                        svcPath = p.currentAttribute().toString();
                    else
                        return false;
                    return true;
                }
            }
            
            
            /**
             * Holds the single projectViewer attribute of the "roles" element, empty when absent.
             */
            public static final class ProjectViewer implements ResourceFactory
            {
                @SuppressLint("Range")
                private String projectViewer = "";


                public final String getProjectViewer()
                {
                    return projectViewer;
                }

                
                ProjectViewer() {}
                

                @Override
                public final boolean onNode(XmlResourceReader p, int type)
                {
                    // Only the projectViewer attribute is consumed; everything else returns false.
                    if (p.isAttributeAt(type) && p.isAttributeNamed("projectViewer"))
                        projectViewer = p.currentAttribute().toString();
                    else
                        return false;
                    return true;
                }
            }
            
            
            /**
             * Catalog of main pages from the deviceKindVersions element: "item" pages, one default
             * page, a catalog-wide image filter and shared swarm defaults. Pages keep a link to
             * the catalog until resolve copies inherited values in, so pageFor and pageForSsid
             * resolve each page before using it.
             */
            public static final class PageCatalog implements ResourceFactory
            {
                /**
                 * True when name equals one fixed identifier or the serial has 'A' at index 2;
                 * isDrufiPossible passes a null name, so only the serial counts there.
                 */
                static final boolean isAxa(String sn, String name)
                {
                    return StringUtils.isSame(name, "87B6AA25-D182-E511-80D7-0CC47A087B23")
                            || StringUtils.hasCharAt(sn, 2, 'A');
                }

                
                /**
                 * True for a serial with 'N' at index 2, for example "12N345".
                 */
                static final boolean isNewAsp(String sn)
                {
                    return StringUtils.hasCharAt(sn, 2, 'N');
                }


                /**
                 * One reference shared by the default page and every MainPage through PageBase's
                 * matcherList, so setting it from the "imageFilter" element reaches all of them,
                 * even when that element comes after the items.
                 */
                private final AtomicReference<DeviceMatcher.MatcherList> imageFilter = new AtomicReference<DeviceMatcher.MatcherList>(null);

                /**
                 * Named "def" entries that a page's swarmChilds pull in through mergeRefs during
                 * resolve.
                 */
                private final SwarmRefList swarmChildsDefaults = new SwarmRefList();
                
                /**
                 * Fallback page for unknown types, and the source of default values for pages
                 * without a valid parent.
                 */
                private final PageBase.NullPage defaultPage = new PageBase.NullPage(imageFilter);
                
                /**
                 * Pages in XML order; findPage and pageForSsid return the first that fits.
                 */
                private final ArrayList<MainPage> pages = new ArrayList<MainPage>();


                PageCatalog() {}
                
                
                /**
                 * Returns the page without resolving it; resolveRef uses it to find a parent.
                 */
                final MainPage findPage(int type)
                {
                    for (MainPage page : pages)
                        if (page.hasType(type))
                            return page;
                    
                    return null;
                }
                

                /**
                 * Never returns null: a drufiType of 0 or below, or one with no page, yields the
                 * default page, and a found page is resolved first so its inherited values are in
                 * place.
                 */
                public final PageBase pageFor(int drufiType)
                {
                    MainPage page = drufiType > 0
                            ? findPage(drufiType)
                            : null;
                    
                    if (page != null)
                    {
                        page.resolve();
                        return page;
                    }
                    
                    return defaultPage;
                }


                /**
                 * the first page, in XML order, whose resolved access point names ssid (see
                 * WifiAp.snBaseOf); null when none does.
                 */
                public final PageBase pageForSsid(String ssid)
                {
                    for (MainPage page : pages)
                    {
                        // Resolved before reading wifiAp because the access point may come only
                        // from the parent or default page through copyFrom.
                        page.resolve();
                        WifiAp ap = page.getWifiAp();
                        if (ap != null && ap.snBaseOf(ssid) != null)
                            return page;
                    }

                    return null;
                }
                
                
                @Override
                public final boolean onNode(XmlResourceReader p, int type)
                {
                    if (p.isNodeStartAt(type))
                    {
                        // Each "item" page gets a link to this catalog for its later resolve;
                        // "default" and "swarmChildsDefaults" are filled in place.
                        if (p.isNodeNamed("item"))
                            pages.add(p.parse(new MainPage(this)));
                        else
                        {
                            ElementListener listener;
                            if (p.isNodeNamed("default"))
                                listener = defaultPage;
                            else if (p.isNodeNamed("imageFilter"))
                            {
                                // The matcher list goes into the shared reference rather than a
                                // plain field, so pages created before this point see it.
                                imageFilter.set(p.parse(new DeviceMatcher.MatcherList()));
                                return true;
                            }
                            else if (p.isNodeNamed("swarmChildsDefaults"))
                                listener = swarmChildsDefaults;
                            else
                                return false;
                            
                            p.parseElements(listener);
                        }
                        
                        return true;
                    }
                    
                    return false;
                }
                
            }


            /**
             * Base of the pages: a title and image resource id, the catalog-wide matcher list, and
             * the page-specific methods that subclasses provide.
             */
            public static abstract class PageBase implements ResourceFactory, Parcelable
            {
                /**
                 * A page with its own empty matcher reference, so no catalog filter applies to it.
                 */
                public static final PageBase newNullPage()
                {
                    return new NullPage(new AtomicReference<DeviceMatcher.MatcherList>(null));
                }

                /**
                 * Counterpart of writePage; the cast expects a PageBase to have been written
                 * there.
                 */
                public static final PageBase readPage(Parcel p)
                {
                    return (PageBase) ParcelUtils.readRequiredParcelable(p);
                }

                public static final void writePage(Parcel p, PageBase page)
                {
                    ParcelUtils.writeParcelableWithClass(p, page);
                }

                
                private int title = 0;
                private int image = 0;

                /**
                 * Normally the catalog's shared reference; after unparcelling it is a new
                 * reference holding only the value written, no longer shared with a catalog.
                 */
                private final AtomicReference<DeviceMatcher.MatcherList> matcherList;


                /**
                 * Reads title, image and the matcher list in the order writeToParcel writes them.
                 */
                PageBase(Parcel p)
                {
                    title = ParcelUtils.readInt(p);
                    image = ParcelUtils.readInt(p);
                    
                    matcherList = new AtomicReference<DeviceMatcher.MatcherList>(ParcelUtils.readParcelableOfClass(p, DeviceMatcher.MatcherList.class));
                }
                

                PageBase(AtomicReference<DeviceMatcher.MatcherList> matcherList)
                {
                    this.matcherList = matcherList;
                }


                public abstract MessageEntry messageFor(Integer version, int type, Integer subType);
                
                
                @Override
                public final int describeContents()
                {
                    return 0;
                }
                
                
                public abstract int getInCollectionAmount();


                public final int getTitleId()
                {
                    return title;
                }


                public abstract int getType();


                public abstract WifiAp getWifiAp();
                

                public abstract boolean hasFeature(int featureFlag);


                @Override
                public final String toString()
                {
                    return HexParser.toHexString(getType());
                }


                /**
                 * Returns an image resource id. The catalog-wide matcher list is tried first, and
                 * a 0 from it, meaning no match, passes the choice to matchPage. Example: a list
                 * whose axa matcher fits the serial and has a non-zero image returns that image,
                 * even when the page has its own image.
                 */
                public final int resolveMatch(Integer version, DrufiMode mode, String sn, String name, Version firmwareVersion, Integer subType)
                {
                    int match = matcherList.get() != null
                            ? matcherList.get().match(version, mode, sn, name, firmwareVersion)
                            : 0;
                    
                    if (match == 0)
                        match = matchPage(version, mode, sn, name, firmwareVersion, subType);

                    return match;
                }


                /**
                 * Reads the title and image resource ids; subclasses call this first and take
                 * further attributes themselves.
                 */
                @Override
                public boolean onNode(XmlResourceReader p, int type)
                {
                    if (p.isAttributeAt(type))
                    {
                        if (p.isAttributeNamed("title"))
                            title = p.currentAttribute().getResourceIdOfType(10);
                        else if (p.isAttributeNamed("image"))
                            image = p.currentAttribute().getResourceIdOfType(9);
                        else
                            return false;
                    }
                    else
                        return false;

                    return true;
                }


                public abstract boolean matchesRegistration(List<Integer> registeredVersions);


                /**
                 * The base only returns the page image; MainPage overrides it to try its own
                 * filter and sub images first.
                 */
                int matchPage(Integer version, DrufiMode mode, String sn, String name, Version firmwareVersion, Integer subType)
                {
                    return image;
                }


                public abstract boolean hasSwarmChild(Integer version, int type, Integer subType);
                
                
                public abstract boolean isDrufiPossible(ResourceContext.ContextHolder context, String sn);


                public abstract boolean isMainPage();


                /**
                 * Writes the matcher list's current value; the Parcel constructor wraps what it
                 * reads in a new reference.
                 */
                @Override
                public void writeToParcel(Parcel p, int flags)
                {
                    ParcelUtils.writeInt(p, title);
                    ParcelUtils.writeInt(p, image);
                    ParcelUtils.writeParcelable(p, matcherList.get());
                }
                

                /**
                 * Fills only values still at 0 from the given page, so anything set in this page's
                 * own XML takes precedence over the parent or default.
                 */
                void copyFrom(PageBase page)
                {
                    if (this.title == 0)
                        this.title = page.title;
                    
                    if (this.image == 0)
                        this.image = page.image;
                }


                /**
                 * Page returned for unknown types: it has no type, access point, messages or
                 * features, counts one per collection, and never allows drufi or matches a
                 * registration.
                 */
                private static final class NullPage extends PageBase
                {
                    public static final Parcelable.Creator<NullPage> CREATOR = new Parcelable.Creator<NullPage>()
                    {
                        @Override
                        public final NullPage createFromParcel(Parcel p)
                        {
                            return new NullPage(p);
                        }

                        @Override
                        public final NullPage[] newArray(int size)
                        {
                            return new NullPage[size];
                        }
                    };

                    private NullPage(Parcel p)
                    {
                        super(p);
                    }
                    

                    NullPage(AtomicReference<DeviceMatcher.MatcherList> matcherList)
                    {
                        super(matcherList);
                    }


                    @Override
                    public final MessageEntry messageFor(Integer version, int type, Integer subType)
                    {
                        return null;
                    }
                    
                    
                    @Override
                    public final int getInCollectionAmount()
                    {
                        return 1;
                    }


                    @Override
                    public final int getType()
                    {
                        return 0;
                    }


                    @Override
                    public final WifiAp getWifiAp()
                    {
                        return null;
                    }
                    

                    @Override
                    public final boolean hasFeature(int featureFlag)
                    {
                        return false;
                    }
                    

                    @Override
                    public final boolean matchesRegistration(List<Integer> registeredVersions)
                    {
                        return false;
                    }
                    

                    @Override
                    public final boolean hasSwarmChild(Integer version, int type, Integer subType)
                    {
                        return false;
                    }
                    

                    @Override
                    public final boolean isDrufiPossible(ResourceContext.ContextHolder context, String sn)
                    {
                        return false;
                    }
                    
                    
                    @Override
                    public final boolean isMainPage()
                    {
                        return false;
                    }
                }
            }
            
            
            /**
             * One "item" of the page catalog. Attributes and elements it leaves unset are
             * inherited when resolve runs, from the page its ref names or else from the catalog's
             * default page.
             */
            private static final class MainPage extends PageBase
            {
                public static final Parcelable.Creator<MainPage> CREATOR = new Parcelable.Creator<MainPage>()
                {
                    @Override
                    public final MainPage createFromParcel(Parcel p)
                    {
                        return new MainPage(p);
                    }

                    @Override
                    public final MainPage[] newArray(int size)
                    {
                        return new MainPage[size];
                    }
                };

                
                /**
                 * Non-null only until resolve runs; resolve clears it first, which marks the page
                 * as done and stops repeated resolving.
                 */
                private PageCatalog catalog = null;
                /**
                 * Set by resolve to the page named by ref, or to a reference holding null when
                 * there is none.
                 */
                private AtomicReference<MainPage> parentRef = null;


                /**
                 * Page type matched by PageCatalog.findPage and by other pages' ref.
                 */
                @SuppressLint("Range")
                private int type = 0;

                /**
                 * Type of the page to inherit from; null means inherit from the default page only.
                 */
                private Integer ref = null;
                
                /**
                 * Null means not set here, so copyFrom can inherit it; isDrufiPossible treats null
                 * as false.
                 */
                private Boolean drufiPossible = null;

                /**
                 * Bit set from the features attribute through FlagParser; 0 counts as unset and is
                 * inherited.
                 */
                private int features = 0;
                
                /**
                 * Null means unset; getInCollectionAmount then reports 1.
                 */
                private Integer inCollectionAmount = null;
                
                private ArrayList<SubImage> subs = null;
                
                /**
                 * Page-specific matchers, tried by matchPage after the catalog-wide list gives no
                 * match.
                 */
                private DeviceMatcher.MatcherList imageFilter = null;
                
                private WifiAp wifiAp = null;
                
                /**
                 * From the deviceRegistrationIfTotal element; null lets matchesRegistration accept
                 * any list.
                 */
                private KindCounts kindCounts = null;
                
                /**
                 * Swarm defaults from the swarmChilds element, merged with the catalog's shared
                 * defaults on resolve.
                 */
                private SwarmDefault swarmChilds = null;

                
                private MutablePair<Integer, SubImage> subCache = null;

                
                /**
                 * The catalog's shared imageFilter reference goes to PageBase, and the catalog
                 * link is kept for resolve.
                 */
                MainPage(PageCatalog catalog)
                {
                    super(catalog.imageFilter);
                    this.catalog = catalog;
                }

                /**
                 * Reads fields in writeToParcel's order. catalog stays null, so resolve does
                 * nothing on an unparcelled page, which already holds the values resolved before
                 * writing.
                 */
                private MainPage(Parcel p)
                {
                    super(p);
                    
                    type = ParcelUtils.readInt(p);
                    ref = ParcelUtils.readNullableInt(p);
                    drufiPossible = ParcelUtils.readBoolean(p);
                    features = ParcelUtils.readInt(p);
                    inCollectionAmount = ParcelUtils.readNullableInt(p);
                    subs = ParcelUtils.readFlag(p)
                            ? ParcelUtils.readTypedArrayList(p, SubImage.CREATOR)
                            : null;
                    imageFilter = ParcelUtils.readParcelableOfClass(p, DeviceMatcher.MatcherList.class);
                    wifiAp = WifiAp.readWifiAp(p);
                    kindCounts = KindCounts.readKindCounts(p);
                    swarmChilds = SwarmDefault.readSwarmDefault(p);
                }
                

                /**
                 * True when this page's swarm defaults apply to the version and their dkv entries
                 * accept the type and subtype.
                 */
                @Override
                public final boolean hasSwarmChild(Integer version, int type, Integer subType)
                {
                    SwarmDefault defaults = swarmFor(version);
                    return defaults != null
                            && DkvEntry.findMatch(defaults, type, subType) != null;
                }


                /**
                 * The first message of the applicable swarm defaults whose dkv entries accept the
                 * type and subtype, or null.
                 */
                @Override
                public final MessageEntry messageFor(Integer version, int type, Integer subType)
                {
                    SwarmDefault defaults = swarmFor(version);
                    return defaults == null
                            ? null
                            : defaults.findMessage(type, subType);
                }


                @Override
                public final int getInCollectionAmount()
                {
                    return inCollectionAmount == null
                            ? 1
                            : inCollectionAmount;
                }


                /**
                 * Order: page filter, then the sub image for a positive subType, then the page
                 * image. Example: with no filter match and subType 3, a sub of type 3 whose image
                 * is 0 falls through to the page image.
                 */
                @Override
                public final int matchPage(Integer version, DrufiMode mode, String sn, String name, Version firmwareVersion, Integer subType)
                {
                    int match = imageFilter != null
                            ? imageFilter.match(version, mode, sn, name, firmwareVersion)
                            : 0;
                    
                    if (match == 0)
                    {
                        if (subType != null && subType > 0)
                        {
                            SubImage sub = subFor(subType);
                            if (sub != null)
                                match = sub.getImage();
                        }

                        if (match == 0)
                            match = super.matchPage(version, mode, sn, name, firmwareVersion, subType);
                    }

                    return match;
                }
                

                @Override
                public final int getType()
                {
                    return type;
                }
                
                
                @Override
                public final WifiAp getWifiAp()
                {
                    return wifiAp;
                }
                

                /**
                 * Tests the feature against the bit set through BitUtils.isSet; resolveKey asks
                 * for feature 2.
                 */
                @Override
                public final boolean hasFeature(int featureFlag)
                {
                    return BitUtils.isSet(features, featureFlag);
                }
                

                /**
                 * A page without registration counts accepts every list; otherwise the counts must
                 * match exactly.
                 */
                @Override
                public final boolean matchesRegistration(List<Integer> registeredVersions)
                {
                    return kindCounts == null
                            || kindCounts.countsMatch(registeredVersions);
                }
                

                /**
                 * Every condition must hold: drufiPossible set and true, and a non-empty serial
                 * that neither of PageCatalog's serial checks accepts. The device config must also
                 * report the registration option; that last check loads the device config through
                 * AppConfig if it is not cached yet.
                 */
                @Override
                public final boolean isDrufiPossible(ResourceContext.ContextHolder context, String sn)
                {
                    return drufiPossible != null
                            && drufiPossible
                            && StringUtils.isNotEmpty(sn)
                            && !PageCatalog.isAxa(sn, null)
                            && !PageCatalog.isNewAsp(sn)
                            && AppConfig.connectSectionForHolder(context).getSafeT().isRegistrationWithDrufiOption();
                }


                /**
                 * Extends the base copy with this class's fields, each taken only while still
                 * unset; lists and objects are shared with the other page, not copied.
                 */
                @Override
                final void copyFrom(PageBase page)
                {
                    super.copyFrom(page);
                    
                    // The default page is a NullPage, so only title and image are inherited from
                    // it.
                    if (page instanceof MainPage)
                    {
                        MainPage mainPage = (MainPage) page;
                        if (this.drufiPossible == null)
                            this.drufiPossible = mainPage.drufiPossible;
                        
                        if (this.features == 0)
                            this.features = mainPage.features;
                        
                        if (this.inCollectionAmount == null)
                            this.inCollectionAmount = mainPage.inCollectionAmount;
                        
                        if (this.subs == null)
                            this.subs = mainPage.subs;
                        
                        if (this.imageFilter == null)
                            this.imageFilter = mainPage.imageFilter;
                        
                        if (this.wifiAp == null)
                            this.wifiAp = mainPage.wifiAp;
                        
                        if (this.kindCounts == null)
                            this.kindCounts = mainPage.kindCounts;
                        
                        if (this.swarmChilds == null)
                            this.swarmChilds = mainPage.swarmChilds;
                    }
                }


                final boolean hasType(int type)
                {
                    return this.type == type;
                }
                

                /**
                 * Returns null without touching the cache when the page has no subs.
                 */
                private final SubImage subFor(int subType)
                {
                    return subs != null
                            ? subCacheFor(subType)
                            : null;
                }
                
                
                // caches the last lookup, keyed by sub type
                private final SubImage subCacheFor(int subType)
                {
                    // A lookup for an absent subtype is cached as a null result too, so asking for
                    // it again does not search again; the comparison with subType unboxes
                    // cache.first after its null check.
                    MutablePair<Integer, SubImage> cache = subCache;
                    
                    if (cache == null)
                    {
                        cache = new MutablePair<>(subType, findSub(subs, subType));
                        subCache = cache;
                    }
                    else if (cache.first == null || cache.first != subType)
                    {
                        cache.first = subType;
                        cache.second = findSub(subs, subType);
                    }
                    
                    return cache.second;
                }
                
                
                /**
                 * Swarm defaults without a subtype apply to every version; with one, they apply
                 * only to an equal version. Example: subtype 7 gives the defaults for version 7
                 * and null for version 8 or a null version.
                 */
                private final SwarmDefault swarmFor(Integer version)
                {
                    return swarmChilds != null
                            && (swarmChilds.subtype == null
                            || version != null && swarmChilds.subtype.intValue() == version.intValue())
                            ? swarmChilds : null;
                }
                
                
                // false if following the ref chain leads back to this page
                private final boolean isValidParent(MainPage page)
                {
                    // Three cases end the walk as invalid: the page itself, a page of this page's
                    // type, or a page whose ref names this page's type.
                    if (page == this || page.type == type
                            || page.ref != null && page.ref == type)
                        return false;

                    // Resolving first makes sure page.parentRef is set; because resolve clears
                    // catalog before anything else, a page met again along a cycle is not resolved
                    // twice.
                    page.resolve();
                    AtomicReference<MainPage> p = page.parentRef;
                    
                    // A page with no parent ends the chain as valid; otherwise the walk goes on
                    // upward. Example: A with ref B, B with ref C and C without ref: A accepts B.
                    return (p == null ? null : p.get()) == null
                            ? true : isValidParent(p.get());
                }


                /**
                 * Runs once per page, while catalog is still set: it merges swarm defaults, finds
                 * the parent, and copies unset values from the parent if it is valid or from the
                 * default page otherwise.
                 */
                final void resolve()
                {
                    PageCatalog cat = catalog;
                    if (cat != null)
                    {
                        // Cleared before any other step, so nested resolve calls reached through
                        // isValidParent return at once.
                        catalog = null;
                        // Merging happens before copyFrom: a page with its own swarmChilds gets
                        // the shared defaults merged in, while a page that inherits swarmChilds
                        // takes its parent's.
                        if (swarmChilds != null)
                            swarmChilds.mergeRefs(cat.swarmChildsDefaults);

                        if (parentRef == null)
                            parentRef = new AtomicReference<MainPage>(resolveRef(cat));

                        MainPage page = parentRef.get();
                        // Parent and default are alternatives: a valid parent has already copied
                        // from its own parent or from the default during its resolve, so its
                        // values include those.
                        if (page != null && isValidParent(page))
                            copyFrom(page);
                        else
                            copyFrom(cat.defaultPage);
                    }
                }


                /**
                 * null without ref; the page itself when ref names its own type, which
                 * isValidParent then rejects; otherwise the first page of that type in the
                 * catalog, or null.
                 */
                private final MainPage resolveRef(PageCatalog cat)
                {
                    return ref == null
                            ? null
                            : ref == type
                            ? this
                            : cat.findPage(ref);
                }


                @Override
                public final void writeToParcel(Parcel p, int flags)
                {
                    // Resolved first because the catalog is not written; the parcel then holds the
                    // inherited values.
                    resolve();
                    
                    super.writeToParcel(p, flags);
                    
                    ParcelUtils.writeInt(p, type);
                    ParcelUtils.writeNullableInt(p, ref);
                    ParcelUtils.writeBooleanObject(p, drufiPossible);
                    ParcelUtils.writeInt(p, features);
                    ParcelUtils.writeNullableInt(p, inCollectionAmount);
                    if (subs == null)
                        ParcelUtils.writeBoolean(p, false);
                    else
                    {
                        ParcelUtils.writeBoolean(p, true);
                        ParcelUtils.writeTypedList(p, subs);
                    }
                    
                    ParcelUtils.writeParcelable(p, imageFilter);
                    WifiAp.writeWifiAp(p, wifiAp);
                    KindCounts.writeKindCounts(p, kindCounts);
                    SwarmDefault.writeSwarmDefault(p, swarmChilds);
                }


                /**
                 * PageBase takes title and image first; this class handles the remaining
                 * attributes and child elements.
                 */
                @Override
                public final boolean onNode(XmlResourceReader p, int type)
                {
                    if (super.onNode(p, type))
                        return true;
                    
                    if (p.isAttributeAt(type))
                    {
                        // features is read as a '|' list through FlagParser.
                        if (p.isAttributeNamed("type"))
                            this.type = p.currentAttribute().getIntValue();
                        else if (p.isAttributeNamed("ref"))
                            ref = p.currentAttribute().getIntValue();
                        else if (p.isAttributeNamed("drufiPossible"))
                            drufiPossible = p.currentAttribute().toBoolean();
                        else if (p.isAttributeNamed("features"))
                            features = FlagParser.parseFlags(p.currentAttribute().toString());
                        else if (p.isAttributeNamed("inCollectionAmount"))
                            inCollectionAmount = p.currentAttribute().getIntValue();
                        else
                            return false;
                    }
                    else if (p.isNodeStartAt(type))
                    {
                        // Each child element is parsed into its own object; a second element of
                        // the same name replaces the earlier one, except "sub", which appends.
                        if (p.isNodeNamed("sub"))
                        {
                            if (subs == null)
                                subs = new ArrayList<SubImage>(1);
                            subs.add(p.parse(new SubImage()));
                        }
                        else if (p.isNodeNamed("imageFilter"))
                            imageFilter = p.parse(new DeviceMatcher.MatcherList());
                        else if (p.isNodeNamed("wifiAp"))
                            wifiAp = p.parse(new WifiAp());
                        else if (p.isNodeNamed("deviceRegistrationIfTotal"))
                            kindCounts = p.parse(new KindCounts());
                        else if (p.isNodeNamed("swarmChilds"))
                            swarmChilds = p.parse(new SwarmDefault());
                        else
                            return false;
                    }
                    else
                        return false;

                    return true;
                }
                

                @Override
                public final boolean isMainPage()
                {
                    return true;
                }


                /**
                 * Linear search in XML order; the first sub of the type wins.
                 */
                private static final SubImage findSub(List<SubImage> subs, int type)
                {
                    for (SubImage sub : subs)
                        if (sub.isType(type))
                            return sub;
                        
                    return null;
                }
            }
            
            
            /**
             * Registration rule from deviceRegistrationIfTotal: how many registered versions must
             * be among the listed device kind types.
             */
            private static final class KindCounts implements ResourceFactory, Parcelable
            {
                public static final Parcelable.Creator<KindCounts> CREATOR = new Parcelable.Creator<KindCounts>()
                {
                    @Override
                    public final KindCounts createFromParcel(Parcel p)
                    {
                        return new KindCounts(p);
                    }

                    @Override
                    public final KindCounts[] newArray(int size)
                    {
                        return new KindCounts[size];
                    }
                };

                
                static final KindCounts readKindCounts(Parcel p)
                {
                    return ParcelUtils.readParcelableOfClass(p, KindCounts.class);
                }

                static final void writeKindCounts(Parcel p, KindCounts counts)
                {
                    ParcelUtils.writeParcelable(p, counts);
                }


                /**
                 * Required total, 0 when absent.
                 */
                private int count = 0;

                /**
                 * Listed types; a 0 entry is the placeholder left by a deviceKind element without
                 * a type attribute.
                 */
                private final ArrayList<Integer> kinds = new ArrayList<Integer>();


                KindCounts() {}
                
                
                private KindCounts(Parcel p)
                {
                    count = ParcelUtils.readInt(p);
                    ParcelUtils.readIntListInto(p, kinds);
                }


                /**
                 * Non-positive versions never match, so placeholder 0 entries are never counted.
                 */
                private final boolean hasKind(int version)
                {
                    if (version > 0)
                        for (Integer v : kinds)
                            if (v == version)
                                return true;
                    
                    return false;
                }


                /**
                 * Counts the registered versions found in kinds and requires exactly count of
                 * them. Example: count 2 and kinds [5, 6]: registered [5, 5, 7] counts 2 and
                 * matches; [5, 6, 6] reaches 3 and fails at once; [5] gives 1 and fails.
                 */
                final boolean countsMatch(List<Integer> registeredVersions)
                {
                    int amount = 0;
                    for (Integer version : registeredVersions)
                        if (hasKind(version))
                        {
                            ++amount;
                            if (amount > count)
                                return false;
                        }

                    return count == amount;
                }
                
                
                @Override
                public final int describeContents()
                {
                    return 0;
                }


                @Override
                public final boolean onNode(XmlResourceReader p, int type)
                {
                    if (p.isAttributeAt(type))
                    {
                        if (p.isAttributeNamed("count"))
                            count = p.currentAttribute().getIntValue();
                        else
                            return false;
                    }
                    else if (p.isNodeStartAt(type))
                    {
                        // A placeholder 0 is appended at each deviceKind start and replaced by the
                        // type attribute in the branch below, so the list keeps one slot per
                        // element.
                        if (p.isNodeNamed("deviceKind"))
                            kinds.add(0);
                        else
                            return false;
                    }
                    else if (p.isAttributeAt(type + 1) && p.isAttributeNamed("type") && p.isNodeNamed("deviceKind"))
                        kinds.set(kinds.size() - 1, p.currentAttribute().getIntValue());
                    else
                        return false;
                    
                    return true;
                }


                /**
                 * Writes count and kinds in the order the Parcel constructor reads them.
                 */
                @Override
                public final void writeToParcel(Parcel p, int flags)
                {
                    ParcelUtils.writeInt(p, count);
                    ParcelUtils.writeIntCollection(p, kinds);
                }
            }


            /**
             * Swarm defaults of a main page: dkv entries and messages, optionally pulled in from a
             * shared "def" entry named by its "def" attribute, and restricted to one version by
             * subtype.
             */
            private static final class SwarmDefault extends BaseRule implements Parcelable
            {
                public static final Parcelable.Creator<SwarmDefault> CREATOR = new Parcelable.Creator<SwarmDefault>()
                {
                    @Override
                    public final SwarmDefault createFromParcel(Parcel p)
                    {
                        // Uses the no-argument constructor so the tag is set, then reads entries
                        // and fields through the readFromParcel chain.
                        SwarmDefault sd = new SwarmDefault();
                        sd.readFromParcel(p);
                        return sd;
                    }

                    @Override
                    public final SwarmDefault[] newArray(int size)
                    {
                        return new SwarmDefault[size];
                    }
                };
                

                static final SwarmDefault readSwarmDefault(Parcel p)
                {
                    return ParcelUtils.readParcelableOfClass(p, SwarmDefault.class);
                }

                static final void writeSwarmDefault(Parcel p, SwarmDefault s)
                {
                    ParcelUtils.writeParcelable(p, s);
                }
                

                /**
                 * Version this rule applies to; null means every version, as MainPage.swarmFor
                 * checks.
                 */
                private Integer subtype = null;

                
                SwarmDefault()
                {
                    super("def");
                }


                /**
                 * BaseRule takes dkv entries, messages and the "def" attribute first; only subtype
                 * is left for this class.
                 */
                @Override
                public final boolean onNode(XmlResourceReader p, int type)
                {
                    if (super.onNode(p, type))
                        return true;
                    
                    if (p.isAttributeAt(type) && p.isAttributeNamed("subtype"))
                        subtype = p.currentAttribute().getIntAt(0);
                    else
                        return false;

                    return true;
                }
                

                @Override
                public final int describeContents()
                {
                    return 0;
                }
                

                /**
                 * Superclass fields come first, matching the order of writeToParcel2.
                 */
                @Override
                public final void readFromParcel(Parcel p)
                {
                    super.readFromParcel(p);
                    subtype = ParcelUtils.readNullableInt(p);
                }


                @Override
                public final void writeToParcel2(Parcel p)
                {
                    super.writeToParcel2(p);
                    ParcelUtils.writeNullableInt(p, subtype);
                }
                

                /**
                 * Delegates to writeToParcel2 so the whole superclass chain writes in the order
                 * readFromParcel reads.
                 */
                @Override
                public final void writeToParcel(Parcel p, int flags)
                {
                    writeToParcel2(p);
                }
            }
            
            
            /**
             * A shared swarm default: the catalog looks it up by id, and its "ref" attribute can
             * pull in another shared default.
             */
            private static final class RefEntry extends BaseRule
            {
                /**
                 * Id that SwarmRefList.findRef compares with a rule's reference id; 0 when absent.
                 */
                private int id = 0;


                RefEntry()
                {
                    super("ref");
                }


                @Override
                public final boolean onNode(XmlResourceReader p, int type)
                {
                    if (super.onNode(p, type))
                        return true;
                    
                    if (p.isAttributeAt(type) && p.isAttributeNamed("id"))
                        id = p.currentAttribute().getIntAt(0);
                    else
                        return false;

                    return true;
                }
            }


            /**
             * The catalog's list of shared swarm defaults, in XML order.
             */
            private static final class SwarmRefList extends ArrayList<RefEntry> implements ResourceFactory
            {
                /**
                 * Returns the first entry with the id. With merge set, the entry's own reference
                 * is resolved first, so a chain of refs is flattened before it is copied. Null
                 * when no entry has the id.
                 */
                final RefEntry findRef(int id, boolean merge)
                {
                    for (RefEntry entry : this)
                        if (entry.id == id)
                        {
                            if (merge)
                                entry.mergeRefs(this);
                            return entry;
                        }
                    
                    return null;
                }


                @Override
                public final boolean onNode(XmlResourceReader p, int type)
                {
                    // Each "def" element becomes a RefEntry appended to this list.
                    if (p.isNodeStartAt(type) && p.isNodeNamed("def"))
                        add(p.parse(new RefEntry()));
                    else
                        return false;

                    return true;
                }
            }
            
            
            /**
             * A dkv list that may name a shared default through its tag attribute and may hold
             * messages; mergeRefs copies the shared entries in.
             */
            private abstract static class BaseRule extends DkvList
            {
                /**
                 * Id of the shared default to merge, read from the tag attribute; cleared once
                 * merged.
                 */
                Integer valueId = null;
                /**
                 * Set on the first mergeRefs call, so merging happens at most once per rule.
                 */
                boolean merged = false;

                /**
                 * Messages in XML order, null until the first "msg" element.
                 */
                List<MessageEntry> messages = null;
                

                /**
                 * Attribute name holding the reference id: "def" for SwarmDefault, "ref" for
                 * RefEntry.
                 */
                private final String tag;

                
                BaseRule(String tag)
                {
                    this.tag = tag;
                }


                /**
                 * Dkv entries first, then the reference id and merged flag, the order
                 * writeToParcel2 uses.
                 */
                @Override
                public void readFromParcel(Parcel p)
                {
                    super.readFromParcel(p);
                    valueId = ParcelUtils.readNullableInt(p);
                    merged = ParcelUtils.readFlag(p);
                }


                @Override
                public void writeToParcel2(Parcel p)
                {
                    super.writeToParcel2(p);
                    ParcelUtils.writeNullableInt(p, valueId);
                    ParcelUtils.writeBoolean(p, merged);
                }


                // pulls in the entries and messages of the referenced default, once
                final void mergeRefs(SwarmRefList refs)
                {
                    // merged is set before the lookup, so a cycle of refs ends when it returns to
                    // a rule already started instead of recursing without end.
                    if (!merged)
                    {
                        merged = true;
                        if (valueId != null)
                        {
                            int ref = valueId;
                            valueId = null;
                            BaseRule defaults = refs.findRef(ref, true);
                            if (defaults != null)
                            {
                                // Shared entries are appended after this rule's own, so findByType
                                // still picks this rule's own entry for a type both define.
                                addAll(defaults);
                                if (defaults.messages != null)
                                {
                                    // With no messages of its own the rule takes the default's
                                    // list itself; otherwise the default's messages are appended
                                    // after its own.
                                    if (this.messages == null)
                                        messages = defaults.messages;
                                    else
                                        messages.addAll(defaults.messages);
                                }
                            }
                        }
                    }
                }


                /**
                 * DkvList takes "dkv" elements first; the tag attribute and "msg" elements are
                 * handled here.
                 */
                @Override
                public boolean onNode(XmlResourceReader p, int type)
                {
                    if (super.onNode(p, type))
                        return true;
                    
                    if (p.isAttributeAt(type))
                    {
                        if (p.isAttributeNamed(tag))
                            valueId = p.currentAttribute().getIntAt(0);
                        else
                            return false;
                    }
                    else if (p.isNodeStartAt(type) && p.isNodeNamed("msg"))
                    {
                        if (messages == null)
                            messages = new ArrayList<MessageEntry>(1);
                        messages.add(p.parse(new MessageEntry()));
                    }
                    else
                        return false;

                    return true;
                }


                /**
                 * First message, in list order, whose dkv entries accept the type and subtype;
                 * null when there are no messages or none accepts.
                 */
                final MessageEntry findMessage(int type, Integer subType)
                {
                    if (messages != null)
                        for (MessageEntry entry : messages)
                            if (DkvEntry.findMatch(entry, type, subType) != null)
                                return entry;

                    return null;
                }
            }
            
            
            /**
             * One rule of an image filter: when matches accepts the device data, its image
             * resource id is used.
             */
            private abstract static class DeviceMatcher implements ResourceFactory, Parcelable
            {
                /**
                 * Image resource id; 0 is read as no match by the callers of firstMatch.
                 */
                private int image = 0;

                
                DeviceMatcher() {}
                
                
                DeviceMatcher(Parcel p)
                {
                    image = ParcelUtils.readInt(p);
                }
                
                
                final int getImage()
                {
                    return image;
                }


                @Override
                public final int describeContents()
                {
                    return 0;
                }


                /**
                 * Decides from any of the version, mode, serial, name and firmware version whether
                 * this rule applies.
                 */
                abstract boolean matches(Integer version, DrufiMode mode, String sn, String name, Version firmwareVersion);


                @Override
                public boolean onNode(XmlResourceReader p, int type)
                {
                    if (p.isAttributeAt(type) && p.isAttributeNamed("image"))
                        image = p.currentAttribute().getResourceIdOfType(9);
                    else
                        return false;

                    return true;
                }


                /**
                 * Subclasses write this image first and their own fields after it.
                 */
                @Override
                public void writeToParcel(Parcel p, int flags)
                {
                    ParcelUtils.writeInt(p, image);
                }
                
                
                /**
                 * Ordered list of matchers parsed from a filter element; the first matching one
                 * gives the image.
                 */
                private static final class MatcherList extends ArrayList<DeviceMatcher> implements ResourceFactory, Parcelable
                {
                    public static final Parcelable.Creator<MatcherList> CREATOR = new Parcelable.Creator<MatcherList>()
                    {
                        @Override
                        public final MatcherList createFromParcel(Parcel p)
                        {
                            return new MatcherList(p);
                        }

                        @Override
                        public final MatcherList[] newArray(int size)
                        {
                            return new MatcherList[size];
                        }
                    };
                    
                    
                    /**
                     * Last arguments and result of match, null until the first call.
                     */
                    private MatchState state = null;
                    
                    
                    MatcherList()
                    {
                        super(1);
                    }
                    
                    
                    private MatcherList(Parcel p)
                    {
                        ParcelUtils.readParcelableCollection(p, this);
                    }


                    // recomputes only when the arguments differ from the last call
                    final int match(Integer version, DrufiMode mode, String sn, String name, Version firmwareVersion)
                    {
                        // Example: two calls with the same version, mode, serial, name and
                        // firmware return the stored image without running the matchers again;
                        // changing any one of them reruns firstMatch and overwrites the stored
                        // state.
                        MatchState matchState = state;
                        if (matchState == null)
                        {
                            matchState = new MatchState().update(version, mode, sn, name, firmwareVersion,
                                    firstMatch(this, version, mode, sn, name, firmwareVersion));
                            
                            state = matchState;
                        }
                        else if (!matchState.matches(version, mode, sn, name, firmwareVersion))
                            matchState.update(version, mode, sn, name, firmwareVersion,
                                    firstMatch(this, version, mode, sn, name, firmwareVersion));
                        
                        return matchState.getResult();
                    }


                    @Override
                    public final int describeContents()
                    {
                        return 0;
                    }
                    
                    
                    /**
                     * Each known child element creates its matcher type and is appended in order;
                     * unknown elements return false.
                     */
                    @Override
                    public final boolean onNode(XmlResourceReader p, int type)
                    {
                        if (p.isNodeStartAt(type))
                        {
                            DeviceMatcher matcher;
                            if (p.isNodeNamed("accessory"))
                                matcher = new AccessoryMatcher();
                            else if (p.isNodeNamed("newAsp"))
                                matcher = new NewAspMatcher();
                            else if (p.isNodeNamed("axa"))
                                matcher = new AxaMatcher();
                            else if (p.isNodeNamed("deviceKind"))
                                matcher = new DeviceKindMatcher();
                            else if (p.isNodeNamed("serialNos"))
                                matcher = new SerialNosMatcher();
                            else
                                return false;
                            
                            add(p.parse(matcher));
                        }
                        else
                            return false;
                            
                        return true;
                    }
                    
                    
                    @Override
                    public final void writeToParcel(Parcel p, int flags)
                    {
                        ParcelUtils.writeParcelableCollectionItems(p, this);
                    }


                    /**
                     * Returns the first matching matcher's image, or 0 when none matches; a
                     * matching rule with image 0 therefore looks like no match to resolveMatch and
                     * matchPage.
                     */
                    private static final int firstMatch(List<DeviceMatcher> matchers, Integer version, DrufiMode mode, String sn, String name, Version firmwareVersion)
                    {
                        for (DeviceMatcher matcher : matchers)
                            if (matcher.matches(version, mode, sn, name, firmwareVersion))
                                return matcher.getImage();

                        return 0;
                    }
                    
                    
                    /**
                     * Matches serial numbers listed as "item" elements with a "v" attribute.
                     */
                    private static final class SerialNosMatcher extends DeviceMatcher
                    {
                        public static final Parcelable.Creator<SerialNosMatcher> CREATOR = new Parcelable.Creator<SerialNosMatcher>()
                        {
                            @Override
                            public final SerialNosMatcher createFromParcel(Parcel p)
                            {
                                return new SerialNosMatcher(p);
                            }

                            @Override
                            public final SerialNosMatcher[] newArray(int size)
                            {
                                return new SerialNosMatcher[size];
                            }
                        };
                        
                        
                        private final List<String> serialNos = new ArrayList<String>();
                        
                        
                        SerialNosMatcher() {}
                        
                        
                        private SerialNosMatcher(Parcel p)
                        {
                            super(p);
                            ParcelUtils.readStringListInto(p, serialNos);
                        }


                        /**
                         * An empty or null serial never matches; otherwise the serial is looked up
                         * in the list through StringUtils.indexOf.
                         */
                        @Override
                        final boolean matches(Integer version, DrufiMode mode, String sn, String name, Version firmwareVersion)
                        {
                            return StringUtils.isNotEmpty(sn)
                                    && StringUtils.indexOf(serialNos, sn, true) >= 0;
                        }


                        @Override
                        public final boolean onNode(XmlResourceReader p, int type)
                        {
                            if (super.onNode(p, type))
                                return true;

                            // A null placeholder is appended at each item start and replaced by
                            // the v attribute in the next branch.
                            if (p.isNodeStartAt(type))
                            {
                                if (p.isNodeNamed("item"))
                                    serialNos.add(null);
                                else
                                    return false;
                            }
                            else if (p.isAttributeAt(type + 1) && p.isAttributeNamed("v") && p.isNodeNamed("item"))
                                serialNos.set(serialNos.size() - 1, p.currentAttribute().toString());
                            else
                                return false;
                            
                            return true;
                        }


                        @Override
                        public final void writeToParcel(Parcel p, int flags)
                        {
                            super.writeToParcel(p, flags);
                            ParcelUtils.writeStringList(p, serialNos);
                        }
                    }
                    
                    
                    /**
                     * Arguments and result of the last match call, compared by matches and
                     * replaced by update.
                     */
                    private static final class MatchState
                    {
                        private Integer key;
                        private DrufiMode mode;
                        private String sn;
                        private String name;
                        private Version version;

                        private int result;


                        /**
                         * Version numbers and firmware versions are compared through
                         * ObjectUtils.areEqual, the enum mode by identity, and serial and name
                         * through StringUtils.equalsText.
                         */
                        final boolean matches(Integer version, DrufiMode mode, String sn, String name, Version firmwareVersion)
                        {
                            return ObjectUtils.areEqual(version, key) && mode == this.mode
                                    && StringUtils.equalsText(sn, this.sn, true)
                                    && StringUtils.equalsText(name, this.name, true)
                                    && ObjectUtils.areEqual(firmwareVersion, this.version);
                        }
                        
                        
                        final int getResult()
                        {
                            return result;
                        }


                        /**
                         * Returns itself so match can create and fill the state in one expression.
                         */
                        final MatchState update(Integer version, DrufiMode mode, String sn, String name, Version firmwareVersion, int result)
                        {
                            key = version;
                            this.mode = mode;
                            this.sn = sn;
                            this.name = name;
                            this.version = firmwareVersion;
                            this.result = result;
                            
                            return this;
                        }
                    }
                    

                    /**
                     * Matches when PageCatalog.isAxa accepts the serial or the name.
                     */
                    private static final class AxaMatcher extends DeviceMatcher
                    {
                        public static final Parcelable.Creator<AxaMatcher> CREATOR = new Parcelable.Creator<AxaMatcher>()
                        {
                            @Override
                            public final AxaMatcher createFromParcel(Parcel p)
                            {
                                return new AxaMatcher(p);
                            }

                            @Override
                            public final AxaMatcher[] newArray(int size)
                            {
                                return new AxaMatcher[size];
                            }
                        };


                        AxaMatcher() {}
                        

                        private AxaMatcher(Parcel p)
                        {
                            super(p);
                        }


                        @Override
                        final boolean matches(Integer version, DrufiMode mode, String sn, String name, Version firmwareVersion)
                        {
                            return PageCatalog.isAxa(sn, name);
                        }
                    }
                    

                    /**
                     * Matches when PageCatalog.isNewAsp accepts the serial; the other arguments
                     * are ignored.
                     */
                    private static final class NewAspMatcher extends DeviceMatcher
                    {
                        public static final Parcelable.Creator<NewAspMatcher> CREATOR = new Parcelable.Creator<NewAspMatcher>()
                        {
                            @Override
                            public final NewAspMatcher createFromParcel(Parcel p)
                            {
                                return new NewAspMatcher(p);
                            }

                            @Override
                            public final NewAspMatcher[] newArray(int size)
                            {
                                return new NewAspMatcher[size];
                            }
                        };


                        NewAspMatcher() {}
                        

                        private NewAspMatcher(Parcel p)
                        {
                            super(p);
                        }


                        @Override
                        final boolean matches(Integer version, DrufiMode mode, String sn, String name, Version firmwareVersion)
                        {
                            return PageCatalog.isNewAsp(sn);
                        }
                    }
                    
                    
                    /**
                     * Matches on the drufi mode alone, read by name from the type attribute.
                     */
                    private static final class AccessoryMatcher extends DeviceMatcher
                    {
                        public static final Parcelable.Creator<AccessoryMatcher> CREATOR = new Parcelable.Creator<AccessoryMatcher>()
                        {
                            @Override
                            public final AccessoryMatcher createFromParcel(Parcel p)
                            {
                                return new AccessoryMatcher(p);
                            }

                            @Override
                            public final AccessoryMatcher[] newArray(int size)
                            {
                                return new AccessoryMatcher[size];
                            }
                        };


                        private DrufiMode mode;


                        /**
                         * daUnknown until the type attribute sets a mode.
                         */
                        AccessoryMatcher()
                        {
                            this.mode = DrufiMode.daUnknown;
                        }


                        private AccessoryMatcher(Parcel p)
                        {
                            super(p);
                            // Reads the mode written by writeToParcel after the image;
                            // readEnumOrDefault is given daUnknown as its default.
                            mode = ParcelUtils.readEnumOrDefault(p, DrufiMode.daUnknown);
                        }


                        /**
                         * Compares the passed mode with the configured one by identity; version,
                         * serial, name and firmware are ignored.
                         */
                        @Override
                        final boolean matches(Integer version, DrufiMode mode, String sn, String name, Version firmwareVersion)
                        {
                            return mode == this.mode;
                        }


                        @Override
                        public final boolean onNode(XmlResourceReader p, int type)
                        {
                            if (super.onNode(p, type))
                                return true;
                            
                            if (p.isAttributeAt(type) && p.isAttributeNamed("type"))
                                mode = DrufiMode.fromName(p.currentAttribute().toString());
                            else
                                return false;

                            return true;
                        }


                        @Override
                        public final void writeToParcel(Parcel p, int flags)
                        {
                            super.writeToParcel(p, flags);
                            ParcelUtils.writeEnum(p, mode);
                        }
                    }
                    
                    
                    /**
                     * Matches a device kind by version number, optionally limited to firmware
                     * versions that a condition accepts.
                     */
                    private static final class DeviceKindMatcher extends DeviceMatcher
                    {
                        public static final Parcelable.Creator<DeviceKindMatcher> CREATOR = new Parcelable.Creator<DeviceKindMatcher>()
                        {
                            @Override
                            public final DeviceKindMatcher createFromParcel(Parcel p)
                            {
                                return new DeviceKindMatcher(p);
                            }

                            @Override
                            public final DeviceKindMatcher[] newArray(int size)
                            {
                                return new DeviceKindMatcher[size];
                            }
                        };
                        
                        
                        /**
                         * Compared with the version argument; 0 when absent.
                         */
                        private int type = 0;
                        
                        /**
                         * Null means any firmware; set from the "firmware" element.
                         */
                        private Version.VersionCondition firmware = null;


                        DeviceKindMatcher() {}

                        
                        private DeviceKindMatcher(Parcel p)
                        {
                            super(p);
                            
                            type = ParcelUtils.readInt(p);
                            firmware = Version.VersionCondition.readCondition(p);
                        }


                        /**
                         * A null version never matches, and with a firmware condition a null
                         * firmware version does not match either. Example: type 12 with no
                         * condition matches version 12; with a condition, the firmware must
                         * satisfy it too.
                         */
                        @Override
                        final boolean matches(Integer version, DrufiMode mode, String sn, String name, Version firmwareVersion)
                        {
                            return version != null && version == type
                                    && (firmware == null
                                    || (firmwareVersion != null
                                    && firmware.matches(firmwareVersion)));
                        }


                        /**
                         * The image attribute goes to DeviceMatcher; type and the firmware element
                         * are handled here.
                         */
                        @Override
                        public final boolean onNode(XmlResourceReader p, int type)
                        {
                            if (super.onNode(p, type))
                                return true;
                            
                            if (p.isAttributeAt(type))
                            {
                                if (p.isAttributeNamed("type"))
                                    this.type = p.currentAttribute().getIntValue();
                                else
                                    return false;
                            }
                            else if (p.isNodeStartAt(type) && p.isNodeNamed("firmware"))
                                firmware = p.parse(new Version.VersionCondition());
                            else
                                return false;

                            return true;
                        }


                        /**
                         * Image first through super, then type and the condition, the order the
                         * Parcel constructor reads.
                         */
                        @Override
                        public final void writeToParcel(Parcel p, int flags)
                        {
                            super.writeToParcel(p, flags);
                            
                            ParcelUtils.writeInt(p, type);
                            Version.VersionCondition.writeCondition(p, firmware);
                        }
                    }
                }
            }
            
            
            /**
             * A message with title and text resource ids, for the types and subtypes its dkv
             * entries accept.
             */
            public static final class MessageEntry extends DkvList implements Parcelable
            {
                public static final Parcelable.Creator<MessageEntry> CREATOR = new Parcelable.Creator<MessageEntry>()
                {
                    @Override
                    public final MessageEntry createFromParcel(Parcel p)
                    {
                        // Created empty, then filled by readFromParcel so the entries and fields
                        // follow one order.
                        MessageEntry entry = new MessageEntry();
                        entry.readFromParcel(p);
                        return entry;
                    }

                    @Override
                    public final MessageEntry[] newArray(int size)
                    {
                        return new MessageEntry[size];
                    }
                };

                
                private int title = 0;
                private int text = 0;


                public MessageEntry() {}


                public final int getText()
                {
                    return text;
                }


                @Override
                public final int describeContents()
                {
                    return 0;
                }


                public final int getTitle()
                {
                    return title;
                }


                /**
                 * Dkv entries first, then title and text, the order writeToParcel2 writes.
                 */
                @Override
                public void readFromParcel(Parcel p)
                {
                    super.readFromParcel(p);
                    
                    title = ParcelUtils.readInt(p);
                    text = ParcelUtils.readInt(p);
                }


                @Override
                public void writeToParcel2(Parcel p)
                {
                    super.writeToParcel2(p);

                    ParcelUtils.writeInt(p, title);
                    ParcelUtils.writeInt(p, text);
                }


                @Override
                public final void writeToParcel(Parcel p, int flags)
                {
                    writeToParcel2(p);
                }


                /**
                 * DkvList takes "dkv" elements first; title and text attributes are handled here.
                 */
                @Override
                public final boolean onNode(XmlResourceReader p, int type)
                {
                    if (super.onNode(p, type))
                        return true;
                    
                    if (p.isAttributeAt(type))
                    {
                        if (p.isAttributeNamed("title"))
                            title = p.currentAttribute().getResourceIdOfType(10);
                        else if (p.isAttributeNamed("text"))
                            text = p.currentAttribute().getResourceIdOfType(10);
                        else
                            return false;
                    }
                    else
                        return false;

                    return true;
                }
            }
            
            
            /**
             * One dkv entry: a type, an optional list of subtypes and a flag that inverts the
             * result for that type.
             */
            private static final class DkvEntry implements ResourceFactory, Parcelable
            {
                public static final Parcelable.Creator<DkvEntry> CREATOR = new Parcelable.Creator<DkvEntry>()
                {
                    @Override
                    public final DkvEntry createFromParcel(Parcel p)
                    {
                        return new DkvEntry(p);
                    }


                    @Override
                    public final DkvEntry[] newArray(int size)
                    {
                        return new DkvEntry[size];
                    }
                };

                
                private int type = 0;
                /**
                 * Turns an accepting entry into a rejecting one and the reverse, through the XOR
                 * in findMatch.
                 */
                private boolean excludeDefSubs = false;
                /**
                 * Null means the entry accepts any subtype; filled from "sub" elements.
                 */
                private List<Integer> subs = null;

                
                DkvEntry() {}
                
                
                /**
                 * Reads type, flag and subtypes in writeToParcel's order.
                 */
                DkvEntry(Parcel p)
                {
                    type = ParcelUtils.readInt(p);
                    excludeDefSubs = ParcelUtils.readFlag(p);
                    subs = ParcelUtils.readIntList(p);
                }


                @Override
                public final int describeContents()
                {
                    return 0;
                }


                // excludeDefSubs inverts the result for a found entry
                static final DkvEntry findMatch(List<DkvEntry> entries, int type, Integer subType)
                {
                    // Only the first entry of the type counts. Example: type 4 with subs [1, 2]:
                    // subType 2 accepts, 3 rejects, and null rejects because subs is set; with
                    // excludeDefSubs those results flip, so 3 and null accept and 2 rejects. No
                    // entry for the type gives null either way.
                    DkvEntry entry = findByType(entries, type);
                    boolean accept = entry != null;
                    if (accept)
                        if (subType == null)
                            accept = entry.subs == null;
                        else
                            accept = entry.subs == null
                                    || entry.subs.contains(subType);

                    // The XOR applies only to a found entry, so a missing type stays rejected even
                    // with the flag.
                    accept ^= (entry != null
                            && entry.excludeDefSubs);

                    // Logs the decision only when DebugLog is enabled.
                    if (DebugLog.enabled)
                        DebugLog.log(DkvEntry.class, "accept: " + type + ", " + subType + ": " + accept);

                    return accept ? entry : null;
                }


                /**
                 * First entry of the type in list order, or null.
                 */
                private static final DkvEntry findByType(List<DkvEntry> entries, int type)
                {
                    for (DkvEntry entry : entries)
                        if (entry.type == type)
                            return entry;

                    return null;
                }


                /**
                 * Reads the type and excludeDefSubs attributes; each "sub" start appends a
                 * placeholder 0 that the type attribute of that sub replaces below.
                 */
                @Override
                public final boolean onNode(XmlResourceReader p, int type)
                {
                    if (p.isAttributeAt(type))
                    {
                        if (p.isAttributeNamed("type"))
                            this.type = p.currentAttribute().getIntAt(0);
                        else if (p.isAttributeNamed("excludeDefSubs"))
                            excludeDefSubs = p.currentAttribute().toBoolean();
                        else
                            return false;
                    }
                    else if (p.isNodeStartAt(type))
                    {
                        if (p.isNodeNamed("sub"))
                        {
                            if (subs == null)
                                subs = new ArrayList<Integer>(1);
                            subs.add(0);
                        }
                        else
                            return false;
                    }
                    else if (p.isAttributeAt(type + 1) && p.isCurrentNodeNamed("sub") && p.isAttributeNamed("type"))
                    {
                        // A sub type attribute with no placeholder to fill is refused instead of
                        // touching an empty list.
                        int len = subs == null ? 0 : subs.size();
                        if (len <= 0)
                            return false;
                        subs.set(len - 1, p.currentAttribute().getIntAt(0));
                    }
                    else
                        return false;

                    return true;
                }


                /**
                 * Writes type, flag and subtypes in the order the Parcel constructor reads.
                 */
                @Override
                public final void writeToParcel(Parcel p, int flags)
                {
                    ParcelUtils.writeInt(p, type);
                    ParcelUtils.writeBoolean(p, excludeDefSubs);
                    ParcelUtils.writeIntCollection(p, subs);
                }
            }
            
            
            /**
             * Ordered dkv entries that are parsed from "dkv" elements and written to and read from
             * a parcel.
             */
            private static abstract class DkvList extends ArrayList<DkvEntry> implements ResourceFactory, ParcelWritable
            {
                /**
                 * Entries are read back in order with DkvEntry.CREATOR, matching writeToParcel2.
                 */
                public void readFromParcel(Parcel p)
                {
                    ParcelUtils.readTypedListInto(p, this, DkvEntry.CREATOR);
                }


                @Override
                public void writeToParcel2(Parcel p)
                {
                    ParcelUtils.writeTypedList(p, this);
                }


                @Override
                public boolean onNode(XmlResourceReader p, int type)
                {
                    if (p.isNodeStartAt(type) && p.isNodeNamed("dkv"))
                        add(p.parse(new DkvEntry()));
                    else
                        return false;

                    return true;
                }
            }
            
            
            /**
             * Image resource for one subtype of a main page, chosen by MainPage.matchPage.
             */
            private static final class SubImage implements ResourceFactory, Parcelable
            {
                public static final Parcelable.Creator<SubImage> CREATOR = new Parcelable.Creator<SubImage>()
                {
                    @Override
                    public final SubImage createFromParcel(Parcel p)
                    {
                        return new SubImage(p);
                    }

                    @Override
                    public final SubImage[] newArray(int size)
                    {
                        return new SubImage[size];
                    }
                };
                
                
                private int image = 0;

                @SuppressLint("Range")
                private int type = 0;


                SubImage() {}


                /**
                 * Reads type then image, as writeToParcel writes them.
                 */
                private SubImage(Parcel p)
                {
                    type = ParcelUtils.readInt(p);
                    image = ParcelUtils.readInt(p);
                }


                final int getImage()
                {
                    return image;
                }
                
                
                final boolean isType(int type)
                {
                    return this.type == type;
                }
                

                @Override
                public final int describeContents()
                {
                    return 0;
                }


                /**
                 * Reads the image resource id and the integer type.
                 */
                @Override
                public boolean onNode(XmlResourceReader p, int type)
                {
                    if (p.isAttributeAt(type))
                    {
                        if (p.isAttributeNamed("image"))
                            image = p.currentAttribute().getResourceIdOfType(9);
                        else if (p.isAttributeNamed("type"))
                            this.type = p.currentAttribute().getIntValue();
                        else
                            return false;
                    }
                    else
                        return false;

                    return true;
                }


                @Override
                public final void writeToParcel(Parcel p, int flags)
                {
                    ParcelUtils.writeInt(p, type);
                    ParcelUtils.writeInt(p, image);
                }
            }
            
            
            /**
             * Wi-Fi access point settings of a main page: SSID prefix and suffix around a serial
             * base, a URL, a preparation title and message, and the disconnect command kind.
             */
            public static final class WifiAp implements ResourceFactory, Parcelable
            {
                public static final Parcelable.Creator<WifiAp> CREATOR = new Parcelable.Creator<WifiAp>()
                {
                    @Override
                    public final WifiAp createFromParcel(Parcel p)
                    {
                        return new WifiAp(p);
                    }

                    @Override
                    public final WifiAp[] newArray(int size)
                    {
                        return new WifiAp[size];
                    }
                };


                static final WifiAp readWifiAp(Parcel p)
                {
                    return ParcelUtils.readParcelableOfClass(p, WifiAp.class);
                }


                static final void writeWifiAp(Parcel p, WifiAp wifiAp)
                {
                    ParcelUtils.writeParcelable(p, wifiAp);
                }


                /**
                 * Maps the disconnectCmds attribute to a kind, and a kind to the commands that are
                 * sent.
                 */
                public static final class DisconnectCmdParser
                {
                    /**
                     * Case-insensitive: "slp" gives 1, "admWad" gives 2, anything else 0.
                     */
                    static final int parseKind(String input)
                    {
                        if (input.equalsIgnoreCase("slp"))
                            return 1;
                        else if (input.equalsIgnoreCase("admWad"))
                            return 2;
                        else
                            return 0;
                    }


                    /**
                     * Kind 0 or any unknown kind yields a batch with an empty command list.
                     */
                    public static final CommandBatch batchFor(int kind, CommandPrefix prefix)
                    {
                        return new CommandBatch(prefix, commandsFor(kind));
                    }
                    
                    
                    /**
                     * Kind 1 gives one command and kind 2 gives two, in the order listed; no other
                     * kind adds any.
                     */
                    private static final ArrayList<String> commandsFor(int kind)
                    {
                        ArrayList<String> tmp = new ArrayList<String>();
                        switch (kind)
                        {
                            case 1:
                                tmp.add("set/SLP");
                                break;
                            case 2:
                                tmp.add("set/ADM/(2)f");
                                tmp.add("set/WAD/1");
                                break;
                        }
                        
                        return tmp;
                    }
                }


                /**
                 * Empty by default, so ssidFor returns the serial base unchanged when neither is
                 * set.
                 */
                private String ssidPrefix = "";
                private String ssidSuffix = "";
                @SuppressLint("Range")
                private String url = "";
                private int prepareTitle = 0;
                private int prepareMessage = 0;
                
                /**
                 * Command kind from DisconnectCmdParser.parseKind; 0 means no disconnect commands.
                 */
                private int disconnectCmds = 0;


                WifiAp() {}
                
                
                /**
                 * Reads the six fields in writeToParcel's order.
                 */
                private WifiAp(Parcel p)
                {
                    ssidPrefix = ParcelUtils.readNullableString(p);
                    ssidSuffix = ParcelUtils.readNullableString(p);
                    url = ParcelUtils.readNullableString(p);
                    prepareTitle = ParcelUtils.readInt(p);
                    prepareMessage = ParcelUtils.readInt(p);
                    disconnectCmds = ParcelUtils.readInt(p);
                }


                public final int getDisconnectCmds()
                {
                    return disconnectCmds;
                }


                public final int getPrepareMessage()
                {
                    return prepareMessage;
                }
                
                
                @Override
                public final int describeContents()
                {
                    return 0;
                }


                public final int getPrepareTitle()
                {
                    return prepareTitle;
                }


                /**
                 * Example: prefix "DEV-", suffix "-AP" and snBase "123" give "DEV-123-AP".
                 */
                public final String ssidFor(String snBase)
                {
                    return ssidPrefix + snBase + ssidSuffix;
                }


                /**
                 * the inverse of ssidFor: the part between prefix and suffix, compared without
                 * case. null when ssid does not have both or nothing is left between them.
                 */
                public final String snBaseOf(String ssid)
                {
                    if (ssid == null)
                        return null;

                    // end is where the suffix would start. Example with prefix "DEV-" and suffix
                    // "-AP": "dev-123-ap" has length 10 and end 7, both ends match without regard
                    // to case, and the result is "123".
                    int end = ssid.length() - ssidSuffix.length();
                    // An end not past the prefix leaves nothing between them. Example: "DEV--AP"
                    // has end 4, equal to the prefix length, so it gives null.
                    if (end <= ssidPrefix.length()
                            || !ssid.regionMatches(true, 0, ssidPrefix, 0, ssidPrefix.length())
                            || !ssid.regionMatches(true, end, ssidSuffix, 0, ssidSuffix.length()))
                        return null;

                    return ssid.substring(ssidPrefix.length(), end);
                }


                public final String getUrl()
                {
                    return url;
                }


                /**
                 * Reads the strings as text, the title and message as resource ids, and the
                 * disconnect command kind through DisconnectCmdParser.
                 */
                @Override
                public final boolean onNode(XmlResourceReader p, int type)
                {
                    if (p.isAttributeAt(type))
                    {
                        if (p.isAttributeNamed("ssidPrefix"))
                            ssidPrefix = p.currentAttribute().toString();
                        else if (p.isAttributeNamed("ssidSuffix"))
                            ssidSuffix = p.currentAttribute().toString();
                        else if (p.isAttributeNamed("url"))
                            url = p.currentAttribute().toString();
                        else if (p.isAttributeNamed("prepareTitle"))
                            prepareTitle = p.currentAttribute().getResourceIdOfType(10);
                        else if (p.isAttributeNamed("prepareMessage"))
                            prepareMessage = p.currentAttribute().getResourceIdOfType(10);
                        else if (p.isAttributeNamed("disconnectCmds"))
                            disconnectCmds = DisconnectCmdParser.parseKind(p.currentAttribute().toString());
                        else
                            return false;
                    }
                    else
                        return false;

                    return true;
                }


                /**
                 * Writes the six fields in the order the Parcel constructor reads.
                 */
                @Override
                public final void writeToParcel(Parcel p, int ignore)
                {
                    ParcelUtils.writeStringValue(p, ssidPrefix);
                    ParcelUtils.writeStringValue(p, ssidSuffix);
                    ParcelUtils.writeStringValue(p, url);
                    
                    ParcelUtils.writeInt(p, prepareTitle);
                    ParcelUtils.writeInt(p, prepareMessage);
                    ParcelUtils.writeInt(p, disconnectCmds);
                }
            }
        }
    }
}
