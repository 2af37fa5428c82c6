package com.brilatra.IRIS.FCM;

import com.google.firebase.messaging.FirebaseMessagingService;
import com.google.firebase.messaging.RemoteMessage;
import com.brilatra.IRIS.IRIS_Common;
import com.brilatra.IRIS.Info.IRIS_Info_notify;
import com.brilatra.IRIS.Notify.IRIS_Notify;

public class FCM_messaging_service extends FirebaseMessagingService {

    @Override
    public void onMessageReceived(RemoteMessage remoteMessage) {
        // Messages with an empty data payload are ignored.
        if (remoteMessage.getData().size() > 0) {
            IRIS_Info_notify info_notify = new IRIS_Info_notify(remoteMessage);
            // The message's hash code is passed as the last argument; a data-only message has no
            // notification part.
            new IRIS_Notify(
                    this,
                    info_notify,
                    remoteMessage.hashCode());
            IRIS_Common.buzz_me();
        }

    }

}
