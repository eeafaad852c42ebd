package app.core;

import android.app.Activity;
import android.bluetooth.BluetoothAdapter;
import android.content.ActivityNotFoundException;
import android.content.ContentValues;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.net.Uri;
import android.provider.MediaStore;
import android.provider.Settings;
import android.webkit.MimeTypeMap;


import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.util.Locale;

import app.core.storage.Sink;
import app.data.model.FileUtils;

/**
 * Builds and starts the intents for other apps: settings screens, the viewer of a file or URL,
 * and the camera and gallery for photos.
 */
public final class IntentFactory {

    /** Preferences that keep the Uri a camera photo is written to until its result arrives. */
    private static final String PHOTO_PREFS = "app.core.IntentFactory.photos";

    private IntentFactory() {
    }

    /* SETTINGS */

    public static final Intent createEnableIntent() {
        return new Intent( BluetoothAdapter.ACTION_REQUEST_ENABLE );
    }

    public static final Intent createLocationSettingsIntent() {
        return new Intent( Settings.ACTION_LOCATION_SOURCE_SETTINGS );
    }

    /** The Wi-Fi settings, or with wifiOnly false the wireless network settings. */
    public static final Intent createWifiSettingsIntent( boolean wifiOnly ) {
        return new Intent( wifiOnly ? Settings.ACTION_WIFI_SETTINGS : Settings.ACTION_WIRELESS_SETTINGS );
    }

    /** The system page of this app (where its permissions are granted). */
    public static final Intent appSettingsIntent( Context context, boolean newTask ) {
        final Intent intent = new Intent( Settings.ACTION_APPLICATION_DETAILS_SETTINGS, Uri.fromParts( "package", context.getPackageName(), null ) );
        if (newTask) {
            intent.addFlags( Intent.FLAG_ACTIVITY_NEW_TASK );
        }
        return intent;
    }

    /* VIEWING */

    /** Opens url in the app that handles it (browser, mail, PDF viewer). */
    public static final boolean openUrl( Context context, String url ) {
        if (context == null || StringUtils.isBlank( url )) {
            return false;
        }
        final Intent intent = new Intent( Intent.ACTION_VIEW, Uri.parse( url.trim() ) );
        return start( context, intent );
    }

    /** Opens file in the app that shows its type. */
    public static final boolean openFile( Context context, File file ) {
        if (context == null || file == null) {
            return false;
        }
        final Intent intent = new Intent( Intent.ACTION_VIEW );
        intent.setDataAndType( FileUtils.getFileUri( context, file ), mimeTypeOf( file.getName() ) );
        intent.addFlags( Intent.FLAG_GRANT_READ_URI_PERMISSION );
        return start( context, intent );
    }

    private static final boolean start( Context context, Intent intent ) {
        if (! ( context instanceof Activity )) {
            intent.addFlags( Intent.FLAG_ACTIVITY_NEW_TASK );
        }
        try {
            context.startActivity( intent );
            return true;
        }
        catch (ActivityNotFoundException e) {
            return false;
        }
    }

    private static final String mimeTypeOf( String fileName ) {
        final int dot = fileName.lastIndexOf( '.' );
        final String type = dot < 0 ? null : MimeTypeMap.getSingleton().getMimeTypeFromExtension( fileName.substring( dot + 1 ).toLowerCase( Locale.ROOT ) );
        return type != null ? type : "application/octet-stream";
    }

    /* PHOTOS */

    /**
     * Starts the camera for requestCode. The photo is written to a new media store entry whose
     * Uri is kept under photoId until readTakenPhoto reads it.
     */
    public static final boolean takePhoto( Activity activity, int requestCode, int photoId ) {
        final ContentValues values = new ContentValues();
        values.put( MediaStore.Images.Media.DISPLAY_NAME, "photo_" + System.currentTimeMillis() + ".jpg" );
        values.put( MediaStore.Images.Media.MIME_TYPE, "image/jpeg" );
        final Uri output = activity.getContentResolver().insert( MediaStore.Images.Media.EXTERNAL_CONTENT_URI, values );
        if (output == null) {
            return false;
        }
        photoPrefs( activity ).edit().putString( Integer.toString( photoId ), output.toString() ).apply();
        final Intent intent = new Intent( MediaStore.ACTION_IMAGE_CAPTURE );
        intent.putExtra( MediaStore.EXTRA_OUTPUT, output );
        intent.addFlags( Intent.FLAG_GRANT_WRITE_URI_PERMISSION );
        try {
            activity.startActivityForResult( intent, requestCode );
            return true;
        }
        catch (ActivityNotFoundException e) {
            activity.getContentResolver().delete( output, null, null );
            photoPrefs( activity ).edit().remove( Integer.toString( photoId ) ).apply();
            return false;
        }
    }

    /** Starts the gallery to pick an image for requestCode. */
    public static final boolean pickPhoto( Activity activity, int requestCode ) {
        final Intent intent = new Intent( Intent.ACTION_GET_CONTENT );
        intent.setType( "image/*" );
        intent.addCategory( Intent.CATEGORY_OPENABLE );
        try {
            activity.startActivityForResult( Intent.createChooser( intent, null ), requestCode );
            return true;
        }
        catch (ActivityNotFoundException e) {
            return false;
        }
    }

    /**
     * Passes the photo taken by takePhoto under photoId to sink; copy stores a copy in the app's
     * files first and passes the copy's Uri.
     */
    public static final boolean readTakenPhoto( Activity activity, boolean copy, int photoId, Sink<Uri> sink ) {
        final SharedPreferences prefs = photoPrefs( activity );
        final String key = Integer.toString( photoId );
        final String stored = prefs.getString( key, null );
        prefs.edit().remove( key ).apply();
        return stored != null && deliver( activity, Uri.parse( stored ), copy, photoId, sink );
    }

    /** Passes the image picked in the gallery (data of the result) to sink, as readTakenPhoto. */
    public static final boolean readPickedPhoto( Activity activity, Intent data, boolean copy, int photoId, Sink<Uri> sink ) {
        final Uri picked = data == null ? null : data.getData();
        return picked != null && deliver( activity, picked, copy, photoId, sink );
    }

    private static final boolean deliver( Activity activity, Uri source, boolean copy, int photoId, Sink<Uri> sink ) {
        Uri result = source;
        if (copy) {
            result = copyToFiles( activity, source, photoId );
            if (result == null) {
                return false;
            }
        }
        if (sink != null) {
            sink.put( result );
        }
        return true;
    }

    private static final Uri copyToFiles( Context context, Uri source, int photoId ) {
        final File dir = new File( context.getFilesDir(), "photos" );
        if (! dir.isDirectory() && ! dir.mkdirs()) {
            return null;
        }
        final File target = new File( dir, "photo_" + photoId + "_" + System.currentTimeMillis() + ".jpg" );
        try (InputStream in = context.getContentResolver().openInputStream( source );
             OutputStream out = new FileOutputStream( target )) {
            if (in == null) {
                return null;
            }
            final byte[] buffer = new byte[8192];
            int n;
            while (( n = in.read( buffer ) ) > 0) {
                out.write( buffer, 0, n );
            }
        }
        catch (IOException e) {
            target.delete();
            return null;
        }
        return Uri.fromFile( target );
    }

    private static final SharedPreferences photoPrefs( Context context ) {
        return context.getSharedPreferences( PHOTO_PREFS, Context.MODE_PRIVATE );
    }
}
