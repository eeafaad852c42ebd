package de.zentedor.tools.ui;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import app.common.tools.R;
import app.core.ListUtils;
import app.core.StringUtils;
import app.core.IntentFactory;
import app.core.storage.StorageLocation;
import app.data.model.ActivityHost;
import app.data.model.BundleAccessor;
import app.data.model.DebugLog;
import app.data.model.FileEntry;
import app.data.model.FileUtils;
import app.data.model.Payload;
import app.data.model.PermissionUtils;
import app.download.AbstractUrlLoader;
import app.download.DownloadQueue;
import app.download.DownloadTask;
import app.download.LoadErrorListener;
import app.download.StorageListener;
import app.model.PermissionCallback;
import de.zentedor.tools.ui.TransitionConfig;

import java.io.File;
import java.util.ArrayList;
import java.util.Collections;
import java.util.HashSet;
import java.util.List;
import java.util.Set;

/**
 * Dialog activity that downloads the passed Payload list through a DownloadQueue. It shows
 * progress per file in KiB together with a file counter. On success it returns RESULT_OK, opens
 * the first file according to OpenType and then closes.
 */
@SuppressLint("Registered")
public final class CsDownloadDlgActivity extends DialogActivityBase implements StorageListener<String>, LoadErrorListener<String> {
    /**
     * Beschreibt einen Downloadauftrag
     */
    public static final class OpenRequest {
        /**
         * Datensatz
         */
        private final ArrayList<Payload> items = new ArrayList<>();

        /**
         * Downloadauftrag, der das Überscheiben zulässt
         */
        private boolean overwrite = false;

        /**
         * Leere Empfangsdateien löschen?
         */
        private boolean directOpen = false;

        /**
         * Vor dem Download Bestätigung einholen?
         */
        private boolean checkPermissions = true;

        /**
         * Öffnungstyp
         */
        private OpenType openType = OpenType.otNothing;

        /**
         * Zulässige Typen (Bitmaske)
         */
        private int openFlags = 0;

        /**
         * Liefert den Datensatz
         * @return            {@link #items}
         */
        @NonNull
        private ArrayList<Payload> getItems() {
            return items;
        }

        /**
         * Liefert den Öffnungs-Typ
         * @return            {@link #openType}
         * @see #getOpenFlags()
         */
        private OpenType getOpenType() {
            return openType;
        }

        /**
         * Liefert den gewünschten Berechtigungen für diesen Auftrag
         * @param forWrite          Berechtigung für's Schreiben einbeziehen?
         * @return                  Array mit nachzuforderenden Berechtigungen
         */
        private PermissionUtils.Permission[] getPermissions(boolean forWrite) {
            // The set merges permissions that several items share, so each one is requested only
            // once. The order of the resulting array is unspecified.
            Set<PermissionUtils.Permission> perms = new HashSet<>();

            // Berechtigungen sammeln
            for (Payload item : getItems()) {
                PermissionUtils.Permission[] recs = item.getRecords(forWrite);
                if (recs != null) {
                    Collections.addAll(perms, recs);
                }
            }

            // Als Array liefern
            PermissionUtils.Permission[] result = new PermissionUtils.Permission[perms.size()];
            return perms.toArray(result);
        }

        /**
         * Liefert die Bitmaske der zulässigen Typen
         * @return                 {@link #openFlags}
         */
        private int getOpenFlags() {
            return openFlags;
        }

        /**
         * Liegen Daten vor?
         * @return                {@code true}, wenn Daten vorliegen
         */
        private boolean hasItems() {
            return getItems().size() > 0;
        }

        /**
         * Liefert/erzeugt einen Eintrag mit Downloadinformationen
         *
         * @return                Datensatz
         */
        public Payload getOrAddFirst() {
            // An empty request gets a default Payload, so callers can fill in the first entry
            // without adding it themselves.
            if (getItems().size() == 0) {
                // Default-Einzeleintrag
                Payload item = new Payload();
                items.add(item);
            }
            // Einzeldaten anfordern
            return getItems().get(0);
        }

        /**
         * Leere Empfangsdateien löschen?
         * @return                 {@link #directOpen}
         */
        private boolean isDirectOpen() {
            return directOpen;
        }

        /**
         * Überschreiben erzwingen?
         * @return              {@link #overwrite}
         */
        private boolean isOverwrite() {
            return overwrite;
        }

