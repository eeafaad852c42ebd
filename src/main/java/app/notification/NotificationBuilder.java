package app.notification;

import android.app.Notification;
import android.app.NotificationChannel;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.media.RingtoneManager;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;

import androidx.core.app.NotificationCompat.BigPictureStyle;
import androidx.core.app.NotificationCompat.BigTextStyle;
import androidx.core.app.NotificationCompat.Builder;
import androidx.core.app.NotificationCompat.Style;

import app.core.DateFormatter;
import app.core.StringUtils;
import app.data.model.ArrayConstants;
import app.data.model.ChannelSpec;
import app.data.model.DebugLog;
import app.data.model.ImageUtils;
import app.data.model.ClassNames;
import app.ui.value.ColorValue;

import java.util.ArrayList;
import java.util.Collection;
import java.util.List;
import java.util.concurrent.atomic.AtomicReference;

/**
 * Fluent Builder für Android-Benachrichtigungen.
 *
 * Erstellt und zeigt Benachrichtigungen über eine Builder-Pattern-Schnittstelle.
 * Ab Android 8.0 wird der zugehörige Benachrichtigungskanal bei Bedarf
 * angelegt oder aktualisiert.
 */
public final class NotificationBuilder {
    // Statische Felder
    private static int nextId = Integer.MIN_VALUE;
    
    // Instanzfelder
    private final ChannelConfig channelConfig;
    /**
     * Zero means no small icon; buildNotification then returns null and show reports false.
     */
    private int smallIcon = 0;
    private Bitmap largeIcon = null;
    private CharSequence title = null;
    private CharSequence text = null;
    private boolean autoCancel = true;
    private ColorValue colorSource = null;
    /**
     * Extras are copied into the caller's intent when the notification is built, not when they are
     * set.
     */
    private Bundle extras = null;
    
    // Konstruktor
    /**
     * Erstellt einen neuen Notification Builder
     */
    public NotificationBuilder(final ChannelConfig channelConfig) {
        super();
        this.channelConfig = channelConfig;
    }
    
    // Private Methoden
    
    /**
     * Baut eine Notification basierend auf Kanal-Erstellung
     * 
     * Interne Methode: Gemeinsamer Code für Android 8.0+ und älter.
     * 
     * @param context Anwendungskontext
     * @param nm NotificationManager
     * @param intent Intent für die Aktion (wird erweitert mit NEW_TASK wenn newTask=true)
     * @param newTask true = FLAG_ACTIVITY_NEW_TASK setzen
     * @return Builder oder null bei Fehler
     */
    private final Builder buildNotification(final Context context, final NotificationManager nm, final Intent intent, final boolean newTask) {
        if (DebugLog.enabled) DebugLog.log(this, "showNotification");
        
        // Checks run in the order icon, title, text; any one missing returns null before the
        // intent is touched.
        if (smallIcon == 0) {
            if (DebugLog.enabled) DebugLog.warn(this, "no small icon defined");
            return null;
        }
        CharSequence title = this.title;
        // Title and text pass through trimToNull in their setters, so a value that ends up null or
        // empty stops here.
        if (!StringUtils.isNotEmpty(title)) {
            return null;
        }
        // Read via getText, the same accessor the styles use for their fallback text.
        CharSequence text = getText();
        if (!StringUtils.isNotEmpty(text)) {
            return null;
        }
        
        // Extras and the task flag are added to the caller's own Intent object. This must happen
        // before getActivity, because the pending intent captures the intent as it is at that
        // moment.
        Bundle extras = this.extras;
        if (extras != null) {
            intent.putExtras(extras);
        }
        
        if (newTask) {
            intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        }
        
        // Each notification gets its own request code, so pending intents with an equal intent
        // (extras are not compared) are kept apart. FLAG_ONE_SHOT lets each be sent only once.
        int requestCode = allocateId();
        PendingIntent pi = PendingIntent.getActivity(context, requestCode, intent, PendingIntent.FLAG_ONE_SHOT | PendingIntent.FLAG_UPDATE_CURRENT);
        
        // Android-Versionsweiche für Benachrichtigungserstellung
        
        Builder aiBuilder;
        
        // Channels exist only from API 26. If the channel cannot be ensured, nothing is posted.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
            // Android 8.0+ (API 26+): Mit Benachrichtigungskanal
            
            if (!ChannelRegistry.getInstance().ensureChannel(context, nm, channelConfig)) {
                return null;
            }
            
            ChannelSpec spec = channelConfig.getChannelSpec();
            String channelId = spec.resolveId(context);
            aiBuilder = new Builder(context, channelId);
        }
        else {
            // Android 7.x und älter (API < 26): Ohne Benachrichtigungskanal
            
            aiBuilder = new Builder(context, channelConfig.getChannelSpec().resolveId(context));
        }
        
