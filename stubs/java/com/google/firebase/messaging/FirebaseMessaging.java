/*
 * Stand-in for Firebase Cloud Messaging's FirebaseMessaging (com.google.firebase:firebase-messaging).
 * Push needs Google's services, which are not here, and login waits for the token. This stand-in
 * hands out a registration token made locally: one random token, made on first use and kept for
 * the life of the process. Only the members the app calls are present.
 */
package com.google.firebase.messaging;

import com.google.android.gms.tasks.Task;
import com.google.android.gms.tasks.Tasks;

import java.util.UUID;

public class FirebaseMessaging {

    private static FirebaseMessaging instance;

    private final String token;

    private FirebaseMessaging(String token) {
        this.token = token;
    }

    public static synchronized FirebaseMessaging getInstance() {
        if (instance == null) {
            instance = new FirebaseMessaging(UUID.randomUUID().toString().replace("-", ""));
        }
        return instance;
    }

    /** A completed task holding the token. */
    public Task<String> getToken() {
        return Tasks.forResult(token);
    }
}
