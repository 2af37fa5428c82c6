// Stand-in for Firebase Cloud Messaging's service (Google's push servers can't be had here).
// A push is handed over as the push service does: startService with an intent whose extras are the
// message's data, and whose extra "gcm.notification.body" is the notification's body.
package com.google.firebase.messaging;

import android.app.Service;
import android.content.Intent;
import android.os.Bundle;
import android.os.IBinder;

import java.util.HashMap;
import java.util.Map;

public class FirebaseMessagingService extends Service {

    public static final String BODY = "gcm.notification.body";

    public void onMessageReceived(RemoteMessage remoteMessage) {
    }

    @Override
    public int onStartCommand(Intent intent, int flags, int startId) {
        Bundle extras = intent != null && intent.getExtras() != null ? intent.getExtras() : new Bundle();
        Map<String, String> data = new HashMap<>();
        for (String key : extras.keySet()) {
            if (!BODY.equals(key)) data.put(key, String.valueOf(extras.get(key)));
        }
        onMessageReceived(new RemoteMessage(data, extras.getString(BODY)));
        return START_NOT_STICKY;
    }

    @Override
    public IBinder onBind(Intent intent) {
        return null;
    }
}
