/*
 * Stand-in for Firebase Cloud Messaging's FirebaseMessagingService, which no registry serves in a
 * fitting version. No messages arrive from a server here; a message is handed to the service by
 * calling onMessageReceived with a RemoteMessage. Parameters carry no nullness annotations.
 */
package com.google.firebase.messaging;

import android.app.Service;
import android.content.Intent;
import android.os.IBinder;

public class FirebaseMessagingService extends Service {

    public void onNewToken(String token) {
    }

    public void onMessageReceived(RemoteMessage message) {
    }

    public void onDeletedMessages() {
    }

    @Override
    public IBinder onBind(Intent intent) {
        return null;
    }
}
