/*
 * Hosts a transparent activity that checks a set of runtime permissions described by a Parcelable
 * options object. It can explain the permissions first, then requests them, and handles a denial
 * with a rationale dialog and a trip to the app settings screen. The options are put into the
 * launch extras under REQUEST_CODE by buildFragment and read back in onCreate2. Subclasses decide
 * what onAllGranted does. Request codes tie the steps together: 4 for the explanation dialog, 1
 * for the system request, 2 for the rationale dialog and 3 for the settings screen.
 */
package de.zentedor.tools.ui;

import android.app.Activity;
import android.content.Context;
import android.content.pm.PermissionGroupInfo;
import android.os.Parcel;
import android.os.Parcelable;

import app.lib.core.AppIds;
import app.resources.ids.ViewIds;
import app.data.model.ActivityHost;
import app.data.model.ParcelUtils;
import app.data.model.PermissionUtils;
import app.data.model.PermissionUtils.Permission;
import app.data.model.ResourceActivity;
import app.data.model.ResourceInt;
import app.core.IntentFactory;
import app.core.ListUtils;
import app.core.StringUtils;
import de.zentedor.tools.ui.support.IntentResult;
import de.zentedor.tools.ui.support.ResultCallback;
import de.zentedor.tools.ui.support.ResultData;
import de.zentedor.tools.ui.support.ResultDispatch;

import java.util.ArrayList;
import java.util.EnumSet;
import java.util.List;

