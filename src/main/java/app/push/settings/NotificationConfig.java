package app.push.settings;

import android.annotation.SuppressLint;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;

import app.core.StringUtils;
import app.notification.NotificationBuilder;
import app.core.storage.Consumer;
import app.data.model.DebugLog;
import app.data.model.ImageUtils;
import app.data.model.ResourceContext;
import app.data.model.XmlResourceReader;
import app.download.BitmapLoader;
import app.model.ThreadAttacher;
import app.ui.value.ColorValue;
import app.resources.ResourceIdsA;
import app.push.PushCache;

import java.util.ArrayList;
import java.util.Collection;
import java.util.List;

/**
 * Notification channels and their topic presets. Values left unset fall back from preset to
 * channel to these global defaults.
 */
public final class NotificationConfig implements XmlResourceReader.ResourceFactory
{

    /**
     * Serves both as the bitmap result callback and as the thread attacher. Whichever of these
     * paths calls deliver first decides the result, and later calls are ignored.
     */
    private static final class IconLoader implements Consumer<Object>, ThreadAttacher
    {

        /** icon-loaded callback */
        public static interface LoadCallback
        {

            /**
             * Executed once the icon bitmap has finished loading or has failed to load.
             * @param request request context for icon loading
             * @param icon loaded icon bitmap (or `null`, in case loading has failed)
             */
            void onLoaded(final ResourceContext request, final Bitmap icon);
        }

        /** request used to load the icon */
        private final ResourceContext request;
        /** callback to be executed once the operation has finished */
        private LoadCallback callback;
        /** flag indicating whether the callback has been executed yet */
        private boolean loaded = false;

        /**
         * Creates a new instance of this loader with the given callback.
         * @param request request context for icon loading
         * @param callback callback to be executed once the icon has been loaded
         */
        private IconLoader(final ResourceContext request, final LoadCallback callback)
        {
            this.request = request;
            this.callback = callback;
        }
        /**
         * Executes the callback synchronized, if it hasn't been executed yet, otherwise nothing is done.
         * @param icon loaded icon bitmap (or `null`, in case loading has failed)
         */
        private final synchronized void deliver(final Bitmap icon)
        {
            // Guards against a second delivery: the callback runs at most once and its reference
            // is cleared afterwards. Exceptions thrown by the callback are logged here instead of
            // reaching the loader.
            if (!loaded) {
                loaded = true;
                final LoadCallback cb = callback;
                callback = null;
                if (cb != null) {
                    try {
                        cb.onLoaded(request, icon);
                    } catch (final Exception e) {
                        DebugLog.error(this, e, true);
                    }
                }
            }
        }

        /**
         * Initiates the asynchronous loading of an icon bitmap and executes a callback with the downloaded result, once it's available.
         * @param request request context for icon loading
         * @param link URL of the icon resource to be loaded
         * @param callback callback to be executed once the icon has been loaded
         */
        static final void load(final ResourceContext request, final String link, final LoadCallback callback)
        {
            final IconLoader loader = new IconLoader(request, callback);
            final BitmapLoader.BitmapRequest bitmapRequest = new BitmapLoader.BitmapRequest(request);
            // Downloads are capped at 1048576 bytes, which is 1024 × 1024 (1 MiB). The result is
            // stored in the push cache under the link.
            bitmapRequest.setStorageLocation(PushCache.openCache(request.getContext(), link)).setFallbackAlways()
                    .setMaxContentSize(1048576L)/*1MB*/;
            bitmapRequest.register(loader);
            bitmapRequest.setAttacher(loader);
            bitmapRequest.start();
        }

        /**
         * Extracts the bitmap from a result object supported by this loader.
         * @param obj result object
         * @return bitmap (might be `null`)
         */
        private static final Bitmap extractBitmap(final Object obj)
        {
            // Anything that is not a bitmap request yields null, which callers treat as a failed
            // load.
            return ((obj instanceof BitmapLoader.BitmapRequest) ? ((BitmapLoader.BitmapRequest) obj).get() : null);
        }

        @Override
        public final void accept(final Object value)
        {
            deliver(extractBitmap(value));
        }

