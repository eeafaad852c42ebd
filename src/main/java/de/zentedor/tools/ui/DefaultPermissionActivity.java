/*
 * Runs the shared permission flow of PermissionActivity and, once nothing is left to grant,
 * reports RESULT_OK and closes. Its options class only supplies the Parcelable hooks and names
 * this activity as the launch target.
 */
package de.zentedor.tools.ui;

import android.app.Activity;
import android.os.Parcel;
import android.os.Parcelable;

public final class DefaultPermissionActivity extends PermissionActivity<DefaultPermissionActivity.DefaultPermissionOptions> {

    public DefaultPermissionActivity() {
    }

    @Override
    final void onAllGranted() {
        // A cancelled permission request also ends up here, so RESULT_OK does not mean every
        // permission is actually held.
        setResultCodeAndFinish(Activity.RESULT_OK);
    }

    public static final class DefaultPermissionOptions extends PermissionOptions<DefaultPermissionOptions> {

        public static final Parcelable.Creator<DefaultPermissionOptions> CREATOR = new Parcelable.Creator<DefaultPermissionOptions>() {

            public final DefaultPermissionOptions createFromParcel(final Parcel source) {
                return new DefaultPermissionOptions(source);
            }

            public final DefaultPermissionOptions[] newArray(final int size) {
                return new DefaultPermissionOptions[size];
            }
        };

        public DefaultPermissionOptions() {
        }

        /**
         * This subclass adds no fields, so the Parcel layout is entirely the base class's.
         */
        private DefaultPermissionOptions(final Parcel parcel) {
            super(parcel);
        }

        final Class<? extends PermissionActivity> getActivityClass() {
            return DefaultPermissionActivity.class;
        }

    }

}