        /**
         * Soll vor dem Download nachgefragt werden?
         * @return {@link #checkPermissions}
         */
        private boolean isCheckPermissions() {
            return checkPermissions;
        }

        /**
         * Setzt {@link #directOpen}
         *
         * @param newValue       neuer Wert für {@link #directOpen}
         * @return               {@code this}
         */
        public OpenRequest setDirectOpen(boolean newValue) {
            directOpen = newValue;
            return this;
        }

        /**
         * Setzt {@link #overwrite}
         *
         * @param newValue       neuer Wert für {@link #overwrite}
         * @return               {@code this}
         */
        public OpenRequest setOverwrite(boolean newValue) {
            overwrite = newValue;
            return this;
        }

        /**
         * Setzt den Öffnungs-Typ
         * @param newValue        neuer Wert für {@link #openType}
         * @return                {@code this}
         */
        public OpenRequest setOpenType(OpenType newValue) {
            // Vorgaben
            if (newValue == null) {
                newValue = OpenType.otNothing;
            }
            openType = newValue;
            switch (openType) {
                case otXml:
                    // Bits are only ever OR-ed in and never cleared, so calling this twice with
                    // different types keeps both bits. otNothing adds no bit. The mask is passed
                    // on as the valid MIME types of every DownloadTask.
                    openFlags |= 1;     // Rohdaten
                    break;
                case otMp4:
                    openFlags |= 8;
                    break;
                case otPdf:
                    openFlags |= 4;
                    break;
            }
            return this;
        }
    }

    /**
     * Zuletzt angezeigte Größe in MB
     */
    private double lastMb = -1;

    /**
     * Abzurufende Datensätze
     */
    private final List<Payload> items = new ArrayList<>();

    /**
     * Warteschlange der Downloads
     */
    private DownloadQueue<String> downloader;

    /**
     * Fortschritt über alle Dateien
     */
    private ProgressBar filesProgress;

    /**
     * Fortschritt der aktuellen Datei
     */
    private ProgressBar bytesProgress;

    /**
     * Download-Counter
     */
    private TextView counterLabel;

    /**
     * Container der Dateianzeige
     */
    private RelativeLayout fileRow;

    /**
     * Bereits heruntergeladene Größe
     */
    private TextView bytesLabel;

    /**
     * Gesamtgröße der aktuellen Datei
     */
    private TextView totalLabel;

    /**
     * Öffnungsart nach erfolgreichem Download
     */
    private OpenType openType;

    /**
     * Leere Empfangsdateien löschen?
     */
    private boolean deleteEmpty;

    /**
     * Request-ID für Berechtigungsabfragen
     */
    private int permissionsRequest = 0;

    /**
     * Zulässige MimeTypes
     */
    private int validMimeTypes = 0;

    /**
     * Führt die Download-Activity für eine Liste von {@link Payload}-Datensätzen aus
     *
     * @param caller        benachrichtigte Activity
     * @param downloads     abzurufende Datensätze
     * @param directOpen    leere Empfangsdateien löschen
     * @param openType      Zu öffnender Typ
     * @param requestId     Intent-RequestID der benachrichtigten Activity
     * @param permissionsRequestId     Intent-RequestID für die Öffnungprozedur
     * @param validTypes    Zulässige MimeTypes
     */
    private static void launchDownload(Activity caller, @Nullable ArrayList<Payload> downloads, boolean directOpen, OpenType openType, int requestId, int permissionsRequestId, int validTypes) {
        // The extra keys written here must match the ones read in onCreateContent.
        // "validMimeTypes" is required there.
        ActivityHost host = new ActivityHost(caller, CsDownloadDlgActivity.class);
        host.putList("dlNet", downloads);
        // The type travels as its ordinal. Reordering the OpenType constants changes the meaning
        // of this value, and an unknown value is read back as otNothing.
        host.putInt("openType", openType != null ? openType.getValue() : 0);
        // The directOpen flag is carried under "dlDeleteEmpty" and ends up as setDeleteEmpty on
        // each task.
        host.putBoolean("dlDeleteEmpty", directOpen);
        host.putInt("permissionsRequest", permissionsRequestId);
        host.putInt("validMimeTypes", validTypes);
        DialogHost.launchForResult(caller, requestId, host);
    }