        @Override
        public final void onThreadInterrupted(final Thread thread)
        {
            deliver(extractBitmap(thread));
        }

    }

    /**
     * One notification channel read from a "notif" or "default" element. Nested "id" elements
     * become presets that route topics to this channel.
     */
    private static final class ChannelConfig implements XmlResourceReader.ResourceFactory
    {

        /** color value for accent color (null to use default one) */
        private ColorValue accentColor;
        /** color value for light color (null to use default one) */
        private ColorValue lightColor;
        /** small icon resource for notifications (0 to use default one) */
        private int smallIcon;
        /** large icon resource for notifications (null to use default one) */
        private Integer largeIcon;
        /** auto-cancel flag */
        private boolean autoCancel;
        /** default message title when the message has no title (0 to use default one) */
        private int defMsgTitle;
        /** push sender/topic presets mapped to this channel */
        private final Collection<ChannelPreset> subscriptions;
        /** notification channel ID */
        private int channelId;
        /** notification channel title (displayed to the user) */
        private int title;
        /** notification channel description (displayed to the user) */
        private int descr;
        /** notification channel importance/priority (null to use 1) */
        private Integer priority;
        /** cached notification channel */
        private volatile NotificationBuilder.ChannelConfig builder;
        /** owning configuration instance (required to access global default values) */
        private final NotificationConfig owner;

        ChannelConfig(final NotificationConfig owner)
        {
            this.owner = owner;
            accentColor = null;
            lightColor = null;
            smallIcon = 0;
            largeIcon = null;
            autoCancel = true;
            defMsgTitle = 0;
            subscriptions = new ArrayList<>(1);
            channelId = 0;
            title = 0;
            descr = 0;
            priority = null;
            builder = null;
        }

        private final ColorValue getAccentColor()
        {
            return (accentColor != null) ? accentColor : owner.defAccentColor;
        }

        /**
         * Falls back in three steps: the channel's own light color, then the global light color,
         * then the global accent color.
         */
        private final ColorValue getLightColor()
        {
            return (lightColor != null) ? lightColor
                    : ((owner.defLightColor != null) ? owner.defLightColor : owner.defAccentColor);
        }

        final int getDefMsgTitle()
        {
            return (defMsgTitle != 0) ? defMsgTitle : owner.defMsgTitle;
        }

        final int getLargeIcon()
        {
            return (largeIcon != null) ? largeIcon.intValue() : owner.defLargeIcon;
        }

        /**
         * When no small icon is set, the class-wide default small icon resource is used.
         */
        final int getSmallIcon()
        {
            return (smallIcon != 0) ? smallIcon : defaultPriority;
        }

        final boolean isAutoCancel()
        {
            return autoCancel;
        }

        /**
         * The channel is built once on first use and cached, so later changes to its values no
         * longer affect it. Importance is 1 when no "prio" attribute was given.
         */
        final NotificationBuilder.ChannelConfig getBuilder()
        {
            if (builder == null) {
                synchronized (this) {
                    if (builder == null) {
                        final NotificationBuilder.ChannelOptions chOpts = new NotificationBuilder.ChannelOptions();
                        chOpts.setImportance((priority != null) ? priority.intValue() : 1)
                                .setLightColor(getLightColor());
                        builder = new NotificationBuilder.ChannelConfig(channelId, title, descr, chOpts);
                    }
                }
            }
            return builder;
        }

        /**
         * Returns the first preset in document order whose name matches, or null when none does.
         */
        final ChannelPreset findSubscription(final String id)
        {
            for (final ChannelPreset preset : subscriptions) {
                if (preset.matchesName(id))
                    return preset;
            }
            return null;
        }

        final void collectSubscriptions(final Collection<String> ids)
        {
            for (final ChannelPreset preset : subscriptions) {
                preset.collectName(ids);
            }
        }