public abstract class PermissionActivity<OptionsType extends PermissionActivity.PermissionOptions<?>>
        extends TransparentActivityDelegate {

    /**
     * The same key is used to write the options in buildFragment and to read them in onCreate2.
     */
    private static final int REQUEST_CODE = ViewIds.OPTIONS;

    /**
     * Assigned in onCreate2 before any check runs; every later step reads from it.
     */
    OptionsType options;

    PermissionActivity() {
    }

    @Override
    protected final void onCreate2(final ResourceActivity savedState) {
        super.onCreate2(savedState);

        options = getActivityParams().getParcelable(REQUEST_CODE);

        // A restored activity skips the check, so the flow is not started a second time.
        if (savedState == null) {
            checkPermissions(true);
        }
    }

    @Override
    protected boolean onActivityResult(int request, int result, IntentResult data) {
        switch (request) {
            case 2: {
                // rationale dialog shown after the permissions were denied
                if (result == Activity.RESULT_OK) {
                    // A positive answer to the rationale opens the app settings for request 3, and
                    // the permissions are checked again when the user returns.
                    DialogHost.startActivityForResult(getActivity(), 3,
                            IntentFactory.appSettingsIntent(getContext(), false));
                } else {
                    finish2(); // user did cancel :-o
                }
            }
            return true;

            case 3: {
                // we are now back from the settings screen,
                // so let's check again for the permissions!
                checkPermissions(false);
            }
            return true;

            case 4: {
                // explanation dialog shown before requesting the permissions
                if (result == Activity.RESULT_OK) {
                    // Passing false skips the explanation dialog, so the request goes straight to
                    // the system.
                    checkPermissions(false);
                } else {
                    // user did cancel :-o
                    finish2();
                }
            }
            return true;
        }
        return super.onActivityResult(request, result, data);
    }

    /**
     * Called when nothing is left to grant. This includes an empty permission list and a cancelled
     * request, not only a real grant.
     */
    abstract void onAllGranted();

    @Override
    public final boolean onPermissionsResult(final int requestCode, final String[] permissions,
                                             final int[] results, final boolean cancelled, final boolean userDenied) {
        // Only request code 1, the one sent by checkPermissions, belongs to this flow.
        if (requestCode != 1) {
            return super.onPermissionsResult(requestCode, permissions, results, cancelled, userDenied);
        }

        if (cancelled) {
            // the user cancelled the request. we consider this as "granted"...
            onAllGranted();
            return true;
        }

        if (userDenied) {
            // An explicit user denial is handed to PermissionUtils, and the activity finishes
            // without calling onAllGranted.
            PermissionUtils.handleDenied(getActivity(), permissions, results);
            finish2();
            return true;
        }

        // A null list from getDenied is treated the same as an explicit denial.
        final List<String> deniedPermissions = PermissionUtils.getDenied(permissions, results);
        if (deniedPermissions == null) {
            // Illegal state?
            PermissionUtils.handleDenied(getActivity(), permissions, results);
            finish2();
            return true;
        }

        // Drops names that are only ignored, so refusing them does not block success. Example:
        // with requested {A} and ignored {B}, the denied list [A, B] becomes [A], and the denied
        // list [B] becomes empty, which leads to onAllGranted.
        options.removeIgnored(deniedPermissions);
        if (!deniedPermissions.isEmpty()) {
            // When the denial is permanent, the rationale dialog is skipped and the activity just
            // finishes.
            if (!PermissionUtils.isPermanentlyDenied(getActivity(), deniedPermissions)) {
                final ToolsDialogBase dialog = PermissionUtils.createRationaleDialog(getContext(), deniedPermissions, options.getThemeId(), options.getTitleId(), options.getMessageId());

                if (dialog != null) {
                    // The user's answer comes back as request 2 in onActivityResult.
                    dialog.showWithButtons(getActivity(), 2, DialogResult.POSITIVE);
                    return true;
                }
                // If no rationale dialog could be built, the user only gets the denial feedback
                // before the activity finishes.
                PermissionUtils.showDeniedFeedback(getActivity(), deniedPermissions);
            }

            finish2();
            return true;
        }

        onAllGranted();
        return true;
    }

    private final void checkPermissions(final boolean firstLaunch) {
        // Ignored permissions are requested too; they only matter later, in removeIgnored.
        final List<Permission> permissions = options.getAllPermissions();

        // An empty list counts as granted at once.
        if (permissions.isEmpty()) {
            onAllGranted();
            return;
        }

        if (firstLaunch) {
            // Despite its name, this value is used as the resource id of the explanation text and
            // passed to createDialogWithRequest; 0 is treated as having no text.
            final int requestCode = options.getRequestCode();
            // do we have a message text available?
            if (StringUtils.hasText(requestCode == 0 ? null : getStringOrEmpty(requestCode))) {
                // yes, we have some text available, so we create a dialog here
                final List<PermissionGroupInfo> groupInfo = options.getPermissionInfo(getActivity());

                // The explanation dialog appears only if group info exists and a dialog could be
                // built; otherwise the code falls through to the direct request.
                if (!ListUtils.isEmpty(groupInfo)) {
                    final ToolsDialogBase dialog = PermissionUtils.createDialogWithRequest(getContext(), groupInfo, options.getThemeId(), requestCode, AppIds.DEFAULT_EXTRA);

                    if (dialog != null) {
                        // The answer comes back as request 4, and a positive answer then starts
                        // the real request.
                        dialog.showWithButtons(getActivity(), 4, DialogResult.POSITIVE);
                        return;
                    }
                }
            }
        }
        // Sends the system request with code 1; the answer arrives in onPermissionsResult.
        setPermissionResults(1, permissions);
    }

    /**
     * Holds the builder state for a permission request and is parceled across the activity launch;
     * SubType lets chained calls return the concrete subclass. Fields left at 0 or null fall back
     * to AppIds defaults in the getters.
     */
    public static abstract class PermissionOptions<SubType extends PermissionOptions> implements Parcelable, ResultCallback {

        private final EnumSet<Permission> permissions;
        /**
         * addPermission removes an entry from this set, so a permission that is added explicitly
         * is no longer treated as ignored.
         */
        private final EnumSet<Permission> ignoredPermissions;
        private int themeId;
        private int titleId;
        private int messageId;
        private Integer requestCode;

        protected PermissionOptions() {
            permissions = EnumSet.noneOf(Permission.class);
            ignoredPermissions = EnumSet.noneOf(Permission.class);
            themeId = 0;
            titleId = 0;
            messageId = 0;
            requestCode = null;
        }

        /**
         * The read order must match writeToParcel exactly; subclasses read their own fields after
         * this constructor returns.
         */
        PermissionOptions(final Parcel parcel) {
            permissions = ParcelUtils.readEnumSetOrEmpty(parcel, Permission.class);
            ignoredPermissions = ParcelUtils.readEnumSetOrEmpty(parcel, Permission.class);
            themeId = ParcelUtils.readInt(parcel);
            titleId = ParcelUtils.readInt(parcel);
            messageId = ParcelUtils.readInt(parcel);
            requestCode = ParcelUtils.readNullableInt(parcel);
        }

        public void launch(final Activity caller, final ResourceInt requestCode) {
            // The ResourceInt is resolved against the caller before dispatching; ResultDispatch
            // then calls back into dispatchResult.
            ResultDispatch.dispatchResult(this, caller, requestCode.get(caller));
        }

        public SubType addPermission(Permission permission) {
            if (!permissions.contains(permission)) {
                permissions.add(permission);
            }
            // Removing the permission from the ignored set makes an explicit add win over an
            // earlier ignore.
            ignoredPermissions.remove(permission);
            return (SubType) this;
        }

        public SubType addPermissions(Permission[] array) {
            for (final Permission p : array) {
                addPermission(p);
            }
            return (SubType) this;
        }

        @Override
        public void dispatchResult(final Activity source, final int requestCode, final ResultData data) {
            // Uses buildFragment so these options travel to the new activity in its extras.
            ActivityDelegate.startActivityWithHelper(source, requestCode, buildFragment(source), data);
        }

        final ActivityHost buildFragment(final Context context) {
            final ActivityHost fragment = TransparentActivityDelegate.newLaunchRequest(context, getActivityClass());
            fragment.putExtra(REQUEST_CODE, this);
            return fragment;
        }

        abstract Class<? extends PermissionActivity> getActivityClass();

        @Override
        public final int describeContents() {
            return 0;
        }

        @Override
        public void writeToParcel(final Parcel dest, final int flags) {
            ParcelUtils.writeEnumSet(dest, permissions);
            ParcelUtils.writeEnumSet(dest, ignoredPermissions);
            ParcelUtils.writeInt(dest, themeId);
            ParcelUtils.writeInt(dest, titleId);
            ParcelUtils.writeInt(dest, messageId);
            ParcelUtils.writeNullableInt(dest, requestCode);
        }

        final List<Permission> getAllPermissions() {
            // The list holds the requested permissions first, then the ignored ones, each group in
            // enum ordinal order as EnumSet iterates it.
            final List<Permission> list = new ArrayList<>(permissions.size() + ignoredPermissions.size());
            list.addAll(permissions);
            list.addAll(ignoredPermissions);
            return list;
        }

        /**
         * Edits the caller's list in place. A name is removed only when it matches an ignored
         * permission and matches no requested one.
         */
        final void removeIgnored(final List<String> permissions) {
            if (!ignoredPermissions.isEmpty()) {

                for (int i = 0, length = permissions.size(); i < length; ) {

                    final String permission = permissions.get(i);
                    if (matchesAny(ignoredPermissions, permission) && !matchesAny(this.permissions, permission)) {

                        // After a removal the next element shifts into index i, so i stays put and
                        // only the bound shrinks.
                        permissions.remove(i);
                        length -= 1;
                    } else {
                        i += 1;
                    }
                }
            }
        }

        /**
         * Linear scan that compares each enum's permission name with the given string.
         */
        private static final boolean matchesAny(final EnumSet<Permission> permissions, final String name) {

            for (final Permission permission : permissions) {
                if (StringUtils.isEqual(permission.getPermissionName(), name)) {
                    return true;
                }
            }
            return false;
        }

        final int getMessageId() {
            // Zero means unset and falls back to the AppIds default; getTitleId and getThemeId
            // follow the same rule.
            return messageId != 0 ? messageId : AppIds.DEFAULT_MESSAGE_ID;
        }

        final int getTitleId() {
            return titleId != 0 ? titleId : AppIds.DEFAULT_TITLE_ID;
        }

        final int getRequestCode() {
            return requestCode != null ? requestCode.intValue() : AppIds.DEFAULT_REQUEST_CODE;
        }

        public final List<PermissionGroupInfo> getPermissionInfo(final Activity context) {
            // Both sets are passed, so the explanation covers the ignored permissions as well.
            return PermissionUtils.getPermissionInfos(context, permissions, ignoredPermissions);
        }

        final int getThemeId() {
            return themeId != 0 ? themeId : AppIds.DEFAULT_THEME_ID;
        }

    }
}
