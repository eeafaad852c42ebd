/*
 * Holds push settings read once from an XML resource and hands out three sub-configurations, each
 * parsed from a resource ID named in that main XML. The first call to any public getter parses the
 * main resource into a singleton through onNode. The push, notification and dialog settings are
 * then parsed on their first request and reused afterwards. The ResourceContext passed in is only
 * used by the call that actually performs a parse.
 */
package app.push.settings;

import android.annotation.SuppressLint;

import app.data.model.ResourceContext;
import app.data.model.XmlResourceReader;
import app.resources.ResourceIdsB;

/**
 * Application-wide settings for push notification setup.
 */
public final class AppConfig implements XmlResourceReader.ResourceFactory
{

    /** resource reference to the XML resource holding these settings */
    private static final int configKey = ResourceIdsB.resourceId;

    /** singleton application-wide instance */
    private static volatile AppConfig instance;

    /** flag indicating whether push/notification support is enabled */
    private boolean enabled;
    /** reference to XML resource containing push service related settings */
    private int authXmlRes;
    /** resource group with push service related settings */
    private volatile PushConfig pushConfig;
    /** reference to XML resource containing notification related settings */
    private int notifXmlRes;
    /** resource group with notification related settings */
    private volatile NotificationConfig notificationConfig;
    /** reference to XML resource containing settings related to the enable push dialog */
    private int enblPushXmlRes;
    /** resource group with settings related to the push-enable-dialog */
    private volatile DialogConfig dialogConfig;
    /** job ID */
    private int jobId;
    /** handler name (only returned while enabled) */
    @SuppressLint("Range")
    private String handler;

    /**
     * Defaults used when the main XML omits an attribute: support enabled, job ID 42, empty
     * handler and zero resource IDs for the three sub-configurations.
     */
    private AppConfig()
    {
        enabled = true;
        authXmlRes = 0;
        pushConfig = null;
        notifXmlRes = 0;
        notificationConfig = null;
        enblPushXmlRes = 0;
        dialogConfig = null;
        jobId = 42;
        handler = "";
    }

    /**
     * Parses the main settings if needed, then the push settings from the authXml resource.
     */
    public static final PushConfig getPushConfig(final ResourceContext resCtx)
    {
        return getInstance(resCtx).getPushConfigLazy(resCtx);
    }

    /**
     * Double-checked locking: the volatile field is assigned only after parsing completes, so a
     * thread that sees it non-null never sees a half-filled PushConfig. The lock is this
     * singleton, which the dialog and notification initializers share.
     */
    private final PushConfig getPushConfigLazy(final ResourceContext resCtx)
    {
        if (pushConfig == null) {
            synchronized (this) {
                if (pushConfig == null) {
                    final PushConfig cfg = new PushConfig();
                    XmlResourceReader.parseResource(resCtx, authXmlRes, cfg);
                    pushConfig = cfg;
                }
            }
        }
        return pushConfig;
    }

    /**
     * Variant taking a context holder: getThreadSafeContext is only called while the singleton or
     * the dialog settings still need parsing.
     */
    public static final DialogConfig getDialogConfigFromContext(final ResourceContext.ContextHolder caller)
    {
        return resolveInstance(caller).resolveDialogConfig(caller);
    }

    public static final DialogConfig getDialogConfig(final ResourceContext resCtx)
    {
        return getInstance(resCtx).initDialogConfig(resCtx);
    }

    /**
     * Once the dialog settings exist, the holder's context is never requested.
     */
    private final DialogConfig resolveDialogConfig(final ResourceContext.ContextHolder holder)
    {
        return (dialogConfig != null) ? dialogConfig : initDialogConfig(holder.getThreadSafeContext());
    }

    private final DialogConfig initDialogConfig(final ResourceContext resCtx)
    {
        if (dialogConfig == null) {
            synchronized (this) {
                if (dialogConfig == null) {
                    final DialogConfig cfg = new DialogConfig();
                    XmlResourceReader.parseResource(resCtx, enblPushXmlRes, cfg);
                    dialogConfig = cfg;
                }
            }
        }
        return dialogConfig;
    }

    /**
     * Returns null whenever enabled is false, even if a handler was read; when enabled without a
     * handler attribute it returns the empty default.
     */
    public static final String getHandler(final ResourceContext resCtx)
    {
        final AppConfig cfg = getInstance(resCtx);
        return cfg.enabled ? cfg.handler : null;
    }

    /**
     * Same shortcut for the singleton itself.
     */
    private static final AppConfig resolveInstance(final ResourceContext.ContextHolder holder)
    {
        return (instance != null) ? instance : getInstance(holder.getThreadSafeContext());
    }

    /**
     * Locks on the class because no instance exists yet; the object is published only after
     * parseResource has filled it.
     */
    private static final AppConfig getInstance(final ResourceContext resCtx)
    {
        if (instance == null) {
            synchronized (AppConfig.class) {
                if (instance == null) {
                    final AppConfig cfg = new AppConfig();
                    XmlResourceReader.parseResource(resCtx, configKey, cfg);
                    instance = cfg;
                }
            }
        }
        return instance;
    }

    /**
     * Returns 42 unless the main XML set jobId.
     */
    public static final int getJobId(final ResourceContext resCtx)
    {
        return getInstance(resCtx).jobId;
    }

    /**
     * Same lazy pattern as getPushConfig, reading the notifXml resource.
     */
    public static final NotificationConfig getNotificationConfig(final ResourceContext resCtx)
    {
        return getInstance(resCtx).initNotificationConfig(resCtx);
    }

    private final NotificationConfig initNotificationConfig(final ResourceContext resCtx)
    {
        if (notificationConfig == null) {
            synchronized (this) {
                if (notificationConfig == null) {
                    final NotificationConfig cfg = new NotificationConfig();
                    XmlResourceReader.parseResource(resCtx, notifXmlRes, cfg);
                    notificationConfig = cfg;
                }
            }
        }
        return notificationConfig;
    }

    /**
     * Each recognised attribute sets one field and returns true; unknown attributes and
     * non-attribute nodes return false. The three Xml attributes only store resource IDs, whose
     * contents the lazy getters parse later.
     */
    @Override
    public final boolean onNode(final XmlResourceReader xml, final int name)
    {
        if (xml.isAttributeAt(name)) {
            if (xml.isAttributeNamed("enabled"))
                enabled = xml.currentAttribute().toBoolean();
            else if (xml.isAttributeNamed("authXml"))
                authXmlRes = xml.currentAttribute().getResourceIdOfType(11);
            else if (xml.isAttributeNamed("notifXml"))
                notifXmlRes = xml.currentAttribute().getResourceIdOfType(11);
            else if (xml.isAttributeNamed("enblPushXml"))
                enblPushXmlRes = xml.currentAttribute().getResourceIdOfType(11);
            else if (xml.isAttributeNamed("jobId"))
                jobId = xml.currentAttribute().getIntValue();
            else if (xml.isAttributeNamed("handler"))
                handler = xml.currentAttribute().toString();
            else
                return false;
            return true;
        }
        return false;
    }

}
