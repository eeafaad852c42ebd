/*
 * Result values held as a Bundle2, together with the int ids they apply to. storeIn puts the whole
 * object into an ActivityHost as a single extra under resultKey, and fromResult or fromIntent
 * reads it back and sets the context's class loader on it. attachTo stores the data only when the
 * given id matches one of ids, and an empty ids array matches any id. When parceled, the bundle is
 * written first and then the id array.
 */
package de.zentedor.tools.ui.support;

import android.content.Context;
import android.os.Bundle;
import android.os.Parcel;
import android.os.Parcelable;

import app.data.model.ActivityHost;
import app.data.model.Bundle2;
import app.data.model.ParcelUtils;

public final class ResultData extends Bundle2 implements Parcelable {

    /**
     * The one extra key used both to store the object and to read it back, so every ActivityHost
     * carries at most one ResultData.
     */
    private static final int                             resultKey     = app.resources.ids.ViewIds.resultData;

    /**
     * A shared empty id array; a ResultData built with it matches every id.
     */
    public  static final int[]                           EMPTY_IDS     = new int[0];
    /**
     * Reads the bundle and then the ids, the same order writeToParcel writes them. Changing one
     * side without the other breaks results that have already been parceled.
     */
    public  static final Parcelable.Creator<ResultData>  CREATOR       = new Parcelable.Creator<ResultData>() {
        @Override public final ResultData createFromParcel(Parcel parcel) {
            final Bundle   bundle = new Bundle();
            bundle.readFromParcel(parcel);
            final int[] ids = ParcelUtils.readIntArrayCopy(parcel);
            return new ResultData(bundle, ids);
        }
        @Override public final ResultData[] newArray(int i) { return new ResultData[i]; }
    };

    /**
     * The ids this data applies to, checked by matches. The array passed in is kept as given and
     * is not copied.
     */
    private final int[]                           ids;

    public                                        ResultData   (final int id                   ) { this(new int[]{id}); }
    private                                       ResultData   (final Bundle    bundle, final int[] ids)  { super(bundle); this.ids = ids; }
    public                                        ResultData   (final int[] ids                ) { this.ids = ids; }
    /**
     * When result is non-null, ctx must be non-null for its class loader to be read. A null result
     * gives null.
     */
    public   static final ResultData              fromResult   (final Context ctx, final ActivityHost  result) { return (result == (ActivityHost) null) ? (ResultData)null : extract(ctx.getClassLoader(), result); }
    public   static final ResultData              fromIntent   (final Context ctx, final IntentResult intentResult)   { return (intentResult == (IntentResult) null) ? (ResultData)null : extract(ctx.getClassLoader(), intentResult); }

    /**
     * Casts the extra found under resultKey, and returns null when it is absent. The class loader
     * is set so Parcelable values inside the bundle can be unparceled.
     */
    private  static final ResultData              extract      (final ClassLoader loader, final ActivityHost activityResult) {
        ResultData resultData = (ResultData)activityResult.getExtra(resultKey);
        if (resultData != (ResultData)null)
        resultData.setClassLoader(loader);
        return resultData;
    }

    /**
     * Returns a new IntentResult holding this data when id matches, and null otherwise; ctx is not
     * used.
     */
    private final IntentResult                    createIntentFor(final Context ctx, final int id) {
        if (matches(id)) {
            final IntentResult intentResult = IntentResult.createEmpty();
            storeIn(intentResult);
            return intentResult;
        }
        else
        return (IntentResult)null;
    }

    /**
     * With ids {3, 7}, id 7 matches and id 5 does not. With an empty array, every id matches.
     */
    private final boolean                         matches    (final int id) {
        if (ids.length == 0) {
            return true;
        }

        for (int i=0; i<ids.length; i++) {
            if (ids[i] == id) {
                return true;
            }
        }

        return false;
    }


    /**
     * When intent is null, a new IntentResult is created, but only if id matches; otherwise null
     * is returned. A non-null intent is always returned, and it gets this data only on a match,
     * which replaces any ResultData it already holds under resultKey.
     */
    public   final IntentResult                   attachTo        (final Context ctx, final int id, IntentResult   intent) {
        if (intent == (IntentResult)null) {
            return createIntentFor(ctx, id);
        }
        else
        if (matches(id)) {
            storeIn(intent);
        }

        return intent;
    }

    public   final void                           storeIn         (final ActivityHost ar) {
        ar.putExtra(resultKey, this);
    }

    @Override public final int    describeContents ()                                  { return 0; }
    /**
     * The bundle from toBundle() goes first and the ids second, matching the read order in
     * CREATOR.
     */
    @Override public final void   writeToParcel    (final Parcel parcel, int flags)    {
        this.toBundle().writeToParcel(parcel, flags);
        ParcelUtils.writeIntArrayCopy(parcel,ids);
    }

}