        @Override
        public final boolean onNode(final XmlResourceReader xml, final int name)
        {
            if (xml.isAttributeAt(name)) {
                if (xml.isAttributeNamed("channel"))
                    channelId = xml.currentAttribute().getResourceIdOfType(10);
                else if (xml.isAttributeNamed("title"))
                    title = xml.currentAttribute().getResourceIdOfType(10);
                else if (xml.isAttributeNamed("descr"))
                    descr = xml.currentAttribute().getResourceIdOfType(10);
                else if (xml.isAttributeNamed("accentColor"))
                    accentColor = xml.currentAttribute().toReference();
                else if (xml.isAttributeNamed("lightColor"))
                    lightColor = xml.currentAttribute().toReference();
                else if (xml.isAttributeNamed("prio"))
                    priority = NotificationBuilder.ChannelOptions.parseImportance(xml.currentAttribute().toString());
                else if (xml.isAttributeNamed("smallIcon"))
                    smallIcon = xml.currentAttribute().getResourceIdOfType(5);
                else if (xml.isAttributeNamed("largeIcon"))
                    largeIcon = xml.currentAttribute().getResourceIdOfType(5);
                else if (xml.isAttributeNamed("autoCancel"))
                    autoCancel = xml.currentAttribute().toBoolean();
                else if (xml.isAttributeNamed("defMsgTitle"))
                    defMsgTitle = xml.currentAttribute().getResourceIdOfType(10);
                else
                    return false;
                return true;
            } else if (xml.isNodeStartAt(name)) {
                // Each "id" child element is parsed into its own preset and kept in document
                // order.
                if (xml.isNodeNamed("id")) {
                    subscriptions.add(xml.parse(new ChannelPreset(this)));
                    return true;
                }
            }
            return false;
        }
    }

    /**
     * A topic preset within a channel. Any value left at 0 or null defers to the parent channel
     * through the superclass getters.
     */
    private static final class ChannelPreset extends ChannelNotifier implements XmlResourceReader.ResourceFactory
    {

        /** name of mapped push sender/topic ID */
        @SuppressLint("Range")
        private String subscriptionName;
        /** flag indicating whether the notification topic is to be subscribed automatically */
        private boolean autoSubscribe;
        /** small icon resource for notifications (0 to use settings from parent channel configuration) */
        private int smallIcon;
        /** large icon resource for notifications (null to use settings from parent channel configuration) */
        private Integer largeIcon;
        /** auto-cancel flag (null to use settings from parent channel configuration) */
        private Boolean autoCancel;
        /** color value for accent color (null to use settings from parent channel configuration) */
        private ColorValue accentColor;
        /** default message title when the message has no title (0 to use settings from parent channel configuration) */
        private int defMsgTitle;

        /**
         * A preset without a "name" attribute keeps an empty name. Auto-subscribe is on by
         * default.
         */
        ChannelPreset(final ChannelConfig channel)
        {
            super(channel);
            subscriptionName = "";
            autoSubscribe = true;
            smallIcon = 0;
            largeIcon = null;
            autoCancel = null;
            accentColor = null;
            defMsgTitle = 0;
        }

        @Override
        protected final ColorValue getAccentColorBuilder()
        {
            return (accentColor != null) ? accentColor : super.getAccentColorBuilder();
        }

        @Override
        protected final int getDefMsgTitle()
        {
            return (defMsgTitle != 0) ? defMsgTitle : super.getDefMsgTitle();
        }

        @Override
        protected final int getLargeIcon()
        {
            return (largeIcon != null) ? largeIcon.intValue() : super.getLargeIcon();
        }

        @Override
        protected final int getSmallIcon()
        {
            return (smallIcon != 0) ? smallIcon : super.getSmallIcon();
        }

        @Override
        protected final boolean isAutoCancel()
        {
            return (autoCancel != null) ? autoCancel.booleanValue() : super.isAutoCancel();
        }

        /**
         * Only presets marked for auto-subscribe contribute their name.
         */
        final void collectName(final Collection<String> dst)
        {
            if (autoSubscribe)
                dst.add(subscriptionName);
        }

        final boolean matchesName(final String name)
        {
            return StringUtils.matches(name, subscriptionName, false);
        }

