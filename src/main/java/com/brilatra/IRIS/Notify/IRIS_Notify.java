/*
 * Builds and posts one system notification for a push item, with the client name as the title and
 * the item title as the text. All the work happens in the constructor. It makes sure the channel
 * exists, picks the screen a tap opens from the item's type, and wraps that intent in a
 * PendingIntent keyed by the caller's id.
 */
package com.brilatra.IRIS.Notify;

import android.app.NotificationChannel;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.content.Context;
import android.content.Intent;
import android.os.Build;
import android.support.v4.app.NotificationCompat;

import com.brilatra.IRIS.IRIS_Common;
import com.brilatra.IRIS.Info.IRIS_Info_notify;
import com.brilatra.IRIS.R;
import com.brilatra.IRIS.Surveys.IRIS_Survey_notify;

/**
 * Posts the system notification of a push: the client's name over the push's title. A tap opens
 * the alert, or the survey for type 103.
 */
public class IRIS_Notify {

    private static final String CHANNEL = "IRIS";

    public IRIS_Notify(Context ctx, IRIS_Info_notify n, int id) {
        NotificationManager manager = (NotificationManager) ctx.getSystemService(Context.NOTIFICATION_SERVICE);
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
            // From Android 8 on, a notification without a channel is not shown; creating a channel
            // again under the same id does not add a second one.
            manager.createNotificationChannel(new NotificationChannel(CHANNEL, ctx.getString(R.string.app_name), NotificationManager.IMPORTANCE_DEFAULT));
        }

        // Survey items open the survey screen; every other type opens the alert screen.
        Intent intent = (n.getType() == IRIS_Common.INFO_TYPE_SURVEYS)
                ? IRIS_Common.pending_survey_notify_activity(new IRIS_Survey_notify(n))
                : IRIS_Common.pending_info_notify_activity(n);
        // Using id as the request code keeps each notification's PendingIntent apart. When the
        // same id is reused, FLAG_UPDATE_CURRENT replaces the older extras with this item's.
        // FLAG_IMMUTABLE exists only from API 23.
        PendingIntent pending = PendingIntent.getActivity(ctx, id, intent,
                PendingIntent.FLAG_UPDATE_CURRENT | (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M ? PendingIntent.FLAG_IMMUTABLE : 0));

        // Posting under an id that is still showing replaces that notification, and auto-cancel
        // removes it once it is tapped.
        manager.notify(id, new NotificationCompat.Builder(ctx, CHANNEL)
                .setSmallIcon(R.drawable.logo)
                .setContentTitle(n.getClientName())
                .setContentText(n.getTtl())
                .setContentIntent(pending)
                .setAutoCancel(true)
                .build());
    }
}
