/*
 * Builds the notification for an incoming push message, with an Intent that opens MainActivity,
 * and leaves display to RemoteMessageData.showNotification.
 */
package de.zentedor.syr.connect.fcm.bll;

import android.content.Intent;

import app.data.model.ResourceContext;

import de.zentedor.syr.connect.ui.activity.MainActivity;
import de.zentedor.tools.fcm.bll.FcmMessageHandler;

public final class BllFcmHandler extends FcmMessageHandler {

    @Override
    protected final NotificationResult buildNotification(final ResourceContext context, final RemoteMessageData data) {
        final Intent pendingIntent = new Intent(context.getContext(), MainActivity.class);

        return data.showNotification(context, pendingIntent, true);
    }
}
