// Stand-in for Firebase Cloud Messaging (FirebaseMessagingService), written for this project; not the library's code.
package com.google.firebase.messaging;

import android.app.Service;
import android.content.Intent;
import android.os.Bundle;
import android.os.IBinder;

/**
 * The host delivers a message by starting the service with an intent whose extras are its data.
 */
public class FirebaseMessagingService extends Service {

    @Override
    public int onStartCommand(Intent intent, int flags, int startId) {
        if (intent != null)
            handleIntent(intent);
        return START_NOT_STICKY;
    }

    @Override
    public IBinder onBind(Intent intent) {
        return null;
    }

    public void handleIntent(Intent intent) {
        RemoteMessage.Builder builder = new RemoteMessage.Builder(getPackageName());
        Bundle extras = intent.getExtras();
        if (extras != null) {
            for (String key : extras.keySet()) {
                builder.addData(key, String.valueOf(extras.get(key)));
            }
        }
        onMessageReceived(builder.build());
    }

    public void onMessageReceived(RemoteMessage remoteMessage) {
    }

    public void onDeletedMessages() {
    }

    public void onMessageSent(String msgId) {
    }
}