        @Override
        public final boolean onNode(final XmlResourceReader xml, final int name)
        {
            if (xml.isAttributeAt(name)) {
                if (xml.isAttributeNamed("name"))
                    subscriptionName = xml.currentAttribute().toString();
                else if (xml.isAttributeNamed("autoSubscribe"))
                    autoSubscribe = xml.currentAttribute().toBoolean();
                else if (xml.isAttributeNamed("smallIcon"))
                    smallIcon = xml.currentAttribute().getResourceIdOfType(5);
                else if (xml.isAttributeNamed("largeIcon"))
                    largeIcon = xml.currentAttribute().getResourceIdOfType(5);
                else if (xml.isAttributeNamed("autoCancel"))
                    autoCancel = xml.currentAttribute().toBoolean();
                else if (xml.isAttributeNamed("accentColor"))
                    accentColor = xml.currentAttribute().toReference();
                else if (xml.isAttributeNamed("defMsgTitle"))
                    defMsgTitle = xml.currentAttribute().getResourceIdOfType(10);
                else
                    return false;
                return true;
            }
            return false;
        }

    }

    /**
     * Shows notifications on one channel. Presets override the protected getters to supply their
     * own icons, colors, titles and auto-cancel.
     */
    public static class ChannelNotifier
    {

        /** channel to be used for (default) notifications */
        private final ChannelConfig channel;

        ChannelNotifier(final ChannelConfig channel)
        {
            this.channel = channel;
        }

        private final NotificationBuilder createBuilder(final Context context, final Bitmap largeIcon)
        {
            final NotificationBuilder builder = channel.getBuilder().build()
                    .setSmallIcon(getSmallIcon()).setAutoCancel(isAutoCancel())
                    .setColor(getAccentColorBuilder());
            // An invalid or missing bitmap falls back to the large icon resource.
            return (!ImageUtils.isValid(largeIcon)) ? builder.setLargeIcon(context, getLargeIcon()) : builder.setLargeIcon(largeIcon);
        }

        private void notifyWithBitmap(final Intent intent, final String title, final String text,
                                      final Bitmap largeIcon, final boolean incoming, final ResourceContext request,
                                      final Bitmap icon)
        {
            // A failed download (null bitmap), or a picture that cannot be shown, falls back to a
            // plain text notification without a bitmap.
            if (icon == null
                    || !tryNotifyWithBitmap(request.getContext(), intent, title, text, largeIcon, icon, incoming))
                notifyWithFallback(request.getContext(), intent, title, text, largeIcon, null, incoming);
        }

        /**
         * Runs after the big picture has loaded. Its bitmap is carried into a second download for
         * the icon URL.
         */
        private void notifyWithIconUrl(final Intent intent, final String title, final String text, final String url,
                                       final boolean incoming, final ResourceContext request, final Bitmap icon)
        {
            loadIconAndNotify(request, intent, title, text, icon, url, incoming);
        }

        private void notifyWithIcon(final Intent intent, final String title, final String text,
                                    final String bigText, final boolean incoming, final ResourceContext request,
                                    final Bitmap icon)
        {
            notifyWithFallback(request.getContext(), intent, title, text, icon, bigText, incoming);
        }

        private final void loadIconAndNotify(final ResourceContext request, final Intent intent, final String title,
                                             final String text, final Bitmap icon, final String url, final boolean incoming)
        {
            IconLoader.load(request, url, (r, i) -> notifyWithBitmap(intent, title, text, icon, incoming, r, i));
        }

        /**
         * Shows a picture-style notification. A missing title becomes the default title, and a
         * missing text repeats the title. Without a valid icon the big picture's slot uses the
         * large icon resource, and the downloaded picture is shown as the large icon.
         */
        private final boolean tryNotifyWithBitmap(final Context context, final Intent intent, final String title,
                                                  final String text, final Bitmap icon, final Bitmap picture, final boolean incoming)
        {
            final NotificationBuilder.PictureStyle style = NotificationBuilder.PictureStyle.create(picture);
            // If no picture style can be created from the bitmap, a text notification is shown
            // instead.
            if (style == null)
                return notifyWithFallback(context, intent, title, text, icon, null, incoming);
            String msgTitle = title;
            String msgText = text;
            if (StringUtils.isEmpty(msgTitle))
                msgTitle = StringUtils.getString(context, getDefMsgTitle());
            if (StringUtils.isEmpty(msgText))
                msgText = msgTitle;
            final boolean hasIcon = ImageUtils.isValid(icon);
            if (!hasIcon)
                style.setBigPicture(context, getLargeIcon());
            return createBuilder(context, hasIcon ? icon : picture).setTitle(msgTitle).setText(msgText)
                    .show(context, intent, style, incoming);
        }