    /**
     * Führt das Herunterladen für eine Liste von {@link Payload}-Datensätzen aus
     *
     * @param caller    benachrichtigte Activity
     * @param request   abzurufende Datensätze (und weitere Parameter)
     * @param requestId Intent-RequestID der benachrichtigten Activity
     * @param permissionsRequestId     Intent-RequestID für die Öffnungprozedur
     */
    public static void startDownloadFlow(@Nullable DialogHost caller, OpenRequest request, int requestId, int permissionsRequestId) {
        // Parameterprüfung
        if ((request == null || !request.hasItems()) || caller == null)
            return;

        // Ausführungsbedingungen (Berechtigungen) prüfen)
        caller.runWithPermissions(permissionsRequestId, new PermissionCallback() {
            @Override
            public void onPermissionsResult(DialogHost caller, int requestCode, @NonNull String[] permissions, @NonNull int[] grantResults, boolean allGranted, boolean partialGranted) {
                if (allGranted) {
                    // Ersetzen erzwingen, wenn eine der Dateien fehlt
                    boolean forceReplace = request.isOverwrite();
                    if (!forceReplace) {
                        for (int i = 0; i < request.getItems().size(); i++) {
                            final File f = FileUtils.resolveFile(caller, request.getItems().get(i).getOptions(), true);
                            if (f != null && !f.exists()) {
                                // Mindestens eine der Dateien existiert nicht, daher ist forceReplace nötig
                                forceReplace = true;
                                break;
                            }
                        }
                    }

                    // The request code of this permission callback is passed on as the permission
                    // request id for the following steps.
                    checkPermissionsAndOpen(caller, request, requestId, requestCode, forceReplace);
                } else {
                    PermissionUtils.handleDenied(caller, permissions, grantResults);

                    // Abbruch an Abtragsteller zuückmelden
                    caller.notifyResult(requestId, null);
                }
            }
        }, request.getPermissions(true));
    }

    /**
     * Fordert bei Bedarf weitere Berechtigungen an und lädt herunter, sonst wird die Datei direkt geöffnet
     *
     * @see #startDownloadFlow(DialogHost, OpenRequest, int, int)
     *
     * @param caller    benachrichtigte Activity
     * @param request   abzurufende Datensätze (und weitere Parameter)
     * @param requestId Intent-RequestID der benachrichtigten Activity
     * @param permissionsRequestId     Intent-RequestID für die Öffnungprozedur
     * @param forceReplace   Ersatz erzwingen
     */
    private static void checkPermissionsAndOpen(DialogHost caller, OpenRequest request, int requestId, int permissionsRequestId, boolean forceReplace) {
        // Herunterladen
        if (forceReplace) {
            caller.runWithPermissions(permissionsRequestId, new PermissionCallback() {
                @Override
                public void onPermissionsResult(DialogHost caller, int requestCode, @NonNull String[] permissions, @NonNull int[] grantResults, boolean allGranted, boolean partialGranted) {
                    if (allGranted) {
                        // The original requestId is kept for the result, and the code of this
                        // callback becomes the permission request id.
                        confirmAndLaunch(caller, request, requestId, requestCode);
                    } else {
                        PermissionUtils.handleDenied(caller, permissions, grantResults);
                        // Abbruch an Abtragsteller zuückmelden
                        caller.notifyResult(requestId, null);
                    }
                }
            }, request.getPermissions(false));
        } else {
            // Direktes Öffnen, ohne Herunterladen
            final FileEntry option = request.getOrAddFirst().getOptions();
            openDownloadedFile(caller, option.getLocation(), option.getFolder(), option.getFileName(), request.getOpenType(), permissionsRequestId);
        }
    }

