// Plain stand-in for Firebase's FirebaseMessagingService, written from this project's callers
// (com.garlavia.FirebaseMessagingService), not the real SDK. A message the host delivers with
// startService (string extras = the data) reaches onMessageReceived.
package com.google.firebase.messaging;

import android.app.Service;
import android.content.Intent;
import android.os.Bundle;
import android.os.IBinder;

import java.util.HashMap;

public class FirebaseMessagingService extends Service {
    public void onMessageReceived(RemoteMessage remoteMessage) {
    }

    @Override
    public int onStartCommand(Intent intent, int flags, int startId) {
        HashMap<String, String> data = new HashMap<String, String>();
        Bundle extras = intent == null ? null : intent.getExtras();
        if (extras != null) {
            for (String key : extras.keySet()) {
                data.put(key, String.valueOf(extras.get(key)));
            }
        }
        RemoteMessage message = new RemoteMessage(data, null);
        android.util.Log.i("FirebaseMessaging", "deliver " + message);
        onMessageReceived(message);
        return START_NOT_STICKY;
    }

    @Override
    public IBinder onBind(Intent intent) {
        return null;
    }
}
