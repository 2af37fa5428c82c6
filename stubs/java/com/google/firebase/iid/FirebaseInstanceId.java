// Stand-in for Firebase's instance id: the device's push token, made here as a random id.
package com.google.firebase.iid;

import java.util.UUID;

public class FirebaseInstanceId {

    private static final FirebaseInstanceId INSTANCE = new FirebaseInstanceId();
    private String token;

    public static FirebaseInstanceId getInstance() {
        return INSTANCE;
    }

    public synchronized String getToken() {
        if (token == null) renew();
        return token;
    }

    synchronized void renew() {
        token = UUID.randomUUID().toString().replace("-", "");
    }
}
