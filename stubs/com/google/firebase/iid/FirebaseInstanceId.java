/*
 * Stand-in for Firebase's instance ID (the push service's device token), which is not served.
 * It hands out one random token, made on first use and kept for the life of the process.
 */
package com.google.firebase.iid;

import java.util.UUID;

public class FirebaseInstanceId {

    private static FirebaseInstanceId instance;

    private final String token = UUID.randomUUID().toString();

    public static synchronized FirebaseInstanceId getInstance() {
        if (instance == null) {
            instance = new FirebaseInstanceId();
        }
        return instance;
    }

    /**
     * This is never null here, unlike Firebase, which gives null until a token has been fetched.
     */
    public String getToken() {
        return token;
    }
}
