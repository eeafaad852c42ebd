/*
 * Unchecked exception together with static guard methods that throw it with a short fixed message
 * when a value fails a check, and otherwise return normally. Null, empty, zero and missing
 * permissions each give their own message.
 */
package de.zentedor.tools.ui.support;

import android.content.Context;
import android.view.View;

import app.data.model.PermissionUtils;

import java.util.Collection;

public final class ValidationException extends RuntimeException {

    public ValidationException(final String message) { super(message); }

    public static final void requireNonNull(Object object) {
        if (object == null) throw new ValidationException("object is undefined!");
    }

    /**
     * Returns its argument, so the check can sit inline in an assignment.
     */
    public static final <E> E requireNonNullValue(E object) {
        requireNonNull(object); return object;
    }

    /**
     * Whitespace-only strings pass; only null and "" fail, and each gives its own message.
     */
    public static final void requireNotEmpty(final String s) {
        if      (s == null)     throw new ValidationException("object is undefined!");
        else
        if (s.isEmpty()) throw new ValidationException("string is empty!");
    }

    public static final void requireNonEmptyCollection(final Collection<?> c) {
        if      (c == null)          throw new ValidationException("object is undefined!");
        else
        if (c.isEmpty()) throw new ValidationException("collection is empty!");
    }

    public static final void requirePermission(final Context ctx, final PermissionUtils.Permission permission) {
        // A null permission is skipped. Otherwise PermissionUtils.checkPermission, called with
        // false, must pass, and the message includes permission.describe(ctx).
        if (permission != null && !PermissionUtils.checkPermission(ctx, permission, false)) {
            throw new ValidationException("Access denied: " + permission.describe(ctx));
        }
    }

    public static final void requirePermissions(final Context ctx, final PermissionUtils.Permission[] permissions) {
        // Checks in array order and stops at the first denied permission; a null array or null
        // elements pass.
        if (permissions != null) for(final PermissionUtils.Permission permission : permissions) {
            requirePermission(ctx, permission);
        }
    }

    public static final void requireView(final View v, int id) {
        if (v == null) throw new ValidationException("id not found: ");
    }

    /**
     * Only 0 fails; negative values pass.
     */
    public static final void requireNonZero(int i) {
        if (i == 0) throw new ValidationException("value is zero!");
    }

}