    /**
     * Startet bei Bedarf den Download-Ablauf
     *
     * @param caller        Ziel-Activity
     * @param request       Beschreibt den Downloadauftrag
     * @param requestCode   Intent-RequestID der benachrichtigten Activity
     * @param permissionsRequestId     Intent-RequestID für die Öffnungprozedur
     */
    private static void confirmAndLaunch(DialogHost caller, OpenRequest request, int requestCode, int permissionsRequestId) {
        // Bestätigung einholen, falls gewünscht
        if (request.isCheckPermissions()) {
            ResultListener listener = new ResultListener() {
                @Override
                public void onResult(ToolsDialogBase dialog, DialogResult result) {
                    // Nichts passiert, wenn die Bestätigung aus irgendwelchen Gründen nicht gewinkt wurde
                    if (result == DialogResult.drPositive) {
                        launchDownload(caller, request.getItems(), request.isDirectOpen(), request.getOpenType(), requestCode, permissionsRequestId, request.getOpenFlags());
                    }
                }
            };

            // Dialog anzeigen
            new MessageDialog()
                    .withPositiveButton(R.string.download_confirm_positive)
                    .withTitle(R.string.download_confirm_title)
                    .withMessage(R.string.download_confirm_text)
                    .show(caller, listener);
        } else {
            // Direkt fortsetzen
            launchDownload(caller, request.getItems(), request.isDirectOpen(), request.getOpenType(), requestCode, permissionsRequestId, request.getOpenFlags());
        }
    }

    /**
     * Öffnet die übergebene Datei
     *
     * @param caller    aufrufende Activity
     * @param storage   Dateiziel
     * @param directory     Unterordner
     * @param filename      Zieldateiname
     * @param openType      Öffnungsart
     * @param permissionsRequestId     Intent-RequestID für die Öffnungprozedur
     */
    private static void openDownloadedFile(DialogHost caller, StorageLocation storage, String directory, String filename, OpenType openType, int permissionsRequestId) {
        // Nichts zu öffnen
        if (openType == null || openType == OpenType.otNothing) {
            return;
        }

        // Berechtigung einholen oder stillen
        caller.runWithPermissions(permissionsRequestId, new PermissionCallback() {
            @Override
            public void onPermissionsResult(DialogHost caller, int requestCode, @NonNull String[] permissions, @NonNull int[] grantResults, boolean allGranted, boolean partialGranted) {
                // Kann gleich starten?
                if (allGranted) {
                    // There is no default branch: otNothing was already filtered out above, so
                    // only the three opening types arrive here.
                    switch (openType) {
                        case otXml: {
                            IntentFactory.openFile(caller, FileUtils.resolveStorageFile(caller, directory, filename, true, storage));
                            break;
                        }
                        case otPdf: {
                            IntentFactory.openFile(caller, FileUtils.resolveStorageFile(caller, directory, filename, true, storage));
                            break;
                        }
                        case otMp4: {
                            IntentFactory.openFile(caller, FileUtils.resolveStorageFile(caller, directory, filename, true, storage));
                            break;
                        }
                    }
                } else {
                    PermissionUtils.handleDenied(caller, permissions, grantResults);
                    // Notfalls droppen wir lieber
                    caller.notifyResult(requestCode, null);
                }
            }
        }, StorageLocation.permissionsOf(storage, true));
    }

    /**
     * Liefert die zuletzt angezeigte Größe in MB
     *
     * @return                Größe
     */
    private synchronized double getLastMb() {
        return lastMb;
    }

    /**
     * Setzt die zuletzt angezeigte Größe in MB
     *
     * @param value           Größe
     */
    private synchronized void setLastMb(double value) {
        lastMb = value;
    }

    /**
     * Wertet die übergebenen Parameter aus, hier: Laden der Auftragsdaten
     *
     * @param savedInstanceState     verweist auf {@link Bundle}, das diesem Zustand zugeordnet ist
     * @param viewModelInstance      zusätzliche Daten
     * @param requestId              zusätzlicher Parameter
     */
    @Override
    protected void onCreateContent(Bundle savedInstanceState, Object viewModelInstance, int requestId) {
        // Layout setzen
        setContentView(R.layout.dialog_download);
        bytesProgress = findViewById(R.id.dd_capacity);
        filesProgress = findViewById(R.id.dd_files);
        fileRow = findViewById(R.id.dd_info_row);
        bytesLabel = findViewById(R.id.dd_files_curr);
        totalLabel = findViewById(R.id.dd_size);
        counterLabel = findViewById(R.id.dd_files_total);

        // Daten in Auftragsliste übernehmen
        BundleAccessor bundle = getArgs();
        ArrayList<Payload> downloads = bundle.getParcelableList("dlNet");
        if (downloads != null) {
            items.addAll(downloads);
        }

        // Informationen über Importoptionen
        openType = OpenType.fromValue(bundle.getInt("openType", 0));
        // This is the only key without a default; the other values fall back to 0 or false when
        // absent.
        validMimeTypes = bundle.getRequiredInt("validMimeTypes");
        deleteEmpty = bundle.getBoolean("dlDeleteEmpty", false);
        permissionsRequest = bundle.getInt("permissionsRequest", 0);

        // Bei höchstens einem Download wird die Dateileiste nicht gebraucht
        if (items.size() <= 1) {
            ViewUtils.setVisible(fileRow, false);
        }
        filesProgress.setMax(items.size());
        counterLabel.setText(String.valueOf(items.size()));
    }

