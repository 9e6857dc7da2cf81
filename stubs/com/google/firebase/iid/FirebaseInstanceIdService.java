// Plain stand-in for Firebase's FirebaseInstanceIdService, written from this project's callers
// (com.garlavia.FirebaseInstanceIDService), not the real SDK. The host calls onTokenRefresh.
package com.google.firebase.iid;

import android.app.Service;
import android.content.Intent;
import android.os.IBinder;

public class FirebaseInstanceIdService extends Service {
    public void onTokenRefresh() {
    }

    @Override
    public int onStartCommand(Intent intent, int flags, int startId) {
        android.util.Log.i("FirebaseInstanceIdService", "token refresh");
        onTokenRefresh();
        return START_NOT_STICKY;
    }

    @Override
    public IBinder onBind(Intent intent) {
        return null;
    }
}