        /**
         * Returns false and shows nothing when title, text and description are all empty. For
         * example, title "", text null and description "Sale" show the default title with text
         * "Sale".
         */
        private final boolean notifyWithFallback(final Context context, final Intent intent, final String title,
                                                 final String text, final Bitmap icon, final String description, final boolean incoming)
        {
            if (StringUtils.areAllEmpty(title, text, description))
                return false;
            String msgTitle = title;
            String msgText = text;
            String msgDescr = description;
            if (StringUtils.isEmpty(msgTitle))
                msgTitle = StringUtils.getString(context, getDefMsgTitle());
            // A blank description is dropped so no empty big text is shown.
            if (StringUtils.isBlank(msgDescr))
                msgDescr = null;
            // Empty text falls back to the description first, then to the title.
            if (StringUtils.isEmpty(msgText))
                msgText = StringUtils.isEmpty(msgDescr) ? msgTitle : msgDescr;
            return createBuilder(context, icon).setTitle(msgTitle).setText(msgText)
                    .show(context, intent, new NotificationBuilder.TextStyle().setBigText(msgDescr), incoming);
        }

        /**
         * Returns the accent color that is passed to the Android notification builder.
         * @return color instance
         */
        protected ColorValue getAccentColorBuilder()
        {
            return channel.getAccentColor();
        }

        /**
         * Returns the default title used when the message has no title.
         * @return R-ref to string resource
         */
        protected int getDefMsgTitle()
        {
            return channel.getDefMsgTitle();
        }

        /**
         * Returns the icon resource that is used as large icon when no icon bitmap is available.
         * @return R-ref to drawable resource
         */
        protected int getLargeIcon()
        {
            return channel.getLargeIcon();
        }

        /**
         * Returns the icon resource that is passed to the Android notification builder.
         * @return R-ref to drawable resource
         */
        protected int getSmallIcon()
        {
            return channel.getSmallIcon();
        }

        /**
         * Returns whether the notification is cancelled automatically.
         */
        protected boolean isAutoCancel()
        {
            return channel.isAutoCancel();
        }

        /**
         * Downloads the notification's picture and icon in the background and then displays the notification.
         * @param request request context for notification loading
         * @param intent application intent, which is to be passed to the notification manager
         * @param title text for the notification's message title
         * @param text text for the notification's message body (or `null`, in case only a title is displayed)
         * @param messageUrl URL of the picture (ignored, when equal to {@code icon})
         * @param icon URL of the icon image
         * @param incoming flag passed on to the notification
         */
        public final void notifyWithUrl(final ResourceContext request, final Intent intent, final String title,
                                        final String text, final String messageUrl, final String icon, final boolean incoming)
        {
            // When the picture URL equals the icon URL, only one download is made. Otherwise the
            // picture loads first and the icon loads after it.
            final String bigImgUrl = (!StringUtils.areEqual(icon, messageUrl)) ? messageUrl : null;
            if (StringUtils.isEmpty(bigImgUrl))
                loadIconAndNotify(request, intent, title, text, null, icon, incoming);
            else
                IconLoader.load(request, bigImgUrl, (r, i) -> notifyWithIconUrl(intent, title, text, icon, incoming, r, i));
        }