    /**
     * Liefert dle Arttypen der Öffnunsart
     *
     * @see OpenRequest#setOpenType(OpenType)
     */
    public enum OpenType {
        otNothing,
        otPdf,
        otXml,
        otMp4;

        /**
         * Liefert den IntID-Wert für diesen Typ
         *
         * @return            Ordinalwert
         */
        public int getValue() {
            // The ordinal is the wire value, so the declaration order of the constants must stay
            // fixed.
            return this.ordinal();
        }

        /**
         * Liefert den Typ zum ID-Wert
         * @param srcValue    Parameter Id-Wert
         * @return            passender Typ, sonst der erste aus {@link #values()}
         */
        public static OpenType fromValue(int srcValue) {
            OpenType[] all = values();
            for (OpenType type : all) {
                if (type.getValue() == srcValue) {
                    return type;
                }
            }
            // Any value with no matching ordinal falls back to the first constant, otNothing,
            // which means nothing is opened after the download.
            return all[0];
        }
    }

    /**
     * Bricht bei Beendigung der Activity laufende Downloads ab
     */
    @Override
    protected final void onRelease() {
        // Abrechen
        if (downloader != null && !downloader.isInterrupted()) {
            // Cancels only while the queue is still running, so ending the activity after an
            // interruption does not cancel a second time.
            downloader.cancelAll();
        }
        super.onRelease();
    }

    /**
     * Liefert die ausgesuchte Animation - hier: gar keine
     *
     * @return                  leere Animation
     */
    @Override
    protected final TransitionConfig getTransitionConfig() {
        return TransitionConfig.none();
    }

    /**
     * Wird aufgerufen, wenn ein TeiDatei übetragen wurde, hier: Balken des Fortschritt ändern
     *
     * @see StorageListener#onFileComplete(DownloadQueue, DownloadTask, int, File)
     *
     * @param downloader            Zuständiger {@link DownloadQueue}
     * @param download              abgeschlossener Empfang
     * @param index                 Position in der Liste (ab 0)
     * @param newDestination        Zieldatei
     */
    @Override
    public void onFileComplete(final DownloadQueue<String> downloader, DownloadTask<String> download, int index, File newDestination) {
        // Reset here so the 0.1 MB threshold in onTransferProgress counts again from zero for the
        // next file. The synchronized accessors are there because these callbacks may arrive off
        // the UI thread, as the runOnUiThread calls show.
        setLastMb(0.0D);

        // Anzeige aktualisieren
        runOnUiThread(new Runnable() {
            @Override
            public void run() {
                // For example, "2/5" after the second of five files, in step with filesProgress.
                counterLabel.setText((index + 1) + "/" + items.size());
                filesProgress.setProgress(index + 1);
            }
        });
    }