        int notificationIcon = smallIcon;
        CharSequence notificationTitle = title;
        CharSequence notificationText = text;
        boolean notificationAutoCancel = autoCancel;
        Bitmap notificationLargeIcon = largeIcon;
        ColorValue notificationColorSource = colorSource;
        
        aiBuilder.setDefaults(Notification.DEFAULT_ALL)
                 .setSmallIcon(notificationIcon)
                 .setContentTitle(notificationTitle)
                 .setContentText(notificationText)
                 .setAutoCancel(notificationAutoCancel);
        
        // Large icon and color are optional; an invalid bitmap or a null color leaves the builder
        // as it is.
        if (ImageUtils.isValid(notificationLargeIcon)) {
            aiBuilder.setLargeIcon(notificationLargeIcon);
        }
        if (notificationColorSource != null) {
            // The color is resolved against the given context at build time, not when setColor is
            // called.
            aiBuilder.setColor(notificationColorSource.resolve(context));
        }
        
        aiBuilder.setContentIntent(pi);
        
        return aiBuilder;
    }
    
    /**
     * Liefert die nächste Notification-ID
     * 
     * IDs sind Integer und fangen bei Integer.MIN_VALUE an; nach
     * Integer.MAX_VALUE beginnt die Zählung von vorn.
     * 
     * @return ID für die Notification
     */
    private static synchronized int allocateId() {
        // Returns the current value, then advances it. Example: the first call returns -2147483648
        // and the next returns -2147483647; the call that returns 2147483647 resets the counter to
        // -2147483648. Synchronized because all builders share this static counter.
        int result = nextId;
        if (nextId == Integer.MAX_VALUE)
            nextId = Integer.MIN_VALUE;
        else
            nextId++;
        return result;
    }
    
    private static NotificationManager getNotificationManager(final Context context) {
        return (NotificationManager)context.getSystemService(Context.NOTIFICATION_SERVICE);
    }
    
    /**
     * Versendet eine fertige Notification über den NotificationManager
     * 
     * @param context Anwendungskontext
     * @param nm Notification Manager
     * @param aiBuilder Builder der zu versendenden Notification
     */
    private final void postNotification(final Context context, final NotificationManager nm, final Builder aiBuilder) {
        // The options hold a Notification.PRIORITY_* value (-2 to 2), not a channel importance.
        aiBuilder.setPriority(channelConfig.getOptions().getImportance());
        Notification notification = aiBuilder.build();
        
        // The tag is the package name, "_unknown_" and the formatted current time. A later notify
        // with the same tag and id pair would replace this notification.
        String tag = ClassNames.getPackageName(context) + "_unknown_" + DateFormatter.formatNow();
        int id = allocateId();
        if (DebugLog.enabled) DebugLog.log(this, "notify - tag: " + tag + ", id: " + id);
        nm.notify(tag, id, notification);
    }
    
    // Öffentliche Methoden
    
    /**
     * Setzt die Farbe der Notification
     * 
     * @param value Objekt mit Farb-Information
     * @return this für Methodenverkettung
     */
    public final NotificationBuilder setColor(final ColorValue value) {
        this.colorSource = value;
        return this;
    }
    
    /**
     * Setzt ob die Notification automatisch abgeschlossen wird
     * 
     * @param value true = Auto-Cancel aktivieren
     * @return this für Methodenverkettung
     */
    public final NotificationBuilder setAutoCancel(final boolean value) {
        this.autoCancel = value;
        return this;
    }
    
    /**
     * Setzt den Text der Notification
     * 
     * @param text Benachrichtigungstext
     * @return this für Methodenverkettung
     */
    public final NotificationBuilder setText(final CharSequence text) {
        // A text that ends up null or empty here makes show return false.
        this.text = StringUtils.trimToNull(text);
        return this;
    }
    
    /**
     * Setzt das Large Icon aus einem Bitmap
     * 
     * @param bitmap Large Icon Bitmap
     * @return this für Methodenverkettung
     */
    public final NotificationBuilder setLargeIcon(final Bitmap bitmap) {
        this.largeIcon = bitmap;
        return this;
    }
    
    /**
     * Setzt das Large Icon aus einer Ressource
     * 
     * @param context Anwendungskontext
     * @param id Ressourcen-ID des Large Icons
     * @return this für Methodenverkettung
     */
    public final NotificationBuilder setLargeIcon(final Context context, final int id) {
        // The loaded bitmap is stored as is; an invalid one is skipped at build time by
        // ImageUtils.isValid.
        return setLargeIcon(ImageUtils.loadBitmap(context, id));
    }
    
    /**
     * Setzt das Small Icon aus einer Ressource
     * 
     * @param id Ressourcen-ID des Small Icons (oder 0)
     * @return this für Methodenverkettung
     */
    public final NotificationBuilder setSmallIcon(final int id) {
        // Passing 0 clears the icon and makes show return false.
        this.smallIcon = id;
        return this;
    }
    
    /**
     * Setzt den Titel der Notification
     * 
     * @param text Titel der Notification
     * @return this für Methodenverkettung
     */
    public final NotificationBuilder setTitle(final CharSequence text) {
        this.title = StringUtils.trimToNull(text);
        return this;
    }
    
    /**
     * Zeigt die Benachrichtigung an
     * 
     * @param context Anwendungskontext
     * @param intent Intent, der beim Antippen der Benachrichtigung gestartet wird
     * @param style Stil der Benachrichtigung
     * @param newTask true = Aktion in neuem Task öffnen
     * @return true, wenn Benachrichtigung versendet wurde
     */
    public final boolean show(final Context context, final Intent intent, final NotificationStyle style, final boolean newTask) {
        // getSystemService may return null; in that case nothing is posted.
        NotificationManager nm = getNotificationManager(context);
        if (nm == null) {
            return false;
        }
        
        // The style is built first, so a style returning null aborts before buildNotification
        // changes the caller's intent.
        Style styleBuilder = style.buildStyle(context, this);
        if (styleBuilder == null) {
            return false;
        }
        
        // Android-Versionsweiche für Benachrichtigungserstellung
        Builder aiBuilder = buildNotification(context, nm, intent, newTask);
        if (aiBuilder == null) {
            return false;
        }
        
        aiBuilder.setStyle(styleBuilder);
        
        postNotification(context, nm, aiBuilder);
        
        return true;
    }
    
    // Getter/Setter
    
    /**
     * Lesezugriff auf Text der Notification
     * 
     * @return Text der Notification
     */
    public final CharSequence getText() {
        return this.text;
    }

    /**
     * Merkt sich die bereits geprüften Benachrichtigungskanäle (ab Android 8.0)
     * und legt fehlende Kanäle an bzw. aktualisiert vorhandene.
     */
    private static final class ChannelRegistry {
        /**
         * Lazily created singleton shared by all builders.
         */
        private static ChannelRegistry instance;
        /**
         * Spec ids whose channel was already handled in this process; searched linearly.
         */
        private final Collection<Integer> registeredIds = new ArrayList<>();

        private final synchronized Integer findRegistered(final int id) {
            for (Integer registered : registeredIds) {
                // Compares int values, because the collection holds boxed Integers.
                if (registered.intValue() == id) {
                    return registered;
                }
            }
            return null;
        }

        private static final NotificationChannel findChannel(final Iterable<NotificationChannel> channels, final String id) {
            for (NotificationChannel channel : channels) {
                // Calling equals on the requested id means a channel without an id is skipped
                // rather than throwing.
                if (id.equals(channel.getId())) {
                    return channel;
                }
            }
            return null;
        }

        static final ChannelRegistry getInstance() {
            // Unsynchronized fast path. createInstance re-checks under the class lock, so two
            // first callers get the same instance.
            ChannelRegistry current = instance;
            return current == null ? createInstance() : current;
        }

        private static final synchronized ChannelRegistry createInstance() {
            if (instance == null) {
                instance = new ChannelRegistry();
            }
            return instance;
        }

        private static final List<NotificationChannel> getChannels(final NotificationManager nm) {
            try {
                // Any exception counts as failure and becomes null, which ensureChannel treats as
                // "channel not usable".
                return nm.getNotificationChannels();
            } catch (Exception e) {
                DebugLog.error(ChannelRegistry.class, e, true);
                return null;
            }
        }

        /**
         * Stellt sicher, dass der Kanal der Konfiguration existiert.
         *
         * @return true, wenn der Kanal verwendet werden kann
         */
        final synchronized boolean ensureChannel(final Context context, final NotificationManager nm, final ChannelConfig config) {
            ChannelSpec spec = config.getChannelSpec();
            int specId = spec.getId();
            // Only the first call per spec id consults the system; later calls return true right
            // away.
            if (findRegistered(specId) == null) {
                String channelId = spec.resolveId(context);
                if (StringUtils.isEmpty(channelId)) {
                    if (DebugLog.enabled) DebugLog.warn(this, "Channel must have an identifier!");
                    return false;
                }
                // Identifiers longer than 40 characters are rejected before any system call.
                if (channelId.length() > 40) {
                    if (DebugLog.enabled) DebugLog.warn(this, "Channel-identifier is too long (max 40, current is " + channelId.length() + "!");
                    return false;
                }
                List<NotificationChannel> channels = getChannels(nm);
                if (channels == null) {
                    return false;
                }
                // The id is recorded only after create or update succeeds, so a failed attempt is
                // retried on the next call.
                NotificationChannel channel = findChannel(channels, channelId);
                try {
                    // A missing channel is created; an existing one only has its name, description
                    // and badge synced.
                    if (channel == null) {
                        config.createChannel(context, nm);
                    } else {
                        config.updateChannel(context, nm, channel);
                    }
                    registeredIds.add(specId);
                    return true;
                } catch (Exception e) {
                    DebugLog.error(this, e, true);
                    return false;
                }
            }
            return true;
        }
    }

    /**
     * Konfiguration für den Mitteilungskanal (ab Android 8.0).
     */
    public static final class ChannelConfig {
        private final ChannelSpec channelSpec;
        private final int nameRes;
        private final int descriptionRes;
        private final ChannelOptions options;
        
        public ChannelConfig(final int channelId, final int nameRes, final int descriptionRes, final ChannelOptions options) {
            super();
            this.channelSpec = new ChannelSpec(channelId);
            this.nameRes = nameRes;
            this.descriptionRes = descriptionRes;
            this.options = options;
        }
        
        public final NotificationBuilder build() {
            return new NotificationBuilder(this);
        }
        
        final void createChannel(final Context context, final NotificationManager nm) {
            String name = StringUtils.getString(context, nameRes);
            String descr = StringUtils.getString(context, descriptionRes);
           
            // Created with IMPORTANCE_DEFAULT; applyTo then sets the importance from the options
            // before the channel is registered.
            NotificationChannel channel = new NotificationChannel(channelSpec.resolveId(context), name, NotificationManager.IMPORTANCE_DEFAULT);
            channel.setDescription(descr);
            
            options.applyTo(context, channel);
            
            if (DebugLog.enabled) DebugLog.log(this, "createNotificationChannel: " + channel);
            
            nm.createNotificationChannel(channel);
        }

        final ChannelSpec getChannelSpec() {
            return this.channelSpec;
        }
        
        final ChannelOptions getOptions() {
            return this.options;
        }
        
        final void updateChannel(final Context context, final NotificationManager nm, final NotificationChannel channel) {
            String name = StringUtils.getString(context, nameRes);
            String descr = StringUtils.getString(context, descriptionRes);
            
            // Only name, description and badge are compared. createNotificationChannel is called
            // again only when one of them differs.
            boolean refreshNeeded = false;
            
            // Name aktualisieren, falls geändert
            if (!StringUtils.equals(name, StringUtils.toStringValue(channel.getName()))) {
                channel.setName(name);
                refreshNeeded = true;
            }
            
            // Beschreibung aktualisieren, falls geändert
            if (!StringUtils.equals(descr, channel.getDescription())) {
                channel.setDescription(descr);
                refreshNeeded = true;
            }
            
            // Badge (Notification-Count) ändern.
            
            if (refreshNeeded |= options.applyBadge(channel)) {

                // Reached when name, description or badge differ. applyBadge ran in every case,
                // because |= does not short-circuit.
                if (DebugLog.enabled) DebugLog.log(this, "updateNotificationChannel: " + channel);
                
                nm.createNotificationChannel(channel);
            }
        }
    }
    
    /**
     * Konfiguration der Kanal-Optionen (ab Android 8.0).
     */
    public static final class ChannelOptions {
        /**
         * Holds a Notification.PRIORITY_* value; toPlatformImportance maps it to a channel
         * importance.
         */
        private int importance = Notification.PRIORITY_DEFAULT;
        private ColorValue lightColorSource = null;
        private int soundType = RingtoneManager.TYPE_NOTIFICATION;
        private long[] vibrationPattern = ArrayConstants.DEFAULT_VIBRATION;
        private boolean showBadge = true;

        /**
         * Matching is case-insensitive, and any other string yields PRIORITY_DEFAULT. A null value
         * throws NullPointerException. Example: "High" gives PRIORITY_HIGH (1).
         */
        public static final int parseImportance(final String value) {
            if (value.equalsIgnoreCase("max"))
                return Notification.PRIORITY_MAX;
            else if (value.equalsIgnoreCase("high"))
                return Notification.PRIORITY_HIGH;
            else if (value.equalsIgnoreCase("low"))
                return Notification.PRIORITY_LOW;
            else if (value.equalsIgnoreCase("min"))
                return Notification.PRIORITY_MIN;
            else
                return Notification.PRIORITY_DEFAULT;
        }
        
        final void applyTo(final Context context, final NotificationChannel ch) {
            ch.setImportance(toPlatformImportance());

            // Without a light color, lights are switched off explicitly.
            if (lightColorSource == null) {
                ch.enableLights(false);
            } else {
                ch.enableLights(true);
                ch.setLightColor(lightColorSource.resolve(context));
            }

            ch.setShowBadge(showBadge);
            // A sound is set only for the ringtone, notification and alarm types; otherwise the
            // channel keeps its default.
            Uri sound = defaultSoundUri();
            if (sound != null)
                ch.setSound(sound, Notification.AUDIO_ATTRIBUTES_DEFAULT);
            
            // A null or empty pattern disables vibration.
            if ((vibrationPattern != null) && (vibrationPattern.length != 0)) {
                ch.enableVibration(true);
                ch.setVibrationPattern(vibrationPattern);
            } else {
                ch.enableVibration(false);
            }
        }
        final int getImportance() {
            return this.importance;
        }
        public final ChannelOptions setImportance(final int importance) {
            this.importance = importance;
            return this;
        }
        public final ChannelOptions setLightColor(final ColorValue source) {
            this.lightColorSource = source;
            return this;
        }
        private final int toPlatformImportance() {
            // Example: PRIORITY_MIN (-2) maps to IMPORTANCE_MIN (1) and PRIORITY_MAX (2) to
            // IMPORTANCE_MAX (5). Any unlisted value gives IMPORTANCE_DEFAULT (3).
            switch (importance) {
                case Notification.PRIORITY_MIN:  return NotificationManager.IMPORTANCE_MIN;
                case Notification.PRIORITY_LOW:  return NotificationManager.IMPORTANCE_LOW;
                case Notification.PRIORITY_HIGH: return NotificationManager.IMPORTANCE_HIGH;
                case Notification.PRIORITY_MAX:  return NotificationManager.IMPORTANCE_MAX;
            }
            return NotificationManager.IMPORTANCE_DEFAULT;
        }
        private final Uri defaultSoundUri() {
            switch (soundType) {
            case RingtoneManager.TYPE_RINGTONE:
            case RingtoneManager.TYPE_NOTIFICATION:
            case RingtoneManager.TYPE_ALARM:
                return RingtoneManager.getDefaultUri(soundType);
            default:
                return null;
            }
        }
        final boolean applyBadge(final NotificationChannel ch) {
            boolean result = false;
            // Returns true only when the channel's badge setting was changed here.
            if (showBadge != ch.canShowBadge()) {
                ch.setShowBadge(showBadge);
                result = true;
            }
            
            return result;
        }
    }

    /**
     * Bild-Stil für Benachrichtigungen.
     */
    public static class PictureStyle extends NotificationStyle {
        private CharSequence subText = null;
        /**
         * Null means the builder's text is used; a reference holding null omits the summary.
         */
        private AtomicReference<CharSequence> summary = null;
        private Bitmap bigPicture = null;
        private final Bitmap picture;
        
        protected PictureStyle(final Bitmap picture) {
            this.picture = picture;
        }
        /**
         * Returns null when ImageUtils rejects the bitmap, so callers must check before passing it
         * to show.
         */
        public static PictureStyle create(final Bitmap picture) {
            if (ImageUtils.isValid(picture)) {
                return new PictureStyle(picture);
            }
            else return null;
        }
        @Override
        protected Style buildStyle(final Context context, final NotificationBuilder builder) {
            BigPictureStyle style = new BigPictureStyle()
                .bigPicture(this.picture);
            if (subText != null)
                style.setBigContentTitle(subText);
            CharSequence summary = this.summary == null?
                    builder.getText() : this.summary.get();
            if (summary != null) {
                style.setSummaryText(summary);
            }
            // The extra picture is optional and applied only when valid.
            if (ImageUtils.isValid(bigPicture)) {
                style.bigLargeIcon(bigPicture);
            }
            return style;
        }
        /**
         * Setzt das zusätzliche Bild des Stils
         * 
         * @param bitmap zusätzliches Bild
         * @return Builder für Methodenverkettung
         */
        public final PictureStyle setBigPicture(final Bitmap bitmap) {
            this.bigPicture = bitmap;
            return this;
        }
        public final PictureStyle setBigPicture(final Context context, int id) {
        	return setBigPicture(ImageUtils.loadBitmap(context, id));
        }
    }

    /**
     * Strategie-Pattern für Benachrichtigungsstile.
     * 
     * Abstrakte Basis-Klasse: Jede konkrete Stil-Klasse erzeugt
     * einen NotificationCompat.Style via buildStyle() .
     *
     */
    public static abstract class NotificationStyle {
        /**
         * Returning null makes show return false without posting.
         */
        protected abstract Style buildStyle(final Context context, final NotificationBuilder builder);
    }
    /**
     * Text-basierte Benachrichtigungen.
     */
    public static class TextStyle extends NotificationStyle {
        // Instanzfelder
        private CharSequence summaryText = null;
        private CharSequence contentTitle = null;
        private AtomicReference<CharSequence> bigText = null;
        
        @Override
        protected Style buildStyle(final Context context, final NotificationBuilder builder) {
            // Falls back to the builder's text; with no text at all the style is null and show
            // posts nothing.
            CharSequence text = bigText == null?
                    builder.getText() : bigText.get();
            if (text == null) {
                return null;
            }
            
            BigTextStyle style = new BigTextStyle().bigText(text);
            if (summaryText != null) {
                style.setSummaryText(summaryText);
            }
            if (contentTitle != null) {
                style.setBigContentTitle(contentTitle);
            }
            return style;
        }

        /**
         * Setzt den Summary-Text für BigTextStyle
         * 
         * @param text Summary-Text
         * @return Builder für Methodenverkettung
         */
        public final TextStyle setSummaryText(final CharSequence text) {
            this.summaryText = text;
            return this;
        }
        /**
         * Setzt den großen Text für BigTextStyle; leerer Text wird zu null
         * 
         * @param text Summary-Text
         * @return Builder für Methodenverkettung
         */
        public final TextStyle setBigText(final CharSequence text) {
            // Nur setzen, wenn nicht leer
            this.bigText = StringUtils.isEmpty(text)? null : new AtomicReference<CharSequence>(text);
            return this;
        }
    }
}