        /**
         * Creates a notification with download fallback to a local resource image, if available.
         * @param request request context for notification loading
         * @param intent application intent, which is to be passed to the notification manager
         * @param title text for the notification's message title
         * @param text text for the notification's message body (or `null`, in case only a title is displayed)
         * @param iconUrl URL of the optional icon image to be downloaded and displayed as leading image
         * @param description text for the notification's message description (or `null`, if none)
         * @param incoming flag passed on to the notification
         */
        public final void notifyWithIconFallback(final ResourceContext request, final Intent intent,
                                                 final String title, final String text, final String iconUrl, final String description, final boolean incoming)
        {
            // With no icon URL the notification is shown at once, without any download.
            if (StringUtils.isEmpty(iconUrl))
                notifyWithFallback(request.getContext(), intent, title, text, null, description, incoming);
            else
                IconLoader.load(request, iconUrl, (r, i) -> notifyWithIcon(intent, title, text, description, incoming, r, i));
        }

    }

    /** default small icon resource for notifications */
    private static final int defaultPriority = ResourceIdsA.resourceId;

    /** list of notification channels */
    private final List<ChannelConfig> channels;
    /** default notification channel (initialized lazily) */
    private ChannelConfig defaultChannel;
    /** default notification builder */
    private volatile ChannelNotifier defaultBuilder;
    /** default message title when the message has no title */
    private int defMsgTitle;
    /** default color value for accent color */
    private ColorValue defAccentColor;
    /** default color value for light color */
    private ColorValue defLightColor;
    /** default large icon resource for notifications */
    private int defLargeIcon;

    /**
     * A valid config needs at least one channel: the default channel falls back to the first one
     * parsed.
     */
    NotificationConfig()
    {
        channels = new ArrayList<>();
        defaultChannel = null;
        defaultBuilder = null;
        defMsgTitle = 0;
        defAccentColor = null;
        defLightColor = null;
        defLargeIcon = 0;
    }

    /**
     * If there is no "default" element, the first "notif" channel is used. With no channels at
     * all, the list lookup throws.
     */
    private final ChannelConfig getDefaultChannel()
    {
        if (defaultChannel == null)
            defaultChannel = channels.get(0);
        return defaultChannel;
    }

    private final ChannelNotifier getDefaultBuilder()
    {
        if (defaultBuilder == null) {
            synchronized (this) {
                if (defaultBuilder == null)
                    defaultBuilder = new ChannelNotifier(getDefaultChannel());
            }
        }
        return defaultBuilder;
    }

    /**
     * An empty topic, or one matched by no preset, uses the default channel. Otherwise the first
     * matching preset in channel order is returned.
     */
    public final ChannelNotifier findBuilder(final String topicId)
    {
        if (StringUtils.isNotEmpty(topicId)) {
            for (final ChannelConfig channel : channels) {
                final ChannelPreset preset = channel.findSubscription(topicId);
                if (preset != null)
                    return preset;
            }
        }
        return getDefaultBuilder();
    }

    /**
     * Adds the name of every auto-subscribe preset across all channels, in document order, to the
     * given collection.
     */
    public final void collectChannelIds(final Collection<String> dst)
    {
        for (final ChannelConfig channel : channels) {
            channel.collectSubscriptions(dst);
        }
    }

    @Override
    public final boolean onNode(final XmlResourceReader xml, final int name)
    {
        if (xml.isAttributeAt(name)) {
            if (xml.isAttributeNamed("defMsgTitle"))
                defMsgTitle = xml.currentAttribute().getResourceIdOfType(10);
            else if (xml.isAttributeNamed("defAccentColor"))
                defAccentColor = xml.currentAttribute().toReference();
            else if (xml.isAttributeNamed("defLightColor"))
                defLightColor = xml.currentAttribute().toReference();
            else if (xml.isAttributeNamed("defLargeIcon"))
                defLargeIcon = xml.currentAttribute().getResourceIdOfType(5);
            else
                return false;
            return true;
        } else if (xml.isNodeStartAt(name)) {
            List<ChannelConfig> addTo;
            ChannelConfig dst;
            if (xml.isNodeNamed("notif")) {
                addTo = channels;
                dst = xml.parse(new ChannelConfig(this));
            } else if (xml.isNodeNamed("default")) {
                dst = xml.parse(new ChannelConfig(this));
                defaultChannel = dst;
                addTo = channels;
            } else
                return false;
            addTo.add(dst);
            return true;
        }
        return false;
    }
}
