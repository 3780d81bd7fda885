/*
 * Stand-in for Firebase's com.google.firebase.messaging.FirebaseMessagingService (the Firebase SDK is not served
 * on Maven Central). A started Service: each intent that starts it (action com.google.firebase.MESSAGING_EVENT,
 * the message in its extras) becomes a RemoteMessage handed to onMessageReceived, on the thread that delivers it.
 */
package com.google.firebase.messaging;

import android.app.Service;
import android.content.Intent;
import android.os.Bundle;
import android.os.IBinder;

public class FirebaseMessagingService extends Service {

    /** Called for each message that reaches the service. */
    public void onMessageReceived(RemoteMessage remoteMessage) {
    }

    @Override
    public int onStartCommand(Intent intent, int flags, int startId) {
        if (intent != null) {
            Bundle extras = intent.getExtras();
            onMessageReceived(new RemoteMessage(extras != null ? extras : new Bundle()));
        }
        stopSelf(startId);
        return START_NOT_STICKY;
    }

    @Override
    public IBinder onBind(Intent intent) {
        return null;
    }
}