    /**
     * Reagiert auf Fortschrittsmeldungen, hier: Anzeige bei Zuwachs um 0,1 MB
     *
     * @see StorageListener#onTransferProgress(DownloadQueue, DownloadTask, int, long, long)
     *
     * @param downloader            Zuständiger {@link DownloadQueue}
     * @param download              laufender Empfang
     * @param index                 auf Liste bezogener Zählerstand
     * @param currentSize           bereits übertragene Dateigröße
     * @param totalSize             resultierende Dateigröße
     */
    @Override
    public void onTransferProgress(final DownloadQueue<String> downloader, DownloadTask<String> download, int index, final long currentSize, final long totalSize) {
        // Anzeigen
        double sz = currentSize;

        // In KiB und MiB umrechnen
        final double szKb = sz / 1024;
        final double szMb = szKb / 1024;
        // Redraws only once the size has grown by at least 0.1 MB since the last shown value. The
        // start value of -1 lets the first report of the first file through, since -1 + 0.1 <= 0.
        // After onFileComplete resets it to 0, the next file shows nothing until 0.1 MB has
        // arrived.
        if (getLastMb() + 0.1 <= szMb) {
            // Erst übernehmen
            setLastMb(szMb);

            // Nun für die UI aufbereiten
            runOnUiThread(new Runnable() {
                @Override
                public void run() {
                    // Anfangen, wenn sinnvolle Daten vorliegen
                    if (totalSize > 0) {
                        // Gesamtgröße aktualisieren
                        if (totalSize != bytesProgress.getMax()) {
                            double a = ((Long) totalSize).doubleValue();
                            a /= 1024;
                            // The bar's maximum is kept in KiB, the same unit as the progress set
                            // below, so sizes in bytes fit the int range. For example, 5,242,880
                            // bytes gives a maximum of 5120 and the label "5.0 MB".
                            bytesProgress.setMax((int) Math.round(a));

                            // Aktualisieren
                            a /= 1024;
                            String text = StringUtils.formatNumber(a, 1) + " MB";
                            totalLabel.setText(text);
                        }

                        // Fortschritt Aktualisieren
                        if (currentSize >= 0 && currentSize <= totalSize) {
                            bytesProgress.setProgress((int) Math.round(szKb));
                        }
                    }

                    // Angaben aktualisieren
                    if (currentSize >= 0 && (currentSize <= totalSize || totalSize == -1)) {
                        String text = StringUtils.formatNumber(szMb, 1) + " MB";
                        bytesLabel.setText(text);
                    }
                }
            });
        }
    }

    /**
     * Meldet Fehlersituationen, hier nur die Standardfehler
     *
     * @see LoadErrorListener#onError(AbstractUrlLoader, Exception, Object)
     *
     * @param downloader        Verwaltungseinheit
     * @param ex                aufgetretene Exception
     * @param forData           Betroffene Datei
     */
    @Override
    public void onError(AbstractUrlLoader<String> downloader, Exception ex, String forData) {
        DebugLog.error(this, ex);
        // A cancellation by the user produces no toast. The activity finishes after any error
        // either way.
        if (downloader != null && !downloader.isInterruptedByUser()) {
            ViewUtils.showToast(this, R.string.download_failed, 0);
        }
        finish();
    }

    /**
     * Wird aufgerufen, wenn alle Empfänge erledigt sind, hier: Schließen der Activity
     *
     * @param downloader  Zuständiger {@link DownloadQueue}
     * @param success     Erfolg
     */
    @Override
    public void onQueueFinished(DownloadQueue<String> downloader, boolean success) {
        // Nach der letzten Datei schließen
        if (DebugLog.enabled) DebugLog.log(this, "Gesamter Download finished");

        // Erfolg an Aufrufer melden
        setResult(success ? RESULT_OK : RESULT_CANCELED, new Intent());

        // Bei Erfolg erste Datei öffnen
        if (success) {
            // Only the first item is opened, even when several files were downloaded.
            Payload payload = ListUtils.getOrNull(items, 0);
            if (payload != null) {
                final FileEntry entry = payload.getOptions();
                // Both the open and finish() go through runOnUiThread in this order, so the file
                // is opened before the activity closes.
                runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        openDownloadedFile(CsDownloadDlgActivity.this, entry.getLocation(), entry.getFolder(), entry.getFileName(), openType, permissionsRequest);
                    }
                });
            }
        } else {
            ViewUtils.showToast(this, R.string.download_failed, 0);
        }
        runOnUiThread(new Runnable() {
            @Override
            public void run() {
                finish();
            }
        });
    }

    /**
     * Wird aufgerufen, wenn diese Activity im Vordergund landet, hier: Start der Downloads
     */
    @Override
    protected void onStart() {
        super.onStart();

        // Bereits gestartete Warteschlange weiterlaufen lassen
        if (downloader != null) {
            return;
        }

        // Downloads einreihen
        downloader = new DownloadQueue<>();
        downloader.setListener(this);
        for (Payload data : items) {
            DownloadTask<String> task = downloader.enqueue(this, validMimeTypes);
            task.setIdentifier(null);
            task.setPayload(data);
            task.setErrorListener(this);
            task.setDeleteEmpty(deleteEmpty);
            task.prepare();
        }

        // Nun arbeiten lassen
        downloader.start();
    }
}
