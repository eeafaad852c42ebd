/*
 * Requests permissions through PermissionActivity and, once they are granted, starts an Intent
 * carried in its options. The Intent is captured by fromFragment from an ActivityHost and parceled
 * after the base fields. When this activity is top-level, the Intent is started for a result under
 * request code 5 and that result is passed back as this activity's own result. Otherwise the
 * Intent is started without a result and the activity finishes at once.
 */
package de.zentedor.tools.ui;

import android.content.Context;
import android.content.Intent;
import android.os.Parcel;
import android.os.Parcelable;

import app.data.model.ActivityHost;
import app.data.model.ParcelUtils;
import de.zentedor.tools.ui.support.IntentResult;

public final class IntentPermissionActivity extends PermissionActivity<IntentPermissionActivity.IntentPermissionOptions> {

    public IntentPermissionActivity() {
    }

    @Override
    final void onAllGranted() {
        final Intent intent = options.getIntent();
        // With no intent stored, the activity just finishes without starting anything.
        if (intent != null) {
            if (isTopLevel()) {
                // Returning here keeps the activity alive until request 5 comes back; finishing
                // now would lose the result that is passed on to the caller.
                DialogHost.startActivityForResult(getActivity(), 5, intent);
                return;
            }
            DialogHost.startActivity(getContext(), intent);
        }
        finish2();
    }

    @Override
    protected final boolean onActivityResult(int request, int result, IntentResult data) {
        switch (request) {
            case 5:
                // result of the intent started after all permissions were granted
                setResultDataAndFinish(result, data);
                return true;

            default:
                // Codes 2, 3 and 4 for the rationale dialog, the settings screen and the
                // explanation dialog are handled by PermissionActivity.
                return super.onActivityResult(request, result, data);
        }
    }

    public static final class IntentPermissionOptions extends PermissionOptions<IntentPermissionOptions> {

        public static final Parcelable.Creator<IntentPermissionOptions> CREATOR = new Parcelable.Creator<IntentPermissionOptions>() {

            public final IntentPermissionOptions createFromParcel(final Parcel source) {
                return new IntentPermissionOptions(source);
            }

            public final IntentPermissionOptions[] newArray(final int size) {
                return new IntentPermissionOptions[size];
            }
        };
        private Intent intent;

        public IntentPermissionOptions() {
            intent = null;
        }

        private IntentPermissionOptions(final Parcel parcel) {
            super(parcel);
            // Must mirror writeToParcel: the base fields come first, then the nullable intent.
            intent = ParcelUtils.readNullableParcelable(parcel);
        }

        public final void show(final Context context) {
            // Launches this permission activity as a new activity, so no result is routed back to
            // the context.
            ActivityDelegate.startNewActivity(context, buildFragment(context));
        }

        final Class<? extends PermissionActivity> getActivityClass() {
            return IntentPermissionActivity.class;
        }

        @Override
        public final void writeToParcel(final Parcel dest, final int flags) {
            super.writeToParcel(dest, flags);
            ParcelUtils.writeNullableParcelable(dest, intent);
        }

        public final IntentPermissionOptions fromFragment(ActivityHost receiver) {
            // A null receiver clears any earlier intent, which leaves onAllGranted with nothing to
            // start.
            intent = receiver != null ? receiver.buildIntent() : null;
            return this;
        }

        final Intent getIntent() {
            return intent;
        }

    }

}
