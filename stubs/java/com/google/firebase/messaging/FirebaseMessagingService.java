/*
 * Stand-in for Firebase Cloud Messaging's FirebaseMessagingService (com.google.firebase:firebase-messaging).
 * Push needs Google's services, which are not here: nothing delivers messages to this service on
 * its own. A caller (a test) hands a message to it through deliver(); the app's subclass does the rest.
 * Only the members the app uses are present.
 */
package com.google.firebase.messaging;

import android.app.Service;
import android.content.Intent;
import android.os.IBinder;

public abstract class FirebaseMessagingService extends Service {

    /** A data message has arrived. */
    public void onMessageReceived(RemoteMessage message) {
    }

    /** The registration token changed. */
    public void onNewToken(String token) {
    }

    /** Hands a message to the service, as the push channel would. */
    public final void deliver(RemoteMessage message) {
        onMessageReceived(message);
    }

    @Override
    public IBinder onBind(Intent intent) {
        return null;
    }
}
