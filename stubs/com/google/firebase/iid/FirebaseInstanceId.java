/*
 * Stand-in for the push service's token call (com.google.firebase.iid.FirebaseInstanceId), which
 * can't be had here. It issues one random token, the same for every call while the app runs.
 */
package com.google.firebase.iid;

public class FirebaseInstanceId {
    private static final FirebaseInstanceId instance = new FirebaseInstanceId();
    private String token;

    public static FirebaseInstanceId getInstance() {
        return instance;
    }

    public synchronized String getToken() {
        if (token == null) {
            token = java.util.UUID.randomUUID().toString();
        }
        return token;
    }
}
